package io.galtenex.mycoretools;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;

import standin.Console;
import standin.Host;

/** The start's host, launched once for the test class's JVM, driven by console commands as a user would. */
final class Session {
    private Session() {}

    private static final ByteArrayOutputStream OUT = new ByteArrayOutputStream();
    /** What the launch printed. */
    static final String LAUNCH;

    static {
        Host.out = new PrintStream(OUT, true, StandardCharsets.UTF_8);
        try {
            Host.launch();
        } catch (Exception e) {
            throw new ExceptionInInitializerError(e);
        }
        LAUNCH = OUT.toString(StandardCharsets.UTF_8);
    }

    /** Runs console commands, one a line, and returns what they printed. */
    static String run(String... lines) {
        int from = OUT.size();
        for (String l : lines) Console.run(l);
        byte[] all = OUT.toByteArray();
        return new String(Arrays.copyOfRange(all, from, all.length), StandardCharsets.UTF_8);
    }

    /** Joined to a server with the plugin, the editor on and its panel closed, the player high over the ground. */
    static String editorOn() {
        return run("leave", "join", "tick", "key k", "key esc", "tp 0.5 80 0.5");
    }
}
