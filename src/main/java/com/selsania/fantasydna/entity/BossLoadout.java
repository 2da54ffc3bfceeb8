package com.selsania.fantasydna.entity;

import com.selsania.fantasydna.registry.ModItems;

import java.util.Arrays;
import java.util.List;
import java.util.function.Supplier;

import net.minecraft.util.RandomSource;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;

/**
 * The random loadouts a spawned boss rolls between. Each enum entry is one
 * possible equipment set: a weapon in each hand, the item it drops on death,
 * and which skin it wears.
 * {@link #bossId} keeps Kratos's and Thor's pools separate, so a boss can
 * never roll another boss's gear.
 */
public enum BossLoadout {
    /**
     * Fields: boss id, skin suffix (empty for the base skin), main hand, off hand (null for none),
     * drop. Only Chaos fills both hands.
     */
    KRATOS_LEVIATHAN("kratos", "", () -> ModItems.LEVIATHAN_AXE.get(), null, () -> ModItems.LEVIATHAN_AXE.get()),
    KRATOS_DRAUPNIR("kratos", "", () -> ModItems.DRAUPNIR_SPEAR.get(), null, () -> ModItems.DRAUPNIR_SPEAR.get()),
    KRATOS_CHAOS("kratos", "-chaos", () -> ModItems.BLADE_OF_CHAOS.get(), () -> ModItems.BLADE_OF_CHAOS.get(), () -> ModItems.BLADE_OF_CHAOS.get()),
    THOR_MJOLNIR("thor", "", () -> ModItems.MJOLNIR.get(), null, () -> ModItems.MJOLNIR.get()),
    THOR_GOW("thor", "-gow", () -> ModItems.MJOLNIR_GOW.get(), null, () -> ModItems.MJOLNIR_GOW.get()),
    THOR_STORMBREAKER("thor", "-stormbreaker", () -> ModItems.STORMBREAKER.get(), null, () -> ModItems.STORMBREAKER.get());

    private final String bossId;
    private final String skinSuffix;

    /**
     * Items are reached through suppliers and resolved only when a stack is built, not when the
     * enum is initialised.
     */
    private final java.util.function.Supplier<Item> mainHand;
    private final java.util.function.Supplier<Item> offHand;
    private final java.util.function.Supplier<Item> drop;

    BossLoadout(String bossId, String skinSuffix,
                java.util.function.Supplier<Item> mainHand, java.util.function.Supplier<Item> offHand,
                java.util.function.Supplier<Item> drop) {
        this.bossId = bossId;
        this.skinSuffix = skinSuffix;
        this.mainHand = mainHand;
        this.offHand = offHand;
        this.drop = drop;
    }

    /** The skin texture this loadout wears, e.g. "kratos-chaos". */
    public String skinName() {
        // e.g. "thor" plus "-gow" gives "thor-gow"; an empty suffix gives the bare boss id.
        return bossId + skinSuffix;
    }

    public ItemStack mainHandStack() {
        return new ItemStack(mainHand.get());
    }

    public ItemStack offHandStack() {
        // A null supplier means an empty hand, not an error.
        return offHand == null ? ItemStack.EMPTY : new ItemStack(offHand.get());
    }

    public ItemStack dropStack() {
        return drop == null ? ItemStack.EMPTY : new ItemStack(drop.get());
    }

    /** Every loadout belonging to {@code bossId}. */
    public static List<BossLoadout> forBoss(String bossId) {
        // Exact, case-sensitive match; an unknown id gives an empty list.
        return Arrays.stream(values()).filter(l -> l.bossId.equals(bossId)).toList();
    }

    /** A random loadout for {@code bossId}. */
    public static BossLoadout random(String bossId, RandomSource random) {
        List<BossLoadout> pool = forBoss(bossId);
        // Uniform pick, so each Kratos or Thor loadout has a one-in-three chance; an unknown id
        // yields null, which callers must handle.
        return pool.isEmpty() ? null : pool.get(random.nextInt(pool.size()));
    }

    /** Looks a loadout up by enum name (its persisted form), or null. */
    public static BossLoadout byName(String name) {
        // Unlike valueOf, an unknown or null name returns null instead of throwing; renaming an
        // entry stops saved names from resolving.
        for (BossLoadout l : values()) {
            if (l.name().equals(name)) {
                return l;
            }
        }
        return null;
    }
}
