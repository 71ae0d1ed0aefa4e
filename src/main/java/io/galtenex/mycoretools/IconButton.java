/*
 * Draws a square button with an item icon and runs a Runnable when pressed. Its selected look
 * comes from a BooleanSupplier asked on every frame, so it follows the outside state without a
 * rebuild. The tooltip is built once, from the name and the optional description.
 */
package io.galtenex.mycoretools;

import java.util.function.BooleanSupplier;

import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.components.AbstractButton;
import net.minecraft.client.gui.components.Tooltip;
import net.minecraft.client.gui.narration.NarrationElementOutput;
import net.minecraft.client.input.InputWithModifiers;
import net.minecraft.network.chat.Component;
import net.minecraft.world.item.ItemStack;

/** A square button showing an item icon over a dark box, with a cyan outline
 *  and underline when selected, and a tooltip with the name, then what it does. */
final class IconButton extends AbstractButton {
    static final int NAVY = 0xE60B1220, NAVY_HI = 0xF0132440, CYAN = 0xFF00E5FF, BLUE = 0xFF0A84FF,
            LINE = 0x5500E5FF;

    private final ItemStack icon;
    private final Runnable action;
    private final BooleanSupplier selected;

    IconButton(int x, int y, int size, ItemStack icon, String name, String what,
               Runnable action, BooleanSupplier selected) {
        super(x, y, size, size, Component.literal(name));
        this.icon = icon;
        this.action = action;
        // A null check means the button is never shown as selected.
        this.selected = selected == null ? () -> false : selected;
        // The grey second line is added only when there is a description.
        setTooltip(Tooltip.create(Component.literal(
                "\u00A7b" + name + (what == null || what.isEmpty() ? "" : "\n\u00A77" + what))));
    }

    @Override
    public void onPress(InputWithModifiers in) { action.run(); }

    @Override
    protected void extractContents(GuiGraphicsExtractor g, int mx, int my, float delta) {
        // Read on every frame.
        boolean sel = selected.getAsBoolean();
        int x = getX(), y = getY(), w = getWidth(), h = getHeight();
        g.fill(x, y, x + w, y + h, sel ? NAVY_HI : NAVY);
        // The outline is cyan when selected, which wins over hover; otherwise blue on hover, else
        // the faint line colour.
        g.outline(x, y, w, h, sel ? CYAN : (isHovered() ? BLUE : LINE));
        if (sel) g.fill(x + 1, y + h - 2, x + w - 1, y + h - 1, CYAN);
        // Centres the 16-pixel item; a 20-pixel button puts it 2 pixels in from each edge.
        g.item(icon, x + (w - 16) / 2, y + (h - 16) / 2);
    }

    @Override
    protected void updateWidgetNarration(NarrationElementOutput out) {
        // Narration uses the button's message, which is the tool or action name.
        defaultButtonNarrationText(out);
    }
}
