/*
 * Checks the weapon bond screen opened by the items key. Bonds form from carrying the weapons, and
 * each row's unbind button clears that bond on both server and client and posts an "Unbound: ..."
 * message. A row with no bond does nothing. A broken bond returns only when a pickup event fires
 * for that weapon.
 */
package com.selsania.fantasydna.client.screen;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.selsania.fantasydna.ModGame;
import com.selsania.fantasydna.capability.DnaTrait;
import com.selsania.fantasydna.client.ClientDnaData;
import com.selsania.fantasydna.client.ClientEvents;
import com.selsania.fantasydna.registry.ModItems;

import java.util.Comparator;
import java.util.List;

import net.minecraft.client.gui.components.Button;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.item.ItemStack;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.entity.player.EntityItemPickupEvent;

import org.junit.jupiter.api.Test;

/** Job 37: the weapon bond screen (items key) and UnbindWeaponPacket. */
class WeaponBondScreenTest extends ModGame {

    /** The unbind buttons, one per row: Mjolnir, Stormbreaker, Leviathan Axe, Poseidon Trident. */
    private static List<Button> rows() {
        // Buttons 80 wide are taken as the unbind column, and sorting by Y gives top-to-bottom row
        // order whatever the children's order.
        return mc().screen.children().stream()
                .filter(child -> child instanceof Button button && button.getWidth() == 80)
                .map(Button.class::cast)
                .sorted(Comparator.comparingInt(Button::getY)).toList();
    }

    @Test
    void itemsKeyOpensTheBondsAndUnbindSendsThePacket() {
        freshPlayer();
        dna().addTrait(DnaTrait.TANRI);
        give(new ItemStack(ModItems.MJOLNIR.get()));
        give(new ItemStack(ModItems.LEVIATHAN_AXE.get()));
        // Twenty ticks let the carried weapons bind and the bond reach the client copy.
        GAME.tick(20);
        assertTrue(ClientDnaData.get().isMjolnirBound());

        press(ClientEvents.ITEMS_MENU);
        assertInstanceOf(WeaponBondScreen.class, mc().screen);
        List<Button> rows = rows();
        assertEquals(List.of("Unbind", "Not bound", "Unbind", "Not bound"),
                rows.stream().map(button -> button.getMessage().getString()).toList());
        // Stormbreaker was never given, so its row reads "Not bound" and cannot be pressed.
        assertFalse(rows.get(1).active);

        rows.get(0).onPress();
        assertFalse(dna().isMjolnirBound());
        assertFalse(ClientDnaData.get().isMjolnirBound());
        assertTrue(messages().contains("Unbound: MJOLNIR"));
        // rows() is queried again so the label is read from the screen's current children.
        assertEquals("Not bound", rows().get(0).getMessage().getString());
        // A row with no bond sends nothing.
        rows().get(3).onPress();
        rows().get(0).onPress();
        // Pressing two rows that have no bond added no message, so only Mjolnir's unbind was
        // announced and the axe stays bound.
        assertEquals(1, messages().stream().filter(m -> m.startsWith("Unbound")).count());
        assertTrue(dna().isLeviathanAxeBound());

        // The broken bond stays broken while carried, until the weapon is picked up anew.
        GAME.tick(5);
        assertFalse(dna().isMjolnirBound());
        ItemEntity hammer = new ItemEntity(level(), 0.5, 64, 0.5, new ItemStack(ModItems.MJOLNIR.get()));
        // Posting the pickup event directly, with a fresh Mjolnir item entity, is what restores
        // the bond on the next tick.
        MinecraftForge.EVENT_BUS.post(new EntityItemPickupEvent(player(), hammer));
        GAME.tick();
        assertTrue(dna().isMjolnirBound());
    }
}
