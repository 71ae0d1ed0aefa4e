// Stand-in for Minecraft's KeyMapping: a named action bound to a key, counting its clicks and knowing whether it is down.
package net.minecraft.client;

import com.mojang.blaze3d.platform.InputConstants;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.network.chat.Component;
import net.minecraft.resources.Identifier;

public class KeyMapping {
    private static final List<KeyMapping> ALL = new ArrayList<>();

    public record Category(Identifier id) {
        public static Category register(Identifier id) { return new Category(id); }
    }

    private final String name;
    private final InputConstants.Key key;
    private int clickCount;
    private boolean down;

    public KeyMapping(String name, InputConstants.Type type, int code, Category category) {
        this.name = name;
        this.key = InputConstants.getKey(type, code);
        ALL.add(this);
    }

    public String getName() { return name; }

    public boolean consumeClick() {
        if (clickCount == 0) return false;
        clickCount--;
        return true;
    }

    public boolean isDown() { return down; }

    public InputConstants.Key getDefaultKey() { return key; }

    public String saveString() { return key.getName(); }

    public Component getTranslatedKeyMessage() { return Component.literal(key.display()); }

    /** A press of key: one click for every mapping bound to it. */
    public static void click(InputConstants.Key key) {
        for (KeyMapping k : ALL) if (k.key.equals(key)) k.clickCount++;
    }

    public static void set(InputConstants.Key key, boolean down) {
        for (KeyMapping k : ALL) if (k.key.equals(key)) k.down = down;
    }
}
