/*
 * Renders bijuu entities through GeckoLib and sizes each one with a multiplier chosen by its type.
 * Each render call also recomputes f_114477_ from that multiplier before handing off to the base
 * renderer.
 */
package com.selsania.fantasydna.client.renderer;

import com.selsania.fantasydna.client.model.BijuuModel;
import com.selsania.fantasydna.entity.BijuuEntity;
import com.mojang.blaze3d.vertex.PoseStack;

import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.entity.EntityRendererProvider;

import software.bernie.geckolib.renderer.GeoEntityRenderer;

public class BijuuRenderer extends GeoEntityRenderer<BijuuEntity> {
    public BijuuRenderer(EntityRendererProvider.Context ctx) {
        super(ctx, new BijuuModel());
        // This starting value lasts only until the first render call, which overwrites it.
        this.f_114477_ = 2.8F;
    }

    @Override
    public void m_7392_(BijuuEntity entity, float yaw, float partialTick, PoseStack poseStack, MultiBufferSource bufferSource, int packedLight) {
        // The switch expression has no default branch, so a new bijuu type will not compile until
        // it gets a case here.
        float scale = switch (entity.getBijuuType()) {
            case ISOBU -> 1.20F;
            case MATATABI -> 1.10F;
            case SHUKAKU -> 1.30F;
            case SAIKEN -> 1.25F;
            case CHOMEI -> 1.25F;
            case GYUKI -> 1.55F;
            case KURAMA -> 1.55F;
            case SON_GOKU -> 1.35F;
            case KOKUO -> 1.25F;
            case TEN_TAILS -> 2.05F;
        };
        // For TEN_TAILS, 2.05 * 1.35 = 2.7675, and for MATATABI, 1.10 * 1.35 = 1.485; the current
        // table never reaches the 1.20 or 3.5 bounds.
        this.f_114477_ = Math.min(3.5F, Math.max(1.20F, scale * 1.35F));
        // m_85841_ runs before the super call so that its scale reaches the drawn model; m_85836_
        // and m_85849_ surround that pair.
        poseStack.m_85836_();
        poseStack.m_85841_(scale, scale, scale);
        super.m_7392_(entity, yaw, partialTick, poseStack, bufferSource, packedLight);
        poseStack.m_85849_();
    }
}
