/*
 * Sends library, build and AI requests to the server and applies the JSON replies to shared static
 * state. Each request is sent through Editor.send after setting waiting and a progress message.
 * Replies arrive as bytes in onData, which parses them and then runs handle on the client thread,
 * so the statics and the Editor fields are only changed there. handle picks a branch from the
 * reply's type. History replaces the undo and redo lists. Search results rebuild the results list
 * and bump resultsVersion, which screens poll. A build decodes varint palette indices into a block
 * array and loads it into the Editor clipboard in paste mode.
 */
package io.galtenex.mycoretools;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Base64;
import java.util.List;

import net.minecraft.client.Minecraft;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;

/** The library browser and the AI build maker. Results arrive over the channel; a loaded build
 *  goes onto the clipboard and the editor switches to paste mode. */
public final class Library {

    private Library() {}

    public record Item(int id, String name, String category, int quality, int w, int h, int l,
                       int blocks, boolean big) {}

    /**
     * Changed only in handle, on the client thread. resultsVersion is bumped after every change so
     * LibraryScreen.tick can notice it and redraw.
     */
    public static final List<Item> results = new ArrayList<>();
    public static String message = "";
    /**
     * Each request sets this flag, and any reply clears it except a history update.
     */
    public static boolean waiting;
    public static String lastName = "";
    public static int resultsVersion;
    public static int buildsVersion;

    public static void search(String q, int qualityMin) {
        JsonObject o = new JsonObject();
        o.addProperty("op", "lib.search");
        o.addProperty("q", q);
        o.addProperty("quality", qualityMin);
        waiting = true;
        message = "Searching…";
        Editor.send(o);
    }

    public static void get(int id) {
        JsonObject o = new JsonObject();
        o.addProperty("op", "lib.get");
        o.addProperty("id", id);
        waiting = true;
        message = "Loading the build…";
        Editor.send(o);
    }

    public static void ai(String prompt) {
        JsonObject o = new JsonObject();
        o.addProperty("op", "ai.build");
        o.addProperty("q", prompt);
        waiting = true;
        message = "MyCoreStudio AI is making it…";
        Editor.send(o);
    }

    /**
     * Payloads that are not valid JSON objects are dropped silently. Parsing happens on the
     * calling thread, and everything after it is handed to the client thread.
     */
    public static void onData(byte[] data) {
        JsonObject o;
        try {
            o = JsonParser.parseString(new String(data, StandardCharsets.UTF_8)).getAsJsonObject();
        } catch (Exception e) {
            return;
        }
        Minecraft.getInstance().execute(() -> handle(o));
    }

    static void handle(JsonObject o) {
        // A reply without a type gets the empty string, which matches no branch below. It still
        // clears waiting.
        String type = o.has("type") ? o.get("type").getAsString() : "";
        if (!type.equals("history")) waiting = false; // history updates don't end a pending request
        if (o.has("error")) {
            message = "§c" + o.get("error").getAsString();
            Editor.status(message);
            // A failed search empties the old list and bumps the version, so the screen redraws
            // with no results instead of stale ones.
            if (type.equals("lib.results")) { results.clear(); resultsVersion++; }
            return;
        }
        if (type.equals("history")) {
            History.undo.clear();
            History.redo.clear();
            // Each entry becomes text such as "name · 1,234 blocks", with %,d adding the locale's
            // digit grouping.
            for (JsonElement e : o.getAsJsonArray("undo"))
                History.undo.add(e.getAsJsonObject().get("name").getAsString() + " · "
                        + String.format("%,d", e.getAsJsonObject().get("blocks").getAsInt()) + " blocks");
            for (JsonElement e : o.getAsJsonArray("redo"))
                History.redo.add(e.getAsJsonObject().get("name").getAsString() + " · "
                        + String.format("%,d", e.getAsJsonObject().get("blocks").getAsInt()) + " blocks");
            History.version++;
            return;
        }
        if (type.equals("lib.results")) {
            results.clear();
            for (JsonElement e : o.getAsJsonArray("items")) {
                JsonObject i = e.getAsJsonObject();
                results.add(new Item(i.get("id").getAsInt(), i.get("name").getAsString(),
                        i.get("category").getAsString(), i.get("quality").getAsInt(),
                        i.get("w").getAsInt(), i.get("h").getAsInt(), i.get("l").getAsInt(),
                        i.get("blocks").getAsInt(), i.has("big") && i.get("big").getAsBoolean()));
            }
            // The count message is only set after the list is fully rebuilt, so it matches the
            // list.
            message = results.isEmpty() ? "Nothing found. Try other words (castle, tree, house, ship…)."
                    : results.size() + " found.";
            resultsVersion++;
            return;
        }
        if (type.equals("lib.build")) {
            int w = o.get("w").getAsInt(), h = o.get("h").getAsInt(), l = o.get("l").getAsInt();
            int size;
            try {
                // A negative size is rejected, and multiplyExact throws on int overflow. For
                // example, 2000×2000×1000 is 4,000,000,000, which is more than 2,147,483,647. Both
                // cases give the same message and leave the clipboard untouched. A zero dimension
                // gives an empty clipboard.
                if (w < 0 || h < 0 || l < 0) throw new ArithmeticException();
                size = Math.multiplyExact(Math.multiplyExact(w, h), l);
            } catch (ArithmeticException e) {
                message = "§cThe build has invalid dimensions.";
                Editor.status(message);
                return;
            }
            JsonArray pal = o.getAsJsonArray("palette");
            BlockState[] ps = new BlockState[pal.size()];
            for (int i = 0; i < ps.length; i++) {
                BlockState b = Editor.block(pal.get(i).getAsString());
                // Block names that Editor.block can't resolve become air, so every palette slot
                // holds a state.
                ps[i] = b == null ? Blocks.AIR.defaultBlockState() : b;
            }
            byte[] raw = Base64.getDecoder().decode(o.get("data").getAsString());
            BlockState[] clip = new BlockState[size];
            int pos = 0, idx = 0;
            // Palette indices are stored as varints
            while (pos < raw.length && idx < clip.length) {
                int v = 0, shift = 0, b;
                do {
                    b = raw[pos++] & 0xFF;
                    v |= (b & 0x7F) << shift;
                    shift += 7;
                } while ((b & 0x80) != 0 && pos < raw.length);
                // An index outside the palette falls back to palette entry 0, or to air when the
                // palette is empty.
                clip[idx++] = v >= 0 && v < ps.length ? ps[v]
                        : ps.length > 0 ? ps[0] : Blocks.AIR.defaultBlockState();
            }
            while (idx < clip.length) clip[idx++] = Blocks.AIR.defaultBlockState();
            Editor.clip = clip;
            Editor.cw = w;
            Editor.ch = h;
            Editor.cl = l;
            // Loading a build switches to paste mode and resets rotation, mirroring, air pasting
            // and any shape anchor, so the paste starts plain.
            Editor.tool = Editor.Tool.PASTE;
            Editor.rot = 0;
            Editor.mirror = "";
            Editor.pasteAir = false;
            Editor.shapeAt = null;
            lastName = o.has("name") ? o.get("name").getAsString() : "build";
            message = "Loaded: " + lastName + " (" + w + "×" + h + "×" + l + "). "
                    + "Right-click where it goes, drag the arrows to move it, Confirm to place.";
            buildsVersion++;
            Editor.status(message);
        }
    }
}
