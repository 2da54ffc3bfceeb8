package com.selsania.fantasydna.client.renderer;

import com.selsania.fantasydna.core.Ids;
import com.selsania.fantasydna.entity.JutsuVfxEntity;
import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;
import com.mojang.math.Axis;

import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.entity.EntityRenderer;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.phys.Vec3;

import org.joml.Matrix3f;
import org.joml.Matrix4f;

/**
 * Renders {@link JutsuVfxEntity} as layered translucent energy effects built from emissive
 * quads and {@link ChakraShapes} primitives. Effects fade in, hold, then dissipate over the
 * last quarter of their life.
 */
public class JutsuVfxRenderer extends EntityRenderer<JutsuVfxEntity> {

    private static final ResourceLocation TEXTURE =
            Ids.mod("textures/entity/skill/chakra_energy.png");

    /**
     * Packed light with both the block and sky components at maximum, so effects ignore world
     * lighting.
     */
    private static final int FULL_BRIGHT = 0x00F000F0;

    // Palette (r,g,b).
    private static final int[] CORE = {0xF7, 0xFA, 0xFF};
    private static final int[] LAVENDER = {0xD9, 0xD8, 0xFF};
    private static final int[] VIOLET = {0xA8, 0xB7, 0xFF};
    private static final int[] CYAN = {0xBF, 0xFB, 0xFF};

    // Element palette.
    private static final int[] CRIMSON = {0xD2, 0x28, 0x37};
    private static final int[] CRIMSON_DEEP = {0x78, 0x0A, 0x19};
    private static final int[] MIST = {0x96, 0x98, 0xA2};       // Kirigakure fog grey
    private static final int[] ICE = {0xAA, 0xE1, 0xFF};
    private static final int[] ICE_DEEP = {0x5A, 0x96, 0xDC};
    private static final int[] STORM = {0x96, 0x82, 0xFF};      // Raikage violet
    private static final int[] STORM_BOLT = {0xEB, 0xF0, 0xA0}; // lightning yellow-white
    private static final int[] EMERALD = {0x5A, 0xE6, 0x82};
    private static final int[] EMERALD_DEEP = {0x19, 0x78, 0x3C};
    private static final int[] WATER = {0x96, 0xC8, 0xFF};
    private static final int[] WATER_DEEP = {0x28, 0x5F, 0xB9};
    private static final int[] FIRE = {0xFF, 0xB9, 0x46};
    private static final int[] FIRE_DEEP = {0xDC, 0x50, 0x0F};
    private static final int[] DRAGON_EYE = {0xFF, 0x78, 0x28};

    // The Witcher signs — Igni inferno, Aard blast, Quen shield, Yrden pulse/trap, Axii charm.
    private static final int[] AARD = {0x96, 0xD2, 0xFF};
    private static final int[] QUEN_AMBER = {0xFF, 0xCD, 0x5A};
    private static final int[] QUEN_AMBER_DEEP = {0xC8, 0x82, 0x1E};
    private static final int[] YRDEN = {0xB9, 0x5F, 0xEB};
    private static final int[] YRDEN_DEEP = {0x5F, 0x23, 0x96};
    private static final int[] AXII_VIOLET = {0xCD, 0xA5, 0xFF};
    private static final int[] IGNI_RED = {0xFF, 0x6E, 0x2D};

    // Witcher sign glyph strokes, centered on origin, each in [-1,1]. Segments are
    // {x0,y0,x1,y1}. Drawn camera-facing.
    private static final float[][] GLYPH_YRDEN = {{-0.8f, 0.9f, 0.8f, 0.9f}, {-0.8f, -0.9f, 0.8f, -0.9f}, {-0.8f, 0.9f, 0.8f, -0.9f}, {0.8f, 0.9f, -0.8f, -0.9f}};
    private static final float[][] GLYPH_QUEN = {{-0.9f, 0.7f, 0.9f, 0.7f}, {0.9f, 0.7f, 0.0f, -0.9f}, {0.0f, -0.9f, -0.9f, 0.7f}, {-0.45f, 0.15f, 0.45f, 0.15f}};
    private static final float[][] GLYPH_IGNI = {{-0.9f, -0.75f, 0.9f, -0.75f}, {0.9f, -0.75f, 0.0f, 0.9f}, {0.0f, 0.9f, -0.9f, -0.75f}};
    private static final float[][] GLYPH_AARD = {{-0.9f, 0.75f, 0.9f, 0.75f}, {0.9f, 0.75f, 0.0f, -0.9f}, {0.0f, -0.9f, -0.9f, 0.75f}};
    private static final float[][] GLYPH_AXII = {{-0.9f, -0.75f, 0.9f, -0.75f}, {0.9f, -0.75f, 0.0f, 0.9f}, {0.0f, 0.9f, -0.9f, -0.75f}, {-0.4f, -0.15f, 0.4f, -0.15f}};
    // Indexed by sign id (0 Yrden, 1 Quen, 2 Igni, 3 Aard, 4 Axii).
    private static final float[][][] SIGN_GLYPHS = {GLYPH_YRDEN, GLYPH_QUEN, GLYPH_IGNI, GLYPH_AARD, GLYPH_AXII};
    /**
     * Same order as SIGN_GLYPHS. Index i here must be the colour of glyph i, and both arrays need
     * five entries for yrdenTrap and witcherSignGlyph.
     */
    private static final int[][] SIGN_COLORS = {YRDEN, QUEN_AMBER, IGNI_RED, AARD, AXII_VIOLET};
    // Grasp of the Dead (hades) — soul-cold blues and violets.
    private static final int[] SOUL_CYAN = {0x78, 0xDC, 0xD2};
    private static final int[] HADES_PURPLE = {0x78, 0x2D, 0x96};
    private static final int[] HADES_DARK = {0x2D, 0x0F, 0x3C};
    // Aegis of Light — warm golden blessing.
    private static final int[] AEGIS_GOLD = {0xFF, 0xD7, 0x6E};
    private static final int[] AEGIS_GOLD_DEEP = {0xC8, 0x96, 0x28};

    public JutsuVfxRenderer(EntityRendererProvider.Context ctx) {
        super(ctx);
    }

    @Override
    public void render(JutsuVfxEntity ent, float yaw, float partial, PoseStack ps,
                       MultiBufferSource buffers, int packed) {
        // Every kind, including the helper visuals, writes into this one translucent buffer bound
        // to TEXTURE.
        VertexConsumer vc = buffers.getBuffer(RenderType.entityTranslucent(TEXTURE));

        // t is life in ticks plus the partial tick and grows for the whole life, so it drives all
        // looping motion. p is normalised progress and drives one-shot growth. For example, life
        // 12 with partial 0.5 gives t = 12.5.
        float t = ent.life + partial;
        float p = ent.progress(partial);
        // Quick fade-in, hold, then dissipate over the last quarter of the life.
        float fade = Math.min(1f, t / 5f) * (1f - Math.max(0f, p - 0.75f) / 0.25f);
        float r = ent.radius();

        // Every case below may rotate or translate the pose without a matching pop. This outer
        // push and the pop after the switch keep those changes away from super.render and from
        // later entities.
        ps.pushPose();

        // DIVINE_AURA follows the owner's interpolated position rather than its own.
        if (ent.kind() == JutsuVfxEntity.Kind.DIVINE_AURA && ent.owner() != null) {
            var own = ent.owner();
            // This is the difference between the owner's and this entity's interpolated positions,
            // so the aura sits on the owner even if this entity lags a tick behind.
            double sx = Mth.lerp(partial, own.xo, own.getX()) - Mth.lerp(partial, ent.xo, ent.getX());
            double sy = Mth.lerp(partial, own.yo, own.getY()) - Mth.lerp(partial, ent.yo, ent.getY());
            double sz = Mth.lerp(partial, own.zo, own.getZ()) - Mth.lerp(partial, ent.zo, ent.getZ());
            ps.translate(sx, sy, sz);
        }

        switch (ent.kind()) {
            case BYAKUGAN_PUSH -> {
                // Released palm strike: pale light bursts from the caster and sweeps outward.
                float g = r * (1f - (1f - p) * (1f - p));
                ChakraShapes.sphere(ps, vc, g, 16, 32, t * 0.015f, 185, 215, 255, (int) (55 * fade), FULL_BRIGHT);
                for (int i = 0; i < 3; i++) {
                    ps.pushPose();
                    ps.mulPose(Axis.XP.rotationDegrees(i * 60));
                    ps.mulPose(Axis.ZP.rotationDegrees(i * 37 + t * 3));
                    ChakraShapes.ring(ps, vc, g * 0.94f, g, 64, t * 0.04f, 220, 235, 255, (int) (180 * fade), FULL_BRIGHT);
                    ps.popPose();
                }
            }
            case CATASTROPHE_BLAST -> {
                // Square-root growth. For example, p = 0.25 already gives half the radius.
                float g = r * (float) Math.sqrt(p);
                ChakraShapes.sphere(ps, vc, g, 16, 32, t * 0.01f, 210, 235, 255, (int) (48 * fade), FULL_BRIGHT);
                for (int i = 0; i < 3; i++) {
                    ps.pushPose();
                    ps.mulPose(Axis.XP.rotationDegrees(i * 60));
                    ChakraShapes.ring(ps, vc, g * 0.94f, g, 64, t * 0.01f, 240, 250, 255, (int) (200 * fade), FULL_BRIGHT);
                    ps.popPose();
                }
            }
            case ROTATION_DOME -> rotationDome(ent, ps, vc, r, t, fade);
            case AIR_PALM -> airPalm(ent, ps, vc, r, t, p, fade);
            case TRIGRAM_FIELD -> trigramField(ps, vc, r, t, fade);
            case MOUNTAIN_CONE -> mountainCone(ent, ps, vc, r, p, fade);
            case MUGEN_DOME -> mugenDome(ps, vc, r, t, fade);
            case MIST_DOME -> mistDome(ps, vc, r, t, fade);
            case TWIN_LION -> twinLion(ent, ps, buffers, vc, t, fade, partial);
            case TENSEIGAN_AURA -> tenseiganAura(ps, vc, t, fade);
            // --- Element VFX kinds ---
            case FROST_DOME -> frostDome(ps, vc, r, t, fade);
            case STORM_VORTEX -> stormVortex(ps, vc, r, t, fade);
            case DIVINE_AURA -> ElectricJutsuVisuals.aura(ps, vc, t);
            // The KIRIN kind passes its radius rounded to an int.
            case KIRIN -> ElectricJutsuVisuals.kirin(ps, vc, t, Math.round(r));
            case LIGHTNING_IMPACT -> ElectricJutsuVisuals.impact(ps, vc, t, r, fade);
            case LIGHTNING_ARC -> {
                // Yaw is negated and then pitch is applied, so local +z lines up with the entity's
                // facing. The bolt runs from the origin to distance r along that axis.
                ps.mulPose(Axis.YP.rotationDegrees(-ent.getYRot()));
                ps.mulPose(Axis.XP.rotationDegrees(ent.getXRot()));
                ElectricJutsuVisuals.bolt(ps, vc, Vec3.ZERO, new Vec3(0, 0, r),
                        0.035f, (long) (t * 3), 1f);
            }
            case EMERALD_RING -> emeraldRing(ps, vc, r, t, fade);
            case WATER_DRAGON -> waterDragon(ent, ps, vc, r, t, fade);
            case WATER_DRAGON_STREAM -> {
                ps.mulPose(Axis.YP.rotationDegrees(-ent.getYRot()));
                ps.mulPose(Axis.XP.rotationDegrees(ent.getXRot()));
                WaterDragonVisuals.render(ps, vc, t, r, fade);
            }
            case FIRE_WAVE -> fireWave(ent, ps, vc, r, p, t, fade);
            case FIRE_SPIRAL -> fireSpiral(ent, ps, vc, r, p, t, fade);
            case FLAME_STREAM -> flameStream(ent, ps, vc, r, t, fade);
            case RAGE_AURA -> rageAura(ps, vc, t, fade);
            case WITCHER_SIGN_GLYPH -> witcherSignGlyph(ent, ps, vc, t, p, fade);
            case AARD_BLAST -> aardBlast(ent, ps, vc, r, p, fade);
            case QUEN_SHIELD -> quenShield(ps, vc, r, t, fade);
            case YRDEN_TRAP -> yrdenTrap(ps, vc, r, t, fade);
            case AXII_CHARM -> axiiCharm(ps, vc, r, t, fade);
            case SMITE_PILLAR -> smitePillar(ps, vc, r, t, p, fade);
            case HEALING_BLOOM -> healingBloom(ps, vc, r, t, p, fade);
            case CHALLENGE_WAVE -> challengeWave(ps, vc, r, t, p, fade);
            case JUDGEMENT_HAMMER -> judgementHammer(ps, vc, r, t, p, fade);
            case AVATAR_HALO -> avatarHalo(ps, vc, r, t, fade);
            case GRASP_OF_DEAD -> graspOfDead(ps, vc, r, t, fade);
            case AEGIS_DOME -> aegisDome(ps, vc, r, t, fade);
            case BLESSING_NOVA -> blessingNova(ps, vc, r, p, t, fade);
        }

        ps.popPose();
        // Runs after the pop, so the base renderer sees the pose exactly as it was passed in.
        super.render(ent, yaw, partial, ps, buffers, packed);
    }

    // ---- Wind jutsu (solid multi-part shapes) ----

    /** Rotation Dome — rotating full sphere: latitude shutters + scrolling ribbons. */
    private void rotationDome(JutsuVfxEntity ent, PoseStack ps, VertexConsumer vc, float r, float t, float fade) {
        for (int i = 0; i < 5; i++) {
            // Five latitudes, from 9° to 73° in 16° steps. Adjacent rings turn in opposite
            // directions.
            float lat = (float) Math.toRadians(9 + i * 16);
            float y = r * Mth.sin(lat);
            float ring = r * Mth.cos(lat);
            float dir = i % 2 == 0 ? 0.22f : -0.17f;
            hRing(ps, vc, y, ring * 0.93f, ring, LAVENDER, (int) (95 * fade), VIOLET, (int) (35 * fade), 40, t * dir);
        }
        for (int i = 0; i < 4; i++) {
            domeRibbon(ps, vc, r * 1.01f, t * 9 + i * 90, 14, CORE, (int) (190 * fade));
        }
        for (int i = 0; i < 3; i++) {
            domeRibbon(ps, vc, r * 0.94f, -t * 6.5f + i * 120, 20, CYAN, (int) (110 * fade));
        }
        hRing(ps, vc, 0.04f, r * 0.90f, r * 1.12f, LAVENDER, (int) (140 * fade), VIOLET, (int) (25 * fade), 48, t * 0.3f);
        hRing(ps, vc, 0.08f, r * 0.55f, r * 0.70f, CYAN, (int) (70 * fade), CYAN, (int) (10 * fade), 32, -t * 0.4f);
    }

    /** Air Shockwave Palm — a compressed air palm that drives forward. */
    private void airPalm(JutsuVfxEntity ent, PoseStack ps, VertexConsumer vc, float r, float t, float p, float fade) {
        ps.mulPose(Axis.YP.rotationDegrees(-ent.getYRot()));
        ps.mulPose(Axis.XP.rotationDegrees(ent.getXRot()));
        // The rings grow to 1.6 times their size by the end of the life.
        float grow = 1f + p * 0.6f;
        // Concentric condensed rings spinning at the crest (counter-rotating).
        aimRing(ps, vc, 0f, r * grow * 0.90f, r * grow, 8, CORE, (int) (220 * fade), t * 4f);
        aimRing(ps, vc, -0.7f, r * grow * 0.72f, r * grow * 0.82f, 8, LAVENDER, (int) (130 * fade), -t * 3f);
        aimRing(ps, vc, -1.4f, r * grow * 0.55f, r * grow * 0.65f, 8, VIOLET, (int) (70 * fade), t * 2.2f);
        // Solid pale core disk.
        aimDisk(ps, vc, 0.05f, r * 0.32f, CORE, (int) (235 * fade));
    }

    /** Eight Trigrams 64-Palm Field — concentric ground rings + rotating trigram spokes. */
    private void trigramField(PoseStack ps, VertexConsumer vc, float r, float t, float fade) {
        float y = 0.05f;
        // Concentric flooring rings.
        hRing(ps, vc, y, r * 0.95f, r, LAVENDER, (int) (200 * fade), LAVENDER, (int) (150 * fade), 64, 0f);
        hRing(ps, vc, y, r * 0.60f, r * 0.635f, VIOLET, (int) (160 * fade), VIOLET, (int) (110 * fade), 48, 0f);
        hRing(ps, vc, y, r * 0.28f, r * 0.31f, CORE, (int) (190 * fade), CORE, (int) (140 * fade), 32, 0f);
        // Rotating trigram spokes (eight directions) — the field "turning".
        float ang = t * 0.006f;
        for (int i = 0; i < 8; i++) {
            // Eight spokes at 45° steps, turning together with ang.
            float a = ang + (float) (i * Math.PI / 4);
            // Height offsets of 0.005 to 0.02 above y keep the spokes, marks and hub off the floor
            // rings so coplanar quads do not overlap.
            spoke(ps, vc, y + 0.01f, a, r * 0.12f, r * 0.93f, r * 0.02f, LAVENDER, (int) (170 * fade));
        }
        // Sixty-four palm marks around the rim — counter-rotating.
        for (int i = 0; i < 64; i++) {
            // 64 marks at 5.625° steps, turning at half speed and the other way.
            float a = -ang * 0.5f + (float) (i * Math.PI / 32);
            spoke(ps, vc, y + 0.005f, a, r * 0.88f, r * 0.95f, r * 0.006f, CYAN, (int) (120 * fade));
        }
        // Solid central hub — pulsing point, no sphere.
        float pulse = 0.75f + 0.25f * Mth.sin(t * 0.25f);
        // An inner radius of 0 makes hRing draw a filled disc. The pulse scales the hub between
        // 0.5 and 1.0 of 0.12r.
        hRing(ps, vc, y + 0.02f, 0f, r * 0.12f * pulse, CORE, (int) (200 * fade), CORE, (int) (60 * fade), 24, 0f);
    }

    /** Mountain Crusher — a solid advancing pillar of concentric extruded rings (prism-like, not a sphere). */
    private void mountainCone(JutsuVfxEntity ent, PoseStack ps, VertexConsumer vc, float r, float p, float fade) {
        ps.mulPose(Axis.YP.rotationDegrees(-ent.getYRot()));
        ps.mulPose(Axis.XP.rotationDegrees(ent.getXRot()));
        float length = 4.0f;
        int layers = 3;
        for (int i = 0; i < layers; i++) {
            // Layers start 0.18 of scaled progress apart. Layer 2 begins at p ≈ 0.257, and the
            // skip keeps unstarted layers from drawing at negative depth. At p = 0.5, layer 0 has
            // lp = 0.7 and sits at z = 2.8.
            float lp = Math.min(1f, p * 1.4f - i * 0.18f);
            if (lp <= 0) {
                continue;
            }
            float z = lp * length;
            float col = r * (0.4f + lp * 0.9f);
            int a = (int) (200 * fade * (1f - lp * 0.7f));
            aimRing(ps, vc, z, col * 0.82f, col, 6, i == 0 ? CORE : LAVENDER, a, p * 40f + i * 30f);
        }
        // Solid impact core flashing at the origin.
        aimDisk(ps, vc, 0.1f, r * 0.3f * (1f - p * 0.5f), CORE, (int) (230 * fade));
    }

    /** Infinity Castle — a translucent crimson shell of latitude rings and scrolling ribbons, with a
     *  pale moon disc near its crown and a blood-red ground ring. */
    private void mugenDome(PoseStack ps, VertexConsumer vc, float r, float t, float fade) {
        // Shell: latitude rings that alternate rotation directions.
        for (int i = 0; i < 6; i++) {
            float lat = (float) Math.toRadians(6 + i * 14);
            float y = r * Mth.sin(lat);
            float ring = r * Mth.cos(lat);
            float turn = (i % 2 == 0 ? 0.06f : -0.05f);
            hRing(ps, vc, y, ring * 0.95f, ring, CRIMSON, (int) (80 * fade), CRIMSON_DEEP, (int) (30 * fade), 48, t * turn);
        }
        // Bold crimson meridian ribbons scrolling around the shell.
        for (int i = 0; i < 3; i++) {
            domeRibbon(ps, vc, r * 0.99f, t * 2.2f + i * 120, 10, CRIMSON, (int) (120 * fade));
        }
        // Moon disc near the crown with a rotating crimson halo.
        float moon = r * 0.92f;
        // Inner radius 0 fills the moon as a disc at height 0.92r.
        hRing(ps, vc, moon, 0f, r * 0.22f, CORE, (int) (200 * fade), CRIMSON, (int) (160 * fade), 32, 0f);
        hRing(ps, vc, moon - 0.02f, r * 0.24f, r * 0.30f, CRIMSON, (int) (130 * fade), CRIMSON_DEEP, (int) (40 * fade), 32, t * 0.1f);
        // Solid blood-red ground ring marking the enclosed arena.
        hRing(ps, vc, 0.05f, r * 0.92f, r * 1.05f, CRIMSON, (int) (110 * fade), CRIMSON_DEEP, (int) (20 * fade), 48, t * 0.08f);
    }

    /** Kirigakure Mist Prison — a solid rolling fog dome made of many offset horizontal discs. */
    private void mistDome(PoseStack ps, VertexConsumer vc, float r, float t, float fade) {
        int layers = 6;
        for (int i = 0; i < layers; i++) {
            float y = 0.3f + i * 0.75f;
            // Each higher disc is 6% narrower and 6 alpha points fainter, and alternate discs turn
            // the opposite way.
            float ring = r * (1f - i * 0.06f);
            float drift = 0.96f + 0.04f * Mth.sin(t * 0.05f + i);
            int a = (int) ((70 - i * 6) * fade);
            hRing(ps, vc, y, ring * drift * 0.55f, ring * drift, MIST, a, MIST, Math.max(8, a / 3), 40, t * (0.05f + i * 0.015f) * (i % 2 == 0 ? 1 : -1));
        }
    }

    /** Twin Lion Fists — two biting-beast disc claws held by the caster (owner-anchored). */
    private void twinLion(JutsuVfxEntity ent, PoseStack ps, MultiBufferSource buffers, VertexConsumer vc,
                          float t, float fade, float partial) {
        // Draws nothing when the owner is missing or not a LivingEntity, because the body yaw
        // below is needed.
        if (!(ent.owner() instanceof LivingEntity owner)) {
            return;
        }
        Vec3 anchor = owner.getPosition(partial);
        Vec3 centerW = ent.getPosition(partial);
        // Moves the origin from this entity to the owner's interpolated feet, so the hands follow
        // the caster between ticks.
        ps.translate(anchor.x - centerW.x, anchor.y - centerW.y, anchor.z - centerW.z);

        float yaw = Mth.lerp(partial, owner.yBodyRotO, owner.yBodyRot);
        float rad = (float) Math.toRadians(-yaw);
        // For body yaw in degrees this is (-sin yaw, 0, cos yaw). At yaw 0 that is (0, 0, 1), and
        // at yaw 90 it is (-1, 0, 0).
        Vec3 forward = new Vec3(-Math.sin(-rad), 0, Math.cos(-rad)); // ~ +z at yaw 0
        Vec3 right = new Vec3(-forward.z, 0, forward.x);             // ~ -x at yaw 0

        // Steps by 2, so only side -1 and side 1 run, one per hand. The sign also mirrors spin
        // direction and mane colour.
        for (int side = -1; side <= 1; side += 2) {
            Vec3 handCenter = forward.scale(0.42).add(right.scale(0.5 * side));
            ps.pushPose();
            ps.translate(handCenter.x, 1.05, handCenter.z);
            // The billboard is applied before the discs, so they face the camera. The Z spin on
            // line 318 comes after them and turns only the mane rays and the bite ring.
            ps.mulPose(entityRenderDispatcher.cameraOrientation());
            // Claw hand + bright central core + scrolling mane ripples.
            billboardDisk(ps, vc, 0.20f, CORE, (int) (235 * fade));
            billboardDisk(ps, vc, 0.34f, LAVENDER, (int) (90 * fade));
            ps.mulPose(Axis.ZP.rotationDegrees(t * 9f * side));
            for (int i = 0; i < 6; i++) {
                maneRay(ps, vc, i * 60f, 0.24f, 0.52f, side > 0 ? VIOLET : CYAN, (int) (150 * fade));
            }
            // Rhythmic bite — the inner jaw rings snap open and closed.
            float bite = 0.30f + 0.06f * Mth.sin(t * 0.55f + side);
            flatRing(ps, vc, bite * 0.86f, bite, 20, CORE, (int) (170 * fade));
            ps.popPose();
        }
    }

    // ---- Sage Equilibrium ----

    /** Tenseiga: Heavenly Body Reviving — a rising column of blue-white chakra around the caster. */
    private void tenseiganAura(PoseStack ps, VertexConsumer vc, float t, float fade) {
        for (int i = 0; i < 4; i++) {
            // The phases are staggered by a quarter. Each ring rises from 0 to 2.4 while shrinking
            // from 0.95 to 0.7. Its alpha reaches 0 at the top, so the wrap back to the ground is
            // not visible.
            float phase = ((t * 0.02f) + i / 4f) % 1f;
            float y = phase * 2.4f;
            float r = 0.95f - phase * 0.25f;
            int a = (int) (150 * fade * (1f - phase));
            hRing(ps, vc, y, r * 0.9f, r, CYAN, a, CORE, a / 3, 32, t * 0.2f);
        }
        for (int i = 0; i < 4; i++) {
            verticalRibbon(ps, vc, 0.8f, t * 4 + i * 90, 2.3f, CORE, (int) (130 * fade));
        }
        hRing(ps, vc, 0.05f, 0.7f, 1.15f, CYAN, (int) (120 * fade), CYAN, (int) (20 * fade), 40, t * 0.15f);
    }

    // ---- Element VFX kinds ----

    /** Frost Dome (Kirigakure) — wide translucent frost bubble + drifting ice motes. */
    private void frostDome(PoseStack ps, VertexConsumer vc, float r, float t, float fade) {
        for (int i = 0; i < 4; i++) {
            float lat = (float) Math.toRadians(10 + i * 20);
            float y = r * Mth.sin(lat);
            float ring = r * Mth.cos(lat);
            float dir = i % 2 == 0 ? 0.05f : -0.04f;
            // Eight segments give octagonal rings.
            hRing(ps, vc, y, ring * 0.90f, ring, ICE, (int) (110 * fade), ICE_DEEP, (int) (40 * fade), 8, t * dir);
        }
        for (int i = 0; i < 3; i++) {
            domeRibbon(ps, vc, r * 1.0f, t * 2f + i * 120, 16, CORE, (int) (150 * fade));
        }
        // Drifting ice motes rising inside the dome.
        for (int i = 0; i < 3; i++) {
            // Thirds-staggered rising loop, like the aura rings. Alpha reaches 0 at the top, which
            // hides the reset.
            float phase = ((t * 0.015f) + i / 3f) % 1f;
            float y = phase * r * 1.2f;
            int a = (int) (110 * fade * (1f - phase));
            hRing(ps, vc, y, r * (1.02f - phase * 0.3f), r * (1.10f - phase * 0.3f), ICE, a, ICE, a / 3, 24, 0f);
        }
        hRing(ps, vc, 0.04f, r * 0.85f, r * 1.15f, ICE, (int) (130 * fade), ICE_DEEP, (int) (30 * fade), 32, t * 0.08f);
    }

    /** Storm Vortex (Kumogakure) — rising violet cyclone + forked lightning. */
    private void stormVortex(PoseStack ps, VertexConsumer vc, float r, float t, float fade) {
        // Rising helix rings.
        for (int i = 0; i < 5; i++) {
            // Rings step up by 0.45r and narrow by 12% each.
            float y = 0.2f + i * (r * 0.45f);
            float ring = r * (1f - i * 0.12f);
            float dir = i % 2 == 0 ? 0.5f : -0.4f;
            hRing(ps, vc, y, ring * 0.8f, ring, STORM, (int) (95 * fade), STORM, (int) (25 * fade), 28, t * dir);
        }
        // Forked lightning spears (deterministic flash from time phase).
        for (int i = 0; i < 4; i++) {
            // The i * 37 offset gives each spear its own flash timing. Only one step in four
            // (flash & 3 == 0) draws a spear, and flash * 53 mod 360 sets its azimuth. For
            // example, at t = 10 the spear for i = 1 has flash 44 and is drawn at azimuth 172.
            int flash = (int) (t * 0.7f) + i * 37;
            if ((flash & 3) == 0) {
                float a = (flash * 53) % 360;
                verticalRibbon(ps, vc, r * 0.65f, a, r * 1.9f, STORM_BOLT, (int) (230 * fade));
            }
        }
        // Core lightning column.
        hRing(ps, vc, r * 2.0f, 0f, r * 0.5f, STORM, (int) (90 * fade), STORM, (int) (20 * fade), 24, t * 0.6f);
        hRing(ps, vc, 0.05f, r * 0.9f, r * 1.2f, STORM_BOLT, (int) (70 * fade), STORM, (int) (20 * fade), 32, -t * 0.3f);
    }

    /** Emerald Rings (Gaara) — metallic emerald ring ground pattern + pulsing crossed ribbons on the rim. */
    private void emeraldRing(PoseStack ps, VertexConsumer vc, float r, float t, float fade) {
        float y = 0.05f;
        // Metallic emerald rings + inscribed star.
        hRing(ps, vc, y, r * 0.92f, r, EMERALD, (int) (190 * fade), EMERALD_DEEP, (int) (120 * fade), 48, 0f);
        hRing(ps, vc, y, r * 0.55f, r * 0.60f, EMERALD, (int) (140 * fade), EMERALD_DEEP, (int) (80 * fade), 32, t * 0.02f);
        float ang = t * 0.008f;
        for (int i = 0; i < 8; i++) {
            float a = ang + (float) (i * Math.PI / 4);
            spoke(ps, vc, y + 0.01f, a, r * 0.20f, r * 0.90f, r * 0.015f, EMERALD, (int) (150 * fade));
        }
        // Pulsing crossed ribbons standing around the rim.
        for (int i = 0; i < 8; i++) {
            float base = (float) (i * Math.PI / 4) - ang;
            // Ribbon height factor swings between 0.2 and 1.0 of 0.55r, with each post out of
            // phase.
            float tilt = 0.6f + 0.4f * Mth.sin(t * 0.3f + i * 0.8f);
            float bx = Mth.cos(base) * r * 0.96f;
            float bz = Mth.sin(base) * r * 0.96f;
            ps.pushPose();
            ps.translate(bx, 0f, bz);
            // Two ribbons at 0° and 90° forming a cross standing on the ground.
            verticalRibbon(ps, vc, 0.06f, 0f, r * 0.55f * tilt, EMERALD, (int) (200 * fade));
            verticalRibbon(ps, vc, 0.06f, 90f, r * 0.55f * tilt, EMERALD, (int) (200 * fade));
            ps.popPose();
        }
    }

    /** Water Dragon technique — a forward dragon head with glowing eyes over a coiling water body. */
    private void waterDragon(JutsuVfxEntity ent, PoseStack ps, VertexConsumer vc, float r, float t, float fade) {
        ps.mulPose(Axis.YP.rotationDegrees(-ent.getYRot()));
        ps.mulPose(Axis.XP.rotationDegrees(ent.getXRot()));
        float length = r * 5.5f;
        // Coiling helical body.
        for (int i = 0; i < 3; i++) {
            helixStrand(ps, vc, length, r * 0.55f, 2.2f, t * 24f + i * 120f, r * 0.16f, WATER, (int) (185 * fade));
        }
        helixStrand(ps, vc, length * 0.9f, r * 0.30f, 2.8f, -t * 18f, r * 0.10f, CORE, (int) (200 * fade));
        helixStrand(ps, vc, length, r * 0.70f, 1.6f, t * 15f + 60f, r * 0.08f, WATER_DEEP, (int) (120 * fade));
        // Head — broad crest disc with a bright core and glowing eyes.
        aimDisk(ps, vc, 0.10f, r * 0.5f, WATER, (int) (200 * fade));
        aimDisk(ps, vc, 0.16f, r * 0.28f, CORE, (int) (230 * fade));
        for (int side = -1; side <= 1; side += 2) {
            ps.pushPose();
            // The eyes sit at ±0.2r sideways and 0.16r up. Their depth of 0.20 is fixed and does
            // not scale with r.
            ps.translate(side * r * 0.20f, r * 0.16f, 0.20f);
            aimDisk(ps, vc, 0.0f, r * 0.07f, DRAGON_EYE, (int) (255 * fade));
            ps.popPose();
        }
        // Maelstrom ring swirling around the head.
        aimRing(ps, vc, 0.05f, r * 0.55f, r * 0.70f, 12, WATER, (int) (150 * fade), t * 30f);
        aimRing(ps, vc, -length * 0.5f, r * 0.40f, r * 0.50f, 10, WATER_DEEP, (int) (90 * fade), -t * 20f);
    }

    /** Katon: Gokakyu — a blazing dragon head arcing forward, wrapped in flame rings. */
    private void fireWave(JutsuVfxEntity ent, PoseStack ps, VertexConsumer vc, float r, float p, float t, float fade) {
        ps.mulPose(Axis.YP.rotationDegrees(-ent.getYRot()));
        ps.mulPose(Axis.XP.rotationDegrees(ent.getXRot()));
        // The rings and core grow to 1.8 times their size by the end of the life.
        float grow = 1f + p * 0.8f;
        // Layered fire bands arcing outward (counter-rotating, gaining intensity).
        for (int i = 0; i < 4; i++) {
            float flick = 0.65f + 0.35f * Mth.sin(t * (0.8f + i * 0.17f) + i * 2.1f);
            float col = r * grow * (1f - i * 0.18f);
            aimRing(ps, vc, 0.15f - i * 0.35f, col * 0.78f, col, 14, i < 2 ? FIRE : FIRE_DEEP,
                    (int) (200 * fade * flick), t * (26 - i * 7) * (i % 2 == 0 ? 1 : -1));
        }
        // Blazing core.
        aimDisk(ps, vc, 0.2f, r * grow * 0.42f, CORE, (int) (240 * fade));
        aimDisk(ps, vc, 0.18f, r * grow * 0.60f, FIRE, (int) (160 * fade));
        // Dragon coil suggestion: three circling heads.
        for (int i = 0; i < 3; i++) {
            helixStrand(ps, vc, r * 3.0f, r * grow * 0.5f, 1.3f, t * 30f + i * 120f, r * 0.12f, FIRE_DEEP, (int) (140 * fade));
        }
    }

    /** Katon: Goka Mekkyaku — a widening spiral of flickering flame rings wrapped in fire helices. */
    private void fireSpiral(JutsuVfxEntity ent, PoseStack ps, VertexConsumer vc, float r, float p, float t, float fade) {
        ps.mulPose(Axis.YP.rotationDegrees(-ent.getYRot()));
        ps.mulPose(Axis.XP.rotationDegrees(ent.getXRot()));
        float grow = 1f + p * 0.6f;
        // Six rings widening along the spiral.
        for (int i = 0; i < 6; i++) {
            // Spreads the six rings evenly with f from 0 to 1, so the widest ring lies 3.2r along
            // -z.
            float f = i / 5f;
            float col = r * grow * (0.35f + f * 0.95f);
            float z = -f * r * 3.2f;
            float flick = 0.6f + 0.4f * Mth.sin(t * (1f + i * 0.2f) + i * 1.7f);
            aimRing(ps, vc, z, col * 0.55f, col, 16, i % 2 == 0 ? FIRE : FIRE_DEEP, (int) (200 * fade * flick),
                    t * 46f + i * 40f);
        }
        // Fire helices coiling around the spiral.
        for (int i = 0; i < 4; i++) {
            helixStrand(ps, vc, r * 3.4f, r * grow * 0.7f, 3.4f, t * 60f + i * 90f, r * 0.16f,
                    i % 2 == 0 ? FIRE : FIRE_DEEP, (int) (185 * fade));
        }
        // Bright core at the mouth.
        aimDisk(ps, vc, 0.2f, r * grow * 0.45f, CORE, (int) (235 * fade));
    }

    /** Katon: Housenka — continuous narrow flame stream from the mouth, widening slightly. */
    private void flameStream(JutsuVfxEntity ent, PoseStack ps, VertexConsumer vc, float r, float t, float fade) {
        ps.mulPose(Axis.YP.rotationDegrees(-ent.getYRot()));
        ps.mulPose(Axis.XP.rotationDegrees(ent.getXRot()));
        int rings = 24;
        float length = r * 9.5f;
        // With <= there are 25 slices, at f = 0 through f = 1.
        for (int i = 0; i <= rings; i++) {
            float f = (float) i / rings;
            float z = -f * length;
            // Width grows with f squared, from 0.35r at the mouth through 0.85r at f = 0.5 to
            // 2.35r at the tail.
            float col = r * (0.35f + f * f * 2.0f);
            float flick = 0.5f + 0.5f * Mth.sin(t * (1.3f + f * 3.5f) + i * 1.7f);
            // Only slices 0 to 5 (f < 0.22) use the core colour. Slice 6 is at f = 0.25.
            int[] c = f < 0.22f ? CORE : (i % 2 == 0 ? FIRE : FIRE_DEEP);
            aimDisk(ps, vc, z, col * 0.85f, c, (int) (120 * fade * flick));
            aimRing(ps, vc, z, col * 0.6f, col, 16, i % 2 == 0 ? FIRE : FIRE_DEEP, (int) (165 * fade * flick),
                    t * 18f * (i % 2 == 0 ? 1 : -1));
        }
        aimDisk(ps, vc, 0.05f, r * 0.5f, CORE, (int) (245 * fade));
        // Licking tongues.
        for (int i = 0; i < 4; i++) {
            helixStrand(ps, vc, length, r * 0.75f, 2.4f, t * 50f + i * 90f, r * 0.18f, FIRE, (int) (150 * fade));
        }
    }

    /** Fourth Hokage — rising furnace aura: fire pillars + heat-shimmer bands. */
    private void rageAura(PoseStack ps, VertexConsumer vc, float t, float fade) {
        for (int i = 0; i < 6; i++) {
            float flick = 0.6f + 0.4f * Mth.sin(t * (0.7f + i * 0.13f) + i * 1.9f);
            verticalRibbon(ps, vc, 0.75f, t * (5 + i) + i * 60, 1.9f + 0.3f * Mth.sin(t * 0.3f + i),
                    i % 2 == 0 ? FIRE_DEEP : CRIMSON, (int) (170 * fade * flick));
        }
        for (int i = 0; i < 3; i++) {
            // Thirds-staggered rising bands that fade to 0 at the top of their travel.
            float phase = ((t * 0.025f) + i / 3f) % 1f;
            float y = 0.3f + phase * 1.9f;
            int a = (int) (130 * fade * (1f - phase));
            hRing(ps, vc, y, 0.55f, 0.8f, FIRE, a, FIRE_DEEP, a / 3, 28, t * 0.4f);
        }
        hRing(ps, vc, 0.05f, 0.6f, 1.05f, CRIMSON, (int) (140 * fade), FIRE_DEEP, (int) (30 * fade), 36, t * 0.25f);
    }

    // ---- The Witcher signs ----

    /** Aard — a directed shockwave of rings travelling forward, with a fading core flash. */
    private void aardBlast(JutsuVfxEntity ent, PoseStack ps, VertexConsumer vc, float r, float p, float fade) {
        ps.mulPose(Axis.YP.rotationDegrees(-ent.getYRot()));
        ps.mulPose(Axis.XP.rotationDegrees(ent.getXRot()));
        float length = 5.0f;
        for (int i = 0; i < 4; i++) {
            // Four staggered rings; the last begins at p = 0.32. Each ring's alpha drops to 30% of
            // its start as lp reaches 1.
            float lp = Math.min(1f, p * 1.5f - i * 0.16f);
            if (lp <= 0) {
                continue;
            }
            float z = lp * length;
            float col = r * (0.5f + lp * 1.6f);
            int a = (int) (215 * fade * (1f - lp * 0.7f));
            aimRing(ps, vc, z, col * 0.8f, col, 20, i == 0 ? CORE : AARD, a, p * 60f + i * 25f);
        }
        aimDisk(ps, vc, 0.1f, r * 0.55f * (1f - p * 0.4f), CORE, (int) (235 * fade));
        // The outer flash widens from 0.57r to 1.52r and is fully transparent at p = 1.
        aimDisk(ps, vc, 0.08f, r * 0.95f * (0.6f + p), AARD, (int) (110 * fade * (1f - p)));
    }

    /** Quen — an amber shield bubble of faceted latitude rings and meridian ribbons. */
    private void quenShield(PoseStack ps, VertexConsumer vc, float r, float t, float fade) {
        for (int i = 0; i < 4; i++) {
            float lat = (float) Math.toRadians(10 + i * 20);
            float y = r * Mth.sin(lat);
            float ring = r * Mth.cos(lat);
            float dir = i % 2 == 0 ? 0.04f : -0.03f;
            // Six segments make each ring a hexagon, giving the faceted look.
            hRing(ps, vc, y, ring * 0.92f, ring, QUEN_AMBER, (int) (120 * fade), QUEN_AMBER_DEEP, (int) (45 * fade), 6, t * dir);
        }
        for (int i = 0; i < 6; i++) {
            domeRibbon(ps, vc, r * 1.0f, i * 60f + t * 0.5f, 8, QUEN_AMBER, (int) (150 * fade));
        }
        float pulse = 0.85f + 0.15f * Mth.sin(t * 0.2f);
        hRing(ps, vc, 0.05f, r * 0.85f * pulse, r * 1.1f * pulse, QUEN_AMBER, (int) (130 * fade), QUEN_AMBER_DEEP, (int) (30 * fade), 24, t * 0.1f);
    }

    /** Yrden — a violet trap circle with spokes, a pulsing hub and the five sign glyphs floating on its rim. */
    private void yrdenTrap(PoseStack ps, VertexConsumer vc, float r, float t, float fade) {
        float y = 0.05f;
        hRing(ps, vc, y, r * 0.92f, r, YRDEN, (int) (190 * fade), YRDEN_DEEP, (int) (120 * fade), 48, 0f);
        hRing(ps, vc, y, r * 0.55f, r * 0.62f, YRDEN, (int) (150 * fade), YRDEN_DEEP, (int) (90 * fade), 40, t * 0.02f);
        float ang = t * 0.01f;
        for (int i = 0; i < 6; i++) {
            float a = ang + (float) (i * Math.PI / 3);
            spoke(ps, vc, y + 0.01f, a, r * 0.15f, r * 0.9f, r * 0.02f, YRDEN, (int) (160 * fade));
        }
        for (int i = 0; i < 12; i++) {
            float a = -ang * 1.5f + (float) (i * Math.PI / 6);
            spoke(ps, vc, y + 0.005f, a, r * 0.62f, r * 0.9f, r * 0.008f, AXII_VIOLET, (int) (110 * fade));
        }
        float pulse = 0.7f + 0.3f * Mth.sin(t * 0.25f);
        hRing(ps, vc, y + 0.02f, 0f, r * 0.2f * pulse, YRDEN, (int) (200 * fade), YRDEN_DEEP, (int) (50 * fade), 24, 0f);
        // Bobbing camera-facing sign glyphs around the rim: soft glow + bright stroke.
        for (int i = 0; i < 5; i++) {
            float a = (float) (i * Math.PI * 2 / 5) + t * 0.01f;
            float gx = Mth.cos(a) * r * 0.95f;
            float gz = Mth.sin(a) * r * 0.95f;
            float bob = 0.55f + 0.1f * Mth.sin(t * 0.08f + i);
            ps.pushPose();
            ps.translate(gx, bob, gz);
            ps.mulPose(entityRenderDispatcher.cameraOrientation());
            drawGlyph(ps, vc, SIGN_GLYPHS[i], 0.26f, 0.07f, SIGN_COLORS[i], (int) (70 * fade));
            drawGlyph(ps, vc, SIGN_GLYPHS[i], 0.26f, 0.035f, SIGN_COLORS[i], (int) (230 * fade));
            ps.popPose();
        }
    }

    /** Axii — counter-rotating violet charm rings with rising ribbons and a pulsing centre. */
    private void axiiCharm(PoseStack ps, VertexConsumer vc, float r, float t, float fade) {
        hRing(ps, vc, 0f, r * 0.6f, r * 0.75f, AXII_VIOLET, (int) (180 * fade), AXII_VIOLET, (int) (40 * fade), 24, t * 0.8f);
        hRing(ps, vc, 0.15f, r * 0.45f, r * 0.58f, CORE, (int) (150 * fade), AXII_VIOLET, (int) (30 * fade), 20, -t * 0.6f);
        for (int i = 0; i < 4; i++) {
            verticalRibbon(ps, vc, r * 0.55f, t * 6 + i * 90, r * 0.9f, AXII_VIOLET, (int) (120 * fade));
        }
        float pulse = 0.7f + 0.3f * Mth.sin(t * 0.4f);
        hRing(ps, vc, 0.3f, 0f, r * 0.3f * pulse, CORE, (int) (160 * fade), AXII_VIOLET, (int) (40 * fade), 16, 0f);
    }

    /** The sign glyph for other players: the caster's sign traced as light, held in front of them,
     *  drifting up and fading as it hangs. Drawn as layered thick line segments camera-facing.
     *  The entity's radius carries the sign id. */
    private void witcherSignGlyph(JutsuVfxEntity ent, PoseStack ps, VertexConsumer vc, float t, float p, float fade) {
        // The radius is truncated and then clamped to 0..4, so radius 2.9 selects index 2. A
        // radius outside that range still picks the first or last glyph instead of indexing past
        // SIGN_GLYPHS.
        int signId = Math.max(0, Math.min(4, (int) ent.radius()));
        float[][] glyph = SIGN_GLYPHS[signId];
        int[] col = SIGN_COLORS[signId];
        // Held in light at eye level, drifting up slightly as it fades.
        ps.translate(0f, 1.3f + p * 0.9f, 0f);
        ps.mulPose(entityRenderDispatcher.cameraOrientation());
        int a = (int) (230 * fade * (1f - p * 0.4f));
        // The wide dim pass is drawn before the thin bright pass, so the bright stroke sits over
        // its own glow.
        drawGlyph(ps, vc, glyph, 0.55f, 0.09f, col, (int) (a * 0.3f));  // soft glow
        drawGlyph(ps, vc, glyph, 0.55f, 0.045f, col, a);                // bright stroke
    }

    /** Grasp of the Dead — studded death ring + reaching hands with trailing souls (all 360°). */
    private void graspOfDead(PoseStack ps, VertexConsumer vc, float r, float t, float fade) {
        float y = 0.05f;
        hRing(ps, vc, y, r * 0.9f, r, HADES_PURPLE, (int) (170 * fade), HADES_DARK, (int) (110 * fade), 48, 0f);
        hRing(ps, vc, y, r * 0.5f, r * 0.58f, HADES_PURPLE, (int) (130 * fade), HADES_DARK, (int) (80 * fade), 32, t * 0.02f);
        // Eight hands reach up from the ring, spread across the 360° arena and rising in
        // staggered waves; each orbits slowly.
        int hands = 8;
        for (int i = 0; i < hands; i++) {
            float a = (float) (i * Math.PI * 2 / hands) + t * 0.004f;
            // Hands rise in a sin(π · cycle) arc staggered by 1/8. At cycle 0 and 1 both the
            // height bonus and the alpha are 0, so each hand sinks out of sight before it
            // restarts.
            float cycle = ((t * 0.03f) + (float) i / hands) % 1f;
            float rise = Mth.sin(cycle * (float) Math.PI);
            float hx = Mth.cos(a) * r * 0.8f;
            float hz = Mth.sin(a) * r * 0.8f;
            ps.pushPose();
            ps.translate(hx, 0f, hz);
            // Reaching fingers + a soul wisp as fanned vertical ribbons.
            for (int f = -1; f <= 1; f++) {
                verticalRibbon(ps, vc, 0.06f, 90f + f * 22f, 0.35f + rise * 0.95f,
                        f == 0 ? SOUL_CYAN : HADES_PURPLE, (int) (185 * fade * rise));
            }
            ps.popPose();
        }
        float pulse = 0.7f + 0.3f * Mth.sin(t * 0.25f);
        hRing(ps, vc, y + 0.02f, 0f, r * 0.2f * pulse, SOUL_CYAN, (int) (150 * fade), HADES_DARK, (int) (40 * fade), 24, 0f);
    }

    /** Aegis of Light — a golden blessing dome with a rotating crown ring near its top. */
    private void aegisDome(PoseStack ps, VertexConsumer vc, float r, float t, float fade) {
        for (int i = 0; i < 4; i++) {
            float lat = (float) Math.toRadians(10 + i * 20);
            float y = r * Mth.sin(lat);
            float ring = r * Mth.cos(lat);
            float dir = i % 2 == 0 ? 0.05f : -0.04f;
            hRing(ps, vc, y, ring * 0.93f, ring, AEGIS_GOLD, (int) (120 * fade), AEGIS_GOLD_DEEP, (int) (45 * fade), 32, t * dir);
        }
        for (int i = 0; i < 8; i++) {
            domeRibbon(ps, vc, r * 1.0f, i * 45f + t * 0.6f, 6, AEGIS_GOLD, (int) (150 * fade));
        }
        // Crown: bright rotating ring above the caster.
        hRing(ps, vc, r * 0.95f, r * 0.2f, r * 0.32f, CORE, (int) (180 * fade), AEGIS_GOLD, (int) (120 * fade), 24, t * 0.4f);
        float pulse = 0.85f + 0.15f * Mth.sin(t * 0.2f);
        hRing(ps, vc, 0.05f, r * 0.85f * pulse, r * 1.12f * pulse, AEGIS_GOLD, (int) (130 * fade), AEGIS_GOLD_DEEP, (int) (30 * fade), 40, t * 0.1f);
    }

    /** Blessing nova: expanding golden ground rings + rising cleansing sparks. */
    private void blessingNova(PoseStack ps, VertexConsumer vc, float r, float p, float t, float fade) {
        // Three staggered nova rings expanding flat on the ground.
        for (int i = 0; i < 3; i++) {
            // Ring i starts 0.2 of scaled progress after ring i-1. Its alpha (1 - lp) is 0 once it
            // reaches full size.
            float lp = Math.min(1f, p * 1.4f - i * 0.20f);
            if (lp <= 0) {
                continue;
            }
            float col = r * (0.4f + lp * 2.2f);
            int a = (int) (200 * fade * (1f - lp));
            // Ring heights differ by 0.03 so overlapping rings never share one plane.
            hRing(ps, vc, 0.06f + i * 0.03f, col * 0.82f, col, i == 0 ? CORE : AEGIS_GOLD, a, AEGIS_GOLD, a / 3, 40, 0f);
        }
        // Cleansing sparks rising from the ground.
        for (int i = 0; i < 4; i++) {
            // Quarter-staggered sparks that fade out by the top of their rise at height 2.6.
            float phase = ((t * 0.04f) + i / 4f) % 1f;
            float y = phase * 2.6f;
            int a = (int) (150 * fade * (1f - phase));
            hRing(ps, vc, y, r * 0.5f * (1f - phase * 0.4f), r * 0.62f * (1f - phase * 0.4f), AEGIS_GOLD, a, CORE, a / 3, 24, t * 0.2f);
        }
        // Soft rising pillars (vertical ribbons).
        for (int i = 0; i < 4; i++) {
            verticalRibbon(ps, vc, 0.5f, t * 3 + i * 90, 2.4f, CORE, (int) (140 * fade));
        }
    }

    /**
     * One stroke of a glyph segment as a thick camera-facing quad (faces +z), scaled from the
     * unit-space segment {@code (x0,y0)-(x1,y1)} into a quad of ±thickness around the segment.
     */
    private static void glyphStroke(org.joml.Matrix4f pose, org.joml.Matrix3f nm, VertexConsumer vc,
                                    float x0, float y0, float x1, float y1,
                                    float size, float thick, int[] c, int a) {
        float ax = x0 * size, ay = y0 * size, bx = x1 * size, by = y1 * size;
        float dx = bx - ax, dy = by - ay;
        float len = Mth.sqrt(dx * dx + dy * dy);
        // Zero-length segments are skipped so the divide by len below never divides by zero.
        if (len < 1.0e-5f) {
            return;
        }
        // Perpendicular (px, py) offset for the stroke width, in the quad plane (z = 0).
        float px = -dy / len * thick, py = dx / len * thick;
        put(vc, pose, nm, ax - px, ay - py, 0f, c, a);
        put(vc, pose, nm, bx - px, by - py, 0f, c, a);
        put(vc, pose, nm, bx + px, by + py, 0f, c, a);
        put(vc, pose, nm, ax + px, ay + py, 0f, c, a);
    }

    /** Draws a glyph (unit-space segments) centered at the current transform's origin, all strokes
     *  co-planar at z = 0. */
    private static void drawGlyph(PoseStack ps, VertexConsumer vc, float[][] segs,
                                  float size, float thick, int[] c, int a) {
        org.joml.Matrix4f pose = ps.last().pose();
        org.joml.Matrix3f nm = ps.last().normal();
        for (float[] s : segs) {
            glyphStroke(pose, nm, vc, s[0], s[1], s[2], s[3], size, thick, c, Math.max(0, Math.min(255, a)));
        }
    }

    // ---- primitives ----

    /** Helical strip coiling backwards (-z) from the origin, fading toward its tail. */
    private static void helixStrand(PoseStack ps, VertexConsumer vc, float length, float coilR, float turns,
                                    float phaseDeg, float width, int[] c, int a) {
        var pose = ps.last().pose();
        var nm = ps.last().normal();
        int steps = 18;
        float phase = (float) Math.toRadians(phaseDeg);
        for (int i = 0; i < steps; i++) {
            float f0 = (float) i / steps;
            float f1 = (float) (i + 1) / steps;
            // 6.2831855f is 2π in float, so turns counts whole revolutions over the strand's
            // length.
            float a0 = phase + f0 * turns * 6.2831855f;
            float a1 = phase + f1 * turns * 6.2831855f;
            float x0 = Mth.cos(a0) * coilR;
            float y0 = Mth.sin(a0) * coilR;
            float z0 = -length * f0;
            float x1 = Mth.cos(a1) * coilR;
            float y1 = Mth.sin(a1) * coilR;
            float z1 = -length * f1;
            // Alpha falls linearly to 20% of a at the tail (f = 1).
            int al0 = (int) (a * (1f - f0 * 0.8f));
            int al1 = (int) (a * (1f - f1 * 0.8f));
            // The width offset is tangent to the coil circle, so the strip lies flat around the
            // helix rather than pointing outward.
            float px0 = -Mth.sin(a0) * width;
            float py0 = Mth.cos(a0) * width;
            float px1 = -Mth.sin(a1) * width;
            float py1 = Mth.cos(a1) * width;
            put(vc, pose, nm, x0 - px0, y0 - py0, z0, c, al0);
            put(vc, pose, nm, x1 - px1, y1 - py1, z1, c, al1);
            put(vc, pose, nm, x1 + px1, y1 + py1, z1, c, al1);
            put(vc, pose, nm, x0 + px0, y0 + py0, z0, c, al0);
        }
    }

    /** Emits one full-bright vertex with the given color and clamped alpha. */
    private static void put(VertexConsumer vc, Matrix4f pose, Matrix3f nm, float x, float y, float z, int[] c, int a) {
        // Clamping here lets callers pass negative or overlarge alphas. Every vertex gets the same
        // UV (0.5, 0.5), an up normal (0, 1, 0) and the FULL_BRIGHT light.
        VertexCompat.put(vc, pose, nm, x, y, z, c[0], c[1], c[2], Math.max(0, Math.min(255, a)), 0.5f, 0.5f,
                OverlayTexture.NO_OVERLAY, FULL_BRIGHT, 0f, 1f, 0f);
    }

    /** Horizontal ring at height @p y, with separate inner/outer colors and an optional shimmer phase (0 = none). */
    private static void hRing(PoseStack ps, VertexConsumer vc, float y, float inner, float outer, int[] cInner,
                              int aInner, int[] cOuter, int aOuter, int seg, float shimmer) {
        var pose = ps.last().pose();
        var nm = ps.last().normal();
        for (int i = 0; i < seg; i++) {
            double a0 = Math.PI * 2 * i / seg;
            double a1 = Math.PI * 2 * (i + 1) / seg;
            // Shimmer modulates alpha between 0.5 and 1.0 in three waves per revolution. Exactly 0
            // turns it off, so a static ring is uniform.
            float wave = shimmer == 0f ? 1f : 0.75f + 0.25f * Mth.sin((float) (a0 * 3.0) + shimmer);
            int ai = (int) (aInner * wave);
            int ao = (int) (aOuter * wave);
            float c0 = (float) Math.cos(a0);
            float s0 = (float) Math.sin(a0);
            float c1 = (float) Math.cos(a1);
            float s1 = (float) Math.sin(a1);
            // Each segment is one quad from inner to outer radius. When inner is 0 the inner edge
            // collapses and the ring becomes a filled disc. When seg is 0 nothing is drawn.
            put(vc, pose, nm, c0 * inner, y, s0 * inner, cInner, ai);
            put(vc, pose, nm, c1 * inner, y, s1 * inner, cInner, ai);
            put(vc, pose, nm, c1 * outer, y, s1 * outer, cOuter, ao);
            put(vc, pose, nm, c0 * outer, y, s0 * outer, cOuter, ao);
        }
    }

    /** Ring in the local XY plane at depth @p z, rotated by @p spinDeg; inner edge at half alpha. */
    private static void aimRing(PoseStack ps, VertexConsumer vc, float z, float inner, float outer, int seg,
                                int[] c, int a, float spinDeg) {
        var pose = ps.last().pose();
        var nm = ps.last().normal();
        float spin = (float) Math.toRadians(spinDeg);
        for (int i = 0; i < seg; i++) {
            double a0 = spin + Math.PI * 2 * i / seg;
            double a1 = spin + Math.PI * 2 * (i + 1) / seg;
            // The inner edge is drawn at half alpha, so rings brighten outward.
            put(vc, pose, nm, (float) Math.cos(a0) * inner, (float) Math.sin(a0) * inner, z, c, a / 2);
            put(vc, pose, nm, (float) Math.cos(a1) * inner, (float) Math.sin(a1) * inner, z, c, a / 2);
            put(vc, pose, nm, (float) Math.cos(a1) * outer, (float) Math.sin(a1) * outer, z, c, a);
            put(vc, pose, nm, (float) Math.cos(a0) * outer, (float) Math.sin(a0) * outer, z, c, a);
        }
    }

    /** Square in the local XY plane at depth @p z. */
    private static void aimDisk(PoseStack ps, VertexConsumer vc, float z, float size, int[] c, int a) {
        var pose = ps.last().pose();
        var nm = ps.last().normal();
        put(vc, pose, nm, -size, -size, z, c, a);
        put(vc, pose, nm, size, -size, z, c, a);
        put(vc, pose, nm, size, size, z, c, a);
        put(vc, pose, nm, -size, size, z, c, a);
    }

    /** Flat radial strip at height @p y from radius @p r0 to @p r1, brighter at the outer end. */
    private static void spoke(PoseStack ps, VertexConsumer vc, float y, float angle, float r0, float r1,
                              float halfWidth, int[] c, int a) {
        var pose = ps.last().pose();
        var nm = ps.last().normal();
        float ca = Mth.cos(angle);
        float sa = Mth.sin(angle);
        float px = -sa * halfWidth;
        float pz = ca * halfWidth;
        // The width is laid perpendicular to the spoke in the XZ plane, so the strip is 2 *
        // halfWidth wide. Its inner end is drawn at half alpha.
        put(vc, pose, nm, ca * r0 - px, y, sa * r0 - pz, c, a / 2);
        put(vc, pose, nm, ca * r0 + px, y, sa * r0 + pz, c, a / 2);
        put(vc, pose, nm, ca * r1 + px, y, sa * r1 + pz, c, a);
        put(vc, pose, nm, ca * r1 - px, y, sa * r1 - pz, c, a);
    }

    /** Meridian ribbon on a dome of radius @p r, from near the ground to near the top, fading upward. */
    private static void domeRibbon(PoseStack ps, VertexConsumer vc, float r, float azimuthDeg, float widthDeg, int[] c,
                                   int a) {
        var pose = ps.last().pose();
        var nm = ps.last().normal();
        int steps = 14;
        float az = (float) Math.toRadians(azimuthDeg);
        float halfW = (float) Math.toRadians(widthDeg) * 0.5f;
        for (int i = 0; i < steps; i++) {
            // Latitudes run from 4° to 86° in 14 slices, leaving gaps at the ground and the pole.
            // Alpha falls to 35% at the top slice.
            float lat0 = (float) Math.toRadians(4f + 82f * i / steps);
            float lat1 = (float) Math.toRadians(4f + 82f * (i + 1) / steps);
            int a0 = (int) (a * (1f - (float) i / steps * 0.65f));
            int a1 = (int) (a * (1f - (float) (i + 1) / steps * 0.65f));
            emitDomeQuad(vc, pose, nm, r, lat0, lat1, az, halfW, c, a0, a1);
        }
    }

    private static void emitDomeQuad(VertexConsumer vc, Matrix4f pose, Matrix3f nm, float r, float lat0, float lat1,
                                     float az, float halfW, int[] c, int a0, int a1) {
        // Height r sin(lat) with ring radius r cos(lat) keeps every vertex on a sphere of radius
        // r.
        float y0 = r * Mth.sin(lat0);
        float y1 = r * Mth.sin(lat1);
        float r0 = r * Mth.cos(lat0);
        float r1 = r * Mth.cos(lat1);
        put(vc, pose, nm, Mth.cos(az - halfW) * r0, y0, Mth.sin(az - halfW) * r0, c, a0);
        put(vc, pose, nm, Mth.cos(az - halfW) * r1, y1, Mth.sin(az - halfW) * r1, c, a1);
        put(vc, pose, nm, Mth.cos(az + halfW) * r1, y1, Mth.sin(az + halfW) * r1, c, a1);
        put(vc, pose, nm, Mth.cos(az + halfW) * r0, y0, Mth.sin(az + halfW) * r0, c, a0);
    }

    /**
     * Vertical strip at radial distance @p r and azimuth @p azimuthDeg, spanning 10° of arc and
     * rising from just above the ground to @p height; bright at the bottom, fading to transparent.
     */
    private static void verticalRibbon(PoseStack ps, VertexConsumer vc, float r, float azimuthDeg, float height,
                                       int[] c, int a) {
        var pose = ps.last().pose();
        var nm = ps.last().normal();
        float az = (float) Math.toRadians(azimuthDeg);
        // A half-width of 5° gives the 10° arc. The top vertices have alpha 0, so the ribbon fades
        // out upward from y = 0.1.
        float halfW = (float) Math.toRadians(5.0);
        float xa = Mth.cos(az - halfW) * r;
        float za = Mth.sin(az - halfW) * r;
        float xb = Mth.cos(az + halfW) * r;
        float zb = Mth.sin(az + halfW) * r;
        put(vc, pose, nm, xa, 0.1f, za, c, a);
        put(vc, pose, nm, xb, 0.1f, zb, c, a);
        put(vc, pose, nm, xb, height, zb, c, 0);
        put(vc, pose, nm, xa, height, za, c, 0);
    }

    /** Square in the local XY plane at the current transform's origin (camera-facing after billboard). */
    private static void billboardDisk(PoseStack ps, VertexConsumer vc, float size, int[] c, int a) {
        var pose = ps.last().pose();
        var nm = ps.last().normal();
        put(vc, pose, nm, -size, -size, 0, c, a);
        put(vc, pose, nm, size, -size, 0, c, a);
        put(vc, pose, nm, size, size, 0, c, a);
        put(vc, pose, nm, -size, size, 0, c, a);
    }

    /** Flat ring in the local XY plane at the current transform's origin (camera-facing after billboard). */
    private static void flatRing(PoseStack ps, VertexConsumer vc, float inner, float outer, int seg, int[] c, int a) {
        var pose = ps.last().pose();
        var nm = ps.last().normal();
        for (int i = 0; i < seg; i++) {
            double a0 = Math.PI * 2 * i / seg;
            double a1 = Math.PI * 2 * (i + 1) / seg;
            put(vc, pose, nm, (float) Math.cos(a0) * inner, (float) Math.sin(a0) * inner, 0, c, a / 2);
            put(vc, pose, nm, (float) Math.cos(a1) * inner, (float) Math.sin(a1) * inner, 0, c, a / 2);
            put(vc, pose, nm, (float) Math.cos(a1) * outer, (float) Math.sin(a1) * outer, 0, c, a);
            put(vc, pose, nm, (float) Math.cos(a0) * outer, (float) Math.sin(a0) * outer, 0, c, a);
        }
    }

    /**
     * One radial rune-mane ray drawn in the local XY plane at the current transform (call under
     * a billboarded pose for a face-on mane). Bright tapered quad from @p r0 to @p r1.
     */
    private static void maneRay(PoseStack ps, VertexConsumer vc, float angleDeg,
                                float r0, float r1, int[] c, int a) {
        var pose = ps.last().pose();
        var nm = ps.last().normal();
        float ray = (float) Math.toRadians(angleDeg);
        float dx = Mth.cos(ray);
        float dy = Mth.sin(ray);
        float px = -dy;
        float py = dx;
        // Half-widths taper from 0.09 at r0 to 0.015 at the tip, and the tip alpha is a / 4.
        float wBase = 0.09f;
        float wTip = 0.015f;
        put(vc, pose, nm, dx * r0 - px * wBase, dy * r0 - py * wBase, 0, c, a);
        put(vc, pose, nm, dx * r0 + px * wBase, dy * r0 + py * wBase, 0, c, a);
        put(vc, pose, nm, dx * r1 + px * wTip, dy * r1 + py * wTip, 0, c, a / 4);
        put(vc, pose, nm, dx * r1 - px * wTip, dy * r1 - py * wTip, 0, c, a / 4);
    }

    @Override
    public ResourceLocation getTextureLocation(JutsuVfxEntity ent) {
        return TEXTURE;
    }

    // ---- Resonance VFX kinds ----

    private static final int[] HOLY = {0xFF, 0xF4, 0xCD};      // warm celestial white
    private static final int[] HOLY_DEEP = {0xEC, 0xC4, 0x5C}; // golden ember edge

    /** Solar Smite — a divine pillar crashing down (p=0..1) then impact rings. */
    private void smitePillar(PoseStack ps, VertexConsumer vc, float r, float t, float p, float fade) {
        // The beam descends over the first third of the cast, then holds.
        float drop = Math.min(1f, p * 3f);
        float beamLen = 7f * drop;
        int a = (int) (215 * fade);
        // Light column: a sphere stretched along the beam axis.
        ps.pushPose();
        ps.translate(0f, beamLen * 0.5f, 0f);
        // Scales y so the sphere of radius 0.42r becomes a column 0.42 * beamLen tall, centred by
        // the translate at half the beam. The 0.01 floor avoids dividing by zero when r is 0. At p
        // = 0 the column has zero height.
        ps.scale(1f, beamLen / Math.max(0.01f, r * 2f), 1f);
        ChakraShapes.sphere(ps, vc, r * 0.42f, 6, 16, t * 0.02f, HOLY[0], HOLY[1], HOLY[2], a, FULL_BRIGHT);
        ps.popPose();
        // Impact ground rings expanding from the strike point.
        for (int i = 0; i < 3; i++) {
            // Each ring starts 0.12 of progress after the one before, and its alpha falls to 0 as
            // lp reaches 1.
            float lp = Math.max(0f, p - i * 0.12f);
            float g = r * (0.5f + lp * 1.7f);
            ps.pushPose();
            ps.translate(0f, 0.05f + i * 0.04f, 0f);
            // Turns the ring onto the ground plane, as with the other flat shockwave rings here.
            ps.mulPose(Axis.XP.rotationDegrees(90f));
            ChakraShapes.ring(ps, vc, g * 0.82f, g, 26, t * 0.02f, HOLY_DEEP[0], HOLY_DEEP[1], HOLY_DEEP[2],
                    (int) (a * (1f - lp) * 0.8f), FULL_BRIGHT);
            ps.popPose();
        }
    }

    /** Radiant Prominence — a soft blooming sun that opens over the caster. */
    private void healingBloom(PoseStack ps, VertexConsumer vc, float r, float t, float p, float fade) {
        // Eases in with a sine and reaches 1 at p ≈ 0.714. For example, p ≈ 0.357 gives sin(π/4) ≈
        // 0.707.
        float bloom = Mth.sin(Math.min(1f, p * 1.4f) * (float) (Math.PI / 2));
        int a = (int) (160 * fade * (1f - p * 0.5f));
        // Solid warm core + rotating hovering rays, lifted to roughly chest height.
        ps.pushPose();
        ps.translate(0f, 0.9f, 0f);
        // Squashes the sphere to 70% height.
        ps.scale(1f, 0.7f, 1f); // flattened, not a round orb
        ChakraShapes.sphere(ps, vc, r * bloom, 10, 20, t * 0.01f, HOLY[0], HOLY[1], HOLY[2], (int) (a * 0.45f), FULL_BRIGHT);
        ps.popPose();
        for (int i = 0; i < 4; i++) {
            ps.pushPose();
            ps.translate(0f, 0.6f, 0f);
            ps.mulPose(Axis.YP.rotationDegrees(i * 45f + t * 0.4f));
            // The tilt opens from 70° at bloom 0 to 25° at full bloom.
            ps.mulPose(Axis.XP.rotationDegrees(70f - bloom * 45f));
            ChakraShapes.ring(ps, vc, r * bloom * 0.7f, r * bloom * 0.92f, 22, 0f, HOLY_DEEP[0], HOLY_DEEP[1], HOLY_DEEP[2], a, FULL_BRIGHT);
            ps.popPose();
        }
    }

    /** Tiger's Challenge — a wide roar-wave sweep from the caster. */
    private void challengeWave(PoseStack ps, VertexConsumer vc, float r, float t, float p, float fade) {
        // Sweeps from 0.25r at p = 0 to 2r at p = 1. The alpha on the next line reaches 0 at the
        // same moment.
        float sweep = r * (0.25f + p * 1.75f);
        int a = (int) (200 * fade * (1f - p));
        // Flat shockwave rings expanding outward on the ground.
        ps.pushPose();
        ps.translate(0f, 0.08f, 0f);
        ps.mulPose(Axis.XP.rotationDegrees(90f));
        ChakraShapes.ring(ps, vc, sweep * 0.78f, sweep, 34, t * 0.03f, HOLY[0], HOLY[1], HOLY[2], a, FULL_BRIGHT);
        ChakraShapes.ring(ps, vc, sweep * 0.55f, sweep * 0.68f, 28, -t * 0.02f, HOLY_DEEP[0], HOLY_DEEP[1], HOLY_DEEP[2], (int) (a * 0.6f), FULL_BRIGHT);
        ps.popPose();
    }

    /** Judgement Hammer — a solid hammer slamming down on the target + a spacetime-crush ring. */
    private void judgementHammer(PoseStack ps, VertexConsumer vc, float r, float t, float p, float fade) {
        float fall = Math.min(1f, p * 2.2f); // reaches 1 a little before the halfway point
        // Starts 6.5 above the strike point and lands once fall reaches 1.
        float y = 6.5f * (1f - fall);        // descends toward the impact point
        int a = (int) (235 * fade);
        ps.pushPose();
        ps.translate(0f, y + 1.0f, 0f);
        ps.mulPose(Axis.YP.rotationDegrees(t * 3f)); // the hammer turns slowly
        // Hammer head: a squashed divine block.
        ps.pushPose();
        ps.scale(1f, 0.55f, 1f);
        ChakraShapes.sphere(ps, vc, r * 0.85f, 8, 14, 0f, HOLY[0], HOLY[1], HOLY[2], a, FULL_BRIGHT);
        ps.popPose();
        // Handle.
        ps.pushPose();
        ps.translate(0f, r * 1.5f, 0f);
        ps.scale(1f, 3.2f, 1f);
        ChakraShapes.sphere(ps, vc, r * 0.18f, 6, 10, 0f, HOLY_DEEP[0], HOLY_DEEP[1], HOLY_DEEP[2], (int) (a * 0.9f), FULL_BRIGHT);
        ps.popPose();
        // The outer push holds the hammer's lift and spin. It is popped here so the aftershock
        // ring stays at ground level and unrotated.
        ps.popPose();
        // Crushing aftershock ring once the hammer lands.
        if (fall >= 1.0f) {
            // The ring appears when fall first hits 1, at p ≈ 0.4545, with radius about 1.01r. It
            // widens to 2.65r at p = 1 while its alpha falls to 0.
            float shock = r * (1f + (p - 0.45f) * 3f);
            ps.pushPose();
            ps.translate(0f, 0.06f, 0f);
            ps.mulPose(Axis.XP.rotationDegrees(90f));
            ChakraShapes.ring(ps, vc, shock * 0.8f, shock, 30, 0f, HOLY[0], HOLY[1], HOLY[2], (int) (a * (1f - p)), FULL_BRIGHT);
            ps.popPose();
        }
    }

    /** Avatar's Halo — a rotating golden ring over the head. */
    private void avatarHalo(PoseStack ps, VertexConsumer vc, float r, float t, float fade) {
        int a = (int) (200 * fade);
        ps.pushPose();
        ps.translate(0f, 2.35f, 0f); // above the head
        // A 78° tilt around X, followed by a slow spin about the tilted axis.
        ps.mulPose(Axis.XP.rotationDegrees(78f));
        ps.mulPose(Axis.YP.rotationDegrees(t * 1.4f));
        ChakraShapes.ring(ps, vc, r * 0.42f, r * 0.55f, 24, t * 0.02f, HOLY[0], HOLY[1], HOLY[2], a, FULL_BRIGHT);
        ps.popPose();
    }
}
