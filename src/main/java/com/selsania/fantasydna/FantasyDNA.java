/*
 * Entry point the mod loader constructs once. The constructor attaches each deferred register to
 * the mod event bus and sets up the game rules, the server and client config specs and the network
 * channel. It then puts the player DNA capability's event handlers on the global Forge bus, which
 * carries in-game events rather than mod lifecycle events.
 */
package com.selsania.fantasydna;

import com.selsania.fantasydna.capability.PlayerDnaProvider;
import com.selsania.fantasydna.config.FantasyDnaConfig;
import com.selsania.fantasydna.item.ModArmorMaterials;
import com.selsania.fantasydna.network.ModNetwork;
import com.selsania.fantasydna.registry.ModBlocks;
import com.selsania.fantasydna.registry.ModEntities;
import com.selsania.fantasydna.registry.ModGameRules;
import com.selsania.fantasydna.registry.ModItems;
import com.selsania.fantasydna.registry.ModLootModifiers;
import com.selsania.fantasydna.registry.ModOres;
import com.selsania.fantasydna.registry.ModSounds;

import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.eventbus.api.IEventBus;
import net.minecraftforge.fml.ModLoadingContext;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.fml.config.ModConfig;
import net.minecraftforge.fml.javafmlmod.FMLJavaModLoadingContext;

@Mod(FantasyDNA.MOD_ID)
public class FantasyDNA {
    public static final String MOD_ID = "fantasydna";

    public FantasyDNA(FMLJavaModLoadingContext context) {
        IEventBus modBus = context.getModEventBus();

        // Only reads a field, so that ModOres is loaded and initialized before the registers below
        // are attached; the returned id is discarded.
        ModOres.SILVER_ORE.getId();
        ModBlocks.BLOCKS.register(modBus);
        ModArmorMaterials.ARMOR_MATERIALS.register(modBus);
        ModItems.ITEMS.register(modBus);
        ModGameRules.init();
        ModItems.CREATIVE_TABS.register(modBus);
        ModEntities.ENTITIES.register(modBus);
        ModSounds.SOUNDS.register(modBus);
        ModLootModifiers.LOOT_MODIFIERS.register(modBus);
        ModLoadingContext.get().registerConfig(ModConfig.Type.SERVER, FantasyDnaConfig.SERVER_SPEC);
        ModLoadingContext.get().registerConfig(ModConfig.Type.CLIENT, FantasyDnaConfig.CLIENT_SPEC);
        ModNetwork.register();
        MinecraftForge.EVENT_BUS.register(new PlayerDnaProvider.Events());
    }
}
