package com.selsania.fantasydna.event;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.selsania.fantasydna.ModGame;
import com.selsania.fantasydna.capability.DnaTrait;
import com.selsania.fantasydna.capability.SharinganStage;
import com.selsania.fantasydna.client.ClientEvents;
import com.selsania.fantasydna.core.Ids;
import com.selsania.fantasydna.entity.RogueNinjaEntity;
import com.selsania.fantasydna.registry.ModEntities;
import com.selsania.fantasydna.registry.ModItems;

import net.minecraft.client.DeltaTracker;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.renderer.CountingBufferSource;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.item.ItemStack;

import org.junit.jupiter.api.Test;

/** Job 43: combat rules, Kotoamatsukami and the Spartan Rage death save. */
class CombatRulesTest extends ModGame {

    @Test
    void spartanRageSpendsManaToSurviveAKillingBlowAndFlashesOmega() {
        freshPlayer();
        dna().addTrait(DnaTrait.TANRI);
        dna().unlockSkill("weapon_spartan_rage");
        dna().setLoadoutSkill(4, "weapon_spartan_rage");
        // Without the Blade of Chaos in hand the rage does not start.
        press(ClientEvents.SKILL_TOGGLE);
        assertFalse(dna().isSpartanRageActive());
        give(new ItemStack(ModItems.BLADE_OF_CHAOS.get()));
        press(ClientEvents.SKILL_TOGGLE);
        assertTrue(dna().isSpartanRageActive());

        int mana = dna().getMana();
        assertTrue(mana >= 50, "mana " + mana);
        player().hurt(level().damageSources().magic(), 1000.0F);
        assertTrue(player().isAlive());
        assertEquals(Math.max(8.0F, player().getMaxHealth() * 0.3F), player().getHealth());
        assertEquals(mana - 50, dna().getMana());
        assertTrue(player().hasEffect(MobEffects.REGENERATION) && player().hasEffect(MobEffects.ABSORPTION)
                && player().hasEffect(MobEffects.FIRE_RESISTANCE));

        // The client shows the Ω on its HUD.
        GuiGraphics hud = new GuiGraphics(mc(), new CountingBufferSource());
        GAME.hud.getLayers().get(Ids.mod("hud")).render(hud, DeltaTracker.ZERO);
        assertTrue(hud.drawnStrings().contains("Ω"), hud.drawnStrings().toString());
    }

    @Test
    void allyImmunityAndBonusRulesShapeEveryHit() {
        freshPlayer();
        freshWorld();
        RogueNinjaEntity ninja = ninja(3);
        // A Sharingan in use adds 15% to the player's hits.
        dna().addTrait(DnaTrait.UCHIHA);
        dna().setEyeStage(SharinganStage.TOMOE_1);
        dna().setEyePowerActive(true);
        hit(ninja, player().damageSources().playerAttack(player()), 10.0F);
        assertEquals(26.0F - 11.5F, ninja.getHealth(), 0.01F);

        // The player's Edo summons are allies: neither can hurt the other.
        RogueNinjaEntity edo = ninja(-3);
        edo.getPersistentData().putUUID("fantasydnaEdoOwner", player().getUUID());
        hit(edo, player().damageSources().playerAttack(player()), 5.0F);
        assertEquals(26.0F, edo.getHealth());
        float full = player().getHealth();
        hit(player(), player().damageSources().mobAttack(edo), 5.0F);
        assertEquals(full, player().getHealth());

        // A confused mob cannot hurt players; the Blade of Chaos makes its wielder fireproof.
        ninja.addEffect(new MobEffectInstance(MobEffects.CONFUSION, 100));
        hit(player(), player().damageSources().mobAttack(ninja), 5.0F);
        give(new ItemStack(ModItems.BLADE_OF_CHAOS.get()));
        hit(player(), player().damageSources().onFire(), 5.0F);
        assertEquals(full, player().getHealth());

        // Kamui phase turns every attack aside.
        dna().activateKamuiSlip(40);
        assertFalse(hit(player(), player().damageSources().magic(), 5.0F));
        dna().breakKamui();

        // Kotoamatsukami: the mob turns on another near it and can no longer touch its caster.
        ninja.removeAllEffects();
        RogueNinjaEntity other = ninja(8);
        DnaGameplayEvents.applyKotoamatsukami(player(), ninja, 200);
        GAME.tick(10);
        assertSame(other, ninja.getTarget());
        hit(player(), player().damageSources().mobAttack(ninja), 5.0F);
        assertEquals(full, player().getHealth());

        // Without those rules the same blow lands.
        hit(player(), player().damageSources().mobAttack(other), 5.0F);
        assertEquals(full - 5.0F, player().getHealth());
    }

    /** A hit landing after the victim's hurt cooldown, as blows spaced apart in a fight do. */
    private static boolean hit(LivingEntity victim, DamageSource source, float amount) {
        victim.invulnerableTime = 0;
        return victim.hurt(source, amount);
    }

    private static RogueNinjaEntity ninja(int x) {
        RogueNinjaEntity ninja = ModEntities.ROGUE_NINJA.get().create(level());
        ninja.moveTo(x + 0.5, 64, 3.5, 0, 0);
        level().addFreshEntity(ninja);
        return ninja;
    }
}
