// Stand-in for Minecraft's Block: a block kind with its properties and its default state.
package net.minecraft.world.level.block;

import java.util.List;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.Property;

public class Block {
    public final boolean air, solid;
    public final List<Property<String>> properties;
    private final BlockState defaultState;

    @SafeVarargs
    public Block(boolean air, boolean solid, Property<String>... properties) {
        this.air = air;
        this.solid = solid;
        this.properties = List.of(properties);
        // The default state always takes each property's first listed value, whereas a Minecraft
        // block sets its own default state.
        this.defaultState = new BlockState(this, null);
    }

    public BlockState defaultBlockState() { return defaultState; }

    public String getDescriptionId() {
        var id = BuiltInRegistries.BLOCK.getKey(this);
        return "block." + id.namespace() + "." + id.getPath();
    }

    @Override public String toString() { return "Block{" + BuiltInRegistries.BLOCK.getKey(this) + "}"; }
}
