/*
 * Draws a contract summon from baked mesh frames. A profile per contract type gives the mesh id,
 * base size, ground lift and whether the animation is driven by age. The pose is turned to the
 * body yaw, then tipped for death, shaken when hurt, lifted, swung for attacks, and swayed and
 * breathed while unridden, before a frame is drawn. Walk position selects the frame for ground
 * profiles; the age-driven profile, only the hawk here, interpolates frames over time while
 * airborne.
 */
package com.selsania.fantasydna.client.renderer;

import com.selsania.fantasydna.entity.ContractSummonEntity;
import com.selsania.fantasydna.item.SummoningContractType;
import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.math.Axis;

import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.entity.EntityRenderer;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.client.renderer.texture.TextureAtlas;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.Mth;

public class ContractSummonMeshRenderer extends EntityRenderer<ContractSummonEntity> {
    /**
     * Each summon has this many baked frames, and frame indices wrap into 0..7.
     */
    public static final int FRAMES = 8;
    public static final String[] SUMMON_IDS = {"toad", "slug", "snake", "hawk", "wood_golem"};

    private record Profile(String id, float baseScale, float groundLift, boolean driveByAge) {}

    private static Profile profileFor(SummoningContractType type) {
        return switch (type) {
            case TOAD -> new Profile("toad", 2.4F, 0.5F, false);
            case SLUG -> new Profile("slug", 2.2F, 0.5F, false);
            case SNAKE -> new Profile("snake", 1.6F, 0.5F, false);
            case HAWK -> new Profile("hawk", 1.7F, 0.55F, true);
            case WOOD_GOLEM -> new Profile("wood_golem", 3.0F, 0.5F, false);
        };
    }

    public ContractSummonMeshRenderer(EntityRendererProvider.Context context) {
        super(context);
        this.shadowRadius = 1.0F;
    }

    @Override
    public void render(ContractSummonEntity entity, float entityYaw, float partialTick,
                       PoseStack poseStack, MultiBufferSource bufferSource, int packedLight) {
        Profile profile = profileFor(entity.getContractType());
        float scale = profile.baseScale() * entity.progressionScale();
        // The shadow is half the scale, capped at 2.8: a toad at progression scale 1 gets 2.4 *
        // 0.5 = 1.2.
        this.shadowRadius = Math.min(2.8F, scale * 0.5F);
        float t = entity.tickCount + partialTick;
        float speed = Math.min(1.0F, entity.walkAnimation.speed(partialTick) * 3.2F);
        float walkPos = entity.walkAnimation.position(partialTick);

        poseStack.pushPose();
        float bodyYaw = Mth.rotLerp(partialTick, entity.yBodyRotO, entity.yBodyRot);
        poseStack.mulPose(Axis.YP.rotationDegrees(180.0F - bodyYaw));
        // The two turns together rotate by -bodyYaw, modulo 360.
        poseStack.mulPose(Axis.YP.rotationDegrees(180.0F));

        if (entity.deathTime > 0) {
            // The death tilt reaches its full 82° after 18 ticks and stays there.
            float dying = Math.min(1.0F, entity.deathTime / 18.0F);
            poseStack.mulPose(Axis.ZP.rotationDegrees(dying * 82.0F));
        }
        if (entity.hurtTime > 0) {
            float hit = entity.hurtTime / 10.0F;
            // The sideways shake fades with hurtTime: at hurtTime 10 its offset is sin(14) * 0.08.
            poseStack.translate(Mth.sin(entity.hurtTime * 1.4F) * hit * 0.08F, 0.0F, 0.0F);
        }

        poseStack.translate(0.0F, scale * profile.groundLift(), 0.0F);
        float attack = entity.getAttackProgress(partialTick);
        if (attack > 0.0F && !entity.isVehicle()) {
            // sin(attack * π) peaks at half progress. The golem tips 24° and dips slightly; the
            // other summons tip 12°. No swing is applied while ridden.
            float swing = Mth.sin(attack * (float) Math.PI);
            boolean golem = entity.getContractType() == SummoningContractType.WOOD_GOLEM;
            poseStack.mulPose(Axis.XP.rotationDegrees(swing * (golem ? 24.0F : 12.0F)));
            if (golem) poseStack.translate(0.0F, -swing * scale * 0.02F, 0.0F);
        }
        if (!entity.isVehicle()) {
            poseStack.mulPose(Axis.ZP.rotationDegrees(Mth.sin(t * 0.05F) * 1.2F));
        }
        // Breathing varies the scale by ±2%; while ridden, the plain scale is used.
        float breathe = entity.isVehicle() ? scale : scale * (1.0F + Mth.sin(t * 0.09F) * 0.02F);
        poseStack.scale(breathe, breathe, breathe);

        int frame;
        if (profile.driveByAge()) {
            boolean flying = !entity.onGround();
            frame = flying ? Math.floorMod(Mth.floor(t * (0.36F + speed * 0.2F)), FRAMES) : 0;
        } else {
            // The correction keeps negative walk positions in range: walkPos -1 gives floor(-1.6)
            // = -2, -2 % 8 = -2, and adding 8 gives frame 6.
            frame = Mth.floor(walkPos * 1.6F) % FRAMES;
            if (frame < 0) frame += FRAMES;
        }

        if (profile.driveByAge()) {
            // On the ground, flap is 0 and frame 0 is drawn. In the air, t * 0.42 advances through
            // the 8 frames with interpolation.
            float flap = entity.onGround() ? 0.0F : t * 0.42F;
            BijuuMeshRenderer.drawInterpolatedFrame("summon_" + profile.id() + "_anim_f", flap, FRAMES,
                    poseStack, bufferSource, packedLight);
        } else {
            BijuuMeshRenderer.drawBakedMesh("summon_" + profile.id() + "_anim_f" + frame,
                    poseStack, bufferSource, packedLight);
        }
        poseStack.popPose();
        super.render(entity, entityYaw, partialTick, poseStack, bufferSource, packedLight);
    }

    @Override
    public ResourceLocation getTextureLocation(ContractSummonEntity entity) {
        return TextureAtlas.LOCATION_BLOCKS;
    }
}
