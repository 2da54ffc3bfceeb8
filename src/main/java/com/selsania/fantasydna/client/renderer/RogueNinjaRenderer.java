/*
 * Renders rogue ninjas as mobs on the vanilla player model with one shared skin, adding a
 * held-item layer so the kunai they carry is drawn in hand.
 */
package com.selsania.fantasydna.client.renderer;

import com.selsania.fantasydna.core.Ids;
import com.selsania.fantasydna.entity.RogueNinjaEntity;

import net.minecraft.client.model.PlayerModel;
import net.minecraft.client.model.geom.ModelLayers;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.client.renderer.entity.MobRenderer;
import net.minecraft.client.renderer.entity.layers.ItemInHandLayer;
import net.minecraft.resources.ResourceLocation;

/** Rogue ninjas on the wide player model, with their kunai in hand. */
public class RogueNinjaRenderer extends MobRenderer<RogueNinjaEntity, PlayerModel<RogueNinjaEntity>> {
    private static final ResourceLocation TEXTURE = Ids.mod("textures/entity/npc/rogue_ninja.png");

    public RogueNinjaRenderer(EntityRendererProvider.Context context) {
        // False chooses wide arms over slim ones, and 0.5F is the shadow radius.
        super(context, new PlayerModel<>(context.bakeLayer(ModelLayers.PLAYER), false), 0.5F);
        // The layer places the item by the arm's pose, so it moves with the swing.
        addLayer(new ItemInHandLayer<>(this, context.getItemInHandRenderer()));
    }

    @Override
    public ResourceLocation getTextureLocation(RogueNinjaEntity entity) {
        return TEXTURE;
    }
}
