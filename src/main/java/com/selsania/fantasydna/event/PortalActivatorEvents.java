/*
 * Lights a realm portal when a player right-clicks a frame block with a matching activator item,
 * server side only. ruleFor maps the held item to a frame block and a portal block, and the
 * clicked block must be that frame. PortalShape.tryLight then decides whether a portal forms. Only
 * on success is the item spent, the sound played and the vanilla interaction cancelled.
 */
package com.selsania.fantasydna.event;

import com.selsania.fantasydna.block.PortalShape;
import com.selsania.fantasydna.core.SoundCompat;
import com.selsania.fantasydna.registry.ModBlocks;

import net.minecraft.core.BlockPos;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraftforge.event.entity.player.PlayerInteractEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

@Mod.EventBusSubscriber(modid = "fantasydna")
public class PortalActivatorEvents {
    @SubscribeEvent
    public static void onRightClickBlock(PlayerInteractEvent.RightClickBlock event) {
        Level level = event.getLevel();
        if (level.isClientSide) {
            return;
        }
        // A null rule means the held item is not one of the four activators, and the click goes on
        // to normal handling.
        PortalRule rule = ruleFor(event.getItemStack().getItem());
        if (rule == null) {
            return;
        }

        BlockPos clicked = event.getPos();
        if (!level.getBlockState(clicked).is(rule.frame())) {
            return;
        }
        // When tryLight fails, the method returns before anything else happens, so no item is used
        // and no sound plays.
        if (!PortalShape.tryLight(level, clicked, rule.frame(), rule.portal())) {
            return;
        }

        // Players with instabuild, as in creative mode, keep their activator item.
        if (!event.getEntity().getAbilities().instabuild) {
            event.getItemStack().shrink(1);
        }
        // A null player makes the sound reach every nearby player, the clicker included.
        level.playSound(null, clicked, SoundCompat.ev(SoundEvents.PORTAL_TRIGGER), SoundSource.BLOCKS, 0.85F, 0.9F);
        // Cancelling with a SUCCESS result counts the click as handled and stops the item's or
        // block's own right-click behaviour.
        event.setCancellationResult(InteractionResult.SUCCESS);
        event.setCanceled(true);
    }

    /**
     * Builds a new rule on each call. For example, a spider eye pairs with deepslate tiles and the
     * snake realm portal, and any other item gives null.
     */
    private static PortalRule ruleFor(Item activator) {
        if (activator == Items.SLIME_BALL) {
            return new PortalRule(activator, Blocks.MOSSY_COBBLESTONE, ModBlocks.TOAD_REALM_PORTAL.get());
        }
        if (activator == Items.SPIDER_EYE) {
            return new PortalRule(activator, Blocks.DEEPSLATE_TILES, ModBlocks.SNAKE_REALM_PORTAL.get());
        }
        if (activator == Items.GHAST_TEAR) {
            return new PortalRule(activator, Blocks.CALCITE, ModBlocks.SLUG_REALM_PORTAL.get());
        }
        if (activator == Items.FEATHER) {
            return new PortalRule(activator, Blocks.SMOOTH_SANDSTONE, ModBlocks.HAWK_REALM_PORTAL.get());
        }
        return null;
    }

    private record PortalRule(Item activator, Block frame, Block portal) {
    }
}
