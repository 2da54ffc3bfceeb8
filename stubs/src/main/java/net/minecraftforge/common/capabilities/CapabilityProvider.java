// Stand-in for the host (Forge): a plain replacement that lets the mod compile and run; not the host's code.
package net.minecraftforge.common.capabilities;

import java.util.Map;

import net.minecraft.core.Direction;
import net.minecraft.core.HolderLookup;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.Tag;
import net.minecraft.resources.ResourceLocation;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.common.util.INBTSerializable;
import net.minecraftforge.common.util.LazyOptional;
import net.minecraftforge.event.AttachCapabilitiesEvent;

/**
 * Base of objects that carry capabilities (e.g. Entity). A subclass calls {@link #gatherCapabilities()}
 * at the end of its constructor; the providers attached then answer {@link #getCapability}.
 */
public abstract class CapabilityProvider implements ICapabilityProvider {
    private Map<ResourceLocation, ICapabilityProvider> capabilities = Map.of();
    private boolean valid = true;

    /**
     * Posts AttachCapabilitiesEvent on the game bus, typed by the base class: the topmost class below
     * CapabilityProvider, e.g. Entity for every entity, so listeners for AttachCapabilitiesEvent&lt;Entity&gt; get it.
     */
    @SuppressWarnings({"unchecked", "rawtypes"})
    protected final void gatherCapabilities() {
        Class<?> base = getClass();
        while (base.getSuperclass() != CapabilityProvider.class) base = base.getSuperclass();
        AttachCapabilitiesEvent<?> event = new AttachCapabilitiesEvent(base, this);
        MinecraftForge.EVENT_BUS.post(event);
        capabilities = event.getCapabilities();
    }

    @Override
    public <T> LazyOptional<T> getCapability(Capability<T> cap, Direction side) {
        if (!valid) return LazyOptional.empty();
        for (ICapabilityProvider provider : capabilities.values()) {
            LazyOptional<T> found = provider.getCapability(cap, side);
            if (found.isPresent()) return found;
        }
        return LazyOptional.empty();
    }

    /** Makes the capabilities unavailable, e.g. once the entity is removed. */
    public void invalidateCaps() {
        valid = false;
    }

    /** Makes invalidated capabilities available again, e.g. to copy them to a clone. */
    public void reviveCaps() {
        valid = true;
    }

    /** The saved form of every provider that can save itself, keyed by its id; null when there is none. */
    protected final CompoundTag serializeCaps(HolderLookup.Provider lookup) {
        CompoundTag tag = new CompoundTag();
        for (Map.Entry<ResourceLocation, ICapabilityProvider> entry : capabilities.entrySet()) {
            if (entry.getValue() instanceof INBTSerializable<?> serializable) {
                tag.put(entry.getKey().toString(), serializable.serializeNBT(lookup));
            }
        }
        return tag.isEmpty() ? null : tag;
    }

    @SuppressWarnings("unchecked")
    protected final void deserializeCaps(HolderLookup.Provider lookup, CompoundTag tag) {
        for (Map.Entry<ResourceLocation, ICapabilityProvider> entry : capabilities.entrySet()) {
            String key = entry.getKey().toString();
            if (entry.getValue() instanceof INBTSerializable<?> serializable && tag.contains(key)) {
                ((INBTSerializable<Tag>) serializable).deserializeNBT(lookup, tag.get(key));
            }
        }
    }
}
