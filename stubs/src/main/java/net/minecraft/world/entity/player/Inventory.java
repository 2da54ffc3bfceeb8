// Stand-in for the host (Minecraft): a plain replacement that lets the mod compile and run; not the host's code.
package net.minecraft.world.entity.player;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.function.Predicate;
import net.minecraft.world.item.ItemStack;

/**
 * A player's slots: 36 main slots (0-8 the hotbar), then 4 armour slots (feet to head) and the off
 * hand, numbered 0-40 in that order.
 */
public class Inventory {
    public static final int INVENTORY_SIZE = 36;

    public final List<ItemStack> items = emptySlots(INVENTORY_SIZE);
    public final List<ItemStack> armor = emptySlots(4);
    public final List<ItemStack> offhand = emptySlots(1);
    private final List<List<ItemStack>> compartments = List.of(items, armor, offhand);
    public final Player player;
    /** The selected hotbar slot. */
    public int selected;

    public Inventory(Player player) {
        this.player = player;
    }

    private static List<ItemStack> emptySlots(int size) {
        return new ArrayList<>(Collections.nCopies(size, ItemStack.EMPTY));
    }

    public ItemStack getSelected() {
        return selected >= 0 && selected < 9 ? items.get(selected) : ItemStack.EMPTY;
    }

    public int getContainerSize() {
        return items.size() + armor.size() + offhand.size();
    }

    public ItemStack getItem(int slot) {
        for (List<ItemStack> list : compartments) {
            if (slot < list.size()) return list.get(slot);
            slot -= list.size();
        }
        return ItemStack.EMPTY;
    }

    public void setItem(int slot, ItemStack stack) {
        for (List<ItemStack> list : compartments) {
            if (slot < list.size()) {
                list.set(slot, stack);
                return;
            }
            slot -= list.size();
        }
    }

    /**
     * Puts the stack into the main slots: first onto matching stacks, then into empty slots. The
     * stack shrinks by what went in; true when all of it went in.
     */
    public boolean add(ItemStack stack) {
        if (stack.isEmpty()) return false;
        for (int i = 0; i < items.size() && !stack.isEmpty(); i++) {
            ItemStack slot = items.get(i);
            if (!slot.isEmpty() && slot.isStackable() && ItemStack.isSameItemSameComponents(slot, stack)) {
                int moved = Math.min(stack.getCount(), slot.getMaxStackSize() - slot.getCount());
                if (moved > 0) {
                    slot.grow(moved);
                    stack.shrink(moved);
                }
            }
        }
        for (int i = 0; i < items.size() && !stack.isEmpty(); i++) {
            if (items.get(i).isEmpty()) {
                items.set(i, stack.split(Math.min(stack.getCount(), stack.getMaxStackSize())));
            }
        }
        return stack.isEmpty();
    }

    /** Adds the stack; what does not fit is dropped at the player's feet. */
    public void placeItemBackInInventory(ItemStack stack) {
        if (!add(stack) && !stack.isEmpty()) player.drop(stack, false);
    }

    public boolean contains(ItemStack stack) {
        return hasAnyMatching(slot -> !slot.isEmpty() && ItemStack.isSameItemSameComponents(slot, stack));
    }

    public boolean hasAnyMatching(Predicate<ItemStack> predicate) {
        for (List<ItemStack> list : compartments) {
            for (ItemStack slot : list) if (predicate.test(slot)) return true;
        }
        return false;
    }

    /** Marks the contents changed; the stand-in has no listeners to tell. */
    public void setChanged() {
    }

    /** Runs each held item's inventory tick (the selected hotbar slot counts as selected). */
    public void tick() {
        for (List<ItemStack> list : compartments) {
            for (int i = 0; i < list.size(); i++) {
                ItemStack stack = list.get(i);
                if (!stack.isEmpty()) stack.getItem().inventoryTick(stack, player.level(), player, i, list == items && i == selected);
            }
        }
    }
}
