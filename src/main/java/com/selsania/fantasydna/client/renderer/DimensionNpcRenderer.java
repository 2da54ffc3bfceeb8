/*
 * Renders dimension NPCs with the vanilla wide-arm player model and a 0.5 shadow, taking each skin
 * texture from the entity's skin id.
 */
package com.selsania.fantasydna.client.renderer;

import com.selsania.fantasydna.core.Ids;
import com.selsania.fantasydna.entity.DimensionNpcEntity;

import net.minecraft.client.model.PlayerModel;
import net.minecraft.client.model.geom.ModelLayers;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.client.renderer.entity.MobRenderer;
import net.minecraft.resources.ResourceLocation;

public class DimensionNpcRenderer extends MobRenderer<DimensionNpcEntity, PlayerModel<DimensionNpcEntity>> {
    public DimensionNpcRenderer(EntityRendererProvider.Context context) {
        super(context, new PlayerModel<>(context.bakeLayer(ModelLayers.PLAYER), false), 0.5F);
    }

    @Override
    public ResourceLocation getTextureLocation(DimensionNpcEntity entity) {
        String skin = entity.getSkinId();
        String folder = skin.startsWith("asgardian") ? "npc/" : "npc/";
        // Every skin resolves under the npc folder in the mod namespace, so the skin id "guard"
        // gives textures/entity/npc/guard.png.
        return Ids.mod("textures/entity/" + folder + skin + ".png");
    }
}
