// Stand-in for the host (Minecraft): a plain replacement that lets the mod compile and run; not the host's code.
package net.minecraft.world.entity;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.level.Level;
import org.jetbrains.annotations.Nullable;

/**
 * A lightning strike: on its first server tick it hurts (5) and ignites (8 s) the entities within
 * 3 blocks, unless visual only; it is gone after a few ticks.
 */
public class LightningBolt extends Entity {
    private int life = 2;
    private boolean visualOnly;
    private boolean struck;
    @Nullable
    private ServerPlayer cause;

    public LightningBolt(EntityType<? extends LightningBolt> type, Level level) {
        super(type, level);
    }

    public void setVisualOnly(boolean visualOnly) { this.visualOnly = visualOnly; }

    public void setCause(@Nullable ServerPlayer cause) { this.cause = cause; }

    @Nullable
    public ServerPlayer getCause() { return cause; }

    @Override
    public void tick() {
        super.tick();
        if (!level().isClientSide && !struck) {
            struck = true;
            if (!visualOnly) {
                for (Entity entity : level().getEntities(this, getBoundingBox().inflate(3.0, 6.0, 3.0), Entity::isAlive)) {
                    entity.hurt(damageSources().lightningBolt(), 5.0F);
                    entity.igniteForSeconds(8.0F);
                }
            }
        }
        if (--life < 0) discard();
    }

    @Override
    protected void defineSynchedData(SynchedEntityData.Builder builder) { }

    @Override
    protected void readAdditionalSaveData(CompoundTag tag) { }

    @Override
    protected void addAdditionalSaveData(CompoundTag tag) { }
}
