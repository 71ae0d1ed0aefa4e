// Stand-in for Minecraft's player Abilities: set by the gamemode command.
package net.minecraft.world.entity.player;

public class Abilities {
    public boolean instabuild, mayfly, flying;
}
