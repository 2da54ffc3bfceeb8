package com.selsania.fantasydna.block;

import com.selsania.fantasydna.registry.ModWorldGen;

import net.minecraft.core.BlockPos;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.portal.DimensionTransition;
import net.minecraft.world.phys.Vec3;

/**
 * Portal into one of the mod's dimensions. An entity inside is sent to the target dimension's
 * spawn point, which is set up on the first visit (town or island, residents, bosses). Standing in
 * its own target dimension, the portal leads back to the Overworld spawn instead.
 */
public class DnaPortalBlock extends Block {
    /** Game time before which the entity cannot use another portal, so an arrival does not bounce. */
    private static final String READY_TAG = "fantasydnaPortalReadyAt";
    private static final long COOLDOWN_TICKS = 60L;

    private final ResourceKey<Level> target;

    public DnaPortalBlock(ResourceKey<Level> target, BlockBehaviour.Properties properties) {
        super(properties);
        this.target = target;
    }

    @Override
    protected void entityInside(BlockState state, Level level, BlockPos pos, Entity entity) {
        if (!(level instanceof ServerLevel here) || entity.isPassenger() || entity.isVehicle()) return;
        // The Overworld clock is shared by every dimension, so the cooldown holds across the trip.
        long now = here.getServer().overworld().getGameTime();
        if (now < entity.getPersistentData().getLong(READY_TAG)) return;
        ResourceKey<Level> destKey = here.dimension().equals(target) ? Level.OVERWORLD : target;
        ServerLevel dest = here.getServer().getLevel(destKey);
        // A dimension that is not loaded (no dimension file) leaves the entity where it is.
        if (dest == null) return;
        BlockPos arrival;
        if (destKey.equals(Level.OVERWORLD)) {
            arrival = standingSpot(dest, dest.getSharedSpawnPos());
        } else {
            ModWorldGen.ensureDimensionSpawn(dest);
            arrival = standingSpot(dest, ModWorldGen.spawnFor(destKey));
        }
        entity.getPersistentData().putLong(READY_TAG, now + COOLDOWN_TICKS);
        Vec3 at = new Vec3(arrival.getX() + 0.5, arrival.getY(), arrival.getZ() + 0.5);
        if (entity instanceof ServerPlayer player) {
            player.teleportTo(dest, at.x, at.y, at.z, player.getYRot(), player.getXRot());
        } else {
            entity.changeDimension(new DimensionTransition(dest, at, Vec3.ZERO, entity.getYRot(), entity.getXRot(),
                    DimensionTransition.DO_NOTHING));
        }
        dest.playSound(null, arrival, SoundEvents.ENDERMAN_TELEPORT, SoundSource.BLOCKS, 0.8F, 0.9F);
    }

    /** The first spot at or above {@code from} with room for feet and head, at most 64 blocks up. */
    private static BlockPos standingSpot(ServerLevel level, BlockPos from) {
        BlockPos pos = from;
        for (int i = 0; i < 64 && !(level.getBlockState(pos).isAir() && level.getBlockState(pos.above()).isAir()); i++) {
            pos = pos.above();
        }
        return pos;
    }
}
