// Stand-in for the host (Forge): a plain replacement that lets the mod compile and run; not the host's code.
package net.minecraftforge.registries;

import java.util.Objects;
import java.util.Optional;
import java.util.function.Supplier;

import net.minecraft.core.Holder;
import net.minecraft.core.Registry;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;

/** A handle on an entry of a DeferredRegister: empty until the register stage has run. */
public final class RegistryObject<T> implements Supplier<T> {
    private final ResourceLocation id;
    private final ResourceKey<T> key;
    private Holder<T> holder;

    @SuppressWarnings("unchecked")
    RegistryObject(ResourceLocation id, ResourceKey<? extends Registry<?>> registryKey) {
        this.id = id;
        this.key = ResourceKey.create((ResourceKey<? extends Registry<T>>) registryKey, id);
    }

    void bind(Holder<T> holder) {
        this.holder = holder;
    }

    /** The registered value; throws while the register stage has not run. */
    @Override
    public T get() {
        Objects.requireNonNull(holder, () -> "Registry Object not present: " + id);
        return holder.value();
    }

    public ResourceLocation getId() {
        return id;
    }

    public ResourceKey<T> getKey() {
        return key;
    }

    public boolean isPresent() {
        return holder != null;
    }

    public Optional<Holder<T>> getHolder() {
        return Optional.ofNullable(holder);
    }

    @Override
    public String toString() {
        return "RegistryObject[" + id + "]";
    }
}
