/*
 * Casts the summoning skills by pressing loadout keys on a prepared player, then checks the world
 * for spawned entities and checks mana, permanent XP and cooldowns. summoner() builds the caster
 * with both skills slotted, zetsuAhead() places the White Zetsu vessel that Edo Tensei consumes,
 * and summons() gathers the living contract beasts near the player. The first test follows one
 * successful cast of each skill. The second test covers the refusals, the cost of a level 5
 * contract, and the cost of raising a Wither.
 */
package com.selsania.fantasydna.network;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.selsania.fantasydna.ModGame;
import com.selsania.fantasydna.capability.DnaTrait;
import com.selsania.fantasydna.capability.PlayerDna;
import com.selsania.fantasydna.client.ClientDnaData;
import com.selsania.fantasydna.client.ClientEvents;
import com.selsania.fantasydna.entity.ContractSummonEntity;
import com.selsania.fantasydna.entity.WhiteZetsuEntity;
import com.selsania.fantasydna.item.SummoningContractType;
import com.selsania.fantasydna.registry.ModEntities;

import java.util.List;

import net.minecraft.world.entity.animal.IronGolem;

import org.junit.jupiter.api.Test;

/** Job 12k: Kuchiyose and Edo Tensei cast from the loadout keys. */
class SummonCastTest extends ModGame {

    /** A rank-5 caster looking along +Z with Kuchiyose in slot 0 and Edo Tensei in slot 3. */
    private static PlayerDna summoner() {
        freshPlayer();
        freshWorld();
        player().setYRot(0);
        player().setXRot(0);
        PlayerDna data = dna();
        data.addTrait(DnaTrait.WITCHER);
        data.setLevel(DnaTrait.WITCHER, 5);
        data.unlockSkill("universal_kuchiyose");
        data.unlockSkill("universal_edo_tensei");
        // Slot 0 is cast with ClientEvents.SKILL_1 and slot 3 with SKILL_4 in both tests.
        data.setLoadoutSkill(0, "universal_kuchiyose");
        data.setLoadoutSkill(3, "universal_edo_tensei");
        return data;
    }

    private static WhiteZetsuEntity zetsuAhead() {
        WhiteZetsuEntity zetsu = ModEntities.WHITE_ZETSU.get().create(level());
        // Placed four blocks in front of the player at z 4.5, with yaw 180 so it faces back toward
        // the caster.
        zetsu.moveTo(0.5, 64, 4.5, 180, 0);
        level().addFreshEntity(zetsu);
        return zetsu;
    }

    private static List<ContractSummonEntity> summons() {
        // Only living beasts within 16 blocks are counted, so a replaced beast that is no longer
        // alive drops out of the list.
        return level().getEntitiesOfClass(ContractSummonEntity.class, player().getBoundingBox().inflate(16), e -> e.isAlive());
    }

    @Test
    void edoTenseiRaisesAKillAndKuchiyoseCallsTheContractBeast() {
        PlayerDna data = summoner();
        // Edo Tensei raises a recorded kill; the iron golem is looked for within one block of the
        // consumed Zetsu.
        data.recordEdoKill("minecraft:iron_golem");
        WhiteZetsuEntity zetsu = zetsuAhead();
        press(ClientEvents.SKILL_4);
        assertFalse(zetsu.isAlive());
        List<IronGolem> raised = level().getEntitiesOfClass(IronGolem.class, zetsu.getBoundingBox().inflate(1), e -> true);
        assertEquals(1, raised.size());
        assertEquals("Edo iron_golem", raised.get(0).getName().getString());
        assertEquals(player().getUUID(), raised.get(0).getPersistentData().getUUID("fantasydnaEdoOwner"));
        // After this cast mana is 0 and permanent XP is 20; the cooldown of 1800 is read from the
        // client mirror, which shows it was synced.
        assertEquals(0, data.getMana());
        assertEquals(20, data.getPermanentXp());
        assertEquals(1800, ClientDnaData.get().getSkillCooldown("universal_edo_tensei"));

        data.signSummoningContract(SummoningContractType.TOAD);
        data.setEnergy(100);
        press(ClientEvents.SKILL_1);
        assertEquals(1, summons().size());
        assertEquals(SummoningContractType.TOAD, summons().get(0).getContractType());
        // The toad costs 35 of the 100 set, leaving 65, and permanent XP rises by 10, from 20 to
        // 30.
        assertEquals(65, data.getMana());
        assertEquals(700, data.getSkillCooldown("universal_kuchiyose"));
        assertEquals(30, data.getPermanentXp());
    }

    @Test
    void summonsNeedAContractManaAndAZetsuVessel() {
        PlayerDna data = summoner();
        // No contract yet, then a contract but too little mana for the toad's 35.
        press(ClientEvents.SKILL_1);
        data.signSummoningContract(SummoningContractType.TOAD);
        data.setEnergy(20);
        press(ClientEvents.SKILL_1);
        assertTrue(summons().isEmpty());
        // A refused cast spends no mana and starts no cooldown, so the next attempt can go
        // straight through.
        assertTrue(data.getMana() >= 20);
        assertFalse(data.isSkillOnCooldown("universal_kuchiyose"));

        // A level 5 contract costs 35 + 4 * 8 + 20 and calls a stronger beast, replacing the last one.
        data.setSummoningContractLevel(SummoningContractType.TOAD, 5);
        // 35 + 4 * 8 + 20 = 87, so 100 mana leaves 13 after the cast.
        data.setEnergy(100);
        press(ClientEvents.SKILL_1);
        // The cooldown is reset so that a second cast goes through; that cast replaces the first
        // beast, leaving one summon with 160 max health.
        data.setSkillCooldown("universal_kuchiyose", 0);
        data.setEnergy(100);
        press(ClientEvents.SKILL_1);
        assertEquals(1, summons().size());
        assertEquals(13, data.getMana());
        assertEquals(160.0F, summons().get(0).getMaxHealth());

        // Edo Tensei: no kill to raise, then no Zetsu vessel in sight (refunded).
        freshWorld();
        data.setEnergy(100);
        press(ClientEvents.SKILL_4);
        data.recordEdoKill("minecraft:iron_golem");
        press(ClientEvents.SKILL_4);
        // The refused cast still records its id as the last skill used, while mana stays at 100
        // and no cooldown starts.
        assertEquals("universal_edo_tensei", player().getPersistentData().getString("fantasydnaLastSkillId"));
        assertEquals(100, data.getMana());
        assertFalse(data.isSkillOnCooldown("universal_edo_tensei"));
        // A Wither costs 350: refused with 100 mana, raised with 400.
        data.recordEdoKill("minecraft:wither");
        data.setSelectedEdoSummon("minecraft:wither");
        WhiteZetsuEntity zetsu = zetsuAhead();
        press(ClientEvents.SKILL_4);
        assertTrue(zetsu.isAlive());
        assertFalse(data.isSkillOnCooldown("universal_edo_tensei"));
        // Raises mana from 100 to 400, so the Wither's cost of 350 leaves 50.
        data.addBaseMana(300);
        press(ClientEvents.SKILL_4);
        assertFalse(zetsu.isAlive());
        assertEquals(50, data.getMana());
    }
}
