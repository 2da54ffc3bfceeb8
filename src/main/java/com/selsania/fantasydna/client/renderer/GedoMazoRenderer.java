package com.selsania.fantasydna.client.renderer;

import com.selsania.fantasydna.entity.GedoMazoEntity;
import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.math.Axis;

import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.entity.EntityRenderer;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.client.renderer.texture.TextureAtlas;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.Mth;

/**
 * Renders the Demon Statue from baked mesh frames chosen by the entity's
 * current animation frame.
 */
public class GedoMazoRenderer extends EntityRenderer<GedoMazoEntity> {

    private static final int NUM_FRAMES = 6;
    private static final float BASE_SCALE = 10.0F;

    public GedoMazoRenderer(EntityRendererProvider.Context ctx) {
        super(ctx);
        this.shadowRadius = 6.0F;
    }

    @Override
    public void render(GedoMazoEntity e, float entityYaw, float partialTick,
                       PoseStack pose, MultiBufferSource buffer, int packedLight) {
        pose.pushPose();
        float scale = BASE_SCALE;
        // 0.45 × scale, capped at 7. With scale 10 this gives 4.5.
        this.shadowRadius = Math.min(7.0F, scale * 0.45F);

        float bodyYaw = Mth.rotLerp(partialTick, e.yBodyRotO, e.yBodyRot);
        // Face along the body yaw, then turn the mesh around.
        pose.mulPose(Axis.YP.rotationDegrees(180.0F - bodyYaw));
        pose.mulPose(Axis.YP.rotationDegrees(180.0F));

        if (e.deathTime > 0) {
            // Topples sideways over the first 18 ticks of death, ending at 82°.
            pose.mulPose(Axis.ZP.rotationDegrees(Math.min(1f, e.deathTime / 18.0F) * 82.0F));
        }
        // Jolt sideways while hurt.
        if (e.hurtTime > 0) {
            // Shake amplitude decays with hurtTime. At hurtTime 10 it is at most 0.08.
            float sh = Mth.sin(e.hurtTime * 1.4F) * (e.hurtTime / 10.0F) * 0.08F;
            pose.translate(sh, 0, 0);
        }

        // Lift the mesh so it stands on the ground.
        pose.translate(0.0F, scale * 0.46F, 0.0F);
        float t = e.tickCount + partialTick;
        // Subtle idle sway and breathing.
        pose.mulPose(Axis.ZP.rotationDegrees(Mth.sin(t * 0.045F) * 1.4F));
        // Breathing swings the size within ±1.5% of scale.
        float breathe = scale * (1 + Mth.sin(t * 0.08F) * 0.015F);
        pose.scale(breathe, breathe, breathe);

        // Draw the baked mesh for the entity's current animation frame.
        int frame = e.getAnimFrame();
        // The mesh key is built from the frame number, so every value getAnimFrame returns needs a
        // baked mesh under that name.
        BijuuMeshRenderer.drawBakedMesh("gedo_mazo_anim_f" + frame, pose, buffer, packedLight);

        pose.popPose();
        // Called after the pop so the base rendering gets the untransformed pose.
        super.render(e, entityYaw, partialTick, pose, buffer, packedLight);
    }

    @Override
    public ResourceLocation getTextureLocation(GedoMazoEntity e) {
        return TextureAtlas.LOCATION_BLOCKS;
    }
}
