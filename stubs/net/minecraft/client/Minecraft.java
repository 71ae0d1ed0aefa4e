// Stand-in for Minecraft's client: the world, the player, the options, the open screen and the tasks to run on the next tick.
package net.minecraft.client;

import com.mojang.blaze3d.platform.InputConstants;
import com.mojang.blaze3d.platform.Window;

import java.io.File;
import java.util.ArrayDeque;
import java.util.Queue;

import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.phys.HitResult;

public class Minecraft {
    private static Minecraft instance;

    public final File gameDirectory;
    public final Options options = new Options();
    public final Font font = new Font();
    public ClientLevel level;
    public LocalPlayer player;
    public HitResult hitResult;
    public Screen screen;
    private final Window window = new Window();
    private final Queue<Runnable> tasks = new ArrayDeque<>();

    public Minecraft(File gameDirectory) {
        this.gameDirectory = gameDirectory;
        instance = this;
    }

    public static Minecraft getInstance() { return instance; }

    public void execute(Runnable task) { tasks.add(task); }

    /** For the host: runs the tasks given to execute, those they add included. */
    public void runTasks() {
        for (Runnable t; (t = tasks.poll()) != null; ) t.run();
    }

    public void setScreen(Screen s) {
        screen = s;
        if (s != null) s.init(this, window.getGuiScaledWidth(), window.getGuiScaledHeight());
    }

    public Window getWindow() { return window; }

    public boolean hasShiftDown() { return InputConstants.isKeyDown(window, 340); }

    public Entity getCameraEntity() { return player; }

    /** No frames are drawn each tick here, only for screenshots. */
    public int getFps() { return 0; }
}
