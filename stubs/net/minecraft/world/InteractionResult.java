// Stand-in for Minecraft's InteractionResult: SUCCESS ends the handling of a click, PASS leaves it to the next.
package net.minecraft.world;

public enum InteractionResult { SUCCESS, PASS }
