/*
 * Checks the Gedo Mazo flow end to end by pressing keys and clicking buttons on the client
 * screens, then reading the server-side PlayerDna and statue entity. jinchurikiOfNine builds the
 * starting player, gedoMazo finds the one summoned statue and checks its owner, and seenByClient
 * mirrors that statue into the client level so the screens can find it. Beast masks use bit n-1
 * for the n-tailed beast, so 0b111111111 means beasts 1 to 9. Each test discards its client copy
 * and calls freshWorld at the end, so the next test starts without leftover statues or beasts.
 */
package com.selsania.fantasydna.client.screen;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.selsania.fantasydna.bijuu.BeastGame;
import com.selsania.fantasydna.bijuu.BijuuType;
import com.selsania.fantasydna.capability.DnaTrait;
import com.selsania.fantasydna.capability.PlayerDna;
import com.selsania.fantasydna.client.ClientEvents;
import com.selsania.fantasydna.entity.BijuuEntity;
import com.selsania.fantasydna.entity.GedoMazoEntity;
import com.selsania.fantasydna.network.BijuuControlPacket;
import com.selsania.fantasydna.network.GedoMazoSummonPacket;
import com.selsania.fantasydna.network.ModNetwork;
import com.selsania.fantasydna.registry.ModEntities;
import com.selsania.fantasydna.registry.ModItems;

import java.util.List;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.renderer.CountingBufferSource;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.phys.AABB;

import org.junit.jupiter.api.Test;
import org.lwjgl.glfw.GLFW;

/** Job 26: the Gedo Mazo takes the beasts through JinchurikiTransferScreen and becomes the Juubi
 *  through JuubiPromptScreen; job 27: BijuuStatusScreen shows both sides. */
class GedoMazoScreensTest extends BeastGame {
    /**
     * An 80 by 70 by 80 box around the origin, where the player stands. Every statue and beast
     * lookup uses it, so anything summoned must land inside it to be counted.
     */
    private static final AABB NEAR = new AABB(-40, 30, -40, 40, 100, 40);

    @Test
    void nineBeastsGoIntoTheGedoMazoWhichRevivesTheJuubi() {
        PlayerDna data = jinchurikiOfNine();
        // With all nine beasts still in the player, the first ultimate press only summons the
        // statue.
        press(ClientEvents.SKILL_4);
        GedoMazoEntity gedo = gedoMazo();

        press(ClientEvents.ITEMS_MENU);
        click(button("Jinchuriki"));
        assertInstanceOf(JinchurikiTransferScreen.class, mc().screen);
        // Each click moves one beast, so nine clicks empty the player's mask and fill all nine
        // bits of the statue's.
        for (int moved = 0; moved < 9; moved++) click(button("To Gedo Mazo"));
        assertEquals(0, data.getSealedBijuuMask());
        assertEquals(0b111111111, gedo.getStoredMask());
        assertTrue(data.gedoMazoHoldsAllNine());

        // The client sees the Gedo Mazo (the host sends it); one beast comes back and goes in again.
        GedoMazoEntity seen = seenByClient(gedo);
        // Opens a fresh transfer screen now that the client copy is in the client level.
        mc().setScreen(new JinchurikiTransferScreen());
        click(button("From Gedo Mazo"));
        assertTrue(data.hasBijuu(1));
        // Only bit 0 is cleared, so "From Gedo Mazo" took back the lowest stored beast, the
        // one-tailed, as hasBijuu(1) confirms.
        assertEquals(0b111111110, gedo.getStoredMask());
        click(button("To Gedo Mazo"));
        assertTrue(data.gedoMazoHoldsAllNine());
        mc().setScreen(null);

        GAME.tick(1200);
        press(ClientEvents.SKILL_4);
        // Once the statue holds all nine, the same key asks before reviving instead of summoning.
        assertInstanceOf(JuubiPromptScreen.class, mc().screen);
        click(button("Yes"));
        assertNull(mc().screen);
        // Yes spawns exactly one beast, the Ten Tails, removes the statue and clears the player's
        // Gedo mask.
        List<BijuuEntity> juubi = level().getEntitiesOfClass(BijuuEntity.class, NEAR);
        assertEquals(1, juubi.size());
        assertEquals(BijuuType.TEN_TAILS, juubi.get(0).getBijuuType());
        assertTrue(gedo.isRemoved());
        assertEquals(0, data.getGedoMazoMask());
        assertEquals("The Ten Tails has been revived!", lastMessage());
        // The client copy was added by hand, so it is discarded by hand before the world is reset.
        seen.discard();
        freshWorld();
    }

    @Test
    void withoutAllNineOrWithThePromptClosedOnlyTheGedoMazoComes() {
        PlayerDna data = jinchurikiOfNine();
        // Summons through the packet instead of the key; the player still holds all nine, so no
        // beast appears.
        ModNetwork.sendToServer(new GedoMazoSummonPacket(true));
        GedoMazoEntity gedo = gedoMazo();
        assertTrue(level().getEntitiesOfClass(BijuuEntity.class, NEAR).isEmpty());
        // Moves beasts 1 to 8 by packet, leaving only the nine-tailed beast in the player.
        for (int tails = 1; tails <= 8; tails++) ModNetwork.sendToServer(new BijuuControlPacket(BijuuControlPacket.TO_GEDO, tails));
        // A wild Kurama sealed near the Gedo Mazo goes into it, not into the player.
        use(new ItemStack(ModItems.EIGHT_TRIGRAMS_SEALING_SCROLL.get()));
        BijuuEntity kurama = ModEntities.BIJUU.get().create(level());
        kurama.setBijuuType(BijuuType.KURAMA);
        kurama.setHealth(50);
        // About ten blocks from the origin and inside NEAR, so it is within reach of the statue.
        kurama.moveTo(-10.5, 64, 0.5, 0, 0);
        level().addFreshEntity(kurama);
        press(ClientEvents.SKILL_1);
        assertTrue(data.gedoMazoHoldsAllNine());
        // Bit 8 is still set, so the player kept their own nine-tailed beast while the statue
        // still reached all nine: the wild Kurama filled the statue's ninth slot.
        assertEquals(0b100000000, data.getSealedBijuuMask());
        assertEquals("The Ten Tails is ready to be revived.", lastMessage());
        GAME.tick(20);
        assertTrue(kurama.isRemoved());
        // Mana is topped up for the ultimate press that follows.
        data.addMana(100);

        press(ClientEvents.SKILL_4);
        mc().screen.keyPressed(GLFW.GLFW_KEY_ESCAPE, 0, 0);
        assertNull(mc().screen);
        assertTrue(gedo.isRemoved(), "the old Gedo Mazo gives way");
        // gedoMazo() requires exactly one statue, so this shows a new full statue replaced the
        // removed one, and no beast was revived.
        assertEquals(0b111111111, gedoMazo().getStoredMask());
        assertTrue(level().getEntitiesOfClass(BijuuEntity.class, NEAR).isEmpty());
        assertTrue(data.gedoMazoHoldsAllNine());
        freshWorld();
    }

    @Test
    void statusScreenShowsTheSusanooLevelAndBothSidesBeasts() {
        PlayerDna data = jinchurikiOfNine();
        press(ClientEvents.SKILL_4);
        GedoMazoEntity gedo = gedoMazo();
        // Moves only the four-tailed beast, so rows 3 and 4 show opposite sides.
        ModNetwork.sendToServer(new BijuuControlPacket(BijuuControlPacket.TO_GEDO, 4));
        GedoMazoEntity seen = seenByClient(gedo);

        press(ClientEvents.BREAK_BOND);
        assertInstanceOf(BijuuStatusScreen.class, mc().screen);
        // The counting buffer lets the test read back every string the screen draws, in order.
        GuiGraphics graphics = new GuiGraphics(mc(), new CountingBufferSource());
        mc().screen.render(graphics, 0, 0, 0);
        List<String> text = graphics.drawnStrings();
        assertTrue(text.contains("Susanoo Lv.1 - Skeletal Form (next: 10 kills)"), text.toString());
        int you = text.indexOf("YOU");
        assertEquals("GEDO MAZO", text.get(you + 1));
        // Rows follow "YOU" and "GEDO MAZO" as pairs: player column, then statue column, with
        // tails t at you + 2t and you + 2t + 1. Tails 3 sit at you + 6 and you + 7.
        assertEquals(List.of("3 tails: sealed", "3 tails: -"), text.subList(you + 6, you + 8));
        assertEquals(List.of("4 tails: -", "4 tails: sealed"), text.subList(you + 8, you + 10));
        // Tails 10 lands at you + 20; neither side holds it.
        assertEquals(List.of("10 tails: -", "10 tails: -"), text.subList(you + 20, you + 22));
        mc().setScreen(null);
        seen.discard();
        freshWorld();
    }

    /** A player holding beasts 1 to 9 with the Gedo Mazo summon in the V (ultimate) slot. */
    private static PlayerDna jinchurikiOfNine() {
        // Resets both player and world before each test builds its state.
        freshPlayer();
        freshWorld();
        PlayerDna data = dna();
        data.addTrait(DnaTrait.TANRI);
        // Setting jinchuriki level 3 keeps the nine sealed beasts from rampaging during the test.
        data.setJinchurikiLevel(3); // no rampages
        for (int tails = 1; tails <= 9; tails++) data.sealBijuu(tails);
        use(new ItemStack(ModItems.GEDO_MAZO_SCROLL.get()));
        press(ClientEvents.DNA_MENU);
        // The row holds one button per slot; index 4 is the fifth, which puts the summon in the
        // ultimate slot triggered by SKILL_4.
        click(row("Summon Gedo Mazo").get(4));
        mc().setScreen(null);
        return data;
    }

    private static GedoMazoEntity gedoMazo() {
        // Exactly one statue must exist, and its persistent "fantasydnaSummonOwner" UUID must be
        // the test player's.
        List<GedoMazoEntity> found = level().getEntitiesOfClass(GedoMazoEntity.class, NEAR);
        assertEquals(1, found.size());
        assertEquals(player().getUUID(), found.get(0).getPersistentData().getUUID("fantasydnaSummonOwner"));
        return found.get(0);
    }

    /** The client's copy of a server entity, as the host's entity tracking would add it. */
    private static GedoMazoEntity seenByClient(GedoMazoEntity gedo) {
        GedoMazoEntity copy = ModEntities.GEDO_MAZO.get().create(mc().level);
        // Shares the server entity's id and copies its stored mask and position, so the client
        // screens see the same statue and contents.
        copy.setId(gedo.getId());
        copy.setStoredMask(gedo.getStoredMask());
        copy.moveTo(gedo.getX(), gedo.getY(), gedo.getZ(), 0, 0);
        mc().level.addFreshEntity(copy);
        return copy;
    }
}
