// Stand-in for the host (Minecraft): a plain replacement that lets the mod compile and run; not the host's code.
package net.minecraft.client.renderer;

import net.minecraft.client.renderer.texture.TextureAtlas;

/** Render types for the block atlas. */
public class Sheets {
    private static final RenderType CUTOUT_BLOCK_SHEET = RenderType.entityCutoutNoCull(TextureAtlas.LOCATION_BLOCKS);
    private static final RenderType TRANSLUCENT_ITEM_SHEET = RenderType.entityTranslucent(TextureAtlas.LOCATION_BLOCKS);

    public static RenderType cutoutBlockSheet() {
        return CUTOUT_BLOCK_SHEET;
    }

    public static RenderType translucentItemSheet() {
        return TRANSLUCENT_ITEM_SHEET;
    }
}
