package com.selsania.fantasydna.block;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.selsania.fantasydna.ModGame;
import com.selsania.fantasydna.entity.AnimeBossEntity;
import com.selsania.fantasydna.entity.ContractSummonEntity;
import com.selsania.fantasydna.entity.DimensionNpcEntity;
import com.selsania.fantasydna.registry.ModBlocks;
import com.selsania.fantasydna.registry.ModDimensions;
import com.selsania.fantasydna.registry.ModOres;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.context.UseOnContext;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.entity.player.PlayerInteractEvent;

import org.junit.jupiter.api.Test;

/** Job 40: realm portals are lit, lead into a dimension that is set up once, and lead back. */
class RealmPortalTest extends ModGame {

    @Test
    void activatorsAndIgnitersLightFramesAndThePortalLeadsToTheRealmAndBack() {
        freshPlayer();
        freshWorld();
        ServerLevel overworld = level();

        // A slime ball on a mossy frame clicked at its bottom row lights the toad portal.
        BlockPos toad = new BlockPos(20, 64, 20);
        frame(overworld, toad, Blocks.MOSSY_COBBLESTONE, false);
        player().setItemInHand(InteractionHand.MAIN_HAND, new ItemStack(Items.SLIME_BALL, 2));
        assertTrue(rightClick(toad.below()));
        assertTrue(overworld.getBlockState(toad.offset(1, 2, 0)).is(ModBlocks.TOAD_REALM_PORTAL.get()));
        assertEquals(1, player().getMainHandItem().getCount());

        // A broken frame does not light, and the slime ball is kept.
        BlockPos broken = new BlockPos(30, 64, 20);
        frame(overworld, broken, Blocks.MOSSY_COBBLESTONE, true);
        overworld.setBlock(broken.offset(0, 1, PortalShape.WIDTH), Blocks.AIR.defaultBlockState(), 3);
        assertFalse(rightClick(broken.offset(0, 0, -1)));
        assertTrue(overworld.getBlockState(broken.offset(0, 0, 1)).isAir());
        assertEquals(1, player().getMainHandItem().getCount());

        // The Konoha igniter lights a frame on the Z axis, clicked on its left column, for a point of wear.
        BlockPos konoha = new BlockPos(40, 64, 20);
        frame(overworld, konoha, ModOres.KONOHA_PORTAL_FRAME.get(), true);
        ItemStack igniter = new ItemStack(ModOres.KONOHA_IGNITER.get());
        player().setItemInHand(InteractionHand.MAIN_HAND, igniter);
        BlockPos leftColumn = konoha.offset(0, 1, -1);
        igniter.getItem().useOn(new UseOnContext(player(), InteractionHand.MAIN_HAND,
                new BlockHitResult(Vec3.atCenterOf(leftColumn), Direction.WEST, leftColumn, false)));
        assertTrue(overworld.getBlockState(konoha.offset(0, 2, 1)).is(ModBlocks.KONOHA_PORTAL.get()));
        assertEquals(1, igniter.getDamageValue());

        // Stepping in takes the player to Konoha, built on the first visit with residents and bosses.
        enter(konoha);
        ServerLevel village = GAME.server.getLevel(ModDimensions.KONOHA);
        assertSame(village, player().level());
        assertEquals(16, count(village, DimensionNpcEntity.class));
        assertEquals(12, bosses(village));

        // A Konoha portal lit in Konoha itself leads home once the arrival cooldown has passed.
        BlockPos way = new BlockPos(5, 66, -230);
        frame(village, way, ModOres.KONOHA_PORTAL_FRAME.get(), false);
        igniter.getItem().useOn(new UseOnContext(player(), InteractionHand.MAIN_HAND,
                new BlockHitResult(Vec3.atCenterOf(way.below()), Direction.UP, way.below(), false)));
        enter(way);
        assertSame(village, player().level());
        GAME.tick(60);
        enter(way);
        assertSame(overworld, player().level());

        // The toad realm is an island with its animals, and its return portal leads home.
        GAME.tick(60);
        enter(toad);
        ServerLevel realm = GAME.server.getLevel(ModDimensions.MOUNT_MYOBOKU);
        assertSame(realm, player().level());
        assertEquals(9, count(realm, ContractSummonEntity.class));
        GAME.tick(60);
        enter(new BlockPos(0, 77, -8));
        assertSame(overworld, player().level());

        // A second trip finds the village as it was: nothing is built or spawned twice.
        GAME.tick(60);
        enter(konoha);
        assertSame(village, player().level());
        assertEquals(12, bosses(village));
    }

    /** A frame ring around a 2 × 3 opening whose lowest inner block is {@code inside}. */
    private static void frame(ServerLevel level, BlockPos inside, Block block, boolean zAxis) {
        for (int across = -1; across <= PortalShape.WIDTH; across++) {
            for (int up = -1; up <= PortalShape.HEIGHT; up++) {
                boolean border = across == -1 || across == PortalShape.WIDTH || up == -1 || up == PortalShape.HEIGHT;
                BlockPos pos = zAxis ? inside.offset(0, up, across) : inside.offset(across, up, 0);
                level.setBlock(pos, border ? block.defaultBlockState() : Blocks.AIR.defaultBlockState(), 3);
            }
        }
    }

    /** The player right-clicks a block with the main hand; true when the mod handled the click. */
    private static boolean rightClick(BlockPos pos) {
        PlayerInteractEvent.RightClickBlock click = new PlayerInteractEvent.RightClickBlock(player(),
                InteractionHand.MAIN_HAND, pos, new BlockHitResult(Vec3.atCenterOf(pos), Direction.NORTH, pos, false));
        return MinecraftForge.EVENT_BUS.post(click);
    }

    /** The player walks into the portal block at {@code pos}, as the game reports it to the block. */
    private static void enter(BlockPos pos) {
        ServerLevel here = player().serverLevel();
        player().teleportTo(pos.getX() + 0.5, pos.getY(), pos.getZ() + 0.5);
        here.getBlockState(pos).entityInside(here, pos, player());
    }

    /** Bosses in the village, without the short-lived clones they make while fighting. */
    private static int bosses(ServerLevel level) {
        return level.getEntitiesOfClass(AnimeBossEntity.class, new AABB(-200, -64, -500, 200, 320, 200),
                boss -> !boss.isBossCloneEntity()).size();
    }

    private static int count(ServerLevel level, Class<? extends net.minecraft.world.entity.Entity> type) {
        return level.getEntitiesOfClass(type, new AABB(-200, -64, -500, 200, 320, 200)).size();
    }
}
