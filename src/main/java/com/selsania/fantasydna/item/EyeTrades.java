/*
 * Holds a fixed list of eye trades and the inventory helpers that check and pay for them.
 * hasInputs totals matching EyeItem stacks across every inventory slot for each ingredient, and
 * meetsBijuuRequirement checks the tail gate against Dna data. consume removes eyes of one stage,
 * slot by slot. The helpers do not call each other, so the checks must run before consume, which
 * does not verify counts itself.
 */
package com.selsania.fantasydna.item;

import com.selsania.fantasydna.capability.Dna;
import com.selsania.fantasydna.capability.SharinganStage;

import java.util.List;

import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;

/** Predefined eye trade recipes. */
public final class EyeTrades {
    public record Ingredient(SharinganStage stage, int count) {}
    public record Trade(List<Ingredient> inputs, SharinganStage output, int outputCount,
                        int requiredBijuuTails) {
        /**
         * Shorthand for trades with no bijuu gate; a requiredBijuuTails of 0 or less counts as no
         * requirement.
         */
        public Trade(List<Ingredient> inputs, SharinganStage output, int outputCount) {
            this(inputs, output, outputCount, 0);
        }
    }

    /**
     * Each trade lists its input eyes by stage and count. For example, four MANGEKYO eyes yield
     * two EMS eyes. Only the last trade sets a bijuu requirement, of 10 tails.
     */
    public static final List<Trade> TRADES = List.of(
            new Trade(List.of(new Ingredient(SharinganStage.TOMOE_1, 2)), SharinganStage.TOMOE_2, 1),
            new Trade(List.of(new Ingredient(SharinganStage.TOMOE_2, 2)), SharinganStage.TOMOE_3, 1),
            new Trade(List.of(new Ingredient(SharinganStage.MANGEKYO, 4)), SharinganStage.EMS, 2),
            new Trade(List.of(new Ingredient(SharinganStage.RINNEGAN, 2), new Ingredient(SharinganStage.EMS, 1)), SharinganStage.SIX_TOMOE_RINNEGAN, 1),
            new Trade(List.of(new Ingredient(SharinganStage.RINNEGAN, 2), new Ingredient(SharinganStage.KETSURGIYAN_ETERNAL, 1)), SharinganStage.KETSURGIYAN_RINNE, 1),
            new Trade(List.of(new Ingredient(SharinganStage.SIX_TOMOE_RINNEGAN, 1)), SharinganStage.RINNE_SHARINGAN, 1, 10)
    );

    private EyeTrades() {}

    /** Whether the player satisfies the trade's bijuu requirement (always true for the rest). */
    public static boolean meetsBijuuRequirement(Player player, Trade trade) {
        if (trade.requiredBijuuTails() <= 0) return true;
        // A player without Dna data fails every gated trade.
        return Dna.get(player).map(d -> d.hasBijuu(trade.requiredBijuuTails())).orElse(false);
    }

    public static int countEyes(Player player, SharinganStage stage) {
        int total = 0;
        net.minecraft.world.entity.player.Inventory inv = player.getInventory();
        for (int i = 0; i < inv.getContainerSize(); i++) {
            ItemStack s = inv.getItem(i);
            if (EyeItem.matches(s, stage)) total += s.getCount();
        }
        return total;
    }

    public static boolean hasInputs(Player player, Trade trade) {
        for (Ingredient ing : trade.inputs()) if (countEyes(player, ing.stage()) < ing.count()) return false;
        return true;
    }

    public static void consume(Player player, SharinganStage stage, int count) {
        net.minecraft.world.entity.player.Inventory inv = player.getInventory();
        // The loop stops as soon as the requested count is met. If fewer matching eyes exist,
        // every match is emptied and the shortfall is ignored.
        for (int i = 0; i < inv.getContainerSize() && count > 0; i++) {
            ItemStack s = inv.getItem(i);
            if (!EyeItem.matches(s, stage)) continue;
            int take = Math.min(count, s.getCount());
            s.shrink(take);
            count -= take;
        }
    }
}
