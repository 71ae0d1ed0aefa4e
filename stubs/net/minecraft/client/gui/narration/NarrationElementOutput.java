// Stand-in for Minecraft's NarrationElementOutput: takes the text a widget is narrated with.
package net.minecraft.client.gui.narration;

import net.minecraft.network.chat.Component;

public interface NarrationElementOutput {
    void add(Component narration);
}
