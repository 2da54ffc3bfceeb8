package com.selsania.fantasydna.registry;

import com.selsania.fantasydna.core.Ids;
import com.selsania.fantasydna.item.SummoningContractType;

import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.world.level.Level;

import org.jetbrains.annotations.Nullable;

/** Mod dimension keys and the summoning-type -> realm mapping. */
public final class ModDimensions {

    // Core dimensions (separate from the summoning realms below).
    public static final ResourceKey<Level> KONOHA =
            ResourceKey.create(Registries.DIMENSION, Ids.mod("konoha"));
    public static final ResourceKey<Level> ASGARD =
            ResourceKey.create(Registries.DIMENSION, Ids.mod("asgard"));

    public static final ResourceKey<Level> KAMUI_BOX =
            ResourceKey.create(Registries.DIMENSION, Ids.mod("kamui_box"));

    // Summoning realms, one per contract type (see realmFor).
    public static final ResourceKey<Level> MOUNT_MYOBOKU = dimension("mount_myoboku");    // Toad
    public static final ResourceKey<Level> RYUCHI_CAVE = dimension("ryuchi_cave");        // Snake
    public static final ResourceKey<Level> SHIKKOTSU_FOREST = dimension("shikkotsu_forest"); // Slug
    public static final ResourceKey<Level> GARUDA_PEAKS = dimension("garuda_peaks");      // Hawk
    public static final ResourceKey<Level> SENJU_FOREST = dimension("senju_forest");      // Wood Golem

    private static ResourceKey<Level> dimension(String id) {
        return ResourceKey.create(Registries.DIMENSION, Ids.mod(id));
    }

    /** The realm dimension for {@code type}'s contract. */
    public static ResourceKey<Level> realmFor(SummoningContractType type) {
        // Switch expression with no default, so adding a contract type will not compile until it
        // is given a realm here.
        return switch (type) {
            case TOAD -> MOUNT_MYOBOKU;
            case SNAKE -> RYUCHI_CAVE;
            case SLUG -> SHIKKOTSU_FOREST;
            case HAWK -> GARUDA_PEAKS;
            case WOOD_GOLEM -> SENJU_FOREST;
        };
    }

    /** The contract type whose realm is {@code dimension}, or {@code null} if it isn't a realm. */
    @Nullable
    public static SummoningContractType contractTypeFor(ResourceKey<Level> dimension) {
        // Linear scan over every type. It relies on each type having a distinct realm; otherwise
        // the first declared type wins.
        for (SummoningContractType type : SummoningContractType.values()) {
            if (realmFor(type).equals(dimension)) {
                return type;
            }
        }
        // Reached for the core dimensions, the Overworld and any other non-realm key.
        return null;
    }

    private ModDimensions() {
    }
}
