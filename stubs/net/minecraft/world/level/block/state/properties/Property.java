// Stand-in for Minecraft's block state Property: a named property with a fixed list of values.
package net.minecraft.world.level.block.state.properties;

import java.util.List;
import java.util.Optional;

public final class Property<T extends Comparable<T>> {
    private final String name;
    private final List<T> values;

    @SafeVarargs
    public Property(String name, T... values) { this.name = name; this.values = List.of(values); }

    public String getName() { return name; }

    public List<T> getPossibleValues() { return values; }

    public Optional<T> getValue(String text) {
        return values.stream().filter(v -> v.toString().equals(text)).findFirst();
    }
}
