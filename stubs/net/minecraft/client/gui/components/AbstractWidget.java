// Stand-in for Minecraft's AbstractWidget: a box on a screen with a label, a tooltip, visible and active flags.
package net.minecraft.client.gui.components;

import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.narration.NarrationElementOutput;
import net.minecraft.network.chat.Component;

public abstract class AbstractWidget {
    private final int x, y, width, height;
    private Component message;
    private Tooltip tooltip;
    public boolean active = true, visible = true;

    protected AbstractWidget(int x, int y, int width, int height, Component message) {
        this.x = x;
        this.y = y;
        this.width = width;
        this.height = height;
        this.message = message;
    }

    public int getX() { return x; }
    public int getY() { return y; }
    public int getWidth() { return width; }
    public int getHeight() { return height; }

    public Component getMessage() { return message; }
    public void setMessage(Component message) { this.message = message; }

    public Tooltip getTooltip() { return tooltip; }
    public void setTooltip(Tooltip tooltip) { this.tooltip = tooltip; }

    /** There is no mouse pointer here, so nothing is hovered. */
    public boolean isHovered() { return false; }

    /**
     * Only checks visible before drawing; Minecraft also works out the hovered state from the
     * mouse here and shows the tooltip, which this stub never does.
     */
    public void extractRenderState(GuiGraphicsExtractor g, int mouseX, int mouseY, float delta) {
        if (visible) extractContents(g, mouseX, mouseY, delta);
    }

    protected abstract void extractContents(GuiGraphicsExtractor g, int mouseX, int mouseY, float delta);

    protected abstract void updateWidgetNarration(NarrationElementOutput out);
}
