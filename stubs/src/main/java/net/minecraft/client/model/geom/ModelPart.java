// Stand-in for the host (Minecraft): a plain replacement that lets the mod compile and run; not the host's code.
package net.minecraft.client.model.geom;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;

import java.util.List;
import java.util.Map;
import java.util.NoSuchElementException;

import org.joml.Matrix3f;
import org.joml.Matrix4f;
import org.joml.Quaternionf;
import org.joml.Vector3f;

/** A posed part of a model: boxes in pixel units plus named child parts. */
public final class ModelPart {
    public float x;
    public float y;
    public float z;
    public float xRot;
    public float yRot;
    public float zRot;
    public float xScale = 1.0F;
    public float yScale = 1.0F;
    public float zScale = 1.0F;
    public boolean visible = true;
    public boolean skipDraw;
    private final List<Cube> cubes;
    private final Map<String, ModelPart> children;
    private PartPose initialPose = PartPose.ZERO;

    public ModelPart(List<Cube> cubes, Map<String, ModelPart> children) {
        this.cubes = cubes;
        this.children = children;
    }

    public void setInitialPose(PartPose pose) {
        this.initialPose = pose;
    }

    public void resetPose() {
        loadPose(initialPose);
    }

    public void loadPose(PartPose pose) {
        x = pose.x;
        y = pose.y;
        z = pose.z;
        xRot = pose.xRot;
        yRot = pose.yRot;
        zRot = pose.zRot;
        xScale = 1.0F;
        yScale = 1.0F;
        zScale = 1.0F;
    }

    public void copyFrom(ModelPart other) {
        xScale = other.xScale;
        yScale = other.yScale;
        zScale = other.zScale;
        xRot = other.xRot;
        yRot = other.yRot;
        zRot = other.zRot;
        x = other.x;
        y = other.y;
        z = other.z;
    }

    public ModelPart getChild(String name) {
        ModelPart part = children.get(name);
        if (part == null) {
            throw new NoSuchElementException("Can't find part " + name);
        }
        return part;
    }

    /** Moves and turns the pose stack into this part's space (offsets are in 1/16 block). */
    public void translateAndRotate(PoseStack poseStack) {
        poseStack.translate(x / 16.0F, y / 16.0F, z / 16.0F);
        if (xRot != 0.0F || yRot != 0.0F || zRot != 0.0F) {
            poseStack.mulPose(new Quaternionf().rotationZYX(zRot, yRot, xRot));
        }
        if (xScale != 1.0F || yScale != 1.0F || zScale != 1.0F) {
            poseStack.scale(xScale, yScale, zScale);
        }
    }

    public void render(PoseStack poseStack, VertexConsumer buffer, int packedLight, int packedOverlay) {
        render(poseStack, buffer, packedLight, packedOverlay, -1);
    }

    /** Emits this part's boxes and then its children's, if visible; colour is ARGB. */
    public void render(PoseStack poseStack, VertexConsumer buffer, int packedLight, int packedOverlay, int color) {
        if (!visible || (cubes.isEmpty() && children.isEmpty())) {
            return;
        }
        poseStack.pushPose();
        translateAndRotate(poseStack);
        if (!skipDraw) {
            for (Cube cube : cubes) {
                cube.compile(poseStack.last(), buffer, packedLight, packedOverlay, color);
            }
        }
        for (ModelPart child : children.values()) {
            child.render(poseStack, buffer, packedLight, packedOverlay, color);
        }
        poseStack.popPose();
    }

    /** A box: six faces of four vertices each, positions in pixels. */
    public static class Cube {
        /**
         * Always builds all six faces. The host can leave out faces that a cube definition
         * excludes.
         */
        private final Polygon[] polygons = new Polygon[6];

        public Cube(int texU, int texV, float x, float y, float z, float width, float height, float depth,
                    float growX, float growY, float growZ, boolean mirror, float texWidth, float texHeight) {
            float x0 = x - growX;
            float y0 = y - growY;
            float z0 = z - growZ;
            float x1 = x + width + growX;
            float y1 = y + height + growY;
            float z1 = z + depth + growZ;
            if (mirror) {
                float swap = x1;
                x1 = x0;
                x0 = swap;
            }
            float u0 = texU;
            float u1 = texU + depth;
            float u2 = texU + depth + width;
            float u3 = texU + depth + width + width;
            float u4 = texU + depth + width + depth;
            float u5 = texU + depth + width + depth + width;
            float v0 = texV;
            float v1 = texV + depth;
            float v2 = texV + depth + height;
            float[] down = {x1, y1, z0, x0, y1, z0, x0, y1, z1, x1, y1, z1};
            float[] up = {x1, y0, z1, x0, y0, z1, x0, y0, z0, x1, y0, z0};
            float[] west = {x0, y0, z0, x0, y0, z1, x0, y1, z1, x0, y1, z0};
            float[] north = {x1, y0, z0, x0, y0, z0, x0, y1, z0, x1, y1, z0};
            float[] east = {x1, y0, z1, x1, y0, z0, x1, y1, z0, x1, y1, z1};
            float[] south = {x0, y0, z1, x1, y0, z1, x1, y1, z1, x0, y1, z1};
            // When mirrored, only the x bounds and the side normals are flipped. The host also
            // reverses the corner order of each mirrored face, so mirrored faces here wind the
            // opposite way from the host's.
            float flip = mirror ? -1.0F : 1.0F;
            polygons[0] = new Polygon(down, u1, v0, u2, v1, texWidth, texHeight, 0.0F, -1.0F, 0.0F);
            polygons[1] = new Polygon(up, u2, v1, u3, v0, texWidth, texHeight, 0.0F, 1.0F, 0.0F);
            polygons[2] = new Polygon(west, u0, v1, u1, v2, texWidth, texHeight, -flip, 0.0F, 0.0F);
            polygons[3] = new Polygon(north, u1, v1, u2, v2, texWidth, texHeight, 0.0F, 0.0F, -1.0F);
            polygons[4] = new Polygon(east, u2, v1, u4, v2, texWidth, texHeight, flip, 0.0F, 0.0F);
            polygons[5] = new Polygon(south, u4, v1, u5, v2, texWidth, texHeight, 0.0F, 0.0F, 1.0F);
        }

        public void compile(PoseStack.Pose pose, VertexConsumer buffer, int packedLight, int packedOverlay, int color) {
            Matrix4f matrix = pose.pose();
            Matrix3f normalMatrix = pose.normal();
            for (Polygon polygon : polygons) {
                Vector3f normal = normalMatrix.transform(new Vector3f(polygon.normal));
                for (int i = 0; i < 4; i++) {
                    Vector3f p = matrix.transformPosition(new Vector3f(polygon.positions[i]).div(16.0F));
                    buffer.addVertex(p.x, p.y, p.z, color, polygon.u[i], polygon.v[i], packedOverlay, packedLight,
                            normal.x, normal.y, normal.z);
                }
            }
        }
    }

    private static final class Polygon {
        final Vector3f[] positions = new Vector3f[4];
        final float[] u = new float[4];
        final float[] v = new float[4];
        final Vector3f normal;

        Polygon(float[] corners, float uMin, float vMin, float uMax, float vMax, float texWidth, float texHeight,
                float nx, float ny, float nz) {
            for (int i = 0; i < 4; i++) {
                positions[i] = new Vector3f(corners[i * 3], corners[i * 3 + 1], corners[i * 3 + 2]);
            }
            float[] us = {uMax, uMin, uMin, uMax};
            float[] vs = {vMin, vMin, vMax, vMax};
            for (int i = 0; i < 4; i++) {
                u[i] = us[i] / texWidth;
                v[i] = vs[i] / texHeight;
            }
            normal = new Vector3f(nx, ny, nz);
        }
    }
}
