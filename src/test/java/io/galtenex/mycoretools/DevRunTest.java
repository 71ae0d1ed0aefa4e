/*
 * Starts standin.Console in a child JVM with chosen environment variables and feeds it console
 * commands on standard input. It then checks the printed output and the files written into a
 * temporary working directory.
 */
package io.galtenex.mycoretools;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Path;
import java.util.Map;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** J23 and J24: the environment switches, read when their classes load, so the start runs in a child process. */
class DevRunTest {

    @TempDir Path dir;

    private String start(Map<String, String> env, String input) throws Exception {
        // Uses the same java binary and class path as the test; the temp dir becomes the child's
        // working directory, and stderr is merged into the stream read below.
        ProcessBuilder pb = new ProcessBuilder(new File(System.getProperty("java.home"), "bin/java").getPath(),
                "-Djava.awt.headless=true", "-cp", System.getProperty("java.class.path"), "standin.Console")
                .directory(dir.toFile()).redirectErrorStream(true);
        pb.environment().putAll(env);
        Process p = pb.start();
        p.getOutputStream().write(input.getBytes(StandardCharsets.UTF_8));
        // Closing stdin tells the console its input has ended, so it can exit.
        p.getOutputStream().close();
        // All output is read before waitFor, so a full pipe can't stall the child; a non-zero exit
        // fails with that output shown.
        String out = new String(p.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
        assertEquals(0, p.waitFor(), out);
        return out;
    }

    @Test
    void debugScreenshotsComeEveryNTicks() throws Exception {
        // With a shot every 3 ticks, 7 ticks give shots at ticks 3 and 6: two files in
        // run/screenshots.
        String out = start(Map.of("MYCORETOOLS_DEVSHOTS", "1", "MYCORETOOLS_DEVSHOTS_EVERY", "3"), "join\ntick 7\n");
        assertTrue(out.contains("[devshots] tick 3 fps 0 inWorld true editorOk true") && out.contains("[devshots] tick 6"), out);
        assertEquals(2, dir.resolve("run/screenshots").toFile().list().length);
    }

    @Test
    void theDevelopmentPlanRunsToItsEnd() throws Exception {
        // 7000 ticks give the task plan time to run through task 19 and print its DONE totals.
        String out = start(Map.of("MYCORETOOLS_DEVTASKS", "1"), "join\ntick 7000\n");
        assertTrue(out.contains("[tasks] PASS 01 open the editor panel") && out.contains("[tasks] PASS 19 unknown block refused"), out);
        assertTrue(out.matches("(?s).*\\[tasks\\] DONE pass \\d+ fail \\d+.*"), out);
    }
}
