/*
 * Renders White Zetsu as a mob on the vanilla player model with one fixed skin for every instance.
 * It adds no layers, so nothing is drawn in hand.
 */
package com.selsania.fantasydna.client.renderer;

import com.selsania.fantasydna.core.Ids;
import com.selsania.fantasydna.entity.WhiteZetsuEntity;

import net.minecraft.client.model.PlayerModel;
import net.minecraft.client.model.geom.ModelLayers;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.client.renderer.entity.MobRenderer;
import net.minecraft.resources.ResourceLocation;

/** White Zetsu on the wide player model. */
public class WhiteZetsuRenderer extends MobRenderer<WhiteZetsuEntity, PlayerModel<WhiteZetsuEntity>> {
    private static final ResourceLocation TEXTURE = Ids.mod("textures/entity/zetsu/white_zetsu.png");

    public WhiteZetsuRenderer(EntityRendererProvider.Context context) {
        // False means the wide-armed model rather than the slim one, with a 0.5 shadow radius like
        // a player's.
        super(context, new PlayerModel<>(context.bakeLayer(ModelLayers.PLAYER), false), 0.5F);
    }

    @Override
    public ResourceLocation getTextureLocation(WhiteZetsuEntity entity) {
        return TEXTURE;
    }
}
