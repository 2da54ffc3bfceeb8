// Stand-in for the host (Minecraft): a plain replacement that lets the mod compile and run; not the host's code.
package net.minecraft.client.renderer.entity.layers;

import com.mojang.blaze3d.vertex.PoseStack;

import java.util.HashMap;
import java.util.Map;

import net.minecraft.client.model.HumanoidModel;
import net.minecraft.client.model.geom.ModelPart;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.entity.RenderLayerParent;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.client.resources.model.ModelManager;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.item.ArmorItem;
import net.minecraft.world.item.ArmorMaterial;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraftforge.client.extensions.common.IClientItemExtensions;

/**
 * Draws worn armour on the inner (legs) or outer (other slots) humanoid model, posed like the wearer,
 * or on the model the item's client extension gives instead.
 */
public class HumanoidArmorLayer<T extends LivingEntity, M extends HumanoidModel<T>, A extends HumanoidModel<T>>
        extends RenderLayer<T, M> {
    private static final Map<Item, IClientItemExtensions> EXTENSIONS = new HashMap<>();

    private final A innerModel;
    private final A outerModel;

    /**
     * The modelManager argument is ignored here; Minecraft uses it for the armour trim atlas.
     */
    public HumanoidArmorLayer(RenderLayerParent<T, M> renderer, A innerModel, A outerModel, ModelManager modelManager) {
        super(renderer);
        this.innerModel = innerModel;
        this.outerModel = outerModel;
    }

    @Override
    public void render(PoseStack poseStack, MultiBufferSource buffer, int packedLight, T entity, float limbSwing,
                       float limbSwingAmount, float partialTick, float ageInTicks, float netHeadYaw, float headPitch) {
        renderArmorPiece(poseStack, buffer, entity, EquipmentSlot.CHEST, packedLight, outerModel);
        renderArmorPiece(poseStack, buffer, entity, EquipmentSlot.LEGS, packedLight, innerModel);
        renderArmorPiece(poseStack, buffer, entity, EquipmentSlot.FEET, packedLight, outerModel);
        renderArmorPiece(poseStack, buffer, entity, EquipmentSlot.HEAD, packedLight, outerModel);
    }

    private void renderArmorPiece(PoseStack poseStack, MultiBufferSource buffer, T entity, EquipmentSlot slot,
                                  int packedLight, A model) {
        ItemStack stack = entity.getItemBySlot(slot);
        if (!(stack.getItem() instanceof ArmorItem armor) || armor.getEquipmentSlot() != slot) {
            return;
        }
        getParentModel().copyPropertiesTo(model);
        model.setAllVisible(false);
        switch (slot) {
            case HEAD -> {
                model.head.visible = true;
                model.hat.visible = true;
            }
            case CHEST -> {
                model.body.visible = true;
                model.rightArm.visible = true;
                model.leftArm.visible = true;
            }
            case LEGS -> {
                model.body.visible = true;
                model.rightLeg.visible = true;
                model.leftLeg.visible = true;
            }
            default -> {
                model.rightLeg.visible = true;
                model.leftLeg.visible = true;
            }
        }
        HumanoidModel<?> drawn = extensions(armor).getHumanoidArmorModel(entity, stack, slot, model);
        if (drawn != model) {
            copyPartState(model, drawn);
        }
        boolean inner = slot == EquipmentSlot.LEGS;
        // Each layer is drawn untinted, with no trims or glint, from a path built here rather than
        // asked of the item, unlike Minecraft with Forge, which applies dye colour, trims and
        // glint and asks the item's client hooks for the texture.
        for (ArmorMaterial.Layer layer : armor.getMaterial().value().layers()) {
            ResourceLocation asset = layer.assetName();
            ResourceLocation texture = ResourceLocation.fromNamespaceAndPath(asset.getNamespace(),
                    "textures/models/armor/" + asset.getPath() + "_layer_" + (inner ? 2 : 1) + ".png");
            drawn.renderToBuffer(poseStack, buffer.getBuffer(RenderType.armorCutoutNoCull(texture)), packedLight,
                    OverlayTexture.NO_OVERLAY);
        }
    }

    /** Gives a replacement armour model the posed model's arm poses, part poses and visibility. */
    private static void copyPartState(HumanoidModel<?> from, HumanoidModel<?> to) {
        to.attackTime = from.attackTime;
        to.riding = from.riding;
        to.young = from.young;
        to.crouching = from.crouching;
        to.leftArmPose = from.leftArmPose;
        to.rightArmPose = from.rightArmPose;
        ModelPart[] source = {from.head, from.hat, from.body, from.rightArm, from.leftArm, from.rightLeg, from.leftLeg};
        ModelPart[] target = {to.head, to.hat, to.body, to.rightArm, to.leftArm, to.rightLeg, to.leftLeg};
        for (int i = 0; i < source.length; i++) {
            target[i].copyFrom(source[i]);
            target[i].visible = source[i].visible;
        }
    }

    /** The client extension the item hands out (asked once per item). */
    private static IClientItemExtensions extensions(Item item) {
        return EXTENSIONS.computeIfAbsent(item, key -> {
            IClientItemExtensions[] found = {new IClientItemExtensions() {
            }};
            key.initializeClient(extension -> found[0] = extension);
            return found[0];
        });
    }
}
