// Stand-in for Minecraft's BlockState: a block with a value for each of its properties.
package net.minecraft.world.level.block.state;

import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.stream.Collectors;

import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Mirror;
import net.minecraft.world.level.block.Rotation;
import net.minecraft.world.level.block.state.properties.Property;

public final class BlockState {
    private static final String[] COMPASS = {"north", "east", "south", "west"};

    private final Block block;
    private final Map<Property<?>, Comparable<?>> values;

    /** values null: each property takes its first value. */
    public BlockState(Block block, Map<Property<?>, Comparable<?>> values) {
        this.block = block;
        this.values = new LinkedHashMap<>();
        for (Property<String> p : block.properties)
            this.values.put(p, values == null ? p.getPossibleValues().get(0) : values.get(p));
    }

    public Block getBlock() { return block; }

    public boolean isAir() { return block.air; }

    public boolean isSolid() { return block.solid; }

    public boolean is(Block b) { return block == b; }

    public Collection<Property<?>> getProperties() { return values.keySet(); }

    public <T extends Comparable<T>, V extends T> BlockState setValue(Property<T> p, V v) {
        if (!values.containsKey(p)) throw new IllegalArgumentException(p.getName() + " isn't a property of " + block);
        // Any value is stored, even one outside the property's list, which Minecraft rejects; each
        // call also builds a new state rather than returning a shared instance.
        Map<Property<?>, Comparable<?>> m = new LinkedHashMap<>(values);
        m.put(p, v);
        return new BlockState(block, m);
    }

    /** Turns facing (north, east, south, west) clockwise and swaps axis x and z on a quarter turn. */
    public BlockState rotate(Rotation r) {
        return with(v -> {
            int i = java.util.Arrays.asList(COMPASS).indexOf(v);
            if (i >= 0) return COMPASS[(i + r.ordinal()) % 4];
            return r.ordinal() % 2 == 1 && (v.equals("x") || v.equals("z")) ? (v.equals("x") ? "z" : "x") : v;
        });
    }

    public BlockState mirror(Mirror m) {
        return with(v -> m == Mirror.FRONT_BACK && (v.equals("east") || v.equals("west")) ? (v.equals("east") ? "west" : "east")
                : m == Mirror.LEFT_RIGHT && (v.equals("north") || v.equals("south")) ? (v.equals("north") ? "south" : "north") : v);
    }

    /** The facing and axis values turned by f. */
    private BlockState with(java.util.function.UnaryOperator<String> f) {
        Map<Property<?>, Comparable<?>> m = new LinkedHashMap<>(values);
        m.replaceAll((p, v) -> p.getName().equals("facing") || p.getName().equals("axis") ? f.apply((String) v) : v);
        return new BlockState(block, m);
    }

    @Override public boolean equals(Object o) {
        // Compares block and values, whereas Minecraft keeps one shared instance per state, so
        // that two equal states there are the same object.
        return o instanceof BlockState s && s.block == block && s.values.equals(values);
    }

    @Override public int hashCode() { return block.hashCode() * 31 + values.hashCode(); }

    @Override public String toString() {
        return block + (values.isEmpty() ? "" : values.entrySet().stream()
                .map(e -> e.getKey().getName() + "=" + e.getValue()).collect(Collectors.joining(",", "[", "]")));
    }
}
