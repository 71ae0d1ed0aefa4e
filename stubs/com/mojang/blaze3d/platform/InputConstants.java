// Stand-in for Mojang's InputConstants: keys (by their GLFW key codes) and mouse buttons, and the raw key state.
package com.mojang.blaze3d.platform;

import java.util.LinkedHashMap;
import java.util.Map;

public final class InputConstants {
    private InputConstants() {}

    public enum Type { KEYSYM, MOUSE }

    /** A key: its type, its code, the name it is saved under and the name shown for it. */
    public record Key(Type type, int value, String name, String display) {
        public int getValue() { return value; }
        public String getName() { return name; }
    }

    private static final Map<String, Key> BY_NAME = new LinkedHashMap<>();

    static {
        for (char c = 'a'; c <= 'z'; c++) add(Type.KEYSYM, c - 'a' + 'A', "key.keyboard." + c, String.valueOf(Character.toUpperCase(c)));
        add(Type.KEYSYM, 256, "key.keyboard.escape", "Escape");
        add(Type.KEYSYM, 340, "key.keyboard.left.shift", "Left Shift");
        add(Type.KEYSYM, 342, "key.keyboard.left.alt", "Left Alt");
        add(Type.MOUSE, 0, "key.mouse.left", "Left Button");
        add(Type.MOUSE, 1, "key.mouse.right", "Right Button");
        add(Type.MOUSE, 2, "key.mouse.middle", "Middle Button");
    }

    private static void add(Type type, int code, String name, String display) { BY_NAME.put(name, new Key(type, code, name, display)); }

    public static Key getKey(String name) {
        Key k = BY_NAME.get(name);
        if (k == null) throw new IllegalArgumentException("Unknown key name: " + name);
        return k;
    }

    /** The key of this type and code. */
    public static Key getKey(Type type, int code) {
        return BY_NAME.values().stream().filter(k -> k.type == type && k.value == code).findFirst()
                .orElseThrow(() -> new IllegalArgumentException("Unknown key code: " + code));
    }

    public static boolean isKeyDown(Window window, int code) { return window.down.contains(getKey(Type.KEYSYM, code)); }
}
