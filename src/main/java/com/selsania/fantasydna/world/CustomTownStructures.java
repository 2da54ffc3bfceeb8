package com.selsania.fantasydna.world;

import com.selsania.fantasydna.registry.ModDimensions;
import com.selsania.fantasydna.registry.ModWorldGen;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;

/**
 * The towns of the core dimensions, built around their spawn point: Konoha's village and Asgard's
 * floating city. The summoning realms have no town, so ModWorldGen builds their island instead.
 * Residents and bosses are spawned by ModWorldGen whether or not a town was placed.
 */
public final class CustomTownStructures {
    private CustomTownStructures() {}

    /** Builds the town for {@code dimensionPath}; false when that dimension has none. */
    public static boolean tryPlace(ServerLevel level, String dimensionPath, BlockPos origin) {
        if (dimensionPath.equals(ModDimensions.KONOHA.location().getPath())) {
            ModWorldGen.generateKonoha(level);
            return true;
        }
        if (dimensionPath.equals(ModDimensions.ASGARD.location().getPath())) {
            ModWorldGen.generateAsgard(level);
            return true;
        }
        return false;
    }
}
