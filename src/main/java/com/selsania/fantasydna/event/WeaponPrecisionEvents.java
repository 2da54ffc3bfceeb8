/*
 * Grants precision for a player's direct melee hits, at most one gain every 10 ticks per player.
 * Players lacking precision access or in the Juken stance gain nothing.
 */
package com.selsania.fantasydna.event;

import com.selsania.fantasydna.capability.Dna;
import com.selsania.fantasydna.config.FantasyDnaConfig;
import com.selsania.fantasydna.entity.OwnedAllyRelations;
import com.selsania.fantasydna.hyuga.JukenStance;
import com.selsania.fantasydna.network.ModNetwork;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.damagesource.DamageTypes;
import net.minecraftforge.event.entity.living.LivingDamageEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

@Mod.EventBusSubscriber(modid = "fantasydna")
public final class WeaponPrecisionEvents {

    @SubscribeEvent
    public static void hit(LivingDamageEvent event) {
        // Hits reduced to zero damage grant nothing.
        if (event.getAmount() <= 0.0F) {
            return;
        }
        // Only the player's own melee counts: the player must be both the direct and the causing
        // entity of player-attack damage. Hits on friendly entities are ignored.
        if (!(event.getSource().getDirectEntity() instanceof ServerPlayer player)
                || event.getSource().getEntity() != player
                || !event.getSource().is(DamageTypes.PLAYER_ATTACK)
                || OwnedAllyRelations.areFriendly(player, event.getEntity())) {
            return;
        }

        Dna.get(player).ifPresent(data -> {
            if (!data.hasPrecisionAccess() || JukenStance.isActive(data)) return;
            long now = player.level().getGameTime();
            CompoundTag tag = player.getPersistentData();
            // Precision is gained at most once every 10 ticks.
            if (tag.contains("fantasydnaWeaponPrecision")
                    && now - tag.getLong("fantasydnaWeaponPrecision") < 10L) return;
            // The timestamp lives in the player's persistent data, so the first hit with no stored
            // time always passes.
            tag.putLong("fantasydnaWeaponPrecision", now);
            data.addPrecision(FantasyDnaConfig.PRECISION_JUKEN_HIT.get());
            // Resets the idle counter, and the sync sends the new precision to the client.
            data.setPrecisionIdleTicks(0);
            ModNetwork.sync(player);
        });
    }
}
