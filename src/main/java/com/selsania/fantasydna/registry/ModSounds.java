/*
 * Registers the mod's sound events in a Forge deferred register for the "fantasydna" namespace,
 * one field per sound, each built from its name by one helper. The events are created only once
 * SOUNDS is attached to the mod event bus; after that, each RegistryObject resolves to its
 * SoundEvent.
 */
package com.selsania.fantasydna.registry;

import com.selsania.fantasydna.core.Ids;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.sounds.SoundEvent;
import net.minecraftforge.registries.DeferredRegister;
import net.minecraftforge.registries.ForgeRegistries;
import net.minecraftforge.registries.RegistryObject;

/**
 * Registro central de SoundEvents de FantasyDNA.
 *
 * Todos los sonidos se registran como eventos de rango variable.
 */
public class ModSounds {
    /**
     * Must stay above every register call: static fields initialize in textual order, so a later
     * declaration would leave SOUNDS null when the helper runs.
     */
    public static final DeferredRegister<SoundEvent> SOUNDS =
            DeferredRegister.create(ForgeRegistries.SOUND_EVENTS, "fantasydna");

    /**
     * The name is used twice, as the registry path and, through Ids.mod, as the event's location;
     * the location is computed eagerly, outside the supplier. A variable-range event's audible
     * distance follows the volume it is played at rather than a fixed range.
     */
    private static RegistryObject<SoundEvent> register(String name) {
        ResourceLocation location = Ids.mod(name);
        return SOUNDS.register(name, () -> SoundEvent.createVariableRangeEvent(location));
    }

    // Eventos genéricos
    public static final RegistryObject<SoundEvent> DNA_CHANGE = register("dna_change");
    /**
     * Each string must match an entry in the mod's sound definitions for the event to play
     * anything.
     */
    public static final RegistryObject<SoundEvent> EYE_AWAKEN = register("eye_awaken");
    public static final RegistryObject<SoundEvent> SHARINGAN_AWAKEN = register("sharingan_awaken");
    public static final RegistryObject<SoundEvent> BYAKUGAN_AWAKEN = register("byakugan_awaken");
    public static final RegistryObject<SoundEvent> RINNEGAN_AWAKEN = register("rinnegan_awaken");
    public static final RegistryObject<SoundEvent> MJOLNIR_RECALL = register("mjolnir_recall");

    public static final RegistryObject<SoundEvent> RASENGAN_CAST = register("rasengan_cast");
    public static final RegistryObject<SoundEvent> KIRIN_CAST = register("kirin_cast");
    public static final RegistryObject<SoundEvent> CHIDORI_CAST = register("chidori_cast");

    public static final RegistryObject<SoundEvent> CHIDORI_LOOP = register("chidori_loop");
    public static final RegistryObject<SoundEvent> RASENGAN_LOOP = register("rasengan_loop");
    public static final RegistryObject<SoundEvent> RASENSHURIKEN_LOOP = register("rasenshuriken_loop");
    public static final RegistryObject<SoundEvent> RASENSHURIKEN_CAST = register("rasenshuriken_cast");
    public static final RegistryObject<SoundEvent> RASENSHURIKEN_FLIGHT = register("rasenshuriken_flight");
    public static final RegistryObject<SoundEvent> RASENSHURIKEN_FINAL = register("rasenshuriken_final");

    public static final RegistryObject<SoundEvent> ITACHI_GENJUTSU = register("itachi_genjutsu");
    public static final RegistryObject<SoundEvent> ITACHI_HOW_MUCH = register("itachi_how_much");
    public static final RegistryObject<SoundEvent> ITACHI_GENJUTSU_IMMUNE = register("itachi_genjutsu_immune");
    public static final RegistryObject<SoundEvent> SHINRA_CHIBAKU = register("shinra_chibaku");
    public static final RegistryObject<SoundEvent> JINCHURIKI_CHAKRA_MODE = register("jinchuriki_chakra_mode");
    public static final RegistryObject<SoundEvent> SHINRA_BANSHO = register("shinra_bansho");

    /**
     * Only the string argument reaches the registry, so renaming a field leaves the registered id
     * unchanged, while editing the string changes it.
     */
    public static final RegistryObject<SoundEvent> TENSEIGAN_AWAKEN = register("tenseigan_awaken");
    public static final RegistryObject<SoundEvent> JOGAN_AWAKEN = register("jogan_awaken");
    public static final RegistryObject<SoundEvent> RINNE_SHARINGAN_AWAKEN = register("rinne_sharingan_awaken");
    public static final RegistryObject<SoundEvent> KOKUGAN_AWAKEN = register("kokugan_awaken");
    public static final RegistryObject<SoundEvent> KETSURGIYAN_AWAKEN = register("ketsurgiyan_awaken");
}
