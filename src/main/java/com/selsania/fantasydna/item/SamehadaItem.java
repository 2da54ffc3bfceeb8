package com.selsania.fantasydna.item;

import com.selsania.fantasydna.capability.Dna;
import com.selsania.fantasydna.network.ModNetwork;
import com.selsania.fantasydna.platform.PlatformServices;

import java.util.List;

import net.minecraft.ChatFormatting;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.SwordItem;
import net.minecraft.world.item.Tiers;
import net.minecraft.world.item.TooltipFlag;
import net.minecraft.world.level.Level;

/**
 * Samehada.
 * <ul>
 *   <li><b>Mana drain:</b> each hit tries to consume 10 mana from the target
 *       and gives the wielder 10 temporary mana.</li>
 *   <li><b>Sarg&#305;l&#305; / Uyanm&#305;&#351; state:</b> the sword carries a
 *       drain counter (NBT {@code ManaDrained}). Above the threshold the
 *       sword counts as awakened.</li>
 *   <li><b>Decay:</b> once 5 seconds have passed since the last hit,
 *       {@code ManaDrained} drops by 10 every second.</li>
 * </ul>
 */
public class SamehadaItem extends SwordItem {
    /** NBT key for the cumulative "mana drained" counter. Capped at 999 999. */
    public static final String MANA_DRAINED_TAG = "ManaDrained";
    private static final String LAST_MANA_DRAIN_TICK_TAG = "LastManaDrainTick";
    /**
     * Awakening needs strictly more than 100, so from zero the 11th hit (110) awakens the sword,
     * while exactly 100 stays sealed.
     */
    private static final int AWAKENED_MANA_THRESHOLD = 100;
    private static final int DECAY_GRACE_TICKS = 100; // 5 seconds since the last drain
    private static final int DECAY_INTERVAL_TICKS = 20; // process decay once/sec

    public SamehadaItem(Properties properties) {
        // A damage bonus of 12 and a speed modifier of -2.4 are applied on top of the Netherite
        // tier.
        super(Tiers.NETHERITE, properties.attributes(SwordItem.createAttributes(Tiers.NETHERITE, 12, -2.4F)));
    }

    @Override
    public boolean hurtEnemy(ItemStack stack, LivingEntity target, LivingEntity attacker) {
        if (!target.level().isClientSide && attacker instanceof ServerPlayer sp) {
            // Drain the target's pool; the wielder is topped up either way.
            Dna.get(target).map(t -> t.consumeMana(10) ? 10 : 0).orElse(0);
            Dna.get(sp).ifPresent(d -> {
                // The wielder gains 10 even if the target has no DNA data or no mana left.
                d.addTemporaryMana(10);
                ModNetwork.sync(sp);
            });
            // Increment drain counter (caps at 999 999).
            int current = PlatformServices.ITEM_DATA.getInt(stack, MANA_DRAINED_TAG);
            // The counter is clamped, for example 999 995 + 10 gives 999 999.
            int next = Math.min(999_999, current + 10);
            PlatformServices.ITEM_DATA.putInt(stack, MANA_DRAINED_TAG, next);
            // Stamping the hit time restarts the grace period before decay.
            PlatformServices.ITEM_DATA.putLong(stack, LAST_MANA_DRAIN_TICK_TAG, target.level().getGameTime());
            target.level().playSound(null, target.blockPosition(), SoundEvents.SCULK_CATALYST_BLOOM, SoundSource.PLAYERS, 0.75F, 0.75F);
        }
        return super.hurtEnemy(stack, target, attacker);
    }

    @Override
    public void inventoryTick(ItemStack stack, Level level, Entity entity, int slot, boolean selected) {
        super.inventoryTick(stack, level, entity, slot, selected);
        // Decay runs only on the server and only on game ticks divisible by 20, so every stack is
        // checked on the same ticks.
        if (level.isClientSide || level.getGameTime() % DECAY_INTERVAL_TICKS != 0L) return;
        int drained = PlatformServices.ITEM_DATA.getInt(stack, MANA_DRAINED_TAG);
        if (drained <= 0) return;
        long lastDrain = PlatformServices.ITEM_DATA.getLong(stack, LAST_MANA_DRAIN_TICK_TAG);
        // A positive counter with no stored drain time gets a timestamp now instead of decaying.
        if (lastDrain <= 0L) {
            // First observation — start the decay clock without penalising.
            PlatformServices.ITEM_DATA.putLong(stack, LAST_MANA_DRAIN_TICK_TAG, level.getGameTime());
            return;
        }
        long elapsed = level.getGameTime() - lastDrain;
        // Example: last hit at tick 1000, so decay starts at the check on tick 1100 and removes 10
        // per second. A counter of 110 reaches 0 after 11 checks.
        if (elapsed >= DECAY_GRACE_TICKS) {
            // The counter never drops below zero.
            PlatformServices.ITEM_DATA.putInt(stack, MANA_DRAINED_TAG, Math.max(0, drained - 10));
        }
    }

    @Override
    public void appendHoverText(ItemStack stack, Item.TooltipContext ctx, List<Component> tooltip, TooltipFlag flag) {
        int drained = PlatformServices.ITEM_DATA.getInt(stack, MANA_DRAINED_TAG);
        tooltip.add(Component.literal("Emilen Mana: " + drained).withStyle(ChatFormatting.AQUA));
        tooltip.add(Component.literal("Form: " + (isAwakened(stack) ? "Uyanm\u0131\u015f" : "Sarg\u0131l\u0131"))
                .withStyle(isAwakened(stack) ? ChatFormatting.LIGHT_PURPLE : ChatFormatting.GRAY));
        super.appendHoverText(stack, ctx, tooltip, flag);
    }

    public static boolean isAwakened(ItemStack stack) {
        return PlatformServices.ITEM_DATA.getInt(stack, MANA_DRAINED_TAG) > AWAKENED_MANA_THRESHOLD;
    }
}
