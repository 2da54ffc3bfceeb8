/*
 * Exercises PlayerDna progression on the harness player and on bare objects: the whole record
 * surviving an NBT save, a player reload, a death clone and a client sync; how trait ranks and
 * permanent levels spend XP and carry the rest; the three-trait cap on potions and on the combiner
 * packet; and what the potion and clan resets take away. Refusals are checked through the chat
 * lines returned by messages().
 */
package com.selsania.fantasydna.capability;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.selsania.fantasydna.ModGame;
import com.selsania.fantasydna.client.ClientDnaData;
import com.selsania.fantasydna.item.SummoningContractType;
import com.selsania.fantasydna.network.ApplyTraitsPacket;
import com.selsania.fantasydna.network.ModNetwork;
import com.selsania.fantasydna.network.ResetClanLevelPacket;
import com.selsania.fantasydna.network.ResetProgressPacket;
import com.selsania.fantasydna.registry.ModItems;

import java.util.EnumSet;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.item.ItemStack;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.entity.player.PlayerEvent;

import org.junit.jupiter.api.Test;

/** Rules under jobs 3 to 10: saving and loading, XP prices and carry, trait limits, resets. */
class PlayerDnaRulesTest extends ModGame {

    @Test
    void saveLoadCloneAndSyncKeepEverythingIncludingManaAboveTheBaseCap() {
        freshPlayer();
        PlayerDna data = dna();
        data.addTrait(DnaTrait.UCHIHA);
        data.addTrait(DnaTrait.PALADIN);
        data.addTraitXp(DnaTrait.PALADIN, 500);
        data.drinkManaPotion();
        data.drinkHealthPotion();
        data.addPermanentXp(200);
        data.unlockSkill("universal_rasengan");
        data.upgradeSkill("universal_rasengan");
        data.upgradeSkill("paladin_smite");
        data.setLoadoutSkill(0, "paladin_smite");
        data.setSkillCooldown("paladin_smite", 60);
        // Jinchuriki (three tails) and sennin mode raise the mana cap: (100 + 20 + 60) * 2.
        data.sealBijuu(3);
        data.setJinchurikiActive(true);
        data.setSummoningContractLevel(SummoningContractType.TOAD, 5);
        data.unlockSageMode(SummoningContractType.TOAD);
        data.setSenninModeActive(true);
        // Asking for 1000 energy leaves 360, the raised cap, so each copy below must keep mana
        // above the base cap to pass.
        data.setEnergy(1000);
        assertEquals(360, data.getMana());
        // The saved tag is compared whole after each copy, so any field a copy drops or changes
        // fails the test.
        CompoundTag saved = data.saveNBT();

        ServerPlayer reloaded = new ServerPlayer(GAME.server, level(), player().getGameProfile());
        // A second ServerPlayer loaded from the first one's entity data checks that the DNA
        // travels inside the player's own save.
        reloaded.load(player().saveWithoutId(new CompoundTag()));
        PlayerDna loaded = Dna.get(reloaded).orElseThrow();
        assertEquals(360, loaded.getMana());
        assertEquals(saved, loaded.saveNBT());

        ServerPlayer respawned = new ServerPlayer(GAME.server, level(), player().getGameProfile());
        // The Clone event is posted as a death (third argument true), so the DNA must reach the
        // new player even after dying.
        MinecraftForge.EVENT_BUS.post(new PlayerEvent.Clone(respawned, reloaded, true));
        assertEquals(saved, Dna.get(respawned).orElseThrow().saveNBT());

        ModNetwork.sync(player());
        assertEquals(360, ClientDnaData.get().getMana());
        // After sync the client copy shows the same mana and jutsu level 2, from one unlock plus
        // one upgrade.
        assertEquals(2, ClientDnaData.get().getJutsuLevel("universal_rasengan"));
    }

    @Test
    void xpPricesCarryOverRanksAndPermanentLevels() {
        PlayerDna data = new PlayerDna();
        data.addXp(500);
        assertEquals(0, data.getPermanentXp(), "no traits, no XP");

        data.addTrait(DnaTrait.MUTANT);
        // Mutant ranks cost 250 and then 425: 600 pays 250 and leaves 350 at rank 2, short of the
        // next 425.
        assertEquals(250, data.xpForNextLevel(DnaTrait.MUTANT));
        data.addTraitXp(DnaTrait.MUTANT, 600);
        assertEquals(2, data.getLevel(DnaTrait.MUTANT));
        assertEquals(350, data.getXp(DnaTrait.MUTANT));
        assertEquals(425, data.xpForNextLevel(DnaTrait.MUTANT));

        // Uchiha ranks cost 350, 625, 900 and 1175; XP stops at rank 5.
        data.addTrait(DnaTrait.UCHIHA);
        data.addTraitXp(DnaTrait.UCHIHA, 3049);
        // 3049 pays 350 + 625 + 900 = 1875 and holds 1174, one short of 1175; 41 more finishes
        // rank 5 and the 40 over is dropped.
        assertEquals(4, data.getLevel(DnaTrait.UCHIHA));
        assertEquals(1174, data.getXp(DnaTrait.UCHIHA));
        data.addTraitXp(DnaTrait.UCHIHA, 41);
        assertEquals(5, data.getLevel(DnaTrait.UCHIHA));
        assertEquals(0, data.getXp(DnaTrait.UCHIHA));
        // The overall level reads 5, Uchiha's rank rather than Mutant's 2, while the Uchiha-Hyuga
        // hybrid reads 0 since Hyuga is not held.
        assertEquals(5, data.getLevel());
        assertEquals(0, data.getLevelFor(DnaType.UCHIHA_HYUGA), "a hybrid takes its lowest rank");

        // Permanent levels need 150, 270, 390...; each gives +2 health and +10 mana.
        data.addXp(500);
        // Permanent level starts at 1: 500 pays 150 and 270 for levels 2 and 3 and keeps 80, below
        // 390, so two levels give +4 health and 100 + 20 mana.
        assertEquals(3, data.getPermanentLevel());
        assertEquals(80, data.getPermanentXp());
        assertEquals(4, data.getBaseHealthBonus());
        assertEquals(120, data.getMaxMana());
    }

    @Test
    void traitLimitHoldsForPotionsAndTheCombinerPacket() {
        freshPlayer();
        dna().addTrait(DnaTrait.TANRI);
        dna().addTrait(DnaTrait.UCHIHA);
        dna().addTrait(DnaTrait.HYUGA);
        ItemStack fourth = new ItemStack(ModItems.WIZARD_DNA_POTION.get());
        use(fourth);
        // The ticks let the item use run its course; afterwards the potion must still be unspent
        // and the trait not added.
        GAME.tick(33);
        assertFalse(dna().hasTrait(DnaTrait.WIZARD));
        assertEquals(1, fourth.getCount());
        assertTrue(messages().contains("You can hold at most 3 traits."), messages().toString());

        // A packet naming four traits applies three, and a missing potion refuses the lot.
        ModNetwork.sendToServer(new ApplyTraitsPacket(EnumSet.of(DnaTrait.TANRI, DnaTrait.UCHIHA, DnaTrait.HYUGA, DnaTrait.WIZARD)));
        assertEquals(EnumSet.of(DnaTrait.TANRI, DnaTrait.UCHIHA, DnaTrait.HYUGA), dna().getTraits());
        ModNetwork.sendToServer(new ApplyTraitsPacket(EnumSet.of(DnaTrait.TANRI, DnaTrait.MUTANT)));
        assertEquals(3, dna().traitCount());
        assertTrue(messages().contains("You are missing MUTANT DNA."), messages().toString());
    }

    @Test
    void resetsTakeOnlyTheirShareAndRefuseWhenThereIsNothing() {
        freshPlayer();
        PlayerDna data = dna();
        ModNetwork.sendToServer(new ResetProgressPacket(ResetProgressPacket.POTIONS));
        ModNetwork.sendToServer(new ResetClanLevelPacket(DnaTrait.UCHIHA.name()));
        // With nothing gained yet, each reset refuses with its own message, and the messages
        // arrive in the order the packets were sent.
        assertEquals(java.util.List.of("Nothing to reset.", "You have no clan progress to reset."), messages());

        data.addTrait(DnaTrait.UCHIHA);
        // 150 XP buys exactly one permanent level, worth 2 health and 10 mana.
        data.addPermanentXp(150);
        data.drinkHealthPotion();
        data.drinkHealthPotion();
        data.drinkManaPotion();
        ModNetwork.sendToServer(new ResetProgressPacket(ResetProgressPacket.POTIONS));
        // The potion reset removes both potion bonuses and the drink count, leaving only the
        // permanent level's 2 health and 100 + 10 mana.
        assertEquals(2, data.getBaseHealthBonus(), "the permanent level's health stays");
        assertEquals(110, data.getMaxMana());
        assertEquals(0, data.getHealthPotionsDrunk());

        // A clan reset puts Sharingan back to one tomoe and Susanoo to level 1, but keeps a Rinnegan.
        data.setLevel(DnaTrait.UCHIHA, 4);
        data.setEye(com.selsania.fantasydna.eye.EyeSlot.LEFT, SharinganStage.MANGEKYO);
        data.setEye(com.selsania.fantasydna.eye.EyeSlot.RIGHT, SharinganStage.RINNEGAN);
        data.setSusanooLevel(3);
        ModNetwork.sendToServer(new ResetClanLevelPacket(DnaTrait.UCHIHA.name()));
        assertEquals(1, data.getLevel(DnaTrait.UCHIHA));
        assertEquals(SharinganStage.TOMOE_1, data.getLeftEye());
        assertEquals(SharinganStage.RINNEGAN, data.getRightEye());
        assertEquals(1, data.getSusanooLevel());
        assertEquals(2, data.getPermanentLevel(), "the permanent level survives clan resets");
    }
}
