// The stand-in host: launches the mod as Fabric does, holds the game (Minecraft, a flat world, the player)
// and runs its ticks, input, screens and screenshots. Not part of the mod; see README, "stubs/".
package standin;

import com.google.gson.JsonElement;
import com.google.gson.JsonParser;
import com.mojang.authlib.GameProfile;
import com.mojang.blaze3d.platform.InputConstants;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.InputStreamReader;
import java.io.PrintStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Collections;
import java.util.UUID;

import javax.imageio.ImageIO;

import net.fabricmc.api.ClientModInitializer;
import net.fabricmc.fabric.api.client.event.lifecycle.v1.ClientTickEvents;
import net.fabricmc.fabric.api.client.keymapping.v1.KeyMappingHelper;
import net.fabricmc.fabric.api.client.networking.v1.ClientPlayConnectionEvents;
import net.fabricmc.fabric.api.client.networking.v1.ClientPlayNetworking;
import net.fabricmc.fabric.api.event.Event;
import net.fabricmc.fabric.api.event.player.AttackBlockCallback;
import net.fabricmc.fabric.api.event.player.UseBlockCallback;
import net.fabricmc.fabric.api.networking.v1.PayloadTypeRegistry;
import net.minecraft.client.KeyMapping;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.HitResult;

public final class Host {
    private Host() {}

    public static PrintStream out = System.out;
    public static Minecraft mc;
    /** The last chat and action-bar lines, drawn on screenshots. */
    public static String chat = "", overlay = "";
    private static int shots;

    /** Prints a line without its § colour codes, and returns it. */
    public static String print(String line) {
        String plain = line.replaceAll("\u00A7.", "");
        out.println(plain);
        return plain;
    }

    /** Creates the game and calls each client entrypoint of every fabric.mod.json on the classpath. */
    public static void launch() throws Exception {
        mc = new Minecraft(new File("run"));
        mc.level = new ClientLevel();
        mc.player = new LocalPlayer(mc.level, new GameProfile(UUID.nameUUIDFromBytes("Dev".getBytes()), "Dev"));
        mc.player.setPos(0.5, 64, 0.5);
        for (URL u : Collections.list(Host.class.getClassLoader().getResources("fabric.mod.json"))) {
            var meta = JsonParser.parseReader(new InputStreamReader(u.openStream(), StandardCharsets.UTF_8)).getAsJsonObject();
            var entry = meta.getAsJsonObject("entrypoints");
            // Only client entrypoints run here; Fabric Loader also runs each mod's main
            // entrypoints before the client ones.
            if (entry == null || !entry.has("client")) continue;
            for (JsonElement e : entry.getAsJsonArray("client")) {
                ((ClientModInitializer) Class.forName(e.getAsString()).getDeclaredConstructor().newInstance()).onInitializeClient();
                print("[host] loaded " + meta.get("id").getAsString() + " " + meta.get("version").getAsString()
                        + ": client entrypoint " + e.getAsString());
            }
        }
        var lang = JsonParser.parseReader(new InputStreamReader(Host.class.getResourceAsStream(
                "/assets/mycoretools/lang/en_us.json"), StandardCharsets.UTF_8)).getAsJsonObject();
        StringBuilder keys = new StringBuilder();
        for (KeyMapping k : KeyMappingHelper.REGISTERED)
            keys.append(" '").append(lang.has(k.getName()) ? lang.get(k.getName()).getAsString() : k.getName())
                    .append("' (").append(k.getTranslatedKeyMessage().getString()).append(")");
        print("[host] registered: payload types to the server " + PayloadTypeRegistry.serverboundPlay().ids()
                + ", to the client " + PayloadTypeRegistry.clientboundPlay().ids()
                + "; receivers " + ClientPlayNetworking.receivers()
                + "; listeners: attack block " + AttackBlockCallback.EVENT.listeners().size()
                + ", use block " + UseBlockCallback.EVENT.listeners().size()
                + ", join " + ClientPlayConnectionEvents.JOIN.listeners().size()
                + ", disconnect " + ClientPlayConnectionEvents.DISCONNECT.listeners().size()
                + ", tick start " + ClientTickEvents.START_CLIENT_TICK.listeners().size()
                + ", tick end " + ClientTickEvents.END_CLIENT_TICK.listeners().size() + "; keys" + keys);
        mc.hitResult = mc.player.pick(5, 1, false);
    }

    /** One client tick, in the game's order. */
    public static void tick() {
        Server.deliver();
        mc.runTasks();
        for (var l : ClientTickEvents.START_CLIENT_TICK.listeners()) l.onStartTick(mc);
        if (mc.screen == null) handleClicks();
        if (mc.screen != null) mc.screen.tick();
        for (var l : ClientTickEvents.END_CLIENT_TICK.listeners()) l.onEndTick(mc);
        mc.hitResult = mc.player.pick(5, 1, false);
    }

    /** The game's own handling of the clicks the mod left: attack breaks a block when every listener passes. */
    private static void handleClicks() {
        // One attack click here breaks the hit block at once, whatever the block or game mode,
        // unlike survival breaking in Minecraft, which takes time.
        while (mc.options.keyAttack.consumeClick()) {
            if (!(mc.hitResult instanceof BlockHitResult h) || h.getType() != HitResult.Type.BLOCK) continue;
            if (fire(AttackBlockCallback.EVENT, l -> l.interact(mc.player, mc.level, InteractionHand.MAIN_HAND,
                    h.getBlockPos(), mc.player.getDirection().getOpposite())) == InteractionResult.PASS)
                mc.level.setBlock(h.getBlockPos(), Blocks.AIR.defaultBlockState());
        }
        while (mc.options.keyUse.consumeClick()) {
            if (!(mc.hitResult instanceof BlockHitResult h) || h.getType() != HitResult.Type.BLOCK) continue;
            for (InteractionHand hand : InteractionHand.values())
                if (fire(UseBlockCallback.EVENT, l -> l.interact(mc.player, mc.level, hand, h)) != InteractionResult.PASS) break;
        }
        while (mc.options.keyPickItem.consumeClick()) { /* the stand-in has no inventory to pick into */ }
    }

    private static <T> InteractionResult fire(Event<T> event, java.util.function.Function<T, InteractionResult> call) {
        for (T l : event.listeners()) {
            InteractionResult r = call.apply(l);
            if (r != InteractionResult.PASS) return r;
        }
        return InteractionResult.PASS;
    }

    /** A key or button goes down or up: with a screen open only the raw state changes, and Esc closes it. */
    public static void press(InputConstants.Key key, boolean down) {
        if (down) mc.getWindow().down.add(key); else mc.getWindow().down.remove(key);
        if (mc.screen == null || !down) KeyMapping.set(key, down);
        if (mc.screen == null && down) KeyMapping.click(key);
        else if (down && key.getValue() == 256 && key.type() == InputConstants.Type.KEYSYM) mc.screen.onClose();
    }

    /** Draws the frame: a plain sky and ground, the open screen, the last chat and action-bar lines. */
    public static GuiGraphicsExtractor frame(BufferedImage img) {
        GuiGraphicsExtractor g = new GuiGraphicsExtractor(img);
        g.fill(0, 0, 640, 200, 0xFF87B5E8);
        g.fill(0, 200, 640, 360, 0xFF5B8C3A);
        if (mc.screen != null) {
            mc.screen.extractBackground(g, -1, -1, 0);
            mc.screen.extractRenderState(g, -1, -1, 0);
        }
        g.text(mc.font, chat, 4, 330, 0xFFFFFFFF);
        g.text(mc.font, overlay, 160, 300, 0xFFFFFF55);
        return g;
    }

    /** Saves the frame as a PNG in gameDirectory/screenshots. */
    public static File screenshot(Minecraft m) {
        BufferedImage img = new BufferedImage(640, 360, BufferedImage.TYPE_INT_ARGB);
        frame(img);
        File f = new File(m.gameDirectory, "screenshots/shot-" + (++shots) + "-" + System.currentTimeMillis() + ".png");
        try {
            f.getParentFile().mkdirs();
            ImageIO.write(img, "png", f);
        } catch (java.io.IOException e) {
            throw new java.io.UncheckedIOException(e);
        }
        print("[host] saved screenshot " + f.getPath());
        return f;
    }
}
