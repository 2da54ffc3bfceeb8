/*
 * Works out which UUID owns an entity and whether two entities are allies. Projectiles with an
 * owner resolve through that owner, players own themselves, shadow clones report their stored
 * owner, and other entities use an owner UUID stored under one of two persistent-data keys. The
 * edo key is checked before the summon key. areFriendly needs matching non-null owners and at
 * least one owned fighter, so two players never count as friendly, even a player compared with
 * itself.
 */
package com.selsania.fantasydna.entity;

import java.util.UUID;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.entity.projectile.Projectile;

import org.jetbrains.annotations.Nullable;

public final class OwnedAllyRelations {
    public static final String EDO_OWNER_TAG = "fantasydnaEdoOwner";
    public static final String SUMMON_OWNER_TAG = "fantasydnaSummonOwner";

    private OwnedAllyRelations() {}

    @Nullable
    public static UUID ownerUuid(@Nullable Entity entity) {
        if (entity == null) return null;
        // Recursion lets a projectile fired by a summon resolve to the summon's owner. A
        // projectile with no owner falls through to the tag checks.
        if (entity instanceof Projectile projectile && projectile.getOwner() != null) {
            return ownerUuid(projectile.getOwner());
        }
        if (entity instanceof Player player) return player.getUUID();
        if (entity instanceof ShadowCloneEntity clone) return clone.getOwnerUuid();
        if (entity.getPersistentData().hasUUID(EDO_OWNER_TAG)) {
            return entity.getPersistentData().getUUID(EDO_OWNER_TAG);
        }
        if (entity.getPersistentData().hasUUID(SUMMON_OWNER_TAG)) {
            return entity.getPersistentData().getUUID(SUMMON_OWNER_TAG);
        }
        return null;
    }

    public static boolean isOwnedFighter(@Nullable Entity entity) {
        if (entity == null) return false;
        // An ownerless projectile passes null on, so the call returns false.
        if (entity instanceof Projectile projectile) {
            return isOwnedFighter(projectile.getOwner());
        }
        return entity instanceof ShadowCloneEntity
                || entity.getPersistentData().hasUUID(EDO_OWNER_TAG)
                || entity.getPersistentData().hasUUID(SUMMON_OWNER_TAG);
    }

    public static boolean areFriendly(@Nullable Entity first, @Nullable Entity second) {
        if (first == null || second == null) return false;
        UUID firstOwner = ownerUuid(first);
        UUID secondOwner = ownerUuid(second);
        // A player and their own clone give equal owners, and the clone is an owned fighter, so
        // the result is true; the same player against itself fails the fighter check.
        return firstOwner != null
                && firstOwner.equals(secondOwner)
                && (isOwnedFighter(first) || isOwnedFighter(second));
    }
}
