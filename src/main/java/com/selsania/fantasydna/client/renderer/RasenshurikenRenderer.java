/*
 * Draws the Rasenshuriken entity in one of three forms: a lingering area zone, a Bijuu bomb ball,
 * or the held-jutsu visual scaled by power. Each form is drawn after turning the pose to the
 * entity's interpolated yaw and pitch, and everything is lit full bright regardless of the light
 * passed in. The zone form uses fading translucent spheres, rings and an optional helix whose
 * alpha falls as the linger progresses. The pose is pushed before the turn and popped before the
 * base renderer runs, so none of these transforms reach it.
 */
package com.selsania.fantasydna.client.renderer;

import com.selsania.fantasydna.core.Ids;
import com.selsania.fantasydna.dna.JutsuBalance;
import com.selsania.fantasydna.entity.RasenshurikenEntity;
import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;
import com.mojang.math.Axis;

import net.minecraft.client.renderer.LightTexture;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.entity.EntityRenderer;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.Mth;

public class RasenshurikenRenderer extends EntityRenderer<RasenshurikenEntity> {
   private static final ResourceLocation SHURIKEN = Ids.mod("textures/entity/skill/chakra_energy.png");
   private static final ResourceLocation BOMB = Ids.mod("textures/entity/skill/bijuu_bomb.png");

   public RasenshurikenRenderer(EntityRendererProvider.Context context) {
      super(context);
   }

   public void render(RasenshurikenEntity entity, float yaw, float partialTick, PoseStack poseStack, MultiBufferSource buffer, int packedLight) {
      float age = entity.tickCount + partialTick;
      // Full-bright packed light
      int light = LightTexture.FULL_BRIGHT;
      poseStack.pushPose();
      // Yaw is negated and pitch applied after it so the model points along the entity's facing;
      // both are interpolated between the last and current tick.
      poseStack.mulPose(Axis.YP.rotationDegrees(-Mth.lerp(partialTick, entity.yRotO, entity.getYRot())));
      poseStack.mulPose(Axis.XP.rotationDegrees(Mth.lerp(partialTick, entity.xRotO, entity.getXRot())));
      // Lingering is checked first, so a lingering Bijuu bomb draws the flattened bomb zone rather
      // than the ball.
      if (entity.isLingering()) {
         renderZone(entity, poseStack, buffer, age, light);
      } else if (entity.isBijuuBomb()) {
         renderBijuuBomb(poseStack, buffer, age, light);
      } else {
         float size = JutsuBalance.size(entity.power());
         poseStack.scale(size, size, size);
         HeldJutsuVisuals.render(3, age + 30.0F, poseStack, buffer, entity.variant());
      }

      poseStack.popPose();
      super.render(entity, yaw, partialTick, poseStack, buffer, packedLight);
   }

   private static void renderBijuuBomb(PoseStack poseStack, MultiBufferSource buffer, float age, int light) {
      VertexConsumer vertex = buffer.getBuffer(RenderType.entityTranslucent(BOMB));
      // Pulse swings between 0.965 and 1.035, so the outer shell's radius at rest is 0.62 × 1.55,
      // about 0.96.
      float pulse = 1.0F + Mth.sin(age * 0.28F) * 0.035F;
      float scale = 1.55F;
      // Outer translucent purple shell at partial alpha.
      ChakraShapes.sphere(poseStack, vertex, 0.62F * pulse * scale, 14, 20, 0.0F, 190, 90, 235, 120, light);
      // Dark opaque core with alpha 255 inside the shell.
      ChakraShapes.sphere(poseStack, vertex, 0.5F * pulse * scale, 16, 20, 0.0F, 24, 10, 36, 255, light);
      // Uses 2 − pulse so this inner glow shrinks while the outer layers grow, giving a
      // counter-beat.
      ChakraShapes.sphere(poseStack, vertex, 0.44F * (2.0F - pulse) * scale, 12, 18, 0.0F, 235, 130, 255, 120, light);
   }

   private static void renderZone(RasenshurikenEntity entity, PoseStack poseStack, MultiBufferSource buffer, float age, int light) {
      boolean bomb = entity.isBijuuBomb();
      VertexConsumer vertex = buffer.getBuffer(RenderType.entityTranslucent(bomb ? BOMB : SHURIKEN));
      float radius = entity.zoneRadius();
      float fade = 1.0F - entity.lingerProgress();
      // Alpha starts at 100 and falls linearly: linger progress 0.5 gives 50, and 1 or more gives
      // 0, at which point nothing is drawn.
      int alpha = (int)(100.0F * Math.max(0.0F, fade));
      if (alpha <= 0) {
         return;
      }

      // Plain variants other than 1 are pale blue, 170, 220, 255; bombs and variant 1 use purple,
      // 190, 80, 255.
      int r = !bomb && entity.variant() != 1 ? 170 : 190;
      int g = !bomb && entity.variant() != 1 ? 220 : 80;
      int b = 255;
      // Variant 2 adds six small dark opaque balls spaced 60 degrees apart, orbiting at a quarter
      // of the zone radius and fading with the zone.
      if (entity.variant() == 2) {
         VertexConsumer core = buffer.getBuffer(RenderType.entitySolid(SHURIKEN));

         for (int i = 0; i < 6; i++) {
            double a = age * 0.08 + i * Math.PI / 3.0;
            poseStack.pushPose();
            poseStack.translate(Math.cos(a) * radius * 0.25, Math.sin(a) * radius * 0.25, 0.0);
            ChakraShapes.sphere(poseStack, core, 0.12F, 8, 12, 0.0F, 5, 6, 9, (int)(255.0F * fade), light);
            poseStack.popPose();
         }
      }

      poseStack.pushPose();
      // The bomb zone is squashed to 55 percent height; the shuriken zone stays round.
      poseStack.scale(1.0F, bomb ? 0.55F : 1.0F, 1.0F);
      ChakraShapes.sphere(poseStack, vertex, radius, 12, 22, age * 0.01F, r, g, b, (int)(alpha * 0.4F), light);
      poseStack.popPose();
      poseStack.pushPose();
      if (!bomb) {
         // The helix is only drawn for the shuriken zone.
         ChakraShapes.helix(poseStack, vertex, radius * 0.94F, radius * 1.6F, 4.0F, 80, 0.08F, age * 0.5F, 220, 250, 255, alpha, light);
      }

      // Outer band from 80 percent to the full radius; the inner band turns the other way at 60
      // percent of the alpha.
      ChakraShapes.ring(poseStack, vertex, radius * 0.8F, radius, 30, age * 0.02F, r, g, b, alpha, light);
      ChakraShapes.ring(poseStack, vertex, radius * 0.3F, radius * 0.46F, 24, -age * 0.03F, r, g, b, (int)(alpha * 0.6F), light);
      poseStack.popPose();
   }

   public ResourceLocation getTextureLocation(RasenshurikenEntity entity) {
      // Matches the texture the render path picks for bombs versus shuriken.
      return entity.isBijuuBomb() ? BOMB : SHURIKEN;
   }
}
