// Stand-in for the host (Minecraft): a plain replacement that lets the mod compile and run; not the host's code.
package net.minecraft.world.level.entity;

/** Picks out the entities of one kind: the entity itself when it is one, else null. */
@FunctionalInterface
public interface EntityTypeTest<B, T extends B> {
    static <B, T extends B> EntityTypeTest<B, T> forClass(Class<T> cls) {
        return base -> cls.isInstance(base) ? cls.cast(base) : null;
    }

    T tryCast(B base);
}
