/*
 * Stores item key-value data in the stack's custom-data component. Every getter reads a copied
 * tag, falling back to an empty one when the component is absent. Every writer applies a single
 * mutation through CustomData.update, which stores the changed tag back on the stack.
 */
package com.selsania.fantasydna.platform.forge;

import com.selsania.fantasydna.platform.ItemData;

import java.util.UUID;
import java.util.function.Consumer;

import net.minecraft.core.component.DataComponents;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.component.CustomData;

/** {@link ItemData} backed by the {@link DataComponents#CUSTOM_DATA} component. */
public final class ForgeItemData implements ItemData {

    private static CompoundTag read(ItemStack stack) {
        // Because this returns a copy, edits to the returned tag never reach the stack. On a stack
        // with no custom data, numeric reads come back as 0.
        return stack.getOrDefault(DataComponents.CUSTOM_DATA, CustomData.EMPTY).copyTag();
    }

    private static void write(ItemStack stack, Consumer<CompoundTag> mutation) {
        // All writes go through here so that the mutated tag is saved on the stack; changing the
        // tag returned by read would be lost.
        CustomData.update(DataComponents.CUSTOM_DATA, stack, mutation);
    }

    @Override
    public int getInt(ItemStack stack, String key) {
        return read(stack).getInt(key);
    }

    @Override
    public void putInt(ItemStack stack, String key, int value) {
        write(stack, tag -> tag.putInt(key, value));
    }

    @Override
    public long getLong(ItemStack stack, String key) {
        return read(stack).getLong(key);
    }

    @Override
    public void putLong(ItemStack stack, String key, long value) {
        write(stack, tag -> tag.putLong(key, value));
    }

    @Override
    public String getString(ItemStack stack, String key) {
        return read(stack).getString(key);
    }

    @Override
    public void putString(ItemStack stack, String key, String value) {
        write(stack, tag -> tag.putString(key, value));
    }

    @Override
    public boolean hasUUID(ItemStack stack, String key) {
        return read(stack).hasUUID(key);
    }

    @Override
    public UUID getUUID(ItemStack stack, String key) {
        return read(stack).getUUID(key);
    }

    @Override
    public void putUUID(ItemStack stack, String key, UUID value) {
        write(stack, tag -> tag.putUUID(key, value));
    }

    @Override
    public boolean contains(ItemStack stack, String key) {
        return read(stack).contains(key);
    }

    @Override
    public void remove(ItemStack stack, String key) {
        write(stack, tag -> tag.remove(key));
    }
}
