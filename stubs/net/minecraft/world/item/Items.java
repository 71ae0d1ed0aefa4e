// Stand-in for Minecraft's Items: the items the editor panel shows as icons.
package net.minecraft.world.item;

/**
 * These items are plain named records that are not added to any registry, unlike Minecraft's
 * Items, which registers each item it declares in the item registry.
 */
public final class Items {
    private Items() {}

    public static final Item STONE = new Item("stone");
    public static final Item BRICKS = new Item("bricks");
    public static final Item GLASS = new Item("glass");
    public static final Item IRON_BARS = new Item("iron_bars");
    public static final Item BUCKET = new Item("bucket");
    public static final Item PRISMARINE = new Item("prismarine");
    public static final Item INK_SAC = new Item("ink_sac");
    public static final Item STRING = new Item("string");
    public static final Item SNOWBALL = new Item("snowball");
    public static final Item BOWL = new Item("bowl");
    public static final Item CAULDRON = new Item("cauldron");
    public static final Item POINTED_DRIPSTONE = new Item("pointed_dripstone");
    public static final Item CHISELED_SANDSTONE = new Item("chiseled_sandstone");
    public static final Item PAPER = new Item("paper");
    public static final Item SHEARS = new Item("shears");
    public static final Item SLIME_BALL = new Item("slime_ball");
    public static final Item OAK_SIGN = new Item("oak_sign");
    public static final Item AMETHYST_SHARD = new Item("amethyst_shard");
    public static final Item PISTON = new Item("piston");
    public static final Item IRON_SHOVEL = new Item("iron_shovel");
    public static final Item SMOOTH_STONE = new Item("smooth_stone");
    public static final Item MAGMA_CREAM = new Item("magma_cream");
    public static final Item BRUSH = new Item("brush");
    public static final Item DIRT_PATH = new Item("dirt_path");
    public static final Item WHEAT_SEEDS = new Item("wheat_seeds");
    public static final Item WATER_BUCKET = new Item("water_bucket");
    public static final Item SPONGE = new Item("sponge");
    public static final Item SPYGLASS = new Item("spyglass");
    public static final Item ENDER_EYE = new Item("ender_eye");
    public static final Item EMERALD = new Item("emerald");
    public static final Item BARRIER = new Item("barrier");
    public static final Item STRUCTURE_VOID = new Item("structure_void");
    public static final Item RECOVERY_COMPASS = new Item("recovery_compass");
    public static final Item COMPASS = new Item("compass");
    public static final Item BOOKSHELF = new Item("bookshelf");
    public static final Item CLOCK = new Item("clock");
    public static final Item TOTEM_OF_UNDYING = new Item("totem_of_undying");
}
