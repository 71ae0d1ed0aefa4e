// Stand-in for Minecraft's ClientLevel: the world as the client sees it, with the entities added to it.
package net.minecraft.client.multiplayer;

import java.util.LinkedHashMap;
import java.util.Map;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.Level;

public class ClientLevel extends Level {
    public final Map<Integer, Entity> entities = new LinkedHashMap<>();

    public void addEntity(Entity e) { entities.put(e.getId(), e); }

    public void removeEntity(int id, Entity.RemovalReason reason) { entities.remove(id); }
}
