/*
 * Boots the game through ModGame and checks two things. The first is that loading filled the
 * registries, configs, network channel, event subscribers and client setup. The second is that a
 * player's DNA survives save and load, is copied on respawn and reaches the client. The first test
 * pins exact counts, so a new packet, key mapping, config, subscriber or entity renderer means
 * updating its number here.
 */
package com.selsania.fantasydna;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.selsania.fantasydna.capability.Dna;
import com.selsania.fantasydna.capability.DnaTrait;
import com.selsania.fantasydna.capability.PlayerDna;
import com.selsania.fantasydna.client.ClientDnaData;
import com.selsania.fantasydna.client.ClientEvents;
import com.selsania.fantasydna.core.Ids;
import com.selsania.fantasydna.network.ModNetwork;
import com.selsania.fantasydna.registry.ModEntities;
import com.selsania.fantasydna.registry.ModGameRules;
import com.selsania.fantasydna.registry.ModItems;

import java.util.Arrays;

import net.minecraft.client.renderer.item.ItemProperties;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.ai.attributes.DefaultAttributes;
import net.minecraft.world.item.CreativeModeTab;
import net.minecraft.world.item.ItemStack;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.entity.player.PlayerEvent;
import net.minecraftforge.fml.ModLoadingContext;
import net.minecraftforge.network.SimpleChannel;

import org.junit.jupiter.api.Test;

/** Jobs 1 and 2: the mod loads from the launcher, and the player's DNA data lives, saves and syncs. */
class StartTest extends ModGame {

    @Test
    void loadFillsRegistersConfigsPacketsSubscribersAndClientSetup() {
        // Counts only ids in the fantasydna namespace, so vanilla items do not affect the
        // threshold.
        long items = BuiltInRegistries.ITEM.keySet().stream().filter(id -> id.getNamespace().equals("fantasydna")).count();
        assertTrue(items > 100, "items: " + items);
        assertEquals(ModItems.DNA_COMBINER.get(), BuiltInRegistries.ITEM.get(Ids.mod("dna_combiner")));
        // buildContents fills the tab's display items, so it has to run before the two lookups
        // below.
        ModItems.TAB.get().buildContents(new CreativeModeTab.ItemDisplayParameters(false));
        assertTrue(ModItems.TAB.get().getDisplayItems().stream().anyMatch(stack -> stack.is(ModItems.DNA_COMBINER.get())));
        assertTrue(ModItems.TAB.get().getDisplayItems().stream().anyMatch(stack -> stack.is(ModItems.WIZARD_DNA_MACHINE.get())));
        assertNotNull(DefaultAttributes.getSupplier(ModEntities.ANIME_BOSS.get()));
        assertTrue(GAME.spawnPlacements.getPlacements().containsKey(ModEntities.ROGUE_NINJA.get()));
        assertTrue(level().getGameRules().getBoolean(ModGameRules.DNA_GRIEFING));
        assertEquals(2, ModLoadingContext.get().getConfigs().size());
        // The first channel must have 42 message types; each new packet raises this number.
        assertEquals(42, SimpleChannel.channels().get(0).messageTypes().size());
        assertEquals(15, GAME.subscribers.size());

        assertEquals(14, Arrays.stream(mc().options.keyMappings).filter(k -> k.getName().startsWith("key.fantasydna.")).count());
        assertTrue(Arrays.asList(mc().options.keyMappings).contains(ClientEvents.DNA_MENU));
        // The count is 29 renderers for this namespace's entity types; types from other namespaces
        // are filtered out.
        assertEquals(29, mc().getEntityRenderDispatcher().getRenderers().keySet().stream()
                .filter(type -> BuiltInRegistries.ENTITY_TYPE.getKey(type).getNamespace().equals("fantasydna")).count());
        assertTrue(GAME.hud.getLayers().containsKey(Ids.mod("hud")));
        assertNotNull(ItemProperties.getProperty(new ItemStack(ModItems.SAMEHADA.get()), Ids.mod("mana_awakened")));
        assertTrue(GAME.additionalModels.size() > 40);
    }

    @Test
    void dnaIsAttachedSavedClonedAndSyncedToTheClient() {
        // freshPlayer resets the DNA data first, so the trait and xp below are the only changes.
        freshPlayer();
        PlayerDna data = dna();
        data.addTrait(DnaTrait.UCHIHA);
        data.addXp(50);

        // Saved and loaded with the player, as the game does on quit and join.
        CompoundTag saved = player().saveWithoutId(new CompoundTag());
        // A new ServerPlayer loaded from the saved tag stands for the same player after rejoining;
        // its DNA can only come from the tag.
        ServerPlayer reloaded = new ServerPlayer(GAME.server, level(), player().getGameProfile());
        reloaded.load(saved);
        assertTrue(Dna.get(reloaded).orElseThrow().hasTrait(DnaTrait.UCHIHA));

        // Respawn: the new player gets a copy through the clone event.
        ServerPlayer respawned = new ServerPlayer(GAME.server, level(), player().getGameProfile());
        // The clone copies from the reloaded player, so the xp check passes only if xp survived
        // both the save round trip and the clone; true marks the clone as a death.
        MinecraftForge.EVENT_BUS.post(new PlayerEvent.Clone(respawned, reloaded, true));
        PlayerDna copy = Dna.get(respawned).orElseThrow();
        assertTrue(copy.hasTrait(DnaTrait.UCHIHA));
        assertEquals(data.getXp(), copy.getXp());

        // A change reaches the player's client copy.
        data.addTrait(DnaTrait.HYUGA);
        ModNetwork.syncTracking(player());
        assertTrue(ClientDnaData.get().hasTrait(DnaTrait.HYUGA));
        // Both the client's own copy and the copy kept under the player's entity id must show the
        // new trait.
        assertTrue(ClientDnaData.get(player().getId()).hasTrait(DnaTrait.HYUGA));
    }
}
