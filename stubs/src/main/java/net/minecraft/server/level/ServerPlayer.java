// Stand-in for the host (Minecraft): a plain replacement that lets the mod compile and run; not the host's code.
package net.minecraft.server.level;

import com.mojang.authlib.GameProfile;
import net.minecraft.server.MinecraftServer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.player.Abilities;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.portal.DimensionTransition;

/**
 * A player on the server. It has no network connection: what the game would send to its client
 * (messages) stays in the player, see {@link Player#getReceivedMessages}.
 */
public class ServerPlayer extends Player {
    public final MinecraftServer server;

    public ServerPlayer(MinecraftServer server, ServerLevel level, GameProfile gameProfile) {
        super(level, level.getSharedSpawnPos(), 0.0F, gameProfile);
        this.server = server;
    }

    public ServerLevel serverLevel() {
        return (ServerLevel) level();
    }

    @Override
    public MinecraftServer getServer() {
        return server;
    }

    /** Moves the player to the position in the given level; a different level takes the player in. */
    public void teleportTo(ServerLevel newLevel, double x, double y, double z, float yRot, float xRot) {
        moveTo(x, y, z, yRot, xRot);
        if (newLevel != level()) newLevel.addNewPlayer(this);
    }

    /** A player changes dimension as itself (no copy is made). */
    @Override
    public Entity changeDimension(DimensionTransition transition) {
        teleportTo(transition.newLevel(), transition.pos().x, transition.pos().y, transition.pos().z,
                transition.yRot(), transition.xRot());
        setDeltaMovement(transition.speed());
        return this;
    }

    /**
     * Takes over the old player's state when it is replaced (respawn, return from the End): its
     * abilities always; its inventory and health when keepEverything.
     */
    public void restoreFrom(ServerPlayer that, boolean keepEverything) {
        Abilities from = that.getAbilities();
        Abilities to = getAbilities();
        to.invulnerable = from.invulnerable;
        to.flying = from.flying;
        to.mayfly = from.mayfly;
        to.instabuild = from.instabuild;
        if (keepEverything) {
            Inventory inventory = that.getInventory();
            for (int i = 0; i < inventory.getContainerSize(); i++) getInventory().setItem(i, inventory.getItem(i).copy());
            getInventory().selected = inventory.selected;
            setHealth(that.getHealth());
        }
    }
}
