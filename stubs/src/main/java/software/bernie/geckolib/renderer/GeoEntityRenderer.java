// Stand-in for the host (GeckoLib): a plain replacement that lets the mod compile and run; not the host's code.
package software.bernie.geckolib.renderer;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;

import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.entity.EntityRenderer;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import org.joml.Quaternionf;
import software.bernie.geckolib.animatable.GeoAnimatable;
import software.bernie.geckolib.animation.AnimationState;
import software.bernie.geckolib.cache.object.BakedGeoModel;
import software.bernie.geckolib.cache.object.GeoBone;
import software.bernie.geckolib.model.GeoModel;

/** Draws a GeckoLib entity: turned to its body's yaw, animated from its walk, then the base name tag step. */
public class GeoEntityRenderer<T extends Entity & GeoAnimatable> extends EntityRenderer<T> implements GeoRenderer<T> {
    protected final GeoModel<T> model;
    protected T animatable;

    public GeoEntityRenderer(EntityRendererProvider.Context context, GeoModel<T> model) {
        super(context);
        this.model = model;
    }

    @Override
    public GeoModel<T> getGeoModel() {
        return model;
    }

    @Override
    public T getAnimatable() {
        return animatable;
    }

    @Override
    public ResourceLocation getTextureLocation(T animatable) {
        return model.getTextureResource(animatable);
    }

    @Override
    public long getInstanceId(T animatable) {
        return animatable.getId();
    }

    @Override
    public void render(T entity, float entityYaw, float partialTick, PoseStack poseStack, MultiBufferSource bufferSource, int packedLight) {
        animatable = entity;
        defaultRender(poseStack, entity, bufferSource, null, null, partialTick, packedLight);
        super.render(entity, entityYaw, partialTick, poseStack, bufferSource, packedLight);
    }

    @Override
    public void actuallyRender(PoseStack poseStack, T animatable, BakedGeoModel model, RenderType renderType, MultiBufferSource bufferSource,
                               VertexConsumer buffer, boolean isReRender, float partialTick, int packedLight, int packedOverlay, int colour) {
        poseStack.pushPose();
        LivingEntity living = animatable instanceof LivingEntity entity ? entity : null;
        float yaw = living != null ? Mth.rotLerp(partialTick, living.yBodyRotO, living.yBodyRot) : animatable.getYRot();
        // Only the body yaw turns the model here, whereas GeckoLib's renderer also tilts dying,
        // sleeping and upside-down-named entities, so such entities are drawn upright in this
        // stub.
        poseStack.mulPose(new Quaternionf().rotationY((float) Math.toRadians(180.0F - yaw)));
        if (!isReRender) {
            float limbSwing = living == null ? 0.0F : living.walkAnimation.position(partialTick);
            float limbSwingAmount = living == null ? 0.0F : living.walkAnimation.speed(partialTick);
            boolean moving = Math.abs(limbSwingAmount) >= 0.015F;
            getGeoModel().handleAnimations(animatable, getInstanceId(animatable), new AnimationState<>(animatable, limbSwing, limbSwingAmount, partialTick, moving));
        }
        for (GeoBone bone : model.topLevelBones()) {
            renderRecursively(poseStack, animatable, bone, renderType, bufferSource, buffer, isReRender, partialTick, packedLight, packedOverlay, colour);
        }
        poseStack.popPose();
    }
}
