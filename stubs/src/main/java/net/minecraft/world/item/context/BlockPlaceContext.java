// Stand-in for the host (Minecraft): a plain replacement that lets the mod compile and run; not the host's code.
package net.minecraft.world.item.context;

import net.minecraft.core.Direction;
import net.minecraft.util.Mth;

/** A block item being placed. */
public class BlockPlaceContext extends UseOnContext {
    public BlockPlaceContext(UseOnContext context) {
        super(context.getLevel(), context.getPlayer(), context.getHand(), context.getItemInHand(), context.getHitResult());
    }

    /** The horizontal way the player faces (yaw 0 faces south), north without a player. */
    public Direction getHorizontalDirection() {
        if (getPlayer() == null) return Direction.NORTH;
        return switch (Mth.floor(getPlayer().getYRot() / 90.0 + 0.5) & 3) {
            case 0 -> Direction.SOUTH;
            case 1 -> Direction.WEST;
            case 2 -> Direction.NORTH;
            default -> Direction.EAST;
        };
    }
}
