/*
 * Renders clan members as mobs on the vanilla player model. Each entity's skin is chosen from its
 * variant id at draw time, and a held-item layer draws whatever it carries.
 */
package com.selsania.fantasydna.client.renderer;

import com.selsania.fantasydna.core.Ids;
import com.selsania.fantasydna.entity.ClanMemberEntity;

import net.minecraft.client.model.PlayerModel;
import net.minecraft.client.model.geom.ModelLayers;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.client.renderer.entity.MobRenderer;
import net.minecraft.client.renderer.entity.layers.ItemInHandLayer;
import net.minecraft.resources.ResourceLocation;

/** Clan members on the wide player model, skinned by clan, with their kunai in hand. */
public class ClanMemberRenderer extends MobRenderer<ClanMemberEntity, PlayerModel<ClanMemberEntity>> {
    public ClanMemberRenderer(EntityRendererProvider.Context context) {
        super(context, new PlayerModel<>(context.bakeLayer(ModelLayers.PLAYER), false), 0.5F);
        // Without this layer the kunai or any other held item would not appear in the model's
        // hands.
        addLayer(new ItemInHandLayer<>(this, context.getItemInHandRenderer()));
    }

    /** textures/entity/clan/&lt;variant id&gt;.png, e.g. clan/hyuga.png. */
    @Override
    public ResourceLocation getTextureLocation(ClanMemberEntity entity) {
        // The path is rebuilt on every call, so a changed variant shows on the next frame.
        return Ids.mod("textures/entity/clan/" + entity.getVariant().id() + ".png");
    }
}
