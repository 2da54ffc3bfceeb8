// Stand-in for the host (GeckoLib): a plain replacement that lets the mod compile and run; not the host's code.
package software.bernie.geckolib.renderer;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;

import net.minecraft.client.Minecraft;
import net.minecraft.client.model.HumanoidModel;
import net.minecraft.client.model.geom.ModelLayers;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import software.bernie.geckolib.animatable.GeoItem;
import software.bernie.geckolib.cache.object.BakedGeoModel;
import software.bernie.geckolib.cache.object.GeoBone;
import software.bernie.geckolib.model.GeoModel;

/**
 * A GeckoLib armor model: an item's extension hands it out as the armor model after
 * {@link #prepForRender}, and the armor layer draws it through renderToBuffer.
 */
public class GeoArmorRenderer<T extends Item & GeoItem> extends HumanoidModel<LivingEntity> implements GeoRenderer<T> {
    protected final GeoModel<T> model;
    protected T animatable;
    protected Entity currentEntity;

    public GeoArmorRenderer(GeoModel<T> model) {
        super(Minecraft.getInstance().getEntityModels().bakeLayer(ModelLayers.PLAYER_INNER_ARMOR));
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

    public Entity getCurrentEntity() {
        return currentEntity;
    }

    /** Remembers what is about to be drawn: the wearer and the worn piece. */
    @SuppressWarnings("unchecked")
    public void prepForRender(Entity entity, ItemStack stack, EquipmentSlot slot, HumanoidModel<?> baseModel) {
        this.currentEntity = entity;
        this.animatable = (T) stack.getItem();
    }

    public GeoBone getRightArmBone(GeoModel<?> model) {
        return model.getBone("armorRightArm").orElse(null);
    }

    public GeoBone getLeftArmBone(GeoModel<?> model) {
        return model.getBone("armorLeftArm").orElse(null);
    }

    /** Draws the prepared armor piece, turned from GeckoLib's model space into the wearer's; nothing before prepForRender. */
    @Override
    public void renderToBuffer(PoseStack poseStack, VertexConsumer buffer, int packedLight, int packedOverlay, int colour) {
        if (animatable == null) return;
        float partialTick = Minecraft.getInstance().getTimer().getGameTimeDeltaPartialTick(true);
        BakedGeoModel baked = model.getBakedModel(model.getModelResource(animatable));
        RenderType renderType = getRenderType(animatable, getTextureLocation(animatable), null, partialTick);
        poseStack.pushPose();
        poseStack.translate(0.0F, 24.0F / 16.0F, 0.0F);
        poseStack.scale(-1.0F, -1.0F, 1.0F);
        preRender(poseStack, animatable, baked, null, buffer, false, partialTick, packedLight, packedOverlay, colour);
        actuallyRender(poseStack, animatable, baked, renderType, null, buffer, false, partialTick, packedLight, packedOverlay, colour);
        poseStack.popPose();
    }
}
