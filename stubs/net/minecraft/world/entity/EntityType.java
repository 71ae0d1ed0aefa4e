// Stand-in for Minecraft's EntityType: only the block display the editor draws with.
package net.minecraft.world.entity;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.Identifier;

public final class EntityType<T extends Entity> {
    public static final EntityType<Display.BlockDisplay> BLOCK_DISPLAY =
            BuiltInRegistries.ENTITY_TYPE.register(Identifier.withDefaultNamespace("block_display"), new EntityType<>());

    /** Loads the class, and so registers the types. */
    public static void bootstrap() {}
}
