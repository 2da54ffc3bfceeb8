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
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.entity.living.LivingHurtEvent;

import org.junit.jupiter.api.Test;

/** Job 12f-12i: casting Mutant, Witcher, Paladin and Wizard arts from the loadout keys. */
class ClassArtsCastTest extends ModGame {

    /** A fresh player of one class at a rank, standing still and looking along +Z. */
    private static PlayerDna caster(DnaTrait trait, int rank) {
        freshPlayer();
        freshWorld();
        player().setYRot(0);
        player().setXRot(0);
        player().setShiftKeyDown(false);
        PlayerDna data = dna();
        data.addTrait(trait);
        data.setLevel(trait, rank);
        return data;
    }

    private static IronGolem golemAhead(double distance) {
        IronGolem golem = EntityType.IRON_GOLEM.create(level());
        golem.moveTo(0.5, 64, 0.5 + distance, 180, 0);
        level().addFreshEntity(golem);
        return golem;
    }

    private static long vfx(JutsuVfxEntity.Kind kind) {
        return level().getAllEntities().stream()
                .filter(e -> e instanceof JutsuVfxEntity fx && fx.kind() == kind && fx.isAlive()).count();
    }

    private static float hurtAmount(float amount) {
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
        assertEquals(84, data.getMana());
        assertEquals(10, data.getXp(DnaTrait.MUTANT));
        assertEquals(220, data.getSkillCooldown("mutant_speed_down"));
        assertEquals(220, ClientDnaData.get().getSkillCooldown("mutant_speed_down"));

        data.setEnergy(100);
        press(ClientEvents.SKILL_1);
        assertEquals(3, player().getEffect(MobEffects.MOVEMENT_SPEED).getAmplifier());
        assertEquals(94, data.getMana());

        // Slow Field is cooling down: nothing is spent.
        data.setEnergy(100);
        press(ClientEvents.SKILL_2);
        assertEquals(100, data.getMana());
        assertEquals(20, data.getXp(DnaTrait.MUTANT));
    }

    @Test
    void witcherQuenShieldsTheCasterAndAxiiWithoutTargetRefunds() {
        PlayerDna data = caster(DnaTrait.WITCHER, 3);
        data.unlockSkill("witcher_axii");
        data.setLoadoutSkill(0, "witcher_quen");
        data.setLoadoutSkill(1, "witcher_axii");

        press(ClientEvents.SKILL_1);
        assertEquals(80, data.getMana());
        // A rank 1 sign at clan level 3 cools down 0.6 times as long.
        assertEquals(120, data.getSkillCooldown("witcher_quen"));
        assertTrue(player().hasEffect(MobEffects.ABSORPTION));
        GAME.tick(3);
        assertEquals(1, vfx(JutsuVfxEntity.Kind.QUEN_SHIELD));
        assertEquals(4.0F, hurtAmount(10.0F), 1.0E-4);

        data.setEnergy(100);
        press(ClientEvents.SKILL_2);
        assertEquals(100, data.getMana());
        assertFalse(data.isSkillOnCooldown("witcher_axii"));
        assertEquals(10, data.getXp(DnaTrait.WITCHER));
    }

    @Test
    void paladinAvatarBlessesTheCasterUnderADome() {
        PlayerDna data = caster(DnaTrait.PALADIN, 5);
        data.unlockSkill("paladin_avatar");
        data.setLoadoutSkill(0, "paladin_smite");
        data.setLoadoutSkill(3, "paladin_avatar");

        press(ClientEvents.SKILL_4);
        assertEquals(30, data.getMana());
        assertEquals(20, data.getXp(DnaTrait.PALADIN));
        assertEquals(1400, ClientDnaData.get().getSkillCooldown("paladin_avatar"));
        assertEquals(2, player().getEffect(MobEffects.DAMAGE_RESISTANCE).getAmplifier());
        GAME.tick(3);
        assertEquals(1, vfx(JutsuVfxEntity.Kind.AVATAR_HALO));
        assertEquals(1, vfx(JutsuVfxEntity.Kind.AEGIS_DOME));

        // Smite costs 16: with 10 mana it is refused and does not cool down.
        data.setEnergy(10);
        IronGolem golem = golemAhead(6);
        press(ClientEvents.SKILL_1);
        assertEquals(golem.getMaxHealth(), golem.getHealth());
        assertFalse(data.isSkillOnCooldown("paladin_smite"));

        data.setEnergy(100);
        press(ClientEvents.SKILL_1);
        assertEquals(golem.getMaxHealth() - 11.0F, golem.getHealth());
        assertEquals(84, data.getMana());
    }

    @Test
    void wizardMissilesStrikeAndTheArcaneShieldHolds() {
        PlayerDna data = caster(DnaTrait.WIZARD, 3);
        data.unlockSkill("wizard_arcane_shield");
        data.setLoadoutSkill(0, "wizard_magic_missile");
        data.setLoadoutSkill(1, "wizard_arcane_shield");
        IronGolem golem = golemAhead(5);

        press(ClientEvents.SKILL_1);
        assertEquals(golem.getMaxHealth() - 12.0F, golem.getHealth());
        assertEquals(90, data.getMana());
        assertEquals(36, ClientDnaData.get().getSkillCooldown("wizard_magic_missile"));

        data.setEnergy(100);
        press(ClientEvents.SKILL_2);
        assertEquals(72, data.getMana());
        assertEquals(2, player().getEffect(MobEffects.ABSORPTION).getAmplifier());
        GAME.tick(3);
        assertEquals(1, vfx(JutsuVfxEntity.Kind.QUEN_SHIELD));
        assertEquals(3.5F, hurtAmount(10.0F), 1.0E-4);

        // The missile is still cooling down.
        data.setEnergy(100);
        press(ClientEvents.SKILL_1);
        assertEquals(100, data.getMana());
        assertEquals(golem.getMaxHealth() - 12.0F, golem.getHealth());
    }
}
