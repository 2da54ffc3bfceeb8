// Stand-in for the host (Minecraft): a plain replacement that lets the mod compile and run; not the host's code.
package net.minecraft.server.level;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;
import java.util.function.BooleanSupplier;
import java.util.function.Predicate;
import net.minecraft.core.particles.ParticleOptions;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.MinecraftServer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.GameRules;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.ServerLevelAccessor;
import net.minecraft.world.level.entity.EntityTypeTest;
import net.minecraft.world.level.saveddata.maps.MapId;
import net.minecraft.world.level.saveddata.maps.MapItemSavedData;
import net.minecraft.world.level.storage.DimensionDataStorage;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.fml.LogicalSide;
import org.jetbrains.annotations.Nullable;

/** A level of the server: its players, saved data and the server's game rules; its tick posts LevelTickEvent. */
public class ServerLevel extends Level implements ServerLevelAccessor {
    private final MinecraftServer server;
    private final DimensionDataStorage dataStorage;

    public ServerLevel(MinecraftServer server, ResourceKey<Level> dimension) {
        super(dimension, false);
        this.server = server;
        this.dataStorage = new DimensionDataStorage(registryAccess());
    }

    @Override
    public MinecraftServer getServer() { return server; }

    @Override
    public ServerLevel getLevel() { return this; }

    @Override
    public GameRules getGameRules() { return server.getGameRules(); }

    public DimensionDataStorage getDataStorage() { return dataStorage; }

    /** LevelTickEvent START, the level's tick (time and entities), then LevelTickEvent END. */
    @Override
    public void tick(BooleanSupplier hasTimeLeft) {
        MinecraftForge.EVENT_BUS.post(new TickEvent.LevelTickEvent(LogicalSide.SERVER, TickEvent.Phase.START, this, hasTimeLeft));
        super.tick(hasTimeLeft);
        MinecraftForge.EVENT_BUS.post(new TickEvent.LevelTickEvent(LogicalSide.SERVER, TickEvent.Phase.END, this, hasTimeLeft));
    }

    /** A player joining the level (login or respawn). */
    public void addNewPlayer(ServerPlayer player) { addFreshEntity(player); }

    @Override
    @SuppressWarnings("unchecked")
    public List<ServerPlayer> players() { return (List<ServerPlayer>) super.players(); }

    @Nullable
    public Entity getEntity(UUID uuid) {
        for (Entity e : entityList()) if (e.getUUID().equals(uuid)) return e;
        return null;
    }

    public Iterable<Entity> getAllEntities() { return entityList(); }

    public <T extends Entity> List<? extends T> getEntities(EntityTypeTest<Entity, T> test, Predicate<? super T> filter) {
        List<T> out = new ArrayList<>();
        getEntities(test, filter, out, Integer.MAX_VALUE);
        return out;
    }

    /** Adds the matching entities to output until it holds maxResults. */
    public <T extends Entity> void getEntities(EntityTypeTest<Entity, T> test, Predicate<? super T> filter, List<? super T> output, int maxResults) {
        for (Entity e : entityList()) {
            if (output.size() >= maxResults) return;
            T t = test.tryCast(e);
            if (t != null && filter.test(t)) output.add(t);
        }
    }

    /** Particles are not shown; returns how many players (within 32 blocks) they would be sent to. */
    public <T extends ParticleOptions> int sendParticles(T particle, double x, double y, double z, int count,
                                                          double xDist, double yDist, double zDist, double speed) {
        int sent = 0;
        for (ServerPlayer player : players()) if (player.distanceToSqr(x, y, z) < 32 * 32) sent++;
        return sent;
    }

    public MapId getFreeMapId() { return new MapId(server.nextMapId()); }

    /** Map data is kept with the overworld's saved data. */
    public void setMapData(MapId id, MapItemSavedData data) { server.overworld().getDataStorage().set(id.key(), data); }
}
