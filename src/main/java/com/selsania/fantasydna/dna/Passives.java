package com.selsania.fantasydna.dna;

import com.selsania.fantasydna.capability.PlayerDna;

import net.minecraft.core.BlockPos;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.tags.FluidTags;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.phys.Vec3;

/**
 * Server implementations of the four continuous body powers. Every branch is gated by the
 * player-chosen toggle ({@link PlayerDna#isPassiveActive}).
 * Uses only vanilla collision/physics + block/fluid queries — no block mutation.
 */
public final class Passives {
    /**
     * Per-airtime flags live in persistent data. tickServer clears them only while the player is
     * on the ground.
     */
    private static final String DASH_USED_TAG = "fantasydnaDashUsed";
    private static final String DOUBLE_JUMP_USED_TAG = "fantasydnaDoubleJumpUsed";
    private static final String CLIMBING_TAG = "fantasydnaClimbing";

    private Passives() {
    }

    // ---------------------------------------------------------------- Dash
    /** Server: one airborne dash burst forward (once per airtime). */
    public static void dash(ServerPlayer player, PlayerDna data) {
        if (!data.isPassiveActive(PassiveAbility.DASH)) {
            return;
        }
        if (player.getPersistentData().getBoolean(DASH_USED_TAG)) {
            return;
        }
        // Set before the burst so a repeat request in the same airtime is refused.
        player.getPersistentData().putBoolean(DASH_USED_TAG, true);

        ServerLevel level = player.serverLevel();
        // The vertical part is dropped to dash flat. Looking straight up or down leaves a
        // near-zero vector, which falls back to +Z.
        Vec3 look = player.getLookAngle().multiply(1.0D, 0.0D, 1.0D).normalize(); // horizontal facing
        if (look.lengthSqr() < 1.0E-4D) {
            look = new Vec3(0.0D, 0.0D, 1.0D);
        }
        // Horizontal speed 1.5. Vertical is at least 0.62, and a stronger upward motion is kept.
        player.setDeltaMovement(look.x * 1.5D, Math.max(player.getDeltaMovement().y, 0.62D), look.z * 1.5D);
        // Flags the velocity change to be sent to the client, which otherwise drives its own
        // movement.
        player.hurtMarked = true;
        // Zeroed so a fall before the dash does not count toward landing damage.
        player.fallDistance = 0.0F;
        level.sendParticles(ParticleTypes.CLOUD, player.getX(), player.getY() + 0.2D, player.getZ(),
                18, 0.3D, 0.1D, 0.3D, 0.04D);
        level.playSound(null, player.blockPosition(), SoundEvents.PLAYER_ATTACK_SWEEP, SoundSource.PLAYERS, 0.6F, 1.7F);
    }

    // ---------------------------------------------------------------- Double Jump
    /** Server: a mid-air second jump (once per airtime). */
    public static void doubleJump(ServerPlayer player, PlayerDna data) {
        if (!data.isPassiveActive(PassiveAbility.DOUBLE_JUMP)) {
            return;
        }
        if (player.getPersistentData().getBoolean(DOUBLE_JUMP_USED_TAG)) {
            return;
        }
        // Marked used before the effects, so a second request in the same airtime is refused.
        player.getPersistentData().putBoolean(DOUBLE_JUMP_USED_TAG, true);
        player.fallDistance = 0.0F;
        ServerLevel level = player.serverLevel();
        level.sendParticles(ParticleTypes.CLOUD, player.getX(), player.getY(), player.getZ(),
                14, 0.35D, 0.05D, 0.35D, 0.03D);
        level.playSound(null, player.blockPosition(), SoundEvents.PLAYER_ATTACK_SWEEP, SoundSource.PLAYERS, 0.5F, 1.4F);
    }

    // ---------------------------------------------------------------- Wall Climb
    /** Client→server: hold to climb. Server re-validates on every tick while climbing. */
    public static void setClimbing(ServerPlayer player, PlayerDna data, boolean climbing) {
        // Turning climb on needs the passive active. Turning it off is always accepted.
        if (climbing && !data.isPassiveActive(PassiveAbility.CLIMB)) {
            return;
        }
        player.getPersistentData().putBoolean(CLIMBING_TAG, climbing);
    }

    /** Reset per-airtime ability usage on the ground, then run climb and water-walk upkeep. */
    public static void tickServer(ServerPlayer player, PlayerDna data) {
        // Cleared before the climb and water upkeep run, on every grounded tick.
        if (player.onGround()) {
            player.getPersistentData().putBoolean(DOUBLE_JUMP_USED_TAG, false);
            player.getPersistentData().putBoolean(DASH_USED_TAG, false);
        }
        tickClimb(player, data);
        tickWaterWalk(player, data);
    }

    // ---------------------------------------------------------------- Water
    /** Jump off the water surface when standing at it with no water above. */
    public static void waterJump(ServerPlayer player, PlayerDna data) {
        if (!data.isPassiveActive(PassiveAbility.WATER_WALK)) {
            return;
        }
        if (!isOnWaterSurface(player)) {
            return;
        }
        Vec3 m = player.getDeltaMovement();
        // Keeps horizontal momentum and sets a fixed 0.46 upward launch.
        player.setDeltaMovement(m.x, 0.46D, m.z);
        player.hurtMarked = true;
        player.fallDistance = 0.0F;
        player.serverLevel().sendParticles(ParticleTypes.SPLASH, player.getX(), player.getY(), player.getZ(),
                12, 0.3D, 0.05D, 0.3D, 0.05D);
    }

    private static boolean isOnWaterSurface(ServerPlayer player) {
        ServerLevel level = player.serverLevel();
        // Sampled 0.1 below the feet to hit the block being stood on. Counts as a surface only
        // when the block above it holds no water.
        BlockPos feet = BlockPos.containing(player.getX(), player.getY() - 0.1D, player.getZ());
        return level.getFluidState(feet).is(FluidTags.WATER)
                && !level.getFluidState(feet.above()).is(FluidTags.WATER);
    }

    /** True when the entity is pressed against a wall face. */
    public static boolean touchingWall(Player player) {
        // A slightly-inflated box collides only on a horizontal wall touch (not the ground).
        return !player.level().noCollision(player, player.getBoundingBox().inflate(0.1D, -0.05D, 0.1D));
    }

    private static void tickClimb(ServerPlayer player, PlayerDna data) {
        if (!player.getPersistentData().getBoolean(CLIMBING_TAG)) {
            return;
        }
        // Re-checked every tick. Losing the passive or the wall contact clears the flag, and the
        // client must send it again.
        if (data.isPassiveActive(PassiveAbility.CLIMB) && touchingWall(player)) {
            Vec3 m = player.getDeltaMovement();
            // Horizontal motion is damped to 35% and the climb rises at a fixed 0.22 per tick.
            player.setDeltaMovement(m.x * 0.35D, 0.22D, m.z * 0.35D);
            player.fallDistance = 0.0F;
            player.hurtMarked = true;
        } else {
            // No longer valid to climb → stop.
            player.getPersistentData().putBoolean(CLIMBING_TAG, false);
        }
    }

    private static void tickWaterWalk(ServerPlayer player, PlayerDna data) {
        if (!data.isPassiveActive(PassiveAbility.WATER_WALK)) {
            return;
        }
        // Sneaking or riding skips water-walk upkeep.
        if (player.isShiftKeyDown() || player.isPassenger()) {
            return;
        }
        // Skipped while rising faster than 0.3 per tick.
        if (player.getDeltaMovement().y > 0.3D) {
            return;
        }
        // In or just above water: cancel fall damage and keep the player out of swimming pose.
        ServerLevel level = player.serverLevel();
        // Checks the feet block and the block below, so standing just above water also counts.
        BlockPos feet = BlockPos.containing(player.getX(), player.getY(), player.getZ());
        if (!level.getFluidState(feet).is(FluidTags.WATER)
                && !level.getFluidState(feet.below()).is(FluidTags.WATER)) {
            return;
        }
        player.fallDistance = 0.0F;
        player.setSwimming(false);
    }
}
