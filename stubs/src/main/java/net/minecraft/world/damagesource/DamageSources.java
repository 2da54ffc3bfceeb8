// Stand-in for the host (Minecraft): a plain replacement that lets the mod compile and run; not the host's code.
package net.minecraft.world.damagesource;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import net.minecraft.core.Holder;
import net.minecraft.core.MappedRegistry;
import net.minecraft.core.Registry;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.tags.DamageTypeTags;
import net.minecraft.tags.TagKey;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.entity.projectile.Fireball;
import org.jetbrains.annotations.Nullable;

/**
 * Makes damage sources. The damage types live in one registry shared by all levels; their message id
 * is the camel-cased key name and their tags are bound here (the stand-in loads no data packs).
 */
public class DamageSources {
    private static final Registry<DamageType> TYPES = new MappedRegistry<>(Registries.DAMAGE_TYPE);
    private static final Map<ResourceKey<DamageType>, Holder<DamageType>> HOLDERS = new HashMap<>();

    static {
        register(DamageTypes.DROWN, DamageTypeTags.BYPASSES_ARMOR);
        register(DamageTypes.EXPLOSION, DamageTypeTags.IS_EXPLOSION);
        register(DamageTypes.FALL, DamageTypeTags.BYPASSES_ARMOR);
        register(DamageTypes.FIREBALL, DamageTypeTags.IS_FIRE, DamageTypeTags.IS_PROJECTILE);
        register(DamageTypes.FREEZE, DamageTypeTags.BYPASSES_ARMOR);
        register(DamageTypes.GENERIC_KILL, DamageTypeTags.BYPASSES_ARMOR, DamageTypeTags.BYPASSES_INVULNERABILITY);
        register(DamageTypes.IN_WALL, DamageTypeTags.BYPASSES_ARMOR);
        register(DamageTypes.INDIRECT_MAGIC, DamageTypeTags.BYPASSES_ARMOR);
        register(DamageTypes.LIGHTNING_BOLT);
        register(DamageTypes.MAGIC, DamageTypeTags.BYPASSES_ARMOR);
        register(DamageTypes.MOB_ATTACK);
        register(DamageTypes.ON_FIRE, DamageTypeTags.BYPASSES_ARMOR, DamageTypeTags.IS_FIRE);
        register(DamageTypes.PLAYER_ATTACK);
        register(DamageTypes.PLAYER_EXPLOSION, DamageTypeTags.IS_EXPLOSION);
        register(DamageTypes.THROWN, DamageTypeTags.IS_PROJECTILE);
        register(DamageTypes.UNATTRIBUTED_FIREBALL, DamageTypeTags.IS_FIRE, DamageTypeTags.IS_PROJECTILE);
    }

    @SafeVarargs
    private static void register(ResourceKey<DamageType> key, TagKey<DamageType>... tags) {
        String[] words = key.location().getPath().split("_");
        StringBuilder msgId = new StringBuilder(words[0]);
        // The message id comes from camel-casing the key path, so in_wall gives inWall. The game's
        // data sets some ids differently: mob for mob_attack, player for player_attack,
        // explosion.player for player_explosion and onFire for unattributed_fireball.
        for (int i = 1; i < words.length; i++) msgId.append(Character.toUpperCase(words[i].charAt(0))).append(words[i].substring(1));
        Holder.Reference<DamageType> holder = TYPES.register(key, new DamageType(msgId.toString()));
        holder.bindTags(List.of(tags));
        HOLDERS.put(key, holder);
    }

    private DamageSource source(ResourceKey<DamageType> key) {
        return source(key, null, null);
    }

    private DamageSource source(ResourceKey<DamageType> key, @Nullable Entity entity) {
        return source(key, entity, entity);
    }

    private DamageSource source(ResourceKey<DamageType> key, @Nullable Entity direct, @Nullable Entity causing) {
        Holder<DamageType> type = HOLDERS.get(key);
        if (type == null) throw new IllegalArgumentException("Unknown damage type " + key);
        return new DamageSource(type, direct, causing);
    }

    public DamageSource drown() { return source(DamageTypes.DROWN); }

    public DamageSource fall() { return source(DamageTypes.FALL); }

    public DamageSource freeze() { return source(DamageTypes.FREEZE); }

    public DamageSource genericKill() { return source(DamageTypes.GENERIC_KILL); }

    public DamageSource inWall() { return source(DamageTypes.IN_WALL); }

    public DamageSource lightningBolt() { return source(DamageTypes.LIGHTNING_BOLT); }

    public DamageSource magic() { return source(DamageTypes.MAGIC); }

    public DamageSource onFire() { return source(DamageTypes.ON_FIRE); }

    public DamageSource indirectMagic(@Nullable Entity direct, @Nullable Entity causing) {
        return source(DamageTypes.INDIRECT_MAGIC, direct, causing);
    }

    public DamageSource mobAttack(LivingEntity mob) { return source(DamageTypes.MOB_ATTACK, mob); }

    public DamageSource playerAttack(Player player) { return source(DamageTypes.PLAYER_ATTACK, player); }

    public DamageSource thrown(Entity direct, @Nullable Entity causing) { return source(DamageTypes.THROWN, direct, causing); }

    /** An explosion caused by someone is a player explosion, otherwise a plain one. */
    public DamageSource explosion(@Nullable Entity direct, @Nullable Entity causing) {
        return source(causing != null && direct != null ? DamageTypes.PLAYER_EXPLOSION : DamageTypes.EXPLOSION, direct, causing);
    }

    /** A fireball with no owner is an unattributed one. */
    public DamageSource fireball(Fireball fireball, @Nullable Entity owner) {
        return source(owner == null ? DamageTypes.UNATTRIBUTED_FIREBALL : DamageTypes.FIREBALL, fireball, owner);
    }
}
