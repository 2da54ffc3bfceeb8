/*
 * Lets ridden entities check an owner and perform an attack for a given player.
 */
package com.selsania.fantasydna.entity;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.player.Player;

public interface RiddenAttacker {
    boolean isOwner(Entity entity);

    void performPlayerAttack(Player player);
}
