// Stand-in for Minecraft's EditBox: a one-line text box that tells its responder when its text changes.
package net.minecraft.client.gui.components;

import java.util.function.Consumer;

import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.narration.NarrationElementOutput;
import net.minecraft.network.chat.Component;

public class EditBox extends AbstractWidget {
    private final Font font;
    private String value = "";
    private int maxLength = 32;
    private Consumer<String> responder;
    private Component hint;

    public EditBox(Font font, int x, int y, int w, int h, Component name) {
        super(x, y, w, h, name);
        this.font = font;
    }

    public void setMaxLength(int max) { maxLength = max; }

    public void setResponder(Consumer<String> responder) { this.responder = responder; }

    public void setHint(Component hint) { this.hint = hint; }

    public String getValue() { return value; }

    /**
     * Setting the same text again skips the responder here, while Minecraft's EditBox calls it on
     * every accepted setValue.
     */
    public void setValue(String text) {
        String v = text.length() > maxLength ? text.substring(0, maxLength) : text;
        if (v.equals(value)) return;
        value = v;
        if (responder != null) responder.accept(v);
    }

    @Override protected void extractContents(GuiGraphicsExtractor g, int mx, int my, float delta) {
        g.fill(getX(), getY(), getX() + getWidth(), getY() + getHeight(), 0xFF000000);
        g.outline(getX(), getY(), getWidth(), getHeight(), 0xFFA0A0A0);
        boolean empty = value.isEmpty() && hint != null;
        g.text(font, empty ? hint.getString() : value, getX() + 4, getY() + (getHeight() - 9) / 2, empty ? 0xFF707070 : 0xFFE0E0E0);
    }

    @Override protected void updateWidgetNarration(NarrationElementOutput out) { out.add(getMessage()); }
}
