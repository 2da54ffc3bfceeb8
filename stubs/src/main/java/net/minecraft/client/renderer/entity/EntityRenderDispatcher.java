// Stand-in for the host (Minecraft): a plain replacement that lets the mod compile and run; not the host's code.
package net.minecraft.client.renderer.entity;

import com.mojang.blaze3d.vertex.PoseStack;

import java.util.Map;

import net.minecraft.client.Minecraft;
import net.minecraft.client.model.geom.EntityModelSet;
import net.minecraft.client.player.AbstractClientPlayer;
import net.minecraft.client.renderer.ItemInHandRenderer;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.block.BlockRenderDispatcher;
import net.minecraft.client.resources.PlayerSkin;
import net.minecraft.client.resources.model.ModelManager;
import net.minecraft.server.packs.resources.ResourceManager;
import net.minecraft.server.packs.resources.ResourceManagerReloadListener;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.player.Player;

import org.joml.Quaternionf;

/** Holds a renderer per entity type (and per player skin model) and draws entities with them. */
public class EntityRenderDispatcher implements ResourceManagerReloadListener {
    private final Minecraft minecraft;
    private final ItemRenderer itemRenderer;
    private final BlockRenderDispatcher blockRenderDispatcher;
    private final ItemInHandRenderer itemInHandRenderer;
    private final ModelManager modelManager;
    private final EntityModelSet entityModels;
    private Map<EntityType<?>, EntityRenderer<?>> renderers = Map.of();
    private Map<PlayerSkin.Model, EntityRenderer<? extends Player>> playerRenderers = Map.of();
    private EntityRendererProvider.Context context;

    public EntityRenderDispatcher(Minecraft minecraft, ItemRenderer itemRenderer,
                                  BlockRenderDispatcher blockRenderDispatcher, ModelManager modelManager,
                                  EntityModelSet entityModels) {
        this.minecraft = minecraft;
        this.itemRenderer = itemRenderer;
        this.blockRenderDispatcher = blockRenderDispatcher;
        this.itemInHandRenderer = new ItemInHandRenderer(this, itemRenderer);
        this.modelManager = modelManager;
        this.entityModels = entityModels;
    }

    /** Builds every renderer from the registered providers (runs on each client resource reload). */
    @Override
    public void onResourceManagerReload(ResourceManager resourceManager) {
        context = new EntityRendererProvider.Context(this, itemRenderer, blockRenderDispatcher, itemInHandRenderer,
                modelManager, entityModels);
        renderers = EntityRenderers.createEntityRenderers(context);
        playerRenderers = EntityRenderers.createPlayerRenderers(context);
    }

    /** The context the renderers were last built with (null before the first reload). */
    public EntityRendererProvider.Context getContext() {
        return context;
    }

    public Map<EntityType<?>, EntityRenderer<?>> getRenderers() {
        return renderers;
    }

    public Map<PlayerSkin.Model, EntityRenderer<? extends Player>> getSkinMap() {
        return playerRenderers;
    }

    @SuppressWarnings("unchecked")
    public <T extends Entity> EntityRenderer<? super T> getRenderer(T entity) {
        if (entity instanceof AbstractClientPlayer player) {
            EntityRenderer<? extends Player> renderer = playerRenderers.get(player.getSkin().model());
            return (EntityRenderer<? super T>) (renderer != null ? renderer : playerRenderers.get(PlayerSkin.Model.WIDE));
        }
        return (EntityRenderer<? super T>) renderers.get(entity.getType());
    }

    /** Draws the entity at the given offset from the pose origin; entities without a renderer draw nothing. */
    public <E extends Entity> void render(E entity, double x, double y, double z, float rotationYaw, float partialTick,
                                          PoseStack poseStack, MultiBufferSource buffer, int packedLight) {
        EntityRenderer<? super E> renderer = getRenderer(entity);
        if (renderer == null) {
            return;
        }
        poseStack.pushPose();
        poseStack.translate(x, y, z);
        renderer.render(entity, rotationYaw, partialTick, poseStack, buffer, packedLight);
        poseStack.popPose();
    }

    /** Shadows are not drawn here, so this changes nothing. */
    public void setRenderShadow(boolean renderShadow) {
    }

    public ItemInHandRenderer getItemInHandRenderer() {
        return itemInHandRenderer;
    }

    /** The camera's facing, from the local player's look (identity with no player). */
    public Quaternionf cameraOrientation() {
        if (minecraft.player == null) {
            return new Quaternionf();
        }
        return new Quaternionf().rotationYXZ((float) Math.PI - (float) Math.toRadians(minecraft.player.getYRot()),
                (float) Math.toRadians(-minecraft.player.getXRot()), 0.0F);
    }
}
