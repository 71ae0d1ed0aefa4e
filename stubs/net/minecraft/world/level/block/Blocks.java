// Stand-in for Minecraft's Blocks: the blocks this stand-in knows, those the mod, its tests and the console use.
package net.minecraft.world.level.block;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.Identifier;
import net.minecraft.world.level.block.state.properties.Property;

public final class Blocks {
    private Blocks() {}

    private static final Property<String> AXIS = new Property<>("axis", "y", "x", "z");

    public static final Block AIR = register("air", new Block(true, false));
    public static final Block VOID_AIR = register("void_air", new Block(true, false));
    public static final Block DIRT = register("dirt", new Block(false, true));
    public static final Block OAK_LOG = register("oak_log", new Block(false, true, AXIS));
    public static final Block OAK_PLANKS = register("oak_planks", new Block(false, true));

    static {
        for (String id : ("stone grass_block stone_bricks mossy_stone_bricks cobblestone mossy_cobblestone andesite"
                + " diorite granite tuff deepslate_bricks spruce_planks glass red_concrete lime_concrete blue_concrete"
                + " light_blue_concrete cyan_concrete red_stained_glass light_blue_stained_glass gold_block"
                + " emerald_block quartz_block bricks oak_leaves sandstone gravel moss_block podzol mycelium"
                + " smooth_stone").split(" "))
            register(id, new Block(false, true));
        // Water and lava here are plain blocks with no level property, unlike Minecraft's liquid
        // blocks.
        for (String id : new String[]{"water", "lava", "poppy", "twisting_vines"}) register(id, new Block(false, false));
        register("polished_deepslate", new Block(false, true, AXIS));
        // These stairs have only facing and half, with north and bottom as default; Minecraft's
        // stairs also have shape and waterlogged.
        register("oak_stairs", new Block(false, true, new Property<>("facing", "north", "south", "west", "east"),
                new Property<>("half", "bottom", "top")));
        register("lantern", new Block(false, true, new Property<>("hanging", "false", "true")));
    }

    private static Block register(String id, Block b) {
        return BuiltInRegistries.BLOCK.register(Identifier.withDefaultNamespace(id), b);
    }

    /** Loads the class, and so registers the blocks. */
    public static void bootstrap() {}
}
