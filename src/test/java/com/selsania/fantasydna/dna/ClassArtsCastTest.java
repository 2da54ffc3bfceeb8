/*
 * Casts Mutant, Witcher, Paladin and Wizard arts through the loadout keys and checks mana, XP,
 * cooldowns, effects, effect entities and damage taken. Loadout slot 0 fires SKILL_1, slot 1
 * SKILL_2, slot 3 SKILL_4 and slot 4 SKILL_TOGGLE. caster gives each test a fresh player and world
 * facing +Z, golemAhead places targets on that line, and vfx counts live effect entities near the
 * player. lastCast reads the id recorded before an art's effect runs, so a refused cast can be
 * told apart from one that was never recorded. hurtAmount posts a hurt event and returns the
 * amount left after the mod's guards.
 */
package com.selsania.fantasydna.dna;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.selsania.fantasydna.ModGame;
import com.selsania.fantasydna.capability.DnaTrait;
import com.selsania.fantasydna.capability.PlayerDna;
import com.selsania.fantasydna.client.ClientDnaData;
import com.selsania.fantasydna.client.ClientEvents;
import com.selsania.fantasydna.entity.JutsuVfxEntity;

import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.animal.IronGolem;
import net.minecraft.world.entity.animal.Wolf;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.entity.living.LivingHurtEvent;

import org.junit.jupiter.api.Test;

/** Job 12f-12i: casting Mutant, Witcher, Paladin and Wizard arts from the loadout keys. */
class ClassArtsCastTest extends ModGame {

    /** A fresh player of one class at a rank, standing still and looking along +Z. */
    private static PlayerDna caster(DnaTrait trait, int rank) {
        freshPlayer();
        freshWorld();
        // Yaw 0 with pitch 0 looks along +Z, which is where golemAhead puts targets.
        player().setYRot(0);
        player().setXRot(0);
        // Sneaking changes some casts, as with grow and Shapeshift, so each test starts upright.
        player().setShiftKeyDown(false);
        PlayerDna data = dna();
        data.addTrait(trait);
        data.setLevel(trait, rank);
        return data;
    }

    private static IronGolem golemAhead(double distance) {
        IronGolem golem = EntityType.IRON_GOLEM.create(level());
        // Puts the golem on the player's line, distance blocks ahead of x 0.5, z 0.5, with yaw 180
        // so it faces back toward the player.
        golem.moveTo(0.5, 64, 0.5 + distance, 180, 0);
        level().addFreshEntity(golem);
        return golem;
    }

    private static long vfx(JutsuVfxEntity.Kind kind) {
        // Counts only live entities of the given kind within 8 blocks of the player's box.
        return level().getEntitiesOfClass(JutsuVfxEntity.class, player().getBoundingBox().inflate(8),
                fx -> fx.kind() == kind && fx.isAlive()).size();
    }

    /** The skill the mod last recorded as cast (before its effect ran). */
    private static String lastCast() {
        return player().getPersistentData().getString("fantasydnaLastSkillId");
    }

    private static float hurtAmount(float amount) {
        // Each call spawns a new golem 2 blocks ahead as the attacker, and that golem stays in the
        // world.
        LivingHurtEvent event = new LivingHurtEvent(player(), player().damageSources().mobAttack(golemAhead(2)), amount);
        MinecraftForge.EVENT_BUS.post(event);
        return event.getAmount();
    }

    @Test
    void mutantArtsSlowMobsAndSpeedTheCaster() {
        PlayerDna data = caster(DnaTrait.MUTANT, 2);
        data.setLoadoutSkill(0, "mutant_speed_up");
        data.setLoadoutSkill(1, "mutant_speed_down");
        IronGolem golem = golemAhead(3);

        press(ClientEvents.SKILL_2);
        assertEquals(4, golem.getEffect(MobEffects.MOVEMENT_SLOWDOWN).getAmplifier());
        // Slow Field costs 16 (100 to 84), gives 10 Mutant XP and sets a 220-tick cooldown,
        // already mirrored on the client.
        assertEquals(84, data.getMana());
        assertEquals(10, data.getXp(DnaTrait.MUTANT));
        assertEquals(220, data.getSkillCooldown("mutant_speed_down"));
        assertEquals(220, ClientDnaData.get().getSkillCooldown("mutant_speed_down"));

        data.setEnergy(100);
        press(ClientEvents.SKILL_1);
        assertEquals(3, player().getEffect(MobEffects.MOVEMENT_SPEED).getAmplifier());
        // Speed Up costs 6: mana was reset to 100, then 94.
        assertEquals(94, data.getMana());

        // Slow Field is cooling down: nothing is spent.
        data.setEnergy(100);
        press(ClientEvents.SKILL_2);
        assertEquals(100, data.getMana());
        // Nothing is spent and no XP is added; the 20 XP are 10 from each of the two earlier
        // casts.
        assertEquals(20, data.getXp(DnaTrait.MUTANT));
    }

    @Test
    void witcherQuenShieldsTheCasterAndAxiiWithoutTargetRefunds() {
        PlayerDna data = caster(DnaTrait.WITCHER, 3);
        data.unlockSkill("witcher_axii");
        data.setLoadoutSkill(0, "witcher_quen");
        data.setLoadoutSkill(1, "witcher_axii");

        press(ClientEvents.SKILL_1);
        // Quen costs 20 of 100 mana.
        assertEquals(80, data.getMana());
        // A rank 1 sign at clan level 3 cools down 0.6 times as long.
        assertEquals(120, data.getSkillCooldown("witcher_quen"));
        assertTrue(player().hasEffect(MobEffects.ABSORPTION));
        GAME.tick(3);
        assertEquals(1, vfx(JutsuVfxEntity.Kind.QUEN_SHIELD));
        // With the shield up, a 10-point hit comes through as 4.
        assertEquals(4.0F, hurtAmount(10.0F), 1.0E-4);

        freshWorld();
        data.setEnergy(100);
        press(ClientEvents.SKILL_2);
        assertEquals("witcher_axii", lastCast());
        // Axii with no target is still recorded as cast, but its mana is refunded and no cooldown
        // starts.
        assertEquals(100, data.getMana());
        assertFalse(data.isSkillOnCooldown("witcher_axii"));
        assertEquals(10, data.getXp(DnaTrait.WITCHER));

        // A mob 4 blocks ahead and about 4 degrees off the crosshair is charmed.
        IronGolem golem = golemAhead(4);
        // The golem sits 0.27 blocks to the side and 4 blocks ahead, about 3.9 degrees off the
        // line of sight.
        golem.moveTo(0.77, 64, 4.5, 180, 0);
        press(ClientEvents.SKILL_2);
        assertTrue(golem.hasEffect(MobEffects.CONFUSION));
        assertTrue(data.isSkillOnCooldown("witcher_axii"));
    }

    @Test
    void paladinAvatarBlessesTheCasterUnderADome() {
        PlayerDna data = caster(DnaTrait.PALADIN, 5);
        data.unlockSkill("paladin_avatar");
        data.setLoadoutSkill(0, "paladin_smite");
        data.setLoadoutSkill(3, "paladin_avatar");

        press(ClientEvents.SKILL_4);
        // Avatar costs 70 (100 to 30) and sets a 1400-tick cooldown; resistance amplifier 2 is
        // level III.
        assertEquals(30, data.getMana());
        // Rank 5 is the top rank, so the ultimate's 20 XP go to the permanent level only.
        assertEquals(20, data.getPermanentXp());
        assertEquals(1400, ClientDnaData.get().getSkillCooldown("paladin_avatar"));
        assertEquals(2, player().getEffect(MobEffects.DAMAGE_RESISTANCE).getAmplifier());
        GAME.tick(3);
        assertEquals(1, vfx(JutsuVfxEntity.Kind.AVATAR_HALO));
        assertEquals(1, vfx(JutsuVfxEntity.Kind.AEGIS_DOME));

        // Smite costs 16: with 10 mana it is refused and does not cool down.
        data.setEnergy(10);
        IronGolem golem = golemAhead(6);
        press(ClientEvents.SKILL_1);
        // The refused Smite left no record: the last cast is still Avatar.
        assertEquals("paladin_avatar", lastCast());
        assertEquals(golem.getMaxHealth(), golem.getHealth());
        assertFalse(data.isSkillOnCooldown("paladin_smite"));

        data.setEnergy(100);
        press(ClientEvents.SKILL_1);
        // Smite deals 11 and costs 16 (100 to 84).
        assertEquals(golem.getMaxHealth() - 11.0F, golem.getHealth());
        assertEquals(84, data.getMana());

        // Judgement's blast around its target spares the caster's own pet behind it.
        data.unlockSkill("paladin_judgement");
        data.setLoadoutSkill(1, "paladin_judgement");
        Wolf wolf = EntityType.WOLF.create(level());
        wolf.tame(player());
        // The tamed wolf stands at z 8.5, two blocks behind the golem at z 6.5.
        wolf.moveTo(0.5, 64, 8.5, 0, 0);
        level().addFreshEntity(wolf);
        float health = golem.getHealth();
        press(ClientEvents.SKILL_2);
        assertTrue(golem.getHealth() < health);
        assertEquals(wolf.getMaxHealth(), wolf.getHealth());
    }

    @Test
    void wizardMissilesStrikeAndTheArcaneShieldHolds() {
        PlayerDna data = caster(DnaTrait.WIZARD, 3);
        data.unlockSkill("wizard_arcane_shield");
        data.setLoadoutSkill(0, "wizard_magic_missile");
        data.setLoadoutSkill(1, "wizard_arcane_shield");
        IronGolem golem = golemAhead(5);

        press(ClientEvents.SKILL_1);
        // Magic Missile deals 12 to the golem 5 blocks ahead, costs 10 and cools down for 36
        // ticks.
        assertEquals(golem.getMaxHealth() - 12.0F, golem.getHealth());
        assertEquals(90, data.getMana());
        assertEquals(36, ClientDnaData.get().getSkillCooldown("wizard_magic_missile"));

        data.setEnergy(100);
        press(ClientEvents.SKILL_2);
        // Arcane Shield costs 28 of the 100 mana.
        assertEquals(72, data.getMana());
        assertEquals(2, player().getEffect(MobEffects.ABSORPTION).getAmplifier());
        GAME.tick(3);
        assertEquals(1, vfx(JutsuVfxEntity.Kind.QUEN_SHIELD));
        // Under the arcane shield a 10-point hit comes through as 3.5.
        assertEquals(3.5F, hurtAmount(10.0F), 1.0E-4);

        // The missile is still cooling down.
        data.setEnergy(100);
        press(ClientEvents.SKILL_1);
        assertEquals(100, data.getMana());
        assertEquals(golem.getMaxHealth() - 12.0F, golem.getHealth());
    }

    @Test
    void mutantSizeStacksToItsLimitsAndShapeshiftNeedsACapturedForm() {
        PlayerDna data = caster(DnaTrait.MUTANT, 3);
        data.unlockSkill("mutant_shapeshift");
        data.setLoadoutSkill(4, "mutant_shapeshift");
        // Each grow adds 0.54 from 1.0, so four steps reach 3.16 and the fifth stops at the 3.5
        // cap.
        float[] grown = {1.54F, 2.08F, 2.62F, 3.16F, 3.5F};
        for (float scale : grown) {
            MutantArts.grow(player(), level(), data);
            assertEquals(scale, data.getMutantScale(), 1.0E-4);
        }
        // Shrinking starts again from normal size and stops at the floor.
        for (float scale : new float[] {0.82F, 0.64F, 0.46F, 0.45F}) {
            MutantArts.shrink(player(), level(), data);
            assertEquals(scale, data.getMutantScale(), 1.0E-4);
        }
        player().setShiftKeyDown(true);
        MutantArts.grow(player(), level(), data);
        // A sneaking grow sets the scale back to 1.0 and removes the speed effect.
        assertEquals(1.0F, data.getMutantScale());
        assertFalse(player().hasEffect(MobEffects.MOVEMENT_SPEED));
        player().setShiftKeyDown(false);

        // No form captured: the cost comes back and Shapeshift does not cool down.
        press(ClientEvents.SKILL_TOGGLE);
        assertEquals("mutant_shapeshift", lastCast());
        assertEquals(100, data.getMana());
        assertFalse(data.isSkillOnCooldown("mutant_shapeshift"));

        data.captureEntityForm("minecraft:wolf");
        press(ClientEvents.SKILL_TOGGLE);
        assertTrue(ClientDnaData.get().isShapeshiftActive());
        // Shapeshift with a captured wolf form costs 30 of 100 mana.
        assertEquals(70, data.getMana());
        // Sneaking re-cast reverts at once, free, though Shapeshift is cooling down.
        player().setShiftKeyDown(true);
        press(ClientEvents.SKILL_TOGGLE);
        assertFalse(data.isShapeshiftActive());
        // Mana stays within 70 to 80, so the revert spends none.
        assertTrue(data.getMana() >= 70 && data.getMana() < 80);
        player().setShiftKeyDown(false);
    }

    @Test
    void guardsCutDamageUntilTheyLapse() {
        PlayerDna data = caster(DnaTrait.PALADIN, 2);
        data.setLoadoutSkill(4, "paladin_shield_stance");
        press(ClientEvents.SKILL_TOGGLE);
        assertTrue(ClientDnaData.get().isPaladinStanceActive());
        // With the stance on, a 10-point hit comes through as 4.
        assertEquals(4.0F, hurtAmount(10.0F), 1.0E-4);
        // The stance costs 6 mana a second and drops when the mana runs out.
        data.setEnergy(3);
        // Three mana cannot cover one second's upkeep of 6, so the stance ends within these 20
        // ticks.
        GAME.tick(20);
        assertFalse(data.isPaladinStanceActive());
        assertEquals(10.0F, hurtAmount(10.0F), 1.0E-4);

        data.addTrait(DnaTrait.WIZARD);
        data.setLevel(DnaTrait.WIZARD, 3);
        data.unlockSkill("wizard_arcane_shield");
        data.setLoadoutSkill(1, "wizard_arcane_shield");
        data.setEnergy(100);
        press(ClientEvents.SKILL_2);
        GAME.tick(159);
        // The arcane shield's effect entity is still present after 159 ticks.
        assertEquals(1, vfx(JutsuVfxEntity.Kind.QUEN_SHIELD));
        assertEquals(3.5F, hurtAmount(10.0F), 1.0E-4);
        GAME.tick(2);
        // Two ticks later the entity is gone and a 10-point hit lands in full.
        assertEquals(0, vfx(JutsuVfxEntity.Kind.QUEN_SHIELD));
        assertEquals(10.0F, hurtAmount(10.0F), 1.0E-4);
    }

    @Test
    void signsAndSpellsCoolFasterAsTheClanRises() {
        PlayerDna data = caster(DnaTrait.WITCHER, 3);
        data.addTrait(DnaTrait.MUTANT);
        data.setLevel(DnaTrait.MUTANT, 3);
        // Rank 1 arts cool 0.6 times as long from clan level 3, rank 2 arts from level 4.
        assertEquals(72, data.effectiveCooldown(DnaSkillRegistry.byId("witcher_aard")));
        assertEquals(300, data.effectiveCooldown(DnaSkillRegistry.byId("witcher_yrden")));
        assertEquals(220, data.effectiveCooldown(DnaSkillRegistry.byId("mutant_speed_down")));
        data.setLevel(DnaTrait.WITCHER, 4);
        // At Witcher level 4, Yrden drops to 180, which is 0.6 times 300.
        assertEquals(180, data.effectiveCooldown(DnaSkillRegistry.byId("witcher_yrden")));
        // Never below a quarter of the base.
        assertEquals(20, data.effectiveCooldown(DnaSkillRegistry.byId("mutant_speed_up")));
    }
}
