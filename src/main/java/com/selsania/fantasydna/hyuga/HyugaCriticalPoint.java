package com.selsania.fantasydna.hyuga;

import com.selsania.fantasydna.capability.PlayerDna;
import com.selsania.fantasydna.config.FantasyDnaConfig;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.phys.Vec3;

/**
 * Critical-point logic for Hyuga eyes. Each target's critical point shifts to a new
 * region periodically; striking from that region counts as a critical hit.
 */
public final class HyugaCriticalPoint {
    public enum Region { FRONT, BACK, LEFT, RIGHT }

    private HyugaCriticalPoint() {
    }

    /** The body region that is currently the critical point for this target. */
    public static Region regionOf(LivingEntity target) {
        // The window index advances once every SHIFT_TICKS ticks. The setting must be positive,
        // because zero throws.
        long window = target.level().getGameTime() / FantasyDnaConfig.PRECISION_CRITICAL_POINT_SHIFT_TICKS.get();
        // floorMod keeps the index in 0..3 even if the int sum goes negative. Example: window 10
        // and id 5 give 395, index 3, RIGHT. Different ids shift out of step with each other.
        int index = Math.floorMod((int) (window * 31L + target.getId() * 17), Region.values().length);
        return Region.values()[index];
    }

    /** Is striking from the attacker's approach direction the active critical point right now? */
    public static boolean isCritical(ServerPlayer attacker, PlayerDna attackerDna, LivingEntity target) {
        HyugaEye eye = HyugaEye.of(attackerDna);
        if (!eye.isOpen() || !attackerDna.isEyePowerActive()) {
            return false; // the eye must be open and its power active
        }
        if (eye.alwaysSeesCriticalPoint()) {
            return true;
        }
        return regionOf(target) == approachRegion(attacker, target);
    }

    /** The region of the target's body that the attacker is approaching from. */
    public static Region approachRegion(ServerPlayer attacker, LivingEntity target) {
        Vec3 toAttacker = attacker.position().subtract(target.position());
        double yaw = Math.toRadians(target.getYRot());
        // Minecraft yaw convention: the facing direction is (-sin, cos) in x and z.
        double fx = -Math.sin(yaw), fz = Math.cos(yaw);
        double forward = toAttacker.x * fx + toAttacker.z * fz;
        double rx = fz, rz = -fx; // target's right-hand vector in the horizontal plane
        double right = toAttacker.x * rx + toAttacker.z * rz;

        // Ties, including an attacker at zero offset, resolve to FRONT or BACK.
        if (Math.abs(forward) >= Math.abs(right)) {
            return forward >= 0 ? Region.FRONT : Region.BACK;
        }
        return right >= 0 ? Region.RIGHT : Region.LEFT;
    }
}
