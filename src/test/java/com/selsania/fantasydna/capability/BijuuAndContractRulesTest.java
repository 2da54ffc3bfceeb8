/*
 * Checks PlayerDna rules on bare objects with no game running: which beasts can be sealed and
 * which one stays selected, when chakra form holds, and how contract XP becomes levels and sage
 * mode. Each test reuses one PlayerDna, so every assert depends on the calls before it.
 */
package com.selsania.fantasydna.capability;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.selsania.fantasydna.bijuu.JinchurikiForm;
import com.selsania.fantasydna.item.SummoningContractType;

import org.junit.jupiter.api.Test;

/** Rules under jobs 25 and 39: sealed beasts and selection, forms, contract levels. */
class BijuuAndContractRulesTest {

    @Test
    void sealingKeepsAHeldBeastSelectedAndChakraFormNeedsNineOrTen() {
        PlayerDna data = new PlayerDna();
        // Beast numbers 0 and 11 are refused, leaving the mask empty, and jinchuriki cannot switch
        // on with nothing sealed.
        data.sealBijuu(0);
        data.sealBijuu(11);
        data.setJinchurikiActive(true);
        assertEquals(0, data.getSealedBijuuMask());
        assertFalse(data.isJinchurikiActive());

        data.sealBijuu(3);
        data.sealBijuu(7);
        // The first beast sealed stays selected; releasing it passes the selection to the beast
        // left, and with none left the selection reads 0 while the tail count reads 1.
        assertEquals(3, data.getSelectedBijuu());
        data.releaseBijuu(3);
        assertEquals(7, data.getSelectedBijuu());
        data.releaseBijuu(7);
        assertEquals(0, data.getSelectedBijuu());
        assertEquals(1, data.getJinchurikiTailCount());

        data.sealBijuu(9);
        data.sealBijuu(2);
        data.setJinchurikiLevel(3);
        data.setJinchurikiForm(JinchurikiForm.CHAKRA);
        assertEquals(JinchurikiForm.CHAKRA, data.getJinchurikiForm());
        // Chakra form held while beast 9, sealed first, was selected; selecting beast 2 drops it
        // to cloak and refuses it again, and unsealed beast 5 cannot be selected.
        data.setSelectedBijuu(2);
        assertEquals(JinchurikiForm.CLOAK, data.getJinchurikiForm());
        data.setJinchurikiForm(JinchurikiForm.CHAKRA);
        assertEquals(JinchurikiForm.CLOAK, data.getJinchurikiForm());
        data.setSelectedBijuu(5);
        assertEquals(2, data.getSelectedBijuu());
    }

    @Test
    void contractXpCarriesOverLevelsStopAtFiveAndLevelZeroTearsTheContractUp() {
        PlayerDna data = new PlayerDna();
        assertFalse(data.addSummoningContractXp(SummoningContractType.SNAKE, 50));
        data.signSummoningContract(SummoningContractType.SNAKE);
        assertFalse(data.signSummoningContract(SummoningContractType.SNAKE));
        assertFalse(data.addSummoningContractXp(SummoningContractType.SNAKE, 119));
        // Signing gives level 1: 119 is one short of the 120 for level 2, so 1 more levels up, 260
        // reaches level 3 and 5 carries over; true reports a level-up.
        assertTrue(data.addSummoningContractXp(SummoningContractType.SNAKE, 1 + 260 + 5));
        assertEquals(3, data.getSummoningContractLevel(SummoningContractType.SNAKE));
        assertEquals(5, data.getSummoningContractXp(SummoningContractType.SNAKE));
        assertFalse(data.unlockSageMode(SummoningContractType.SNAKE));
        data.addSummoningContractXp(SummoningContractType.SNAKE, 5000);
        // 5000 XP stops at level 5 with nothing kept; level 3 was too low for sage mode, and level
        // 5 unlocks it once.
        assertEquals(5, data.getSummoningContractLevel(SummoningContractType.SNAKE));
        assertEquals(0, data.getSummoningContractXp(SummoningContractType.SNAKE));
        assertTrue(data.unlockSageMode(SummoningContractType.SNAKE));
        assertFalse(data.unlockSageMode(SummoningContractType.SNAKE));
        assertTrue(data.hasUnlockedSkill("universal_sennin_mode"));
        assertFalse(data.hasUnlockedSkill("sage_shinsu_senju"));

        data.setSummoningContractLevel(SummoningContractType.WOOD_GOLEM, 5);
        assertTrue(data.unlockSageMode(SummoningContractType.WOOD_GOLEM));
        assertTrue(data.hasUnlockedSkill("sage_shinsu_senju"));
        assertEquals("snake", data.getSelectedSummon());
        data.setSummoningContractLevel(SummoningContractType.SNAKE, 0);
        // Level 0 removes the contract, its sage mode and the selected summon, which was snake as
        // the first contract signed.
        assertFalse(data.hasSummoningContract(SummoningContractType.SNAKE));
        assertFalse(data.hasSageMode(SummoningContractType.SNAKE));
        assertEquals("", data.getSelectedSummon());
    }
}
