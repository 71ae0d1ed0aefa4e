package io.galtenex.mycoretools;

import net.minecraft.client.Minecraft;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/** Dev-only debug screenshots. Enabled by setting the MYCORETOOLS_DEVSHOTS env var;
 *  MYCORETOOLS_DEVSHOTS_EVERY sets the interval in ticks. */
final class DevShots {
    private static final Logger LOG = LoggerFactory.getLogger("MyCoreTools");
    /**
     * Both variables are read once, at class load.
     */
    private static final boolean ON = System.getenv("MYCORETOOLS_DEVSHOTS") != null;
    /**
     * The value must be a positive integer; a non-number fails class initialisation.
     */
    private static final int EVERY = Integer.parseInt(System.getenv()
        .getOrDefault("MYCORETOOLS_DEVSHOTS_EVERY", "300"));
    private static long ticks;

    /** One tick of debug-trace + capture. */
    static void tick(Minecraft mc) {
        if (!ON) return;
        // Pre-increment means the first capture comes at tick EVERY (300, 600, ... by default).
        if (++ticks % EVERY != 0) return;
        LOG.info("[devshots] tick {} fps {} inWorld {} editorOk {}", ticks,
            mc.getFps(), mc.level != null, MyCoreToolsClient.serverOk);
        Compat.screenshot(mc);
    }
}
