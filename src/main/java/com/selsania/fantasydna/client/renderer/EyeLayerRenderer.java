/*
 * Draws flat eye frame and iris quads on a player's head from that player's client-side DNA data.
 * Nothing is drawn for an invisible player, a player with no data, or anyone while eyes are hidden
 * in settings. Irises use dojutsu textures while eye power is active and plain ones otherwise, and
 * the frame switches to a sage frame in sennin mode. The pose is attached to the head part, so the
 * quads turn with the head, and quad writes each one with untinted white vertices.
 */
package com.selsania.fantasydna.client.renderer;

import com.selsania.fantasydna.capability.PlayerDna;
import com.selsania.fantasydna.client.ClientDnaData;
import com.selsania.fantasydna.client.ClientEyeSettings;
import com.selsania.fantasydna.client.EyeTextures;
import com.selsania.fantasydna.eye.EyeSlot;
import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;
import com.mojang.math.Axis;

import net.minecraft.client.model.PlayerModel;
import net.minecraft.client.player.AbstractClientPlayer;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.entity.RenderLayerParent;
import net.minecraft.client.renderer.entity.layers.RenderLayer;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.resources.ResourceLocation;

import org.joml.Matrix3f;
import org.joml.Matrix4f;

/** Draws eye frame and iris quads on the player's head. */
public class EyeLayerRenderer extends RenderLayer<AbstractClientPlayer, PlayerModel<AbstractClientPlayer>> {

    /**
     * Each eye spans HW across and 2·HH tall; the left eye covers x −HW..0 and the right eye
     * 0..HW.
     */
    private static final float HW = 0.22F, HH = 0.11F;
    private static final float FACE_Y = -0.1964F, FACE_Z = -0.2512F;
    private static final float FRAME_Z = 0.0F;
    /**
     * Keeps the iris plane apart from the frame plane so the two never share a depth.
     */
    private static final float IRIS_Z = 0.0016F;
    /**
     * Worked through: the left iris runs x −0.212..0.008 and both irises run y −0.101..0.119; with
     * RIGHT_IRIS_DX added, the right iris runs x −0.015..0.205.
     */
    private static final float IRIS_DX = 0.0140F, IRIS_DY = 0.0090F;
    private static final float RIGHT_IRIS_DX = 0.005F;
    private static final float IRIS_SHIFT_X = -0.006F;

    public EyeLayerRenderer(RenderLayerParent<AbstractClientPlayer, PlayerModel<AbstractClientPlayer>> parent) {
        super(parent);
    }

    @Override
    public void render(PoseStack pose, MultiBufferSource buffer, int packedLight,
                       AbstractClientPlayer player, float limbSwing, float limbSwingAmount,
                       float partialTick, float ageInTicks, float netHeadYaw, float headPitch) {
        if (player.isInvisible() || ClientEyeSettings.hideEyes) return;
        PlayerDna d = ClientDnaData.get(player.getId());
        if (d == null) return;

        final boolean active = d.isEyePowerActive();
        final int msType = d.getMangekyoType();
        ResourceLocation leftIris, rightIris;
        if (active) {
            leftIris = EyeTextures.dojutsu(d.getLeftEye(), d.isEyeRed(EyeSlot.LEFT), msType, d.getDefaultEyeType());
            rightIris = EyeTextures.dojutsu(d.getRightEye(), d.isEyeRed(EyeSlot.RIGHT), msType, d.getDefaultEyeType());
        } else {
            leftIris = EyeTextures.plainIris(d.getDefaultEyeType());
            rightIris = EyeTextures.plainIris(d.getDefaultEyeType());
        }
        final ResourceLocation frame = d.isSenninModeActive() ? EyeTextures.sageFrame(d.getSelectedSummon()) : EyeTextures.frame("normal");

        pose.pushPose();
        getParentModel().head.translateAndRotate(pose);
        // Vertical offset of the eyes on the face.
        float drop = d.getEyeFrameOffset() * 0.006F;
        // A frame offset of 5 gives a drop of 0.03.
        pose.translate(0.0F, FACE_Y + drop, FACE_Z);
        pose.mulPose(Axis.YP.rotationDegrees(180.0F));

        // The frame texture holds both eyes side by side, with u 0..0.5 for the left eye and
        // 0.5..1 for the right.
        quad(pose, buffer.getBuffer(RenderType.entityTranslucent(frame)),  -HW, 0, -HH,  HH, 0.0f, 0.5f, FRAME_Z, packedLight);
        quad(pose, buffer.getBuffer(RenderType.entityTranslucent(leftIris)),  -HW + IRIS_DX + IRIS_SHIFT_X,  0 + IRIS_DX + IRIS_SHIFT_X, -HH + IRIS_DY, HH + IRIS_DY, 0.0f, 0.5f, IRIS_Z, packedLight);
        quad(pose, buffer.getBuffer(RenderType.entityTranslucent(frame)),  0, HW,  -HH,  HH, 0.5f, 1.0f, 0, packedLight);
        quad(pose, buffer.getBuffer(RenderType.entityTranslucent(rightIris)),  0 - IRIS_DX + RIGHT_IRIS_DX + IRIS_SHIFT_X,  HW - IRIS_DX + RIGHT_IRIS_DX + IRIS_SHIFT_X, -HH + IRIS_DY, HH + IRIS_DY, 0.5f, 1.0f, IRIS_Z, packedLight);

        pose.popPose();
    }

    /**
     * Vertices go x0,y0 → x1,y0 → x1,y1 → x0,y1, with v running 0 to 1 from y0 to y1. They are
     * full white so the texture is untinted, and they use the passed light so the eyes darken with
     * the world.
     */
    private static void quad(PoseStack pose, VertexConsumer vc, float x0, float x1,
                             float y0, float y1, float u0, float u1, float z, int light) {
        Matrix4f m = pose.last().pose();
        Matrix3f n = pose.last().normal();
        VertexCompat.put(vc, m, n, x0, y0, z, 255, 255, 255, 255, u0, 0f, OverlayTexture.NO_OVERLAY, light, 0f, 0f, -1f);
        VertexCompat.put(vc, m, n, x1, y0, z, 255, 255, 255, 255, u1, 0f, OverlayTexture.NO_OVERLAY, light, 0f, 0f, -1f);
        VertexCompat.put(vc, m, n, x1, y1, z, 255, 255, 255, 255, u1, 1f, OverlayTexture.NO_OVERLAY, light, 0f, 0f, -1f);
        VertexCompat.put(vc, m, n, x0, y1, z, 255, 255, 255, 255, u0, 1f, OverlayTexture.NO_OVERLAY, light, 0f, 0f, -1f);
    }
}
