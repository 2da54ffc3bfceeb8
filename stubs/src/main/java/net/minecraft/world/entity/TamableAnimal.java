// Stand-in for the host (Minecraft): a plain replacement that lets the mod compile and run; not the host's code.
package net.minecraft.world.entity;

import java.util.UUID;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.entity.animal.Animal;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import org.jetbrains.annotations.Nullable;

/** An animal that can be tamed: a tame flag and the owner's UUID, the owner looked up among the level's players. */
public abstract class TamableAnimal extends Animal implements OwnableEntity {
    private boolean tame;
    @Nullable
    private UUID ownerUUID;

    protected TamableAnimal(EntityType<? extends TamableAnimal> type, Level level) {
        super(type, level);
    }

    public boolean isTame() { return tame; }

    public void tame(Player player) {
        tame = true;
        ownerUUID = player.getUUID();
    }

    @Nullable
    @Override
    public UUID getOwnerUUID() { return ownerUUID; }

    @Nullable
    @Override
    public LivingEntity getOwner() { return ownerUUID == null ? null : level().getPlayerByUUID(ownerUUID); }

    @Override
    public void addAdditionalSaveData(CompoundTag tag) {
        super.addAdditionalSaveData(tag);
        if (ownerUUID != null) tag.putUUID("Owner", ownerUUID);
    }

    @Override
    public void readAdditionalSaveData(CompoundTag tag) {
        super.readAdditionalSaveData(tag);
        ownerUUID = tag.hasUUID("Owner") ? tag.getUUID("Owner") : null;
        tame = ownerUUID != null;
    }
}
