// Stand-in for the host (Minecraft): a plain replacement that lets the mod compile and run; not the host's code.
package net.minecraft.commands.arguments;

/** Holds the anchor a look target is measured from. */
public class EntityAnchorArgument {
    /** Measure from the feet or the eyes. */
    public enum Anchor {
        FEET,
        EYES
    }
}
