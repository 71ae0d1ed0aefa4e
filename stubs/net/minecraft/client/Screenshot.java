// Stand-in for Minecraft's Screenshot: saves the host's frame as a PNG in gameDirectory/screenshots.
package net.minecraft.client;

import standin.Host;

public final class Screenshot {
    private Screenshot() {}

    public static void grab(Minecraft mc, boolean announce) { Host.screenshot(mc); }
}
