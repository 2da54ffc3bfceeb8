package com.selsania.fantasydna.client.renderer;

import com.selsania.fantasydna.entity.ShinsuSenjuEntity;
import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.math.Axis;

import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.entity.EntityRenderer;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.client.renderer.texture.TextureAtlas;
import net.minecraft.resources.ResourceLocation;

/**
 * Renders the Shinsu Senju as one giant baked Bijuu mesh. Animates by stepping
 * through baked frames: while walking by limb-swing position, while standing by
 * tick count.
 */
public class ShinsuSenjuRenderer extends EntityRenderer<ShinsuSenjuEntity> {

    /** Number of baked animation frames. */
    public static final int FRAMES = 1;
    /** World scale of the baked mesh. */
    private static final float SCALE = 11.0F;

    public ShinsuSenjuRenderer(EntityRendererProvider.Context context) {
        super(context);
        this.shadowRadius = 3.8F;
    }

    @Override
    public void render(ShinsuSenjuEntity entity, float entityYaw, float partialTick,
                       PoseStack poseStack, MultiBufferSource buffer, int light) {
        Minecraft mc = Minecraft.getInstance();
        // hidden for its own rider in first person
        if (mc.player != null && mc.player.getVehicle() == entity
                && mc.options.getCameraType().isFirstPerson()) {
            return;
        }
        float age = entity.tickCount + partialTick;
        // Walk speed is amplified and capped at 1. A speed of about 0.31 or more already counts as
        // full walking.
        float walk = Math.min(1.0F, entity.walkAnimation.speed(partialTick) * 3.2F);
        float swing = entity.walkAnimation.position(partialTick);

        poseStack.pushPose();

        // body yaw only
        float bodyYaw = net.minecraft.util.Mth.rotLerp(partialTick,
                entity.yBodyRotO, entity.yBodyRot);
        poseStack.mulPose(Axis.YP.rotationDegrees(-bodyYaw));
        // The body tilts by deathTime/18 of 82°, reaching the full 82° at tick 18 and holding
        // there.
        if (entity.deathTime > 0) {
            // death: the body tips over sideways
            poseStack.mulPose(Axis.ZP.rotationDegrees(
                    Math.min(1.0F, entity.deathTime / 18.0F) * 82.0F));
        }
        // The shiver fades with hurtTime. At hurtTime 10 the offset is sin(14) × 1 × 0.08.
        if (entity.hurtTime > 0) {
            // sideways hit shiver
            poseStack.translate(
                    net.minecraft.util.Mth.sin(entity.hurtTime * 1.4F)
                            * (entity.hurtTime / 10.0F) * 0.08F, 0, 0);
        }

        // raise the model so its feet rest on the ground
        poseStack.translate(0, 5.5F, 0);

        // melee attack dip
        float attack = entity.getAttackProgress(partialTick);
        if (attack > 0.0F) {
            // The dip is 0 at the start and end of the attack and peaks at 22° and 0.33 blocks
            // down (11 × 0.03) at the halfway point. These translations happen before the scale,
            // so they are in blocks.
            float dip = net.minecraft.util.Mth.sin(attack * (float) Math.PI);
            poseStack.mulPose(Axis.XP.rotationDegrees(dip * 22.0F));
            poseStack.translate(0, -dip * SCALE * 0.03F, 0);
        }

        // never fully still, even standing: slow roll + breathing
        poseStack.mulPose(Axis.ZP.rotationDegrees(
                net.minecraft.util.Mth.sin(age * 0.04F) * 1.0F));
        // mild forward lean while walking, growing with speed
        poseStack.mulPose(Axis.XP.rotationDegrees(-walk * 5.0F));
        // scale with a slight breathing pulse
        float s = SCALE * (1.0F
                + net.minecraft.util.Mth.sin(age * 0.07F) * 0.015F);
        // The scale breathes 1.5% around 11, between about 10.83 and 11.17.
        poseStack.scale(s, s, s);

        // animation: walking steps by limb-swing position, standing by tick count
        int frame;
        if (walk > 0.05F) {
            frame = net.minecraft.util.Mth.floor(swing * 1.6F) % FRAMES;
            // % can be negative for a negative swing position, so the frame is shifted back into
            // range. With FRAMES = 1 the frame is always 0.
            if (frame < 0) frame += FRAMES;
        } else {
            frame = net.minecraft.util.Mth.floor(age * 0.12F) % FRAMES;
        }
        BijuuMeshRenderer.drawBakedMesh("shinsu_senju_anim_f" + frame,
                poseStack, buffer, light);

        poseStack.popPose();
        // The superclass renders after the pose is popped, so its extras use the unscaled entity
        // space.
        super.render(entity, entityYaw, partialTick, poseStack, buffer, light);
    }

    @Override
    public ResourceLocation getTextureLocation(ShinsuSenjuEntity entity) {
        return TextureAtlas.LOCATION_BLOCKS;
    }
}
