/*
 * Defines a loader-neutral seam for reading and writing int, long, string and UUID values under
 * string keys in an item stack's persistent data. It also offers a UUID-specific presence check, a
 * general key presence check and key removal.
 */
package com.selsania.fantasydna.platform;

import java.util.UUID;

import net.minecraft.world.item.ItemStack;

/** Reads/writes typed keys on an {@link ItemStack}'s persistent data. */
public interface ItemData {

    int getInt(ItemStack stack, String key);

    void putInt(ItemStack stack, String key, int value);

    long getLong(ItemStack stack, String key);

    void putLong(ItemStack stack, String key, long value);

    String getString(ItemStack stack, String key);

    void putString(ItemStack stack, String key, String value);

    boolean hasUUID(ItemStack stack, String key);

    UUID getUUID(ItemStack stack, String key);

    void putUUID(ItemStack stack, String key, UUID value);

    boolean contains(ItemStack stack, String key);

    void remove(ItemStack stack, String key);
}
