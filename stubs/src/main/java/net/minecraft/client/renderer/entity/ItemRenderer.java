// Stand-in for the host (Minecraft): a plain replacement that lets the mod compile and run; not the host's code.
package net.minecraft.client.renderer.entity;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;

import java.util.HashMap;
import java.util.Map;

import net.minecraft.client.renderer.BlockEntityWithoutLevelRenderer;
import net.minecraft.client.renderer.ItemBlockRenderTypes;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.block.model.BakedQuad;
import net.minecraft.client.resources.model.BakedModel;
import net.minecraft.client.resources.model.ModelManager;
import net.minecraft.client.resources.model.ModelResourceLocation;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.util.RandomSource;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemDisplayContext;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraftforge.client.extensions.common.IClientItemExtensions;

/**
 * Draws item stacks: through the item's own renderer when its client extension gives one, else its
 * baked model's quads.
 */
public class ItemRenderer {
    private final ModelManager modelManager;
    private final BlockEntityWithoutLevelRenderer blockEntityRenderer;
    private final Map<Item, BlockEntityWithoutLevelRenderer> customRenderers = new HashMap<>();

    public ItemRenderer(ModelManager modelManager, BlockEntityWithoutLevelRenderer blockEntityRenderer) {
        this.modelManager = modelManager;
        this.blockEntityRenderer = blockEntityRenderer;
    }

    public BlockEntityWithoutLevelRenderer getBlockEntityRenderer() {
        return blockEntityRenderer;
    }

    /**
     * Ignores level, entity and seed and resolves no model overrides, unlike Minecraft, which
     * picks an override from the item's properties.
     */
    public BakedModel getModel(ItemStack stack, Level level, LivingEntity entity, int seed) {
        return modelManager.getModel(ModelResourceLocation.inventory(BuiltInRegistries.ITEM.getKey(stack.getItem())));
    }

    public void renderStatic(ItemStack stack, ItemDisplayContext context, int packedLight, int packedOverlay,
                             PoseStack poseStack, MultiBufferSource buffer, Level level, int seed) {
        render(stack, context, false, poseStack, buffer, packedLight, packedOverlay, getModel(stack, level, null, seed));
    }

    public void render(ItemStack stack, ItemDisplayContext context, boolean leftHand, PoseStack poseStack,
                       MultiBufferSource buffer, int packedLight, int packedOverlay, BakedModel model) {
        if (stack.isEmpty()) {
            return;
        }
        poseStack.pushPose();
        BlockEntityWithoutLevelRenderer custom = customRenderer(stack.getItem());
        if (custom != null) {
            custom.renderByItem(stack, context, poseStack, buffer, packedLight, packedOverlay);
        } else {
            // The display context is only passed to a custom renderer; the model's own transforms
            // for that context are not applied here, unlike Minecraft.
            poseStack.translate(-0.5F, -0.5F, -0.5F);
            RenderType type = ItemBlockRenderTypes.getRenderType(stack, true);
            renderModelLists(model, stack, packedLight, packedOverlay, poseStack,
                    getFoilBufferDirect(buffer, type, true, stack.hasFoil()));
        }
        poseStack.popPose();
    }

    /** The renderer the item's client extension gives, if it is not the shared default one. */
    private BlockEntityWithoutLevelRenderer customRenderer(Item item) {
        return customRenderers.computeIfAbsent(item, key -> {
            BlockEntityWithoutLevelRenderer[] found = new BlockEntityWithoutLevelRenderer[1];
            key.initializeClient((IClientItemExtensions extensions) -> found[0] = extensions.getCustomRenderer());
            return found[0] == blockEntityRenderer ? null : found[0];
        });
    }

    public void renderModelLists(BakedModel model, ItemStack stack, int packedLight, int packedOverlay,
                                 PoseStack poseStack, VertexConsumer buffer) {
        // Only the quads tied to no side are drawn, untinted, unlike Minecraft, which also draws
        // each side's quads and applies item colours.
        for (BakedQuad quad : model.getQuads(null, null, RandomSource.create(42L))) {
            buffer.putBulkData(poseStack.last(), quad, 1.0F, 1.0F, 1.0F, 1.0F, packedLight, packedOverlay);
        }
    }

    public static VertexConsumer getFoilBufferDirect(MultiBufferSource buffer, RenderType renderType,
                                                     boolean noEntity, boolean withGlint) {
        // Ignores noEntity and withGlint, so no glint is drawn, unlike Minecraft, which layers a
        // glint buffer for foiled stacks.
        return buffer.getBuffer(renderType);
    }
}
