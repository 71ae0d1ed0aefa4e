// Stand-in for Minecraft's Screen: a titled screen holding widgets, built by init() and ticked by the host.
package net.minecraft.client.gui.screens;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.components.AbstractWidget;
import net.minecraft.network.chat.Component;

public class Screen {
    private final Component title;
    private final List<AbstractWidget> widgets = new ArrayList<>();
    private AbstractWidget focused;
    protected Minecraft minecraft;
    protected Font font;
    public int width, height;

    protected Screen(Component title) { this.title = title; }

    public Component getTitle() { return title; }

    /**
     * Rebuilds the widgets on every call; Minecraft runs init() only the first time and
     * repositions the widgets on later calls.
     */
    public final void init(Minecraft mc, int width, int height) {
        minecraft = mc;
        font = mc.font;
        this.width = width;
        this.height = height;
        rebuildWidgets();
    }

    protected void init() {}

    public void tick() {}

    public boolean isPauseScreen() { return true; }

    public void onClose() { minecraft.setScreen(null); }

    protected <T extends AbstractWidget> T addRenderableWidget(T widget) {
        widgets.add(widget);
        return widget;
    }

    protected void clearWidgets() {
        widgets.clear();
        focused = null;
    }

    protected void rebuildWidgets() {
        clearWidgets();
        init();
    }

    /** The widgets, in the order they were added: for the host. */
    public List<AbstractWidget> children() { return List.copyOf(widgets); }

    public AbstractWidget getFocused() { return focused; }

    public void setFocused(AbstractWidget widget) { focused = widget; }

    public void extractBackground(GuiGraphicsExtractor g, int mouseX, int mouseY, float delta) {}

    /**
     * Draws only the widgets, with no background, unlike Minecraft, which draws the background
     * first.
     */
    public void extractRenderState(GuiGraphicsExtractor g, int mouseX, int mouseY, float delta) {
        for (AbstractWidget w : children()) w.extractRenderState(g, mouseX, mouseY, delta);
    }
}
