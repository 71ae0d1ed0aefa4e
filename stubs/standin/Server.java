// The stand-in game server with the editor's plugin, in process: the hello check, the undo and redo lists,
// a small library catalogue, an AI stand-in and the commands setblock, tp and gamemode.
// It does not apply edits to the world: that is the real server's work. Not part of the mod; see README, "stubs/".
package standin;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayDeque;
import java.util.Base64;
import java.util.Deque;
import java.util.LinkedList;
import java.util.List;
import java.util.Locale;
import java.util.Set;

import net.fabricmc.fabric.api.client.networking.v1.ClientPlayNetworking;
import net.minecraft.core.BlockPos;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.resources.Identifier;
import net.minecraft.world.level.block.state.BlockState;

public final class Server {
    private Server() {}

    public static final String PLUGIN_VERSION = "1.0.0";
    private static final Identifier HELLO = Identifier.fromNamespaceAndPath("mycoretools", "hello"),
            EDIT = Identifier.fromNamespaceAndPath("mycoretools", "edit"),
            DATA = Identifier.fromNamespaceAndPath("mycoretools", "data");
    /** Ops that only ask or select: they change no blocks and make no undo entry. */
    private static final Set<String> NO_CHANGE = Set.of("copy", "magic", "history", "undo", "redo", "undo.n", "redo.n",
            "lib.search", "lib.get", "ai.build");

    private static boolean connected, plugin;
    private static String minVersion = PLUGIN_VERSION;
    private static final Deque<Object[]> outbox = new ArrayDeque<>();
    private static final LinkedList<JsonObject> undo = new LinkedList<>(), redo = new LinkedList<>();

    /** One build of the catalogue: its block fills the outer shell of a w×h×l box. */
    record Build(int id, String name, String category, int quality, int w, int h, int l, String block) {
        int blocks() { return w * h * l; }
        boolean big() { return blocks() > 100_000; }
    }

    static final List<Build> CATALOGUE = List.of(
            new Build(1, "Stone castle", "castle", 4, 31, 24, 31, "stone_bricks"),
            new Build(2, "Royal castle", "castle", 5, 96, 48, 96, "stone_bricks"),
            new Build(3, "Desert castle", "castle", 3, 25, 18, 25, "sandstone"),
            new Build(4, "Castle ruin", "castle", 2, 15, 9, 15, "mossy_cobblestone"),
            new Build(5, "Sea castle", "castle", 4, 21, 20, 21, "quartz_block"),
            new Build(6, "Small house", "house", 3, 7, 6, 9, "oak_planks"),
            new Build(7, "Small stone house", "house", 4, 9, 7, 9, "cobblestone"),
            new Build(8, "Farm house", "house", 3, 13, 9, 11, "spruce_planks"),
            new Build(9, "Tower house", "house", 5, 9, 21, 9, "bricks"),
            new Build(10, "Oak tree", "tree", 5, 7, 11, 7, "oak_leaves"),
            new Build(11, "Birch tree", "tree", 3, 5, 9, 5, "oak_leaves"),
            new Build(12, "Giant spruce tree", "tree", 5, 11, 30, 11, "oak_leaves"),
            new Build(13, "Pirate ship", "ship", 4, 11, 14, 33, "oak_planks"),
            new Build(14, "Cherry tree", "tree", 4, 9, 10, 9, "oak_leaves"));

    /** join: with the plugin (whose minimum mod version is min) or without it. */
    public static void connect(boolean withPlugin, String min) {
        connected = true;
        plugin = withPlugin;
        minVersion = min;
        undo.clear();
        redo.clear();
    }

    public static void disconnect() {
        connected = false;
        outbox.clear();
    }

    public static boolean declares(Identifier channel) { return connected && plugin; }

    public static void receive(Identifier channel, FriendlyByteBuf buf) {
        byte[] b = new byte[buf.readableBytes()];
        buf.readBytes(b);
        if (!declares(channel)) return;
        String text = new String(b, StandardCharsets.UTF_8);
        Host.print("[server] " + channel.getPath() + " " + text);
        JsonObject o = JsonParser.parseString(text).getAsJsonObject();
        if (channel.equals(HELLO)) hello(o);
        else if (channel.equals(EDIT)) edit(o);
    }

    /** For the host: the replies reach the client's receivers at its next tick. */
    public static void deliver() {
        for (Object[] m; (m = outbox.poll()) != null; ) ClientPlayNetworking.receive((Identifier) m[0], (byte[]) m[1]);
    }

    private static void send(Identifier channel, JsonObject o) { outbox.add(new Object[]{channel, o.toString().getBytes(StandardCharsets.UTF_8)}); }

    private static void hello(JsonObject o) {
        JsonObject r = new JsonObject();
        String mod = o.has("mod") ? o.get("mod").getAsString() : "0";
        boolean ok = o.has("protocol") && o.get("protocol").getAsInt() == 1 && compare(mod, minVersion) >= 0;
        r.addProperty("ok", ok);
        r.addProperty("message", ok ? "MyCoreTools plugin " + PLUGIN_VERSION + " is ready on this server."
                : "Your MyCoreTools mod " + mod + " (protocol " + o.get("protocol") + ") is too old: this server needs "
                + minVersion + " or newer, protocol 1.");
        if (ok) r.addProperty("plugin", PLUGIN_VERSION);
        send(HELLO, r);
    }

    /** Compares dotted version numbers part by part. */
    static int compare(String a, String b) {
        String[] x = a.split("\\."), y = b.split("\\.");
        for (int i = 0; i < Math.max(x.length, y.length); i++) {
            int c = Integer.compare(i < x.length ? Integer.parseInt(x[i]) : 0, i < y.length ? Integer.parseInt(y[i]) : 0);
            if (c != 0) return c;
        }
        return 0;
    }

    private static void edit(JsonObject o) {
        String op = o.has("op") ? o.get("op").getAsString() : "";
        int n = o.has("n") ? o.get("n").getAsInt() : 1;
        switch (op) {
            case "history" -> history();
            case "undo", "undo.n" -> move(undo, redo, n);
            case "redo", "redo.n" -> move(redo, undo, n);
            case "lib.search" -> search(o.get("q").getAsString(), o.has("quality") ? o.get("quality").getAsInt() : 0);
            case "lib.get" -> CATALOGUE.stream().filter(b -> b.id() == o.get("id").getAsInt()).findFirst().ifPresentOrElse(
                    b -> send(DATA, build(b.name(), b.w(), b.h(), b.l(), b.block())),
                    () -> send(DATA, error("lib.build", "There is no build " + o.get("id") + " in the library.")));
            case "ai.build" -> send(DATA, build("MyCoreStudio AI: " + o.get("q").getAsString(), 5, 4, 5, "oak_planks"));
            default -> {
                if (NO_CHANGE.contains(op)) return;
                JsonObject e = new JsonObject();
                e.addProperty("name", op);
                e.addProperty("blocks", o.has("a") && o.has("b") ? volume(o.getAsJsonArray("a"), o.getAsJsonArray("b")) : 0);
                undo.addFirst(e);
                redo.clear();
                history();
            }
        }
    }

    private static long volume(JsonArray a, JsonArray b) {
        long v = 1;
        for (int i = 0; i < 3; i++) v *= Math.abs(a.get(i).getAsInt() - b.get(i).getAsInt()) + 1;
        return v;
    }

    private static void move(LinkedList<JsonObject> from, LinkedList<JsonObject> to, int n) {
        for (int i = 0; i < n && !from.isEmpty(); i++) to.addFirst(from.removeFirst());
        history();
    }

    private static void history() {
        JsonObject r = new JsonObject();
        r.addProperty("type", "history");
        JsonArray u = new JsonArray(), d = new JsonArray();
        undo.forEach(u::add);
        redo.forEach(d::add);
        r.add("undo", u);
        r.add("redo", d);
        send(DATA, r);
    }

    private static JsonObject error(String type, String message) {
        JsonObject r = new JsonObject();
        r.addProperty("type", type);
        r.addProperty("error", message);
        return r;
    }

    private static void search(String q, int quality) {
        if (q.isBlank()) { send(DATA, error("lib.results", "Type what to look for.")); return; }
        JsonArray items = new JsonArray();
        for (Build b : CATALOGUE) {
            String text = (b.name() + " " + b.category()).toLowerCase(Locale.ROOT);
            boolean found = false;
            for (String w : q.toLowerCase(Locale.ROOT).trim().split("\\s+")) found |= text.contains(w);
            if (!found || b.quality() < quality) continue;
            JsonObject i = new JsonObject();
            i.addProperty("id", b.id());
            i.addProperty("name", b.name());
            i.addProperty("category", b.category());
            i.addProperty("quality", b.quality());
            i.addProperty("w", b.w());
            i.addProperty("h", b.h());
            i.addProperty("l", b.l());
            i.addProperty("blocks", b.blocks());
            i.addProperty("big", b.big());
            items.add(i);
        }
        JsonObject r = new JsonObject();
        r.addProperty("type", "lib.results");
        r.add("items", items);
        send(DATA, r);
    }

    /** A build: palette [air, block], the block on the box's shell; varint indices, x fastest, then z, then y. */
    static JsonObject build(String name, int w, int h, int l, String block) {
        ByteArrayOutputStream data = new ByteArrayOutputStream();
        for (int y = 0; y < h; y++) for (int z = 0; z < l; z++) for (int x = 0; x < w; x++) {
            int v = x == 0 || x == w - 1 || y == 0 || y == h - 1 || z == 0 || z == l - 1 ? 1 : 0;
            for (; (v & ~0x7F) != 0; v >>>= 7) data.write((v & 0x7F) | 0x80);
            data.write(v);
        }
        JsonObject r = new JsonObject();
        r.addProperty("type", "lib.build");
        r.addProperty("name", name);
        r.addProperty("w", w);
        r.addProperty("h", h);
        r.addProperty("l", l);
        JsonArray pal = new JsonArray();
        pal.add("minecraft:air");
        pal.add("minecraft:" + block);
        r.add("palette", pal);
        r.addProperty("data", Base64.getEncoder().encodeToString(data.toByteArray()));
        return r;
    }

    /** The commands the server knows: setblock x y z id[state], tp name x y z, gamemode creative|survival. */
    public static void command(String cmd) {
        String[] a = cmd.trim().split("\\s+");
        var player = Host.mc.player;
        // Only the plain five-word form is accepted here. Unlike Minecraft's setblock, a trailing
        // destroy, keep or replace mode, block NBT in braces, or relative ~ coordinates lead to
        // the ignored-command message or a parse error rather than being handled.
        if (a[0].equals("setblock") && a.length == 5) {
            BlockState s = parse(a[4]);
            if (s == null) { Host.print("[server] unknown block " + a[4]); return; }
            Host.mc.level.setBlock(new BlockPos(Integer.parseInt(a[1]), Integer.parseInt(a[2]), Integer.parseInt(a[3])), s);
            Host.print("[server] set " + a[1] + " " + a[2] + " " + a[3] + " to " + s);
        } else if (a[0].equals("tp") && a.length == 5 && a[1].equals(player.getGameProfile().name())) {
            player.setPos(coordinate(a[2], true), coordinate(a[3], false), coordinate(a[4], true));
            Host.print("[server] teleported " + a[1] + " to " + a[2] + " " + a[3] + " " + a[4]);
        } else if (a[0].equals("gamemode") && a.length == 2 && (a[1].equals("creative") || a[1].equals("survival"))) {
            boolean c = a[1].equals("creative");
            player.getAbilities().instabuild = player.getAbilities().mayfly = c;
            if (!c) player.getAbilities().flying = false;
            Host.print("[server] game mode " + a[1]);
        } else Host.print("[server] ignored command: " + cmd);
    }

    /** A whole number stands for the centre of its block across (x and z), as in the game. */
    private static double coordinate(String s, boolean centre) {
        return s.contains(".") || !centre ? Double.parseDouble(s) : Integer.parseInt(s) + 0.5;
    }

    /** id or id[key=value,...]; null when the block or a property is unknown. */
    static BlockState parse(String text) {
        int br = text.indexOf('[');
        Identifier id = Identifier.tryParse(br < 0 ? text : text.substring(0, br));
        BlockState s = id == null ? null : BuiltInRegistries.BLOCK.getOptional(id).map(b -> b.defaultBlockState()).orElse(null);
        if (s == null || br < 0) return s;
        for (String kv : text.substring(br + 1, text.length() - 1).split(",")) {
            String[] p = kv.split("=", 2);
            var prop = s.getBlock().properties.stream().filter(x -> x.getName().equals(p[0])).findFirst();
            var value = prop.flatMap(x -> p.length < 2 ? java.util.Optional.empty() : x.getValue(p[1]));
            if (value.isEmpty()) return null;
            s = s.setValue(prop.get(), value.get());
        }
        return s;
    }
}
