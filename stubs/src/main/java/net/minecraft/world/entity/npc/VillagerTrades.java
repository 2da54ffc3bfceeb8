// Stand-in for the host (Minecraft): a plain replacement that lets the mod compile and run; not the host's code.
package net.minecraft.world.entity.npc;

import java.util.LinkedHashMap;
import java.util.Map;

import it.unimi.dsi.fastutil.ints.Int2ObjectMap;
import it.unimi.dsi.fastutil.ints.Int2ObjectOpenHashMap;
import net.minecraft.util.RandomSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.item.trading.MerchantOffer;
import org.jetbrains.annotations.Nullable;

/** Trades by profession and level (1 to 5); Forge's VillagerTradesEvent starts from these lists. */
public final class VillagerTrades {
    public static final Map<VillagerProfession, Int2ObjectMap<ItemListing[]>> TRADES = new LinkedHashMap<>();

    static {
        for (VillagerProfession profession : new VillagerProfession[] {VillagerProfession.CLERIC, VillagerProfession.LIBRARIAN}) {
            Int2ObjectMap<ItemListing[]> byLevel = new Int2ObjectOpenHashMap<>();
            for (int level = 1; level <= 5; level++) byLevel.put(level, new ItemListing[0]);
            TRADES.put(profession, byLevel);
        }
    }

    private VillagerTrades() { }

    @FunctionalInterface
    public interface ItemListing {
        @Nullable
        MerchantOffer getOffer(Entity trader, RandomSource random);
    }
}
