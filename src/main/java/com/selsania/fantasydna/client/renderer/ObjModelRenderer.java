/*
 * Loads Wavefront OBJ models from resources, turns them into triangles of per-corner vertices, and
 * draws them into an entity render buffer, either still or with a named procedural vertex
 * animation. The first render call for a model parses the file once through load and keeps the
 * result in a static cache shared by both render entry points. Loading reads positions, texture
 * coordinates and normals, fan-splits faces into triangles, then recentres and rescales the whole
 * mesh so its longest side is 1 unit. Every draw then multiplies those unit-sized coordinates by
 * the caller's scale and emits full-white vertices through VertexCompat.
 */
package com.selsania.fantasydna.client.renderer;

import com.selsania.fantasydna.core.Ids;
import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.resources.ResourceLocation;

import org.joml.Matrix3f;
import org.joml.Matrix4f;

public final class ObjModelRenderer {
   /**
    * Keyed by the model's resource location; a failed load stores the shared EMPTY model, so later
    * calls for that location draw nothing and do not reread the file.
    */
   private static final Map<ResourceLocation, ObjModel> CACHE = new HashMap<>();

   private ObjModelRenderer() {
   }

   /**
    * Builds the mod resource path for an OBJ file, so "x" becomes models/obj/x.obj in the mod
    * namespace.
    */
   public static ResourceLocation model(String name) {
      return Ids.mod("models/obj/" + name + ".obj");
   }

   /**
    * Because loaded meshes are normalized, scale is the length in pose units of the model's
    * longest side; a scale of 2 draws a model whose largest extent is 2 blocks.
    */
   public static void render(ResourceLocation model, ResourceLocation texture, PoseStack poseStack, MultiBufferSource buffer, int light, float scale) {
      ObjModelRenderer.ObjModel obj = CACHE.computeIfAbsent(model, ObjModelRenderer::load);
      if (!obj.triangles.isEmpty()) {
         // Uses the cutout, no-cull entity type, so both faces of each triangle are drawn and
         // texture pixels are either shown or discarded.
         VertexConsumer vertex = buffer.getBuffer(RenderType.entityCutoutNoCull(texture));
         Matrix4f pose = poseStack.last().pose();
         Matrix3f normalMatrix = poseStack.last().normal();

         for (ObjModelRenderer.Triangle triangle : obj.triangles) {
            emit(vertex, pose, normalMatrix, triangle.a, light, scale);
            emit(vertex, pose, normalMatrix, triangle.b, light, scale);
            emit(vertex, pose, normalMatrix, triangle.c, light, scale);
         }
      }
   }

   /**
    * Same path as render, except each corner is displaced by the named animation before scaling;
    * age drives the timing and movement the strength.
    */
   public static void renderAnimated(
      ResourceLocation model,
      ResourceLocation texture,
      PoseStack poseStack,
      MultiBufferSource buffer,
      int light,
      float scale,
      String animation,
      float age,
      float movement
   ) {
      ObjModelRenderer.ObjModel obj = CACHE.computeIfAbsent(model, ObjModelRenderer::load);
      if (!obj.triangles.isEmpty()) {
         VertexConsumer vertex = buffer.getBuffer(RenderType.entityCutoutNoCull(texture));
         Matrix4f pose = poseStack.last().pose();
         Matrix3f normalMatrix = poseStack.last().normal();

         for (ObjModelRenderer.Triangle triangle : obj.triangles) {
            emitAnimated(vertex, pose, normalMatrix, triangle.a, light, scale, animation, age, movement);
            emitAnimated(vertex, pose, normalMatrix, triangle.b, light, scale, animation, age, movement);
            emitAnimated(vertex, pose, normalMatrix, triangle.c, light, scale, animation, age, movement);
         }
      }
   }

   /**
    * Colour is opaque white, so the texture shows unchanged, and the normal is passed as stored
    * because normalization only translates and uniformly scales positions.
    */
   private static void emit(VertexConsumer vertex, Matrix4f pose, Matrix3f normalMatrix, ObjModelRenderer.ObjVertex v, int light, float scale) {
      VertexCompat.put(
         vertex,
         pose,
         normalMatrix,
         v.x * scale,
         v.y * scale,
         v.z * scale,
         255,
         255,
         255,
         255,
         v.u,
         v.v,
         OverlayTexture.NO_OVERLAY,
         light,
         v.nx,
         v.ny,
         v.nz
      );
   }

   private static void emitAnimated(
      VertexConsumer vertex,
      Matrix4f pose,
      Matrix3f normalMatrix,
      ObjModelRenderer.ObjVertex v,
      int light,
      float scale,
      String animation,
      float age,
      float movement
   ) {
      float x = v.x;
      float y = v.y;
      float z = v.z;
      // Offsets are computed in the normalized unit-model space before scaling, so they stay
      // proportional to the model's size; an animation name with no matching case leaves the
      // vertex unmoved.
      switch (animation) {
         case "snake":
            // Sideways wave travelling along z; with movement 1 the peak shift is 0.08 of the
            // model size, with movement 0 it is 0.025.
            x += (float)Math.sin(z * 17.0F + age * 0.38F) * (0.025F + movement * 0.055F);
            break;
         case "slug":
            y += (float)Math.sin(z * 12.0F - age * 0.17F) * (0.012F + movement * 0.025F);
            break;
         case "hawk":
            // Only corners more than 0.1 from the centre line move, and farther ones move more; at
            // |x| = 0.4, wing is 0.3 and the vertical flap peaks at 0.156.
            float wing = Math.max(0.0F, Math.abs(x) - 0.1F);
            y += (float)Math.sin(age * 0.72F) * wing * 0.52F;
            z += (float)Math.cos(age * 0.36F) * wing * 0.045F;
            break;
         case "toad":
            // Pulse stays within ±0.025, so height grows while width and depth shrink by 0.45 of
            // that amount, a breathing bulge.
            float pulse = (float)Math.sin(age * 0.24F) * 0.025F;
            y *= 1.0F + pulse;
            x *= 1.0F - pulse * 0.45F;
            z *= 1.0F - pulse * 0.45F;
            break;
         case "susanoo":
            // Here movement acts as an attack progress value; only upper corners away from the
            // centre line respond.
            float attack = movement;
            if (attack > 0.0F && y > 0.0F && Math.abs(x) > 0.1F) {
               float side = Math.signum(x);
               // Reach reaches its cap of 1 at |x| about 0.286; at attack 0.5 and x = 0.3, z is
               // pulled back by the full 0.34 while the vertical term, sin of a full turn, is
               // about 0.
               float reach = Math.min(1.0F, Math.abs(x) * 3.5F);
               z -= (float)Math.sin(attack * Math.PI) * reach * 0.34F;
               y += (float)Math.sin(attack * Math.PI * 2.0) * side * reach * 0.1F;
            }
            break;
         case "biju":
            // Distance from the vertical axis, so the central column barely sways and outer parts
            // sway most; the z line uses the already shifted x.
            float radial = (float)Math.sqrt(x * x + z * z);
            float phase = age * 0.06F;
            float sway = (0.02F + movement * 0.06F) * radial;
            x += (float)Math.sin(phase + z * 3.0F) * sway;
            z += (float)Math.cos(phase + x * 3.0F) * sway * 0.6F;
            y += (float)Math.sin(phase * 0.7F) * radial * 0.015F;
      }

      VertexCompat.put(
         vertex,
         pose,
         normalMatrix,
         x * scale,
         y * scale,
         z * scale,
         255,
         255,
         255,
         255,
         v.u,
         v.v,
         OverlayTexture.NO_OVERLAY,
         light,
         v.nx,
         v.ny,
         v.nz
      );
   }

   /**
    * Any read or parse failure, including a bad number or index, makes the whole model EMPTY
    * rather than partly built.
    */
   private static ObjModelRenderer.ObjModel load(ResourceLocation location) {
      List<float[]> positions = new ArrayList<>();
      List<float[]> texCoords = new ArrayList<>();
      List<float[]> normals = new ArrayList<>();
      List<ObjModelRenderer.Triangle> triangles = new ArrayList<>();

      try (
         InputStream stream = Minecraft.getInstance().getResourceManager().open(location);
         BufferedReader reader = new BufferedReader(new InputStreamReader(stream, StandardCharsets.UTF_8));
      ) {
         String line;
         while ((line = reader.readLine()) != null) {
            line = line.trim();
            if (!line.isEmpty() && !line.startsWith("#")) {
               String[] parts;
               if (line.startsWith("v ")) {
                  parts = line.split("\\s+");
                  positions.add(new float[]{parse(parts, 1), parse(parts, 2), parse(parts, 3)});
               } else if (line.startsWith("vt ")) {
                  parts = line.split("\\s+");
                  // The v coordinate is flipped so image rows run top to bottom as Minecraft
                  // textures expect.
                  texCoords.add(new float[]{parse(parts, 1), 1.0F - parse(parts, 2)});
               } else if (line.startsWith("vn ")) {
                  parts = line.split("\\s+");
                  normals.add(new float[]{parse(parts, 1), parse(parts, 2), parse(parts, 3)});
               } else if (line.startsWith("f ")) {
                  parts = line.split("\\s+");
                  // A face needs at least three corner tokens after the "f"; shorter lines are
                  // skipped.
                  if (parts.length < 4) {
                     continue;
                  }

                  // Only models whose path contains "samehada" wrap texture coordinates; all
                  // others clamp them to 0..1.
                  boolean wrapUv = location.getPath().contains("samehada");

                  // Fan-triangulate polygon faces around the first vertex
                  for (int i = 2; i + 1 < parts.length; i++) {
                     // Each triangle gets its own copy, since normalize moves every vertex once.
                     ObjModelRenderer.ObjVertex first = vertex(parts[1], positions, texCoords, normals, wrapUv);
                     triangles.add(
                        new ObjModelRenderer.Triangle(
                           first,
                           vertex(parts[i], positions, texCoords, normals, wrapUv),
                           vertex(parts[i + 1], positions, texCoords, normals, wrapUv)
                        )
                     );
                  }
               }
            }
         }
      } catch (IOException | RuntimeException ignored) {
         // Returned without caching logic of its own; computeIfAbsent in the render methods stores
         // it.
         return ObjModelRenderer.ObjModel.EMPTY;
      }

      // Must run after every triangle is built so the bounding box covers the whole mesh.
      normalize(triangles);
      return new ObjModelRenderer.ObjModel(triangles);
   }

   private static void removeBridgeTriangles(List<ObjModelRenderer.Triangle> triangles) {
      if (!triangles.isEmpty()) {
         float minX = Float.POSITIVE_INFINITY;
         float minY = Float.POSITIVE_INFINITY;
         float minZ = Float.POSITIVE_INFINITY;
         float maxX = Float.NEGATIVE_INFINITY;
         float maxY = Float.NEGATIVE_INFINITY;
         float maxZ = Float.NEGATIVE_INFINITY;

         for (ObjModelRenderer.Triangle triangle : triangles) {
            for (ObjModelRenderer.ObjVertex vertex : new ObjModelRenderer.ObjVertex[]{triangle.a, triangle.b, triangle.c}) {
               minX = Math.min(minX, vertex.x);
               minY = Math.min(minY, vertex.y);
               minZ = Math.min(minZ, vertex.z);
               maxX = Math.max(maxX, vertex.x);
               maxY = Math.max(maxY, vertex.y);
               maxZ = Math.max(maxZ, vertex.z);
            }
         }

         float modelSize = Math.max(maxX - minX, Math.max(maxY - minY, maxZ - minZ));
         float maxEdgeSquared = modelSize * modelSize * 0.0064F;
         triangles.removeIf(
            t -> distanceSquared(t.a, t.b) > maxEdgeSquared
               || distanceSquared(t.b, t.c) > maxEdgeSquared
               || distanceSquared(t.c, t.a) > maxEdgeSquared
         );
      }
   }

   private static float distanceSquared(ObjModelRenderer.ObjVertex a, ObjModelRenderer.ObjVertex b) {
      float x = a.x - b.x;
      float y = a.y - b.y;
      float z = a.z - b.z;
      return x * x + y * y + z * z;
   }

   /**
    * Resolves one "p/t/n" face token; a missing texture slot gives the texture centre 0.5, 0.5 and
    * a missing normal slot points straight up.
    */
   private static ObjModelRenderer.ObjVertex vertex(
      String token, List<float[]> positions, List<float[]> texCoords, List<float[]> normals, boolean wrapUv
   ) {
      String[] indices = token.split("/");
      float[] pos = get(positions, parseIndex(indices, 0, positions.size()));
      float[] uv = indices.length > 1 && !indices[1].isBlank()
         ? get(texCoords, parseIndex(indices, 1, texCoords.size()))
         : new float[]{0.5F, 0.5F};
      float[] normal = indices.length > 2 && !indices[2].isBlank()
         ? get(normals, parseIndex(indices, 2, normals.size()))
         : new float[]{0.0F, 1.0F, 0.0F};
      return new ObjModelRenderer.ObjVertex(pos[0], pos[1], pos[2], normal[0], normal[1], normal[2], uv(uv[0], wrapUv), uv(uv[1], wrapUv));
   }

   private static float[] get(List<float[]> values, int index) {
      // Out-of-range indices yield zeros instead of failing, so a face pointing past the lists
      // collapses that corner to the origin.
      return index >= 0 && index < values.size() ? values.get(index) : new float[]{0.0F, 0.0F, 0.0F};
   }

   /**
    * OBJ indices count from 1 and negative ones count back from the end: raw 3 gives 2, and raw -1
    * with 10 entries gives 9.
    */
   private static int parseIndex(String[] indices, int slot, int size) {
      int raw = Integer.parseInt(indices[slot]);
      return raw < 0 ? size + raw : raw - 1;
   }

   private static float uv(float value, boolean wrap) {
      // Clamping maps 1.25 to 1.0; wrapping keeps only the fraction, so 1.25 gives 0.25 and -0.25
      // gives 0.75.
      return wrap ? wrapUv(value) : Math.max(0.0F, Math.min(1.0F, value));
   }

   private static float wrapUv(float value) {
      float wrapped = value - (float)Math.floor(value);
      return wrapped < 0.0F ? wrapped + 1.0F : wrapped;
   }

   private static float parse(String[] parts, int index) {
      // Missing trailing numbers read as 0, so "v 1 2" gives z = 0.
      return index < parts.length ? Float.parseFloat(parts[index]) : 0.0F;
   }

   private static void normalize(List<ObjModelRenderer.Triangle> triangles) {
      if (!triangles.isEmpty()) {
         float minX = Float.POSITIVE_INFINITY;
         float minY = Float.POSITIVE_INFINITY;
         float minZ = Float.POSITIVE_INFINITY;
         float maxX = Float.NEGATIVE_INFINITY;
         float maxY = Float.NEGATIVE_INFINITY;
         float maxZ = Float.NEGATIVE_INFINITY;

         for (ObjModelRenderer.Triangle triangle : triangles) {
            for (ObjModelRenderer.ObjVertex vertex : new ObjModelRenderer.ObjVertex[]{triangle.a, triangle.b, triangle.c}) {
               minX = Math.min(minX, vertex.x);
               minY = Math.min(minY, vertex.y);
               minZ = Math.min(minZ, vertex.z);
               maxX = Math.max(maxX, vertex.x);
               maxY = Math.max(maxY, vertex.y);
               maxZ = Math.max(maxZ, vertex.z);
            }
         }

         float cx = (minX + maxX) * 0.5F;
         float cy = (minY + maxY) * 0.5F;
         float cz = (minZ + maxZ) * 0.5F;
         // The 0.001 floor avoids dividing by zero when every vertex sits at one point.
         float size = Math.max(0.001F, Math.max(maxX - minX, Math.max(maxY - minY, maxZ - minZ)));
         // Example: x spanning 0..4 and y spanning 0..2 gives centre x 2, size 4, factor 0.25, so
         // x = 4 becomes 0.5 and the mesh spans -0.5..0.5 on its longest axis.
         float factor = 1.0F / size;

         for (ObjModelRenderer.Triangle triangle : triangles) {
            normalize(triangle.a, cx, cy, cz, factor);
            normalize(triangle.b, cx, cy, cz, factor);
            normalize(triangle.c, cx, cy, cz, factor);
         }
      }
   }

   private static void normalize(ObjModelRenderer.ObjVertex vertex, float cx, float cy, float cz, float factor) {
      vertex.x = (vertex.x - cx) * factor;
      vertex.y = (vertex.y - cy) * factor;
      vertex.z = (vertex.z - cz) * factor;
   }

   /**
    * EMPTY holds an immutable empty list, which both render methods check before asking for a
    * buffer.
    */
   private record ObjModel(List<ObjModelRenderer.Triangle> triangles) {
      static final ObjModelRenderer.ObjModel EMPTY = new ObjModelRenderer.ObjModel(List.of());
   }

   private record Triangle(ObjModelRenderer.ObjVertex a, ObjModelRenderer.ObjVertex b, ObjModelRenderer.ObjVertex c) {
   }

   /**
    * Positions are mutable because normalization rewrites them in place; normal and texture
    * coordinates are fixed at load.
    */
   private static final class ObjVertex {
      float x;
      float y;
      float z;
      final float nx;
      final float ny;
      final float nz;
      final float u;
      final float v;

      ObjVertex(float x, float y, float z, float nx, float ny, float nz, float u, float v) {
         this.x = x;
         this.y = y;
         this.z = z;
         this.nx = nx;
         this.ny = ny;
         this.nz = nz;
         this.u = u;
         this.v = v;
      }
   }
}
