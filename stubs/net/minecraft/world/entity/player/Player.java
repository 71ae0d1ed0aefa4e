// Stand-in for Minecraft's Player: a profile, abilities, a facing and chat.
package net.minecraft.world.entity.player;

import com.mojang.authlib.GameProfile;

import net.minecraft.commands.arguments.EntityAnchorArgument;
import net.minecraft.core.Direction;
import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;

public abstract class Player extends Entity {
    private final GameProfile profile;
    private final Abilities abilities = new Abilities();

    protected Player(Level level, GameProfile profile) {
        super(level);
        this.profile = profile;
    }

    @Override protected double eyeHeight() { return 1.62; }

    public GameProfile getGameProfile() { return profile; }

    public Abilities getAbilities() { return abilities; }

    public void onUpdateAbilities() {}

    /**
     * Always false in this stub, unlike Minecraft, where a player at zero health or below is dead
     * or dying.
     */
    public boolean isDeadOrDying() { return false; }

    /**
     * Ignores the yaw here, unlike Minecraft, which turns the head.
     */
    public void setYHeadRot(float yaw) {}

    public Direction getDirection() { return Direction.fromYRot(yRot); }

    /** Turns so that the anchor (the eyes or the feet) looks straight at p. */
    public void lookAt(EntityAnchorArgument.Anchor anchor, Vec3 p) {
        double dx = p.x - x, dy = p.y - (y + (anchor == EntityAnchorArgument.Anchor.EYES ? eyeHeight() : 0)), dz = p.z - z;
        setYRot((float) Math.toDegrees(Math.atan2(-dx, dz)));
        setXRot((float) Math.toDegrees(-Math.atan2(dy, Math.sqrt(dx * dx + dz * dz))));
    }

    public abstract void sendSystemMessage(Component c);
}
