/*
 * Runs server-side contract summons. The call path checks the scroll (item route only), the
 * contract level and the mana. It then builds a ContractSummonEntity scaled by level and sage
 * mode, tags it through prepareSummon and spawns it with a seal. Per-summon tags (owner, type,
 * expiry, level) and the owner's active-summon UUID are the shared state that tickSummon,
 * dismissActiveSummon and the damage handlers read back. tickSummon handles expiry, following,
 * targeting and timed attacks, while the event handlers stop owners and summons from hurting each
 * other and make struck mobs fight back.
 */
package com.selsania.fantasydna.event;

import com.selsania.fantasydna.capability.Dna;
import com.selsania.fantasydna.entity.ContractSummonEntity;
import com.selsania.fantasydna.entity.OwnedAllyRelations;
import com.selsania.fantasydna.entity.SummoningSealEntity;
import com.selsania.fantasydna.item.SummoningContractType;
import com.selsania.fantasydna.network.ModNetwork;
import com.selsania.fantasydna.registry.ModDimensions;
import com.selsania.fantasydna.registry.ModEntities;
import com.selsania.fantasydna.registry.ModItems;

import java.util.Comparator;
import java.util.UUID;

import net.minecraft.ChatFormatting;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.monster.Monster;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.event.entity.EntityJoinLevelEvent;
import net.minecraftforge.event.entity.living.LivingHurtEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

@Mod.EventBusSubscriber(modid = "fantasydna")
public final class SummoningEvents {
    /**
     * Persistent-data flag that tickSummon and preventFriendlyFire test; the keys below hold the
     * owner UUID, the type id and the game time at which the summon expires.
     */
    public static final String SUMMON_TAG = "fantasydnaContractSummon";
    private static final String OWNER_TAG = "fantasydnaSummonOwner";
    private static final String TYPE_TAG = "fantasydnaSummonType";
    private static final String EXPIRES_TAG = "fantasydnaSummonExpires";
    /**
     * Stored on the owner, not the summon: the UUID of the one summon that dismissActiveSummon
     * removes, overwritten by each new call.
     */
    private static final String ACTIVE_SUMMON_TAG = "fantasydnaActiveSummon";

    private SummoningEvents() {
    }

    @SubscribeEvent
    public static void bossesAnswerSummons(LivingHurtEvent event) {
        // Only mobs hit by a contract summon react, and other summons are skipped, so summons
        // never retarget one another here.
        if (!(event.getSource().getEntity() instanceof ContractSummonEntity summon)
                || !(event.getEntity() instanceof Mob target)
                || target == summon
                || target instanceof ContractSummonEntity) {
            return;
        }
        // Retargets only when the mob is not already on the summon and can attack it;
        // setLastHurtByMob also makes the summon the mob's revenge target.
        if (target.getTarget() != summon && target.canAttack(summon)) {
            target.setTarget(summon);
            target.setLastHurtByMob(summon);
        }
    }

    // Contract realms only admit contract summons as mobs.
    @SubscribeEvent
    public static void keepRealmsExclusive(EntityJoinLevelEvent event) {
        // Client side, levels with no contract type and non-mob entities such as players or items
        // pass through; only ordinary mobs joining a contract realm are cancelled.
        if (event.getLevel().isClientSide()
                || ModDimensions.contractTypeFor(event.getLevel().dimension()) == null
                || !(event.getEntity() instanceof Mob)
                || event.getEntity() instanceof ContractSummonEntity) {
            return;
        }
        event.setCanceled(true);
    }

    /**
     * Item route: needs a kuchiyose scroll in the inventory and puts the scroll on cooldown on
     * success.
     */
    public static boolean callSummon(ServerPlayer owner, SummoningContractType type) {
        return callSummon(owner, type, true);
    }

    /**
     * Skill route: the same summoning, with no scroll check and no scroll cooldown.
     */
    public static boolean callSummonFromSkill(ServerPlayer owner, SummoningContractType type) {
        return callSummon(owner, type, false);
    }

    private static boolean callSummon(ServerPlayer owner, SummoningContractType type, boolean requireScroll) {
        if (requireScroll && !owner.getInventory().contains(new ItemStack(ModItems.KUCHIYOSE_SCROLL.get()))) {
            owner.displayClientMessage(Component.translatable("message.fantasydna.kuchiyose_scroll_required"), true);
            return false;
        }
        // A missing DNA capability counts as level 0 and is refused like having no contract.
        int contractLevel = Dna.get(owner).map(data -> data.getSummoningContractLevel(type)).orElse(0);
        if (contractLevel <= 0) {
            owner.displayClientMessage(Component.translatable("message.fantasydna.contract_required", type.displayName()), true);
            return false;
        }
        // Cost grows by 8 per level above 1, plus a flat 20 from level 5; for example, level 5
        // costs type.manaCost() + 32 + 20.
        int manaCost = type.manaCost() + (contractLevel - 1) * 8 + (contractLevel >= 5 ? 20 : 0);
        boolean paid = Dna.get(owner).map(data -> data.consumeMana(manaCost)).orElse(false);
        if (!paid) {
            owner.displayClientMessage(Component.translatable("message.fantasydna.no_mana"), true);
            return false;
        }

        // Mana has already been spent here, so a failed creation refunds the exact cost.
        ContractSummonEntity summon = ModEntities.CONTRACT_SUMMON.get().create(owner.serverLevel());
        if (summon == null) {
            Dna.get(owner).ifPresent(data -> data.addMana(manaCost));
            return false;
        }
        // Must run before prepareSummon overwrites the owner's active-summon UUID, or the previous
        // summon could no longer be found and dismissed.
        dismissActiveSummon(owner);
        summon.setContractType(type);
        summon.setContractLevel(contractLevel);
        boolean sage = Dna.get(owner).map(data -> data.isSenninModeActive()).orElse(false);
        summon.setSageSummon(sage);
        // Level 5 without sage mode gives 40 + 70 + 50 = 160 health, and 560 with sage mode.
        // Health is set after the base value so the summon spawns full.
        double maxHealth = (40.0D + contractLevel * 14.0D + (contractLevel >= 5 ? 50.0D : 0.0D)) * (sage ? 3.5D : 1.0D);
        if (summon.getAttribute(Attributes.MAX_HEALTH) != null) {
            summon.getAttribute(Attributes.MAX_HEALTH).setBaseValue(maxHealth);
            summon.setHealth((float) maxHealth);
        }
        if (summon.getAttribute(Attributes.ARMOR) != null) {
            // Level 5 gives 15 armor, or 27 in sage mode; attack below is 18.5, or 46.25 in sage
            // mode.
            summon.getAttribute(Attributes.ARMOR).setBaseValue(5.0D + contractLevel * 2.0D + (sage ? 12.0D : 0.0D));
        }
        if (summon.getAttribute(Attributes.ATTACK_DAMAGE) != null) {
            summon.getAttribute(Attributes.ATTACK_DAMAGE).setBaseValue((6.0D + contractLevel * 2.5D) * (sage ? 2.5D : 1.0D));
        }

        Vec3 look = owner.getLookAngle();
        Vec3 horizontal = new Vec3(look.x, 0.0D, look.z);
        // Looking almost straight up or down leaves a near-zero horizontal vector that cannot be
        // normalized, so it falls back to +Z.
        if (horizontal.lengthSqr() < 0.01D) {
            horizontal = new Vec3(0.0D, 0.0D, 1.0D);
        }
        // Spawns 2 blocks ahead of the owner, or 5 from level 5, slightly raised.
        horizontal = horizontal.normalize().scale(contractLevel >= 5 ? 5.0D : 2.0D);
        summon.moveTo(owner.getX() + horizontal.x, owner.getY() + 0.15D, owner.getZ() + horizontal.z,
                owner.getYRot(), 0.0F);
        // Tags are written before the entity is added, so it enters the world already owned.
        prepareSummon(summon, owner, type, contractLevel);
        SummoningSealEntity seal = ModEntities.SUMMONING_SEAL.get().create(owner.serverLevel());
        if (seal != null) {
            seal.setSummonLevel(contractLevel);
            seal.moveTo(summon.getX(), owner.getY() + 0.02D, summon.getZ(), 0.0F, 0.0F);
            owner.serverLevel().addFreshEntity(seal);
        }
        owner.serverLevel().addFreshEntity(summon);
        if (requireScroll) {
            // Cooldown in ticks: level 5 gives 20 × (32 + 15) = 940.
            owner.getCooldowns().addCooldown(ModItems.KUCHIYOSE_SCROLL.get(), 20 * (32 + contractLevel * 3));
        }
        owner.serverLevel().sendParticles(ParticleTypes.POOF, summon.getX(), summon.getY() + 0.8D, summon.getZ(),
                contractLevel >= 5 ? 90 : 38,
                summon.getBbWidth() * 0.55D, summon.getBbHeight() * 0.45D, summon.getBbWidth() * 0.55D, 0.09D);
        owner.serverLevel().sendParticles(ParticleTypes.CLOUD, summon.getX(), summon.getY() + 0.55D, summon.getZ(),
                contractLevel >= 5 ? 120 : 52,
                summon.getBbWidth() * 0.65D, summon.getBbHeight() * 0.35D, summon.getBbWidth() * 0.65D, 0.075D);
        owner.serverLevel().playSound(null, summon.blockPosition(), SoundEvents.EVOKER_PREPARE_SUMMON, SoundSource.PLAYERS,
                1.0F, contractLevel >= 5 ? 0.65F : 1.15F);
        owner.serverLevel().playSound(null, summon.blockPosition(), SoundEvents.FIRE_EXTINGUISH, SoundSource.PLAYERS,
                contractLevel >= 5 ? 1.7F : 1.1F, contractLevel >= 5 ? 0.55F : 0.9F);
        // Records this type as the selected summon; the sync below sends the changed data to the
        // client.
        Dna.get(owner).ifPresent(data -> data.setSelectedSummon(type));
        owner.displayClientMessage(Component.translatable("message.fantasydna.summon_called_level",
                        type.displayName(), contractLevel, manaCost)
                .withStyle(ChatFormatting.GOLD), true);
        ModNetwork.sync(owner);
        return true;
    }

    /**
     * Defaults to level 1, which adds no bonus duration.
     */
    public static void prepareSummon(Mob summon, ServerPlayer owner, SummoningContractType type) {
        prepareSummon(summon, owner, type, 1);
    }

    public static void prepareSummon(Mob summon, ServerPlayer owner, SummoningContractType type, int contractLevel) {
        CompoundTag data = summon.getPersistentData();
        data.putBoolean(SUMMON_TAG, true);
        data.putUUID(OWNER_TAG, owner.getUUID());
        data.putString(TYPE_TAG, type.id());
        // Expiry is absolute game time: duration plus 200 ticks per level above 1, so level 3
        // lasts type.durationTicks() + 400.
        data.putLong(EXPIRES_TAG, owner.level().getGameTime() + type.durationTicks() + (contractLevel - 1) * 200L);
        data.putInt("fantasydnaSummonLevel", contractLevel);
        // Keeps the mob from despawning naturally so it lasts until its expiry.
        summon.setPersistenceRequired();
        summon.setCustomName(type.displayName());
        summon.setCustomNameVisible(true);
        owner.getPersistentData().putUUID(ACTIVE_SUMMON_TAG, summon.getUUID());
    }

    public static boolean dismissActiveSummon(ServerPlayer owner) {
        CompoundTag playerData = owner.getPersistentData();
        if (!playerData.hasUUID(ACTIVE_SUMMON_TAG)) {
            return false;
        }
        UUID summonId = playerData.getUUID(ACTIVE_SUMMON_TAG);
        // The tag is cleared before the lookup, which searches only the owner's current level; a
        // summon not found there is forgotten and false is returned.
        playerData.remove(ACTIVE_SUMMON_TAG);
        Entity entity = owner.serverLevel().getEntity(summonId);
        if (entity == null) {
            return false;
        }
        vanish(entity);
        return true;
    }

    public static void tickSummon(LivingEntity living, CompoundTag data) {
        // Anything that is not a Mob carrying the summon flag is ignored.
        if (!(living instanceof Mob summon) || !data.getBoolean(SUMMON_TAG)) return;

        ServerLevel level = (ServerLevel) living.level();
        // The owner must be online and alive, or the summon vanishes at once with no XP.
        ServerPlayer owner = data.hasUUID(OWNER_TAG)
                ? level.getServer().getPlayerList().getPlayer(data.getUUID(OWNER_TAG)) : null;
        if (owner == null || !owner.isAlive()) {
            vanish(summon);
            return;
        }
        // Expiry awards 20 contract XP before vanishing; dismissal and owner loss award none.
        if (level.getGameTime() >= data.getLong(EXPIRES_TAG)) {
            SummoningContractType expiredType = SummoningContractType.byId(data.getString(TYPE_TAG));
            awardContractXp(owner, expiredType, 20);
            vanish(summon);
            return;
        }
        // Beyond 32 blocks the summon teleports onto its owner instead of pathing.
        if (summon.distanceToSqr(owner) > 32.0D * 32.0D) {
            summon.teleportTo(owner.getX(), owner.getY(), owner.getZ());
        }

        SummoningContractType type = SummoningContractType.byId(data.getString(TYPE_TAG));
        // Hawk steering runs every tick unless something rides it; everything below runs only
        // every 10 ticks.
        if (type == SummoningContractType.HAWK && !summon.isVehicle()) {
            steerHawk(summon, owner);
        }
        if (summon.tickCount % 10 != 0) return;

        LivingEntity target = selectTarget(level, summon, owner);
        // Clamped to 1 so a summon without the level key still acts as level 1.
        int contractLevel = Math.max(1, data.getInt("fantasydnaSummonLevel"));
        // Slugs never fight: they stay within 3.5 blocks and, every 40 ticks while the owner is
        // hurt, heal 1 + 0.6 per level (level 2 heals 2.2).
        if (type == SummoningContractType.SLUG) {
            summon.setTarget(null);
            followOwner(summon, owner, 3.5D);
            if (summon.tickCount % 40 == 0 && owner.getHealth() < owner.getMaxHealth()) {
                owner.heal(1.0F + contractLevel * 0.6F);
                level.sendParticles(ParticleTypes.HEART, owner.getX(), owner.getY() + 1.0D, owner.getZ(),
                        4, 0.35D, 0.5D, 0.35D, 0.02D);
            }
            return;
        }
        // With no target, the summon returns to within 4.5 blocks of its owner.
        if (target == null) {
            summon.setTarget(null);
            followOwner(summon, owner, 4.5D);
            return;
        }

        summon.setTarget(target);
        // Hawks are moved by steerHawk, not by the ground navigator.
        if (type != SummoningContractType.HAWK) summon.getNavigation().moveTo(target, 1.25D);
        // Attacks land only within 3 blocks and on ticks that are multiples of 20, so at most once
        // a second.
        if (summon.distanceToSqr(target) > 9.0D) return;

        if (summon.tickCount % 20 != 0) return;
        boolean sage = summon instanceof ContractSummonEntity contractSummon && contractSummon.isSageSummon();
        // A level 3 toad deals 18 + 15 = 33 and a level 3 snake deals 22 + 16.5 = 38.5; types not
        // named use 4 + 3 per level. Sage summons multiply this by 2.5.
        float damage = (type == SummoningContractType.TOAD ? 18.0F
                : type == SummoningContractType.SNAKE ? 22.0F
                : type == SummoningContractType.HAWK ? 11.0F : 4.0F)
                + contractLevel * (type == SummoningContractType.SNAKE ? 5.5F
                : type == SummoningContractType.TOAD ? 5.0F : 3.0F);
        if (sage) damage *= 2.5F;
        target.hurt(level.damageSources().mobAttack(summon), damage);
        if (summon instanceof ContractSummonEntity contractSummon) contractSummon.triggerAttackAnimation();
        awardContractXp(owner, type, 2);
        if (type == SummoningContractType.TOAD) {
            target.addEffect(new MobEffectInstance(MobEffects.MOVEMENT_SLOWDOWN, 40, 1));
            level.sendParticles(ParticleTypes.SPLASH, target.getX(), target.getY() + 0.8D, target.getZ(),
                    12, 0.4D, 0.5D, 0.4D, 0.08D);
        } else if (type == SummoningContractType.SNAKE) {
            target.addEffect(new MobEffectInstance(MobEffects.POISON, 80, 0));
        } else {
            level.sendParticles(ParticleTypes.CLOUD, target.getX(), target.getY() + 1.0D, target.getZ(),
                    8, 0.25D, 0.35D, 0.25D, 0.05D);
        }
    }

    private static void awardContractXp(ServerPlayer owner, SummoningContractType type, int amount) {
        // addSummoningContractXp reports whether a level was gained, and only then is the new
        // level read for the message. Sync runs either way so the XP change reaches the client.
        boolean leveled = Dna.get(owner).map(data -> data.addSummoningContractXp(type, amount)).orElse(false);
        if (leveled) {
            int newLevel = Dna.get(owner).map(data -> data.getSummoningContractLevel(type)).orElse(1);
            owner.sendSystemMessage(Component.translatable(
                    "message.fantasydna.contract_level_up", type.displayName(), newLevel)
                    .withStyle(ChatFormatting.GREEN));
        }
        ModNetwork.sync(owner);
    }

    /**
     * Priority: what the owner last hit, then what last hit the owner, then the nearest monster;
     * each must pass validTarget.
     */
    private static LivingEntity selectTarget(ServerLevel level, Mob summon, ServerPlayer owner) {
        LivingEntity ownerTarget = owner.getLastHurtMob();
        if (validTarget(summon, ownerTarget)) {
            return ownerTarget;
        }
        LivingEntity revengeTarget = owner.getLastHurtByMob();
        if (validTarget(summon, revengeTarget)) return revengeTarget;
        // The fallback searches a box reaching 14 blocks each way and accepts only Monster
        // instances. The owner-linked targets above may be any living entity within 30 blocks.
        return level.getEntitiesOfClass(Monster.class,
                        new AABB(summon.position(), summon.position()).inflate(14.0D),
                        target -> validTarget(summon, target))
                .stream()
                .min(Comparator.comparingDouble(summon::distanceToSqr))
                .orElse(null);
    }

    private static boolean validTarget(Mob summon, LivingEntity target) {
        return target != null && target.isAlive() && target != summon
                && !OwnedAllyRelations.areFriendly(summon, target)
                && summon.distanceToSqr(target) <= 30.0D * 30.0D;
    }

    private static void followOwner(Mob summon, ServerPlayer owner, double minimumDistance) {
        if (summon.distanceToSqr(owner) > minimumDistance * minimumDistance) {
            summon.getNavigation().moveTo(owner, 1.2D);
        }
    }

    private static void steerHawk(Mob summon, ServerPlayer owner) {
        // Gravity is off and fall distance is reset on each call, so the hawk hovers and takes no
        // fall damage.
        summon.setNoGravity(true);
        summon.fallDistance = 0.0F;
        LivingEntity target = summon.getTarget();
        // Aims 0.8 blocks above a living target's head, otherwise 2.2 blocks above the owner.
        Vec3 destination = target != null && target.isAlive()
                ? target.position().add(0.0D, target.getBbHeight() + 0.8D, 0.0D)
                : owner.position().add(0.0D, 2.2D, 0.0D);
        Vec3 offset = destination.subtract(summon.position());
        // Within about 0.55 blocks (squared 0.3) it only slows, keeping 72% of its velocity.
        if (offset.lengthSqr() < 0.3D) {
            summon.setDeltaMovement(summon.getDeltaMovement().scale(0.72D));
            return;
        }
        Vec3 steering = offset.normalize().scale(target == null ? 0.16D : 0.22D);
        // Keeping 58% of the old velocity and adding a fixed push settles near push / 0.42, about
        // 0.38 blocks per tick without a target and 0.52 with one. hurtMarked makes the server
        // send the new velocity to clients.
        summon.setDeltaMovement(summon.getDeltaMovement().scale(0.58D).add(steering));
        summon.hurtMarked = true;
    }

    @SubscribeEvent
    public static void preventFriendlyFire(LivingHurtEvent event) {
        Entity attacker = event.getSource().getEntity();
        LivingEntity victim = event.getEntity();
        if (OwnedAllyRelations.areFriendly(attacker, victim)
                || OwnedAllyRelations.areFriendly(event.getSource().getDirectEntity(), victim)) {
            event.setCanceled(true);
            return;
        }
        if (attacker != null && attacker.getPersistentData().getBoolean(SUMMON_TAG) && isOwner(attacker, victim)) {
            event.setCanceled(true);
            return;
        }
        if (victim.getPersistentData().getBoolean(SUMMON_TAG) && attacker != null && isOwner(victim, attacker)) {
            event.setCanceled(true);
        }
    }

    private static boolean isOwner(Entity summon, Entity candidate) {
        CompoundTag data = summon.getPersistentData();
        // True only when the summon carries an owner UUID equal to the candidate's.
        return data.hasUUID(OWNER_TAG) && data.getUUID(OWNER_TAG).equals(candidate.getUUID());
    }

    private static void vanish(Entity summon) {
        // Particles and sound play only in a server level; the entity is discarded either way.
        if (summon.level() instanceof ServerLevel level) {
            level.sendParticles(ParticleTypes.POOF, summon.getX(), summon.getY() + 0.6D, summon.getZ(),
                    24, 0.55D, 0.55D, 0.55D, 0.06D);
            level.playSound(null, summon.blockPosition(), SoundEvents.FOX_TELEPORT, SoundSource.PLAYERS, 0.65F, 1.25F);
        }
        summon.discard();
    }
}
