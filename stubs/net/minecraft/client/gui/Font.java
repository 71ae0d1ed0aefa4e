// Stand-in for Minecraft's Font: text is drawn with a plain java.awt font by GuiGraphicsExtractor.
package net.minecraft.client.gui;

public class Font {
    public final java.awt.Font awt = new java.awt.Font(java.awt.Font.SANS_SERIF, java.awt.Font.PLAIN, 9);
}
