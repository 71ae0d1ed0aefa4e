// Stand-in for Mojang's Window: the GUI size and which keys and buttons are down.
package com.mojang.blaze3d.platform;

import java.util.HashSet;
import java.util.Set;

public final class Window {
    public final Set<InputConstants.Key> down = new HashSet<>();

    public int getGuiScaledWidth() { return 640; }

    public int getGuiScaledHeight() { return 360; }
}
