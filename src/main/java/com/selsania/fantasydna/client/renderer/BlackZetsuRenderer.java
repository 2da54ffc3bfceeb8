/*
 * Renders Black Zetsu as a mob on the vanilla player model with one fixed skin, so every instance
 * looks the same whatever its state.
 */
package com.selsania.fantasydna.client.renderer;

import com.selsania.fantasydna.core.Ids;
import com.selsania.fantasydna.entity.BlackZetsuEntity;

import net.minecraft.client.model.PlayerModel;
import net.minecraft.client.model.geom.ModelLayers;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.client.renderer.entity.MobRenderer;
import net.minecraft.resources.ResourceLocation;

/** Black Zetsu on the wide player model. */
public class BlackZetsuRenderer extends MobRenderer<BlackZetsuEntity, PlayerModel<BlackZetsuEntity>> {
    private static final ResourceLocation TEXTURE = Ids.mod("textures/entity/zetsu/black_zetsu.png");

    public BlackZetsuRenderer(EntityRendererProvider.Context context) {
        // The false flag picks the wide-armed player model rather than the slim one, and 0.5F is
        // the shadow radius, the same as a player's.
        super(context, new PlayerModel<>(context.bakeLayer(ModelLayers.PLAYER), false), 0.5F);
    }

    @Override
    public ResourceLocation getTextureLocation(BlackZetsuEntity entity) {
        return TEXTURE;
    }
}
