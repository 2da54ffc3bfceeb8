/*
 * Draws the expanding Rasengan effect entity by scaling the shared held-jutsu visual around the
 * entity's position. Only entities whose kind is 0 or less are drawn; the scale grows with the
 * entity's progress and is multiplied by the jutsu power size.
 */
package com.selsania.fantasydna.client.renderer;

import com.selsania.fantasydna.core.Ids;
import com.selsania.fantasydna.dna.JutsuBalance;
import com.selsania.fantasydna.entity.RasenganEffectEntity;
import com.mojang.blaze3d.vertex.PoseStack;

import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.entity.EntityRenderer;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.resources.ResourceLocation;

public class RasenganEffectRenderer extends EntityRenderer<RasenganEffectEntity> {
   public RasenganEffectRenderer(EntityRendererProvider.Context context) {
      super(context);
   }

   public void render(RasenganEffectEntity entity, float yaw, float partial, PoseStack pose, MultiBufferSource buffer, int light) {
      // Entities with a positive kind produce no geometry from this renderer.
      if (entity.kind() <= 0) {
         float progress = entity.progress(partial);
         pose.pushPose();
         // Progress 0 gives 1 times the power size and progress 1 gives 8 times, so the sphere
         // swells as the effect runs.
         float size = (1.0F + progress * 7.0F) * JutsuBalance.size(entity.power());
         pose.scale(size, size, size);
         // The time value starts 30 ticks ahead of the entity's age, with the partial tick added
         // for smooth motion.
         HeldJutsuVisuals.render(1, 30.0F + entity.tickCount + partial, pose, buffer);
         pose.popPose();
      }
   }

   public ResourceLocation getTextureLocation(RasenganEffectEntity entity) {
      return Ids.mod("textures/entity/skill/chakra_energy.png");
   }
}
