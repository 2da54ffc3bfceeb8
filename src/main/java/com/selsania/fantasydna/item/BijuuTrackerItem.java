/*
 * Using the tracker on the server in the Overworld reads the wild bijuu's id and position from
 * `FantasyDnaWorldData` and builds a map centred there. The map gets a biome preview and a red X
 * decoration, and is named after the beast. The map goes to the inventory or is dropped, and the
 * tracker is consumed unless the player is in creative mode. The player then gets the bearing as
 * one of eight compass words, plus the horizontal distance, and a sound plays. Outside the
 * Overworld, or when no wild bijuu is recorded, the player gets an action-bar message and the use
 * fails.
 */
package com.selsania.fantasydna.item;

import com.selsania.fantasydna.bijuu.BijuuType;
import com.selsania.fantasydna.world.FantasyDnaWorldData;

import net.minecraft.core.BlockPos;
import net.minecraft.core.component.DataComponents;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResultHolder;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.MapItem;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.saveddata.maps.MapDecorationTypes;
import net.minecraft.world.level.saveddata.maps.MapItemSavedData;

/** Gives a map marking the current wild bijuu and reports its bearing and distance. */
public class BijuuTrackerItem extends Item {
    public BijuuTrackerItem(Properties p) { super(p); }

    @Override
    public InteractionResultHolder<ItemStack> use(Level level, Player player, InteractionHand hand) {
        if (!(level instanceof ServerLevel sl) || !(player instanceof ServerPlayer sp))
            return InteractionResultHolder.sidedSuccess(player.getItemInHand(hand), level.isClientSide);
        if (level.dimension() != Level.OVERWORLD) {
            sp.displayClientMessage(Component.translatable("message.fantasydna.bijuu_tracker_overworld"), true);
            return InteractionResultHolder.fail(player.getItemInHand(hand));
        }
        FantasyDnaWorldData data = FantasyDnaWorldData.get(sl);
        BlockPos pos = data.wildBijuuPos;
        if (data.wildBijuuId == null || pos == null) {
            sp.displayClientMessage(Component.translatable("message.fantasydna.bijuu_tracker_none"), true);
            return InteractionResultHolder.fail(player.getItemInHand(hand));
        }
        // Scale 3 map centred on the bijuu's x and z, with the position-tracking and
        // unlimited-tracking flags both on.
        ItemStack map = MapItem.create(sl, pos.getX(), pos.getZ(), (byte) 3, true, true);
        MapItem.renderBiomePreviewMap(sl, map);
        MapItemSavedData.addTargetDecoration(map, pos, "bijuu", MapDecorationTypes.RED_X);
        // `Math.max` makes a stored tail count of zero or less fall back to the one-tail type.
        BijuuType beast = BijuuType.byTails(Math.max(1, data.wildBijuuTails));
        map.set(DataComponents.CUSTOM_NAME, Component.translatable("item.fantasydna.bijuu_map_named", beast.displayName()));
        if (!sp.getInventory().add(map)) sp.drop(map, false);
        if (!sp.getAbilities().instabuild) player.getItemInHand(hand).shrink(1);
        // Distance ignores height. For example, dx=30 and dz=40 gives 50 blocks.
        double dx = pos.getX() - sp.getX(), dz = pos.getZ() - sp.getZ();
        int horizontal = (int) Math.round(Math.sqrt(dx * dx + dz * dz));
        sp.sendSystemMessage(Component.translatable("message.fantasydna.bijuu_tracker_bearing",
                beast.displayName(), Component.translatable("direction.fantasydna." + compass(dx, dz)), horizontal));
        level.playSound(null, sp.blockPosition(), SoundEvents.UI_CARTOGRAPHY_TABLE_TAKE_RESULT,
                SoundSource.PLAYERS, 0.9f, 1f);
        // Only the server reaches this line, so the client flag is false.
        return InteractionResultHolder.sidedSuccess(player.getItemInHand(hand), false);
    }

    private static String compass(double dx, double dz) {
        // Because of `atan2(-dx, dz)`, 0° points to +z (south) and 90° to -x (west).
        double angle = Math.toDegrees(Math.atan2(-dx, dz));
        // The angle is normalised into [0, 360), then half a sector is added so each 45° band
        // centres on its direction, and `% 8` wraps angles from 337.5° back to south. For example,
        // dx=30 and dz=40 gives -36.87°, which becomes 323.13°; dividing by 45 gives 7.18, adding
        // 0.5 gives 7.68, and the floor of 7 means "south_east".
        int sector = (int) Math.floor((((angle % 360.0) + 360.0) % 360.0) / 45.0 + 0.5) % 8;
        return switch (sector) {
            case 0 -> "south";
            case 1 -> "south_west";
            case 2 -> "west";
            case 3 -> "north_west";
            case 4 -> "north";
            case 5 -> "north_east";
            case 6 -> "east";
            default -> "south_east";
        };
    }
}
