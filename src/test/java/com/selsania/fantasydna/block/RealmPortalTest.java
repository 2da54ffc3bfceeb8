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
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.context.UseOnContext;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.entity.player.PlayerInteractEvent;

import org.junit.jupiter.api.Test;

/** Job 40: realm portals light, lead into a dimension set up once, and lead back. */
class RealmPortalTest extends ModGame {

    @Test
    void activatorsAndIgnitersLightFramesAndPortalsLeadToTheRealmsAndBack() {
        freshPlayer();
        ServerLevel overworld = level();
        // A slime ball on a mossy frame, clicked on its bottom row, lights the toad portal.
        BlockPos toad = new BlockPos(20, 64, 20);
        frame(toad, Blocks.MOSSY_COBBLESTONE, false);
        player().setItemInHand(InteractionHand.MAIN_HAND, new ItemStack(Items.SLIME_BALL, 2));
        assertTrue(rightClick(toad.below()));
        assertTrue(overworld.getBlockState(toad.offset(1, 2, 0)).is(ModBlocks.TOAD_REALM_PORTAL.get()));
        assertEquals(1, player().getMainHandItem().getCount());
        // A broken frame does not light and costs nothing.
        BlockPos broken = new BlockPos(30, 64, 20);
        frame(broken, Blocks.MOSSY_COBBLESTONE, true);
        overworld.setBlock(broken.offset(0, 1, PortalShape.WIDTH), Blocks.AIR.defaultBlockState(), 3);
        assertFalse(rightClick(broken.offset(0, 0, -1)));
        assertTrue(overworld.getBlockState(broken).isAir());
        assertEquals(1, player().getMainHandItem().getCount());
        // The Konoha igniter lights a Z-axis frame clicked on its left column, for a point of wear.
        BlockPos konoha = new BlockPos(40, 64, 20);
        frame(konoha, ModOres.KONOHA_PORTAL_FRAME.get(), true);
        ItemStack igniter = new ItemStack(ModOres.KONOHA_IGNITER.get());
        player().setItemInHand(InteractionHand.MAIN_HAND, igniter);
        BlockPos left = konoha.offset(0, 1, -1);
        igniter.getItem().useOn(new UseOnContext(player(), InteractionHand.MAIN_HAND,
                new BlockHitResult(Vec3.atCenterOf(left), Direction.WEST, left, false)));
        assertTrue(overworld.getBlockState(konoha.offset(0, 2, 1)).is(ModBlocks.KONOHA_PORTAL.get()));
        assertEquals(1, igniter.getDamageValue());

        // The toad realm is built once, an island with its animals; its return portal leads home
        // after the arrival cooldown, and so does the way back in.
        BlockPos home = new BlockPos(0, 77, -8);
        for (int trip = 0; trip < 2; trip++) {
            assertEquals(9, count(enter(toad, ModDimensions.MOUNT_MYOBOKU), ContractSummonEntity.class));
            enter(home, ModDimensions.MOUNT_MYOBOKU);
            GAME.tick(60);
            enter(home, Level.OVERWORLD);
            GAME.tick(60);
        }
        // Konoha is built with its residents and bosses.
        ServerLevel village = enter(konoha, ModDimensions.KONOHA);
        assertEquals(16, count(village, DimensionNpcEntity.class));
        assertEquals(12, count(village, AnimeBossEntity.class));
        // A house and the hall have their doorways open, and the barrier rings the village.
        BlockPos center = new BlockPos(0, 64, -244);
        assertTrue(village.getBlockState(center.offset(-33, 2, -24)).isAir());
        assertTrue(village.getBlockState(center.offset(0, 3, 25)).isAir());
        assertTrue(village.getBlockState(center.offset(52, 26, 0)).is(Blocks.BARRIER));
    }

    /** A frame ring around a 2 × 3 opening whose lowest inner block is {@code inside}. */
    private static void frame(BlockPos inside, Block block, boolean zAxis) {
        for (int across = -1; across <= PortalShape.WIDTH; across++) {
            for (int up = -1; up <= PortalShape.HEIGHT; up++) {
                boolean ring = across == -1 || across == PortalShape.WIDTH || up == -1 || up == PortalShape.HEIGHT;
                player().level().setBlock(zAxis ? inside.offset(0, up, across) : inside.offset(across, up, 0),
                        (ring ? block : Blocks.AIR).defaultBlockState(), 3);
            }
        }
    }

    /** The player right-clicks the block with the main hand; true when the mod handled it. */
    private static boolean rightClick(BlockPos pos) {
        return MinecraftForge.EVENT_BUS.post(new PlayerInteractEvent.RightClickBlock(player(), InteractionHand.MAIN_HAND,
                pos, new BlockHitResult(Vec3.atCenterOf(pos), Direction.NORTH, pos, false)));
    }

    /** The player walks into the portal at {@code pos}, as the game reports it to the block. */
    private static ServerLevel enter(BlockPos pos, ResourceKey<Level> expected) {
        ServerLevel here = player().serverLevel();
        player().teleportTo(pos.getX() + 0.5, pos.getY(), pos.getZ() + 0.5);
        here.getBlockState(pos).entityInside(here, pos, player());
        assertSame(GAME.server.getLevel(expected), player().level());
        return player().serverLevel();
    }

    private static int count(ServerLevel level, Class<? extends Entity> type) {
        return level.getEntitiesOfClass(type, new AABB(-200, -64, -500, 200, 320, 200)).size();
    }
}
