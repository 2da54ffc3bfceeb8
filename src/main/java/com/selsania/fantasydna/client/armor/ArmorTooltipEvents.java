/*
 * Adds armor lines to item tooltips on the client, for Hokage armor items and the four Asgard
 * guard pieces. Forge calls the static handler once per tooltip event, and the handler appends to
 * the event's live line list. Other stacks get nothing. The hat and the headband stop after two
 * lines. Other pieces also get a set-condition line, a rate line and, for Hokage pieces, a sage
 * line.
 */
package com.selsania.fantasydna.client.armor;

import com.selsania.fantasydna.item.HokageArmorItem;
import com.selsania.fantasydna.registry.ModItems;

import java.util.List;

import net.minecraft.ChatFormatting;
import net.minecraft.network.chat.Component;
import net.minecraft.world.item.ItemStack;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.event.entity.player.ItemTooltipEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

@Mod.EventBusSubscriber(modid = "fantasydna", value = Dist.CLIENT)
public final class ArmorTooltipEvents {
    @SubscribeEvent
    public static void tooltip(ItemTooltipEvent event) {
        ItemStack stack = event.getItemStack();
        boolean hokage = stack.getItem() instanceof HokageArmorItem;
        boolean asgard = stack.is(ModItems.ASGARD_GUARD_HELMET.get())
                || stack.is(ModItems.ASGARD_GUARD_CHESTPLATE.get())
                || stack.is(ModItems.ASGARD_GUARD_LEGGINGS.get())
                || stack.is(ModItems.ASGARD_GUARD_BOOTS.get());
        // Stacks in neither group return before the list is touched, so their tooltips stay
        // unchanged.
        if (!hokage && !asgard) return;

        List<Component> lines = event.getToolTip();
        lines.add(Component.translatable("tooltip.fantasydna.armor_alone").withStyle(ChatFormatting.GRAY));
        // This test runs only after the filter above, so the hat and headband reach this point
        // only if they are Hokage or Asgard items.
        boolean headOnly = stack.is(ModItems.HOKAGE_HAT.get()) || stack.is(ModItems.KONOHA_HEADBAND.get());
        if (headOnly) {
            lines.add(Component.translatable("tooltip.fantasydna.armor_optional_head").withStyle(ChatFormatting.GRAY));
            return;
        }

        lines.add(Component.translatable(hokage ? "tooltip.fantasydna.hokage_set_condition" : "tooltip.fantasydna.asgard_set_condition")
                .withStyle(ChatFormatting.GOLD));
        // The three format arguments are 4, 0, 1 for a Hokage piece and 2, 0, 0 for an Asgard
        // piece; what they mean is set by the translation text.
        lines.add(Component.translatable("tooltip.fantasydna.armor_rates", hokage ? 4 : 2, 0, hokage ? 1 : 0)
                .withStyle(ChatFormatting.AQUA));
        if (hokage) {
            lines.add(Component.translatable("tooltip.fantasydna.armor_sage_required").withStyle(ChatFormatting.GRAY));
        }
    }
}
