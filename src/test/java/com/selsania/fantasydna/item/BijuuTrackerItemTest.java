/*
 * Tests the tailed-beast tracker map. In the overworld, using it consumes the item and gives a
 * filled map with a "bijuu" mark at the wild beast's block, a custom name and a chat bearing. In
 * another dimension it fails and the item is kept. When the beast dies, the world data forgets its
 * id, a respawn is scheduled 6000 ticks ahead, and the tracker fails until a new beast roams. The
 * wildBeast helper ticks the game until the world data names a loaded beast.
 */
package com.selsania.fantasydna.item;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.selsania.fantasydna.bijuu.BeastGame;
import com.selsania.fantasydna.entity.BijuuEntity;
import com.selsania.fantasydna.registry.ModDimensions;
import com.selsania.fantasydna.registry.ModItems;
import com.selsania.fantasydna.world.FantasyDnaWorldData;

import net.minecraft.core.BlockPos;
import net.minecraft.core.component.DataComponents;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.component.MapDecorations;

import org.junit.jupiter.api.Test;

/** Job 24: the tracker map points at the wild tailed beast the world keeps. */
class BijuuTrackerItemTest extends BeastGame {

    @Test
    void trackerGivesAMapMarkingTheWildBeastAndItsBearing() {
        freshPlayer();
        freshWorld();
        BijuuEntity beast = wildBeast();
        BlockPos at = beast.blockPosition();
        // The player stands 300 blocks west of the beast on the same z, so the bearing should read
        // East, 300 blocks.
        player().teleportTo(at.getX() - 300, 64, at.getZ());

        ItemStack tracker = new ItemStack(ModItems.BIJUU_TRACKER_MAP.get());
        assertEquals(InteractionResult.CONSUME, use(tracker).getResult());
        // The same stack object is emptied, and the filled map is looked up in the inventory
        // instead.
        assertTrue(tracker.isEmpty(), "the tracker is used up");
        ItemStack map = player().getInventory().items.stream().filter(s -> s.is(Items.FILLED_MAP)).findFirst().orElseThrow();
        // The mark is keyed "bijuu"; its coordinates, truncated by the int cast, must equal the
        // beast's block x and z.
        MapDecorations.Entry mark = map.get(DataComponents.MAP_DECORATIONS).decorations().get("bijuu");
        assertEquals(at.getX(), (int) mark.x());
        assertEquals(at.getZ(), (int) mark.z());
        assertNotNull(map.get(DataComponents.MAP_ID));
        String name = beast.getBijuuType().displayName();
        assertEquals("Tracker Map: " + name, map.get(DataComponents.CUSTOM_NAME).getString());
        assertEquals(name + ": East, 300 blocks away", lastMessage());

        // Outside the overworld the tracker refuses and is kept.
        player().teleportTo(GAME.server.getLevel(ModDimensions.KONOHA), 0.5, 70, 0.5, 0, 0);
        ItemStack second = new ItemStack(ModItems.BIJUU_TRACKER_MAP.get());
        player().setItemInHand(InteractionHand.MAIN_HAND, second);
        // The item's use is called directly with the stack in the main hand; it fails and the
        // count stays 1.
        assertEquals(InteractionResult.FAIL, second.getItem().use(player().level(), player(), InteractionHand.MAIN_HAND).getResult());
        assertEquals(1, second.getCount());
        assertEquals("The tracker only works in the Overworld.", lastMessage());
        freshPlayer();
    }

    @Test
    void aDeadBeastIsNoLongerTrackedAndANewOneIsDue() {
        freshPlayer();
        BijuuEntity beast = wildBeast();
        // A generic kill of Float.MAX_VALUE ensures the beast dies on this call.
        beast.hurt(level().damageSources().genericKill(), Float.MAX_VALUE);
        FantasyDnaWorldData data = FantasyDnaWorldData.get(level());
        assertNull(data.wildBijuuId);
        // Checked in the same tick as the death: the respawn time is set to the current game time
        // plus 6000 ticks (five minutes).
        assertEquals(level().getGameTime() + 6000, data.wildBijuuRespawnAt);
        ItemStack tracker = new ItemStack(ModItems.BIJUU_TRACKER_MAP.get());
        assertEquals(InteractionResult.FAIL, use(tracker).getResult());
        assertEquals(1, tracker.getCount());
        assertEquals("No wild tailed beast roams right now.", lastMessage());
        freshWorld();
    }

    /** The wild beast the world spawns and tracks (after its respawn delay if an earlier one went). */
    private static BijuuEntity wildBeast() {
        FantasyDnaWorldData data = FantasyDnaWorldData.get(level());
        // Ticks at most 6300 times, stopping once the world data names a beast that is loaded in
        // the level. The bound is 300 ticks past the 6000-tick respawn delay, so a beast killed in
        // another test has time to return.
        for (int i = 0; i < 6300 && !(data.wildBijuuId != null && level().getEntity(data.wildBijuuId) != null); i++) {
            GAME.tick();
        }
        assertNotNull(data.wildBijuuId, "a wild beast roams");
        // The cast is only reached after assertNotNull, and it relies on the tracked entity being
        // a BijuuEntity.
        return (BijuuEntity) level().getEntity(data.wildBijuuId);
    }
}
