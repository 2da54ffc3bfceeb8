// Stand-in for the host (Minecraft): a plain replacement that lets the mod compile and run; not the host's code.
package net.minecraft.sounds;

import net.minecraft.core.Holder;
import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;

/** The game's sounds, registered under minecraft:<constant name in lower case>. Some are registry holders. */
public final class SoundEvents {
    public static final SoundEvent AMBIENT_UNDERWATER_ENTER = register("ambient_underwater_enter");
    public static final SoundEvent AMETHYST_BLOCK_BREAK = register("amethyst_block_break");
    public static final SoundEvent AMETHYST_BLOCK_CHIME = register("amethyst_block_chime");
    public static final SoundEvent AMETHYST_BLOCK_RESONATE = register("amethyst_block_resonate");
    public static final SoundEvent ANVIL_LAND = register("anvil_land");
    public static final Holder.Reference<SoundEvent> ARMOR_EQUIP_LEATHER = registerForHolder("armor_equip_leather");
    public static final Holder.Reference<SoundEvent> ARMOR_EQUIP_NETHERITE = registerForHolder("armor_equip_netherite");
    public static final SoundEvent ARROW_SHOOT = register("arrow_shoot");
    public static final SoundEvent BEACON_ACTIVATE = register("beacon_activate");
    public static final SoundEvent BEACON_DEACTIVATE = register("beacon_deactivate");
    public static final SoundEvent BEACON_POWER_SELECT = register("beacon_power_select");
    public static final SoundEvent BEEHIVE_ENTER = register("beehive_enter");
    public static final SoundEvent BEEHIVE_EXIT = register("beehive_exit");
    public static final SoundEvent BLAZE_BURN = register("blaze_burn");
    public static final SoundEvent BLAZE_SHOOT = register("blaze_shoot");
    public static final SoundEvent BUCKET_EMPTY = register("bucket_empty");
    public static final SoundEvent CHAIN_STEP = register("chain_step");
    public static final SoundEvent CONDUIT_AMBIENT_SHORT = register("conduit_ambient_short");
    public static final SoundEvent CONDUIT_DEACTIVATE = register("conduit_deactivate");
    public static final SoundEvent ELDER_GUARDIAN_CURSE = register("elder_guardian_curse");
    public static final SoundEvent ELYTRA_FLYING = register("elytra_flying");
    public static final SoundEvent ENCHANTMENT_TABLE_USE = register("enchantment_table_use");
    public static final SoundEvent ENDERMAN_TELEPORT = register("enderman_teleport");
    public static final SoundEvent ENDER_DRAGON_GROWL = register("ender_dragon_growl");
    public static final SoundEvent EVOKER_CAST_SPELL = register("evoker_cast_spell");
    public static final SoundEvent EVOKER_PREPARE_SUMMON = register("evoker_prepare_summon");
    public static final SoundEvent EXPERIENCE_ORB_PICKUP = register("experience_orb_pickup");
    public static final SoundEvent FIRECHARGE_USE = register("firecharge_use");
    public static final SoundEvent FIRE_EXTINGUISH = register("fire_extinguish");
    public static final SoundEvent FOX_TELEPORT = register("fox_teleport");
    public static final Holder.Reference<SoundEvent> GENERIC_EXPLODE = registerForHolder("generic_explode");
    public static final SoundEvent GENERIC_SPLASH = register("generic_splash");
    public static final SoundEvent GLASS_BREAK = register("glass_break");
    public static final SoundEvent GLASS_PLACE = register("glass_place");
    public static final SoundEvent ILLUSIONER_CAST_SPELL = register("illusioner_cast_spell");
    public static final SoundEvent ILLUSIONER_MIRROR_MOVE = register("illusioner_mirror_move");
    public static final SoundEvent ITEM_BREAK = register("item_break");
    public static final SoundEvent ITEM_FRAME_REMOVE_ITEM = register("item_frame_remove_item");
    public static final SoundEvent LIGHTNING_BOLT_IMPACT = register("lightning_bolt_impact");
    public static final SoundEvent LIGHTNING_BOLT_THUNDER = register("lightning_bolt_thunder");
    public static final SoundEvent NETHERITE_BLOCK_PLACE = register("netherite_block_place");
    public static final SoundEvent PLAYER_ATTACK_CRIT = register("player_attack_crit");
    public static final SoundEvent PLAYER_ATTACK_STRONG = register("player_attack_strong");
    public static final SoundEvent PLAYER_ATTACK_SWEEP = register("player_attack_sweep");
    public static final SoundEvent PLAYER_ATTACK_WEAK = register("player_attack_weak");
    public static final SoundEvent PLAYER_BIG_FALL = register("player_big_fall");
    public static final SoundEvent PLAYER_LEVELUP = register("player_levelup");
    public static final SoundEvent PLAYER_SMALL_FALL = register("player_small_fall");
    public static final SoundEvent PLAYER_SPLASH_HIGH_SPEED = register("player_splash_high_speed");
    public static final SoundEvent PORTAL_TRIGGER = register("portal_trigger");
    public static final SoundEvent RAVAGER_ROAR = register("ravager_roar");
    public static final Holder.Reference<SoundEvent> RESPAWN_ANCHOR_DEPLETE = registerForHolder("respawn_anchor_deplete");
    public static final SoundEvent RESPAWN_ANCHOR_SET_SPAWN = register("respawn_anchor_set_spawn");
    public static final SoundEvent ROOTED_DIRT_PLACE = register("rooted_dirt_place");
    public static final SoundEvent SCULK_BLOCK_BREAK = register("sculk_block_break");
    public static final SoundEvent SCULK_CATALYST_BLOOM = register("sculk_catalyst_bloom");
    public static final SoundEvent SCULK_SHRIEKER_SHRIEK = register("sculk_shrieker_shriek");
    public static final SoundEvent SHIELD_BLOCK = register("shield_block");
    public static final SoundEvent SHIELD_BREAK = register("shield_break");
    public static final SoundEvent SLIME_BLOCK_PLACE = register("slime_block_place");
    public static final SoundEvent SLIME_JUMP = register("slime_jump");
    public static final SoundEvent SLIME_SQUISH = register("slime_squish");
    public static final SoundEvent SOUL_ESCAPE = register("soul_escape");
    public static final SoundEvent TOTEM_USE = register("totem_use");
    public static final SoundEvent TRIDENT_HIT = register("trident_hit");
    public static final SoundEvent TRIDENT_HIT_GROUND = register("trident_hit_ground");
    public static final SoundEvent TRIDENT_RETURN = register("trident_return");
    public static final SoundEvent TRIDENT_RIPTIDE_1 = register("trident_riptide_1");
    public static final SoundEvent TRIDENT_RIPTIDE_2 = register("trident_riptide_2");
    public static final SoundEvent TRIDENT_RIPTIDE_3 = register("trident_riptide_3");
    public static final Holder.Reference<SoundEvent> TRIDENT_THROW = registerForHolder("trident_throw");
    public static final Holder.Reference<SoundEvent> TRIDENT_THUNDER = registerForHolder("trident_thunder");
    public static final SoundEvent UI_CARTOGRAPHY_TABLE_TAKE_RESULT = register("ui_cartography_table_take_result");
    public static final SoundEvent WARDEN_EMERGE = register("warden_emerge");
    public static final SoundEvent WARDEN_HEARTBEAT = register("warden_heartbeat");
    public static final SoundEvent WARDEN_SONIC_BOOM = register("warden_sonic_boom");
    public static final SoundEvent WARDEN_SONIC_CHARGE = register("warden_sonic_charge");
    public static final SoundEvent WITHER_SHOOT = register("wither_shoot");
    public static final SoundEvent WITHER_SPAWN = register("wither_spawn");
    public static final SoundEvent WOOL_PLACE = register("wool_place");

    private SoundEvents() {}

    private static SoundEvent register(String name) {
        return registerForHolder(name).value();
    }

    private static Holder.Reference<SoundEvent> registerForHolder(String name) {
        ResourceLocation id = ResourceLocation.withDefaultNamespace(name);
        return Registry.registerForHolder(BuiltInRegistries.SOUND_EVENT, id, SoundEvent.createVariableRangeEvent(id));
    }
}
