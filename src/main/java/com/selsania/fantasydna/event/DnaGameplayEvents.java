/*
 * Server-side gameplay rules for the DNA abilities, wired to Forge events. Per-player and
 * per-level tick handlers advance timed states such as the Kamui phase, Shinra Tensei slam,
 * jinchuriki rampage and avatar, weapon and chakra flight, eye upkeep and a manual fall-damage
 * system. Attack, hurt, heal, knockback, impact and death handlers apply immunities, damage
 * multipliers, drops and awakenings. State lives either in the PlayerDna capability or in entity
 * persistent-data keys, where timers are absolute game-time deadlines compared with the current
 * game time. Public helpers such as beginShinraSlam, activateCopyReflex, applyKotoamatsukami and
 * igniteAmaterasu write those keys, and the tick and damage handlers later read them. Capability
 * changes reach clients through ModNetwork.sync, or ModNetwork.syncTracking when nearby watchers
 * must see them.
 */
package com.selsania.fantasydna.event;

import com.selsania.fantasydna.bijuu.JinchurikiForm;
import com.selsania.fantasydna.bijuu.TransformationRules;
import com.selsania.fantasydna.capability.Dna;
import com.selsania.fantasydna.capability.DnaTrait;
import com.selsania.fantasydna.capability.PlayerDna;
import com.selsania.fantasydna.capability.SharinganStage;
import com.selsania.fantasydna.config.FantasyDnaConfig;
import com.selsania.fantasydna.core.SoundCompat;
import com.selsania.fantasydna.dna.DnaSkill;
import com.selsania.fantasydna.dna.DnaSkillRegistry;
import com.selsania.fantasydna.dna.MugenTsukuyomi;
import com.selsania.fantasydna.dna.PaladinArts;
import com.selsania.fantasydna.dna.Passives;
import com.selsania.fantasydna.dna.TempBlockManager;
import com.selsania.fantasydna.dna.TempWebManager;
import com.selsania.fantasydna.dna.WaterDragonBarrier;
import com.selsania.fantasydna.dna.WeaponArts;
import com.selsania.fantasydna.dna.WhirlStance;
import com.selsania.fantasydna.dna.WizardArts;
import com.selsania.fantasydna.entity.AnimeBossEntity;
import com.selsania.fantasydna.entity.AnimeBossVariant;
import com.selsania.fantasydna.entity.BijuuEntity;
import com.selsania.fantasydna.entity.BossLoadout;
import com.selsania.fantasydna.entity.JinchurikiAvatarEntity;
import com.selsania.fantasydna.entity.JutsuVfxEntity;
import com.selsania.fantasydna.entity.KamuiVortexEntity;
import com.selsania.fantasydna.entity.OwnedAllyRelations;
import com.selsania.fantasydna.entity.RasenganEffectEntity;
import com.selsania.fantasydna.entity.RasenshurikenEntity;
import com.selsania.fantasydna.entity.RiddenAttacker;
import com.selsania.fantasydna.entity.ShadowCloneEntity;
import com.selsania.fantasydna.entity.SusanooAvatarEntity;
import com.selsania.fantasydna.entity.ThrownKunaiEntity;
import com.selsania.fantasydna.entity.WhiteZetsuEntity;
import com.selsania.fantasydna.entity.WorthyMjolnirItemEntity;
import com.selsania.fantasydna.hyuga.HyugaAbilities;
import com.selsania.fantasydna.hyuga.HyugaEye;
import com.selsania.fantasydna.hyuga.HyugaField;
import com.selsania.fantasydna.hyuga.HyugaRotation;
import com.selsania.fantasydna.hyuga.HyugaTenketsu;
import com.selsania.fantasydna.hyuga.JukenCombat;
import com.selsania.fantasydna.hyuga.JukenStance;
import com.selsania.fantasydna.hyuga.PalmCombo;
import com.selsania.fantasydna.item.ArmorSetBonuses;
import com.selsania.fantasydna.item.BladeOfChaosItem;
import com.selsania.fantasydna.item.DivineWeaponItem;
import com.selsania.fantasydna.item.DraupnirSpearItem;
import com.selsania.fantasydna.item.EyeItem;
import com.selsania.fantasydna.item.MjolnirItem;
import com.selsania.fantasydna.item.SkillSealItem;
import com.selsania.fantasydna.network.ModNetwork;
import com.selsania.fantasydna.network.OmegaFlashPacket;
import com.selsania.fantasydna.network.UseSkillPacket;
import com.selsania.fantasydna.registry.ModDimensions;
import com.selsania.fantasydna.registry.ModEntities;
import com.selsania.fantasydna.registry.ModItems;
import com.selsania.fantasydna.registry.ModWorldGen;
import com.selsania.fantasydna.world.DoryuuhekiWallManager;
import com.selsania.fantasydna.world.LightningBreach;
import com.selsania.fantasydna.world.ProgressiveCraterManager;

import java.util.Comparator;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import net.minecraft.ChatFormatting;
import net.minecraft.core.BlockPos;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.tags.DamageTypeTags;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.damagesource.DamageTypes;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.MobSpawnType;
import net.minecraft.world.entity.TamableAnimal;
import net.minecraft.world.entity.ai.attributes.AttributeInstance;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.entity.npc.Villager;
import net.minecraft.world.entity.player.Abilities;
import net.minecraft.world.entity.projectile.Projectile;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.BedBlock;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.levelgen.Heightmap;
import net.minecraft.world.phys.EntityHitResult;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.event.entity.ProjectileImpactEvent;
import net.minecraftforge.event.entity.item.ItemTossEvent;
import net.minecraftforge.event.entity.living.LivingAttackEvent;
import net.minecraftforge.event.entity.living.LivingDeathEvent;
import net.minecraftforge.event.entity.living.LivingDropsEvent;
import net.minecraftforge.event.entity.living.LivingEvent;
import net.minecraftforge.event.entity.living.LivingFallEvent;
import net.minecraftforge.event.entity.living.LivingHealEvent;
import net.minecraftforge.event.entity.living.LivingHurtEvent;
import net.minecraftforge.event.entity.living.LivingKnockBackEvent;
import net.minecraftforge.event.entity.player.AttackEntityEvent;
import net.minecraftforge.event.entity.player.EntityItemPickupEvent;
import net.minecraftforge.event.entity.player.PlayerInteractEvent;
import net.minecraftforge.eventbus.api.EventPriority;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.registries.ForgeRegistries;

@Mod.EventBusSubscriber(modid = "fantasydna")
public class DnaGameplayEvents {
    /**
     * Slam state machine key: absent or 0 means idle, 1 means rising toward SHINRA_TARGET_Y, 2
     * means diving. tickShinraSlam reads it every player tick and clearShinraSlam removes it.
     */
    private static final String SHINRA_PHASE = "fantasydnaShinraPhase";
    /**
     * Slam strength handed to UseSkillPacket.shinraGroundSlam on landing; it is floored at 5 both
     * when stored and when read.
     */
    private static final String SHINRA_POWER = "fantasydnaShinraPower";
    /**
     * Absolute Y the rise phase aims for, capped 4 blocks under the level's build limit so the
     * rise cannot end above the world.
     */
    private static final String SHINRA_TARGET_Y = "fantasydnaShinraTargetY";
    /**
     * Ticks spent in the current phase. It restarts at 0 when the rise turns into a dive, and a
     * phase lasting over 240 ticks aborts the slam.
     */
    private static final String SHINRA_TICKS = "fantasydnaShinraTicks";
    /**
     * Dimension id recorded at slam start; if the player is later in a different dimension the
     * slam is cleared without a ground impact.
     */
    private static final String SHINRA_DIMENSION = "fantasydnaShinraDimension";
    /**
     * Game-time deadline. Until it passes, shouldStopWeaponFlight keeps weapon flight going on the
     * ground or while sneaking, and the player counts as fall-immune.
     */
    private static final String FLIGHT_GRACE_UNTIL_TAG = "fantasydnaFlightGraceUntil";
    /**
     * Boolean marking an Amaterasu burn; tickAmaterasuBurn keeps such an entity burning and
     * onFieryDeathDrops treats its death as fiery.
     */
    private static final String AMATERASU_TAG = "fantasydnaAmaterasu";
    /**
     * Game-time deadline for the Susanoo guard; isSusanooActive compares with <=, so the guard
     * still holds on the deadline tick itself.
     */
    private static final String SUSANOO_GUARD_UNTIL_TAG = "fantasydnaSusanooGuardUntil";
    /**
     * Mana cost of the entity's last skill cast, written by markSkillCast. isLikelySkillDamage
     * requires it to be positive, and Rinnegan absorption refunds a quarter of it.
     */
    private static final String LAST_SKILL_MANA_COST_TAG = "fantasydnaLastSkillManaCost";
    /**
     * Id of the last skill cast, written by markSkillCast as an empty string when no id is given.
     */
    private static final String LAST_SKILL_ID_TAG = "fantasydnaLastSkillId";
    /**
     * Game-time deadline for copy reflex. While it has not passed, incoming attacks are dodged by
     * onCopyReflexAttack and outgoing hits are multiplied by 1.5 in onLivingHurt.
     */
    private static final String COPY_REFLEX_UNTIL_TAG = "fantasydnaCopyReflexUntil";
    /**
     * UUID of the player who cast Kotoamatsukami on this entity; it is paired with KOTO_UNTIL_TAG
     * and both are removed together once the deadline passes.
     */
    private static final String KOTO_CONTROLLER_TAG = "fantasydnaKotoController";
    /**
     * Game-time deadline of Kotoamatsukami control; isKotoControlled treats the deadline tick as
     * still controlled.
     */
    private static final String KOTO_UNTIL_TAG = "fantasydnaKotoUntil";
    /**
     * UUID of the player who used an eye syringe on this Uchiha player; only a kill by that same
     * player drops the eye.
     */
    private static final String PLAYER_SYRINGED_BY_TAG = "fantasydnaPlayerSyringedBy";
    /** Whether the player's Kamui state was active on the previous tick. */
    private static final String KAMUI_SL_ACTIVE_TAG = "fantasydnaKamuiSlActive";
    /**
     * Shapeshift state seen on the previous tick; a true-to-false change triggers a tracking sync
     * and a poof of particles.
     */
    private static final String SHAPESHIFT_ACTIVE_TAG = "fantasydnaShapeshiftActive";
    /** Post-Kamui fall immunity ticks remaining. */
    private static final String KAMUI_GRACE_TAG = "fantasydnaKamuiFallGrace";
    /**
     * Set only when the full bijuu form made the player invisible, so leaving the form undoes that
     * invisibility and no other.
     */
    private static final String JINCHURIKI_HIDDEN_TAG = "fantasydnaJinchurikiHidden";
    /**
     * Game-time end of a forced rampage; absent reads as 0, which tickJinchurikiAvatar treats as
     * no rampage running.
     */
    private static final String JINCHURIKI_RAMPAGE_UNTIL = "fantasydnaJinchurikiRampageUntil";

    /**
     * A server player counts as phased if either last tick's stored flag or the live capability
     * says Kamui is on. Because onPlayerTick writes the flag after reading the capability,
     * immunity lasts one extra tick after Kamui ends. Non-players are never phased.
     */
    public static boolean isKamuiPhased(Entity entity) {
        return entity instanceof ServerPlayer player
                && (player.getPersistentData().getBoolean(KAMUI_SL_ACTIVE_TAG)
                || Dna.get(player).map(PlayerDna::isKamuiActive).orElse(false));
    }

    /**
     * Runs at HIGHEST priority so the phase cancels an attack before lower-priority listeners
     * react. Only GENERIC_KILL damage, as used by /kill, gets through.
     */
    @SubscribeEvent(priority = EventPriority.HIGHEST)
    public static void onKamuiAttackImmunity(LivingAttackEvent event) {
        if (!isKamuiPhased(event.getEntity()) || event.getSource().is(DamageTypes.GENERIC_KILL)) {
            return;
        }
        event.setCanceled(true);
    }

    /**
     * Copy reflex cancels a qualifying attack outright, throws an incoming projectile back at its
     * source and sidesteps the player. It needs an unexpired deadline, active eye power and at
     * least the first Sharingan stage.
     */
    @SubscribeEvent(priority = EventPriority.HIGHEST)
    public static void onCopyReflexAttack(LivingAttackEvent event) {
        if (!(event.getEntity() instanceof ServerPlayer player)) return;
        // An absent key reads as 0, which is always below the game time, so players who never
        // activated the reflex exit here.
        if (player.getPersistentData().getLong(COPY_REFLEX_UNTIL_TAG) < player.serverLevel().getGameTime()) return;
        // Damage that bypasses invulnerability, such as void or kill commands, is never dodged.
        if (event.getSource().is(DamageTypeTags.BYPASSES_INVULNERABILITY)) return;

        PlayerDna data = Dna.get(player).orElse(null);
        if (data == null || !data.isEyePowerActive() || !data.hasEye(SharinganStage.TOMOE_1)) return;

        event.setCanceled(true);
        Entity direct = event.getSource().getDirectEntity();
        // The projectile's owner becomes the player so later hits are credited to them, and its
        // velocity is reversed and sped up; for example (0, 0, 2) becomes (0, 0, -2.7). hasImpulse
        // makes the new motion reach clients.
        if (direct instanceof Projectile projectile) {
            projectile.setOwner(player);
            projectile.setDeltaMovement(projectile.getDeltaMovement().scale(-1.35));
            projectile.hasImpulse = true;
        }

        Entity attacker = event.getSource().getEntity();
        // Direction from the attacker to the player, or the player's look direction when the
        // source has no attacker entity.
        Vec3 approach = attacker == null ? player.getLookAngle() : player.position().subtract(attacker.position());
        // Rotates the approach 90 degrees in the horizontal plane; an approach of (1, 0, 0) gives
        // a sidestep of (0, 0, 1).
        Vec3 sidestep = new Vec3(-approach.z, 0, approach.x);
        // A purely vertical approach leaves a zero horizontal vector that cannot be normalised, so
        // no sidestep is applied then.
        if (sidestep.lengthSqr() > 0.001) {
            // The 0.72-block push goes left or right at random with a small 0.08 lift; hurtMarked
            // tells the server to send the new velocity to the client.
            sidestep = sidestep.normalize().scale(player.getRandom().nextBoolean() ? 0.72 : -0.72);
            player.push(sidestep.x, 0.08, sidestep.z);
            player.hurtMarked = true;
        }
        player.serverLevel().sendParticles(ParticleTypes.CRIT, player.getX(), player.getY() + 1.0, player.getZ(),
                12, 0.35, 0.5, 0.35, 0.08);
        player.serverLevel().playSound(null, player.blockPosition(), SoundEvents.PLAYER_ATTACK_SWEEP,
                SoundSource.PLAYERS, 0.65F, 1.8F);
    }

    public static void activateCopyReflex(ServerPlayer player, int ticks) {
        // The duration is floored at 1 tick. For example ticks=0 at game time 1000 stores 1001,
        // and because the check skips only when the deadline is below the time, the reflex stays
        // active through tick 1001.
        player.getPersistentData().putLong(COPY_REFLEX_UNTIL_TAG, player.serverLevel().getGameTime() + Math.max(1, ticks));
    }

    /**
     * Marks the target with the caster's UUID and a deadline that onKotoControlledTick and
     * isKotoControlled read. It also applies Weakness V, Slowness III and Nausea for the given
     * ticks. Players are additionally blinded and get genjutsu-null ticks, while mobs drop their
     * current target so the tick handler can pick a new one.
     */
    public static void applyKotoamatsukami(ServerPlayer caster, LivingEntity target, int ticks) {
        target.getPersistentData().putUUID(KOTO_CONTROLLER_TAG, caster.getUUID());
        // The stored deadline floors ticks at 1, but the effects below use the raw value.
        target.getPersistentData().putLong(KOTO_UNTIL_TAG, target.level().getGameTime() + Math.max(1, ticks));
        target.addEffect(new MobEffectInstance(MobEffects.WEAKNESS, ticks, 4, false, false));
        target.addEffect(new MobEffectInstance(MobEffects.MOVEMENT_SLOWDOWN, ticks, 2, false, false));
        target.addEffect(new MobEffectInstance(MobEffects.CONFUSION, ticks, 0, false, false));
        if (target instanceof ServerPlayer victim) {
            // Blindness is capped at 160 ticks (8 seconds), so longer controls leave the player
            // sighted for the rest.
            target.addEffect(new MobEffectInstance(MobEffects.BLINDNESS, Math.min(ticks, 160), 0, false, false));
            // Genjutsu-null ticks make onLivingHurt cancel any hit this player deals, so a
            // controlled player cannot damage anyone while it lasts.
            Dna.get(victim).ifPresent(data -> data.activateGenjutsuNull(ticks));
            victim.displayClientMessage(Component.translatable("message.fantasydna.koto_controlled"), true);
            ModNetwork.sync(victim);
        } else if (target instanceof Mob mob) {
            mob.setTarget(null);
        }
    }

    /**
     * Requires both the controller UUID and a deadline not yet passed; a missing deadline reads as
     * 0 and counts as expired.
     */
    public static boolean isKotoControlled(Entity entity) {
        return entity.getPersistentData().hasUUID(KOTO_CONTROLLER_TAG) && entity.getPersistentData().getLong(KOTO_UNTIL_TAG) >= entity.level().getGameTime();
    }

    /**
     * Every tick, expired control is cleaned up. Every 10 ticks a controlled mob is aimed at the
     * nearest living entity within 24 blocks that is neither its controller nor another puppet of
     * the same controller.
     */
    @SubscribeEvent
    public static void onKotoControlledTick(LivingEvent.LivingTickEvent event) {
        LivingEntity controlled = event.getEntity();
        // Cheap exit for the vast majority of entities, which carry no controller tag.
        if (!controlled.getPersistentData().hasUUID(KOTO_CONTROLLER_TAG)) return;
        // Once control expires both tags are removed, so later ticks stop at the first check.
        if (!isKotoControlled(controlled)) {
            controlled.getPersistentData().remove(KOTO_CONTROLLER_TAG);
            controlled.getPersistentData().remove(KOTO_UNTIL_TAG);
            return;
        }
        // Only mobs can be given a target. Retargeting every 10 ticks keeps the area search to two
        // times per second.
        if (!(controlled instanceof Mob mob) || controlled.tickCount % 10 != 0) return;
        UUID controller = controlled.getPersistentData().getUUID(KOTO_CONTROLLER_TAG);
        // The candidate filter excludes the mob itself, dead entities, the controller and fellow
        // puppets of the same caster, then picks the smallest squared distance. With no candidate
        // the result is null, which clears the mob's target.
        LivingEntity target = controlled.level().getEntitiesOfClass(LivingEntity.class, controlled.getBoundingBox().inflate(24), candidate ->
                        candidate != controlled && candidate.isAlive()
                                && !candidate.getUUID().equals(controller)
                                && (!candidate.getPersistentData().hasUUID(KOTO_CONTROLLER_TAG)
                                || !candidate.getPersistentData().getUUID(KOTO_CONTROLLER_TAG).equals(controller)))
                .stream().min(Comparator.comparingDouble(controlled::distanceToSqr)).orElse(null);
        mob.setTarget(target);
    }

    @SubscribeEvent(priority = EventPriority.HIGHEST)
    public static void onKamuiKnockback(LivingKnockBackEvent event) {
        // Phased players receive no knockback, matching their attack immunity.
        if (isKamuiPhased(event.getEntity())) event.setCanceled(true);
    }

    @SubscribeEvent(priority = EventPriority.HIGHEST)
    public static void onKamuiProjectileImpact(ProjectileImpactEvent event) {
        // A projectile hitting a phased entity has its impact cancelled so it does not hit; block
        // hits and hits on unphased entities are left alone.
        if (!(event.getRayTraceResult() instanceof EntityHitResult hit) || !isKamuiPhased(hit.getEntity())) return;
        // A kunai thrown by a caster holding a Rasengan still reaches phased targets
        if (event.getEntity() instanceof ThrownKunaiEntity tk && tk.getOwner() instanceof LivingEntity caster) {
            if (RasenganEffectEntity.held(caster) != null) {
                return;
            }
        }
        event.setCanceled(true);
    }

    // ---- Rage death save: Spartan Rage spends 50 mana to survive a killing blow ----
    @SubscribeEvent(priority = EventPriority.HIGHEST)
    public static void onRageDeathSave(LivingDeathEvent event) {
        // Runs at HIGHEST priority so a cancelled death stops lower-priority death listeners such
        // as kill credit and awakenings.
        if (!(event.getEntity() instanceof ServerPlayer player)) return;
        Dna.get(player).ifPresent(data -> {
            // Needs Spartan Rage active and at least 50 mana. The consumeMana result is checked
            // too, so if it fails the death proceeds.
            if (!data.isSpartanRageActive() || data.getMana() < 50 || !data.consumeMana(50)) return;
            event.setCanceled(true);
            // Health returns to 30% of max with a floor of 8; a 40-health player gets 12 and a
            // 20-health player gets 8, since 6 is below the floor.
            player.setHealth(Math.max(8f, player.getMaxHealth() * 0.3f));
            // Every effect, good or bad, is cleared before the fresh regeneration, absorption and
            // fire resistance are applied.
            player.removeAllEffects();
            player.addEffect(new MobEffectInstance(MobEffects.REGENERATION, 90, 1));
            player.addEffect(new MobEffectInstance(MobEffects.ABSORPTION, 100, 1));
            player.addEffect(new MobEffectInstance(MobEffects.FIRE_RESISTANCE, 100, 0));
            ServerLevel level = player.serverLevel();
            level.sendParticles(ParticleTypes.FLAME, player.getX(), player.getY() + 1, player.getZ(),
                    80, 0.6, 1.0, 0.6, 0.15);
            level.sendParticles(ParticleTypes.TOTEM_OF_UNDYING, player.getX(), player.getY() + 1,
                    player.getZ(), 40, 0.5, 0.9, 0.5, 0.3);
            level.playSound(null, player.blockPosition(), SoundEvents.TOTEM_USE,
                    SoundSource.PLAYERS, 1.0F, 0.7F);
            level.playSound(null, player.blockPosition(), SoundEvents.RAVAGER_ROAR,
                    SoundSource.PLAYERS, 0.8F, 1.5F);
            // The flash packet goes only to the saved player, and the sync pushes the reduced
            // mana.
            ModNetwork.sendToPlayer(new OmegaFlashPacket(), player);
            ModNetwork.sync(player);
        });
    }

    // ---- White Zetsu conversion ----
    @SubscribeEvent
    public static void onVillagerHusked(LivingDeathEvent event) {
        // Only villagers killed, directly or by kill credit, by a White Zetsu are converted, and
        // the new Zetsu takes the killer's master UUID.
        if (!(event.getEntity() instanceof Villager villager)) return;
        if (!(villager.level() instanceof ServerLevel level)) return;
        if (event.getSource().getEntity() instanceof WhiteZetsuEntity zetsu) {
            WhiteZetsuEntity.convert(level, villager, zetsu.getMasterUuid());
        }
    }

    /**
     * Several death reactions share this listener: a wild bijuu death is reported to world
     * generation, every death goes through kill crediting, and a tamed pet's death may unlock the
     * Mangekyo for its owner.
     */
    @SubscribeEvent
    public static void onPetDeath(LivingDeathEvent event) {
        if (event.getEntity() instanceof BijuuEntity beast && beast.level() instanceof ServerLevel beastLevel) {
            ModWorldGen.onWildBijuuDeath(beastLevel, beast);
        }
        // Kill crediting runs before the tamable-animal filter, so it covers every death, not just
        // pets.
        handleEdoAndBossDeath(event);
        if (!(event.getEntity() instanceof TamableAnimal animal)) return;
        if (!(animal.getOwner() instanceof ServerPlayer owner)) return;

        Dna.get(owner).ifPresent(dna -> {
            // A bonded id of -1 means no bond is set and any pet qualifies; otherwise only the pet
            // whose entity id matches counts.
            boolean eligibleAnimal = dna.getBondedAnimalId() == -1 || dna.getBondedAnimalId() == animal.getId();
            if (eligibleAnimal && dna.unlockMangekyoIfReady()) {
                owner.sendSystemMessage(Component.translatable("message.fantasydna.mangekyo_awakened").withStyle(ChatFormatting.DARK_RED));
                owner.level().playSound(null, owner.blockPosition(), SoundEvents.WITHER_SPAWN, SoundSource.PLAYERS, 0.35F, 1.6F);
                ModNetwork.sync(owner);
            }
        });
    }

    /** Drowning Torment DoT: repeated drown damage until the timer expires. */
    static void tickDrowning(LivingEntity e, CompoundTag pd) {
        // Without the key nothing happens; once the game time reaches the stored end the key is
        // removed and damage stops.
        if (!pd.contains("fantasydnaDrownUntil")) return;
        if (e.level().getGameTime() >= pd.getLong("fantasydnaDrownUntil")) {
            pd.remove("fantasydnaDrownUntil");
            return;
        }
        // Damage lands every 5 ticks, so 2 per hit comes to 8 per second.
        if (e.tickCount % 5 != 0) return;
        // Clearing the invulnerability window lets this hit land even if the entity was hurt
        // moments ago.
        e.invulnerableTime = 0;
        e.hurt(e.damageSources().drown(), 2.0F);
        // Air supply is kept at -20 or lower, so the entity stays in a drowning state between
        // hits.
        e.setAirSupply(Math.min(e.getAirSupply(), -20));
        if (e.level() instanceof ServerLevel sl) {
            sl.sendParticles(ParticleTypes.BUBBLE, e.getX(), e.getEyeY(), e.getZ(), 6, 0.2, 0.3, 0.2, 0.02);
        }
    }

    // ---------- Mangekyo awakening ----------
    /** Skills a Mangekyo awakening can grant. */
    private static final String[] MANGEKYO_POOL = {
            "uchiha_amaterasu",
            "uchiha_susanoo_ultimate",
            "uchiha_kamui_sl",
            "uchiha_kamui_rl",
            "uchiha_kotoamatsukami"
    };

    /**
     * Blocks above the start position the rise phase aims for.
     */
    static final double SHINRA_RISE_HEIGHT = 30.0;
    /**
     * Longest rise phase in ticks (2.2 seconds); after that the dive starts even if the target
     * height was not reached.
     */
    static final int SHINRA_RISE_TICKS = 44;
    /**
     * Downward velocity in blocks per tick set when the dive starts; during the dive it is the
     * slowest descent allowed.
     */
    static final double SHINRA_DIVE_SPEED = -3.1;
    /**
     * Highest Y of the current airborne run, used by applyManualFallDamage and pinned to the
     * current Y during a slam.
     */
    private static final String FALL_PEAK_Y = "fantasydnaFallPeakY";
    /**
     * Y on the previous player tick, used to spot jumps of more than 6 blocks in one tick.
     */
    private static final String PREV_Y = "fantasydnaPrevY";

    /** Awaken Mangekyo in every living player within 24 blocks of a dying player,
     *  or in the owner of a tamed pet that dies in the same level. */
    @SubscribeEvent
    public static void onDeathAwakenMangekyo(LivingDeathEvent event) {
        LivingEntity dead = event.getEntity();
        // Death handling is server-only; the pattern also binds the server level used for the
        // witness search.
        if (dead.level().isClientSide || !(dead.level() instanceof ServerLevel level)) return;

        // Witnesses are other living players within 24 blocks of the dead player's bounding box;
        // each one gets its own awakening attempt.
        if (dead instanceof ServerPlayer deadPlayer) {
            // Witnesses of a player's death
            for (ServerPlayer witness : level.getEntitiesOfClass(ServerPlayer.class,
                    dead.getBoundingBox().inflate(24), p -> p != deadPlayer && p.isAlive())) {
                tryAwakenMangekyo(witness);
            }
        } else if (dead instanceof TamableAnimal pet
                && pet.isTame() && pet.getOwner() instanceof ServerPlayer owner
                && owner.level() == level) {
            // The owner of a dying pet
            tryAwakenMangekyo(owner);
        }
    }

    /**
     * Nothing happens unless awakenMangekyoEye reports a new awakening. Then one of the five pool
     * skills is picked uniformly at random, unlocked and, if needed, backed by a raised Uchiha
     * level.
     */
    private static void tryAwakenMangekyo(ServerPlayer player) {
        Dna.get(player).ifPresent(data -> {
            if (!data.awakenMangekyoEye()) return;

            // Grant a random Mangekyo technique and raise the Uchiha level to meet its requirement.
            String skillId = MANGEKYO_POOL[player.getRandom().nextInt(MANGEKYO_POOL.length)];
            data.unlockSkill(skillId);
            DnaSkill skill = DnaSkillRegistry.byId(skillId);
            // If the skill needs Uchiha level 5 and the player has 2, the level is set to 5; a
            // level already high enough, or an unknown skill id, leaves it unchanged.
            if (skill != null && data.getLevel(DnaTrait.UCHIHA) < skill.requiredLevel()) {
                data.setLevel(DnaTrait.UCHIHA, skill.requiredLevel());
            }
            // Sync happens before the message so the client has the new skill and eye when the
            // text appears.
            ModNetwork.sync(player);
            player.displayClientMessage(Component.translatable(
                    "message.fantasydna.mangekyo_awaken",
                    skill != null ? skill.displayName() : skillId
            ).withStyle(ChatFormatting.DARK_RED), true);

            ServerLevel sl = player.serverLevel();
            sl.sendParticles(ParticleTypes.FLAME, player.getX(), player.getEyeY(), player.getZ(),
                    60, 0.4, 0.4, 0.4, 0.05);
            sl.sendParticles(ParticleTypes.SOUL_FIRE_FLAME, player.getX(), player.getEyeY(), player.getZ(),
                    30, 0.35, 0.35, 0.35, 0.03);
            sl.playSound(null, player.blockPosition(), SoundEvents.WITHER_SPAWN, SoundSource.PLAYERS,
                    0.6F, 1.6F);
        });
    }

    /**
     * A player's kill feeds Susanoo growth (while Susanoo is active), the Edo Tensei kill record,
     * XP, jinchuriki XP (while the jinchuriki form is active) and mutant form capture. AnimeBoss
     * deaths also drop their rewards.
     */
    private static void handleEdoAndBossDeath(LivingDeathEvent event) {
        // Only kills credited to a server player count; environmental deaths and mob kills do
        // nothing here.
        if (!(event.getSource().getEntity() instanceof ServerPlayer player)) return;
        // Each kill during the Susanoo guard window adds 1 Susanoo XP, and a level-up message is
        // sent when addSusanooXp reports one.
        if (isSusanooActive(player)) {
            Dna.get(player).ifPresent(data -> {
                if (data.addSusanooXp(1)) {
                    player.sendSystemMessage(Component.literal("Susanoo evolved to level " + data.getSusanooLevel()).withStyle(ChatFormatting.LIGHT_PURPLE));
                }
                ModNetwork.sync(player);
            });
        }

        // Id recorded for the kill: the entity type id, or a boss key for anime bosses.
        LivingEntity dead = event.getEntity();
        String entityId;

        // Boss clones return before anything is recorded, so they give no XP, no kill record and
        // no drops.
        if (dead instanceof AnimeBossEntity boss) {
            if (boss.isBossCloneEntity()) return;
            AnimeBossVariant variant = boss.getVariant();
            // Bosses are recorded under a per-variant key such as "fantasydna:boss/" followed by
            // the variant id, rather than their shared entity type.
            entityId = "fantasydna:boss/" + variant.id();
            dropBossRewards(player, boss, variant);
        } else if (dead instanceof ServerPlayer deadPlayer) {
            // When the victim is a player, the syringed-eye drop runs before the kill is recorded,
            // even if the type lookup below fails.
            dropSyringedUchihaEye(player, deadPlayer);
            ResourceLocation key = ForgeRegistries.ENTITY_TYPES.getKey(dead.getType());
            // An entity type with no registry key returns without any credit.
            if (key == null) return;
            entityId = key.toString();
        } else {
            ResourceLocation key = ForgeRegistries.ENTITY_TYPES.getKey(dead.getType());
            if (key == null) return;
            entityId = key.toString();
        }

        // Copied into a final local so the lambda below can capture it.
        final String finalEntityId = entityId;
        Dna.get(player).ifPresent(data -> {
            data.recordEdoKill(finalEntityId);
            // Bosses give 80 XP and other kills 8; the same amount goes to jinchuriki XP while the
            // form is active.
            data.addXp(dead instanceof AnimeBossEntity ? 80 : 8);
            // Kills in the jinchuriki form (a rampage too) raise the jinchuriki level.
            if (data.isJinchurikiActive() && data.addJinchurikiXp(dead instanceof AnimeBossEntity ? 80 : 8)) {
                player.sendSystemMessage(Component.literal("Jinchuriki rose to level " + data.getJinchurikiLevel()).withStyle(ChatFormatting.GOLD));
            }
            // Mutant DNA captures the victim's form: a player by profile name and UUID string,
            // anything else by its entity type key.
            if (data.hasMutantDna()) {
                if (dead instanceof ServerPlayer victim) {
                    data.capturePlayerForm(victim.getGameProfile().getName(), victim.getUUID().toString());
                } else {
                    ResourceLocation typeKey = ForgeRegistries.ENTITY_TYPES.getKey(dead.getType());
                    if (typeKey != null) data.captureEntityForm(typeKey.toString());
                }
            }
            ModNetwork.sync(player);
        });
    }

    /**
     * Each drop rolls on its own, so a boss can drop several items at once. Seals and trophies
     * drop whenever the variant defines them, while scrolls, skill seals and weapons depend on
     * random rolls.
     */
    private static void dropBossRewards(ServerPlayer player, AnimeBossEntity boss, AnimeBossVariant variant) {
        // Each scroll check is a separate 25% roll, so a Naruto boss can drop both the sealing
        // scroll and the jinchuriki scroll.
        if ((variant == AnimeBossVariant.PAIN || variant == AnimeBossVariant.MADARA) && boss.getRandom().nextFloat() < 0.25F) {
            boss.spawnAtLocation(new ItemStack(ModItems.GEDO_MAZO_SCROLL.get()));
        }
        if ((variant == AnimeBossVariant.MINATO || variant == AnimeBossVariant.NARUTO) && boss.getRandom().nextFloat() < 0.25F) {
            boss.spawnAtLocation(new ItemStack(ModItems.EIGHT_TRIGRAMS_SEALING_SCROLL.get()));
        }
        if (variant == AnimeBossVariant.NARUTO && boss.getRandom().nextFloat() < 0.25F) {
            boss.spawnAtLocation(new ItemStack(ModItems.JINCHURIKI_SCROLL.get()));
        }
        if (variant == AnimeBossVariant.TOBIRAMA && boss.getRandom().nextFloat() < 0.3F) {
            boss.spawnAtLocation(SkillSealItem.create(ModItems.SKILL_SEAL.get(),
                    DnaSkillRegistry.byId("jutsu_suiton_suiryudan")));
        }

        // These four variants share a 25% chance to drop the fire-style skill seal.
        boolean uchihaBoss = variant == AnimeBossVariant.SASUKE || variant == AnimeBossVariant.ITACHI
                || variant == AnimeBossVariant.OBITO || variant == AnimeBossVariant.MADARA;
        if (uchihaBoss && boss.getRandom().nextFloat() < 0.25F) {
            boss.spawnAtLocation(SkillSealItem.create(ModItems.SKILL_SEAL.get(),
                    DnaSkillRegistry.byId("jutsu_katon_goukakyuu")));
        }

        // Empty stacks mean the variant has no seal or trophy, so nothing is spawned.
        ItemStack seal = variant.sealDrop();
        if (!seal.isEmpty()) boss.spawnAtLocation(seal);
        ItemStack trophy = variant.trophyDrop();
        if (!trophy.isEmpty()) boss.spawnAtLocation(trophy);
        BossLoadout kit = boss.getLoadout();
        // A boss with a loadout drops that loadout's stack; otherwise it falls back to the
        // variant's default weapon. In both cases weaponDropChance decides.
        ItemStack weapon = kit == null ? variant.weaponDrop() : kit.dropStack();
        if (!weapon.isEmpty() && boss.getRandom().nextFloat() < weaponDropChance(variant)) {
            boss.spawnAtLocation(weapon);
        }
        // The eye drops only if this killer marked the boss with the syringe. The boss key here
        // differs from the one used for marked players.
        if (variant.eyeDrop() != null
                && boss.getPersistentData().hasUUID("fantasydnaSyringedBy")
                && boss.getPersistentData().getUUID("fantasydnaSyringedBy").equals(player.getUUID())) {
            // Isshiki drops Jogan or Kokugan with equal chance; every other variant drops its
            // fixed eye.
            SharinganStage droppedEye = variant == AnimeBossVariant.ISSHIKI
                    ? (boss.getRandom().nextBoolean() ? SharinganStage.JOGAN : SharinganStage.KOKUGAN)
                    : variant.eyeDrop();
            boss.spawnAtLocation(EyeItem.create(ModItems.EYE.get(), droppedEye));
            player.displayClientMessage(Component.translatable("message.fantasydna.boss_eye_drop", variant.displayName()), true);
        }

    }

    /**
     * The eye drops only when the victim was syringed by this killer and has Uchiha DNA. The mark
     * is removed only after a matching kill, so a kill by anyone else leaves it in place.
     */
    private static void dropSyringedUchihaEye(ServerPlayer killer, ServerPlayer deadPlayer) {
        if (!deadPlayer.getPersistentData().hasUUID(PLAYER_SYRINGED_BY_TAG)) return;
        if (!deadPlayer.getPersistentData().getUUID(PLAYER_SYRINGED_BY_TAG).equals(killer.getUUID())) return;
        Dna.get(deadPlayer).ifPresent(data -> {
            if (!data.hasUchihaDna()) return;
            deadPlayer.spawnAtLocation(EyeItem.create(ModItems.EYE.get(), SharinganStage.TOMOE_1));
            killer.displayClientMessage(Component.translatable("message.fantasydna.uchiha_eye_drop"), true);
        });
        deadPlayer.getPersistentData().remove(PLAYER_SYRINGED_BY_TAG);
    }

    /**
     * Per-variant chance that the weapon actually drops; variants not listed use 8%.
     */
    private static float weaponDropChance(AnimeBossVariant variant) {
        return switch (variant) {
            case THOR, KRATOS, POSEIDON -> 0.22F;
            case KISAME -> 0.22F;
            case ZABUZA -> 0.04F;
            case TOBIRAMA -> 0.18F;
            case MADARA, OBITO -> 0.25F;
            case MINATO -> 0.16F;
            default -> 0.08F;
        };
    }

    // ---------- Eye syringe: mark a target so its eye drops for this player ----------
    @SubscribeEvent
    public static void onEntityInteract(PlayerInteractEvent.EntityInteract event) {
        // Syringe use on an Uchiha player marks them for their killer; use on a boss with an eye
        // drop marks the boss the same way. Any other target falls through and vanilla interaction
        // continues.
        if (!(event.getEntity() instanceof ServerPlayer player)) return;
        if (event.getTarget() instanceof ServerPlayer targetPlayer) {
            ItemStack stack = event.getItemStack();
            // Without the syringe in the used hand the interaction is left alone.
            if (!stack.is(ModItems.EYE_SYRINGE.get())) return;
            // Non-Uchiha players are not marked, but the interaction is still consumed and
            // cancelled below.
            Dna.get(targetPlayer).ifPresent(data -> {
                if (!data.hasUchihaDna()) return;
                targetPlayer.getPersistentData().putUUID(PLAYER_SYRINGED_BY_TAG, player.getUUID());
                // Creative players spend no durability; others lose 1 point from the hand that was
                // used.
                if (!player.getAbilities().instabuild) stack.hurtAndBreak(1, player,
                        event.getHand() == InteractionHand.MAIN_HAND ? EquipmentSlot.MAINHAND : EquipmentSlot.OFFHAND);
                player.displayClientMessage(Component.translatable("message.fantasydna.uchiha_player_syringed"), true);
            });
            event.setCancellationResult(InteractionResult.CONSUME);
            event.setCanceled(true);
            return;
        }
        // Non-boss targets are ignored here, and bosses without an eye drop leave the interaction
        // untouched.
        if (!(event.getTarget() instanceof AnimeBossEntity boss)) return;
        AnimeBossVariant variant = boss.getVariant();
        if (variant.eyeDrop() == null) return; // This boss has no eye to steal.
        ItemStack stack = event.getItemStack();
        if (!stack.is(ModItems.EYE_SYRINGE.get())) return;
        // Remember who marked the boss; only that player gets the eye drop.
        boss.getPersistentData().putUUID("fantasydnaSyringedBy", player.getUUID());
        if (!player.getAbilities().instabuild) stack.hurtAndBreak(1, player,
                event.getHand() == InteractionHand.MAIN_HAND ? EquipmentSlot.MAINHAND : EquipmentSlot.OFFHAND);
        player.displayClientMessage(Component.translatable("message.fantasydna.boss_syringed", variant.displayName()), true);
        player.level().playSound(null, boss.blockPosition(), SoundEvents.BEEHIVE_EXIT, SoundSource.PLAYERS, 0.8F, 1.35F);
        // The CONSUME result together with cancellation stops any further handling of this
        // interaction.
        event.setCancellationResult(InteractionResult.CONSUME);
        event.setCanceled(true);
    }

    @SubscribeEvent
    public static void onLevelTick(TickEvent.LevelTickEvent event) {
        // Runs once per server level at the end of each level tick; client levels are skipped.
        if (event.phase != TickEvent.Phase.END || !(event.level instanceof ServerLevel level)) return;
        // Temporary jutsu structures advance every tick.
        TempWebManager.tick(level);
        TempBlockManager.tick(level);
        ProgressiveCraterManager.tick(level);
        DoryuuhekiWallManager.tick(level);
        MugenTsukuyomi.tickHuskings(level);
        // Kamui returns are checked once per second, and only in the Kamui box dimension.
        if (level.dimension() == ModDimensions.KAMUI_BOX
                && level.getGameTime() % 20L == 0L) {
            UseSkillPacket.tickKamuiReturns(level);
        }
        // Run the boss respawn check every ~5 seconds (100 ticks)
        if (level.getGameTime() % 100L != 0L) return;
        ModWorldGen.tickBossRespawns(level);
        ModWorldGen.tickWildBijuu(level);
    }

    /** Announces clan arts the player learned since the last check. */
    private static void announceNewClanArts(ServerPlayer player, PlayerDna data) {
        List<String> learned = data.drainRecentlyLearned();
        if (learned.isEmpty()) return;
        for (String id : learned) {
            DnaSkill skill = DnaSkillRegistry.byId(id);
            player.sendSystemMessage(Component.translatable("message.fantasydna.clan_art_learned",
                    skill != null ? skill.displayName() : id).withStyle(ChatFormatting.GOLD));
        }
        player.level().playSound(null, player.blockPosition(), SoundEvents.PLAYER_LEVELUP, SoundSource.PLAYERS, 0.7F, 1.4F);
        ModNetwork.sync(player);
    }

    /**
     * The per-player driver, run once per server tick at END phase. Order matters: the Kamui flag
     * is updated before fall immunity is computed, fall damage runs before the Kamui grace counter
     * is decremented, and the Shinra slam runs last so its velocity overrides anything set earlier
     * in the tick.
     */
    @SubscribeEvent
    public static void onPlayerTick(TickEvent.PlayerTickEvent event) {
        if (event.phase != TickEvent.Phase.END || event.player.level().isClientSide || !(event.player instanceof ServerPlayer player)) return;
        Dna.get(player).ifPresent(data -> {
            data.tickSkillCooldowns();
            announceNewClanArts(player, data);

            // Compares the live Kamui state with last tick's stored flag; a true-to-false change
            // is the moment Kamui ends.
            boolean kamuiActive = data.isKamuiActive();
            boolean kamuiWasActive = player.getPersistentData().getBoolean(KAMUI_SL_ACTIVE_TAG);
            if (kamuiWasActive && !kamuiActive) {
                player.removeEffect(MobEffects.INVISIBILITY);
                endKamuiPhase(player);
                // The exit vortex appears one block above the player's feet with scale 1.65.
                player.serverLevel().addFreshEntity(new KamuiVortexEntity(player.serverLevel(), player.position().add(0, 1, 0), 1.65F));
                player.serverLevel().sendParticles(ParticleTypes.REVERSE_PORTAL, player.getX(), player.getEyeY(), player.getZ(), 42, 0.5, 0.8, 0.5, 0.08);
                ModNetwork.syncTracking(player);
            }
            // Stored after the comparison so the next tick sees this tick's state.
            player.getPersistentData().putBoolean(KAMUI_SL_ACTIVE_TAG, kamuiActive);

            boolean shapeshifted = data.isShapeshiftActive();
            // Same edge detection for shapeshifting: only the tick it ends sends a tracking sync
            // and particles.
            if (player.getPersistentData().getBoolean(SHAPESHIFT_ACTIVE_TAG) && !shapeshifted) {
                ModNetwork.syncTracking(player);
                player.serverLevel().sendParticles(ParticleTypes.POOF, player.getX(), player.getY() + 1, player.getZ(), 30, 0.5, 0.8, 0.5, 0.05);
            }
            player.getPersistentData().putBoolean(SHAPESHIFT_ACTIVE_TAG, shapeshifted);

            // ----- Manual fall damage -----
            CompoundTag pd = player.getPersistentData();
            // Every source that may keep a player airborne without penalty. It decides both
            // whether flight is revoked and whether manual fall damage applies.
            boolean fallImmune = player.isCreative() || player.isSpectator()
                    || data.isMjolnirFlightActive() || pd.getBoolean(KAMUI_SL_ACTIVE_TAG)
                    || pd.getInt(KAMUI_GRACE_TAG) > 0
                    || pd.getLong(FLIGHT_GRACE_UNTIL_TAG) > player.serverLevel().getGameTime()
                    || chakraFlight(data)
                    || hasFlightWeaponInHand(player);
            // Flight left on a player with none of the listed sources is removed every tick.
            if (!fallImmune && player.getAbilities().mayfly) {
                player.getAbilities().mayfly = false;
                player.getAbilities().flying = false;
                player.onUpdateAbilities();
            }
            applyManualFallDamage(player, pd, fallImmune);

            // Meteor Style in progress
            if (pd.getInt("fantasydnaMeteorTicks") > 0) {
                WizardArts.meteorTick(player, player.serverLevel());
            }
            // Tenseigan Battle Mode: buffs + chakra drain + particles
            tickTenseiganMode(player, data);
            // Chakra flight from bijuu or Tenseigan mode
            tickWingedBijuuFlight(player, data);
            // Mutant size form: body scale
            tickBodyScale(player, data);

            // ----- Sacred Paladin -----
            PaladinArts.tickStance(player, data);
            if (pd.getInt("fantasydnaConsecrateTicks") > 0) PaladinArts.tickConsecrate(player, player.serverLevel());
            PaladinArts.tickAvatar(player, player.serverLevel());

            // ----- The Witcher -----
            // Witcher Cat Eye grants Witcher Senses while the eye power is active.
            boolean sensesOn = data.isEyePowerActive() && data.hasEyeExactly(SharinganStage.WITCHER_CAT_EYE);
            // Writes the Witcher senses flag only when it differs, so an unchanged state does no
            // write.
            if (sensesOn != data.isWitcherSensesActive()) {
                data.setWitcherSensesActive(sensesOn);
            }
            // Senses refresh a hidden 220-tick night vision each tick. When they are off, only a
            // hidden level-I night vision is removed, and not while Kokugan is active; a visible
            // potion effect stays. tickActiveEye runs later in the same tick and reapplies it for
            // an open Byakugan.
            if (sensesOn) {
                player.addEffect(new MobEffectInstance(MobEffects.NIGHT_VISION, 220, 0, false, false));
            } else if (!kokuganActive(data) && player.hasEffect(MobEffects.NIGHT_VISION)
                    && player.getEffect(MobEffects.NIGHT_VISION).getAmplifier() == 0
                    && !player.getEffect(MobEffects.NIGHT_VISION).isVisible()) {
                player.removeEffect(MobEffects.NIGHT_VISION);
            }

            // ----- Kamui phase -----
            if (kamuiActive) {
                hideFromMobs(player);
                tickKamuiPhase(player, data);
            }

            // Kamui fall grace ticks
            int kamuiGrace = player.getPersistentData().getInt(KAMUI_GRACE_TAG);
            // The grace set by endKamuiPhase (100 ticks) counts down by one per tick, and fall
            // distance stays zeroed until it reaches 0.
            if (kamuiGrace > 0) {
                player.getPersistentData().putInt(KAMUI_GRACE_TAG, kamuiGrace - 1);
                player.fallDistance = 0;
            }

            tickJinchurikiAvatar(player, data);

            // Rare Zabuza spawn: checked every 1200 ticks with a 5% chance
            if (player.tickCount % 1200 == 0 && player.getRandom().nextFloat() < 0.05F) {
                tryRareZabuzaSpawn(player);
            }

            tickSenninMode(player, data);
            tickKokuganPassives(player, data);

            // ----- Weapon DNA passives -----
            WeaponArts.tickDivineAura(player, data);
            WeaponArts.tickSpartanRage(player, data);
            tickLeviathanSnowWalk(player);
            Passives.tickServer(player, data);

            // Once per second: regenerate mana, top up sage chakra, re-evaluate max health and
            // sync.
            if (player.tickCount % 20 == 0) {
                // Base regen plus bonuses, adjusted by the tenketsu regen penalty.
                data.regenerateMana(HyugaTenketsu.applyRegenPenalty(player,
                        FantasyDnaConfig.ENERGY_REGEN_PER_SECOND.get() + data.manaRegenBonus()
                                + ArmorSetBonuses.manaPerSecond(player)));
                // Hokage armor set restores a little Sage Mode power
                if (data.hasAnySageMode() && ArmorSetBonuses.hokage(player)) {
                    data.addSenninMana(1);
                }
                applyHealthBonus(player, data);
                ModNetwork.sync(player);
            }
            tickActiveEye(player, data);
            MugenTsukuyomi.tick(player, data);
            JukenStance.tickServer(player, data);
            HyugaRotation.tickServer(player, data);
            PalmCombo.tickServer(player, data);
            HyugaField.tickServer(player, data);
            HyugaAbilities.tickTwinLion(player, data);
            // Exhausted players cannot sprint; sprinting is switched off each tick they try.
            if (data.getExhaustedTicks() > 0 && player.isSprinting()) {
                player.setSprinting(false);
            }
            // Weapon flight keeps fall distance at zero. It stops when neither hand holds a flight
            // weapon, or once the grace is over and the player sneaks or touches the ground.
            if (data.isMjolnirFlightActive()) {
                player.fallDistance = 0;
                if (!hasFlightWeaponInHand(player) || shouldStopWeaponFlight(player)) {
                    data.setMjolnirFlightActive(false);
                    player.setNoGravity(false);
                    player.stopFallFlying();
                    ModNetwork.sync(player);
                } else {
                    tickWeaponFlight(player);
                }
            } else if (player.isNoGravity() && hasFlightWeaponInHand(player)) {
                player.setNoGravity(false);
                player.stopFallFlying();
            }
            // Leviathan Axe bound: immune to freezing and rises out of powder snow
            if (data.isLeviathanAxeBound()) {
                player.setTicksFrozen(0);
                if (player.level().getBlockState(player.blockPosition()).is(Blocks.POWDER_SNOW)) {
                    player.setDeltaMovement(player.getDeltaMovement().x, Math.max(0.08, player.getDeltaMovement().y), player.getDeltaMovement().z);
                    player.hurtMarked = true;
                }
            }
            // Every 10 ticks: drop divine weapons held by an unworthy player
            if (player.tickCount % 10 == 0 && !MjolnirItem.isTanri(player)) {
                dropIllegalMjolnir(player);
            }
            // ----- Shinra Tensei slam, driven by tick counters -----
            tickShinraSlam(player, data, pd);
        });
    }

    /** Starts the Shinra Tensei slam: optionally rise first, then dive; landing triggers the ground slam. */
    public static void beginShinraSlam(ServerPlayer player, int power, boolean riseFirst) {
        CompoundTag tag = player.getPersistentData();
        // Power is floored at 5, so a request for 3 stores 5.
        tag.putInt(SHINRA_POWER, Math.max(5, power));
        // Starting in phase 2 skips the rise and dives from the current height.
        tag.putInt(SHINRA_PHASE, riseFirst ? 1 : 2);
        tag.putInt(SHINRA_TICKS, 0);
        tag.putString(SHINRA_DIMENSION, player.serverLevel().dimension().location().toString());
        // A start at Y=300 with a 320 build limit aims for min(316, 330) = 316.
        tag.putDouble(SHINRA_TARGET_Y, Math.min(player.serverLevel().getMaxBuildHeight() - 4.0, player.getY() + SHINRA_RISE_HEIGHT));
        // Levitation, slow falling, elytra gliding, no-gravity, no-physics and creative flight
        // would all fight the scripted motion, so they are cleared first.
        player.removeEffect(MobEffects.LEVITATION);
        player.removeEffect(MobEffects.SLOW_FALLING);
        player.stopFallFlying();
        player.setNoGravity(false);
        player.noPhysics = false;
        player.getAbilities().flying = false;
        player.onUpdateAbilities();
        Dna.get(player).ifPresent(data -> {
            data.setShinraAnimationActive(true);
            ModNetwork.syncTracking(player);
        });
        // Without a rise, the dive velocity is applied at once; hurtMarked sends it to the client.
        if (!riseFirst) {
            player.setDeltaMovement(0, SHINRA_DIVE_SPEED, 0);
            player.hurtMarked = true;
        }
        // Weapon flight ends when the slam starts.
        Dna.get(player).ifPresent(data -> {
            if (data.isMjolnirFlightActive()) {
                data.setMjolnirFlightActive(false);
                ModNetwork.sync(player);
            }
        });
    }

    private static void tickShinraSlam(ServerPlayer player, PlayerDna data, CompoundTag pd) {
        int phase = pd.getInt(SHINRA_PHASE);
        // With no slam running, a leftover animation flag is cleared and tracking clients are
        // told.
        if (phase == 0) {
            if (data.isShinraAnimationActive()) {
                data.setShinraAnimationActive(false);
                ModNetwork.syncTracking(player);
            }
            return;
        }
        // Counts ticks within the current phase; the count drives particle cadence, the rise
        // timeout and the 240-tick abort.
        int ticks = pd.getInt(SHINRA_TICKS) + 1;
        pd.putInt(SHINRA_TICKS, ticks);

        // Repeated every tick because other effects or abilities could re-apply lift mid-slam.
        player.removeEffect(MobEffects.LEVITATION);
        player.removeEffect(MobEffects.SLOW_FALLING);
        player.stopFallFlying();
        player.setNoGravity(false);
        player.noPhysics = false;
        if (player.getAbilities().flying) {
            player.getAbilities().flying = false;
            player.onUpdateAbilities();
        }
        // The fall peak is pinned to the current height each slam tick, so the rise and the dive
        // are not measured as one long fall by applyManualFallDamage.
        player.resetFallDistance();
        pd.putDouble(FALL_PEAK_Y, player.getY());

        if (phase == 1 && ticks % 4 == 0) {
            player.serverLevel().sendParticles(ParticleTypes.CLOUD, player.getX(), player.getY() + 0.15,
                    player.getZ(), 22, 1.35, 0.12, 1.35, 0.025);
        } else if (phase == 2 && ticks % 2 == 0) {
            player.serverLevel().sendParticles(ParticleTypes.CLOUD, player.getX(), player.getY() + 1.1, player.getZ(),
                    12, 0.55, 0.85, 0.55, 0.045);
            player.serverLevel().sendParticles(ParticleTypes.SMOKE, player.getX(), player.getY() + 1.1, player.getZ(),
                    7, 0.35, 0.7, 0.35, 0.025);
        }

        // A dead player, 240 ticks (12 seconds) in one phase, or a dimension change ends the slam
        // without an impact.
        if (!player.isAlive() || ticks > 240
                || !pd.getString(SHINRA_DIMENSION).equals(player.serverLevel().dimension().location().toString())) {
            finishShinraSlam(player, data, pd);
            return;
        }

        if (phase == 1) {
            double remaining = pd.getDouble(SHINRA_TARGET_Y) - player.getY();
            // The dive starts when within 0.6 blocks of the target height or after 44 rise ticks,
            // whichever comes first.
            if (remaining <= 0.6 || ticks >= SHINRA_RISE_TICKS) {
                pd.putInt(SHINRA_PHASE, 2);
                pd.putInt(SHINRA_TICKS, 0);
                player.setDeltaMovement(0, SHINRA_DIVE_SPEED, 0);
                player.serverLevel().sendParticles(ParticleTypes.EXPLOSION, player.getX(), player.getY(),
                        player.getZ(), 5, 0.6, 0.35, 0.6, 0.02);
                player.serverLevel().playSound(null, player.blockPosition(), SoundEvents.WARDEN_SONIC_CHARGE,
                        SoundSource.PLAYERS, 0.85F, 0.65F);
            } else {
                // Rise speed is 18% of the remaining distance, clamped to 0.45 to 1.15: 30 blocks
                // left gives 5.4, capped to 1.15, and 2 blocks left gives 0.36, raised to 0.45.
                double rise = Math.min(1.15, Math.max(0.45, remaining * 0.18));
                Vec3 movement = player.getDeltaMovement();
                player.setDeltaMovement(movement.x, rise, movement.z);
            }
            player.hurtMarked = true;
            return;
        }

        // The ticks > 1 check ignores the first dive tick, so a dive started on the ground gets a
        // tick to move before landing counts. State is cleared before the ground slam runs.
        if (player.onGround() && ticks > 1) {
            int power = Math.max(5, pd.getInt(SHINRA_POWER));
            finishShinraSlam(player, data, pd);
            UseSkillPacket.shinraGroundSlam(player, player.serverLevel(), power);
            return;
        }

        // Math.min keeps the descent at least as fast as the dive speed: -1.0 becomes -3.1, while
        // -4.0 stays -4.0. Horizontal motion is zeroed so the dive stays vertical.
        player.setDeltaMovement(0, Math.min(SHINRA_DIVE_SPEED, player.getDeltaMovement().y), 0);
        player.hurtMarked = true;
    }

    /**
     * External cancel: removes every slam key and clears the animation flag, syncing watchers only
     * if it was set.
     */
    public static void cancelShinraSlam(ServerPlayer player) {
        clearShinraSlam(player.getPersistentData());
        Dna.get(player).ifPresent(data -> {
            if (!data.isShinraAnimationActive()) return;
            data.setShinraAnimationActive(false);
            ModNetwork.syncTracking(player);
        });
    }

    /**
     * Shared ending for aborts and landings: keys are removed first, then the animation flag is
     * turned off.
     */
    private static void finishShinraSlam(ServerPlayer player, PlayerDna data, CompoundTag pd) {
        clearShinraSlam(pd);
        if (data.isShinraAnimationActive()) {
            data.setShinraAnimationActive(false);
            ModNetwork.syncTracking(player);
        }
    }

    /**
     * Removes all five slam keys, which returns tickShinraSlam to its idle branch.
     */
    private static void clearShinraSlam(CompoundTag pd) {
        pd.remove(SHINRA_PHASE);
        pd.remove(SHINRA_POWER);
        pd.remove(SHINRA_TARGET_Y);
        pd.remove(SHINRA_TICKS);
        pd.remove(SHINRA_DIMENSION);
    }

    /** Jinchuriki rampage, form validation and avatar handling. Below level 3 a sealed bijuu has a
     *  one-in-2400 chance per tick to force a 12-second rampage that attacks nearby targets. */
    private static void tickJinchurikiAvatar(ServerPlayer player, PlayerDna data) {
        // A roll of 1 in 2400 per tick averages one rampage per 2 minutes for a level 1-2 holder
        // with a sealed bijuu. The rampage forces the cloak form and lasts 240 ticks.
        if (data.getJinchurikiLevel() <= 2 && data.getSealedBijuuMask() != 0 && !data.isJinchurikiActive()
                && player.getRandom().nextInt(2400) == 0) {
            data.setJinchurikiForm(JinchurikiForm.CLOAK);
            data.setJinchurikiActive(true);
            player.getPersistentData().putLong(JINCHURIKI_RAMPAGE_UNTIL, player.serverLevel().getGameTime() + 240);
            ModNetwork.sync(player);
        }
        long rampageUntil = player.getPersistentData().getLong(JINCHURIKI_RAMPAGE_UNTIL);
        if (rampageUntil > 0) {
            // The rampage ends at its deadline, or at once if the holder has reached level 3.
            if (data.getJinchurikiLevel() > 2 || player.serverLevel().getGameTime() >= rampageUntil) {
                data.setJinchurikiActive(false);
                player.getPersistentData().remove(JINCHURIKI_RAMPAGE_UNTIL);
                ModNetwork.sync(player);
            } else if (player.tickCount % 20 == 0) {
                LivingEntity target = player.serverLevel().getEntitiesOfClass(
                                LivingEntity.class, player.getBoundingBox().inflate(16),
                                e -> e != player && e.isAlive()
                                        && (!e.getPersistentData().hasUUID("fantasydnaSummonOwner")
                                        || !player.getUUID().equals(e.getPersistentData().getUUID("fantasydnaSummonOwner"))))
                        .stream().min(Comparator.comparingDouble(player::distanceToSqr)).orElse(null);
                if (target != null) {
                    // Each strike deals 12 plus 1.5 per tail as indirect magic; 9 tails give 25.5.
                    target.hurt(player.damageSources().indirectMagic(player, player), 12 + data.getJinchurikiTailCount() * 1.5F);
                    player.serverLevel().getEntitiesOfClass(JinchurikiAvatarEntity.class,
                                    player.getBoundingBox().inflate(4), a -> a.isOwner(player))
                            .stream().findFirst().ifPresent(JinchurikiAvatarEntity::triggerAttackAnimation);
                    // Tailed Beast Bomb: mid-range projectile (6-24 blocks), every ~3s
                    double distance = player.distanceTo(target);
                    // The bomb branch sits inside the once-per-second branch, so it fires only on
                    // ticks divisible by 60, at targets 6 to 24 blocks away in line of sight.
                    if (player.tickCount % 60 == 0 && distance >= 6.0 && distance <= 24.0
                            && player.hasLineOfSight(target)) {
                        RasenshurikenEntity bomb = new RasenshurikenEntity(player.serverLevel(), player);
                        bomb.setBijuuBomb(true);
                        Vec3 direction = target.getEyePosition()
                                .subtract(player.getEyePosition()).normalize();
                        // The bomb starts 1.5 blocks toward the target at eye height and moves 1
                        // block per tick along the aim.
                        bomb.setPos(player.getX() + direction.x * 1.5, player.getEyeY(),
                                player.getZ() + direction.z * 1.5);
                        bomb.setDeltaMovement(direction.scale(1.0));
                        player.serverLevel().addFreshEntity(bomb);
                        player.serverLevel().getEntitiesOfClass(JinchurikiAvatarEntity.class,
                                        player.getBoundingBox().inflate(4), a -> a.isOwner(player))
                                .stream().findFirst().ifPresent(JinchurikiAvatarEntity::triggerBijuuBombAnimation);
                    }
                }
            }
        }
        // Below level 3 the form stays active only during a rampage
        if (rampageUntil == 0 && data.getJinchurikiLevel() < 3 && data.isJinchurikiActive()) {
            data.setJinchurikiActive(false);
            ModNetwork.sync(player);
        }
        if (data.isJinchurikiActive()) {
            JinchurikiForm allowed = data.getJinchurikiForm();
            // A form not available for the selected bijuu at the current level is replaced by the
            // cloak.
            if (!allowed.available(data.getSelectedBijuu(), data.getJinchurikiLevel())) {
                allowed = JinchurikiForm.CLOAK;
            }
            if (allowed != data.getJinchurikiForm()) {
                data.setJinchurikiForm(allowed);
                ModNetwork.sync(player);
            }
        }
        // The search covers 96 blocks so an avatar left behind by fast movement is still found and
        // reused or discarded.
        List<JinchurikiAvatarEntity> avatars = player.serverLevel().getEntitiesOfClass(JinchurikiAvatarEntity.class,
                player.getBoundingBox().inflate(96), a -> a.isOwner(player));
        // With the form off, every owned avatar is removed, and invisibility is lifted only if the
        // bijuu form set it.
        if (!data.isJinchurikiActive()) {
            avatars.forEach(Entity::discard);
            if (player.getPersistentData().getBoolean(JINCHURIKI_HIDDEN_TAG)) {
                player.setInvisible(false);
                player.getPersistentData().remove(JINCHURIKI_HIDDEN_TAG);
            }
            return;
        }
        // Cloak and chakra forms: stat buffs only, no avatar.
        if (data.getJinchurikiForm() != JinchurikiForm.BIJUU) {
            avatars.forEach(Entity::discard);
            applyJinchurikiStats(player, data);
            if (player.getPersistentData().getBoolean(JINCHURIKI_HIDDEN_TAG)) {
                player.setInvisible(false);
                player.getPersistentData().remove(JINCHURIKI_HIDDEN_TAG);
            }
            return;
        }
        // Full bijuu form: spawn or reuse the avatar and hide the player.
        JinchurikiAvatarEntity avatar = avatars.isEmpty()
                ? ModEntities.JINCHURIKI_AVATAR.get().create(player.serverLevel())
                : avatars.get(0);
        if (avatar == null) return;
        if (avatars.isEmpty()) {
            avatar.setOwner(player.getUUID());
            avatar.setPos(player.position());
            player.serverLevel().addFreshEntity(avatar);
        }
        // Reconfigured every tick so changes of bijuu, form or tail count show on the avatar at
        // once.
        avatar.configure(data.getSelectedBijuu(), data.getJinchurikiForm(), data.getJinchurikiTailCount());
        applyJinchurikiStats(player, data);
        player.setInvisible(true);
        player.getPersistentData().putBoolean(JINCHURIKI_HIDDEN_TAG, true);
    }

    /** Buffs scale with jinchuriki level, form and tail count. */
    private static void applyJinchurikiStats(ServerPlayer player, PlayerDna data) {
        // Effects are applied once per second but last 45 ticks, so they overlap and never lapse
        // while the form holds.
        if (player.tickCount % 20 != 0) return;
        int level = Math.max(1, data.getJinchurikiLevel());
        int tails = Math.max(1, data.getJinchurikiTailCount());
        int formBonus = switch (data.getJinchurikiForm()) {
            case CLOAK, CHAKRA -> 0;
            case BIJUU -> 2;
        };
        // For example, level 4 in the bijuu form with 9 tails gives 4 + 2 + 2 = 8. That means
        // Strength IV from amplifier 3, Resistance III from amplifier 2, Speed II from (4+2-2)/3 =
        // 1 and Regeneration II from (4-2)/2 = 1.
        int power = level + formBonus + (tails - 1) / 3;
        player.addEffect(new MobEffectInstance(MobEffects.DAMAGE_BOOST, 45, Math.min(4, Math.max(0, (power - 1) / 2)), false, false));
        player.addEffect(new MobEffectInstance(MobEffects.DAMAGE_RESISTANCE, 45, Math.min(3, Math.max(0, (power - 2) / 3)), false, false));
        player.addEffect(new MobEffectInstance(MobEffects.MOVEMENT_SPEED, 45, Math.min(2, Math.max(0, (level + formBonus - 2) / 3)), false, false));
        if (data.getJinchurikiForm() == JinchurikiForm.BIJUU) {
            player.addEffect(new MobEffectInstance(MobEffects.REGENERATION, 45, Math.min(2, Math.max(0, (level - 2) / 2)), false, false));
        }
    }

    // ---------- Juken stance blocks right-click interactions ----------
    @SubscribeEvent
    public static void onRightClickItem(PlayerInteractEvent.RightClickItem event) {
        cancelIfInStance(event);
    }

    @SubscribeEvent
    public static void onRightClickBlock(PlayerInteractEvent.RightClickBlock event) {
        cancelIfInStance(event);
    }

    @SubscribeEvent
    public static void onRightClickEntity(PlayerInteractEvent.EntityInteract event) {
        cancelIfInStance(event);
    }

    /**
     * Cancels item, block and entity right-clicks for a server player whose Juken stance is
     * active.
     */
    private static void cancelIfInStance(PlayerInteractEvent event) {
        if (!(event.getEntity() instanceof ServerPlayer player)) return;
        Dna.get(player).ifPresent(data -> {
            if (JukenStance.isActive(data)) event.setCanceled(true);
        });
    }

    // ---------- Fall damage ----------
    @SubscribeEvent
    public static void onLivingFall(LivingFallEvent event) {
        // Vanilla fall damage is disabled for players; applyManualFallDamage() handles it instead.
        if (!(event.getEntity() instanceof ServerPlayer player)) return;
        // Cancelling vanilla fall damage and zeroing fallDistance means all player fall damage
        // comes from applyManualFallDamage.
        event.setCanceled(true);
        player.fallDistance = 0;
    }

    /**
     * True for any player state that is exempt from fall damage: creative/spectator, Kamui
     * (phase + post-leave grace), weapon flight grace, a flight weapon in hand, weapon flight
     * or chakra flight.
     */
    private static boolean isFallExempt(ServerPlayer player) {
        if (player.isCreative() || player.isSpectator()) return true;
        CompoundTag pd = player.getPersistentData();
        if (pd.getInt(KAMUI_GRACE_TAG) > 0) return true;
        if (pd.getBoolean(KAMUI_SL_ACTIVE_TAG)) return true;
        if (pd.getLong(FLIGHT_GRACE_UNTIL_TAG) > player.serverLevel().getGameTime()) return true;
        if (hasFlightWeaponInHand(player)) return true;
        // A player with no DNA capability is exempt only through the checks above.
        return Dna.get(player).map(data -> data.isMjolnirFlightActive() || chakraFlight(data)).orElse(false);
    }

    /**
     * Tracks the highest Y of the current airborne run and, on landing, deals fall damage for
     * every block beyond 3 (reduced by Jump Boost). A vertical jump of more than 6 blocks in
     * a single tick (e.g. a teleport) resets the peak instead.
     */
    private static void applyManualFallDamage(ServerPlayer player, CompoundTag pd, boolean fallImmune) {
        double y = player.getY();
        // On the first tick there is no stored previous Y, so the current Y is used and the jump
        // check passes.
        double prevY = pd.contains(PREV_Y) ? pd.getDouble(PREV_Y) : y;
        pd.putDouble(PREV_Y, y);
        // A change over 6 blocks in one tick is treated as a teleport: the peak restarts at the
        // new Y and no damage is dealt this tick.
        if (Math.abs(prevY - y) > 6.0) {
            pd.putDouble(FALL_PEAK_Y, y);
            return;
        }

        // Riding, flying, climbing, swimming, lava, slow falling and gliding all end the airborne
        // run without damage.
        boolean noFall = fallImmune || player.isPassenger() || player.getAbilities().flying
                || player.onClimbable() || player.isInWater() || player.isInLava()
                || player.hasEffect(MobEffects.SLOW_FALLING) || player.isFallFlying();
        double peak = pd.contains(FALL_PEAK_Y) ? pd.getDouble(FALL_PEAK_Y) : y;
        // Touching the ground or any no-fall state resets the peak to the current Y, after dealing
        // damage only for a real unprotected landing.
        if (player.onGround() || noFall) {
            if (player.onGround() && !noFall && player.isAlive()) {
                double fell = peak - y;
                if (fell > 3.0 && !landingIsSoft(player)) {
                    int jump = player.hasEffect(MobEffects.JUMP) ? player.getEffect(MobEffects.JUMP).getAmplifier() + 1 : 0;
                    // Damage is the drop beyond 3 blocks minus one per Jump Boost level, rounded
                    // up. A 10-block drop with Jump Boost II deals ceil(10 - 3 - 2) = 5 and plays
                    // the big-fall sound; a 3.5-block drop with no boost deals 1.
                    int dmg = (int) Math.ceil(fell - 3.0 - jump);
                    if (dmg > 0) {
                        player.hurt(player.damageSources().fall(), dmg);
                        player.serverLevel().playSound(null, player.blockPosition(), dmg > 4 ? SoundEvents.PLAYER_BIG_FALL : SoundEvents.PLAYER_SMALL_FALL, SoundSource.PLAYERS, 1.0F, 1.0F);
                    }
                }
            }
            pd.putDouble(FALL_PEAK_Y, y);
        } else if (y > peak) {
            pd.putDouble(FALL_PEAK_Y, y); // still climbing, track the highest point
        }
    }

    /** Soft landings skip fall damage: hay, slime, honey, powder snow or a bed below,
     *  or cobweb, scaffolding or powder snow at the feet. */
    private static boolean landingIsSoft(ServerPlayer p) {
        // The block below the feet is checked for cushioning blocks; the BedBlock check covers
        // beds of every colour.
        BlockState below = p.level().getBlockState(p.blockPosition().below());
        if (below.is(Blocks.HAY_BLOCK) || below.is(Blocks.SLIME_BLOCK) || below.is(Blocks.HONEY_BLOCK)
                || below.is(Blocks.POWDER_SNOW)
                || below.getBlock() instanceof BedBlock) return true;
        BlockState at = p.level().getBlockState(p.blockPosition());
        return at.is(Blocks.COBWEB) || at.is(Blocks.SCAFFOLDING) || at.is(Blocks.POWDER_SNOW);
    }

    // ---------- White eye projectile dodge ----------
    @SubscribeEvent
    public static void onWhiteEyeDodge(LivingAttackEvent event) {
        if (!(event.getEntity() instanceof ServerPlayer player)) return;
        if (!event.getSource().is(DamageTypeTags.IS_PROJECTILE)) return;
        Dna.get(player).ifPresent(data -> {
            if (!data.isEyePowerActive()) return;
            // Any one of these eyes, while active, sees the projectile come in; whether it is
            // dodged is rolled in onLivingHurt, against the eye's chance and the chakra cost.
            if (!data.hasEye(SharinganStage.BYAKUGAN) && !data.hasEye(SharinganStage.JOGAN) && !data.hasEye(SharinganStage.TENSEIGAN)) return;
            // Particles only, at most every 10 ticks; this handler never cancels the attack.
            if (player.tickCount % 10 == 0) {
                player.serverLevel().sendParticles(ParticleTypes.END_ROD, player.getX(), player.getY() + player.getBbHeight() * 0.6,
                        player.getZ(), 6, 0.3, 0.4, 0.3, 0.01);
            }
        });
    }

    // ---------- Attack hooks (mount attacks, combos, Juken, mana drain) ----------
    @SubscribeEvent
    public static void onAttack(AttackEntityEvent event) {
        if (!(event.getEntity() instanceof ServerPlayer player)) return;
        // When riding an owned mount that can attack, the swing is handed to the mount and the
        // player's own hit is cancelled.
        if (player.getVehicle() instanceof RiddenAttacker mount
                && mount.isOwner(player)) {
            mount.performPlayerAttack(player);
            // The mount performs the attack; the vanilla hit is suppressed.
            event.setCanceled(true);
            return;
        }
        Dna.get(player).ifPresent(data -> {
            // Normal attacks are suppressed while a combo is in progress.
            if (data.getComboStage() > 0) {
                event.setCanceled(true);
                player.resetAttackStrengthTicker();
                return;
            }
            // In Juken stance, hits on living targets go through the stance's hit gate and combo
            // logic instead of a vanilla hit; non-living targets fall through to the checks below.
            if (JukenStance.isActive(data)) {
                Entity target = event.getTarget();
                if (target instanceof LivingEntity living) {
                    event.setCanceled(true);
                    if (JukenStance.acceptHit(player)) {
                        JukenCombat.comboHit(player, data, living);
                    }
                    player.resetAttackStrengthTicker();
                    ModNetwork.sync(player);
                    return;
                }
            }
            // Tanri at level 3 or higher gains 2 XP per swing when the player has an attack damage
            // attribute.
            if (data.hasTanriDna() && data.getLevel(DnaTrait.TANRI) >= 3) {
                AttributeInstance attr = player.getAttribute(Attributes.ATTACK_DAMAGE);
                if (attr != null) {
                    data.addXp(2);
                }
            } else if (data.hasHyugaDna() && data.isEyePowerActive()) {
                drainTargetMana(event.getTarget(), 20);
                event.getTarget().hurt(player.damageSources().indirectMagic(player, player),
                        3.0F + data.getLevel(DnaTrait.HYUGA));
                data.addXp(3);
            } else if (data.hasUchihaDna() && data.isEyePowerActive()) {
                data.addXp(2);
            }
            ModNetwork.sync(player);
        });
    }

    // ---------- Edo: Tensei timed despawn ----------
    /** Counts down the Edo: Tensei lifetime and despawns the summon when it runs out. */
    static void tickEdoLife(LivingEntity entity, CompoundTag tags) {
        if (!tags.contains("fantasydnaEdoLife")) return;
        // The ally targeting runs every call, before the countdown.
        tickEdoAlly(entity);
        // Lifetime drops by one per call; at 0 or below the summon leaves a burst of soul
        // particles and is discarded, which removes it without a death, so no drops or death
        // listeners fire.
        int life = tags.getInt("fantasydnaEdoLife") - 1;
        tags.putInt("fantasydnaEdoLife", life);
        if (life > 0) return;
        if (entity.level() instanceof ServerLevel level) {
            level.sendParticles(ParticleTypes.SOUL, entity.getX(), entity.getY() + entity.getBbHeight() * 0.5,
                    entity.getZ(), 60, 0.7, 0.7, 0.7, 0.08);
        }
        entity.discard();
    }

    /** Players in Kamui invisible mode drift through terrain while airborne and take no fall damage. */
    static void tickPlayerPhasing(LivingEntity entity) {
        // Only non-player entities and players without DNA are skipped. noPhysics is only ever set
        // true here, and fall distance is cleared for every player with DNA on each call.
        if (!(entity instanceof ServerPlayer phasePlayer)) return;
        Dna.get(phasePlayer).ifPresent(data -> {
            if (data.isKamuiActive() && data.isKamuiInvisibleMode() && !phasePlayer.onGround()) {
                phasePlayer.noPhysics = true;
            }
            phasePlayer.fallDistance = 0;
        });
    }

    /**
     * Resolves the stored owner UUID among entities loaded in the same server level; it returns
     * null when the key is missing, on the client, or when the owner is not loaded or not living.
     */
    private static LivingEntity amaterasuOwner(LivingEntity burning, CompoundTag tags) {
        if (!tags.hasUUID(AMATERASU_OWNER_TAG)) return null;
        if (!(burning.level() instanceof ServerLevel level)) return null;
        return level.getEntity(tags.getUUID(AMATERASU_OWNER_TAG)) instanceof LivingEntity owner ? owner : null;
    }

    /** Amaterasu keeps burning until a water dragon barrier blocks it. */
    static void tickAmaterasuBurn(LivingEntity entity, CompoundTag tags) {
        // Re-igniting for 3 seconds every tick keeps the fire from burning out. The burn ends only
        // when a water dragon barrier lies between the entity's feet and eyes, or when
        // extinguishAmaterasu is called elsewhere.
        if (!tags.getBoolean(AMATERASU_TAG)) return;
        if (WaterDragonBarrier.blocks(entity.level(), entity.position(), entity.getEyePosition())) {
            extinguishAmaterasu(entity);
            return;
        }
        entity.igniteForSeconds(3.0F);
        // Once per second 2.5 magic damage is dealt, credited to the caster when found so kills
        // count for them.
        if (entity.tickCount % 20 == 0) {
            LivingEntity owner = amaterasuOwner(entity, tags);
            entity.hurt(owner != null ? entity.damageSources().indirectMagic(owner, owner)
                    : entity.damageSources().magic(), 2.5F);
        }
        // Black ink and smoke particles every third tick mark the burn, sized to the entity's
        // bounding box.
        if (entity.level() instanceof ServerLevel level && entity.tickCount % 3 == 0) {
            level.sendParticles(ParticleTypes.SQUID_INK, entity.getX(), entity.getY() + entity.getBbHeight() * 0.55, entity.getZ(),
                    5, entity.getBbWidth() * 0.45, entity.getBbHeight() * 0.35, entity.getBbWidth() * 0.45, 0.015);
            level.sendParticles(ParticleTypes.SMOKE, entity.getX(), entity.getY() + entity.getBbHeight() * 0.55, entity.getZ(),
                    8, entity.getBbWidth() * 0.5, entity.getBbHeight() * 0.45, entity.getBbWidth() * 0.5, 0.02);
            level.sendParticles(ParticleTypes.LARGE_SMOKE, entity.getX(), entity.getY() + entity.getBbHeight() * 0.45, entity.getZ(),
                    2, entity.getBbWidth() * 0.35, entity.getBbHeight() * 0.25, entity.getBbWidth() * 0.35, 0.01);
        }
    }

    /**
     * Edo allies fight for their summoner: the owner's last target, then the owner's last
     * attacker, then the first unfriendly mob nearby.
     */
    private static void tickEdoAlly(LivingEntity entity) {
        if (!(entity instanceof Mob mob)) return;
        if (!(entity.level() instanceof ServerLevel level)) return;
        if (!entity.getPersistentData().hasUUID("fantasydnaEdoOwner")) return;
        // The owner must be online and alive; otherwise the summon keeps whatever target it
        // already has.
        ServerPlayer owner = level.getServer().getPlayerList()
                .getPlayer(entity.getPersistentData().getUUID("fantasydnaEdoOwner"));
        if (owner == null || !owner.isAlive()) return;
        LivingEntity target = owner.getLastHurtMob();
        // A candidate is rejected if dead, the summon itself, friendly, or farther than 42 blocks
        // (1764 squared); the owner's last victim is tried first, then the owner's last attacker.
        if (target == null || !target.isAlive() || target == entity || OwnedAllyRelations.areFriendly(entity, target)
                || entity.distanceToSqr(target) > 42 * 42) {
            target = owner.getLastHurtByMob();
        }
        if (target == null || !target.isAlive() || target == entity || OwnedAllyRelations.areFriendly(entity, target)
                || entity.distanceToSqr(target) > 42 * 42) {
            // The fallback takes the first unfriendly mob the area query returns within 16 blocks,
            // not necessarily the nearest.
            target = level.getEntitiesOfClass(Mob.class,
                            entity.getBoundingBox().inflate(16), hostile -> hostile != entity
                                    && hostile.isAlive() && !OwnedAllyRelations.areFriendly(entity, hostile))
                    .stream().findFirst().orElse(null);
        }
        // The owner is never set as the target even if the checks above picked them.
        if (target != null && target.isAlive() && target != owner
                && !OwnedAllyRelations.areFriendly(entity, target)) {
            mob.setTarget(target);
        } else if (mob.getTarget() == owner || OwnedAllyRelations.areFriendly(entity, mob.getTarget())) {
            mob.setTarget(null);
        }
    }

    /**
     * True when a ridden attacker hurts itself, its rider or its owner, or when a ridden attacker
     * is hurt by its rider or its owner. onLivingHurt cancels such damage.
     */
    private static boolean isOwnMountDamage(LivingEntity victim, Entity source) {
        if (source == null || victim == null) return false;
        if (source instanceof RiddenAttacker mount
                && (victim == source || victim.getVehicle() == source || mount.isOwner(victim))) return true;
        return victim instanceof RiddenAttacker ridden
                && (source.getVehicle() == ridden || ridden.isOwner(source));
    }

    /**
     * True for an Edo summon whose stored owner is this player.
     */
    private static boolean isSameEdoOwner(Entity entity, ServerPlayer owner) {
        return entity != null && entity.getPersistentData().hasUUID("fantasydnaEdoOwner")
                && entity.getPersistentData().getUUID("fantasydnaEdoOwner").equals(owner.getUUID());
    }

    /**
     * Raw foods mapped to their cooked forms for fiery deaths; foods not listed drop unchanged.
     */
    private static final Map<Item, Item> COOKED =
            Map.ofEntries(
                    Map.entry(Items.PORKCHOP, Items.COOKED_PORKCHOP),
                    Map.entry(Items.BEEF, Items.COOKED_BEEF),
                    Map.entry(Items.CHICKEN, Items.COOKED_CHICKEN),
                    Map.entry(Items.MUTTON, Items.COOKED_MUTTON),
                    Map.entry(Items.RABBIT, Items.COOKED_RABBIT),
                    Map.entry(Items.COD, Items.COOKED_COD),
                    Map.entry(Items.SALMON, Items.COOKED_SALMON),
                    Map.entry(Items.POTATO, Items.BAKED_POTATO),
                    Map.entry(Items.KELP, Items.DRIED_KELP));
    /**
     * Extra max health added by applyHealthBonus while Kokugan is active.
     */
    public static final double KOKUGAN_VITALITY = 8.0;
    /**
     * UUID of the entity credited with Amaterasu burn damage, set by igniteAmaterasu when an owner
     * is given.
     */
    private static final String AMATERASU_OWNER_TAG = "fantasydnaAmaterasuOwner";

    /** Fire and Amaterasu deaths drop cooked food. */
    @SubscribeEvent
    public static void onFieryDeathDrops(LivingDropsEvent event) {
        // A death counts as fiery if the entity was burning, the killing damage was fire, or it
        // carried the Amaterasu mark.
        boolean fiery = event.getEntity().isOnFire()
                || event.getSource().is(DamageTypeTags.IS_FIRE)
                || event.getEntity().getPersistentData().getBoolean(AMATERASU_TAG);
        if (!fiery) return;
        for (ItemEntity drop : event.getDrops()) {
            Item cooked = COOKED.get(drop.getItem().getItem());
            if (cooked != null) {
                // The stack is replaced with a fresh cooked stack of the same count, so any data
                // on the raw stack is not carried over.
                drop.setItem(new ItemStack(cooked, drop.getItem().getCount()));
            }
        }
    }

    /** Picking a divine weapon up allows rebinding its DNA. */
    @SubscribeEvent
    public static void onDivineWeaponPickup(EntityItemPickupEvent event) {
        if (!(event.getEntity() instanceof ServerPlayer player)) return;
        if (!(event.getItem().getItem().getItem() instanceof DivineWeaponItem weapon)) return;
        // The rebind permission is keyed by the weapon type's enum name.
        Dna.get(player).ifPresent(d -> d.allowRebind(weapon.weaponType().name()));
    }

    /** Anti-heal debuff: healing is blocked until the stored tick. */
    @SubscribeEvent
    public static void onLivingHeal(LivingHealEvent event) {
        LivingEntity entity = event.getEntity();
        String tag = "fantasydnaKetsurgiyanAntiHeal";
        // Healing is blocked while the game time is below the stored time. The tag is not removed
        // here.
        if (entity.getPersistentData().contains(tag)
                && entity.level().getGameTime() < entity.getPersistentData().getLong(tag)) {
            event.setCanceled(true);
        }
    }

    /** Cancels attacks between allies, and attacks that Mugen Tsukuyomi shields the master from. */
    @SubscribeEvent
    public static void onDreamShieldAttack(LivingAttackEvent event) {
        // Friendliness is checked against both the credited attacker and the direct entity, so
        // allied projectiles are blocked as well as melee.
        Entity source = event.getSource().getEntity();
        if (OwnedAllyRelations.areFriendly(source, event.getEntity())
                || OwnedAllyRelations.areFriendly(event.getSource().getDirectEntity(), event.getEntity())) {
            event.setCanceled(true);
            return;
        }
        if (!(event.getEntity() instanceof ServerPlayer player)) return;
        if (source == null) return;
        if (MugenTsukuyomi.shieldsMasterFrom(player, source)) {
            event.setCanceled(true);
        }
    }

    /** Incoming damage rules: water dragon quench, ally protection, guards, shields and eye dodges. */
    @SubscribeEvent
    public static void onLivingHurt(LivingHurtEvent event) {
        // Rules run in order and most cancelling rules return at once. A fire hit within 3.2
        // blocks of a water dragon stream is cancelled and the victim's fire put out.
        if (event.getSource().is(DamageTypeTags.IS_FIRE)
                && !event.getEntity().level().getEntitiesOfClass(
                        JutsuVfxEntity.class,
                        event.getEntity().getBoundingBox().inflate(3.2),
                        e -> e.kind() == JutsuVfxEntity.Kind.WATER_DRAGON_STREAM).isEmpty()) {
            event.getEntity().clearFire();
            event.setCanceled(true);
            return;
        }
        Entity sourceEntity = event.getSource().getEntity();
        if (OwnedAllyRelations.areFriendly(sourceEntity, event.getEntity())
                || OwnedAllyRelations.areFriendly(event.getSource().getDirectEntity(), event.getEntity())) {
            event.setCanceled(true);
            return;
        }
        // Boss allies cannot hurt their boss or each other.
        if (sourceEntity != null && sourceEntity.getPersistentData().hasUUID("fantasydnaBossAllyOf")) {
            // The attacker's "boss ally of" UUID is compared with the victim's UUID and with the
            // victim's own ally tag, blocking hits on the boss and on sibling allies.
            UUID allyOf = sourceEntity.getPersistentData().getUUID("fantasydnaBossAllyOf");
            Entity victim = event.getEntity();
            boolean victimIsBoss = allyOf.equals(victim.getUUID());
            boolean victimIsSibling = victim.getPersistentData().hasUUID("fantasydnaBossAllyOf")
                    && allyOf.equals(victim.getPersistentData().getUUID("fantasydnaBossAllyOf"));
            if (victimIsBoss || victimIsSibling) {
                event.setCanceled(true);
                return;
            }
        }
        // The full damage amount is passed to the owner's Susanoo avatar and the rider takes none.
        if (event.getEntity() instanceof ServerPlayer rider
                && rider.getVehicle() instanceof SusanooAvatarEntity avatar
                && avatar.isOwner(rider)) {
            // Damage to the rider is redirected to the Susanoo avatar.
            avatar.hurt(event.getSource(), event.getAmount());
            event.setCanceled(true);
            return;
        }
        // Kubikiribocho guard: frontal hits are reduced while blocking with the sword.
        if (tryKubikiriGuard(event)) return;
        if (event.getEntity() instanceof ServerPlayer holder) {
            ItemStack main = holder.getMainHandItem();
            // Draupnir Spear wielder is immune to explosions
            if (main.getItem() instanceof DraupnirSpearItem
                    && event.getSource().is(DamageTypeTags.IS_EXPLOSION)) {
                event.setCanceled(true);
                return;
            }
            // Blade of Chaos wielder is immune to fire
            if (main.getItem() instanceof BladeOfChaosItem
                    && event.getSource().is(DamageTypeTags.IS_FIRE)) {
                event.setCanceled(true);
                holder.clearFire();
                return;
            }
        }
        // Whirl stance deflects ranged attacks and blunts the rest
        if (event.getEntity() instanceof ServerPlayer whirler && WhirlStance.isWhirling(whirler)) {
            if (event.getSource().getDirectEntity() instanceof Projectile
                    || event.getSource().is(DamageTypeTags.IS_PROJECTILE)) {
                event.setCanceled(true);
                whirler.serverLevel().sendParticles(ParticleTypes.SWEEP_ATTACK,
                        whirler.getX(), whirler.getY() + 1.1, whirler.getZ(), 4, 0.6, 0.3, 0.6, 0.0);
                whirler.serverLevel().playSound(null, whirler.blockPosition(), SoundEvents.SHIELD_BLOCK,
                        SoundSource.PLAYERS, 0.7F, 1.5F);
                return;
            }
            // Non-projectile damage drops to 30%, so 10 becomes 3, and processing continues so
            // later reductions also apply.
            event.setAmount(event.getAmount() * 0.3F);
            whirler.serverLevel().sendParticles(ParticleTypes.CRIT, whirler.getX(), whirler.getY() + 1.0,
                    whirler.getZ(), 6, 0.4, 0.4, 0.4, 0.05);
        }
        // Edo summons cannot be hurt by their own master
        if (event.getEntity().getPersistentData().hasUUID("fantasydnaEdoOwner")) {
            if (sourceEntity instanceof ServerPlayer player
                    && event.getEntity().getPersistentData().getUUID("fantasydnaEdoOwner").equals(player.getUUID())) {
                event.setCanceled(true);
                return;
            }
        }
        // Damage from the player's own shadow clones, their projectiles or their Rasenshuriken is
        // cancelled.
        if (event.getEntity() instanceof ServerPlayer cloneVictim
                && isOwnedCloneDamage(cloneVictim, sourceEntity, event.getSource().getDirectEntity())) {
            event.setCanceled(true);
            return;
        }
        // Edo summons cannot hurt their master
        if (event.getEntity() instanceof ServerPlayer ownerTarget
                && (isSameEdoOwner(sourceEntity, ownerTarget))) {
            event.setCanceled(true);
            return;
        }
        if (isOwnMountDamage(event.getEntity(), sourceEntity)) {
            event.setCanceled(true);
            return;
        }
        // Mugen Tsukuyomi shields its master.
        if (event.getEntity() instanceof ServerPlayer shieldedPlayer
                && sourceEntity != null
                && MugenTsukuyomi.shieldsMasterFrom(shieldedPlayer, sourceEntity)) {
            event.setCanceled(true);
            return;
        }
        // Attacker modifiers: genjutsu lock cancels the hit, Sharingan and copy reflex raise damage.
        if (sourceEntity instanceof ServerPlayer attacker) {
            // These checks do not return, so rules below still run on a cancelled event. The two
            // multipliers stack: 10 damage becomes 10 × 1.15 × 1.5 = 17.25.
            Dna.get(attacker).ifPresent(data -> {
                if (data.getGenjutsuNullTicks() > 0) {
                    event.setCanceled(true);
                }
                if (data.isEyePowerActive() && hasActiveSharingan(data)) {
                    event.setAmount(event.getAmount() * 1.15F);
                }
                if (attacker.getPersistentData().getLong(COPY_REFLEX_UNTIL_TAG) >= attacker.serverLevel().getGameTime()) {
                    event.setAmount(event.getAmount() * 1.5F);
                }
            });
        }
        // Koto-controlled entities cannot hurt their controller
        if (sourceEntity != null
                && isKotoControlled(sourceEntity)
                && sourceEntity.getPersistentData().getUUID(KOTO_CONTROLLER_TAG)
                .equals(event.getEntity().getUUID())) {
            event.setCanceled(true);
            return;
        }
        // Confused mobs cannot hurt players.
        if (sourceEntity instanceof Mob mob
                && (event.getEntity() instanceof ServerPlayer && mob.hasEffect(MobEffects.CONFUSION))) {
            event.setCanceled(true);
        }
        // Defensive effects on players
        if (event.getEntity() instanceof ServerPlayer defender) {
            // Quen shield
            if (defender.getPersistentData().getLong("fantasydnaQuenUntil") > defender.serverLevel().getGameTime()
                    && !event.getSource().is(DamageTypeTags.BYPASSES_INVULNERABILITY)) {
                event.setAmount(event.getAmount() * 0.4F);
                defender.serverLevel().sendParticles(ParticleTypes.WAX_OFF, defender.getX(), defender.getY() + 1, defender.getZ(), 12, 0.4, 0.6, 0.4, 0.05);
                defender.serverLevel().playSound(null, defender.blockPosition(), SoundEvents.SHIELD_BLOCK, SoundSource.PLAYERS, 0.8F, 1.4F);
            }
            // Sacred Paladin: stance damage reduction
            if (PaladinArts.stanceActive(defender) && !event.getSource().is(DamageTypeTags.BYPASSES_INVULNERABILITY)) {
                event.setAmount(event.getAmount() * 0.4F);
                defender.serverLevel().sendParticles(ParticleTypes.END_ROD, defender.getX(), defender.getY() + 1, defender.getZ(), 8, 0.4, 0.5, 0.4, 0.02);
                defender.serverLevel().playSound(null, defender.blockPosition(), SoundEvents.SHIELD_BLOCK, SoundSource.PLAYERS, 0.7F, 1.1F);
            }
            // Wizard shield damage reduction
            if (WizardArts.shieldActive(defender) && !event.getSource().is(DamageTypeTags.BYPASSES_INVULNERABILITY)) {
                event.setAmount(event.getAmount() * 0.35F);
                defender.serverLevel().sendParticles(ParticleTypes.ENCHANT, defender.getX(), defender.getY() + 1, defender.getZ(), 10, 0.4, 0.5, 0.4, 0.3);
            }
            // Aegis: blocks projectiles, reduces other damage
            if (defender.getPersistentData().getLong("fantasydnaAegisUntil") > defender.serverLevel().getGameTime()
                    && !event.getSource().is(DamageTypeTags.BYPASSES_INVULNERABILITY)) {
                if (event.getSource().getDirectEntity() instanceof Projectile) {
                    event.setCanceled(true);
                    defender.serverLevel().playSound(null, defender.blockPosition(), SoundEvents.SHIELD_BLOCK, SoundSource.PLAYERS, 1.0F, 1.6F);
                    defender.serverLevel().sendParticles(ParticleTypes.END_ROD, defender.getX(), defender.getY() + 1, defender.getZ(), 8, 0.3, 0.4, 0.3, 0.03);
                    return;
                }
                event.setAmount(event.getAmount() * 0.35F);
                defender.serverLevel().sendParticles(ParticleTypes.END_ROD, defender.getX(), defender.getY() + 1, defender.getZ(), 6, 0.4, 0.5, 0.4, 0.03);
            }
            // Susanoo guard, Kamui, rotation, Rinnegan absorption and eye dodges
            Dna.get(defender).ifPresent(data -> {
                // The Susanoo reduction is applied before the Kamui check, though an active Kamui
                // cancels the hit either way.
                if (isSusanooActive(defender)) {
                    event.setAmount(event.getAmount() * 0.35F);
                }

                if (data.isKamuiActive()) {
                    event.setCanceled(true);
                    return;
                }
                // When the rotation handles the hit it returns true and the eye checks below are
                // skipped.
                if (HyugaRotation.onIncomingDamage(defender, data, event)) return;
                if (data.isEyePowerActive() && data.hasEye(SharinganStage.RINNEGAN) && isLikelySkillDamage(event)) {
                    // The refund is a quarter of the attacker's last skill cost, with the cost
                    // floored at 16: a 60-mana skill refunds 15, and an unknown attacker refunds
                    // 4. The damage also drops to 65%.
                    int cost = sourceEntity == null ? 16 : Math.max(16, sourceEntity.getPersistentData().getInt(LAST_SKILL_MANA_COST_TAG));
                    data.addMana(Math.max(1, cost / 4));
                    event.setAmount(event.getAmount() * 0.65F);
                    if (defender.serverLevel() != null) {
                        defender.serverLevel().sendParticles(ParticleTypes.REVERSE_PORTAL,
                                defender.getX(), defender.getEyeY(), defender.getZ(), 18, 0.35, 0.25, 0.35, 0.08);
                    }
                    ModNetwork.sync(defender);
                }
                if (data.isEyePowerActive() && data.hasEye(SharinganStage.BYAKUGAN)
                        && (event.getSource().getDirectEntity() instanceof Projectile
                        || event.getSource().is(DamageTypeTags.IS_PROJECTILE))) {
                    HyugaEye eye = HyugaEye.of(data);
                    // Dodge chance is the eye's base chance plus precision scaled by the config
                    // bonus; with base 0.2, precision 50 and bonus 0.3 that is 0.35. Mana is spent
                    // only when the roll succeeds, and a failed payment means no dodge.
                    float chance = (float) (eye.dodgeBaseChance() + (data.getPrecision() / 100.0F) * FantasyDnaConfig.BYAKUGAN_DODGE_PRECISION_BONUS.get());
                    if (defender.getRandom().nextFloat() < chance && data.consumeMana(FantasyDnaConfig.BYAKUGAN_DODGE_CHAKRA_COST.get())) {
                        dodgeProjectile(defender, event.getSource().getDirectEntity());
                        event.setCanceled(true);
                        ModNetwork.sync(defender);
                        return;
                    }
                } else if (data.isEyePowerActive() && hasActiveSharingan(data)
                        && (event.getSource().getDirectEntity() instanceof Projectile
                        || event.getSource().is(DamageTypeTags.IS_PROJECTILE))
                        && defender.getRandom().nextInt(4) == 0) {
                    dodgeProjectile(defender, event.getSource().getDirectEntity());
                    event.setCanceled(true);
                }
            });
            // Thunder weapon bound: immune to fire and lightning
            Dna.get(defender).ifPresent(data -> {
                // A bound thunder weapon blocks fire damage and damage whose message id is
                // "lightningBolt".
                if (!data.hasThunderWeaponBound()) return;
                if (event.getSource().is(DamageTypeTags.IS_FIRE)
                        || "lightningBolt".equals(event.getSource().getMsgId())) {
                    event.setCanceled(true);
                }
            });
            // Leviathan Axe bound: immune to freezing
            Dna.get(defender).ifPresent(data -> {
                if (!data.isLeviathanAxeBound()) return;
                // Freeze damage is matched by its message id.
                if ("freeze".equals(event.getSource().getMsgId())) {
                    event.setCanceled(true);
                }
            });
        }
    }

    /**
     * Four routes count as the player's own clone: the clone as credited attacker, the clone as
     * direct entity, a projectile owned by the clone, or a Rasenshuriken owned by the clone.
     */
    private static boolean isOwnedCloneDamage(ServerPlayer player, Entity source, Entity direct) {
        if (source instanceof ShadowCloneEntity clone && clone.getOwnerPlayer() == player) return true;
        if (direct instanceof ShadowCloneEntity directClone && directClone.getOwnerPlayer() == player) return true;
        if (direct instanceof Projectile projectile && projectile.getOwner() instanceof ShadowCloneEntity projectileClone && projectileClone.getOwnerPlayer() == player) return true;
        return direct instanceof RasenshurikenEntity rasenshuriken
                && rasenshuriken.getOwner() instanceof ShadowCloneEntity bombClone && bombClone.getOwnerPlayer() == player;
    }

    // ---------- Divine Weapons: Tanri only can lift ----------
    @SubscribeEvent
    public static void onItemToss(ItemTossEvent event) {
        ItemEntity itemEntity = event.getEntity();
        // Entities already standing as worthy-weapon entities are skipped so a replacement is not
        // wrapped again.
        if (!isDivineWeapon(itemEntity.getItem())) return;
        if (itemEntity instanceof WorthyMjolnirItemEntity) return; // already a standing weapon
        // Replace the tossed item with a standing weapon entity.
        event.setCanceled(true);
        spawnStandingMjolnir(itemEntity, itemEntity.getItem());
    }

    @SubscribeEvent
    public static void onItemPickup(EntityItemPickupEvent event) {
        // Players who fail the Tanri check cannot pick up any divine weapon and get a red
        // action-bar message instead.
        if (!isDivineWeapon(event.getItem().getItem())) return;
        if (MjolnirItem.isTanri(event.getEntity())) return;
        event.setCanceled(true);
        event.getEntity().displayClientMessage(
                Component.translatable("message.fantasydna.mjolnir_not_worthy_lift")
                        .withStyle(ChatFormatting.RED), true);
    }

    /** Drops every divine weapon in an unworthy player's inventory as a standing weapon entity. */
    private static void dropIllegalMjolnir(ServerPlayer player) {
        // Scans every inventory slot and ejects each divine weapon found, with a message and sound
        // per weapon.
        for (int slot = 0; slot < player.getInventory().getContainerSize(); slot++) {
            ItemStack stack = player.getInventory().getItem(slot);
            if (!isDivineWeapon(stack)) continue;
            // A copy is made before the slot is emptied, and that copy goes into the spawned
            // standing entity.
            ItemStack dropped = stack.copy();
            player.getInventory().setItem(slot, ItemStack.EMPTY);
            WorthyMjolnirItemEntity entity =
                    new WorthyMjolnirItemEntity(player.level(), player.getX(), player.getY() + 0.25, player.getZ(), dropped);
            // A 20-tick pickup delay stops the item from being collected again on the same tick it
            // drops.
            entity.setPickUpDelay(20);
            player.level().addFreshEntity(entity);
            player.displayClientMessage(Component.translatable("message.fantasydna.mjolnir_not_worthy_lift")
                    .withStyle(ChatFormatting.RED), true);
            player.level().playSound(null, player.blockPosition(), SoundEvents.ANVIL_LAND,
                    SoundSource.PLAYERS, 0.5F, 0.75F);
        }
    }

    /** Spawns a WorthyMjolnirItemEntity in place of a tossed item. */
    private static void spawnStandingMjolnir(ItemEntity original, ItemStack stack) {
        // The standing entity takes the tossed item's position and a copy of its stack, and the
        // original item entity is discarded.
        WorthyMjolnirItemEntity entity =
                new WorthyMjolnirItemEntity(
                        original.level(), original.getX(), original.getY(), original.getZ(), stack.copy());
        entity.setPickUpDelay(20);
        original.level().addFreshEntity(entity);
        original.discard();
    }

    /**
     * Mobs within 48 blocks that target the player or last took damage from them lose both links
     * and stop their current path.
     */
    private static void hideFromMobs(ServerPlayer player) {
        for (Mob mob : player.serverLevel().getEntitiesOfClass(
                Mob.class, player.getBoundingBox().inflate(48),
                m -> m.getTarget() == player || m.getLastHurtByMob() == player)) {
            mob.setTarget(null);
            mob.setLastHurtByMob(null);
            mob.getNavigation().stop();
        }
    }

    // ---------- Rare Zabuza spawn ----------
    private static void tryRareZabuzaSpawn(ServerPlayer player) {
        ServerLevel level = player.serverLevel();
        // Zabuza arrives only in the Overworld, and not while one already exists within 160
        // blocks.
        if (!level.dimension().equals(Level.OVERWORLD)) return;
        // No spawn while a Zabuza is within 160 blocks
        if (!level.getEntitiesOfClass(AnimeBossEntity.class,
                player.getBoundingBox().inflate(160),
                b -> b.getVariant() == AnimeBossVariant.ZABUZA).isEmpty()) return;
        // Spawn 28-48 blocks away and validate the terrain before mutating the world.
        double angle = player.getRandom().nextDouble() * Math.PI * 2;
        double distance = 28 + player.getRandom().nextDouble() * 20;
        BlockPos base = BlockPos.containing(
                player.getX() + Math.cos(angle) * distance,
                player.getY(),
                player.getZ() + Math.sin(angle) * distance);
        // The heightmap gives the first free block above the top surface, ignoring leaves; both it
        // and the block above must be air or the attempt is dropped.
        BlockPos spot = level.getHeightmapPos(
                Heightmap.Types.MOTION_BLOCKING_NO_LEAVES, base);
        if (!level.getBlockState(spot).isAir() || !level.getBlockState(spot.above()).isAir()) {
            return;
        }

        AnimeBossEntity zabuza = ModEntities.ANIME_BOSS.get().create(level);
        if (zabuza == null) return;

        zabuza.setVariant(AnimeBossVariant.ZABUZA);
        zabuza.moveTo(spot.getX() + 0.5, spot.getY(), spot.getZ() + 0.5,
                player.getRandom().nextFloat() * 360, 0);
        // finalizeSpawn is run as a natural spawn using the local difficulty at the chosen spot.
        zabuza.finalizeSpawn(level, level.getCurrentDifficultyAt(spot),
                MobSpawnType.NATURAL, null);
        level.addFreshEntity(zabuza);

        // Arrival effects.
        level.sendParticles(ParticleTypes.CLOUD, zabuza.getX(), zabuza.getY() + 0.8, zabuza.getZ(),
                120, 2.5, 0.7, 2.5, 0.02);
        level.playSound(null, spot, SoundEvents.AMBIENT_UNDERWATER_ENTER, SoundSource.HOSTILE, 1.0F, 0.6F);
    }

    /**
     * The four items Tanri worthiness governs; the Leviathan Axe is in this list but not in
     * isFlightWeapon.
     */
    private static boolean isDivineWeapon(ItemStack stack) {
        return stack.is(ModItems.MJOLNIR.get())
                || stack.is(ModItems.MJOLNIR_GOW.get())
                || stack.is(ModItems.STORMBREAKER.get())
                || stack.is(ModItems.LEVIATHAN_AXE.get());
    }

    /** Blocking with Kubikiribocho cuts frontal, non-armor-piercing hits to a quarter and costs the
     *  sword 1 durability. Always returns false, so the reduced hit is still processed. */
    private static boolean tryKubikiriGuard(LivingHurtEvent event) {
        if (!(event.getEntity() instanceof ServerPlayer player)) return false;
        // Applies only while the Kubikiribocho is being actively used, as in blocking.
        if (!player.isUsingItem() || !player.getUseItem().is(ModItems.KUBIKIRIBOCHO.get())) return false;
        if (event.getSource().is(DamageTypeTags.BYPASSES_ARMOR)) return false;
        Entity attacker = event.getSource().getEntity();
        if (attacker != null) {
            // A dot product of 0.2 or more means the attacker lies within about 78 degrees of the
            // look direction; damage with no attacker entity is not direction-checked.
            Vec3 toAttacker = attacker.position().subtract(player.position()).normalize();
            if (player.getLookAngle().normalize().dot(toAttacker) < 0.2) return false; // not from the front
        }
        // 20 damage becomes 5.
        event.setAmount(event.getAmount() * 0.25F);
        player.serverLevel().playSound(null, player.blockPosition(), SoundEvents.SHIELD_BLOCK,
                SoundSource.PLAYERS, 1.0F, 0.6F);
        player.getUseItem().hurtAndBreak(1, player, player.getUsedItemHand() == InteractionHand.MAIN_HAND
                ? EquipmentSlot.MAINHAND : EquipmentSlot.OFFHAND);
        return false; // damage was reduced, the hit still lands
    }

    /** Extra max health while the jinchuriki form is active, scaling with level, form and tails. */
    public static double jinchurikiVitality(PlayerDna data) {
        // Returns 4 to 20 extra health while the form is active. Level 1, cloak, 1 tail gives
        // power 1 and 4 × (1 + 0) = 4; level 4, bijuu form, 9 tails gives power 8 and 4 × (1 + 4)
        // = 20.
        if (!data.isJinchurikiActive()) return 0.0;
        int level = Math.max(1, data.getJinchurikiLevel());
        int tails = Math.max(1, data.getJinchurikiTailCount());
        int formBonus = switch (data.getJinchurikiForm()) {
            case CLOAK, CHAKRA -> 0;
            case BIJUU -> 2;
        };
        int power = level + formBonus + (tails - 1) / 3;
        return 4.0 * (1 + Math.min(4, Math.max(0, power / 2)));
    }

    /** True while an active Kokugan grants its body features. */
    public static boolean kokuganActive(PlayerDna data) {
        // Requires both active eye power and a Kokugan eye; used for health, night vision and
        // absorption handling.
        return data.isEyePowerActive() && data.hasEye(SharinganStage.KOKUGAN);
    }

    /** Kokugan: night vision, speed, jump boost and a refreshed absorption shield. */
    private static void tickKokuganPassives(ServerPlayer player, PlayerDna data) {
        // Once per second. Outside Kokugan, only a hidden level-I absorption is removed, so a
        // visible absorption effect survives.
        if (player.tickCount % 20 != 0) return;
        if (!kokuganActive(data)) {
            // Outside Kokugan, its own hidden level I shield is removed once per second.
            MobEffectInstance own = player.getEffect(MobEffects.ABSORPTION);
            if (own != null && own.getAmplifier() == 0 && !own.isVisible()) player.removeEffect(MobEffects.ABSORPTION);
            return;
        }
        player.addEffect(new MobEffectInstance(MobEffects.NIGHT_VISION, 260, 0, false, false));
        player.addEffect(new MobEffectInstance(MobEffects.MOVEMENT_SPEED, 40, 0, false, false));
        player.addEffect(new MobEffectInstance(MobEffects.JUMP, 40, 1, false, false));
        MobEffectInstance shield = player.getEffect(MobEffects.ABSORPTION);
        // The absorption shield is renewed to 1200 ticks once its remaining time falls under 200,
        // so damage to it stays until a refresh.
        if (shield == null || shield.getDuration() < 200) {
            player.addEffect(new MobEffectInstance(MobEffects.ABSORPTION, 1200, 0, false, false));
        }
    }

    /** Keep Sage Mode alive by spending sage chakra each second, or recharge that reserve. */
    private static void tickSenninMode(ServerPlayer player, PlayerDna data) {
        // Once per second. An active Sage Mode drains 5 sage chakra minus upkeep reduction, never
        // below 1; a reduction of 2 makes it 3 per second.
        if (player.tickCount % 20 != 0) return;
        // Upkeep reductions lower the drain, minimum 1 per second.
        if (data.isSenninModeActive()) {
            int drain = Math.max(1, 5 - data.getUpkeepReduction("universal_sennin_mode"));
            // When the drain cannot be paid, the mode ends and mana and health are halved through
            // scaleSenninPools.
            if (!data.consumeSenninMana(drain)) {
                data.setSenninModeActive(false);
                scaleSenninPools(player, data, 0.5F);
                player.displayClientMessage(Component.translatable("message.fantasydna.sennin_off"), true);
                ModNetwork.syncTracking(player);
            } else {
                player.addEffect(new MobEffectInstance(MobEffects.DAMAGE_BOOST, 45, 1, false, false));
                player.addEffect(new MobEffectInstance(MobEffects.MOVEMENT_SPEED, 45, 1, false, false));
                player.addEffect(new MobEffectInstance(MobEffects.DAMAGE_RESISTANCE, 45, 0, false, false));
                player.addEffect(new MobEffectInstance(MobEffects.REGENERATION, 45, 2, false, false));
                // Besides the buffs, Sage Mode adds 12 regular mana per second.
                data.regenerateMana(12);
                if (player.serverLevel() != null) {
                    player.serverLevel().sendParticles(ParticleTypes.HAPPY_VILLAGER,
                            player.getX(), player.getY() + 1.0, player.getZ(), 4, 0.35, 0.6, 0.35, 0.01);
                }
                ModNetwork.sync(player);
            }
        } else if (data.hasAnySageMode() && data.getSenninMana() < data.getMaxSenninMana()) {
            data.addSenninMana(1);
            ModNetwork.sync(player);
        }
    }

    /** Leviathan Axe in main hand: immune to freezing and walks on powder snow. */
    private static void tickLeviathanSnowWalk(ServerPlayer player) {
        // Only a Leviathan Axe in the main hand counts; freezing is cleared every tick while it is
        // held.
        if (!player.getMainHandItem().is(ModItems.LEVIATHAN_AXE.get())) return;
        player.setTicksFrozen(0);
        if (!player.isInPowderSnow || player.isShiftKeyDown()) return;
        // Lift a sinking player onto the top of the powder snow column; sneaking sinks in.
        BlockPos feet = player.blockPosition();
        ServerLevel level = player.serverLevel();
        BlockPos top = feet;
        while (level.getBlockState(top).is(Blocks.POWDER_SNOW)) top = top.above();
        double surface = top.getY();
        // Only a player below the surface and not rising is placed on top, and vertical speed is
        // zeroed; sneaking skips this so the player can sink.
        if (player.getY() < surface && player.getDeltaMovement().y <= 0) {
            player.setPos(player.getX(), surface, player.getZ());
            Vec3 m = player.getDeltaMovement();
            player.setDeltaMovement(m.x, 0, m.z);
            player.fallDistance = 0;
            player.hurtMarked = true;
        }
    }

    /** Keep the Kamui phase properties alive while it is active. */
    private static void tickKamuiPhase(ServerPlayer player, PlayerDna data) {
        // Toggle-mode upkeep: 10 energy per second.
        if (data.isKamuiToggleActive() && player.tickCount % 20 == 0 && !data.consumeMana(10)) {
            data.setKamuiToggleActive(false);
            ModNetwork.sync(player);
            return;
        }
        // Invisible mode grants free flight, phasing and invisibility; otherwise the player stays
        // solid and visible.
        if (data.isKamuiInvisibleMode()) {
            // Invisible Movement: fly in any direction, phase through blocks
            if (!player.getAbilities().mayfly) {
                player.getAbilities().mayfly = true;
                player.getAbilities().flying = true;
                player.onUpdateAbilities();
            }
            if (!player.getAbilities().flying) {
                player.getAbilities().flying = true;
                player.onUpdateAbilities();
            }
            // Lift off the ground so the player stays airborne and can phase.
            if (player.onGround() && player.getDeltaMovement().y <= 0.05) {
                Vec3 m = player.getDeltaMovement();
                player.setDeltaMovement(m.x, 0.28, m.z);
                player.hurtMarked = true;
            }
            // noPhysics only while airborne, so a player on the ground still collides.
            player.noPhysics = !player.onGround();
            player.setNoGravity(true);
            player.fallDistance = 0;
            // Keep the player invisible while phasing.
            MobEffectInstance invis = player.getEffect(MobEffects.INVISIBILITY);
            // Invisibility is renewed to 200 ticks when under 60 remain, keeping it from
            // flickering off.
            if (invis == null || invis.getDuration() < 60) {
                player.addEffect(new MobEffectInstance(MobEffects.INVISIBILITY, 200, 0, false, false));
            }
        } else {
            // Normal toggle mode: solid and visible
            player.noPhysics = false;
            player.setNoGravity(false);
            player.fallDistance = 0;
            // Remove flight unless another source grants it.
            if (!player.isCreative() && !player.isSpectator()
                    && !chakraFlight(data) && !data.isMjolnirFlightActive()
                    && player.getAbilities().mayfly) {
                player.getAbilities().mayfly = false;
                player.getAbilities().flying = false;
                player.onUpdateAbilities();
            }
            if (player.hasEffect(MobEffects.INVISIBILITY)) player.removeEffect(MobEffects.INVISIBILITY);
        }
    }

    /** Kamui exit: restore physics, remove granted flight and start the fall grace window. */
    private static void endKamuiPhase(ServerPlayer player) {
        player.noPhysics = false;
        player.setNoGravity(false);
        player.fallDistance = 0;
        // Starts 100 ticks (5 seconds) of fall immunity, counted down in onPlayerTick and checked
        // in the fall-immunity tests.
        player.getPersistentData().putInt(KAMUI_GRACE_TAG, 100); // ~5s fall immunity
        // Remove flight unless chakra flight or weapon flight still grants it.
        if (!player.isCreative() && !player.isSpectator()
                && !Dna.get(player).map(data -> chakraFlight(data) || data.isMjolnirFlightActive()).orElse(false)) {
            player.getAbilities().mayfly = false;
            player.getAbilities().flying = false;
            player.onUpdateAbilities();
        }
        // Unstuck: if the player ended inside blocks, rise to the first free space within 8 blocks.
        if (player.level().noCollision(player, player.getBoundingBox().deflate(0.05))) return;
        // The player moves up to the first free position up to 8 blocks above; if none is free
        // they stay where they are.
        for (int up = 1; up <= 8; up++) {
            if (player.level().noCollision(player, player.getBoundingBox().deflate(0.05).move(0, up, 0))) {
                player.teleportTo(player.getX(), player.getY() + up, player.getZ());
                return;
            }
        }
    }

    // ---------- Chakra drain on a target player ----------
    public static void drainTargetMana(Entity target, int amount) {
        // Only players lose mana, and an amount of zero or less does nothing.
        if (!(target instanceof ServerPlayer player) || amount <= 0) return;
        Dna.get(player).ifPresent(data -> {
            data.consumeMana(amount);
            ModNetwork.sync(player);
        });
    }

    // ---------- Max health ----------
    /** Max health from the base bonus, Kokugan, jinchuriki vitality, doubled in Sage Mode. */
    public static void applyHealthBonus(ServerPlayer player, PlayerDna data) {
        // Max health is 20 plus the base bonus, Kokugan's 8 and jinchuriki vitality, doubled in
        // Sage Mode. A bonus of 4 with Kokugan and 4 vitality gives 36, or 72 in Sage Mode.
        AttributeInstance attribute = player.getAttribute(Attributes.MAX_HEALTH);
        if (attribute == null) return;
        double base = 20.0 + data.getBaseHealthBonus() + (kokuganActive(data) ? KOKUGAN_VITALITY : 0.0) + jinchurikiVitality(data);
        double targetMaxHealth = base * (data.isSenninModeActive() ? 2.0 : 1.0);
        // The attribute is written only when it differs by more than 0.01, and current health is
        // lowered if it now exceeds the new max.
        if (Math.abs(attribute.getBaseValue() - targetMaxHealth) > 0.01) {
            attribute.setBaseValue(targetMaxHealth);
            if (player.getHealth() > player.getMaxHealth()) {
                player.setHealth(player.getMaxHealth());
            }
        }
    }

    private static void tickTenseiganMode(ServerPlayer player, PlayerDna data) {
        if (!data.isTenseiganModeActive()) return;
        // Tenseigan mode costs 8 mana per second. When it cannot be paid, the mode ends and its
        // effect types are removed.
        if (player.tickCount % 20 == 0 && !data.consumeMana(8)) {
            data.setTenseiganModeActive(false);
            clearTenseiganBuffs(player);
            ModNetwork.syncTracking(player);
            player.displayClientMessage(Component.translatable("message.fantasydna.tenseigan_mode_off"), true);
            return;
        }
        // Buffs refresh while the mode is active.
        player.addEffect(new MobEffectInstance(MobEffects.MOVEMENT_SPEED, 40, 1, false, false));
        player.addEffect(new MobEffectInstance(MobEffects.DAMAGE_BOOST, 40, 1, false, false));
        player.addEffect(new MobEffectInstance(MobEffects.DAMAGE_RESISTANCE, 40, 1, false, false));
        player.addEffect(new MobEffectInstance(MobEffects.JUMP, 40, 2, false, false));
        if (player.tickCount % 6 == 0) {
            player.serverLevel().sendParticles(ParticleTypes.END_ROD,
                    player.getX(), player.getY() + 1, player.getZ(), 4, 0.45, 0.8, 0.45, 0.02);
        }
    }

    // ---------- Mutant size form ----------
    /** Last applied body scale; a change refreshes the player's dimensions in {@link #tickBodyScale}. */
    private static final String BODY_SCALE_TAG = "fantasydnaBodyScale";
    /** Set while chakra flight is granted: ticked in {@link #onPlayerTick}. */
    private static final String BIJUU_FLIGHT_TAG = "fantasydnaBijuuFlight";

    /**
     * The mutant scale applies only while its timer is positive; otherwise the scale is 1.
     */
    private static float bodyScale(PlayerDna data) {
        return data.getMutantSizeTicks() > 0 ? data.getMutantScale() : 1.0F;
    }

    /** Stores the new body scale when it changes and refreshes the hitbox. */
    private static void tickBodyScale(ServerPlayer player, PlayerDna data) {
        float want = bodyScale(data);
        CompoundTag tag = player.getPersistentData();
        // A missing tag reads as 0, so the first call stores 1.0 and refreshes dimensions once;
        // after that only real changes do.
        if (Math.abs(tag.getFloat(BODY_SCALE_TAG) - want) < 0.01F) return;
        tag.putFloat(BODY_SCALE_TAG, want);
        player.refreshDimensions();
        // Growing lifts the player 0.05 blocks so the larger hitbox does not start inside the
        // ground.
        if (want > 1.0F) player.setPos(player.getX(), player.getY() + 0.05, player.getZ());
    }

    /** Whether the selected bijuu, jinchuriki state or Tenseigan mode grants flight. */
    private static boolean chakraFlight(PlayerDna data) {
        return TransformationRules.canFly(
                data.getSelectedBijuu(), data.isJinchurikiActive(), data.isTenseiganModeActive());
    }

    /**
     * Chakra flight grants mayfly and records the grant. When it stops, only a player who had the
     * grant loses flight, and not in creative, spectator, weapon flight or Kamui.
     */
    private static void tickWingedBijuuFlight(ServerPlayer player, PlayerDna data) {
        boolean shouldFly = chakraFlight(data);
        Abilities abilities = player.getAbilities();
        if (shouldFly) {
            if (!abilities.mayfly) {
                abilities.mayfly = true;
                player.onUpdateAbilities();
            }
            player.getPersistentData().putBoolean(BIJUU_FLIGHT_TAG, true);
        } else if (player.getPersistentData().getBoolean(BIJUU_FLIGHT_TAG)) {
            player.getPersistentData().remove(BIJUU_FLIGHT_TAG);
            // Drop the flight we granted, but not while weapon flight or Kamui is active.
            if (!player.isCreative() && !player.isSpectator()
                    && !data.isMjolnirFlightActive() && !data.isKamuiActive()) {
                abilities.mayfly = false;
                abilities.flying = false;
                player.onUpdateAbilities();
            }
        }
    }

    public static void clearTenseiganBuffs(ServerPlayer player) {
        // removeEffect drops each effect type entirely, so speed, strength, resistance or jump
        // from other sources are removed as well.
        player.removeEffect(MobEffects.MOVEMENT_SPEED);
        player.removeEffect(MobEffects.DAMAGE_BOOST);
        player.removeEffect(MobEffects.DAMAGE_RESISTANCE);
        player.removeEffect(MobEffects.JUMP);
    }

    /** Reapplies max health and scales both chakra and health by the same factor. */
    public static void scaleSenninPools(ServerPlayer player, PlayerDna data, float factor) {
        // Old mana and health are read before the max-health update. Scaling by 0.5 turns 200 mana
        // into 100 and 60 health into 30, then health is clamped to 1 up to the new max.
        int oldMana = data.getMana();
        float oldHealth = player.getHealth();
        applyHealthBonus(player, data);
        data.setEnergy(Math.round(oldMana * factor));
        player.setHealth(Math.max(1f, Math.min(player.getMaxHealth(), oldHealth * factor)));
        ModNetwork.sync(player);
    }

    public static void markSkillCast(ServerPlayer player, int manaCost, String skillId) {
        // Negative costs are stored as 0; the cast time is the player's tickCount, which
        // isLikelySkillDamage compares against within 200 ticks.
        player.getPersistentData().putInt(LAST_SKILL_MANA_COST_TAG, Math.max(0, manaCost));
        player.getPersistentData().putString(LAST_SKILL_ID_TAG, skillId == null ? "" : skillId);
        player.getPersistentData().putInt(LAST_SKILL_CAST_TICK, player.tickCount);
    }
    private static final String LAST_SKILL_CAST_TICK = "fantasydnaLastSkillCastTick";

    public static void activateSusanooGuard(ServerPlayer player, int ticks) {
        // Negative durations are treated as 0, and because the active check uses <=, even a 0-tick
        // guard counts for the current tick.
        player.getPersistentData().putLong(SUSANOO_GUARD_UNTIL_TAG, player.serverLevel().getGameTime() + Math.max(0, ticks));
    }

    public static boolean isSusanooActive(ServerPlayer player) {
        // A missing key reads as 0, so the guard is inactive once the game time is past 0.
        return player.serverLevel().getGameTime() <= player.getPersistentData().getLong(SUSANOO_GUARD_UNTIL_TAG);
    }

    /** Amaterasu ignition; the optional owner is credited for the burn damage. */
    public static void igniteAmaterasu(LivingEntity entity) {
        // Ignites with no owner, so burn damage is untargeted magic and the barrier check runs
        // from the target's feet to its eyes.
        igniteAmaterasu(entity, null);
    }

    public static void igniteAmaterasu(LivingEntity entity, LivingEntity owner) {
        if (entity == null || !entity.isAlive()) return;
        // A water dragon barrier between the owner's eyes and the target's eyes, or across the
        // target when there is no owner, stops the ignition entirely.
        if (WaterDragonBarrier.blocks(
                entity.level(), owner == null ? entity.position() : owner.getEyePosition(), entity.getEyePosition())) return;
        // The mark keeps the burn going in tickAmaterasuBurn; on top of it come 6 seconds of fire
        // and 12 magic damage at once.
        entity.getPersistentData().putBoolean(AMATERASU_TAG, true);
        if (owner != null) entity.getPersistentData().putUUID(AMATERASU_OWNER_TAG, owner.getUUID());
        entity.igniteForSeconds(6.0F);
        entity.hurt(entity.damageSources().magic(), 12.0F);
        if (!(entity.level() instanceof ServerLevel level)) return;
        level.sendParticles(ParticleTypes.SQUID_INK, entity.getX(), entity.getY() + entity.getBbHeight() * 0.5, entity.getZ(),
                32, entity.getBbWidth() * 0.55, entity.getBbHeight() * 0.45, entity.getBbWidth() * 0.55, 0.05);
        level.sendParticles(ParticleTypes.SMOKE, entity.getX(), entity.getY() + entity.getBbHeight() * 0.5, entity.getZ(),
                55, entity.getBbWidth() * 0.65, entity.getBbHeight() * 0.55, entity.getBbWidth() * 0.65, 0.04);
        level.sendParticles(ParticleTypes.FLAME, entity.getX(), entity.getY() + entity.getBbHeight() * 0.45, entity.getZ(),
                18, entity.getBbWidth() * 0.35, entity.getBbHeight() * 0.35, entity.getBbWidth() * 0.35, 0.01);
    }

    public static void extinguishAmaterasu(LivingEntity entity) {
        if (entity == null) return;
        // The burn mark and fire are cleared; the stored owner UUID is left in place.
        entity.getPersistentData().remove(AMATERASU_TAG);
        entity.clearFire();
        if (!(entity.level() instanceof ServerLevel level)) return;
        level.sendParticles(ParticleTypes.SMOKE, entity.getX(), entity.getY() + entity.getBbHeight() * 0.5, entity.getZ(),
                24, entity.getBbWidth() * 0.4, entity.getBbHeight() * 0.35, entity.getBbWidth() * 0.4, 0.03);
    }

    private static boolean hasFlightWeaponInHand(ServerPlayer player) {
        // Either hand counts, so an off-hand flight weapon also keeps weapon flight and fall
        // immunity.
        return isFlightWeapon(player.getMainHandItem()) || isFlightWeapon(player.getOffhandItem());
    }

    /**
     * Only the two hammers and the axe named here enable weapon flight.
     */
    private static boolean isFlightWeapon(ItemStack stack) {
        return stack.is(ModItems.MJOLNIR.get())
                || stack.is(ModItems.MJOLNIR_GOW.get())
                || stack.is(ModItems.STORMBREAKER.get());
    }

    private static void tickActiveEye(ServerPlayer player, PlayerDna data) {
        if (!data.isEyePowerActive()) return;
        boolean sync = false;

        // Once per second, borrowed eyes cost upkeep: 2 for a Sharingan without Uchiha DNA and 2
        // for a Rinnegan unless the player has both Tanri and Uchiha DNA, up to 4 per second.
        // Failing to pay closes the eye.
        if (player.tickCount % 20 == 0) {
            int upkeep = 0;
            if (hasActiveSharingan(data) && !data.hasUchihaDna()) upkeep += 2;
            if (data.hasEye(SharinganStage.RINNEGAN) && (!data.hasTanriDna() || !data.hasUchihaDna())) upkeep += 2;
            if (upkeep > 0 && !data.consumeMana(upkeep)) {
                data.setEyePowerActive(false);
            }
            sync = upkeep > 0;
        }

        HyugaEye hyugaEye = HyugaEye.of(data);
        if (hyugaEye.isOpen() && player.tickCount % 20 == 0) {
            data.setVisionRanges((float) hyugaEye.pveVisionRange(), FantasyDnaConfig.BYAKUGAN_PVP_VISION_RANGE.get().floatValue());
        }
        if (hyugaEye.isOpen() && player.tickCount % 80 == 0) {
            // Byakugan upkeep is charged every 4 seconds as four times the per-second rate,
            // rounded up; 1.5 per second costs 6. Failing to pay closes the eye and starts eye
            // strain.
            int cost = (int) Math.ceil(hyugaEye.upkeepPerSecond() * 4);
            if (cost > 0 && !data.consumeMana(cost)) {
                data.setEyePowerActive(false);
                data.setEyeStrainTicks(FantasyDnaConfig.BYAKUGAN_EYE_STRAIN_TICKS.get());
                player.displayClientMessage(Component.translatable("message.fantasydna.eye_strain"), true);
            }
            sync = true;
        }

        // Eye buffs last 45 ticks and are reapplied every tick while the eye stays open.
        if (hasActiveSharingan(data)) {
            player.addEffect(new MobEffectInstance(MobEffects.MOVEMENT_SPEED, 45, 0, false, false));
            player.addEffect(new MobEffectInstance(MobEffects.DAMAGE_BOOST, 45, 0, false, false));
            player.addEffect(new MobEffectInstance(MobEffects.REGENERATION, 45, 0, false, false));
        }
        if (hyugaEye.isOpen()) {
            player.addEffect(new MobEffectInstance(MobEffects.NIGHT_VISION, 260, 0, false, false));
            player.addEffect(new MobEffectInstance(MobEffects.DAMAGE_RESISTANCE, 45, 0, false, false));
            // Ore reveal runs at the configured interval while a Hyuga eye is open.
            if (player.tickCount % FantasyDnaConfig.BYAKUGAN_ORE_REVEAL_INTERVAL_TICKS.get() == 0) {
                revealNearbyOres(player);
            }
        }
        if (data.hasEye(SharinganStage.RINNEGAN)) {
            player.addEffect(new MobEffectInstance(MobEffects.REGENERATION, 45, 1, false, false));
            player.addEffect(new MobEffectInstance(MobEffects.DAMAGE_BOOST, 45, 1, false, false));
            player.addEffect(new MobEffectInstance(MobEffects.ABSORPTION, 45, 1, false, false));
        }
        // The worse of the two eyes counts: 100 or more blindness blinds the player, and 50 or
        // more gives Darkness.
        int blindness = Math.max(data.getLeftEyeBlindness(), data.getRightEyeBlindness());
        if (blindness >= 100) {
            player.addEffect(new MobEffectInstance(MobEffects.BLINDNESS, 45, 0, false, false));
        } else if (blindness >= 50) {
            player.addEffect(new MobEffectInstance(MobEffects.DARKNESS, 45, 0, false, false));
        }
        if (sync) ModNetwork.sync(player);
    }

    private static void dodgeProjectile(ServerPlayer player, Entity direct) {
        // Without a projectile entity only the particles and sound play. With one, the player is
        // pushed 0.55 sideways relative to the projectile's motion, or to their own look when it
        // is nearly still.
        if (direct instanceof Projectile projectile) {
            Vec3 away = projectile.getDeltaMovement();
            if (away.lengthSqr() < 0.001) away = player.getLookAngle();
            Vec3 side = new Vec3(-away.z, 0, away.x).normalize().scale(0.55);
            player.push(side.x, 0.05, side.z);
            player.hurtMarked = true;
        }
        player.serverLevel().sendParticles(ParticleTypes.CLOUD,
                player.getX(), player.getY() + 0.6, player.getZ(), 18, 0.35, 0.25, 0.35, 0.04);
        player.level().playSound(null, player.blockPosition(), SoundEvents.PLAYER_ATTACK_SWEEP,
                SoundSource.PLAYERS, 0.35F, 1.8F);
    }

    /**
     * The five Sharingan stages that count for buffs, upkeep and dodging; Rinnegan and the other
     * eyes are not included.
     */
    private static boolean hasActiveSharingan(PlayerDna data) {
        return data.hasEye(SharinganStage.TOMOE_1)
                || data.hasEye(SharinganStage.TOMOE_2)
                || data.hasEye(SharinganStage.TOMOE_3)
                || data.hasEye(SharinganStage.MANGEKYO)
                || data.hasEye(SharinganStage.EMS);
    }

    /**
     * The last three conditions are joined by && and so form one case: a player attacker with a
     * positive last skill cost who cast within 200 ticks (10 seconds). Any other term alone also
     * makes the hit count as skill damage.
     */
    private static boolean isLikelySkillDamage(LivingHurtEvent event) {
        Entity direct = event.getSource().getDirectEntity();
        Entity source = event.getSource().getEntity();
        return event.getSource().is(DamageTypeTags.IS_PROJECTILE)
                || event.getSource().getMsgId().contains("magic")
                || direct instanceof Projectile
                || direct instanceof RasenganEffectEntity
                || direct instanceof RasenshurikenEntity
                || source instanceof ServerPlayer caster
                && caster.getPersistentData().getInt(LAST_SKILL_MANA_COST_TAG) > 0
                && caster.tickCount - caster.getPersistentData().getInt(LAST_SKILL_CAST_TICK) <= 200;
    }

    /**
     * Scans a cube of the configured radius around the player and marks at most 64 ore blocks; a
     * radius of 8 checks 17 × 17 × 17 = 4913 positions.
     */
    private static void revealNearbyOres(ServerPlayer player) {
        ServerLevel level = player.serverLevel();
        BlockPos center = player.blockPosition();
        int radius = FantasyDnaConfig.BYAKUGAN_ORE_REVEAL_RADIUS.get();
        int shown = 0;
        for (BlockPos pos : BlockPos.betweenClosed(center.offset(-radius, -radius, -radius), center.offset(radius, radius, radius))) {
            if (!isImportantOre(level.getBlockState(pos))) continue;
            shown++;
            level.sendParticles(ParticleTypes.END_ROD, pos.getX() + 0.5, pos.getY() + 0.7,
                    pos.getZ() + 0.5, 2, 0.16, 0.16, 0.16, 0.01);
            level.sendParticles(ParticleTypes.ENCHANT, pos.getX() + 0.5, pos.getY() + 0.55,
                    pos.getZ() + 0.5, 3, 0.22, 0.22, 0.22, 0.02);
            if (shown >= 64) return;
        }
    }

    /**
     * The Overworld ores, each with its deepslate form, plus ancient debris.
     */
    private static boolean isImportantOre(BlockState state) {
        return state.is(Blocks.DIAMOND_ORE)
                || state.is(Blocks.DEEPSLATE_DIAMOND_ORE)
                || state.is(Blocks.COAL_ORE)
                || state.is(Blocks.DEEPSLATE_COAL_ORE)
                || state.is(Blocks.EMERALD_ORE)
                || state.is(Blocks.DEEPSLATE_EMERALD_ORE)
                || state.is(Blocks.ANCIENT_DEBRIS)
                || state.is(Blocks.GOLD_ORE)
                || state.is(Blocks.DEEPSLATE_GOLD_ORE)
                || state.is(Blocks.IRON_ORE)
                || state.is(Blocks.DEEPSLATE_IRON_ORE)
                || state.is(Blocks.LAPIS_ORE)
                || state.is(Blocks.DEEPSLATE_LAPIS_ORE)
                || state.is(Blocks.REDSTONE_ORE)
                || state.is(Blocks.DEEPSLATE_REDSTONE_ORE);
    }

    /**
     * No gravity and the elytra gliding state are held each tick. The motion direction is blended
     * toward the look direction by the steering factor, and speed keeps 99.2% of its current value
     * but never drops below cruise speed or exceeds the cap.
     */
    private static void tickWeaponFlight(ServerPlayer player) {
        player.setNoGravity(true);
        if (!player.isFallFlying()) {
            player.startFallFlying();
        }
        Vec3 look = player.getLookAngle().normalize();
        Vec3 flatLook = new Vec3(look.x, 0, look.z);
        // Looking straight up or down leaves no horizontal component, so the yaw alone gives the
        // flat direction.
        if (flatLook.lengthSqr() < 0.001) {
            flatLook = Vec3.directionFromRotation(0, player.getYRot());
        }
        flatLook = flatLook.normalize();
        Vec3 right = new Vec3(-flatLook.z, 0, flatLook.x);
        double forwardInput = clamp(player.zza, -1, 1);
        double strafeInput = clamp(player.xxa, -1, 1);
        Vec3 current = player.getDeltaMovement();
        double maxFlightSpeed = player.isSprinting() ? 2.75 : 2.05;
        double cruiseSpeed = player.isSprinting() ? 1.65 : 1.18;
        double thrust = player.isSprinting() ? 0.20 : 0.135;
        double steering = player.isSprinting() ? 0.30 : 0.23;
        // Lightning Breach boosts flight while sprinting.
        boolean lightningBoost = player.isSprinting()
                && LightningBreach.active(player);
        if (lightningBoost) {
            maxFlightSpeed = 4.2;
            cruiseSpeed = 2.6;
            thrust = 0.34;
            steering = 0.35;
        }
        // Below 0.2 blocks per tick the current motion is too weak to steer from, so the look
        // direction is used.
        Vec3 currentDir = current.lengthSqr() > 0.04 ? current.normalize() : look;
        Vec3 glideDir = currentDir.lerp(look, steering).normalize();
        // Flying at 2.0 without sprinting keeps 1.984, above the 1.18 cruise; forward input then
        // adds 0.135 along the look, and the total is capped at 2.05.
        double retainedSpeed = current.length() * 0.992;
        double baseSpeed = Math.max(cruiseSpeed, retainedSpeed);
        Vec3 velocity = glideDir.scale(Math.min(maxFlightSpeed, baseSpeed));
        // Forward input adds thrust, backward input brakes by 10% per tick, and no input adds a
        // small 0.035 push along the look.
        if (forwardInput > 0.05) {
            Vec3 forwardBoost = look.scale(thrust * forwardInput);
            velocity = velocity.add(forwardBoost);
        } else if (forwardInput < -0.05) {
            velocity = velocity.scale(0.90);
        } else {
            velocity = velocity.add(look.scale(0.035));
        }
        if (Math.abs(strafeInput) > 0.05) {
            velocity = velocity.add(right.scale(strafeInput * 0.085));
        }
        // The length cap comes after the input boosts, so thrust cannot push past the maximum
        // speed.
        if (velocity.lengthSqr() > maxFlightSpeed * maxFlightSpeed) {
            velocity = velocity.normalize().scale(maxFlightSpeed);
        }
        // Vertical speed is clamped to -1.28..1.08 after the length cap, limiting climbs and dives
        // separately from total speed.
        velocity = new Vec3(velocity.x, clamp(velocity.y, -1.28, 1.08), velocity.z);
        if (lightningBoost) {
            LightningBreach.clear(player, player, velocity);
        }
        player.setDeltaMovement(velocity);
        player.hurtMarked = true;
        player.resetFallDistance();
        // Trail particles appear every 4 ticks behind the player, with count and spread growing
        // with the fraction of maximum speed.
        if (player.tickCount % 4 == 0) {
            double speedRatio = Math.min(1.0, velocity.length() / maxFlightSpeed);
            Vec3 trail = velocity.lengthSqr() > 0.01 ? velocity.normalize().scale(-0.9) : flatLook.scale(-0.9);
            player.serverLevel().sendParticles(ParticleTypes.ELECTRIC_SPARK,
                    player.getX() + trail.x, player.getY() + 0.7 + trail.y * 0.3, player.getZ() + trail.z,
                    8 + (int) (speedRatio * 10), 0.34, 0.16, 0.34, 0.035 + speedRatio * 0.035);
            player.serverLevel().sendParticles(ParticleTypes.CLOUD,
                    player.getX() + trail.x * 0.6, player.getY() + 0.45, player.getZ() + trail.z * 0.6,
                    3 + (int) (speedRatio * 5), 0.18, 0.08, 0.18, 0.02);
        }
        if (player.tickCount % 12 == 0) {
            float pitch = (float) (1.05 + Math.min(0.6, velocity.length() * 0.18));
            player.level().playSound(null, player.blockPosition(), SoundEvents.ELYTRA_FLYING,
                    SoundSource.PLAYERS, 0.24F, pitch);
        }
        // The riptide sound plays only above about 1.1 blocks per tick, since the squared speed
        // must exceed 1.2.
        if (player.tickCount % 18 == 0 && velocity.lengthSqr() > 1.2) {
            player.level().playSound(null, player.blockPosition(), SoundCompat.ev(SoundEvents.TRIDENT_RIPTIDE_1),
                    SoundSource.PLAYERS, 0.18F, 1.55F);
        }
    }

    private static double clamp(double value, double min, double max) {
        // Bounds value to min..max; used for movement input and vertical speed.
        return Math.max(min, Math.min(max, value));
    }

    public static void grantWeaponFlightGrace(ServerPlayer player, int ticks) {
        // Negative durations are treated as 0; the deadline is read by shouldStopWeaponFlight and
        // the fall-immunity checks.
        player.getPersistentData().putLong(FLIGHT_GRACE_UNTIL_TAG, player.serverLevel().getGameTime() + Math.max(0, ticks));
    }

    private static boolean shouldStopWeaponFlight(ServerPlayer player) {
        long graceUntil = player.getPersistentData().getLong(FLIGHT_GRACE_UNTIL_TAG);
        // During grace flight never stops here; afterwards sneaking or touching the ground ends
        // it.
        if (player.serverLevel().getGameTime() <= graceUntil) return false;
        return player.isShiftKeyDown() || player.onGround();
    }
}
