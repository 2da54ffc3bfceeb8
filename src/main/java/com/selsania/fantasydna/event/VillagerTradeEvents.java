/*
 * Adds one journeyman-tier trade to clerics and librarians that sells a normal-stage Sharingan eye
 * for emeralds plus an eye syringe.
 */
package com.selsania.fantasydna.event;

import com.selsania.fantasydna.capability.SharinganStage;
import com.selsania.fantasydna.item.EyeItem;
import com.selsania.fantasydna.registry.ModItems;

import java.util.List;
import java.util.Optional;

import net.minecraft.world.entity.npc.VillagerProfession;
import net.minecraft.world.entity.npc.VillagerTrades;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.trading.ItemCost;
import net.minecraft.world.item.trading.MerchantOffer;
import net.minecraftforge.event.village.VillagerTradesEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

@Mod.EventBusSubscriber(modid = "fantasydna")
public class VillagerTradeEvents {

    @SubscribeEvent
    public static void addTrades(VillagerTradesEvent event) {
        // Every other profession returns with its trades unchanged.
        if (event.getType() != VillagerProfession.CLERIC
        && event.getType() != VillagerProfession.LIBRARIAN) return;

        // Key 3 of the trade map is the journeyman tier. The offer added to it can be used 4 times
        // before restocking, gives 12 villager XP and has a 0.08 price multiplier.
        List<VillagerTrades.ItemListing> journeyman = event.getTrades().get(3);

        // 18绿宝石 + 眼睛注射器 → Normal Sharingan
        journeyman.add((trader, random) -> new MerchantOffer(
                new ItemCost(Items.EMERALD, 18),
                Optional.of(new ItemCost(ModItems.EYE_SYRINGE.get())),
                EyeItem.create(ModItems.EYE.get(), SharinganStage.NORMAL),
                4, 12, 0.08f));
    }
}
