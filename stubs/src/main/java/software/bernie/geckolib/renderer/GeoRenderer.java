// Stand-in for the host (GeckoLib): a plain replacement that lets the mod compile and run; not the host's code.
package software.bernie.geckolib.renderer;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;

import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.resources.ResourceLocation;
import org.joml.Quaternionf;
import software.bernie.geckolib.animatable.GeoAnimatable;
import software.bernie.geckolib.animation.AnimationState;
import software.bernie.geckolib.cache.object.BakedGeoModel;
import software.bernie.geckolib.cache.object.GeoBone;
import software.bernie.geckolib.cache.object.GeoCube;
import software.bernie.geckolib.model.GeoModel;

/**
 * The drawing steps shared by GeckoLib's renderers: bake the model, run the animations, then walk the
 * bones, each in its own pose, emitting four vertices per face of each cube of each visible bone.
 */
public interface GeoRenderer<T extends GeoAnimatable> {
    GeoModel<T> getGeoModel();

    /** The animatable being drawn now. */
    T getAnimatable();

    default ResourceLocation getTextureLocation(T animatable) {
        return getGeoModel().getTextureResource(animatable);
    }

    /** Which animation manager of the animatable's cache drives this draw. */
    default long getInstanceId(T animatable) {
        return animatable.hashCode();
    }

    default RenderType getRenderType(T animatable, ResourceLocation texture, MultiBufferSource bufferSource, float partialTick) {
        return RenderType.entityCutoutNoCull(texture);
    }

    /** The whole draw; a null render type or buffer is taken from the animatable's texture and the buffer source. */
    default void defaultRender(PoseStack poseStack, T animatable, MultiBufferSource bufferSource, RenderType renderType,
                               VertexConsumer buffer, float partialTick, int packedLight) {
        poseStack.pushPose();
        int packedOverlay = OverlayTexture.NO_OVERLAY;
        int colour = 0xFFFFFFFF;
        BakedGeoModel model = getGeoModel().getBakedModel(getGeoModel().getModelResource(animatable));
        if (renderType == null) renderType = getRenderType(animatable, getTextureLocation(animatable), bufferSource, partialTick);
        if (buffer == null) buffer = bufferSource.getBuffer(renderType);
        preRender(poseStack, animatable, model, bufferSource, buffer, false, partialTick, packedLight, packedOverlay, colour);
        actuallyRender(poseStack, animatable, model, renderType, bufferSource, buffer, false, partialTick, packedLight, packedOverlay, colour);
        poseStack.popPose();
    }

    /** Called before drawing, with the pose already pushed: a place to transform or look at the model. */
    default void preRender(PoseStack poseStack, T animatable, BakedGeoModel model, MultiBufferSource bufferSource, VertexConsumer buffer,
                           boolean isReRender, float partialTick, int packedLight, int packedOverlay, int colour) {
    }

    /** Runs the animations (unless re-rendering) and draws the bones. */
    default void actuallyRender(PoseStack poseStack, T animatable, BakedGeoModel model, RenderType renderType, MultiBufferSource bufferSource,
                                VertexConsumer buffer, boolean isReRender, float partialTick, int packedLight, int packedOverlay, int colour) {
        if (!isReRender) {
            getGeoModel().handleAnimations(animatable, getInstanceId(animatable), new AnimationState<>(animatable, 0, 0, partialTick, false));
        }
        for (GeoBone bone : model.topLevelBones()) {
            renderRecursively(poseStack, animatable, bone, renderType, bufferSource, buffer, isReRender, partialTick, packedLight, packedOverlay, colour);
        }
    }

    /** Draws a bone in its pose (unless hidden) and then its children (unless it hides them). */
    default void renderRecursively(PoseStack poseStack, T animatable, GeoBone bone, RenderType renderType, MultiBufferSource bufferSource,
                                   VertexConsumer buffer, boolean isReRender, float partialTick, int packedLight, int packedOverlay, int colour) {
        poseStack.pushPose();
        float pivotX = bone.getPivotX() / 16.0F;
        float pivotY = bone.getPivotY() / 16.0F;
        float pivotZ = bone.getPivotZ() / 16.0F;
        poseStack.translate(bone.getPosX() / 16.0F, bone.getPosY() / 16.0F, bone.getPosZ() / 16.0F);
        poseStack.translate(pivotX, pivotY, pivotZ);
        poseStack.mulPose(new Quaternionf().rotationZYX(bone.getRotZ(), bone.getRotY(), bone.getRotX()));
        poseStack.scale(bone.getScaleX(), bone.getScaleY(), bone.getScaleZ());
        poseStack.translate(-pivotX, -pivotY, -pivotZ);
        if (!bone.isHidden()) renderCubesOfBone(poseStack, bone, buffer, packedLight, packedOverlay, colour);
        if (!bone.isHidingChildren()) {
            for (GeoBone child : bone.getChildBones()) {
                renderRecursively(poseStack, animatable, child, renderType, bufferSource, buffer, isReRender, partialTick, packedLight, packedOverlay, colour);
            }
        }
        poseStack.popPose();
    }

    /** Emits the six faces of each cube of the bone: four vertices each, in the current pose. */
    default void renderCubesOfBone(PoseStack poseStack, GeoBone bone, VertexConsumer buffer, int packedLight, int packedOverlay, int colour) {
        PoseStack.Pose pose = poseStack.last();
        for (GeoCube cube : bone.getCubes()) {
            float x0 = cube.originX() / 16.0F;
            float y0 = cube.originY() / 16.0F;
            float z0 = cube.originZ() / 16.0F;
            float x1 = x0 + cube.sizeX() / 16.0F;
            float y1 = y0 + cube.sizeY() / 16.0F;
            float z1 = z0 + cube.sizeZ() / 16.0F;
            float[][] faces = {
                    {x0, y0, z0, x1, y0, z0, x1, y0, z1, x0, y0, z1, 0, -1, 0},
                    {x0, y1, z1, x1, y1, z1, x1, y1, z0, x0, y1, z0, 0, 1, 0},
                    {x1, y0, z0, x0, y0, z0, x0, y1, z0, x1, y1, z0, 0, 0, -1},
                    {x0, y0, z1, x1, y0, z1, x1, y1, z1, x0, y1, z1, 0, 0, 1},
                    {x0, y0, z0, x0, y0, z1, x0, y1, z1, x0, y1, z0, -1, 0, 0},
                    {x1, y0, z1, x1, y0, z0, x1, y1, z0, x1, y1, z1, 1, 0, 0}};
            float[] us = {0, 1, 1, 0};
            float[] vs = {1, 1, 0, 0};
            for (float[] face : faces) {
                for (int corner = 0; corner < 4; corner++) {
                    buffer.addVertex(pose, face[corner * 3], face[corner * 3 + 1], face[corner * 3 + 2]).setColor(colour)
                            .setUv(us[corner], vs[corner]).setOverlay(packedOverlay).setLight(packedLight)
                            .setNormal(pose, face[12], face[13], face[14]);
                }
            }
        }
    }
}
