// Stand-in for the host (Minecraft): a plain replacement that lets the mod compile and run; not the host's code.
package net.minecraft.core.particles;

import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;

/** The game's particle types, registered under minecraft:<constant name in lower case>. */
public final class ParticleTypes {
    /**
     * Built as bare types with no codec for their options; in Minecraft these two carry codecs
     * that encode the block state or the dust colour and scale.
     */
    public static final ParticleType<BlockParticleOption> BLOCK = register("block", new ParticleType<>());
    public static final ParticleType<DustParticleOptions> DUST = register("dust", new ParticleType<>());
    /**
     * Minecraft makes each simple type with a flag that lets it bypass the particle limit; this
     * stub's types have no such flag, so all are built alike.
     */
    public static final SimpleParticleType ANGRY_VILLAGER = register("angry_villager", new SimpleParticleType());
    public static final SimpleParticleType BUBBLE = register("bubble", new SimpleParticleType());
    public static final SimpleParticleType BUBBLE_COLUMN_UP = register("bubble_column_up", new SimpleParticleType());
    public static final SimpleParticleType BUBBLE_POP = register("bubble_pop", new SimpleParticleType());
    public static final SimpleParticleType CAMPFIRE_COSY_SMOKE = register("campfire_cosy_smoke", new SimpleParticleType());
    public static final SimpleParticleType CLOUD = register("cloud", new SimpleParticleType());
    public static final SimpleParticleType CRIMSON_SPORE = register("crimson_spore", new SimpleParticleType());
    public static final SimpleParticleType CRIT = register("crit", new SimpleParticleType());
    public static final SimpleParticleType DAMAGE_INDICATOR = register("damage_indicator", new SimpleParticleType());
    public static final SimpleParticleType DRAGON_BREATH = register("dragon_breath", new SimpleParticleType());
    public static final SimpleParticleType ELECTRIC_SPARK = register("electric_spark", new SimpleParticleType());
    public static final SimpleParticleType ENCHANT = register("enchant", new SimpleParticleType());
    public static final SimpleParticleType ENCHANTED_HIT = register("enchanted_hit", new SimpleParticleType());
    public static final SimpleParticleType END_ROD = register("end_rod", new SimpleParticleType());
    public static final SimpleParticleType EXPLOSION = register("explosion", new SimpleParticleType());
    public static final SimpleParticleType EXPLOSION_EMITTER = register("explosion_emitter", new SimpleParticleType());
    public static final SimpleParticleType FALLING_OBSIDIAN_TEAR = register("falling_obsidian_tear", new SimpleParticleType());
    public static final SimpleParticleType FALLING_WATER = register("falling_water", new SimpleParticleType());
    public static final SimpleParticleType FLAME = register("flame", new SimpleParticleType());
    public static final SimpleParticleType FLASH = register("flash", new SimpleParticleType());
    public static final SimpleParticleType GLOW = register("glow", new SimpleParticleType());
    public static final SimpleParticleType HAPPY_VILLAGER = register("happy_villager", new SimpleParticleType());
    public static final SimpleParticleType HEART = register("heart", new SimpleParticleType());
    public static final SimpleParticleType ITEM_SLIME = register("item_slime", new SimpleParticleType());
    public static final SimpleParticleType LARGE_SMOKE = register("large_smoke", new SimpleParticleType());
    public static final SimpleParticleType LAVA = register("lava", new SimpleParticleType());
    public static final SimpleParticleType MYCELIUM = register("mycelium", new SimpleParticleType());
    public static final SimpleParticleType POOF = register("poof", new SimpleParticleType());
    public static final SimpleParticleType PORTAL = register("portal", new SimpleParticleType());
    public static final SimpleParticleType REVERSE_PORTAL = register("reverse_portal", new SimpleParticleType());
    public static final SimpleParticleType SCULK_SOUL = register("sculk_soul", new SimpleParticleType());
    public static final SimpleParticleType SMALL_FLAME = register("small_flame", new SimpleParticleType());
    public static final SimpleParticleType SMOKE = register("smoke", new SimpleParticleType());
    public static final SimpleParticleType SNOWFLAKE = register("snowflake", new SimpleParticleType());
    public static final SimpleParticleType SOUL = register("soul", new SimpleParticleType());
    public static final SimpleParticleType SOUL_FIRE_FLAME = register("soul_fire_flame", new SimpleParticleType());
    public static final SimpleParticleType SPLASH = register("splash", new SimpleParticleType());
    public static final SimpleParticleType SPORE_BLOSSOM_AIR = register("spore_blossom_air", new SimpleParticleType());
    public static final SimpleParticleType SQUID_INK = register("squid_ink", new SimpleParticleType());
    public static final SimpleParticleType SWEEP_ATTACK = register("sweep_attack", new SimpleParticleType());
    public static final SimpleParticleType TOTEM_OF_UNDYING = register("totem_of_undying", new SimpleParticleType());
    public static final SimpleParticleType WAX_OFF = register("wax_off", new SimpleParticleType());
    public static final SimpleParticleType WAX_ON = register("wax_on", new SimpleParticleType());
    public static final SimpleParticleType WHITE_ASH = register("white_ash", new SimpleParticleType());
    public static final SimpleParticleType WITCH = register("witch", new SimpleParticleType());

    private ParticleTypes() {}

    /**
     * Only the particles listed here are registered, so looking up any other minecraft particle id
     * gives null in this stub, where Minecraft has many more types.
     */
    private static <T extends ParticleType<?>> T register(String name, T type) {
        return Registry.register(BuiltInRegistries.PARTICLE_TYPE, ResourceLocation.withDefaultNamespace(name), type);
    }
}
