package com.selsania.fantasydna.item;

import com.selsania.fantasydna.platform.PlatformServices;

import net.minecraft.world.item.ItemStack;

/**
 * Per-weapon charge mode, written onto the held stack's custom data.
 */
public final class WeaponCharge {
    private static final String KEY = "FantasyDnaCharge";

    /** Default mode: throw the weapon. */
    public static final int THROW = 0;
    /** Alternate mode. */
    public static final int ALTERNATE = 1;

    public static final int MIN_THROW_CHARGE = 10;

    private WeaponCharge() {}

    /**
     * The mode is stored without checking it against THROW or ALTERNATE.
     */
    public static void set(ItemStack stack, int mode) {
        PlatformServices.ITEM_DATA.putInt(stack, KEY, mode);
    }

    public static boolean isAlternate(ItemStack stack) {
        // Only the exact value ALTERNATE counts; any other stored value reads as not alternate.
        return PlatformServices.ITEM_DATA.getInt(stack, KEY) == ALTERNATE;
    }

    /**
     * The key is removed rather than set to THROW.
     */
    public static void clear(ItemStack stack) {
        PlatformServices.ITEM_DATA.remove(stack, KEY);
    }
}
