package com.selsania.fantasydna.client.renderer;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.math.Axis;

import net.minecraft.util.Mth;
import net.minecraft.world.entity.Entity;

/**
 * Turns shared by the thrown-weapon renderers. {@link #alongFlight} points the local +Y axis
 * along the projectile's heading; {@link #alongLongAxis} then lays a flat handheld item model,
 * whose long axis runs corner to corner (handle bottom-left, head top-right), onto that +Y axis.
 */
public final class ProjectilePose {
    private ProjectilePose() {
    }

    /**
     * Uses the interpolated yaw and pitch the projectile keeps from its motion, so a stuck
     * weapon keeps the angle it landed at.
     */
    public static void alongFlight(PoseStack poseStack, Entity entity, float partialTick) {
        float yaw = Mth.lerp(partialTick, entity.yRotO, entity.getYRot());
        float pitch = Mth.lerp(partialTick, entity.xRotO, entity.getXRot());
        // Yaw - 90 turns local +X onto the horizontal heading; pitch - 90 about Z then tips +Y
        // onto the heading, raised by the pitch.
        poseStack.mulPose(Axis.YP.rotationDegrees(yaw - 90.0F));
        poseStack.mulPose(Axis.ZP.rotationDegrees(pitch - 90.0F));
    }

    /**
     * 45 degrees about Z brings the item's diagonal onto +Y, head first; extraDegrees turns it
     * further in the item's own plane (180 puts the handle first).
     */
    public static void alongLongAxis(PoseStack poseStack, float extraDegrees) {
        poseStack.mulPose(Axis.ZP.rotationDegrees(45.0F + extraDegrees));
    }
}
