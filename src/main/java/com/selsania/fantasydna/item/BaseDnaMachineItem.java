/*
 * On the server, a DNA machine item checks the player's main inventory for a glass bottle plus the
 * three ingredients of its machine type. It then takes one of each unless the player is in
 * creative mode, and gives one output item. `hasIngredients` and `consumeIngredients` hold the
 * same per-type ingredient table and must be changed together. The check always runs before
 * consumption, so a player who lacks one ingredient loses nothing. Eye ingredients are matched by
 * their `SharinganStage` rather than by item alone. `id()` turns the type into the lowercase
 * suffix used by the tooltip and message keys.
 */
package com.selsania.fantasydna.item;

import com.selsania.fantasydna.capability.SharinganStage;

import java.util.List;
import java.util.Locale;
import java.util.function.Supplier;

import net.minecraft.ChatFormatting;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResultHolder;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.TooltipFlag;
import net.minecraft.world.level.Level;

/**
 * Consumes a glass bottle plus the machine type's ingredients and gives the
 * configured DNA item. Creative players keep their ingredients.
 */
public class BaseDnaMachineItem extends Item {
    /**
     * Each constant picks an ingredient set and, through `id()`, a key suffix. For example,
     * `WIZARD` gives `tooltip.fantasydna.dna_machine.wizard`.
     */
    public enum MachineType {
        TANRI,
        UCHIHA,
        HYUGA,
        CHINOIKE,
        MUTANT,
        WITCHER,
        PALADIN,
        WIZARD
    }

    private final MachineType type;
    /**
     * The output is resolved on each use rather than at construction.
     */
    private final Supplier<Item> output;

    public BaseDnaMachineItem(MachineType type, Supplier<Item> output, Properties properties) {
        super(properties);
        this.type = type;
        this.output = output;
    }

    @Override
    public InteractionResultHolder<ItemStack> use(Level level, Player player, InteractionHand hand) {
        ItemStack machine = player.getItemInHand(hand);
        // On the client nothing changes and only the success result is returned, so all inventory
        // changes happen on the server.
        if (!level.isClientSide && player instanceof ServerPlayer sp) {
            Inventory inv = sp.getInventory();
            if (!hasIngredients(inv)) {
                sp.displayClientMessage(Component.translatable("message.fantasydna.dna_machine_missing." + id()), true);
                return InteractionResultHolder.fail(machine);
            }
            // Creative players skip consumption but still receive the output.
            if (!sp.getAbilities().instabuild) consumeIngredients(inv);
            ItemStack result = new ItemStack(output.get());
            // The name is read before `inv.add`, because adding a stack that fits fully leaves the
            // passed stack empty.
            Component name = result.getHoverName();
            // Whatever does not fit in the inventory is dropped at the player's position.
            if (!inv.add(result)) sp.drop(result, false);
            sp.displayClientMessage(Component.translatable("message.fantasydna.dna_machine_created", name), true);
        }
        return InteractionResultHolder.sidedSuccess(machine, level.isClientSide);
    }

    private boolean hasIngredients(Inventory inv) {
        // Only `inv.items` is searched, so the offhand and armor slots never supply ingredients.
        if (!hasItem(inv, Items.GLASS_BOTTLE)) return false;
        return switch (type) {
            case TANRI -> hasItem(inv, Items.NETHER_STAR)
                    && hasItem(inv, Items.DRAGON_BREATH)
                    && hasItem(inv, Items.ENCHANTED_GOLDEN_APPLE);
            // Uchiha takes an eye at any tomoe stage or Mangekyo, while Hyuga takes only a
            // Byakugan eye.
            case UCHIHA -> findEye(inv, false) >= 0
                    && hasItem(inv, Items.BLAZE_POWDER) && hasItem(inv, Items.FERMENTED_SPIDER_EYE);
            case HYUGA -> findEye(inv, true) >= 0
                    && hasItem(inv, Items.GHAST_TEAR) && hasItem(inv, Items.AMETHYST_SHARD);
            case CHINOIKE -> hasItem(inv, Items.REDSTONE_BLOCK)
                    && hasItem(inv, Items.GHAST_TEAR) && hasItem(inv, Items.FERMENTED_SPIDER_EYE);
            case MUTANT -> hasItem(inv, Items.SPIDER_EYE)
                    && hasItem(inv, Items.SLIME_BALL) && hasItem(inv, Items.MAGMA_CREAM);
            case WITCHER -> hasItem(inv, Items.NETHER_WART)
                    && hasItem(inv, Items.FERMENTED_SPIDER_EYE) && hasItem(inv, Items.GOLDEN_APPLE);
            case PALADIN -> hasItem(inv, Items.GOLD_INGOT)
                    && hasItem(inv, Items.SHIELD) && hasItem(inv, Items.GLOWSTONE_DUST);
            case WIZARD -> hasItem(inv, Items.LAPIS_LAZULI)
                    && hasItem(inv, Items.BOOK) && hasItem(inv, Items.AMETHYST_SHARD);
        };
    }

    private void consumeIngredients(Inventory inv) {
        consumeItem(inv, Items.GLASS_BOTTLE);
        switch (type) {
            case TANRI -> { consumeItem(inv, Items.NETHER_STAR); consumeItem(inv, Items.DRAGON_BREATH); consumeItem(inv, Items.ENCHANTED_GOLDEN_APPLE); }
            case UCHIHA -> { consumeEye(inv, false); consumeItem(inv, Items.BLAZE_POWDER); consumeItem(inv, Items.FERMENTED_SPIDER_EYE); }
            case HYUGA -> { consumeEye(inv, true); consumeItem(inv, Items.GHAST_TEAR); consumeItem(inv, Items.AMETHYST_SHARD); }
            case CHINOIKE -> { consumeItem(inv, Items.REDSTONE_BLOCK); consumeItem(inv, Items.GHAST_TEAR); consumeItem(inv, Items.FERMENTED_SPIDER_EYE); }
            case MUTANT -> { consumeItem(inv, Items.SPIDER_EYE); consumeItem(inv, Items.SLIME_BALL); consumeItem(inv, Items.MAGMA_CREAM); }
            case WITCHER -> { consumeItem(inv, Items.NETHER_WART); consumeItem(inv, Items.FERMENTED_SPIDER_EYE); consumeItem(inv, Items.GOLDEN_APPLE); }
            case PALADIN -> { consumeItem(inv, Items.GOLD_INGOT); consumeItem(inv, Items.SHIELD); consumeItem(inv, Items.GLOWSTONE_DUST); }
            case WIZARD -> { consumeItem(inv, Items.LAPIS_LAZULI); consumeItem(inv, Items.BOOK); consumeItem(inv, Items.AMETHYST_SHARD); }
        }
        // Marks the inventory as changed after the direct stack edits.
        inv.setChanged();
    }

    private static boolean hasItem(Inventory inv, Item item) {
        for (ItemStack s : inv.items) if (s.is(item) && !s.isEmpty()) return true;
        return false;
    }

    private static void consumeItem(Inventory inv, Item item) {
        // Removes exactly one item from the first matching stack. If none exists it does nothing,
        // so it depends on `hasIngredients` having passed first.
        for (ItemStack s : inv.items) if (s.is(item) && !s.isEmpty()) { s.shrink(1); return; }
    }

    /** Slot of the first eye of the requested type, or -1 if there is none. */
    private static int findEye(Inventory inv, boolean byakugan) {
        for (int i = 0; i < inv.items.size(); i++) {
            ItemStack stack = inv.items.get(i);
            if (!(stack.getItem() instanceof EyeItem)) continue;
            SharinganStage stage = EyeItem.getStage(stack);
            // The flag picks the stage test: an exact Byakugan match, or any stage accepted by
            // `isConsumableSharingan`.
            if (byakugan ? stage == SharinganStage.BYAKUGAN : isConsumableSharingan(stage)) return i;
        }
        return -1;
    }

    private static boolean isConsumableSharingan(SharinganStage stage) {
        return stage == SharinganStage.TOMOE_1 || stage == SharinganStage.TOMOE_2
                || stage == SharinganStage.TOMOE_3 || stage == SharinganStage.MANGEKYO;
    }

    private static void consumeEye(Inventory inv, boolean byakugan) {
        // Searches for the slot again at consumption time and shrinks that stack by one. If no eye
        // is found it does nothing.
        int i = findEye(inv, byakugan);
        if (i >= 0) inv.items.get(i).shrink(1);
    }

    private String id() { return type.name().toLowerCase(Locale.ROOT); }

    @Override
    public void appendHoverText(ItemStack stack, TooltipContext level, List<Component> tooltip, TooltipFlag flag) {
        tooltip.add(Component.translatable("tooltip.fantasydna.dna_machine." + id()).withStyle(ChatFormatting.GRAY));
    }
}
