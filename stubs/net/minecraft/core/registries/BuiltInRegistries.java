// Stand-in for Minecraft's BuiltInRegistries: the blocks of Blocks and the block display entity type.
package net.minecraft.core.registries;

import net.minecraft.core.Registry;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.level.block.Block;

public final class BuiltInRegistries {
    private BuiltInRegistries() {}

    public static final Registry<Block> BLOCK = new Registry<>();
    public static final Registry<EntityType<?>> ENTITY_TYPE = new Registry<>();

    static {
        net.minecraft.world.level.block.Blocks.bootstrap();
        EntityType.bootstrap();
    }
}
