// The console that starts the stand-in host (the start): one command a line from standard input.
// Not part of the mod; see README, "The console".
package standin;

import com.mojang.blaze3d.platform.InputConstants;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import net.fabricmc.fabric.api.client.networking.v1.ClientPlayConnectionEvents;
import net.minecraft.client.gui.components.AbstractButton;
import net.minecraft.client.gui.components.AbstractWidget;
import net.minecraft.client.gui.components.EditBox;
import net.minecraft.commands.arguments.EntityAnchorArgument;
import net.minecraft.core.BlockPos;
import net.minecraft.world.entity.Display;
import net.minecraft.world.phys.Vec3;

public final class Console {
    private Console() {}

    public static void main(String[] args) throws Exception {
        Host.launch();
        BufferedReader in = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8));
        for (String line; (line = in.readLine()) != null; ) run(line);
    }

    /** Runs one console command. */
    public static void run(String line) {
        line = line.trim();
        if (line.isEmpty() || line.startsWith("#")) return;
        Host.out.println("> " + line);
        String[] a = line.split("\\s+");
        var mc = Host.mc;
        var before = mc.screen;
        try {
            switch (a[0]) {
                case "join" -> {
                    mc.setScreen(null);
                    Server.connect(a.length < 2 || !a[1].equals("noplugin"), a.length > 1 && !a[1].equals("noplugin") ? a[1] : Server.PLUGIN_VERSION);
                    // Fabric hands JOIN listeners a packet sender, but this console passes null,
                    // so a listener that uses it fails here.
                    for (var l : ClientPlayConnectionEvents.JOIN.listeners()) l.onPlayReady(mc.player.connection, null, mc);
                }
                case "leave" -> {
                    mc.setScreen(null);
                    Server.disconnect();
                    for (var l : ClientPlayConnectionEvents.DISCONNECT.listeners()) l.onPlayDisconnect(mc.player.connection, mc);
                }
                case "tick" -> { for (int i = a.length > 1 ? Integer.parseInt(a[1]) : 1; i > 0; i--) Host.tick(); }
                case "key", "click" -> {
                    List<InputConstants.Key> keys = new ArrayList<>();
                    for (String k : a[1].split("\\+")) keys.add(key(k));
                    for (var k : keys) Host.press(k, true);
                    Host.tick();
                    for (int i = keys.size() - 1; i >= 0; i--) Host.press(keys.get(i), false);
                }
                case "hold", "release" -> Host.press(key(a[1]), a[0].equals("hold"));
                case "look" -> {
                    mc.player.lookAt(EntityAnchorArgument.Anchor.EYES, new Vec3(coordinate(a[1]), coordinate(a[2]), coordinate(a[3])));
                    mc.hitResult = mc.player.pick(5, 1, false);
                }
                case "tp" -> {
                    mc.player.setPos(Double.parseDouble(a[1]), Double.parseDouble(a[2]), Double.parseDouble(a[3]));
                    mc.hitResult = mc.player.pick(5, 1, false);
                }
                case "button" -> {
                    AbstractWidget w = widget(line.substring(line.indexOf(' ') + 1), AbstractButton.class);
                    if (w == null) return;
                    if (!w.active) { Host.print("[screen] " + label(w) + " is greyed out"); return; }
                    Host.print("[screen] pressed " + label(w));
                    ((AbstractButton) w).onPress(() -> 0);
                }
                case "type" -> {
                    EditBox box = (EditBox) widget(a[1], EditBox.class);
                    if (box == null) return;
                    mc.screen.setFocused(box);
                    box.setValue(a.length > 2 ? line.split("\\s+", 3)[2] : "");
                    Host.print("[screen] " + label(box) + ": " + box.getValue());
                }
                case "screen" -> screen();
                case "block" -> Host.print("[world] " + mc.level.getBlockState(new BlockPos(Integer.parseInt(a[1]),
                        Integer.parseInt(a[2]), Integer.parseInt(a[3]))));
                case "entities" -> Host.print("[world] " + mc.level.entities.values().stream()
                        .filter(e -> e instanceof Display).count() + " display entities");
                default -> {
                    if (line.startsWith("/")) mc.player.connection.sendCommand(line.substring(1));
                    else Host.print("[console] unknown command: " + a[0]);
                }
            }
        } catch (RuntimeException e) {
            Host.print("[console] " + line + ": " + e);
        }
        if (mc.screen != before) Host.print("[screen] " + (mc.screen == null ? "closed" : "open: " + mc.screen.getTitle().getString()));
    }

    /** A key by the console's name: a letter, shift, alt, esc, or the mouse's left, right, middle. */
    private static InputConstants.Key key(String name) {
        String n = name.toLowerCase(Locale.ROOT);
        return InputConstants.getKey(switch (n) {
            case "shift" -> "key.keyboard.left.shift";
            case "alt" -> "key.keyboard.left.alt";
            case "esc" -> "key.keyboard.escape";
            case "left", "right", "middle" -> "key.mouse." + n;
            default -> "key.keyboard." + n;
        });
    }

    /** A whole number means the centre of that block. */
    private static double coordinate(String s) { return s.contains(".") ? Double.parseDouble(s) : Integer.parseInt(s) + 0.5; }

    private static String label(AbstractWidget w) { return w.getMessage().getString().replaceAll("\u00A7.", ""); }

    /**
     * The open screen's visible widget of that kind whose label (after a leading icon) starts with the given text;
     *  LABEL#N takes the Nth.
     */
    private static AbstractWidget widget(String start, Class<?> kind) {
        if (Host.mc.screen == null) { Host.print("[console] no screen is open"); return null; }
        int hash = start.lastIndexOf('#'), n = hash > 0 && start.substring(hash + 1).matches("\\d+") ? Integer.parseInt(start.substring(hash + 1)) : 1;
        String want = (n > 1 || start.endsWith("#1") ? start.substring(0, hash) : start).toLowerCase(Locale.ROOT);
        for (AbstractWidget w : Host.mc.screen.children()) {
            String l = label(w).toLowerCase(Locale.ROOT);
            if (w.visible && kind.isInstance(w) && !want.isEmpty()
                    && (l.startsWith(want) || l.replaceFirst("^[^\\p{L}\\p{N}]+ ", "").startsWith(want)) && --n == 0)
                return w;
        }
        Host.print("[console] no widget '" + start + "' on this screen");
        return null;
    }

    /** Prints the open screen: its title, widgets and drawn texts; saves it as a PNG. */
    private static void screen() {
        var s = Host.mc.screen;
        if (s == null) { Host.print("[screen] none open"); Host.screenshot(Host.mc); return; }
        Host.print("[screen] " + s.getTitle().getString() + " (" + s.getClass().getSimpleName() + ")");
        for (AbstractWidget w : s.children()) {
            if (!w.visible) continue;
            String tip = w.getTooltip() == null ? "" : " - " + w.getTooltip().message().getString().replace('\n', ' ');
            String value = w instanceof EditBox e ? " = \"" + e.getValue() + "\"" : "";
            Host.print("[screen]   [" + label(w) + "]" + value + (w.active ? "" : " (greyed out)") + tip);
        }
        var g = Host.frame(new java.awt.image.BufferedImage(640, 360, java.awt.image.BufferedImage.TYPE_INT_ARGB));
        for (String t : g.texts) if (!t.isEmpty()) Host.print("[screen]   text: " + t);
        Host.screenshot(Host.mc);
    }
}
