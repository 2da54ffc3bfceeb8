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
import com.selsania.fantasydna.registry.ModItems;

import net.minecraft.world.InteractionHand;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.animal.IronGolem;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;

import org.junit.jupiter.api.Test;

/** Job 12j: weapon arts cast from the loadout, gated on the weapon in hand. */
class WeaponArtsCastTest extends ModGame {

    /** A Tanri player (only Tanri may keep a divine weapon) with these arts in slots 0, 1, ... */
    private static PlayerDna wielder(String... skills) {
        freshPlayer();
        freshWorld();
        player().setYRot(0);
        player().setXRot(0);
        PlayerDna data = dna();
        data.addTrait(DnaTrait.TANRI);
        for (int slot = 0; slot < skills.length; slot++) {
            data.unlockSkill(skills[slot]);
            data.setLoadoutSkill(slot, skills[slot]);
        }
        return data;
    }

    private static void hold(Item item) {
        player().setItemInHand(InteractionHand.MAIN_HAND, new ItemStack(item));
    }

    /** The skill the mod last recorded as cast (before its effect ran). */
    private static String lastCast() {
        return player().getPersistentData().getString("fantasydnaLastSkillId");
    }

    private static long vfx(JutsuVfxEntity.Kind kind) {
        return level().getEntitiesOfClass(JutsuVfxEntity.class, player().getBoundingBox().inflate(12),
                fx -> fx.kind() == kind).size();
    }

    @Test
    void frostBindNeedsTheAxeInHandAndAFoe() {
        PlayerDna data = wielder("weapon_frost_bind");

        // No axe in hand.
        press(ClientEvents.SKILL_1);
        assertEquals("", lastCast());
        assertEquals(100, data.getMana());

        // The held axe binds itself on the tick; nothing is in sight, so the mana comes back and
        // the art does not cool down.
        hold(ModItems.LEVIATHAN_AXE.get());
        press(ClientEvents.SKILL_1);
        assertTrue(data.isLeviathanAxeBound());
        assertEquals("weapon_frost_bind", lastCast());
        assertEquals(100, data.getMana());
        assertFalse(data.isSkillOnCooldown("weapon_frost_bind"));

        IronGolem golem = EntityType.IRON_GOLEM.create(level());
        golem.moveTo(0.5, 64, 6.5, 180, 0);
        level().addFreshEntity(golem);
        press(ClientEvents.SKILL_1);
        assertEquals(golem.getMaxHealth() - 14.0F, golem.getHealth());
        assertEquals(3, golem.getEffect(MobEffects.MOVEMENT_SLOWDOWN).getAmplifier());
        assertEquals(1, vfx(JutsuVfxEntity.Kind.FROST_DOME));
        assertEquals(70, data.getMana());
        assertEquals(10, data.getXp(DnaTrait.TANRI));
        assertEquals(260, ClientDnaData.get().getSkillCooldown("weapon_frost_bind"));
    }

    @Test
    void chaosAndDraupnirArtsCheckTheHeldWeapon() {
        PlayerDna data = wielder("weapon_chaos_meteor", "weapon_emerald_nova");
        data.unlockSkill("weapon_spartan_rage");
        data.setLoadoutSkill(4, "weapon_spartan_rage");

        // Empty hands: neither the blade's nor the spear's arts go off.
        press(ClientEvents.SKILL_1);
        press(ClientEvents.SKILL_2);
        press(ClientEvents.SKILL_TOGGLE);
        assertEquals("", lastCast());
        assertEquals(100, data.getMana());
        assertFalse(data.isSpartanRageActive());
        assertEquals(0, player().getPersistentData().getInt("fantasydnaMeteorTicks"));

        // The spear is held, but no spear of the player's is planted: the cost is refunded.
        hold(ModItems.DRAUPNIR_SPEAR.get());
        press(ClientEvents.SKILL_2);
        assertEquals("weapon_emerald_nova", lastCast());
        assertEquals(100, data.getMana());
        assertFalse(data.isSkillOnCooldown("weapon_emerald_nova"));

        hold(ModItems.BLADE_OF_CHAOS.get());
        press(ClientEvents.SKILL_TOGGLE);
        assertTrue(data.isSpartanRageActive());
        assertTrue(ClientDnaData.get().isSpartanRageActive());
        GAME.tick();
        assertEquals(1, vfx(JutsuVfxEntity.Kind.RAGE_AURA));
        press(ClientEvents.SKILL_1);
        assertTrue(player().getPersistentData().getInt("fantasydnaMeteorTicks") > 0);
        assertTrue(data.isSkillOnCooldown("weapon_chaos_meteor"));
    }
}
