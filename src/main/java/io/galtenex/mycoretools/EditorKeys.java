package io.galtenex.mycoretools;

import com.mojang.blaze3d.platform.InputConstants;

import net.minecraft.client.KeyMapping;
import net.minecraft.client.Minecraft;
import net.minecraft.resources.Identifier;

/** Editor keybindings, registered under the "mycoretools:keys" category. */
public final class EditorKeys {
    /** Toggles the editor (key.mycoretools.editor). */
    public static KeyMapping toggle;
    /** Build-while-held (key.mycoretools.hold). */
    public static KeyMapping hold;

    /**
     * toggle and hold stay null until this runs; down, holdName and name tolerate that.
     */
    public static void create() {
        final KeyMapping.Category cat = KeyMapping.Category.register(
            Identifier.fromNamespaceAndPath("mycoretools", "keys"));
        // 75 (K) and 342 (Left Alt) are the default key codes, which users can rebind.
        toggle = new KeyMapping("key.mycoretools.editor", Compat.keyboard(), 75, cat);
        hold = new KeyMapping("key.mycoretools.hold", Compat.keyboard(), 342, cat);
    }

    /** When set, the hold binding reports as pressed regardless of the real key. */
    static boolean devHold;

    /** Held-state of a binding (raw key poll). Unset → not pressed. The key code
     *  comes from the binding's saveString. */
    static boolean down(KeyMapping k) {
        if (k == null) return false;
        // This override is checked before any real key poll.
        if (k == hold && devHold) return true;
        try {
            // Reads the key saved in the binding, so rebinding takes effect. Codes of zero or
            // below, and parse failures, count as not pressed.
            final int code = InputConstants.getKey(k.saveString()).getValue();
            return code > 0 && Compat.rawKeyDown(Minecraft.getInstance(), code);
        } catch (RuntimeException e) { return false; }
    }

    /**
     * Falls back to fixed labels before create() has run.
     */
    static String holdName() { return hold == null ? "Left Alt" : hold.getTranslatedKeyMessage().getString(); }

    static String name() { return toggle == null ? "K" : toggle.getTranslatedKeyMessage().getString(); }
}
