// Stand-in for Minecraft's Entity: an id, a position and a pick along the view ray.
package net.minecraft.world.entity;

import net.minecraft.core.BlockPos;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;

public abstract class Entity {
    public enum RemovalReason { DISCARDED }

    protected final Level level;
    private int id;
    protected double x, y, z;
    protected float yRot, xRot;

    protected Entity(Level level) { this.level = level; }

    public int getId() { return id; }
    public void setId(int id) { this.id = id; }

    public void setPos(double x, double y, double z) { this.x = x; this.y = y; this.z = z; }

    public void setYRot(float yaw) { yRot = yaw; }
    public void setXRot(float pitch) { xRot = pitch; }

    public BlockPos blockPosition() { return new BlockPos((int) Math.floor(x), (int) Math.floor(y), (int) Math.floor(z)); }

    public Vec3 getEyePosition() { return getEyePosition(1f); }
    public Vec3 getEyePosition(float partialTick) { return new Vec3(x, y + eyeHeight(), z); }

    /**
     * Zero here unless overridden, while Minecraft derives eye height from the entity's
     * dimensions.
     */
    protected double eyeHeight() { return 0; }

    public Vec3 getViewVector(float partialTick) {
        double yaw = Math.toRadians(yRot), pitch = Math.toRadians(xRot);
        return new Vec3(-Math.sin(yaw) * Math.cos(pitch), -Math.sin(pitch), Math.cos(yaw) * Math.cos(pitch));
    }

    /** The first block along the view ray that isn't air (nor a fluid, unless fluids), in steps of 1/64 block. */
    public HitResult pick(double range, float partialTick, boolean fluids) {
        // Samples every 1/64 block and treats each non-air block as a full cube, while Minecraft
        // traces exact block outline shapes.
        Vec3 o = getEyePosition(partialTick), d = getViewVector(partialTick);
        for (double t = 0; t <= range; t += 1 / 64.0) {
            Vec3 p = o.add(d.x * t, d.y * t, d.z * t);
            BlockPos b = new BlockPos((int) Math.floor(p.x), (int) Math.floor(p.y), (int) Math.floor(p.z));
            var s = level.getBlockState(b);
            String id = BuiltInRegistries.BLOCK.getKey(s.getBlock()).getPath();
            if (!s.isAir() && (fluids || !(id.equals("water") || id.equals("lava"))))
                return new BlockHitResult(p, b, false);
        }
        Vec3 end = o.add(d.x * range, d.y * range, d.z * range);
        return new BlockHitResult(end, new BlockPos((int) Math.floor(end.x), (int) Math.floor(end.y), (int) Math.floor(end.z)), true);
    }
}
