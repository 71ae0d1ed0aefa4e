// Stand-in for Minecraft's Display entities: the block display, which only keeps what it is told to show.
package net.minecraft.world.entity;

import com.mojang.math.Transformation;

import net.minecraft.util.Brightness;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockState;

public abstract class Display extends Entity {
    public Transformation transformation;
    public Brightness brightness;
    public float viewRange;
    public boolean glowing;

    protected Display(Level level) { super(level); }

    public void setTransformation(Transformation t) { transformation = t; }
    public void setBrightnessOverride(Brightness b) { brightness = b; }
    public void setViewRange(float r) { viewRange = r; }
    public void setGlowingTag(boolean g) { glowing = g; }

    public static class BlockDisplay extends Display {
        public BlockState state;

        /**
         * The entity type argument is ignored here, while Minecraft's BlockDisplay passes it up to
         * Entity.
         */
        public BlockDisplay(EntityType<?> type, Level level) { super(level); }

        public void setBlockState(BlockState s) { state = s; }
    }
}
