// Stand-in for the host (Minecraft): a plain replacement that lets the mod compile and run; not the host's code.
package net.minecraft.world.entity.projectile;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;

/** A thrown projectile that shows an item: the one set, or its default item. */
public abstract class ThrowableItemProjectile extends ThrowableProjectile {
    /**
     * Held in a plain field rather than in synched entity data as in Minecraft; defineSynchedData
     * registers nothing here.
     */
    private ItemStack item = ItemStack.EMPTY;

    protected ThrowableItemProjectile(EntityType<? extends ThrowableItemProjectile> type, Level level) {
        super(type, level);
    }

    protected ThrowableItemProjectile(EntityType<? extends ThrowableItemProjectile> type, double x, double y, double z, Level level) {
        super(type, x, y, z, level);
    }

    protected ThrowableItemProjectile(EntityType<? extends ThrowableItemProjectile> type, LivingEntity shooter, Level level) {
        super(type, shooter, level);
    }

    protected abstract Item getDefaultItem();

    public void setItem(ItemStack stack) { item = stack.copyWithCount(1); }

    public ItemStack getItem() { return item.isEmpty() ? new ItemStack(getDefaultItem()) : item; }

    @Override
    protected void defineSynchedData(SynchedEntityData.Builder builder) { }

    @Override
    public void addAdditionalSaveData(CompoundTag tag) {
        super.addAdditionalSaveData(tag);
        // Only the item's registry id is saved, under "ItemId", so components are lost; Minecraft
        // saves the whole stack under "Item".
        if (!item.isEmpty()) tag.putString("ItemId", BuiltInRegistries.ITEM.getKey(item.getItem()).toString());
    }

    @Override
    public void readAdditionalSaveData(CompoundTag tag) {
        super.readAdditionalSaveData(tag);
        if (tag.contains("ItemId")) {
            item = BuiltInRegistries.ITEM.getOptional(ResourceLocation.parse(tag.getString("ItemId")))
                    .map(ItemStack::new).orElse(ItemStack.EMPTY);
        }
    }
}
