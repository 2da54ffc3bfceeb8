/*
 * Keeps mod state for the whole world that must survive restarts: a generation flag, respawn times
 * and an alive set keyed by boss name, an arena counter, and the id, tail count, position and
 * respawn time of a wild bijuu. get fetches the single instance from the level's data storage or
 * creates it under a fixed name. load and save turn the fields into NBT and back with matching
 * keys. Callers change the public fields directly, and save only runs after the data is marked
 * dirty, which this class never does itself.
 */
package com.selsania.fantasydna.world;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.core.HolderLookup;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.StringTag;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.util.datafix.DataFixTypes;
import net.minecraft.world.level.saveddata.SavedData;

import org.jetbrains.annotations.Nullable;

public class FantasyDnaWorldData extends SavedData {
    private static final String NAME = "fantasydna_world";
    public boolean generated;
    /**
     * Written as a compound whose keys are the map keys, so any string key survives a round trip.
     */
    public final Map<String, Long> bossRespawnAt = new HashMap<>();
    public final Set<String> bossAlive = new HashSet<>();
    public int kamuiArenaIndex;
    public @Nullable UUID wildBijuuId;
    public int wildBijuuTails;
    public @Nullable BlockPos wildBijuuPos;
    /**
     * -1 means no respawn is scheduled.
     */
    public long wildBijuuRespawnAt = -1L;

    public static FantasyDnaWorldData get(ServerLevel level) {
        // The stored entry is named after NAME; the registries argument is ignored because load
        // needs only the tag.
        return level.getDataStorage().computeIfAbsent(new SavedData.Factory<>(FantasyDnaWorldData::new, (tag, registries) -> load(tag), DataFixTypes.LEVEL), NAME);
    }

    public static FantasyDnaWorldData load(CompoundTag tag) {
        FantasyDnaWorldData d = new FantasyDnaWorldData();
        // Missing keys read as false, 0 or empty, so an empty tag gives default values; the
        // respawn time needs the explicit check further down.
        d.generated = tag.getBoolean("generated");
        CompoundTag respawns = tag.getCompound("bossRespawnAt");
        for (String key : respawns.getAllKeys()) d.bossRespawnAt.put(key, respawns.getLong(key));
        // 8 is the NBT string tag type; a list stored with another element type reads as empty.
        ListTag alive = tag.getList("bossAlive", 8);
        for (int i = 0; i < alive.size(); i++) d.bossAlive.add(alive.getString(i));
        d.kamuiArenaIndex = tag.getInt("kamuiArenaIndex");
        // An absent id leaves the field null, matching save, which writes no id when it is null.
        if (tag.hasUUID("wildBijuuId")) d.wildBijuuId = tag.getUUID("wildBijuuId");
        d.wildBijuuTails = tag.getInt("wildBijuuTails");
        // Only the X key is checked; if Y or Z were missing they would read as 0.
        if (tag.contains("wildBijuuX")) d.wildBijuuPos = new BlockPos(tag.getInt("wildBijuuX"), tag.getInt("wildBijuuY"), tag.getInt("wildBijuuZ"));
        // Without the check getLong would give 0 instead of the -1 "none" value.
        d.wildBijuuRespawnAt = tag.contains("wildBijuuRespawnAt") ? tag.getLong("wildBijuuRespawnAt") : -1L;
        return d;
    }

    @Override public CompoundTag save(CompoundTag tag, HolderLookup.Provider registries) {
        tag.putBoolean("generated", generated);
        CompoundTag respawns = new CompoundTag();
        for (var e : bossRespawnAt.entrySet()) respawns.putLong(e.getKey(), e.getValue());
        tag.put("bossRespawnAt", respawns);
        ListTag alive = new ListTag();
        for (String s : bossAlive) alive.add(StringTag.valueOf(s));
        tag.put("bossAlive", alive);
        tag.putInt("kamuiArenaIndex", kamuiArenaIndex);
        // A null id or position is left out, so load leaves it null.
        if (wildBijuuId != null) tag.putUUID("wildBijuuId", wildBijuuId);
        tag.putInt("wildBijuuTails", wildBijuuTails);
        if (wildBijuuPos != null) { tag.putInt("wildBijuuX", wildBijuuPos.getX()); tag.putInt("wildBijuuY", wildBijuuPos.getY()); tag.putInt("wildBijuuZ", wildBijuuPos.getZ()); }
        // Always written, so -1 survives the round trip.
        tag.putLong("wildBijuuRespawnAt", wildBijuuRespawnAt);
        return tag;
    }
}
