// Stand-in for the host (Minecraft): a plain replacement that lets the mod compile and run; not the host's code.
package net.minecraft.network.syncher;

/** A synched data slot: its id within the entity class and its value type. */
public record EntityDataAccessor<T>(int id, EntityDataSerializer<T> serializer) {
    @Override
    public boolean equals(Object o) { return o instanceof EntityDataAccessor<?> a && a.id == id; }

    @Override
    public int hashCode() { return id; }
}
