/*
 * Draws an animated cloak overlay on shadow clones while their jinchuriki visual is active, using
 * a geo renderer bound to the parent player model. Animation state is kept per clone UUID in a
 * static map shared by every instance of this layer. When a clone has no entry yet, entries whose
 * UUIDs are no longer among the client level's rendered entities are dropped first. Each frame,
 * the state gets a cloak key, tail count, moving flag and age before it is drawn.
 */
package com.selsania.fantasydna.client.renderer;

import com.selsania.fantasydna.client.model.JinchurikiOverlayAnimatable;
import com.selsania.fantasydna.entity.ShadowCloneEntity;
import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.math.Axis;

import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.client.model.PlayerModel;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.entity.RenderLayerParent;
import net.minecraft.client.renderer.entity.layers.RenderLayer;
import net.minecraft.world.entity.Entity;

public final class CloneJinchurikiOverlayLayer extends RenderLayer<ShadowCloneEntity, PlayerModel<ShadowCloneEntity>> {
    /**
     * Entries are created lazily and pruned only when an unseen clone shows up, so stale entries
     * can remain until then.
     */
    private static final Map<UUID, JinchurikiOverlayAnimatable> STATES = new ConcurrentHashMap<>();

    private final JinchurikiOverlayGeoRenderer renderer = new JinchurikiOverlayGeoRenderer();

    public CloneJinchurikiOverlayLayer(RenderLayerParent<ShadowCloneEntity, PlayerModel<ShadowCloneEntity>> parent) {
        super(parent);
    }

    @Override
    public void render(PoseStack poseStack,
                       MultiBufferSource bufferSource,
                       int packedLight,
                       ShadowCloneEntity clone,
                       float limbSwing,
                       float limbSwingAmount,
                       float partialTick,
                       float ageInTicks,
                       float netHeadYaw,
                       float headPitch) {
        if (!clone.isJinchurikiVisualActive() || clone.isInvisible()) return;
        // Before a new state is added, drop the states of clones that are no longer in the level.
        if (!STATES.containsKey(clone.getUUID()) && clone.level() instanceof ClientLevel clientLevel) {
            Set<UUID> live = new HashSet<>();
            for (Entity entity : clientLevel.entitiesForRendering()) live.add(entity.getUUID());
            STATES.keySet().retainAll(live);
        }
        JinchurikiOverlayAnimatable state = STATES.computeIfAbsent(clone.getUUID(), ignored -> new JinchurikiOverlayAnimatable());
        int level = clone.getJinchurikiVisualLevel();
        // Levels 2 and below use the wild cloak and also pass true as the third update argument;
        // higher levels pick the cloak for the clone's beast.
        state.setCloakKey(level <= 2 ? "wild" : cloakKey(clone.getJinchurikiVisualBijuu()));
        // The clone counts as moving when its limb swing amount is above 0.05.
        state.update(clone.getJinchurikiVisualTails(), limbSwingAmount > 0.05F, level <= 2, ageInTicks);
        renderer.setPlayerModel(this.getParentModel());
        RenderType type = RenderType.entityTranslucent(renderer.getTextureLocation(state));
        poseStack.pushPose();
        poseStack.translate(0.0D, 1.5D, 0.0D);
        // Together, the scale and the 180° turn negate x and y, which reverses the living-entity
        // renderer's (-1,-1,1) scale. The 1.5 lift offsets that renderer's vertical shift.
        poseStack.scale(1.0F, -1.0F, -1.0F);
        poseStack.mulPose(Axis.YP.rotationDegrees(180.0F));
        renderer.render(poseStack, state, bufferSource, type, bufferSource.getBuffer(type), packedLight, partialTick);
        poseStack.popPose();
    }

    private static String cloakKey(int beast) {
        // The beast number is clamped to 1..10, so 0 or a negative value maps to one_tail and
        // anything above 9 maps to ten_tail.
        return switch (Math.max(1, Math.min(10, beast))) {
            case 1 -> "one_tail";
            case 2 -> "two_tail";
            case 3 -> "three_tail";
            case 4 -> "four_tail";
            case 5 -> "five_tail";
            case 6 -> "six_tail";
            case 7 -> "seven_tail";
            case 8 -> "eight_tail";
            case 9 -> "nine_tail";
            default -> "ten_tail";
        };
    }
}
