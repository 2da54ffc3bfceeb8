package com.selsania.fantasydna.item;

import net.minecraft.world.item.ItemStack;

/**
 * Throw-related enchantment hooks; both currently always return false.
 */
public final class ThrowEnchants {
    private ThrowEnchants() {}

    /**
     * The result is the same for any stack, including an empty one.
     */
    public static boolean infiniteThrow(ItemStack stack) {
        return false;
    }

    public static boolean pierceThrough(ItemStack stack) {
        return false;
    }
}
