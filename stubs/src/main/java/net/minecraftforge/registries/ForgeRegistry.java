// Stand-in for the host (Forge): a plain replacement that lets the mod compile and run; not the host's code.
package net.minecraftforge.registries;

import net.minecraft.core.Registry;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;

/** An {@link IForgeRegistry} that reads and writes the game registry it wraps. */
class ForgeRegistry<V> implements IForgeRegistry<V> {
    private final Registry<V> registry;

    ForgeRegistry(Registry<V> registry) {
        this.registry = registry;
    }

    @Override
    public ResourceKey<? extends Registry<V>> getRegistryKey() {
        return registry.key();
    }

    @Override
    public ResourceLocation getKey(V value) {
        return registry.getKey(value);
    }

    @Override
    public V getValue(ResourceLocation key) {
        return registry.get(key);
    }
}
