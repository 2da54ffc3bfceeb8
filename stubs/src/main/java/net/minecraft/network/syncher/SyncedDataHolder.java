// Stand-in for the host (Minecraft): a plain replacement that lets the mod compile and run; not the host's code.
package net.minecraft.network.syncher;

import java.util.List;

/** What owns a {@link SynchedEntityData} (an entity); told when a value changes. */
public interface SyncedDataHolder {
    void onSyncedDataUpdated(EntityDataAccessor<?> key);

    /** Told when a batch of values arrives from the other side. */
    void onSyncedDataUpdated(List<SynchedEntityData.DataValue<?>> values);
}
