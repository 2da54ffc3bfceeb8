package com.selsania.fantasydna.entity;

import com.selsania.fantasydna.registry.ModEntities;

import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;

/**
 * Item entity for a Mjölnir left open to the worthy: it never despawns and
 * does not drift sideways.
 */
public class WorthyMjolnirItemEntity extends ItemEntity {

    public WorthyMjolnirItemEntity(EntityType<? extends WorthyMjolnirItemEntity> type, Level level) {
        super(type, level);
    }

    public WorthyMjolnirItemEntity(Level level, double x, double y, double z, ItemStack stack) {
        // Always uses the registered Mjölnir item type, whatever the caller.
        super(ModEntities.WORTHY_MJOLNIR_ITEM.get(), level);
        this.setPos(x, y, z);
        this.setItem(stack);
        // Starts motionless, with none of the usual random toss.
        this.setDeltaMovement(0.0D, 0.0D, 0.0D);
        this.setUnlimitedLifetime(); // never despawns
    }

    @Override
    public void tick() {
        super.tick();
        // Keep horizontal motion at zero so the hammer only moves vertically.
        Vec3 motion = this.getDeltaMovement();
        // Runs after super.tick(), so sideways pushes picked up this tick are dropped while
        // falling and bobbing stay.
        this.setDeltaMovement(0.0D, motion.y, 0.0D);
    }
}
