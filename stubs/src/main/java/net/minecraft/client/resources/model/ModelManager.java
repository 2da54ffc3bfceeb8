// Stand-in for the host (Minecraft): a plain replacement that lets the mod compile and run; not the host's code.
package net.minecraft.client.resources.model;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.renderer.block.model.BakedQuad;
import net.minecraft.core.Direction;

/**
 * The baked models by location. No model files are loaded here, so every location gives the missing
 * model: a unit cube, as the game shows for a model it cannot find.
 */
public class ModelManager {
    private final BakedModel missingModel = createMissingModel();

    public BakedModel getModel(ModelResourceLocation location) {
        return missingModel;
    }

    public BakedModel getMissingModel() {
        return missingModel;
    }

    private static BakedModel createMissingModel() {
        List<BakedQuad> quads = new ArrayList<>();
        for (Direction side : Direction.values()) {
            quads.add(face(side));
        }
        List<BakedQuad> all = List.copyOf(quads);
        return (state, side, random) -> side == null ? all : List.of();
    }

    /** One face of the unit cube, corners in order around the face. */
    private static BakedQuad face(Direction side) {
        int nx = side.getStepX();
        int ny = side.getStepY();
        int nz = side.getStepZ();
        float[][] corners = new float[4][];
        float[][] square = {{0, 0}, {0, 1}, {1, 1}, {1, 0}};
        for (int i = 0; i < 4; i++) {
            float a = square[i][0];
            float b = square[i][1];
            if (nx != 0) {
                corners[i] = new float[]{nx > 0 ? 1 : 0, a, nx > 0 ? b : 1 - b};
            } else if (ny != 0) {
                corners[i] = new float[]{ny > 0 ? 1 - b : b, ny > 0 ? 1 : 0, a};
            } else {
                corners[i] = new float[]{nz > 0 ? b : 1 - b, a, nz > 0 ? 1 : 0};
            }
        }
        int normal = (nx & 0xFF) | (ny & 0xFF) << 8 | (nz & 0xFF) << 16;
        int[] data = new int[32];
        for (int i = 0; i < 4; i++) {
            int o = i * 8;
            data[o] = Float.floatToRawIntBits(corners[i][0]);
            data[o + 1] = Float.floatToRawIntBits(corners[i][1]);
            data[o + 2] = Float.floatToRawIntBits(corners[i][2]);
            data[o + 3] = -1;
            data[o + 4] = Float.floatToRawIntBits(square[i][0]);
            data[o + 5] = Float.floatToRawIntBits(square[i][1]);
            data[o + 6] = 0;
            data[o + 7] = normal;
        }
        return new BakedQuad(data, -1, side, null, true);
    }
}
