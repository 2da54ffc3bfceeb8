/*
 * Sends a player's left clicks on entities and on blocks to the rasengan they are holding; both
 * handlers look it up through RasenganEffectEntity.held and leave the event untouched when that
 * returns null.
 */
package com.selsania.fantasydna.event;

import com.selsania.fantasydna.entity.RasenganEffectEntity;

import net.minecraftforge.event.entity.player.AttackEntityEvent;
import net.minecraftforge.event.entity.player.PlayerInteractEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

/**
 * Пока игрок удерживает расенган, левый клик по сущности
 * ({@link AttackEntityEvent}) или по блоку
 * ({@link PlayerInteractEvent.LeftClickBlock}) отменяется, а на сервере
 * удерживаемая техника выпускается.
 */
@Mod.EventBusSubscriber(modid = "fantasydna")
public final class HeldJutsuEvents {
    @SubscribeEvent
    public static void attack(AttackEntityEvent event) {
        RasenganEffectEntity held = RasenganEffectEntity.held(event.getEntity());
        if (held == null) {
            return;
        }
        event.setCanceled(true);
        // Cancelling runs on both client and server so neither side carries out the hit or the
        // block break, while releasing the technique is left to the server.
        if (!event.getEntity().level().isClientSide) {
            held.release();
        }
    }

    @SubscribeEvent
    public static void block(PlayerInteractEvent.LeftClickBlock event) {
        RasenganEffectEntity held = RasenganEffectEntity.held(event.getEntity());
        if (held == null) {
            return;
        }
        event.setCanceled(true);
        if (!event.getEntity().level().isClientSide) {
            held.release();
        }
    }
}
