// Stand-in for the host (Minecraft): a plain replacement that lets the mod compile and run; not the host's code.
package net.minecraft.core;

/** Lookup of registries, as passed to save and load code. */
public interface HolderLookup {
    /** Gives access to the registries during saving and loading. */
    interface Provider {
    }
}
