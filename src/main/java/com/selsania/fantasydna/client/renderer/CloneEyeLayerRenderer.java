/*
 * Draws flat eye quads on a shadow clone's head: a left and a right frame, each with an iris over
 * it, plus an optional forehead eye. The clone's eye stages choose the textures; full dojutsu
 * textures are used only while eye power is active, and a plain iris otherwise. Each set of quads
 * is placed by applying the parent player model's head transform, moving to the face plane and
 * turning 180° about Y. quad then emits four vertices through VertexCompat.
 */
package com.selsania.fantasydna.client.renderer;

import com.selsania.fantasydna.capability.SharinganStage;
import com.selsania.fantasydna.client.ClientEyeSettings;
import com.selsania.fantasydna.client.EyeTextures;
import com.selsania.fantasydna.entity.ShadowCloneEntity;
import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;
import com.mojang.math.Axis;

import net.minecraft.client.model.PlayerModel;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.entity.RenderLayerParent;
import net.minecraft.client.renderer.entity.layers.RenderLayer;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.resources.ResourceLocation;

import org.joml.Matrix3f;
import org.joml.Matrix4f;

public class CloneEyeLayerRenderer extends RenderLayer<ShadowCloneEntity, PlayerModel<ShadowCloneEntity>> {

    /**
     * HW and HH are the half width and half height of the pair of eye frames.
     */
    private static final float HW = 0.22F;
    private static final float HH = 0.11F;
    /**
     * FACE_Y and FACE_Z move from the head pivot to the face plane where every eye quad is drawn.
     */
    private static final float FACE_Y = -0.1964F;
    private static final float FACE_Z = -0.2512F;
    private static final float FRAME_Z = 0.0000F;
    /**
     * The iris is offset slightly along z from the frame, so the two quads never share a plane.
     */
    private static final float IRIS_Z = 0.0016F;
    private static final float IRIS_DX = 0.014F;
    private static final float IRIS_DY = 0.009F;
    private static final float RIGHT_IRIS_DX = 0.004F;
    /**
     * FOREHEAD_Y, FRAME_HW, FRAME_HH and IRIS_HALF place and size only the forehead eye.
     */
    private static final float FOREHEAD_Y = -0.3155F;
    private static final float FRAME_HW = 0.23F;
    private static final float FRAME_HH = 0.115F;
    private static final float IRIS_HALF = 0.097F;

    public CloneEyeLayerRenderer(RenderLayerParent<ShadowCloneEntity, PlayerModel<ShadowCloneEntity>> parent) {
        super(parent);
    }

    @Override
    public void render(PoseStack poseStack, MultiBufferSource buffers, int packedLight,
                       ShadowCloneEntity clone, float limbSwing, float limbSwingAmount,
                       float partialTick, float ageInTicks, float netHeadYaw, float headPitch) {
        // An invisible clone, or the client setting that hides eyes, skips all eye drawing,
        // including the forehead eye.
        if (clone.isInvisible() || ClientEyeSettings.hideEyes) return;
        SharinganStage left = clone.getLeftEye();
        SharinganStage right = clone.getRightEye();
        SharinganStage forehead = clone.getThirdEye();
        SharinganStage none = SharinganStage.NONE;
        // Nothing is drawn when all three eye slots are NONE.
        if (left == none && right == none && forehead == none) return;

        boolean active = clone.isEyePowerActive();
        int mangekyoType = clone.getMangekyoType();
        int dojutsuType = clone.getDefaultEyeType();
        ResourceLocation leftIris = active
                ? EyeTextures.dojutsu(left, clone.isLeftEyeRed(), mangekyoType, dojutsuType)
                : EyeTextures.plainIris(dojutsuType);
        ResourceLocation rightIris = active
                ? EyeTextures.dojutsu(right, clone.isRightEyeRed(), mangekyoType, dojutsuType)
                : EyeTextures.plainIris(dojutsuType);
        ResourceLocation frame = EyeTextures.frame("normal");

        poseStack.pushPose();
        this.getParentModel().head.translateAndRotate(poseStack);
        // The clone's eye frame offset shifts the eyes along Y by 0.006 per unit, so an offset of
        // 5 moves them 0.03.
        poseStack.translate(0.0F, FACE_Y + clone.getEyeFrameOffset() * 0.006F, FACE_Z);
        poseStack.mulPose(Axis.YP.rotationDegrees(180.0F));

        VertexConsumer leftFrameBuffer = buffers.getBuffer(RenderType.entityTranslucent(frame));
        // The left frame spans x from -HW to 0 and samples the left half of the frame texture (u 0
        // to 0.5); the right frame takes the other half.
        quad(poseStack, leftFrameBuffer, -HW, 0.0F, -HH, HH, 0.0F, 0.5F, FRAME_Z, packedLight);
        VertexConsumer irisBuffer = buffers.getBuffer(RenderType.entityTranslucent(leftIris));
        // The iris is a 0.22 by 0.22 quad centred at (-0.096, 0.009), so it reaches 0.014 past the
        // frame's inner edge at x = 0 and sits 0.009 higher than the frame.
        quad(poseStack, irisBuffer, -0.206F, 0.014F,
                -0.100999996F, 0.119F, 0.0F, 0.5F, IRIS_Z, packedLight);

        VertexConsumer rightFrameBuffer = buffers.getBuffer(RenderType.entityTranslucent(frame));
        quad(poseStack, rightFrameBuffer, 0.0F, HW, -HH, HH, 0.5F, 1.0F, FRAME_Z, packedLight);
        VertexConsumer rightIrisBuffer = buffers.getBuffer(RenderType.entityTranslucent(rightIris));
        // The right iris is also 0.22 wide, centred at x = 0.1, and uses the right half of its
        // texture.
        quad(poseStack, rightIrisBuffer, -0.01F, 0.21F,
                -0.100999996F, 0.119F, 0.5F, 1.0F, IRIS_Z, packedLight);
        poseStack.popPose();

        if (forehead != none) {
            renderThirdEye(poseStack, buffers, packedLight, clone, forehead, mangekyoType);
        }
    }

    private void renderThirdEye(PoseStack poseStack, MultiBufferSource buffers, int packedLight,
                                ShadowCloneEntity clone, SharinganStage stage, int mangekyoType) {
        ResourceLocation iris = EyeTextures.dojutsu(stage, clone.isThirdEyeRed(), mangekyoType, clone.getDefaultEyeType());
        ResourceLocation frame = ThirdEyeArt.frameTexture(stage, false);
        poseStack.pushPose();
        this.getParentModel().head.translateAndRotate(poseStack);
        poseStack.translate(0.0F, FOREHEAD_Y, FACE_Z);
        poseStack.mulPose(Axis.YP.rotationDegrees(180.0F));
        // The forehead iris is a square of side 0.194 that uses the left half of its texture. The
        // frame is drawn after it, 0.0018 further along z, so the two quads are not coplanar.
        quad(poseStack, buffers.getBuffer(RenderType.entityTranslucent(iris)),
                -IRIS_HALF, IRIS_HALF, -IRIS_HALF, IRIS_HALF, 0.0F, 0.5F, FRAME_Z, packedLight);
        quad(poseStack, buffers.getBuffer(RenderType.entityTranslucent(frame)),
                -FRAME_HW, FRAME_HW, -FRAME_HH, FRAME_HH, 0.0F, 1.0F, FRAME_Z + 0.0018F, packedLight);
        poseStack.popPose();
    }

    private static void quad(PoseStack poseStack, VertexConsumer vc, float x0, float x1,
                             float y0, float y1, float u0, float u1, float z, int light) {
        // The vertices go in the order (x0,y0), (x1,y0), (x1,y1), (x0,y1), with v running 0 to 1
        // along y and u running from u0 to u1. All four are opaque white, have no overlay and
        // share the normal (0,0,-1).
        Matrix4f pose = poseStack.last().pose();
        Matrix3f normal = poseStack.last().normal();
        VertexCompat.put(vc, pose, normal, x0, y0, z, 255, 255, 255, 255, u0, 0.0F,
                OverlayTexture.NO_OVERLAY, light, 0.0F, 0.0F, -1.0F);
        VertexCompat.put(vc, pose, normal, x1, y0, z, 255, 255, 255, 255, u1, 0.0F,
                OverlayTexture.NO_OVERLAY, light, 0.0F, 0.0F, -1.0F);
        VertexCompat.put(vc, pose, normal, x1, y1, z, 255, 255, 255, 255, u1, 1.0F,
                OverlayTexture.NO_OVERLAY, light, 0.0F, 0.0F, -1.0F);
        VertexCompat.put(vc, pose, normal, x0, y1, z, 255, 255, 255, 255, u0, 1.0F,
                OverlayTexture.NO_OVERLAY, light, 0.0F, 0.0F, -1.0F);
    }
}
