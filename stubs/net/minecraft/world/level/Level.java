// Stand-in for Minecraft's Level: a flat world (stone, dirt, grass_block on top at y 63, air above) plus the blocks set in it.
package net.minecraft.world.level;

import java.util.HashMap;
import java.util.Map;

import net.minecraft.core.BlockPos;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.Identifier;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;

public class Level {
    public static final int GROUND = 63;

    private final Map<BlockPos, BlockState> changed = new HashMap<>();
    private final Block stone = block("stone"), grass = block("grass_block");

    private static Block block(String id) { return BuiltInRegistries.BLOCK.getOptional(Identifier.withDefaultNamespace(id)).orElseThrow(); }

    public BlockState getBlockState(BlockPos p) {
        BlockState s = changed.get(p);
        if (s != null) return s;
        int y = p.getY();
        return (y > GROUND ? Blocks.AIR : y == GROUND ? grass : y >= GROUND - 3 ? Blocks.DIRT : stone)
                .defaultBlockState();
    }

    /**
     * Stores any state at any height, with no flags and no neighbour updates, unlike Minecraft's
     * setBlock.
     */
    public void setBlock(BlockPos p, BlockState s) { changed.put(p, s); }

    public boolean isClientSide() { return true; }

    /**
     * Always true here, whereas Minecraft answers true only for loaded chunks.
     */
    public boolean hasChunk(int chunkX, int chunkZ) { return true; }

    public Identifier dimension() { return Identifier.withDefaultNamespace("overworld"); }
}
