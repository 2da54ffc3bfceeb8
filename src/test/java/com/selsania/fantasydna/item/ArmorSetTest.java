/*
 * Checks the Asgard and Hokage armour sets. The mana regained over one second is compared with
 * each worn combination. Sage mana is measured for a player with sage mode unlocked. Tooltip lines
 * come from posting Forge's tooltip event. A full render of the local player shows whether the
 * vanilla cape stays visible under each chest piece. wear swaps equipment between measurements,
 * and manaPerSecond empties the pool first so each reading is a gain.
 */
package com.selsania.fantasydna.item;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.mojang.blaze3d.vertex.PoseStack;
import com.selsania.fantasydna.ModGame;
import com.selsania.fantasydna.registry.ModItems;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.model.PlayerModel;
import net.minecraft.client.model.geom.ModelPart;
import net.minecraft.client.renderer.CountingBufferSource;
import net.minecraft.client.renderer.entity.player.PlayerRenderer;
import net.minecraft.client.resources.PlayerSkin;
import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.TooltipFlag;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.entity.player.ItemTooltipEvent;

import org.junit.jupiter.api.Test;

/** Job 38: the Asgard and Hokage armour sets. */
class ArmorSetTest extends ModGame {

    /** Puts the pieces on head, chest, legs and feet, in that order; null leaves a slot bare. */
    private static void wear(LivingEntity wearer, Item... pieces) {
        // Pieces map in order to head, chest, legs and feet; a missing or null piece empties its
        // slot. So wear(p) strips all four, and wear(p, null, cloak) leaves only the chest filled.
        EquipmentSlot[] slots = {EquipmentSlot.HEAD, EquipmentSlot.CHEST, EquipmentSlot.LEGS, EquipmentSlot.FEET};
        for (int i = 0; i < slots.length; i++) {
            wearer.setItemSlot(slots[i], i < pieces.length && pieces[i] != null ? new ItemStack(pieces[i]) : ItemStack.EMPTY);
        }
    }

    /** Mana the player regains over one second of ticks, from empty. */
    private static int manaPerSecond() {
        // Energy is zeroed first, so the mana read after 20 ticks is exactly what was regained in
        // that second.
        dna().setEnergy(0);
        GAME.tick(20);
        return dna().getMana();
    }

    private static List<String> tooltip(Item item) {
        List<Component> lines = new ArrayList<>();
        // The list starts empty, so only lines added by the event's handlers are returned, as
        // plain strings, for a fresh stack held by the local player.
        MinecraftForge.EVENT_BUS.post(new ItemTooltipEvent(new ItemStack(item), local(), lines, TooltipFlag.NORMAL));
        return lines.stream().map(Component::getString).toList();
    }

    /** Renders the local player as the game does and says whether the vanilla cape is left visible. */
    private static boolean capeShown() throws ReflectiveOperationException {
        // Renders through the wide-model player renderer into a counting buffer with full packed
        // light; the render sets the model's part visibility, which is read straight afterwards.
        PlayerRenderer renderer = (PlayerRenderer) mc().getEntityRenderDispatcher().getSkinMap().get(PlayerSkin.Model.WIDE);
        renderer.render(local(), 0.0F, 0.0F, new PoseStack(), new CountingBufferSource(), 0xF000F0);
        // The cloak part is private in PlayerModel, so it is read by reflection; a missing field
        // throws the declared ReflectiveOperationException.
        Field cloak = PlayerModel.class.getDeclaredField("cloak");
        cloak.setAccessible(true);
        return ((ModelPart) cloak.get(renderer.getModel())).visible;
    }

    @Test
    void setsGiveManaTooltipsTellTheBonusAndChestPiecesHideTheCape() throws ReflectiveOperationException {
        freshPlayer();
        int base = manaPerSecond();
        wear(player(), null, ModItems.HOKAGE_CLOAK.get(), ModItems.HOKAGE_LEGGINGS.get(), ModItems.HOKAGE_BOOTS.get());
        // The Hokage cloak, leggings and boots give +4 mana per second without the hat.
        assertEquals(base + 4, manaPerSecond());
        wear(player(), ModItems.ASGARD_GUARD_HELMET.get(), ModItems.ASGARD_GUARD_CHESTPLATE.get(),
                ModItems.ASGARD_GUARD_LEGGINGS.get(), ModItems.ASGARD_GUARD_BOOTS.get());
        // The full Asgard set gives +2, but without its helmet the bonus drops to nothing, so that
        // set needs all four pieces.
        assertEquals(base + 2, manaPerSecond());
        wear(player(), null, ModItems.ASGARD_GUARD_CHESTPLATE.get(), ModItems.ASGARD_GUARD_LEGGINGS.get(),
                ModItems.ASGARD_GUARD_BOOTS.get());
        assertEquals(base, manaPerSecond());

        // The Hokage set feeds sage mana to a sage.
        dna().setSummoningContractLevel(SummoningContractType.values()[0], 5);
        // The first contract type at level 5 lets sage mode unlock, and the call reports success.
        assertTrue(dna().unlockSageMode(SummoningContractType.values()[0]));
        dna().setSenninMana(0);
        // A 40-tick baseline of sage mana with no armour is taken first.
        GAME.tick(40);
        int sage = dna().getSenninMana();
        wear(player(), null, ModItems.JONIN_CHESTPLATE.get(), ModItems.HOKAGE_LEGGINGS.get(), ModItems.HOKAGE_BOOTS.get());
        dna().setSenninMana(0);
        GAME.tick(40);
        // With the Jonin chestplate and Hokage legs and boots, 40 ticks (2 seconds) give 2 more
        // sage mana, which is the +1 per second the cloak's tooltip shows.
        assertEquals(sage + 2, dna().getSenninMana());
        wear(player());

        // The cloak lists four lines, including the sage requirement; the Asgard boots list three;
        // the Hokage hat lists only two and shows no bonus line.
        assertEquals(List.of("Works alone", "Full Hokage set: bonus active",
                "+4 mana, +0 health, +1 sage mana per second", "Needs sage mode"), tooltip(ModItems.HOKAGE_CLOAK.get()));
        assertEquals(List.of("Works alone", "Full Asgard set: bonus active",
                "+2 mana, +0 health, +0 sage mana per second"), tooltip(ModItems.ASGARD_GUARD_BOOTS.get()));
        assertEquals(List.of("Works alone", "The helmet is optional"), tooltip(ModItems.HOKAGE_HAT.get()));

        try {
            wear(local(), null, ModItems.HOKAGE_CLOAK.get());
            // The Hokage cloak and the Asgard chestplate hide the cape; the Jonin chestplate
            // leaves it visible.
            assertFalse(capeShown());
            wear(local(), null, ModItems.ASGARD_GUARD_CHESTPLATE.get());
            assertFalse(capeShown());
            wear(local(), null, ModItems.JONIN_CHESTPLATE.get());
            assertTrue(capeShown());
        } finally {
            // Even if an assertion fails, the local player is stripped and rendered once more so
            // the cloak's visibility is reset for later tests.
            wear(local());
            capeShown();
        }
    }
}
