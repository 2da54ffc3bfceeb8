package com.selsania.fantasydna.entity;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.network.syncher.EntityDataSerializers;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.PathfinderMob;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.ai.goal.FloatGoal;
import net.minecraft.world.entity.ai.goal.LookAtPlayerGoal;
import net.minecraft.world.entity.ai.goal.RandomLookAroundGoal;
import net.minecraft.world.entity.ai.goal.WaterAvoidingRandomStrollGoal;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;

/**
 * A peaceful resident of the realm dimensions (Konoha ninja, Asgardians). It wanders and watches
 * players; its look is a skin id that is synced to clients and resolves to
 * textures/entity/npc/&lt;skin&gt;.png.
 */
public class DimensionNpcEntity extends PathfinderMob {

    /** Skin used until one is set; also what a null or blank id falls back to. */
    private static final String DEFAULT_SKIN = "ninja1";

    private static final EntityDataAccessor<String> SKIN =
            SynchedEntityData.defineId(DimensionNpcEntity.class, EntityDataSerializers.STRING);

    public DimensionNpcEntity(EntityType<? extends DimensionNpcEntity> type, Level level) {
        super(type, level);
    }

    public static AttributeSupplier.Builder createAttributes() {
        return Mob.createMobAttributes()
                .add(Attributes.MAX_HEALTH, 20.0D)
                .add(Attributes.MOVEMENT_SPEED, 0.25D);
    }

    @Override
    protected void registerGoals() {
        goalSelector.addGoal(0, new FloatGoal(this));
        goalSelector.addGoal(1, new WaterAvoidingRandomStrollGoal(this, 0.6D));
        goalSelector.addGoal(2, new LookAtPlayerGoal(this, Player.class, 8.0F));
        goalSelector.addGoal(3, new RandomLookAroundGoal(this));
    }

    @Override
    protected void defineSynchedData(SynchedEntityData.Builder builder) {
        super.defineSynchedData(builder);
        builder.define(SKIN, DEFAULT_SKIN);
    }

    /** Never null: the renderer builds the texture path from it. */
    public String getSkinId() {
        return this.entityData.get(SKIN);
    }

    public void setSkinId(String skin) {
        this.entityData.set(SKIN, skin == null || skin.isBlank() ? DEFAULT_SKIN : skin);
    }

    /** Town residents are placed once when the dimension is built, so they never despawn. */
    @Override
    public boolean removeWhenFarAway(double distanceToClosestPlayer) {
        return false;
    }

    @Override
    public void addAdditionalSaveData(CompoundTag tag) {
        super.addAdditionalSaveData(tag);
        tag.putString("skin", getSkinId());
    }

    @Override
    public void readAdditionalSaveData(CompoundTag tag) {
        super.readAdditionalSaveData(tag);
        // A missing key reads as "", which falls back to the default skin.
        setSkinId(tag.getString("skin"));
    }
}
