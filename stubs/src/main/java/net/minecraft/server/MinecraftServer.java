// Stand-in for the host (Minecraft): a plain replacement that lets the mod compile and run; not the host's code.
package net.minecraft.server;

import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.function.BooleanSupplier;
import net.minecraft.core.RegistryAccess;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.players.PlayerList;
import net.minecraft.world.Difficulty;
import net.minecraft.world.level.GameRules;
import net.minecraft.world.level.Level;
import org.jetbrains.annotations.Nullable;

/** The server: one level per dimension (the overworld first), the player list, the game rules and the tick count. */
public class MinecraftServer {
    private final Map<ResourceKey<Level>, ServerLevel> levels = new LinkedHashMap<>();
    private final PlayerList playerList = new PlayerList(this);
    private final GameRules gameRules = new GameRules();
    private final RegistryAccess registryAccess = RegistryAccess.fromRegistryOfRegistries(BuiltInRegistries.REGISTRY);
    private Difficulty difficulty = Difficulty.NORMAL;
    private int tickCount;
    private int nextMapId;

    /** Makes the overworld and a level for each other given dimension. */
    public MinecraftServer(Collection<ResourceKey<Level>> dimensions) {
        levels.put(Level.OVERWORLD, new ServerLevel(this, Level.OVERWORLD));
        for (ResourceKey<Level> dimension : dimensions) levels.computeIfAbsent(dimension, key -> new ServerLevel(this, key));
    }

    @Nullable
    public ServerLevel getLevel(ResourceKey<Level> dimension) { return levels.get(dimension); }

    public ServerLevel overworld() { return levels.get(Level.OVERWORLD); }

    public Iterable<ServerLevel> getAllLevels() { return levels.values(); }

    public PlayerList getPlayerList() { return playerList; }

    public GameRules getGameRules() { return gameRules; }

    public RegistryAccess registryAccess() { return registryAccess; }

    public Difficulty getDifficulty() { return difficulty; }

    /** The number for a new map. */
    public int nextMapId() { return nextMapId++; }

    /** One server tick: every level ticks in turn. */
    public void tickServer(BooleanSupplier hasTimeLeft) {
        tickCount++;
        for (ServerLevel level : levels.values()) level.tick(hasTimeLeft);
    }
}
