/*
 * Tests the eye features: toggling eye power and its upkeep, fitting eyes at the eye station,
 * trading at the Uchiha eye machine, the eye look screen, and then the server's rules for
 * SetEyeSlotPacket, SetThirdEyePacket and EyeTradePacket. Some steps go through real screens and
 * buttons, which send packets from the client. Others call send, which puts a packet on the server
 * path directly. Results are read from the server's PlayerDna, from ClientDnaData, from the eye
 * stacks counted by eyes, and from the chat lines that told matches against translated keys. fit
 * clicks its way through the eye station's catalogue by working out the list layout from the
 * screen's size and the position of its left fit button.
 */
package com.selsania.fantasydna.network;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.selsania.fantasydna.ModGame;
import com.selsania.fantasydna.capability.DnaTrait;
import com.selsania.fantasydna.capability.SharinganStage;
import com.selsania.fantasydna.client.ClientDnaData;
import com.selsania.fantasydna.client.ClientEvents;
import com.selsania.fantasydna.client.ClientEyeSettings;
import com.selsania.fantasydna.client.screen.EyeMachineScreen;
import com.selsania.fantasydna.client.screen.EyePositionScreen;
import com.selsania.fantasydna.client.screen.EyeStationScreen;
import com.selsania.fantasydna.eye.EyeSlot;
import com.selsania.fantasydna.item.EyeItem;
import com.selsania.fantasydna.registry.ModItems;

import java.util.Arrays;
import java.util.List;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.item.ItemStack;

import org.junit.jupiter.api.Test;

/** Jobs 16, 17, 19 and 20: eye power, the eye station, the Uchiha eye machine and the eye look; then the eye rules. */
class EyePacketsTest extends ModGame {

    /**
     * An Uchiha toggles the eye, gains speed and strength one tick later, and a second press turns
     * it off.
     */
    @Test
    void eyePowerKeyTogglesTheEyeWithBuffsAndUpkeepAndStrainBlocksIt() {
        freshPlayer();
        dna().addTrait(DnaTrait.UCHIHA);
        press(ClientEvents.TOGGLE_EYE);
        assertTrue(dna().isEyePowerActive());
        assertTrue(ClientDnaData.get().isEyePowerActive());
        GAME.tick();
        assertTrue(player().hasEffect(MobEffects.MOVEMENT_SPEED));
        assertTrue(player().hasEffect(MobEffects.DAMAGE_BOOST));
        press(ClientEvents.TOGGLE_EYE);
        assertFalse(dna().isEyePowerActive());

        // A Byakugan without the mana for its upkeep closes and strains; the key then does nothing.
        freshPlayer();
        dna().addTrait(DnaTrait.HYUGA);
        press(ClientEvents.TOGGLE_EYE);
        assertTrue(dna().isEyePowerActive());
        // Energy is forced to 0 before every tick, for up to 100 ticks, until the upkeep closes
        // the eye.
        for (int i = 0; i < 100 && dna().isEyePowerActive(); i++) {
            dna().setEnergy(0);
            GAME.tick();
        }
        assertFalse(dna().isEyePowerActive());
        assertTrue(dna().getEyeStrainTicks() > 0);
        // Clearing the messages means told only sees what the next press produces.
        player().getReceivedMessages().clear();
        press(ClientEvents.TOGGLE_EYE);
        assertFalse(dna().isEyePowerActive());
        assertTrue(told("message.fantasydna.eye_strain"));
    }

    @Test
    void eyeStationFitsEyesFromTheInventory() {
        freshPlayer();
        dna().addTrait(DnaTrait.UCHIHA);
        // Jinchuriki level 5 opens the third eye slot, and the sync lets the station screen show
        // it.
        dna().setJinchurikiLevel(5);
        ModNetwork.sync(player());
        // The 20 becomes the fitted eye's blindness, as the next checks show.
        give(EyeItem.create(ModItems.EYE.get(), SharinganStage.MANGEKYO, 20));
        give(EyeItem.create(ModItems.EYE.get(), SharinganStage.KOKUGAN));

        fit(SharinganStage.MANGEKYO, "screen.fantasydna.eye_fit_left");
        assertEquals(SharinganStage.MANGEKYO, dna().getLeftEye());
        assertEquals(20, dna().getLeftEyeBlindness());
        assertEquals(SharinganStage.MANGEKYO, ClientDnaData.get().getLeftEye());
        assertEquals(0, eyes(SharinganStage.MANGEKYO));
        // A fresh player's eyes start as TOMOE_1, so fitting the left eye hands one back as an
        // item.
        assertEquals(1, eyes(SharinganStage.TOMOE_1), "the old eye comes back");
        // The station closes after a successful fit.
        assertNull(mc().screen);

        fit(SharinganStage.KOKUGAN, "screen.fantasydna.eye_fit_third");
        assertEquals(SharinganStage.KOKUGAN, dna().getThirdEye());
        assertTrue(dna().hasUnlockedSkill("kokugan_cube_prison"));
        assertEquals(0, eyes(SharinganStage.KOKUGAN));

        // No Mangekyo left to fit.
        fit(SharinganStage.MANGEKYO, "screen.fantasydna.eye_fit_right");
        assertEquals(SharinganStage.TOMOE_1, dna().getRightEye());
        assertTrue(told("message.fantasydna.eye_item_missing"));
    }

    @Test
    void eyeMachineTradesEyes() {
        freshPlayer();
        // Four Mangekyo eyes in a single stack.
        give(EyeItem.create(ModItems.EYE.get(), SharinganStage.MANGEKYO).copyWithCount(4));
        give(EyeItem.create(ModItems.EYE.get(), SharinganStage.TOMOE_1));
        useOnClient(new ItemStack(ModItems.UCHIHA_EYE_MACHINE.get()));
        List<Button> trades = buttons(assertInstanceOf(EyeMachineScreen.class, mc().screen));
        // The trades are read from the screen's children in order, and indexes 0, 2 and 5 below
        // rely on that order.
        assertEquals(6, trades.size());

        // Trade 2 turns the 4 Mangekyo into 2 Eternal Mangekyo and leaves no Mangekyo behind.
        trades.get(2).onPress();
        assertEquals(2, eyes(SharinganStage.EMS));
        assertEquals(0, eyes(SharinganStage.MANGEKYO));
        assertTrue(told("message.fantasydna.eye_trade_done", "Eternal Mangekyo Sharingan"));

        // One tomoe eye is not the two this trade needs.
        trades.get(0).onPress();
        assertEquals(1, eyes(SharinganStage.TOMOE_1));
        assertEquals(0, eyes(SharinganStage.TOMOE_2));
        assertTrue(told("message.fantasydna.eye_trade_missing"));

        // The Rinne Sharingan trade opens once the ten-tailed beast is sealed, as the client's data says.
        give(EyeItem.create(ModItems.EYE.get(), SharinganStage.SIX_TOMOE_RINNEGAN));
        dna().sealBijuu(10);
        ModNetwork.sync(player());
        // Rendering the open screen lets the buttons recompute their active state from the freshly
        // synced client data.
        mc().screen.render(new GuiGraphics(mc(), null), 0, 0, 0);
        assertTrue(trades.get(5).active);
    }

    @Test
    void eyeLookScreenNudgesTheEyesAndCyclesStylesAndTheKeyHidesThem() {
        freshPlayer();
        press(ClientEvents.ITEMS_MENU);
        // Opens the look screen through the items menu's button, which is found by its translated
        // label.
        button(mc().screen, Component.translatable("screen.fantasydna.eye_position").getString()).onPress();
        Screen screen = assertInstanceOf(EyePositionScreen.class, mc().screen);
        // Two presses of ▼ and one of ▲ leave the offset at 1, one step per press.
        button(screen, "\u25bc").onPress();
        button(screen, "\u25bc").onPress();
        button(screen, "\u25b2").onPress();
        assertEquals(1, dna().getEyeFrameOffset());
        assertEquals(1, ClientDnaData.get().getEyeFrameOffset());
        // 20 more presses would reach 21, but the offset is clamped at 12.
        for (int i = 0; i < 20; i++) button(screen, "\u25bc").onPress();
        assertEquals(12, dna().getEyeFrameOffset(), "the offset stops at 12");

        button(screen, "Itachi").onPress();
        assertEquals(1, dna().getMangekyoType());
        // Siyah sets the default eye type and leaves the Mangekyo type from the Itachi button
        // alone.
        button(screen, "Siyah").onPress();
        assertEquals(1, dna().getDefaultEyeType());
        assertEquals(1, dna().getMangekyoType());
        assertEquals(1, ClientDnaData.get().getDefaultEyeType());
        mc().setScreen(null);

        // HIDE_EYES only flips a client-side flag, so nothing is checked on the server.
        press(ClientEvents.HIDE_EYES);
        assertTrue(ClientEyeSettings.hideEyes);
        press(ClientEvents.HIDE_EYES);
        assertFalse(ClientEyeSettings.hideEyes);
    }

    @Test
    void fittingRulesUpgradeSwapAndGuardTheSlots() {
        freshPlayer();
        dna().addTrait(DnaTrait.UCHIHA);
        // The left slot already holds a Mangekyo, which the next fit builds on.
        dna().setEye(EyeSlot.LEFT, SharinganStage.MANGEKYO);
        give(EyeItem.create(ModItems.EYE.get(), SharinganStage.MANGEKYO));
        // This TOMOE_3 carries 100 blindness, so it arrives in the slot blind.
        give(EyeItem.create(ModItems.EYE.get(), SharinganStage.TOMOE_3, 100));
        give(EyeItem.create(ModItems.EYE.get(), SharinganStage.TOMOE_1));

        // A Mangekyo fitted onto a Mangekyo becomes the Eternal Mangekyo.
        send(new SetEyeSlotPacket(EyeSlot.LEFT, SharinganStage.MANGEKYO));
        assertEquals(SharinganStage.EMS, dna().getLeftEye());
        // A blind eye takes its blindness along; a Sharingan fitted onto a blind eye awakens as Mangekyo.
        send(new SetEyeSlotPacket(EyeSlot.RIGHT, SharinganStage.TOMOE_3));
        assertTrue(dna().isRightEyeBlind());
        // The blind TOMOE_3 is displaced and returned as an item, and the slot becomes a seeing
        // Mangekyo.
        send(new SetEyeSlotPacket(EyeSlot.RIGHT, SharinganStage.TOMOE_1));
        assertEquals(SharinganStage.MANGEKYO, dna().getRightEye());
        assertFalse(dna().isRightEyeBlind());
        assertEquals(1, eyes(SharinganStage.TOMOE_3), "the blind eye comes back");
        // Fitting what is already there takes no item.
        give(EyeItem.create(ModItems.EYE.get(), SharinganStage.EMS));
        // The left eye is already EMS, so the single EMS item stays in the inventory.
        send(new SetEyeSlotPacket(EyeSlot.LEFT, SharinganStage.EMS));
        assertEquals(1, eyes(SharinganStage.EMS));

        // The third eye: locked below jinchuriki level 5, then only the listed stages, swaps give back.
        give(EyeItem.create(ModItems.EYE.get(), SharinganStage.RINNE_SHARINGAN, 0, true));
        give(EyeItem.create(ModItems.EYE.get(), SharinganStage.KOKUGAN));
        // At jinchuriki level 0 the slot is locked, and the Kokugan stays in the inventory.
        send(new SetThirdEyePacket(SharinganStage.KOKUGAN));
        assertTrue(told("message.fantasydna.third_eye_locked"));
        assertEquals(1, eyes(SharinganStage.KOKUGAN));
        dna().setJinchurikiLevel(5);
        send(new SetThirdEyePacket(SharinganStage.TOMOE_3));
        assertTrue(told("message.fantasydna.third_eye_unsupported"));
        send(new SetThirdEyePacket(SharinganStage.RINNE_SHARINGAN));
        assertTrue(dna().isThirdEyeRed());
        // Swapping the Kokugan in returns the Rinne Sharingan and clears the red flag.
        send(new SetThirdEyePacket(SharinganStage.KOKUGAN));
        assertEquals(SharinganStage.KOKUGAN, dna().getThirdEye());
        assertFalse(dna().isThirdEyeRed());
        assertEquals(1, eyes(SharinganStage.RINNE_SHARINGAN));
        // NONE empties the third slot and hands the Kokugan back.
        send(new SetThirdEyePacket(SharinganStage.NONE));
        assertEquals(SharinganStage.NONE, dna().getThirdEye());
        assertEquals(1, eyes(SharinganStage.KOKUGAN));
    }

    @Test
    void eyeTradeRulesBijuuGateAndInputsAcrossStacks() {
        freshPlayer();
        give(EyeItem.create(ModItems.EYE.get(), SharinganStage.SIX_TOMOE_RINNEGAN));
        // Trade 5 needs beast 10 sealed. The 10 is the argument of the translated message, and the
        // input eye is kept.
        send(new EyeTradePacket(5));
        assertTrue(told("message.fantasydna.eye_trade_needs_bijuu", 10));
        assertEquals(1, eyes(SharinganStage.SIX_TOMOE_RINNEGAN));
        dna().sealBijuu(10);
        send(new EyeTradePacket(5));
        assertEquals(1, eyes(SharinganStage.RINNE_SHARINGAN));

        // The two Rinnegans sit in separate slots, so the trade must gather its inputs across
        // stacks.
        player().getInventory().setItem(10, EyeItem.create(ModItems.EYE.get(), SharinganStage.RINNEGAN));
        player().getInventory().setItem(20, EyeItem.create(ModItems.EYE.get(), SharinganStage.RINNEGAN));
        give(EyeItem.create(ModItems.EYE.get(), SharinganStage.EMS));
        // Trade 3 takes both Rinnegans and the EMS and gives a Six Tomoe Rinnegan, which joins the
        // one made by trade 5 earlier in this test.
        send(new EyeTradePacket(3));
        assertEquals(0, eyes(SharinganStage.RINNEGAN));
        assertEquals(0, eyes(SharinganStage.EMS));
        assertEquals(1, eyes(SharinganStage.SIX_TOMOE_RINNEGAN));
        // Trade index 99 matches no trade, and nothing changes.
        send(new EyeTradePacket(99));
        assertEquals(1, eyes(SharinganStage.SIX_TOMOE_RINNEGAN));
    }

    @Test
    void eyePowerNeedsAnEyeAndChargesBorrowedEyes() {
        freshPlayer();
        // A fresh player has no DNA trait and no fitted eye, so the key does nothing.
        press(ClientEvents.TOGGLE_EYE);
        assertFalse(dna().isEyePowerActive(), "no DNA and no eye");

        // A Rinnegan without Tanri and Uchiha DNA costs 2 mana a second, and gives its own buffs.
        give(EyeItem.create(ModItems.EYE.get(), SharinganStage.RINNEGAN));
        // The slot packet fits the Rinnegan even without Uchiha DNA.
        send(new SetEyeSlotPacket(EyeSlot.LEFT, SharinganStage.RINNEGAN));
        press(ClientEvents.TOGGLE_EYE);
        assertTrue(dna().isEyePowerActive());
        int mana = dna().getMana();
        // 20 ticks is one second, which costs 2 mana.
        GAME.tick(20);
        assertEquals(mana - 2, dna().getMana());
        // Amplifier 1 is Regeneration II.
        assertEquals(1, player().getEffect(MobEffects.REGENERATION).getAmplifier());
        assertTrue(player().hasEffect(MobEffects.ABSORPTION));
    }

    // ---- helpers ----

    private static void send(Object packet) {
        // Hands the packet to the network's server path rather than going through a screen.
        ModNetwork.sendToServer(packet);
    }

    private static boolean told(String key, Object... args) {
        // Builds the same translated string with the same arguments, and compares it with the chat
        // lines in messages().
        return messages().contains(Component.translatable(key, args).getString());
    }

    /**
     * Adds up the stack sizes of every inventory slot holding an eye item of the stage, so the
     * count does not depend on how the eyes are stacked.
     */
    private static int eyes(SharinganStage stage) {
        int count = 0;
        for (int slot = 0; slot < player().getInventory().getContainerSize(); slot++) {
            ItemStack stack = player().getInventory().getItem(slot);
            if (stack.is(ModItems.EYE.get()) && EyeItem.getStage(stack) == stage) count += stack.getCount();
        }
        return count;
    }

    private static List<Button> buttons(Screen screen) {
        // Keeps only the screen's Button children, in the order the screen lists them.
        return screen.children().stream().filter(Button.class::isInstance).map(Button.class::cast).toList();
    }

    private static Button button(Screen screen, String label) {
        // The first button whose label matches exactly. If none does, an AssertionError names the
        // missing label.
        return buttons(screen).stream().filter(b -> b.getMessage().getString().equals(label)).findFirst()
                .orElseThrow(() -> new AssertionError("no button " + label));
    }

    /** Opens the eye station, clicks the stage's row in the catalogue and presses the fit button. */
    private static void fit(SharinganStage stage, String buttonKey) {
        // The left fit button is used as the anchor from which the catalogue's position is worked
        // out.
        useOnClient(new ItemStack(ModItems.EYE_STATION.get()));
        Screen screen = assertInstanceOf(EyeStationScreen.class, mc().screen);
        Button left = button(screen, Component.translatable("screen.fantasydna.eye_fit_left").getString());
        // The number of visible rows is (height − 172) / 22, clamped to 2..6. A 300-high screen
        // gives 128 / 22 = 5 rows.
        int rows = Math.max(2, Math.min(6, (screen.height - 172) / 22));
        // The list ends 14 pixels above the fit buttons and has 22 pixels per row.
        int listY = left.getY() - 14 - rows * 22;
        int index = Arrays.asList(EyeItem.CREATIVE_ORDER).indexOf(stage);
        // Scrolls just far enough for the stage to be the last visible row. With index 7 and 5
        // rows, scroll is 3 and the click lands on visible row 4, at listY + 4 * 22 + 11, the
        // middle of that row.
        int scroll = Math.max(0, index - rows + 1);
        // Each scroll with a delta of −1 is taken as moving the list down one row.
        for (int i = 0; i < scroll; i++) screen.mouseScrolled(left.getX() + 5, listY + 5, 0, -1);
        // If the stage is missing from CREATIVE_ORDER, its index is −1, and the click lands above
        // the list and fails this assertion.
        assertTrue(screen.mouseClicked(left.getX() + 5, listY + (index - scroll) * 22 + 11, 0));
        Button fit = button(screen, Component.translatable(buttonKey).getString());
        assertTrue(fit.active);
        fit.onPress();
    }
}
