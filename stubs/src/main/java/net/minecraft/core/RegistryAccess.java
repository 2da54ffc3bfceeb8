// Stand-in for the host (Minecraft): a plain replacement that lets the mod compile and run; not the host's code.
package net.minecraft.core;

import net.minecraft.resources.ResourceKey;

/** Access to a set of registries (a level's or server's {@code registryAccess()}). */
public interface RegistryAccess extends HolderLookup.Provider {
    <E> Registry<E> registryOrThrow(ResourceKey<? extends Registry<? extends E>> key);

    /** A view of the registries held in a registry of registries (e.g. BuiltInRegistries.REGISTRY). */
    static RegistryAccess fromRegistryOfRegistries(Registry<? extends Registry<?>> registries) {
        return new RegistryAccess() {
            @Override
            @SuppressWarnings("unchecked")
            public <E> Registry<E> registryOrThrow(ResourceKey<? extends Registry<? extends E>> key) {
                Registry<?> r = registries.get(key.location());
                if (r == null) throw new IllegalStateException("Missing registry: " + key.location());
                return (Registry<E>) r;
            }
        };
    }
}
