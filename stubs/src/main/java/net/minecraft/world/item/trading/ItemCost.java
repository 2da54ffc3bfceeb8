// Stand-in for the host (Minecraft): a plain replacement that lets the mod compile and run; not the host's code.
package net.minecraft.world.item.trading;

import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.ItemLike;

/** What a trade asks for: a count of an item. */
public record ItemCost(Item item, int count) {
    public ItemCost(ItemLike item) {
        this(item.asItem(), 1);
    }

    public ItemStack itemStack() { return new ItemStack(item, count); }
}
