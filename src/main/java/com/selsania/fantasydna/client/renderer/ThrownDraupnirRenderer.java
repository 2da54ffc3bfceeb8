/*
 * Draws a thrown Draupnir entity in one of two ways, chosen each frame by whether the entity is
 * stuck. In flight, it reuses the shared ProjectilePose helpers and draws the entity's item stack
 * through the item renderer. Once stuck, it looks up a separate lance model and writes that
 * model's quads by hand into the cutout block-sheet buffer. Both paths run inside one
 * pushPose/popPose pair, so the base renderer and later entities see an untouched pose stack.
 */
package com.selsania.fantasydna.client.renderer;

import com.selsania.fantasydna.entity.ThrownDraupnirEntity;
import com.selsania.fantasydna.platform.PlatformServices;
import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;
import com.mojang.math.Axis;

import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.Sheets;
import net.minecraft.client.renderer.block.model.BakedQuad;
import net.minecraft.client.renderer.entity.EntityRenderer;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.client.renderer.entity.ItemRenderer;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.client.renderer.texture.TextureAtlas;
import net.minecraft.client.resources.model.BakedModel;
import net.minecraft.client.resources.model.ModelResourceLocation;
import net.minecraft.core.Vec3i;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.RandomSource;
import net.minecraft.world.item.ItemDisplayContext;

import org.joml.Matrix3f;
import org.joml.Matrix4f;

/** Renders the thrown Draupnir along its flight, or as a lance model once it is stuck. */
public class ThrownDraupnirRenderer extends EntityRenderer<ThrownDraupnirEntity> {
    private final ItemRenderer itemRenderer;
    /**
     * Reused for every getQuads call instead of making a new random source each frame.
     */
    private final RandomSource random = RandomSource.create();
    public ThrownDraupnirRenderer(EntityRendererProvider.Context ctx) { super(ctx); itemRenderer = ctx.getItemRenderer(); }
    @Override public void render(ThrownDraupnirEntity entity, float yaw, float partial, PoseStack pose, MultiBufferSource buffer, int light) {
        pose.pushPose();
        // The stuck lance ignores flight orientation and faces only the yaw the renderer is given.
        if (entity.isStuck()) {
            pose.mulPose(Axis.YP.rotationDegrees(-yaw));
            // Drops the lance 0.2 blocks so it sits lower at its resting spot.
            pose.translate(0, -0.2, 0);
            drawLance(pose, buffer, light);
        } else {
            // The flight pose is applied first and the long-axis turn second, so the turn happens
            // in the flight-aligned frame.
            ProjectilePose.alongFlight(pose, entity, partial);
            ProjectilePose.alongLongAxis(pose, 0f);
            pose.scale(0.9f, 0.9f, 0.9f);
            itemRenderer.renderStatic(entity.getItem(), ItemDisplayContext.NONE, light, OverlayTexture.NO_OVERLAY, pose, buffer, entity.level(), entity.getId());
        }
        pose.popPose();
        // Called after the pop so the base renderer, which can draw the name tag, works from the
        // untransformed pose.
        super.render(entity, yaw, partial, pose, buffer, light);
    }
    private void drawLance(PoseStack pose, MultiBufferSource buffer, int light) {
        // The model id comes from the platform service and is looked up again on every stuck
        // frame.
        final ModelResourceLocation id = PlatformServices.render()
            .inventoryModel("fantasydna", "draupnir_lance");
        BakedModel model = Minecraft.getInstance().getModelManager().getModel(id);
        // The cutout block sheet uses the block atlas, which matches the texture that
        // getTextureLocation reports.
        VertexConsumer consumer = buffer.getBuffer(Sheets.cutoutBlockSheet());
        Matrix4f matrix = pose.last().pose(); Matrix3f normal = pose.last().normal();
        // A null side returns the quads that are not face-culled, and the null state is allowed
        // because this is an item model.
        for (BakedQuad quad : model.getQuads(null, null, random)) {
            int[] data = quad.getVertices();
            // Every vertex of a quad gets the quad's face normal, so lighting stays flat across
            // each face.
            Vec3i dir = quad.getDirection().getNormal();
            // Each vertex takes 8 ints: position at 0-2, texture coordinates at 4-5.
            for (int vertex = 0; vertex < data.length / 8; vertex++) {
                // For example, vertex 2 starts at int 16, so u and v are read from ints 20 and 21.
                int offset = vertex * 8;
                float x = Float.intBitsToFloat(data[offset]);
                float y = Float.intBitsToFloat(data[offset + 1]);
                float z = Float.intBitsToFloat(data[offset + 2]);
                float u = Float.intBitsToFloat(data[offset + 4]);
                float v = Float.intBitsToFloat(data[offset + 5]);
                // Colour 255 on all four channels leaves the texture untinted and fully opaque.
                VertexCompat.put(consumer, matrix, normal, x, y, z, 255, 255, 255, 255, u, v,
                    OverlayTexture.NO_OVERLAY, light, dir.getX(), dir.getY(), dir.getZ());
            }
        }
    }
    @Override public ResourceLocation getTextureLocation(ThrownDraupnirEntity entity) { return TextureAtlas.LOCATION_BLOCKS; }
}
