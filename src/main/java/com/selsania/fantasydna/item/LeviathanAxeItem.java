/*
 * Ties the divine-weapon behaviour to the Leviathan axe type; the item adds no logic of its own.
 */
package com.selsania.fantasydna.item;

import net.minecraft.world.item.Item;

public class LeviathanAxeItem extends DivineWeaponItem {
    public LeviathanAxeItem(Item.Properties props) {
        super(DivineWeaponType.LEVIATHAN_AXE, props);
    }
}
