package com.selsania.fantasydna.world;

import com.selsania.fantasydna.capability.Dna;
import com.selsania.fantasydna.capability.PlayerDna;
import com.selsania.fantasydna.registry.ModGameRules;

import net.minecraft.core.BlockPos;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

import org.jetbrains.annotations.Nullable;

/**
 * Lightning that tears a way through the blocks ahead of a thrown thunder weapon or a player flying
 * with the Lightning Aura up. Blocks break only while the dnaGriefing rule is on.
 */
public final class LightningBreach {
    /** Obsidian's hardness: anything harder, and fluids, stop the breach. */
    private static final float MAX_HARDNESS = 50.0F;

    private LightningBreach() {}

    /** The flight breach rides on the Lightning Aura (Divine Strength) toggle. */
    public static boolean active(ServerPlayer player) {
        return Dna.get(player).map(PlayerDna::isDivineAuraActive).orElse(false);
    }

    /**
     * Breaks the blocks the mover's box will sweep through this tick at {@code velocity}. The owner
     * is credited with the breaking when there is one. Breaks drop nothing, and blocks with block
     * entities (chests and the like) are kept.
     */
    public static void clear(Entity mover, @Nullable LivingEntity owner, Vec3 velocity) {
        if (!(mover.level() instanceof ServerLevel level)) return;
        if (!level.getGameRules().getBoolean(ModGameRules.DNA_GRIEFING)) return;
        AABB path = mover.getBoundingBox().expandTowards(velocity).inflate(0.2);
        boolean broke = false;
        for (BlockPos pos : BlockPos.betweenClosed(BlockPos.containing(path.minX, path.minY, path.minZ),
                BlockPos.containing(path.maxX, path.maxY, path.maxZ))) {
            if (!level.hasChunkAt(pos)) continue;
            BlockState state = level.getBlockState(pos);
            float hardness = state.getDestroySpeed(level, pos);
            if (state.isAir() || hardness < 0 || hardness > MAX_HARDNESS || state.hasBlockEntity()) continue;
            level.destroyBlock(pos, false, owner != null ? owner : mover);
            broke = true;
        }
        if (broke) {
            Vec3 c = path.getCenter();
            level.sendParticles(ParticleTypes.ELECTRIC_SPARK, c.x, c.y, c.z, 12, 0.4, 0.4, 0.4, 0.1);
            level.playSound(null, mover.blockPosition(), SoundEvents.LIGHTNING_BOLT_IMPACT, SoundSource.PLAYERS, 0.5F, 1.6F);
        }
    }
}
