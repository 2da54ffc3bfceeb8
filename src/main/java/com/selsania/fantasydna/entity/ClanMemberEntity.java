/*
 * Defines a pathfinding ninja mob with two synced values: a clan variant id string and a marked
 * flag. Spawning picks a random variant unless the spawn came from a command, then equips gear.
 * Using an Eye Syringe on the mob sets the flag once and damages the syringe. Death loot then adds
 * the variant's eye if the mob was marked, plus an independent 15% chance of a skill seal drawn
 * from the variant's scroll pool. Both values are written to save data under "variant" and
 * "marked" and read back from it.
 */
package com.selsania.fantasydna.entity;

import com.selsania.fantasydna.dna.DnaSkill;
import com.selsania.fantasydna.dna.DnaSkillRegistry;
import com.selsania.fantasydna.item.EyeItem;
import com.selsania.fantasydna.item.SkillSealItem;
import com.selsania.fantasydna.registry.ModItems;

import net.minecraft.core.BlockPos;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.network.protocol.Packet;
import net.minecraft.network.protocol.game.ClientGamePacketListener;
import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.network.syncher.EntityDataSerializers;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.server.level.ServerEntity;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.RandomSource;
import net.minecraft.world.DifficultyInstance;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.MobSpawnType;
import net.minecraft.world.entity.PathfinderMob;
import net.minecraft.world.entity.SpawnGroupData;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.ai.goal.FloatGoal;
import net.minecraft.world.entity.ai.goal.LookAtPlayerGoal;
import net.minecraft.world.entity.ai.goal.MeleeAttackGoal;
import net.minecraft.world.entity.ai.goal.RandomLookAroundGoal;
import net.minecraft.world.entity.ai.goal.WaterAvoidingRandomStrollGoal;
import net.minecraft.world.entity.ai.goal.target.HurtByTargetGoal;
import net.minecraft.world.entity.ai.goal.target.NearestAttackableTargetGoal;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.ServerLevelAccessor;

import org.jetbrains.annotations.Nullable;

/**
 * Ninja clan member (Uchiha, Hyuga, Chinoike). Fights rogue ninjas and White
 * Zetsu, and drops its clan's eye when an Eye Syringe has marked it.
 */
public class ClanMemberEntity extends PathfinderMob {

    /**
     * Holds the variant id rather than the enum constant; getVariant maps it back through
     * ClanVariant.byId, which turns any unknown id into UCHIHA.
     */
    private static final EntityDataAccessor<String> VARIANT =
            SynchedEntityData.defineId(ClanMemberEntity.class, EntityDataSerializers.STRING);
    /**
     * Set to true only by the first syringe use; checked on death and kept across saves.
     */
    private static final EntityDataAccessor<Boolean> MARKED =
            SynchedEntityData.defineId(ClanMemberEntity.class, EntityDataSerializers.BOOLEAN);

    public ClanMemberEntity(EntityType<? extends ClanMemberEntity> type, Level level) {
        super(type, level);
        // Experience handed out when the mob is killed.
        this.xpReward = 10;
    }

    /**
     * Adds no condition beyond the generic mob spawn check.
     */
    public static boolean checkSpawnRules(EntityType<ClanMemberEntity> type, ServerLevelAccessor level,
                                          MobSpawnType spawnType, BlockPos pos, RandomSource random) {
        return Mob.checkMobSpawnRules(type, level, spawnType, pos, random);
    }

    public static AttributeSupplier.Builder createAttributes() {
        return Mob.createMobAttributes()
                .add(Attributes.MAX_HEALTH, 30.0)
                .add(Attributes.MOVEMENT_SPEED, 0.30)
                .add(Attributes.ATTACK_DAMAGE, 4.0)
                .add(Attributes.FOLLOW_RANGE, 24.0)
                .add(Attributes.ARMOR, 2.0);
    }

    @Override
    protected void defineSynchedData(SynchedEntityData.Builder builder) {
        super.defineSynchedData(builder);
        // UCHIHA is only a placeholder until finalizeSpawn or loaded save data replaces it.
        builder.define(VARIANT, ClanVariant.UCHIHA.id());
        builder.define(MARKED, false);
    }

    @Override
    public void tick() {
        super.tick();
        // Runs after the vanilla tick, so the gear logic sees this tick's movement and AI state.
        NinjaGear.tickThrow(this);
    }

    @Override
    protected void registerGoals() {
        // Lower numbers win, so staying afloat beats fighting, and fighting beats wandering or
        // looking around.
        this.goalSelector.addGoal(0, new FloatGoal(this));
        this.goalSelector.addGoal(1, new MeleeAttackGoal(this, 1.2, true));
        this.goalSelector.addGoal(2, new WaterAvoidingRandomStrollGoal(this, 1.0));
        this.goalSelector.addGoal(3, new LookAtPlayerGoal(this, Player.class, 12.0F));
        this.goalSelector.addGoal(4, new RandomLookAroundGoal(this));
        // Retaliation comes first, so whoever hurts the mob is targeted ahead of rogue ninjas or
        // White Zetsu.
        this.targetSelector.addGoal(0, new HurtByTargetGoal(this));
        this.targetSelector.addGoal(1, new NearestAttackableTargetGoal<>(this, RogueNinjaEntity.class, true));
        this.targetSelector.addGoal(2, new NearestAttackableTargetGoal<>(this, WhiteZetsuEntity.class, true));
    }

    public ClanVariant getVariant() {
        return ClanVariant.byId(this.entityData.get(VARIANT));
    }

    public void setVariant(ClanVariant variant) {
        this.entityData.set(VARIANT, variant.id());
    }

    public boolean isMarked() {
        return this.entityData.get(MARKED);
    }

    private void setMarked(boolean marked) {
        this.entityData.set(MARKED, marked);
    }

    /** An Eye Syringe marks the clan member so its death drops its clan's eye. */
    @Override
    protected InteractionResult mobInteract(Player player, InteractionHand hand) {
        ItemStack held = player.getItemInHand(hand);
        // The syringe is handled here; every other item falls through to the default interaction.
        if (held.is(ModItems.EYE_SYRINGE.get())) {
            // State changes happen only on the server, but the client still returns success below
            // so the hand swing plays.
            if (!this.level().isClientSide) {
                if (!this.isMarked()) {
                    this.setMarked(true);
                    // Durability is spent only on the first marking; using a syringe on an
                    // already-marked mob costs nothing.
                    held.hurtAndBreak(1, player, hand == InteractionHand.MAIN_HAND
                            ? EquipmentSlot.MAINHAND
                            : EquipmentSlot.OFFHAND);
                    this.level().playSound(null, this.blockPosition(), SoundEvents.BEEHIVE_ENTER,
                            SoundSource.NEUTRAL, 0.8F, 0.6F);
                    player.displayClientMessage(
                            Component.translatable("message.fantasydna.clan_marked", this.getVariant().displayName()), true);
                } else {
                    player.displayClientMessage(Component.translatable("message.fantasydna.clan_already_marked"), true);
                }
            }
            // sidedSuccess gives SUCCESS on the client and CONSUME on the server, which stops
            // further handling of the click on both sides.
            return InteractionResult.sidedSuccess(this.level().isClientSide);
        }
        return super.mobInteract(player, hand);
    }

    /** Marked members drop their clan's eye on death. */
    @Override
    protected void dropCustomDeathLoot(ServerLevel level, DamageSource damageSource, boolean recentlyHitFromPlayer) {
        // Calling super first keeps the normal equipment drops alongside the extra loot below.
        super.dropCustomDeathLoot(level, damageSource, recentlyHitFromPlayer);
        if (this.isMarked() && !this.level().isClientSide) {
            ItemStack eye = EyeItem.create(ModItems.EYE.get(), this.getVariant().eyeDrop(), 0);
            this.spawnAtLocation(eye);
            // Particles go through ServerLevel.sendParticles so nearby clients see them; 30 spores
            // spread about 0.4 by 0.6 by 0.4 around chest height.
            if (this.level() instanceof ServerLevel server) {
                server.sendParticles(ParticleTypes.CRIMSON_SPORE,
                        this.getX(), this.getY() + 1.0, this.getZ(), 30, 0.4, 0.6, 0.4, 0.02);
            }
        }

        // Rare clan scroll drop (15%).
        if (!this.level().isClientSide && this.random.nextFloat() < 0.15F) {
            // This roll does not depend on the marked flag, so unmarked members can drop scrolls
            // too; one id is picked uniformly from the variant's pool.
            String[] pool = this.getVariant().scrollSkills();
            DnaSkill skill = DnaSkillRegistry.byId(
                    pool[this.random.nextInt(pool.length)]);
            // The registry lookup can return null for an id it does not know, and then no seal
            // drops.
            if (skill != null) {
                this.spawnAtLocation(SkillSealItem.create(
                        ModItems.SKILL_SEAL.get(), skill));
            }
        }
    }

    @Nullable
    @Override
    public SpawnGroupData finalizeSpawn(ServerLevelAccessor level, DifficultyInstance difficulty,
                                        MobSpawnType spawnType, @Nullable SpawnGroupData spawnData) {
        // Command spawns keep whatever variant is already set, either the UCHIHA default or one
        // loaded from data. Other spawn types pick uniformly among the variants; for example,
        // nextInt(3) returning 1 selects HYUGA.
        if (spawnType != MobSpawnType.COMMAND) {
            ClanVariant[] values = ClanVariant.values();
            this.setVariant(values[this.random.nextInt(values.length)]);
        }
        // Gear is equipped for every spawn type, before the superclass finishes the spawn.
        NinjaGear.equip(this);
        return super.finalizeSpawn(level, difficulty, spawnType, spawnData);
    }

    @Override
    public void addAdditionalSaveData(CompoundTag tag) {
        super.addAdditionalSaveData(tag);
        tag.putString("variant", this.getVariant().id());
        tag.putBoolean("marked", this.isMarked());
    }

    @Override
    public void readAdditionalSaveData(CompoundTag tag) {
        super.readAdditionalSaveData(tag);
        // A missing key yields an id that matches no variant, so byId falls back to UCHIHA; a
        // missing marked key reads as false.
        this.setVariant(ClanVariant.byId(tag.getString("variant")));
        this.setMarked(tag.getBoolean("marked"));
    }

    @Override
    public Packet<ClientGamePacketListener> getAddEntityPacket(ServerEntity serverEntity) {
        return super.getAddEntityPacket(serverEntity);
    }
}
