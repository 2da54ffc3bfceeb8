/*
 * Draws a glowing chakra-mode overlay on players and shadow clones in one of three modes: a tinted
 * copy of the player skin, a translucent pigment pass, a robe with swaying hems, small flickering
 * energy blades and, outside Kurama mode, a ring of orbs. The mode comes from mode(), which reads
 * the client-side DNA data, or from the clone itself, and a null mode disables all drawing.
 * render() handles the third-person model, while renderArm() repeats the skin, pigment and sleeve
 * passes for the first-person arm through a per-skin-shape cache of layers. Every pass goes
 * through draw(), which packs the tint into ARGB and renders at full brightness.
 */
package com.selsania.fantasydna.client.renderer;

import com.selsania.fantasydna.bijuu.JinchurikiForm;
import com.selsania.fantasydna.capability.PlayerDna;
import com.selsania.fantasydna.client.ClientDnaData;
import com.selsania.fantasydna.core.Ids;
import com.selsania.fantasydna.entity.ShadowCloneEntity;
import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;
import com.mojang.math.Axis;

import java.util.HashMap;
import java.util.Map;

import net.minecraft.client.Minecraft;
import net.minecraft.client.model.HumanoidModel;
import net.minecraft.client.model.PlayerModel;
import net.minecraft.client.model.geom.ModelPart;
import net.minecraft.client.model.geom.PartPose;
import net.minecraft.client.model.geom.builders.CubeDeformation;
import net.minecraft.client.model.geom.builders.CubeListBuilder;
import net.minecraft.client.model.geom.builders.LayerDefinition;
import net.minecraft.client.model.geom.builders.MeshDefinition;
import net.minecraft.client.model.geom.builders.PartDefinition;
import net.minecraft.client.player.AbstractClientPlayer;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.entity.EntityRenderer;
import net.minecraft.client.renderer.entity.RenderLayerParent;
import net.minecraft.client.renderer.entity.layers.RenderLayer;
import net.minecraft.client.renderer.entity.player.PlayerRenderer;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.client.resources.PlayerSkin;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.HumanoidArm;
import net.minecraft.world.entity.LivingEntity;
import net.minecraftforge.client.event.RenderArmEvent;

public final class ChakraModeLayer<T extends LivingEntity> extends RenderLayer<T, PlayerModel<T>> {
    /**
     * Robe model built from mesh(): no head, a collar, two back hems on the body, and inflated
     * arms and legs.
     */
    private final HumanoidModel<T> robe;
    /**
     * Player-shaped model inflated by 0.045 so the tinted skin sits just outside the vanilla body,
     * with its head inflated by only 0.008.
     */
    private final HumanoidModel<T> skin;
    /**
     * Hem parts are cached here because render() rewrites their rotations every frame to make them
     * sway.
     */
    private final ModelPart leftHem;
    private final ModelPart rightHem;
    /**
     * Packed light with both block and sky channels at their maximum, so every pass ignores world
     * lighting.
     */
    private static final int FULL_LIGHT = 0x00F000F0;
    /**
     * First-person layers keyed by the slim-arm flag, so at most two are ever built and each is
     * reused for later frames.
     */
    private static final Map<Boolean, ChakraModeLayer<AbstractClientPlayer>> HAND_MODELS = new HashMap<>();

    public ChakraModeLayer(RenderLayerParent<T, PlayerModel<T>> parent, boolean slim) {
        super(parent);
        robe = new HumanoidModel(mesh(slim).bakeRoot());
        MeshDefinition skinMesh = PlayerModel.createMesh(new CubeDeformation(0.045F), slim);
        // Replaces the mesh head with a plain 8x8x8 box at its own smaller inflation, so the head
        // keeps that 0.008 size instead of the mesh-wide 0.045.
        skinMesh.getRoot().addOrReplaceChild("head", CubeListBuilder.create().texOffs(0, 0)
                .addBox(-4.0F, -8.0F, -4.0F, 8.0F, 8.0F, 8.0F, new CubeDeformation(0.008F)), PartPose.ZERO);
        skin = new HumanoidModel(LayerDefinition.create(skinMesh, 64, 64).bakeRoot());
        leftHem = robe.body.getChild("left_hem");
        rightHem = robe.body.getChild("right_hem");
    }

    /**
     * Returns the texture suffix for the active mode, or null when the overlay should not draw;
     * Tenseigan wins over any jinchuriki state.
     */
    public static String mode(PlayerDna data) {
        if (data == null) return null;
        if (data.isTenseiganModeActive()) return "tenseigan";
        if (!data.isJinchurikiActive() || data.getJinchurikiForm() != JinchurikiForm.CHAKRA) return null;
        // Only the Chakra form of bijuu 9 ("kurama") or 10 ("juubi") yields a mode, so any other
        // selected bijuu returns null.
        return data.getSelectedBijuu() == 9 ? "kurama" : data.getSelectedBijuu() == 10 ? "juubi" : null;
    }

    /**
     * Shadow clones carry their own mode, and every other entity is looked up by entity id in the
     * client DNA data.
     */
    public static String entityMode(LivingEntity entity) {
        return entity instanceof ShadowCloneEntity clone ? clone.chakraMode() : mode(ClientDnaData.get(entity.getId()));
    }

    public static boolean active(LivingEntity player) { return entityMode(player) != null; }

    /**
     * Replaces the vanilla first-person arm with the tinted skin arm, the pigment pass and the
     * robe sleeve, in the same order as render().
     */
    public static void renderArm(RenderArmEvent event) {
        AbstractClientPlayer player = event.getPlayer();
        String mode = mode(ClientDnaData.get(player.getId()));
        if (mode == null || player.isInvisible()) return;

        EntityRenderer<? super AbstractClientPlayer> entityRenderer = Minecraft.getInstance().getEntityRenderDispatcher().getRenderer(player);
        if (!(entityRenderer instanceof PlayerRenderer renderer)) return;
        // The slim flag selects the 3-wide arm geometry and also picks which cached layer is used,
        // so skin shape and mesh always match.
        boolean slim = player.getSkin().model() == PlayerSkin.Model.SLIM;
        ResourceLocation texture = player.getSkin().texture();
        ChakraModeLayer<AbstractClientPlayer> model =
                HAND_MODELS.computeIfAbsent(slim, s -> new ChakraModeLayer<>(renderer, s));
        boolean right = event.getArm() == HumanoidArm.RIGHT;
        ModelPart arm = right ? model.skin.rightArm : model.skin.leftArm;
        ModelPart sleeve = right ? model.robe.rightArm : model.robe.leftArm;
        // The cached models are shared between frames, so each one is reset to its rest pose and
        // made visible before drawing.
        arm.resetPose();
        sleeve.resetPose();
        arm.visible = true;
        sleeve.visible = true;
        // Tint per mode: Tenseigan gives (0.35, 1, 0.92), a cyan cast; Kurama gives (1, 0.8,
        // 0.22), an orange cast; Juubi leaves the skin untinted at (1, 1, 1).
        float r = mode.equals("tenseigan") ? 0.35F : 1.0F;
        float g = mode.equals("kurama") ? 0.80F : 1.0F;
        float b = mode.equals("kurama") ? 0.22F : mode.equals("tenseigan") ? 0.92F : 1.0F;
        draw(arm, event.getPoseStack(), event.getMultiBufferSource().getBuffer(RenderType.entityTranslucent(texture)), r, g, b, 1.0F);
        event.getPoseStack().pushPose();
        // Scaling by 1.001 lifts the 42% alpha pigment pass just off the skin pass on the same
        // part, so the two surfaces do not fight for depth.
        event.getPoseStack().scale(1.001F, 1.001F, 1.001F);
        draw(arm, event.getPoseStack(), event.getMultiBufferSource().getBuffer(RenderType.entityTranslucent(Ids.mod("textures/armor/chakra/" + mode + ".png"))), 1.0F, 1.0F, 1.0F, 0.42F);
        event.getPoseStack().popPose();
        draw(sleeve, event.getPoseStack(), event.getMultiBufferSource().getBuffer(RenderType.entityTranslucent(Ids.mod("textures/armor/chakra/" + mode + ".png"))), 1.0F, 1.0F, 1.0F, 1.0F);
        // Cancelling the event stops the vanilla arm from drawing, so only this replacement arm is
        // visible.
        event.setCanceled(true);
    }

    /**
     * Robe mesh on a 64x64 texture, built on a humanoid mesh inflated by 0.35 with its head and
     * hat emptied.
     */
    private static LayerDefinition mesh(boolean slim) {
        MeshDefinition mesh = HumanoidModel.createMesh(new CubeDeformation(0.35F), 0.0F);
        PartDefinition root = mesh.getRoot();
        root.addOrReplaceChild("head", CubeListBuilder.create(), PartPose.ZERO);
        root.addOrReplaceChild("hat", CubeListBuilder.create(), PartPose.ZERO);
        PartDefinition body = root.getChild("body");
        // Collar made of two side boxes and one back strip, all cut from texture row 48.
        body.addOrReplaceChild("collar", CubeListBuilder.create().texOffs(0, 48)
                .addBox(-4.6F, -2.0F, -0.6F, 1.0F, 4.0F, 3.5F)
                .addBox(3.6F, -2.0F, -0.6F, 1.0F, 4.0F, 3.5F)
                .addBox(-3.6F, -2.0F, 2.0F, 7.2F, 3.0F, 1.0F), PartPose.ZERO);
        for (int side : new int[]{-1, 1}) {
            // Hems are body children pivoting at y 11: the right hem spans x -4.8 to -0.2 and the
            // left spans 0.2 to 4.8, both at z 3.1 on the back.
            body.addOrReplaceChild(side < 0 ? "right_hem" : "left_hem", CubeListBuilder.create().texOffs(0, 32)
                    .addBox(side < 0 ? -4.8F : 0.2F, 0.0F, 3.1F, 4.6F, 10.0F, 0.45F), PartPose.offset(0.0F, 11.0F, 0.0F));
            String arm = side < 0 ? "right_arm" : "left_arm";
            // Box x start per arm: -3 for a wide right arm or -2 for a slim one, and -1 for the
            // left; widths of 4 or 3 keep the box around the pivot at x -5 or 5.
            float armX = side < 0 ? (slim ? -2 : -3) : -1.0F;
            root.addOrReplaceChild(arm, CubeListBuilder.create().texOffs(side < 0 ? 40 : 32, side < 0 ? 16 : 48)
                    .addBox(armX, -2.0F, -2.0F, slim ? 3.0F : 4.0F, 10.0F, 4.0F, new CubeDeformation(0.40F)), PartPose.offset(side * 5, 2.0F, 0.0F));
        }
        // Legs use a 0.55 inflation, larger than the arms' 0.40, so the robe legs wrap outside the
        // skin legs.
        root.addOrReplaceChild("right_leg", CubeListBuilder.create().texOffs(0, 16)
                .addBox(-2.0F, 0.0F, -2.0F, 4.0F, 12.0F, 4.0F, new CubeDeformation(0.55F)), PartPose.offset(-1.9F, 12.0F, 0.0F));
        root.addOrReplaceChild("left_leg", CubeListBuilder.create().texOffs(0, 16).mirror()
                .addBox(-2.0F, 0.0F, -2.0F, 4.0F, 12.0F, 4.0F, new CubeDeformation(0.55F)), PartPose.offset(1.9F, 12.0F, 0.0F));
        return LayerDefinition.create(mesh, 64, 64);
    }

    @Override public void render(PoseStack pose, MultiBufferSource buffers, int light, T player, float swing, float amount, float partial, float age, float yaw, float pitch) {
        String mode = entityMode(player);
        if (mode == null || player.isInvisible()) return;

        PlayerModel<T> parent = getParentModel();
        // Both overlay models take the parent's current part poses, so they follow walking,
        // swinging and sneaking animations.
        parent.copyPropertiesTo(skin); parent.copyPropertiesTo(robe);
        for (ModelPart part : new ModelPart[]{skin.head, skin.body, skin.rightArm, skin.leftArm, skin.rightLeg, skin.leftLeg, robe.body, robe.rightArm, robe.leftArm, robe.rightLeg, robe.leftLeg}) part.visible = true;
        float r = mode.equals("tenseigan") ? 0.35F : 1.0F;
        float g = mode.equals("kurama") ? 0.80F : 1.0F;
        float b = mode.equals("kurama") ? 0.22F : mode.equals("tenseigan") ? 0.92F : 1.0F;
        ResourceLocation skinTexture = getTextureLocation(player);
        VertexConsumer skinBuffer = buffers.getBuffer(RenderType.entityTranslucent(skinTexture));
        // Skin pass: the inflated skin is drawn with the player's own texture, tinted by the mode
        // colour at full alpha.
        for (ModelPart part : new ModelPart[]{skin.head, skin.hat, skin.body, skin.rightArm, skin.leftArm, skin.rightLeg, skin.leftLeg})
            draw(part, pose, skinBuffer, r, g, b, 1.0F);
        VertexConsumer pigment = buffers.getBuffer(RenderType.entityTranslucent(Ids.mod("textures/armor/chakra/" + mode + ".png")));
        pose.pushPose(); pose.scale(1.001F, 1.001F, 1.001F);
        // The pigment overlay at 42% alpha covers only the head and arms.
        for (ModelPart part : new ModelPart[]{skin.head, skin.rightArm, skin.leftArm}) draw(part, pose, pigment, 1.0F, 1.0F, 1.0F, 0.42F);
        pose.popPose();

        // The hem lifts with a forward leg swing, because backward swings are clamped at 0, plus a
        // 0.08 rest tilt, an idle sway and a speed term; for example, leg xRot 0.5, sin 0 and
        // amount 1 give 0.5 + 0.08 + 0.18 = 0.76.
        leftHem.xRot = Math.max(0.0F, robe.leftLeg.xRot) + 0.08F + (float) Math.sin(age * 0.09F) * 0.035F + amount * 0.18F;
        rightHem.xRot = Math.max(0.0F, robe.rightLeg.xRot) + 0.08F + (float) Math.sin(age * 0.09F + 0.8F) * 0.035F + amount * 0.18F;
        // The z rotations mirror each other, so the hems flare outward as walking speed (amount)
        // rises.
        leftHem.zRot = -0.04F - amount * 0.08F; rightHem.zRot = 0.04F + amount * 0.08F;

        VertexConsumer cloth = buffers.getBuffer(RenderType.entityTranslucent(Ids.mod("textures/armor/chakra/" + mode + ".png")));
        for (ModelPart part : new ModelPart[]{robe.body, robe.rightArm, robe.leftArm, robe.rightLeg, robe.leftLeg}) draw(part, pose, cloth, 1.0F, 1.0F, 1.0F, 1.0F);

        // On the skin body and each arm, three blades fan out at x offsets of -0.13, 0 and 0.13,
        // each with its own phase i, so they bob out of step.
        for (ModelPart part : new ModelPart[]{skin.body, skin.rightArm, skin.leftArm}) {
            pose.pushPose(); part.translateAndRotate(pose);
            VertexConsumer glow = buffers.getBuffer(RenderType.entityTranslucent(Ids.mod("textures/entity/skill/chakra_energy.png")));
            for (int i = 0; i < 3; i++) {
                pose.pushPose(); pose.translate((i - 1) * 0.13, -0.07 + Math.sin(age * 0.14F + i) * 0.025, 0.15);
                // About -90 degrees around Z points the blade's +X reach downward in the part's
                // frame, with an 8-degree wobble.
                pose.mulPose(Axis.ZP.rotationDegrees(-90.0F + 8.0F * (float) Math.sin(age * 0.12F + i)));
                // Blade length swings between 0.145 and 0.255; its colour is the tint as bytes
                // (Kurama gives 255, 204, 56) at alpha 115.
                ChakraShapes.blade(pose, glow, 0.0F, 0.20F + (float) Math.sin(age * 0.10F + i) * 0.055F, 0.018F, 0.04F, (int)(r * 255), (int)(g * 255), (int)(b * 255), 115, FULL_LIGHT);
                pose.popPose();
            }
            pose.popPose();
        }

        // Only Tenseigan and Juubi get the orb ring, which is drawn solid with the Juubi texture
        // in both modes.
        if (!mode.equals("kurama")) {
            pose.pushPose(); parent.body.translateAndRotate(pose);
            VertexConsumer orb = buffers.getBuffer(RenderType.entitySolid(Ids.mod("textures/armor/chakra/juubi.png")));
            for (int i = 0; i < 9; i++) {
                // Nine orbs are spaced 40 degrees apart, and the whole ring turns slowly as age
                // grows.
                float angle = (float)(i * Math.PI * 2.0 / 9.0) + age * 0.006F;
                // The ring has radius 0.72 and centre y 0.27, and sits 0.50 behind the body in the
                // body's rotated frame.
                pose.pushPose(); pose.translate(Math.cos(angle) * 0.72, 0.27 + Math.sin(angle) * 0.72, 0.50);
                ChakraShapes.sphere(pose, orb, 0.085F, 10, 14, 0.0F, 8, 9, 12, 255, FULL_LIGHT);
                pose.popPose();
            }
            pose.popPose();
        }
    }

    /**
     * Shared draw step: converts a 0–1 RGBA tint into one ARGB int and renders the part at full
     * light with no overlay.
     */
    private static void draw(ModelPart part, PoseStack pose, VertexConsumer buffer, float r, float g, float b, float a) {
        // Each channel is truncated rather than rounded, so alpha 0.42 becomes 107 and 0.92
        // becomes 234.
        int color = ((int)(a * 255.0F) << 24) | ((int)(r * 255.0F) << 16) | ((int)(g * 255.0F) << 8) | (int)(b * 255.0F);
        part.render(pose, buffer, FULL_LIGHT, OverlayTexture.NO_OVERLAY, color);
    }
}
