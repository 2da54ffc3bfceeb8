// Stand-in for the host (Forge): a plain replacement that lets the mod compile and run; not the host's code.
package net.minecraftforge.common.loot;

import java.util.List;

import com.mojang.serialization.Codec;
import com.mojang.serialization.MapCodec;

import it.unimi.dsi.fastutil.objects.ObjectArrayList;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.storage.loot.LootContext;
import net.minecraft.world.level.storage.loot.predicates.LootItemCondition;

/** Changes the loot of every loot table roll it applies to. */
public interface IGlobalLootModifier {
    /**
     * The "conditions" list of a modifier's data file. The stand-in knows no loot condition types,
     * so only an empty list is accepted.
     */
    Codec<LootItemCondition[]> LOOT_CONDITIONS_CODEC = input -> {
        if (!(input instanceof List<?> list) || !list.isEmpty()) {
            throw new IllegalArgumentException("The stand-in knows no loot condition types; conditions must be an empty list, got " + input);
        }
        return new LootItemCondition[0];
    };

    ObjectArrayList<ItemStack> apply(ObjectArrayList<ItemStack> generatedLoot, LootContext context);

    MapCodec<? extends IGlobalLootModifier> codec();
}
