// Stand-in for the host (Minecraft): a plain replacement that lets the mod compile and run; not the host's code.
package net.minecraft.client.renderer;

import net.minecraft.world.item.ItemStack;

/** Which render type an item is drawn with. */
public class ItemBlockRenderTypes {
    public static RenderType getRenderType(ItemStack stack, boolean cull) {
        return Sheets.translucentItemSheet();
    }
}
