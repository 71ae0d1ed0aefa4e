// Stand-in for Minecraft's Button: a labelled button built with a builder, running its OnPress.
package net.minecraft.client.gui.components;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.narration.NarrationElementOutput;
import net.minecraft.client.input.InputWithModifiers;
import net.minecraft.network.chat.Component;

public class Button extends AbstractButton {
    public interface OnPress { void onPress(Button button); }

    private final OnPress onPress;

    protected Button(int x, int y, int w, int h, Component message, OnPress onPress) {
        super(x, y, w, h, message);
        this.onPress = onPress;
    }

    public static Builder builder(Component message, OnPress onPress) { return new Builder(message, onPress); }

    public static final class Builder {
        private final Component message;
        private final OnPress onPress;
        private int x, y, w = 150, h = 20;

        private Builder(Component message, OnPress onPress) { this.message = message; this.onPress = onPress; }

        public Builder bounds(int x, int y, int w, int h) {
            this.x = x; this.y = y; this.w = w; this.h = h;
            return this;
        }

        public Button build() { return new Button(x, y, w, h, message, onPress); }
    }

    @Override public void onPress(InputWithModifiers input) { onPress.onPress(this); }

    /**
     * Paints a flat box with a left-aligned label, while Minecraft draws a textured sprite and
     * centres the label.
     */
    @Override protected void extractContents(GuiGraphicsExtractor g, int mx, int my, float delta) {
        g.fill(getX(), getY(), getX() + getWidth(), getY() + getHeight(), active ? 0xFF3C4454 : 0xFF22262E);
        g.outline(getX(), getY(), getWidth(), getHeight(), 0xFF000000);
        g.text(Minecraft.getInstance().font, getMessage().getString(), getX() + 4, getY() + (getHeight() - 9) / 2,
                active ? 0xFFFFFFFF : 0xFF808080);
    }

    @Override protected void updateWidgetNarration(NarrationElementOutput out) { defaultButtonNarrationText(out); }
}
