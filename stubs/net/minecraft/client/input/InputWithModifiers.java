// Stand-in for Minecraft's InputWithModifiers: the input that pressed a button, with its modifier keys.
package net.minecraft.client.input;

public interface InputWithModifiers {
    int modifiers();
}
