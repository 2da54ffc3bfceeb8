package com.selsania.fantasydna.client.renderer;

import com.selsania.fantasydna.capability.PlayerDna;
import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.math.Axis;

import net.minecraft.client.Minecraft;
import net.minecraft.client.model.PlayerModel;
import net.minecraft.client.model.geom.ModelLayers;
import net.minecraft.client.player.AbstractClientPlayer;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraftforge.registries.ForgeRegistries;

/**
 * Draws the disguise of a player using the Shapeshift Jutsu.
 * <p>
 * - ENTITY disguise: builds a client-side dummy entity of the captured type once
 *   (cached in {@link #cachedId}) and renders it through the entity render dispatcher,
 *   feeding it the real player's rotations each frame so it mimics their posture.
 * - PLAYER disguise: renders the captured player's own skin on a regular player model.
 */
public final class ShapeshiftRenderer {

    private ShapeshiftRenderer() {}

    /**
     * This is a single-entry cache shared by every disguised player. Two players with different
     * captured types make the dummy be rebuilt each time the requested id changes.
     */
    private static String cachedId = "";
    private static Entity cachedDummy;
    /**
     * Baked lazily on the first player disguise and reused for every player afterwards.
     */
    private static PlayerModel<AbstractClientPlayer> playerModel;

    /** @return true if a disguise was rendered for this player. */
    public static boolean render(AbstractClientPlayer player, PlayerDna d,
                                 PoseStack pose, MultiBufferSource buffer,
                                 int light, float partialTick) {
        // The player disguise takes priority over the captured entity id.
        if (d.isShapeshiftPlayer()) {
            return renderPlayerDisguise(player, d, pose, buffer, light, partialTick);
        }
        return renderMobDisguise(player, d, pose, buffer, light, partialTick);
    }

    // ── ENTITY: render a real client-side mob ─────────────────────────────

    private static boolean renderMobDisguise(AbstractClientPlayer player, PlayerDna d,
                                             PoseStack pose, MultiBufferSource buffer,
                                             int light, float partialTick) {
        net.minecraft.client.Minecraft mc = net.minecraft.client.Minecraft.getInstance();
        // A null or unusable id, or no client level, gives false, which tells the caller that no
        // disguise was drawn.
        Entity dummy = dummyFor(d.getCapturedEntityId());
        if (dummy == null) return false;

        // Copy the player's rotations and tick count onto the dummy.
        dummy.setYRot(player.getYRot());
        // The previous-frame values are copied too, so the dispatcher's partial-tick interpolation
        // matches the player's own motion.
        dummy.yRotO = player.yRotO;
        dummy.setXRot(player.getXRot());
        dummy.xRotO = player.xRotO;
        // Copying the player's tick count keeps the dummy's age-driven animations in step with the
        // player.
        dummy.tickCount = player.tickCount;
        if (dummy instanceof net.minecraft.world.entity.LivingEntity le
                && player != null) {
            le.yHeadRot = player.yHeadRot;
            le.yHeadRotO = player.yHeadRotO;
            le.yBodyRot = player.yBodyRot;
            le.yBodyRotO = player.yBodyRotO;
            // Locomotion amplitude from the player, so walking poses move too.
            // The limb state is set to the player's each frame rather than advanced: the first
            // update moves the position so that the second, at the player's speed, lands on the
            // player's position.
            float speed = player.walkAnimation.speed(partialTick);
            le.walkAnimation.setSpeed(player.walkAnimation.position(partialTick) - speed * partialTick
                    - le.walkAnimation.position());
            le.walkAnimation.update(0.0f, 0.0f);
            le.walkAnimation.setSpeed(speed);
            le.walkAnimation.update(speed, 1.0f);
        }

        net.minecraft.client.renderer.entity.EntityRenderDispatcher dispatcher =
                mc.getEntityRenderDispatcher();
        // Shadow drawing is turned off only for the dummy and then set back to true
        // unconditionally. The dummy is drawn at the origin of the caller's pose stack.
        dispatcher.setRenderShadow(false);
        dispatcher.render(dummy, 0.0, 0.0, 0.0, player.getYRot(), partialTick,
                pose, buffer, light);
        dispatcher.setRenderShadow(true);
        return true;
    }

    // ── PLAYER: render the captured player's skin on a player model ───────

    private static boolean renderPlayerDisguise(AbstractClientPlayer player, PlayerDna d,
                                                PoseStack pose, MultiBufferSource buffer,
                                                int light, float partialTick) {
        Minecraft mc = Minecraft.getInstance();
        if (playerModel == null) {
            playerModel = new PlayerModel<>(mc.getEntityModels().bakeLayer(ModelLayers.PLAYER), false);
        }
        ResourceLocation skin = resolveSkin(d.getCapturedPlayerName(), d.getCapturedPlayerUuid());

        // netHeadYaw is the head yaw relative to the body, wrapped to [-180, 180). For example,
        // body 170 and head -170 give -340, which wraps to 20.
        float bodyYaw = Mth.rotLerp(partialTick, player.yBodyRotO, player.yBodyRot);
        float headYaw = Mth.rotLerp(partialTick, player.yHeadRotO, player.yHeadRot);
        float netHeadYaw = Mth.wrapDegrees(headYaw - bodyYaw);
        float headPitch = Mth.lerp(partialTick, player.xRotO, player.getXRot());
        float limbSwing = player.walkAnimation.position(partialTick);
        float limbSwingAmount = player.walkAnimation.speed(partialTick);
        float ageInTicks = player.tickCount + partialTick;

        pose.pushPose();
        // This is the usual living-entity setup. It turns to face bodyYaw, flips X and Y into
        // model space, scales to 15/16 player size, and lifts by 1.501 so the feet rest at the
        // origin.
        pose.mulPose(Axis.YP.rotationDegrees(180.0f - bodyYaw));
        pose.scale(-1.0f, -1.0f, 1.0f);
        pose.scale(0.9375f, 0.9375f, 0.9375f);
        pose.translate(0.0f, -1.501f, 0.0f);

        // The model is static and shared, so every flag is reset on each call.
        playerModel.young = false;
        playerModel.crouching = player.isCrouching();
        playerModel.riding = false;
        playerModel.attackTime = player.attackAnim;
        playerModel.setupAnim(player, limbSwing, limbSwingAmount, ageInTicks, netHeadYaw, headPitch);
        // 0xFFFFFFFF is opaque white, so the skin is drawn untinted.
        playerModel.renderToBuffer(pose, buffer.getBuffer(RenderType.entityTranslucent(skin)),
                light, OverlayTexture.NO_OVERLAY, 0xFFFFFFFF);
        pose.popPose();
        return true;
    }

    // ── Helpers ───────────────────────────────────────────────────────────

    private static Entity dummyFor(String id) {
        if (id == null || id.isEmpty()) return null;
        // A cache hit needs a matching id and an existing dummy bound to the current client level.
        if (id.equals(cachedId) && cachedDummy != null
                && cachedDummy.level() == Minecraft.getInstance().level) return cachedDummy;
        net.minecraft.resources.ResourceLocation rl =
                com.selsania.fantasydna.core.Ids.tryParse(id);
        if (rl == null) return null;
        EntityType<?> type = ForgeRegistries.ENTITY_TYPES.getValue(rl);
        net.minecraft.client.Minecraft mc = net.minecraft.client.Minecraft.getInstance();
        if (type == null || mc.level == null) return null;
        Entity created = type.create(mc.level);
        if (created == null) return null;
        // The cache changes only after a successful create, so an id that fails leaves the
        // previous dummy in place.
        cachedId = id;
        cachedDummy = created;
        return created;
    }

    private static ResourceLocation resolveSkin(String name, String uuidStr) {
        Minecraft mc = Minecraft.getInstance();
        java.util.UUID uuid = null;
        // A malformed UUID string is ignored and treated the same as having no UUID.
        try { if (uuidStr != null && !uuidStr.isEmpty()) uuid = java.util.UUID.fromString(uuidStr); }
        catch (IllegalArgumentException ignored) {}
        // The skin comes from the connection's player info when available. Otherwise the default
        // skin is chosen by UUID, and with no UUID the generic default is used.
        if (mc.getConnection() != null && uuid != null) {
            net.minecraft.client.multiplayer.PlayerInfo info = mc.getConnection().getPlayerInfo(uuid);
            if (info != null) return info.getSkin().texture();
        }
        if (uuid != null) {
            return net.minecraft.client.resources.DefaultPlayerSkin.get(uuid).texture();
        }
        return net.minecraft.client.resources.DefaultPlayerSkin.getDefaultTexture();
    }

    /** Name of the disguise (mob display name or player name). */
    public static Component disguiseName(PlayerDna d) {
        if (d.isShapeshiftPlayer()) {
            return Component.literal(d.getCapturedPlayerName());
        }
        ResourceLocation rl = com.selsania.fantasydna.core.Ids.tryParse(
                d.getCapturedEntityId());
        EntityType<?> type = rl == null ? null : ForgeRegistries.ENTITY_TYPES.getValue(rl);
        // An unparsable id or unregistered type gives an empty name.
        return type == null ? Component.empty() : type.getDescription();
    }
}
