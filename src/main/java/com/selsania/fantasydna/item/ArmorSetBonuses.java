/*
 * Decides from equipment slots whether a living entity wears a full Hokage or Asgard guard set,
 * and derives the mana rate and cape hiding from those checks. Each check compares a slot's stack
 * against a registered mod item with `is`, so item data and count do not matter. `manaPerSecond`
 * is built on `hokage` and `asgard`, while `hidesCape` looks only at the chest slot.
 */
package com.selsania.fantasydna.item;

import com.selsania.fantasydna.registry.ModItems;

import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.item.ItemStack;

public final class ArmorSetBonuses {
    public static final int HOKAGE_MANA_PER_SECOND = 4;
    public static final int ASGARD_MANA_PER_SECOND = 2;
    public static final int HOKAGE_SAGE_PER_SECOND = 1;
    public static final int HEALTH_PER_SECOND = 0;

    private ArmorSetBonuses() {}

    /**
     * The head slot is never checked, so any helmet or none still counts. The chest may be any of
     * three items, but legs and feet must be the Hokage pieces.
     */
    public static boolean hokage(LivingEntity wearer) {
        ItemStack chest = wearer.getItemBySlot(EquipmentSlot.CHEST);
        return (chest.is(ModItems.HOKAGE_CHESTPLATE.get())
                || chest.is(ModItems.JONIN_CHESTPLATE.get())
                || chest.is(ModItems.HOKAGE_CLOAK.get()))
                && wearer.getItemBySlot(EquipmentSlot.LEGS).is(ModItems.HOKAGE_LEGGINGS.get())
                && wearer.getItemBySlot(EquipmentSlot.FEET).is(ModItems.HOKAGE_BOOTS.get());
    }

    public static boolean asgard(LivingEntity wearer) {
        return wearer.getItemBySlot(EquipmentSlot.HEAD).is(ModItems.ASGARD_GUARD_HELMET.get())
                && wearer.getItemBySlot(EquipmentSlot.CHEST).is(ModItems.ASGARD_GUARD_CHESTPLATE.get())
                && wearer.getItemBySlot(EquipmentSlot.LEGS).is(ModItems.ASGARD_GUARD_LEGGINGS.get())
                && wearer.getItemBySlot(EquipmentSlot.FEET).is(ModItems.ASGARD_GUARD_BOOTS.get());
    }

    public static int manaPerSecond(LivingEntity wearer) {
        // Hokage is tested first, so a Hokage set gives 4, a full Asgard set gives 2, and anything
        // else gives 0.
        return hokage(wearer) ? HOKAGE_MANA_PER_SECOND : asgard(wearer) ? ASGARD_MANA_PER_SECOND : 0;
    }

    /**
     * The Jonin chestplate counts for the Hokage set but is left out here, so it does not hide the
     * cape.
     */
    public static boolean hidesCape(LivingEntity wearer) {
        ItemStack chest = wearer.getItemBySlot(EquipmentSlot.CHEST);
        return chest.is(ModItems.HOKAGE_CHESTPLATE.get())
                || chest.is(ModItems.HOKAGE_CLOAK.get())
                || chest.is(ModItems.ASGARD_GUARD_CHESTPLATE.get());
    }
}
