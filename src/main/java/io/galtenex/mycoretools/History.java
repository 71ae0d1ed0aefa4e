package io.galtenex.mycoretools;

import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.List;

/** Labels of the undo and redo steps, and requests to undo or redo several
 *  steps at once, back to a chosen entry. */
public final class History {
    private History() { }

    /** Newest first, the way the panel lists them. */
    public static final List<String> undo = new ArrayList<>();
    /**
     * The redo labels, filled from the same snapshot as undo.
     */
    public static final List<String> redo = new ArrayList<>();
    /** Bumped every time a snapshot arrives: the screen rebuilds when it changes. */
    public static int version = 0;

    /** Asks for the current undo and redo lists, to be filled into {@link #undo}
     *  and {@link #redo}. */
    public static void ask() {
        JsonObject o = new JsonObject();
        o.addProperty("op", "history");
        Editor.send(o);
    }

    /**
     * n counts steps from the newest. 1 undoes only the latest change, matching the first row in
     * HistoryScreen.
     */
    public static void undoTo(int n) {
        JsonObject o = new JsonObject();
        o.addProperty("op", "undo.n");
        o.addProperty("n", n);
        Editor.send(o);
    }

    /**
     * n counts redo steps from the first redo entry, as HistoryScreen numbers them.
     */
    public static void redoTo(int n) {
        JsonObject o = new JsonObject();
        o.addProperty("op", "redo.n");
        o.addProperty("n", n);
        Editor.send(o);
    }
}
