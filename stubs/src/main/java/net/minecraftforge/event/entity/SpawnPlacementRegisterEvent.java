// Stand-in for the host (Forge): a plain replacement that lets the mod compile and run; not the host's code.
package net.minecraftforge.event.entity;

import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.SpawnPlacementType;
import net.minecraft.world.entity.SpawnPlacements;
import net.minecraft.world.level.levelgen.Heightmap;
import net.minecraftforge.eventbus.api.Event;

/** Posted on the mod bus so mods set where and when their entity types may spawn naturally. */
public class SpawnPlacementRegisterEvent extends Event {
    private final Map<EntityType<?>, Placement<?>> placements = new LinkedHashMap<>();

    /**
     * Sets the type's placement; when the type already has one, the operation says how the
     * predicates combine (AND, OR) or whether the new placement replaces the old one.
     */
    @SuppressWarnings("unchecked")
    public <T extends Entity> void register(EntityType<T> entityType, SpawnPlacementType placementType, Heightmap.Types heightmap,
                                            SpawnPlacements.SpawnPredicate<T> predicate, Operation operation) {
        Placement<T> old = (Placement<T>) placements.get(entityType);
        SpawnPlacements.SpawnPredicate<T> merged = predicate;
        if (old != null && operation == Operation.AND) {
            merged = (type, level, spawnType, pos, random) -> old.predicate().test(type, level, spawnType, pos, random) && predicate.test(type, level, spawnType, pos, random);
        } else if (old != null && operation == Operation.OR) {
            merged = (type, level, spawnType, pos, random) -> old.predicate().test(type, level, spawnType, pos, random) || predicate.test(type, level, spawnType, pos, random);
        }
        boolean keepOld = old != null && operation != Operation.REPLACE;
        placements.put(entityType, new Placement<>(keepOld ? old.placementType() : placementType, keepOld ? old.heightmap() : heightmap, merged));
    }

    /** The placements registered so far, by entity type. */
    public Map<EntityType<?>, Placement<?>> getPlacements() {
        return Collections.unmodifiableMap(placements);
    }

    public enum Operation {
        AND,
        OR,
        REPLACE
    }

    public record Placement<T extends Entity>(SpawnPlacementType placementType, Heightmap.Types heightmap, SpawnPlacements.SpawnPredicate<T> predicate) {
    }
}
