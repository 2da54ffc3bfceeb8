/*
 * Draws a tailed-beast mesh chosen by the entity's beast index, with a pose built in order from
 * yaw, head follow, ground lift, sway, bob, lean and breathing scale. When an owner player exists,
 * position, body yaw, view direction and gait all come from that player; otherwise the avatar's
 * own interpolated fields drive the pose. The mesh is a baked walk frame when one exists for the
 * id, and otherwise a procedurally animated mesh that uses this renderer's random source.
 */
package com.selsania.fantasydna.client.renderer;

import com.selsania.fantasydna.core.Ids;
import com.selsania.fantasydna.entity.JinchurikiAvatarEntity;
import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.math.Axis;

import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.entity.EntityRenderer;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.Mth;
import net.minecraft.util.RandomSource;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.phys.Vec3;

/**
 * Renders a Jinchuriki's tailed-beast avatar, following its owner's
 * position, body yaw, view direction and walk animation when present.
 */
public class JinchurikiAvatarRenderer extends EntityRenderer<JinchurikiAvatarEntity> {

    private static final float MORPH_YAW = 0f;
    /**
     * Multiplied by each profile's meshScale to give the drawn size.
     */
    private static final float MORPH_SCALE = 0.38f;
    /** How strongly the avatar follows the owner's head yaw and pitch. */
    private static final float HEAD_YAW_FOLLOW = 0.60f;
    /**
     * A view pitch of 30° tilts the avatar by 3.6°.
     */
    private static final float HEAD_PITCH_FOLLOW = 0.12f;
    private final RandomSource random = RandomSource.create();

    public JinchurikiAvatarRenderer(EntityRendererProvider.Context ctx) {
        super(ctx);
        this.shadowRadius = 0.0f;
    }

    @Override
    public void render(JinchurikiAvatarEntity e, float entityYaw, float partialTick,
                       PoseStack pose, MultiBufferSource buffer, int packedLight) {
        // The index is clamped to 1..10 and used as bj−1 into both the mesh id table and the
        // profiles, so an index of 0 draws beast 1.
        int bj = Math.max(1, Math.min(10, e.getBijuu()));
        String id = BijuuMeshRenderer.MESH_IDS[bj - 1];
        BijuuMeshProfile profile = BijuuMeshProfile.values()[bj - 1];
        float scale = profile.meshScale * MORPH_SCALE;

        float t = e.tickCount + partialTick;
        Player owner = e.getOwnerPlayer();
        float amount, phase, yaw;
        if (owner != null) {
            // Take gait and heading from the owner.
            amount = Math.min(1f, owner.walkAnimation.speed(partialTick) * 3.4f);
            phase = owner.walkAnimation.position(partialTick) * 0.6f;
            yaw = Mth.rotLerp(partialTick, owner.yBodyRotO, owner.yBodyRot);
        } else {
            amount = e.moveSpeed;
            phase = Mth.lerp(partialTick, e.gaitPhaseO, e.gaitPhase);
            yaw = Mth.rotLerp(partialTick, e.yRotO, e.getYRot());
        }

        pose.pushPose();
        if (owner != null) {
            // Shifting by the owner-minus-avatar offset draws the mesh at the owner's interpolated
            // spot even when the avatar entity lags behind.
            Vec3 op = owner.getPosition(partialTick), ae = e.getPosition(partialTick);
            // Draw at the owner's interpolated position instead of the avatar's own.
            pose.translate(op.x - ae.x, op.y - ae.y, op.z - ae.z);
        }
        pose.mulPose(Axis.YP.rotationDegrees(-yaw + profile.yawOffset));
        if (owner != null) {
            // Wrapped to −180..180, so a view of 350° over a body yaw of 10° gives −20° and the
            // head turns 12° instead of spinning.
            float relativeYaw = Mth.wrapDegrees(owner.getViewYRot(partialTick) - yaw);
            float pitch = owner.getViewXRot(partialTick);
            pose.mulPose(Axis.YP.rotationDegrees(-relativeYaw * HEAD_YAW_FOLLOW));
            pose.mulPose(Axis.XP.rotationDegrees(pitch * HEAD_PITCH_FOLLOW));
        }
        pose.translate(0.0F, scale * profile.groundLift, 0.0F);
        // Idle sway, then gait sway, bob and forward lean.
        pose.mulPose(Axis.ZP.rotationDegrees(Mth.sin(t * 0.045f) * 1.6f));
        pose.mulPose(Axis.ZP.rotationDegrees(Mth.cos(phase) * amount * 3.0f));
        pose.mulPose(Axis.XP.rotationDegrees(Mth.cos(phase) * amount * 4.5f));
        // abs(sin) keeps the bob always upward, peaking twice per gait cycle; the lean after it
        // grows with amount up to 7°.
        pose.translate(0.0f, Math.abs(Mth.sin(phase)) * amount * 0.14f, 0.0f);
        pose.mulPose(Axis.XP.rotationDegrees(-amount * 7.0f));
        float breathe = scale * (1 + Mth.sin(t * 0.08f) * 0.02f);
        pose.scale(breathe, breathe, breathe);
        // Uses a baked walk frame picked by phase when the mesh has one; otherwise the procedural
        // mesh runs on phase, age and amount.
        if (BijuuMeshRenderer.hasBakedWalk(id)) {
            BijuuMeshRenderer.drawWalkFrame(id,
                    BijuuMeshRenderer.walkFrame(id, phase), pose, buffer, packedLight);
        } else BijuuMeshRenderer.drawAnimatedMesh(id,
                pose, buffer, packedLight, phase * 4f + t * 0.4f, amount, random);
        pose.popPose();
        super.render(e, entityYaw, partialTick, pose, buffer, packedLight);
    }

    @Override
    public ResourceLocation getTextureLocation(JinchurikiAvatarEntity e) {
        return Ids.mod("textures/entity/player/wild_tails.png");
    }
}
