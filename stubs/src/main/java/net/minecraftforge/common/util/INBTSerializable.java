// Stand-in for the host (Forge): a plain replacement that lets the mod compile and run; not the host's code.
package net.minecraftforge.common.util;

import net.minecraft.core.HolderLookup;
import net.minecraft.nbt.Tag;

/** Something that saves itself to a tag and loads itself back. */
public interface INBTSerializable<T extends Tag> {
    T serializeNBT(HolderLookup.Provider lookup);

    void deserializeNBT(HolderLookup.Provider lookup, T nbt);
}
