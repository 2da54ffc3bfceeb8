// Stand-in for the host (Minecraft): a plain replacement that lets the mod compile and run; not the host's code.
package net.minecraft.client.multiplayer;

import net.minecraft.resources.ResourceKey;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.Level;

/** The client's copy of a dimension (client side): the entities the client knows of. */
public class ClientLevel extends Level {
    private final ClientPacketListener connection;

    public ClientLevel(ClientPacketListener connection, ResourceKey<Level> dimension) {
        super(dimension, true);
        this.connection = connection;
    }

    public ClientPacketListener getConnection() {
        return connection;
    }

    public Iterable<Entity> entitiesForRendering() {
        return entityList();
    }
}
