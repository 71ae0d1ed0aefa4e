// Stand-in for Minecraft's SharedConstants: the game's version.
package net.minecraft;

public final class SharedConstants {
    private SharedConstants() {}

    public record Version(String name) {}

    public static Version getCurrentVersion() { return new Version("stand-in"); }
}
