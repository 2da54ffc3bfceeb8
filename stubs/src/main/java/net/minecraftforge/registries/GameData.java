// Stand-in for the host (Forge): a plain replacement that lets the mod compile and run; not the host's code.
package net.minecraftforge.registries;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.core.MappedRegistry;
import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceKey;
import net.minecraftforge.eventbus.api.IEventBus;

/** Runs the register stage. */
public final class GameData {
    /** Registries whose entries others refer to come first: e.g. blocks and armor materials before items. */
    private static final List<ResourceKey<? extends Registry<?>>> FIRST = List.of(Registries.SOUND_EVENT, Registries.MOB_EFFECT,
            Registries.ATTRIBUTE, Registries.DATA_COMPONENT_TYPE, Registries.PARTICLE_TYPE, Registries.ARMOR_MATERIAL,
            Registries.BLOCK, Registries.ENTITY_TYPE, Registries.ITEM);

    static {
        // Forge's own registries join the game's.
        Registry.register(BuiltInRegistries.REGISTRY, ForgeRegistries.Keys.GLOBAL_LOOT_MODIFIER_SERIALIZERS.location(),
                new MappedRegistry<>(ForgeRegistries.Keys.GLOBAL_LOOT_MODIFIER_SERIALIZERS));
    }

    private GameData() {
    }

    /** Posts one RegisterEvent per registry on the mod bus: the FIRST ones in that order, then the rest. */
    public static void postRegisterEvents(IEventBus modBus) {
        List<Registry<?>> order = new ArrayList<>();
        for (ResourceKey<? extends Registry<?>> key : FIRST) order.add(BuiltInRegistries.REGISTRY.get(key.location()));
        for (Registry<?> registry : BuiltInRegistries.REGISTRY) if (!order.contains(registry)) order.add(registry);
        for (Registry<?> registry : order) modBus.post(new RegisterEvent(registry.key(), registry));
    }
}
