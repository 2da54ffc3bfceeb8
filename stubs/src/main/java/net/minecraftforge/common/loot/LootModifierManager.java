// Stand-in for the host (Forge): a plain replacement that lets the mod compile and run; not the host's code.
package net.minecraftforge.common.loot;

import com.mojang.serialization.MapCodec;

import it.unimi.dsi.fastutil.objects.ObjectArrayList;

import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.packs.resources.ResourceManager;
import net.minecraft.util.GsonHelper;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.storage.loot.LootContext;
import net.minecraftforge.registries.ForgeRegistries;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * The global loot modifiers of the data packs: data/forge/loot_modifiers/global_loot_modifiers.json
 * lists them in order, each entry names data/&lt;namespace&gt;/loot_modifiers/&lt;path&gt;.json, and
 * that file is decoded by the codec registered under its "type". Every loot roll passes its loot
 * through them.
 */
public final class LootModifierManager {
    private static final Logger LOGGER = LogManager.getLogger();
    private static final ResourceLocation INDEX =
            ResourceLocation.fromNamespaceAndPath("forge", "loot_modifiers/global_loot_modifiers.json");

    private final List<IGlobalLootModifier> modifiers = new ArrayList<>();

    /** Reads the modifiers listed in the index; one that cannot be read is logged and left out. */
    @SuppressWarnings("unchecked")
    public LootModifierManager(ResourceManager resources) throws IOException {
        Registry<MapCodec<? extends IGlobalLootModifier>> codecs = (Registry<MapCodec<? extends IGlobalLootModifier>>)
                BuiltInRegistries.REGISTRY.get(ForgeRegistries.Keys.GLOBAL_LOOT_MODIFIER_SERIALIZERS.location());
        for (Object entry : (List<Object>) read(resources, INDEX).get("entries")) {
            ResourceLocation id = ResourceLocation.parse((String) entry);
            try {
                Map<String, Object> json = read(resources,
                        ResourceLocation.fromNamespaceAndPath(id.getNamespace(), "loot_modifiers/" + id.getPath() + ".json"));
                MapCodec<? extends IGlobalLootModifier> codec = codecs.get(ResourceLocation.parse((String) json.get("type")));
                if (codec == null) throw new IllegalArgumentException("unknown type " + json.get("type"));
                modifiers.add(codec.decode(json));
            } catch (IOException | RuntimeException e) {
                LOGGER.error("Could not read loot modifier {}: {}", id, e.toString());
            }
        }
    }

    public List<IGlobalLootModifier> getAllLootMods() {
        return modifiers;
    }

    /** The loot just rolled from a table, passed through every modifier in order. */
    public ObjectArrayList<ItemStack> modifyLoot(ObjectArrayList<ItemStack> generatedLoot, LootContext context) {
        for (IGlobalLootModifier modifier : modifiers) generatedLoot = modifier.apply(generatedLoot, context);
        return generatedLoot;
    }

    @SuppressWarnings("unchecked")
    private static Map<String, Object> read(ResourceManager resources, ResourceLocation file) throws IOException {
        try (InputStream in = resources.open(file)) {
            return (Map<String, Object>) GsonHelper.parse(new String(in.readAllBytes(), StandardCharsets.UTF_8));
        }
    }
}
