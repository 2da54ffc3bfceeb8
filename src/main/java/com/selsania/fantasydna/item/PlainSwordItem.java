package com.selsania.fantasydna.item;

import net.minecraft.world.item.SwordItem;
import net.minecraft.world.item.Tiers;

/** A sword with no powers of its own, such as the steel and silver swords. */
public class PlainSwordItem extends SwordItem {
    public PlainSwordItem(Properties properties) {
        // The vanilla sword bonuses (+3 damage, -2.4 speed) on the Netherite tier.
        super(Tiers.NETHERITE, properties.attributes(SwordItem.createAttributes(Tiers.NETHERITE, 3, -2.4F)));
    }
}
