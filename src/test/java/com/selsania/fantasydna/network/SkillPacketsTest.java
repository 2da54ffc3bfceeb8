/*
 * Drives the server's handling of the skill-screen packets by sending each one through
 * ModNetwork.sendToServer. It then reads the outcome back from PlayerDna, from the messages the
 * player received and from the ClientDnaData mirror. One test covers where a selected skill may go
 * in the five-slot loadout and which selections are refused. The other covers how each option
 * packet is clamped to what the player has unlocked, and how a request for a mode that is not
 * unlocked is ignored. Each test starts from freshPlayer() and sets up its own unlocks.
 */
package com.selsania.fantasydna.network;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.selsania.fantasydna.ModGame;
import com.selsania.fantasydna.capability.PlayerDna;
import com.selsania.fantasydna.client.ClientDnaData;

import java.util.List;

import org.junit.jupiter.api.Test;

/**
 * The server's rules for what the DnaScreen sends (jobs 11 and 13): every packet goes through the channel
 * as the client sends it, so each is encoded and decoded on the way.
 */
class SkillPacketsTest extends ModGame {

    @Test
    void selectSkillKeepsTheSlotRules() {
        freshPlayer();
        for (String id : List.of("universal_rasengan", "universal_gedo_mazo", "eye_chibaku_tensei", "universal_jinchuriki",
                "passive_dash", "uchiha_fireball")) {
            dna().unlockSkill(id);
        }
        // Slot 0 refuses Gedo Mazo with a message and stays empty; the same skill sent next
        // through AUTO_SLOT ends up in slot 3, as the expected array shows.
        select(0, "universal_gedo_mazo");
        assertEquals("", dna().getLoadoutSkill(0));
        assertTrue(messages().contains("That skill cannot go in this slot."), messages().toString());
        select(SelectSkillPacket.AUTO_SLOT, "universal_gedo_mazo");
        select(0, "eye_chibaku_tensei");
        select(4, "universal_jinchuriki");
        // Slot 4 already holds Jinchuriki and keeps it, so Rasengan sent straight to slot 4 is not
        // placed there.
        select(4, "universal_rasengan");
        // Sent twice through AUTO_SLOT, Rasengan fills slot 1 only once and slot 2 stays empty, so
        // a skill already in the loadout is not added again.
        select(SelectSkillPacket.AUTO_SLOT, "universal_rasengan");
        select(SelectSkillPacket.AUTO_SLOT, "universal_rasengan");
        String[] expected = {"eye_chibaku_tensei", "universal_rasengan", "", "universal_gedo_mazo", "universal_jinchuriki"};
        assertArrayEquals(expected, dna().getLoadout());

        // Refused: a passive, a slot out of range, a skill not learned, a clan skill without the clan's DNA.
        player().getReceivedMessages().clear();
        select(2, "passive_dash");
        select(5, "universal_rasengan");
        // A passive skill and slot 5, one past the last index, are both dropped without any
        // message.
        assertEquals(List.of(), messages());
        select(2, "universal_kirin");
        select(2, "uchiha_fireball");
        // An unlearned skill and a clan skill without the clan's DNA give the same locked message,
        // one each.
        assertEquals(List.of("That skill is locked.", "That skill is locked."), messages());
        assertArrayEquals(expected, dna().getLoadout());
        // The client mirror matches the server loadout, so the accepted selections were also
        // synced to the client.
        assertArrayEquals(expected, ClientDnaData.get().getLoadout());
    }

    @Test
    void optionValuesAreClampedToWhatIsUnlocked() {
        freshPlayer();
        PlayerDna data = dna();
        // These upgrades set the ceilings the option packets are clamped to; for example,
        // Rasengan's requested cast level 9 comes back as 2.
        data.upgradeSkill("universal_rasengan");
        data.upgradeSkill("eye_shinra_tensei");
        data.upgradeSkill("uchiha_susanoo_ultimate");
        data.recordEdoKill("minecraft:zombie");

        ModNetwork.sendToServer(new JutsuOptionsPacket("universal_rasengan", 9, 0));
        // Rasenshuriken level 0 is raised to the minimum of 1, and variant 5 falls back to 0.
        ModNetwork.sendToServer(new JutsuOptionsPacket("universal_rasenshuriken", 0, 5));
        assertEquals(2, data.getCastJutsuLevel("universal_rasengan"));
        assertEquals(1, data.getCastJutsuLevel("universal_rasenshuriken"));
        assertEquals(0, data.getRasenshurikenVariant());

        ModNetwork.sendToServer(new ShinraLevelPacket(99));
        ModNetwork.sendToServer(new ChibakuLevelPacket(-3));
        ModNetwork.sendToServer(new TengaiLevelPacket(4));
        // Shinra 99 clamps down to 2, Chibaku -3 is raised to 1 and Tengai 4 comes back as 1.
        assertEquals(List.of(2, 1, 1), List.of(data.getShinraTenseiLevel(), data.getChibakuLevel(), data.getTengaiLevel()));

        // Modes not unlocked yet stay off.
        ModNetwork.sendToServer(new ChibakuModePacket(true));
        ModNetwork.sendToServer(new KamuiModePacket(true));
        ModNetwork.sendToServer(new KamuiCastModePacket(true));
        assertFalse(data.isChibakuFallMode() || data.isKamuiInvisibleMode() || data.isKamuiUseToggleMode());

        // Form 9 clamps to 2 and size 0 is raised to 1; the later size 9 caps at 3.
        ModNetwork.sendToServer(new SusanooControlPacket(SusanooControlPacket.FORM, 9));
        ModNetwork.sendToServer(new SusanooControlPacket(SusanooControlPacket.SIZE, 0));
        assertEquals(2, data.getSelectedSusanooForm());
        assertEquals(1, data.getSusanooSize());
        ModNetwork.sendToServer(new SusanooControlPacket(SusanooControlPacket.SIZE, 9));
        assertEquals(3, data.getSusanooSize());
        assertEquals(2, ClientDnaData.get().getShinraTenseiLevel());

        // The creeper was never recorded as an Edo kill, so the selection stays on the recorded
        // zombie and the player gets a message.
        ModNetwork.sendToServer(new SelectEdoSummonPacket("minecraft:creeper"));
        assertEquals("minecraft:zombie", data.getSelectedEdoSummon());
        assertTrue(messages().contains("No fallen foes to revive."), messages().toString());
    }

    /**
     * The slot may be SelectSkillPacket.AUTO_SLOT, which lets the server pick the slot.
     */
    private static void select(int slot, String skillId) {
        ModNetwork.sendToServer(new SelectSkillPacket(slot, skillId));
    }
}
