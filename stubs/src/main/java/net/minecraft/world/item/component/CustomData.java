// Stand-in for the host (Minecraft): a plain replacement that lets the mod compile and run; not the host's code.
package net.minecraft.world.item.component;

import java.util.function.Consumer;
import net.minecraft.core.component.DataComponentType;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.item.ItemStack;

/** A stack's free-form NBT; the tag inside is never handed out, only copies of it. */
public final class CustomData {
    public static final CustomData EMPTY = new CustomData(new CompoundTag());

    private final CompoundTag tag;

    private CustomData(CompoundTag tag) {
        this.tag = tag;
    }

    public static CustomData of(CompoundTag tag) { return new CustomData(tag.copy()); }

    public CompoundTag copyTag() { return tag.copy(); }

    public boolean isEmpty() { return tag.isEmpty(); }

    /** Applies the mutation to a copy of the stack's tag and stores the result (removed when empty). */
    public static void update(DataComponentType<CustomData> type, ItemStack stack, Consumer<CompoundTag> mutation) {
        CompoundTag copy = stack.getOrDefault(type, EMPTY).copyTag();
        mutation.accept(copy);
        stack.set(type, copy.isEmpty() ? null : new CustomData(copy));
    }

    @Override
    public boolean equals(Object o) { return o instanceof CustomData other && tag.equals(other.tag); }

    @Override
    public int hashCode() { return tag.hashCode(); }

    @Override
    public String toString() { return tag.toString(); }
}
