// Stand-in for the host (Minecraft): a plain replacement that lets the mod compile and run; not the host's code.
package net.minecraft.world.level.block;

import net.minecraft.world.item.DyeColor;

public class BedBlock extends Block {
    private final DyeColor color;

    public BedBlock(DyeColor color, Properties properties) {
        super(properties);
        this.color = color;
    }
}
