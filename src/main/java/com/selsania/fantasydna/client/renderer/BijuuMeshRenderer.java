/*
 * Renders tailed-beast entities by re-emitting baked item-model quads instead of a GeckoLib
 * skeleton. Types without a BijuuMeshProfile fall back to GeckoLib. render stacks body yaw, death
 * topple, hurt recoil, ground lift, sway, walk pitch, bob and breathing scale, then draws one of
 * two things. It either draws a baked walk key-frame picked from the walk-animation position, or a
 * single mesh whose vertices are swayed each frame. The static helpers look models up by name
 * through the platform's inventoryModel in the fantasydna namespace and write into the cutout
 * block sheet buffer, so each name built here has to match a loaded model.
 */
package com.selsania.fantasydna.client.renderer;

import com.selsania.fantasydna.client.model.BijuuModel;
import com.selsania.fantasydna.entity.BijuuEntity;
import com.selsania.fantasydna.platform.PlatformServices;
import com.selsania.fantasydna.platform.RenderCompat;
import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;
import com.mojang.math.Axis;

import java.util.List;

import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.Sheets;
import net.minecraft.client.renderer.block.model.BakedQuad;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.client.resources.model.BakedModel;
import net.minecraft.client.resources.model.ModelManager;
import net.minecraft.client.resources.model.ModelResourceLocation;
import net.minecraft.core.Vec3i;
import net.minecraft.util.Mth;
import net.minecraft.util.RandomSource;

import org.joml.Matrix3f;
import org.joml.Matrix4f;

import software.bernie.geckolib.renderer.GeoEntityRenderer;

// Entity renderer for tailed beasts: procedural baked meshes (or Gecko fallback).
public class BijuuMeshRenderer extends GeoEntityRenderer<BijuuEntity> {

    public static final String[] MESH_IDS = {
            "shukaku","matatabi","isobu","son_goku","kokuo",
            "saiken","chomei","gyuki","kurama","ten_tails"
    };
    /**
     * Used only by the GeckoLib fallback; the baked path takes its scale from the profile.
     */
    private static final float TEN_TAILS_SCALE = 1.68f;

    /** Beasts that swap baked mesh frames while walking. */
    public static final String[] ANIMATED_IDS = {
            "ten_tails","shukaku","matatabi","son_goku","kurama","kokuo",
            "isobu","saiken","chomei","gyuki"
    };

    /**
     * Walk-cycle frame count per beast: Isobu, Saiken, Chomei and Gyuki use 6 baked frames,
     * every other beast uses 10.
     */
    public static int walkFrames(String id) {
        return switch (id) {
            case "isobu", "saiken", "chomei", "gyuki" -> 6;
            default -> 10;
        };
    }

    /**
     * Linear scan of ANIMATED_IDS. A match makes render draw snapped walk frames instead of the
     * swayed single mesh.
     */
    public static boolean hasBakedWalk(String id) {
        for (String a : ANIMATED_IDS) if (a.equals(id)) return true;
        return false;
    }

    private final RandomSource random = RandomSource.create();

    public BijuuMeshRenderer(EntityRendererProvider.Context context) {
        super(context, new BijuuModel());
        // Starting value only; render overwrites it each frame from the profile or the fallback.
        this.shadowRadius = 1.8f;
    }

    @Override
    public void render(BijuuEntity entity, float entityYaw, float partialTick, PoseStack poseStack, MultiBufferSource buffer, int packedLight) {
        // Profiles match by enum constant name, so a BijuuType without a same-named profile yields
        // null and takes the GeckoLib path.
        BijuuMeshProfile profile = BijuuMeshProfile.of(entity.getBijuuType());
        if (profile == null) {
            renderGeckoFallback(entity, entityYaw, partialTick, poseStack, buffer, packedLight);
            return;
        }
        // Shadow grows with mesh size but caps at 3.5. With the current profiles every beast hits
        // the cap; even MATATABI gives 7.4 × 1.5 × 0.55 ≈ 6.1.
        this.shadowRadius = Math.min(3.5f, profile.meshScale * 0.55f);

        // ── animate the mesh so it doesn't read as a static statue ──
        float age = entity.tickCount + partialTick;
        // Turns walk speed into a 0..1 weight. A speed of 0.2 gives 0.64, and anything above about
        // 0.31 saturates at 1.
        float move = Math.min(1f, entity.walkAnimation.speed(partialTick) * 3.2f);
        // The accumulated limb-swing position drives both the bob and which baked walk frame is
        // shown.
        float swing = entity.walkAnimation.position(partialTick);

        poseStack.pushPose();
        // Lerps between the previous and current body yaw so turning doesn't step at tick rate.
        // The yaw is negated and the profile's yawOffset added, which is 0 for all current
        // profiles.
        float yaw = Mth.rotLerp(partialTick, entity.yBodyRotO, entity.yBodyRot);
        poseStack.mulPose(Axis.YP.rotationDegrees(-yaw + profile.yawOffset));

        // Death: topple over.  Hurt: recoil shudder.
        if (entity.deathTime > 0) {
            // Rolls to the full 82° after 18 death ticks; at deathTime 9 the roll is 41°.
            float fall = Math.min(1f, entity.deathTime / 18f);
            poseStack.mulPose(Axis.ZP.rotationDegrees(fall * 82f));
        }
        if (entity.hurtTime > 0) {
            // The side shake's amplitude is hurtTime / 10, so at hurtTime 10 it can shift up to
            // 0.08 and it shrinks as hurtTime falls.
            float recoil = Mth.sin(entity.hurtTime * 1.4f) * (entity.hurtTime / 10f);
            poseStack.translate(recoil * 0.08f, 0, 0);
        }

        // Idle sway roll + walk pitch + bob.
        poseStack.translate(0, profile.meshScale * profile.groundLift, 0);
        // The preceding lift is meshScale × groundLift, e.g. KURAMA 17.25 × 0.46 ≈ 7.9 units. Then
        // comes an idle roll of up to ±1.6° that runs even when standing still.
        poseStack.mulPose(Axis.ZP.rotationDegrees(Mth.sin(age * 0.045f) * 1.6f));
        // Pitch and bob both scale by move, so a standing beast gets neither. The bob peaks at
        // 0.12 units and comes before the scale, so mesh size doesn't enlarge it.
        poseStack.mulPose(Axis.XP.rotationDegrees(Mth.cos(swing * 0.6f) * move * 4f));
        poseStack.translate(0, Math.abs(Mth.sin(swing * 0.6f)) * move * 0.12f, 0);
        poseStack.mulPose(Axis.XP.rotationDegrees(-move * 6f)); // lean forward into the stride

        // Breathing pulses the final scale by ±2%, so KURAMA's 17.25 ranges from about 16.9 to
        // 17.6.
        float breathe = profile.meshScale * (1f + Mth.sin(age * 0.08f) * 0.020f);
        poseStack.scale(breathe, breathe, breathe);

        String mesh = entity.getBijuuType().id();
        // Ids in ANIMATED_IDS take the snapped key-frame path. The swayed single mesh below runs
        // only for an id missing from that list.
        if (hasBakedWalk(mesh)) {
            // Snap to a baked locomotion key-frame.
            drawWalkFrame(mesh, walkFrame(mesh, swing), poseStack, buffer, packedLight);
        } else {
            renderAnimatedMesh(mesh, poseStack, buffer, packedLight, age, move);
        }
        poseStack.popPose();
    }

    /** Which baked walk frame to show, from the leg-swing phase (per-beast count via walkFrames). */
    public static int walkFrame(String id, float swing) {
        int n = walkFrames(id);
        // Advances 1.6 frames per unit of swing. At swing 7.0, floor(11.2) = 11, which is frame 1
        // of 10, or frame 5 for a 6-frame beast such as isobu.
        int f = Mth.floor(swing * 1.6f) % n;
        // Java's % keeps the dividend's sign, so a negative swing gives a negative remainder;
        // adding n wraps -3 to 7 for 10 frames.
        return f < 0 ? f + n : f;
    }

    /** Draw one baked walk key-frame mesh (bijuu_<id>_anim_f<frame>) — no procedural warp. */
    public static void drawWalkFrame(String id, int frame, PoseStack poseStack,
                                      MultiBufferSource buffer, int packedLight) {
        // For kurama at frame 3 this looks up bijuu_kurama_anim_f3, so every index walkFrames
        // allows needs a model.
        drawBakedMesh("bijuu_" + id + "_anim_f" + frame, poseStack, buffer, packedLight);
    }

    /**
     * Draw a baked mesh frame blended toward the NEXT frame by {@code phase}'s fractional part, so
     * locomotion glides between keyframes instead of popping. {@code prefix + i} are the flattened
     * mesh models, {@code frames} of them (e.g. one crawl cycle). Silently falls back to a snapped
     * frame if the variants don't line up.
     */
    public static void drawInterpolatedFrame(String prefix, float phase, int frames,
            PoseStack stack, MultiBufferSource buffer, int light) {
        // frames must be positive, since floorMod by zero throws. Phase 4.25 over 6 frames gives f
        // = 4 and t = 0.25 toward frame 5, and phase 5.5 blends frame 5 into frame 0.
        int f = Math.floorMod(Mth.floor(phase), frames);
        float t = phase - Mth.floor(phase);
        ModelManager mm = Minecraft.getInstance().getModelManager();
        RenderCompat render = PlatformServices.render();
        // Both frames are fetched with the same fixed seed, so any random choice inside getQuads
        // resolves alike for the pair being blended.
        List<BakedQuad> a = mm.getModel(render.inventoryModel("fantasydna", prefix + f))
                .getQuads(null, null, RandomSource.create(42L));
        List<BakedQuad> b = mm.getModel(render.inventoryModel("fantasydna", prefix + ((f + 1) % frames)))
                .getQuads(null, null, RandomSource.create(42L));
        // Blending needs index i to be the same face in both frames: equal quad counts, equal
        // vertex array lengths and identical UVs per vertex.
        boolean ok = a.size() == b.size();
        for (int i = 0; ok && i < a.size(); i++) {
            int[] va = a.get(i).getVertices(), vb = b.get(i).getVertices();
            ok = va.length == vb.length;
            // Each vertex takes 8 ints; slots 0-2 are position floats and slots 4-5 the UV.
            for (int v = 0; ok && v < va.length; v += 8)
                ok = va[v + 4] == vb[v + 4] && va[v + 5] == vb[v + 5]; // matching UVs (same cuboids)
        }
        if (!ok) { drawBakedMesh(prefix + f, stack, buffer, light); return; }
        var vc = buffer.getBuffer(Sheets.cutoutBlockSheet());
        for (int i = 0; i < a.size(); i++) {
            int[] va = a.get(i).getVertices(), vb = b.get(i).getVertices();
            // Only positions are lerped. The face direction and UVs come from frame a, so normals
            // stay flat per face.
            Vec3i dir = a.get(i).getDirection().getNormal();
            for (int v = 0; v < va.length; v += 8) {
                // Colour is forced to opaque white and light comes from the caller, so any tint or
                // light baked into the quad data is ignored.
                VertexCompat.put(vc, stack.last().pose(), stack.last().normal(),
                        Mth.lerp(t, Float.intBitsToFloat(va[v]),     Float.intBitsToFloat(vb[v])),
                        Mth.lerp(t, Float.intBitsToFloat(va[v + 1]), Float.intBitsToFloat(vb[v + 1])),
                        Mth.lerp(t, Float.intBitsToFloat(va[v + 2]), Float.intBitsToFloat(vb[v + 2])),
                        0xFF, 0xFF, 0xFF, 0xFF,
                        Float.intBitsToFloat(va[v + 4]), Float.intBitsToFloat(va[v + 5]),
                        OverlayTexture.NO_OVERLAY, light, dir.getX(), dir.getY(), dir.getZ());
            }
        }
    }

    /** Re-emit a baked model as flat cutout quads with its UVs. */
    public static void drawBakedMesh(String name, PoseStack poseStack, MultiBufferSource buffer, int packedLight) {
        // Emits the quads as stored, with no blending or displacement. As in the interpolated
        // path, colour is forced to white and packedLight replaces the baked light.
        ModelResourceLocation loc = PlatformServices.render().inventoryModel("fantasydna", name);
        BakedModel model = Minecraft.getInstance().getModelManager().getModel(loc);
        var vc = buffer.getBuffer(Sheets.cutoutBlockSheet());
        Matrix4f pose = poseStack.last().pose();
        Matrix3f normal = poseStack.last().normal();
        RandomSource rand = RandomSource.create();
        for (BakedQuad quad : model.getQuads(null, null, rand)) {
            int[] data = quad.getVertices();
            Vec3i dir = quad.getDirection().getNormal();
            // 32 ints gives 4 vertices.
            int vertexCount = data.length / 8;
            for (int v = 0; v < vertexCount; v++) {
                int o = v * 8;
                VertexCompat.put(vc, pose, normal,
                        Float.intBitsToFloat(data[o]),     Float.intBitsToFloat(data[o + 1]), Float.intBitsToFloat(data[o + 2]),
                        0xFF, 0xFF, 0xFF, 0xFF,
                        Float.intBitsToFloat(data[o + 4]), Float.intBitsToFloat(data[o + 5]),
                        OverlayTexture.NO_OVERLAY, packedLight, dir.getX(), dir.getY(), dir.getZ());
            }
        }
    }

    /** Re-emit one of the procedural-ring meshes (bijuu_<id>) with tentacle sway animation. */
    private void renderAnimatedMesh(String id, PoseStack poseStack, MultiBufferSource buffer,
                                     int packedLight, float age, float move) {
        // Passes this renderer's own RandomSource to the static helper's getQuads call.
        drawAnimatedMesh(id, poseStack, buffer, packedLight, age, move, random);
    }

    /**
     * Draw a procedural-ring beast mesh with tentacle/limb sway and locomotion flap, so it reads as
     * a living bijuu rather than a static statue.
     */
    public static void drawAnimatedMesh(String id, PoseStack poseStack, MultiBufferSource buffer,
                                         int packedLight, float age, float move, RandomSource random) {
        // Unlike the walk frames, this reads the single model bijuu_<id> with no frame suffix.
        ModelResourceLocation loc = PlatformServices.render().inventoryModel("fantasydna", "bijuu_" + id);
        BakedModel model = Minecraft.getInstance().getModelManager().getModel(loc);
        var vc = buffer.getBuffer(Sheets.cutoutBlockSheet());
        Matrix4f pose = poseStack.last().pose();
        Matrix3f normal = poseStack.last().normal();
        for (BakedQuad quad : model.getQuads(null, null, random)) {
            emitAnimatedQuad(vc, pose, normal, quad, packedLight, age, move);
        }
    }

    /** Re-emit one baked quad with radius-weighted horizontal sway (tentacles wave, body barely moves). */
    private static void emitAnimatedQuad(VertexConsumer vc, Matrix4f pose, Matrix3f normal,
                                         BakedQuad quad, int packedLight, float age, float move) {
        int[] data = quad.getVertices();
        Vec3i n = quad.getDirection().getNormal();
        int verts = data.length / 8;
        for (int v = 0; v < verts; v++) {
            int o = v * 8;
            float x = Float.intBitsToFloat(data[o]);
            float y = Float.intBitsToFloat(data[o + 1]);
            float z = Float.intBitsToFloat(data[o + 2]);
            float u = Float.intBitsToFloat(data[o + 4]);
            float vv = Float.intBitsToFloat(data[o + 5]);
            float radial = Mth.sqrt(x * x + z * z); // outer geometry animates; the core stays planted
            float t = age * 0.06f;
            // Sway scales with radial. At radial 0.5 the x offset is at most 0.0075 when standing
            // and 0.0325 at move 1.
            float sway = (0.015f + move * 0.05f) * radial;
            // Each axis's phase depends on the other axis's position, so neighbouring vertices
            // move out of step and the outline ripples. The z sway is 70% of the x sway.
            float ox = x + Mth.sin(t + z * 4f) * sway;
            float oz = z + Mth.cos(t + x * 4f) * sway * 0.7f;
            // Vertical wobble also grows with radial, plus a small 0.004 pulse shared by every
            // vertex.
            float oy = y + Mth.sin(t * 0.8f + radial * 3f) * radial * 0.02f + Mth.sin(age * 0.09f) * 0.004f;
            // The normal stays the quad's face direction, so lighting ignores the displacement.
            VertexCompat.put(vc, pose, normal, ox, oy, oz, 0xFF, 0xFF, 0xFF, 0xFF, u, vv,
                    OverlayTexture.NO_OVERLAY, packedLight, n.getX(), n.getY(), n.getZ());
        }
    }

    private void renderGeckoFallback(BijuuEntity entity, float entityYaw, float partialTick, PoseStack poseStack, MultiBufferSource buffer, int packedLight) {
        // The fallback uses a fixed 2.8 shadow and scales the GeckoLib model by TEN_TAILS_SCALE
        // whatever the beast type.
        this.shadowRadius = 2.8f;
        poseStack.pushPose();
        poseStack.scale(TEN_TAILS_SCALE, TEN_TAILS_SCALE, TEN_TAILS_SCALE);
        super.render(entity, entityYaw, partialTick, poseStack, buffer, packedLight);
        poseStack.popPose();
    }
}
