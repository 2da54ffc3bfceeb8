/*
 * Checks combat rules in three tests. The first spends mana through Spartan Rage to survive a
 * killing blow and looks for the Omega glyph in the mod's HUD layer. The second shapes each hit:
 * the Sharingan bonus, Edo owner and summon immunity, confused mobs, the Blade of Chaos
 * fireproofing and Kotoamatsukami. The third covers fall damage measured from the peak, hay and
 * jump boost, removal of survival flight, and the Kamui phase with its exit grace. hit clears the
 * hurt cooldown before each blow, and fall lifts the player and drops them one block a tick, so
 * every damage number comes from one known fall height.
 */
package com.selsania.fantasydna.event;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.selsania.fantasydna.ModGame;
import com.selsania.fantasydna.capability.DnaTrait;
import com.selsania.fantasydna.capability.SharinganStage;
import com.selsania.fantasydna.client.ClientEvents;
import com.selsania.fantasydna.core.Ids;
import com.selsania.fantasydna.entity.KamuiVortexEntity;
import com.selsania.fantasydna.entity.RogueNinjaEntity;
import com.selsania.fantasydna.registry.ModEntities;
import com.selsania.fantasydna.registry.ModItems;

import net.minecraft.client.DeltaTracker;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.renderer.CountingBufferSource;
import net.minecraft.core.BlockPos;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.MoverType;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.phys.Vec3;

import org.junit.jupiter.api.Test;

/** Jobs 43 and 45: combat rules and the Spartan Rage save; fall damage, flight and Kamui. */
class CombatRulesTest extends ModGame {

    @Test
    void spartanRageSpendsManaToSurviveAKillingBlowAndFlashesOmega() {
        freshPlayer();
        dna().addTrait(DnaTrait.TANRI);
        dna().unlockSkill("weapon_spartan_rage");
        dna().setLoadoutSkill(4, "weapon_spartan_rage");
        // Toggling without the blade in hand fails, then succeeds once it is given.
        press(ClientEvents.SKILL_TOGGLE);
        assertFalse(dna().isSpartanRageActive(), "needs the Blade of Chaos in hand");
        give(new ItemStack(ModItems.BLADE_OF_CHAOS.get()));
        press(ClientEvents.SKILL_TOGGLE);
        assertTrue(dna().isSpartanRageActive());
        int mana = dna().getMana();
        player().hurt(level().damageSources().magic(), 1000.0F);
        assertTrue(player().isAlive());
        // For a 20-health player, 30% is 6, so the floor of 8 applies. The save costs exactly 50
        // mana.
        assertEquals(Math.max(8.0F, player().getMaxHealth() * 0.3F), player().getHealth());
        assertEquals(mana - 50, dna().getMana());
        assertTrue(player().hasEffect(MobEffects.REGENERATION) && player().hasEffect(MobEffects.FIRE_RESISTANCE));
        GuiGraphics hud = new GuiGraphics(mc(), new CountingBufferSource());
        // The HUD layer is rendered into a counting buffer and its drawn strings are searched for
        // the Omega glyph.
        GAME.hud.getLayers().get(Ids.mod("hud")).render(hud, DeltaTracker.ZERO);
        assertTrue(hud.drawnStrings().contains("Ω"), hud.drawnStrings().toString());
        GAME.tick(50);
    }

    @Test
    void allyImmunityBonusAndKotoamatsukamiRulesShapeEveryHit() {
        freshPlayer();
        // A Sharingan in use adds 15% to the player's hits.
        RogueNinjaEntity ninja = ninja(3);
        dna().addTrait(DnaTrait.UCHIHA);
        dna().setEyeStage(SharinganStage.TOMOE_1);
        dna().setEyePowerActive(true);
        hit(ninja, player().damageSources().playerAttack(player()), 10.0F);
        // 10 raised by 15% is 11.5, leaving the 26-health ninja at 14.5.
        assertEquals(26.0F - 11.5F, ninja.getHealth(), 0.01F);
        // The player's Edo summons and he cannot hurt each other.
        RogueNinjaEntity edo = ninja(-3);
        edo.getPersistentData().putUUID("fantasydnaEdoOwner", player().getUUID());
        hit(edo, player().damageSources().playerAttack(player()), 5.0F);
        assertEquals(26.0F, edo.getHealth());
        // This full health is checked only after the Edo blow, the confused blow and the fire
        // blow, so all three had to deal nothing.
        float full = player().getHealth();
        hit(player(), player().damageSources().mobAttack(edo), 5.0F);
        // A confused mob cannot hurt players; the Blade of Chaos makes its wielder fireproof.
        ninja.addEffect(new MobEffectInstance(MobEffects.CONFUSION, 100));
        hit(player(), player().damageSources().mobAttack(ninja), 5.0F);
        give(new ItemStack(ModItems.BLADE_OF_CHAOS.get()));
        hit(player(), player().damageSources().onFire(), 5.0F);
        assertEquals(full, player().getHealth());
        // Kotoamatsukami: the mob turns on another near it and can no longer touch its caster.
        ninja.removeAllEffects();
        RogueNinjaEntity other = ninja(8);
        DnaGameplayEvents.applyKotoamatsukami(player(), ninja, 200);
        GAME.tick(10);
        // The charmed ninja turns on the nearest other mob, 5 blocks away at x 8.5; the other
        // ninja's blow lands for the full 5.
        assertSame(other, ninja.getTarget());
        hit(player(), player().damageSources().mobAttack(ninja), 5.0F);
        assertEquals(full, player().getHealth());
        hit(player(), player().damageSources().mobAttack(other), 5.0F);
        assertEquals(full - 5.0F, player().getHealth());
    }

    @Test
    void fallsHurtFromTheirPeakUnlessSoftenedOrPhasedAndFlightNeedsAReason() {
        freshPlayer();
        float full = player().getHealth();
        fall(10);
        // 10 blocks minus 3 free blocks gives 7. Hay takes it all, and Jump Boost II takes off two
        // more, leaving 5.
        assertEquals(full - 7.0F, player().getHealth(), "one point per block beyond three, once");
        player().setHealth(full);
        level().setBlock(new BlockPos(0, 63, 0), Blocks.HAY_BLOCK.defaultBlockState(), 3);
        fall(10);
        level().setBlock(new BlockPos(0, 63, 0), Blocks.AIR.defaultBlockState(), 3);
        assertEquals(full, player().getHealth());
        player().addEffect(new MobEffectInstance(MobEffects.JUMP, 200, 1));
        fall(10);
        assertEquals(full - 5.0F, player().getHealth());
        player().setHealth(full);
        player().getAbilities().mayfly = true;
        GAME.tick();
        assertFalse(player().getAbilities().mayfly, "survival flight without a reason is taken away");
        // In Kamui attacks pass through, falls do no harm and mobs lose sight of the player; leaving
        // it opens a vortex and a grace in which a fall is still harmless.
        RogueNinjaEntity ninja = ninja(6);
        ninja.setTarget(player());
        dna().activateKamuiSlip(40);
        assertFalse(hit(player(), player().damageSources().mobAttack(ninja), 5.0F));
        // fall takes 13 ticks (1 + 1 + 10 + 1), so with the 30 below the 40-tick slip has run out
        // before the vortex check, while the fall after it still hurts nothing.
        fall(10);
        assertEquals(full, player().getHealth());
        assertNull(ninja.getTarget());
        GAME.tick(30);
        assertFalse(DnaGameplayEvents.isKamuiPhased(player()));
        assertEquals(1, level().getEntitiesOfClass(KamuiVortexEntity.class, player().getBoundingBox().inflate(3)).size());
        fall(10);
        assertEquals(full, player().getHealth());
    }

    /** A hit landing after the victim's hurt cooldown, as blows spaced apart in a fight do. */
    private static boolean hit(LivingEntity victim, DamageSource source, float amount) {
        // Clears vanilla's post-hurt immunity, which would otherwise swallow hits that come within
        // a few ticks of each other.
        victim.invulnerableTime = 0;
        return victim.hurt(source, amount);
    }

    private static RogueNinjaEntity ninja(int x) {
        RogueNinjaEntity ninja = ModEntities.ROGUE_NINJA.get().create(level());
        ninja.moveTo(x + 0.5, 64, 3.5, 0, 0);
        level().addFreshEntity(ninja);
        return ninja;
    }

    /** From the ground the player is lifted {@code blocks} up, drops a block a tick and lands. */
    private static void fall(int blocks) {
        player().setOnGround(true);
        // A grounded tick first resets any fall state; then the lift puts the peak at 64 + blocks,
        // and the drops of one block a tick end the fall on the y 64 floor, so the fall height is
        // exactly blocks.
        GAME.tick();
        player().teleportTo(0.5, 64 + blocks, 0.5);
        player().setOnGround(false);
        GAME.tick();
        for (int i = 0; i < blocks; i++) {
            player().move(MoverType.SELF, new Vec3(0, -1, 0));
            GAME.tick();
        }
        player().setOnGround(true);
        GAME.tick();
    }
}
