/*
 * Sorts entities into three factions for fight rules: anime bosses by their lowercased variant id,
 * clan members as KONOHA, and both Zetsu types as AKATSUKI. Everything else, including a boss
 * whose id appears in no set, has no faction. allied holds only when both entities share the same
 * non-null faction, and isBoss picks out the boss-type entities.
 */
package com.selsania.fantasydna.entity;

import java.util.Locale;
import java.util.Set;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;

/** Allegiance for the cross-group fight rules. */
public enum Faction {
    ASGARD(Set.of("thor", "kratos", "poseidon")),
    KONOHA(Set.of("naruto", "minato", "tobirama", "sasuke", "neji")),
    AKATSUKI(Set.of("itachi", "obito", "madara", "pain", "kisame", "orochimaru"));

    private final Set<String> bossIds;

    Faction(Set<String> bossIds) {
        this.bossIds = bossIds;
    }

    /** The faction an entity fights for, or null for neutrals. */
    public static Faction of(Entity entity) {
        if (entity instanceof AnimeBossEntity boss) {
            // Lowercasing with Locale.ROOT makes the lookup case-insensitive and independent of
            // the system locale.
            String id = boss.getVariant().id().toLowerCase(Locale.ROOT);
            for (Faction faction : values()) {
                if (faction.bossIds.contains(id)) {
                    return faction;
                }
            }
            return null;
        }
        if (entity instanceof ClanMemberEntity) {
            return KONOHA;
        }
        if (entity instanceof WhiteZetsuEntity || entity instanceof BlackZetsuEntity) {
            return AKATSUKI;
        }
        return null;
    }

    public static boolean allied(Entity a, Entity b) {
        Faction fa = of(a);
        // Checking for null first means two neutral entities are never treated as allies.
        return fa != null && fa == of(b);
    }

    public static boolean isBoss(LivingEntity entity) {
        // Black Zetsu counts as a boss here while also belonging to AKATSUKI.
        return entity instanceof AnimeBossEntity || entity instanceof BlackZetsuEntity;
    }
}
