/*
 * Bridges differences between Minecraft client versions by finding methods and fields through
 * reflection at run time, falling back to another form when the first is absent. Screen access
 * prefers members on Minecraft itself, which the static block looks up once. Otherwise it resolves
 * the gui object's methods on first use and caches them in static fields. Key polling and
 * screenshots try candidate signatures in a fixed order and report failure quietly, while registry
 * lookups resolve ids in the default namespace.
 */
package io.galtenex.mycoretools;

import com.mojang.blaze3d.platform.InputConstants;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.function.Consumer;

import net.minecraft.client.Minecraft;
import net.minecraft.client.Screenshot;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.Identifier;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.level.block.state.BlockState;

/** Reflective shims over client APIs that differ between Minecraft versions. */
public final class Compat {
    private Compat() {}

    /**
     * Each of these is null when the member is absent on this version; the gui-side methods start
     * null and are filled in on first call.
     */
    private static Method setScreenMc;   // Minecraft.setScreen(Screen)
    private static Method setScreenGui;  // Minecraft.gui.setScreen(Screen)
    private static Method screenGui;     // Minecraft.gui.screen()
    private static Field  screenMc;      // Minecraft.screen field

    static {
        try { setScreenMc = Minecraft.class.getMethod("setScreen", Screen.class); } catch (NoSuchMethodException ignored) {}
        try { screenMc = Minecraft.class.getField("screen"); } catch (NoSuchFieldException ignored) {}
    }

    private static Object gui(Minecraft mc) {
        // Returns null when Minecraft has no public gui field or the field cannot be read.
        try { return Minecraft.class.getField("gui").get(mc); } catch (ReflectiveOperationException e) { return null; }
    }

    public static void setScreen(Minecraft mc, Screen s) {
        try {
            // The direct Minecraft method is used whenever the static block found it; otherwise
            // the gui route is resolved once and then reused.
            if (setScreenMc != null) { setScreenMc.invoke(mc, s); return; }
            final Object g = gui(mc);
            if (setScreenGui == null) setScreenGui = g.getClass().getMethod("setScreen", Screen.class);
            setScreenGui.invoke(g, s); return;
        } catch (ReflectiveOperationException e) { throw new IllegalStateException("MyCoreTools: can't open screens on this Minecraft version", e); }
    }

    public static Screen screen(Minecraft mc) {
        try {
            // A reflective failure yields null, the same result as having no screen open.
            if (screenMc != null) return (Screen) screenMc.get(mc);
            final Object g = gui(mc);
            if (screenGui == null) screenGui = g.getClass().getMethod("screen");
            return (Screen) screenGui.invoke(g);
        } catch (ReflectiveOperationException e) { return null; }
    }

    public static void chat(Minecraft mc, Component c) {
        // Does nothing before a player exists, for example on the title screen.
        if (mc.player != null) mc.player.sendSystemMessage(c);
    }

    /** Action-bar message. */
    public static void overlay(Minecraft mc, Component c) {
        if (mc.player != null) mc.player.sendOverlayMessage(c);
    }

    public static BlockState block(String id) {
        // A bare id such as stone resolves in the default namespace; an unregistered id gives null
        // rather than a fallback block.
        return BuiltInRegistries.BLOCK
            .getOptional(Identifier.withDefaultNamespace(id))
            .map(b -> b.defaultBlockState()).orElse(null);
    }

    /**
     * The cast to the caller's type is unchecked, and an unknown id throws NoSuchElementException
     * from orElseThrow.
     */
    @SuppressWarnings("unchecked")
    public static <T extends Entity> EntityType<T> entity(String id) {
        return (EntityType<T>) BuiltInRegistries.ENTITY_TYPE
            .getOptional(Identifier.withDefaultNamespace(id)).orElseThrow();
    }

    /** Raw key state — tries InputConstants.isKeyDown(int) first, then
     *  isKeyDown(window, int) with the game window. */
    public static boolean rawKeyDown(Minecraft mc, int code) {
        try {
            // The window is fetched first for the two-argument form; any reflective or runtime
            // failure, including a missing getWindow, makes the method return false.
            final Object w = Minecraft.class.getMethod("getWindow").invoke(mc);
            for (final Method m : InputConstants.class.getMethods())
                if (m.getName().equals("isKeyDown") && m.getParameterCount() == 1 && m.getParameterTypes()[0] == int.class)
                    return (boolean) m.invoke(null, code);
            // The two-argument form is chosen only when its first parameter accepts the window
            // object and its second is the int key code.
            for (final Method m : InputConstants.class.getMethods())
                if (m.getName().equals("isKeyDown") && m.getParameterCount() == 2
                        && m.getParameterTypes()[1] == int.class && m.getParameterTypes()[0].isInstance(w))
                    return (boolean) m.invoke(null, w, code);
            // When no isKeyDown overload matches, the key is reported as up.
            return false;
        } catch (ReflectiveOperationException | RuntimeException e) { return false; }
    }

    public static InputConstants.Type keyboard() {
        // valueOf throws IllegalArgumentException when the constant is absent, which selects the
        // KEYSYM name instead.
        try { return InputConstants.Type.valueOf("KEYBOARD"); }
        catch (IllegalArgumentException e) { return InputConstants.Type.valueOf("KEYSYM"); }
    }

    /** Screenshot capture across Screenshot.grab signatures: (mc, bool) first,
     *  then the 3-arg form with the main render target. */
    public static void screenshot(Minecraft mc) {
        try {
            Screenshot.class
                .getMethod("grab", Minecraft.class, boolean.class).invoke(null, mc, false);
            return;
        } catch (ReflectiveOperationException ignored) {}
        // This is reached only when the two-argument grab is missing or fails; any three-parameter
        // grab receives the game directory, the main render target and a callback that discards
        // its result.
        try { // getMainRenderTarget + Consumer callback
            final Object rt = Minecraft.class.getMethod("getMainRenderTarget").invoke(mc);
            for (final Method m : Screenshot.class.getMethods())
                if (m.getName().equals("grab") && m.getParameterCount() == 3) {
                    m.invoke(null, mc.gameDirectory, rt,
                        (Consumer<Object>) (x) -> {});
                    // Only the first matching overload is invoked; if none matches or reflection
                    // fails, no screenshot is taken and nothing is reported.
                    return;
                }
        } catch (ReflectiveOperationException ignored) {}
    }
}
