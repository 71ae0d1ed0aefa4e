// Stand-in for Minecraft's GuiGraphicsExtractor: paints fills, outlines, text and item placeholders on a
// java.awt image, and keeps the texts drawn.
package net.minecraft.client.gui;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.util.ArrayList;
import java.util.List;

import net.minecraft.world.item.ItemStack;

public class GuiGraphicsExtractor {
    private final Graphics2D g;
    public final List<String> texts = new ArrayList<>();

    public GuiGraphicsExtractor(BufferedImage image) { g = image.createGraphics(); }

    private static Color color(int argb) { return new Color(argb, (argb >>> 24) != 0); }

    public void fill(int x0, int y0, int x1, int y1, int argb) {
        g.setColor(color(argb));
        g.fillRect(Math.min(x0, x1), Math.min(y0, y1), Math.abs(x1 - x0), Math.abs(y1 - y0));
    }

    public void outline(int x, int y, int w, int h, int argb) {
        g.setColor(color(argb));
        g.drawRect(x, y, w - 1, h - 1);
    }

    /** § colour codes are dropped. */
    public void text(Font font, String s, int x, int y, int argb) {
        String plain = s.replaceAll("\u00A7.", "");
        texts.add(plain);
        g.setColor(color(argb));
        g.setFont(font.awt);
        g.drawString(plain, x, y + 8);
    }

    /** A blank placeholder square where the item would be. */
    public void item(ItemStack stack, int x, int y) { fill(x + 2, y + 2, x + 14, y + 14, 0xFF8A8A8A); }
}
