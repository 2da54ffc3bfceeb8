/*
 * Stops harm to an entity in Kamui phase: each handler asks DnaGameplayEvents.isKamuiPhased about
 * the entity, and the hurt and damage handlers also let GENERIC_KILL through. The hurt and damage
 * listeners both act, so damage is blocked at both stages of Forge's damage events. LOWEST
 * priority makes them run after other listeners, and receiveCanceled makes them run even when an
 * earlier listener has cancelled the event.
 */
package com.selsania.fantasydna.event;

import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.damagesource.DamageTypes;
import net.minecraft.world.entity.LivingEntity;
import net.minecraftforge.event.entity.living.LivingDamageEvent;
import net.minecraftforge.event.entity.living.LivingHurtEvent;
import net.minecraftforge.event.entity.living.LivingKnockBackEvent;
import net.minecraftforge.event.level.ExplosionEvent;
import net.minecraftforge.eventbus.api.EventPriority;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

/**
 * Пока сущность в Каму-фазе ({@link DnaGameplayEvents#isKamuiPhased}), на
 * самом низком приоритете снимаются урон, отбрасывание и попадание во взрыв,
 * даже если событие уже отменено кем-то другим.
 */
@Mod.EventBusSubscriber(modid = "fantasydna")
public final class KamuiCompatibilityEvents {
    /** Урон {@code GENERIC_KILL} (например, {@code /kill}) проходит сквозь фазу. */
    private static boolean phased(LivingEntity entity, DamageSource source) {
        return DnaGameplayEvents.isKamuiPhased(entity) && !source.is(DamageTypes.GENERIC_KILL);
    }

    @SubscribeEvent(priority = EventPriority.LOWEST, receiveCanceled = true)
    public static void hurt(LivingHurtEvent e) {
        if (phased(e.getEntity(), e.getSource())) {
            // The amount is set to zero as well as cancelled, so any handling that reads the
            // amount despite the cancel still sees no damage.
            e.setAmount(0F);
            e.setCanceled(true);
        }
    }

    @SubscribeEvent(priority = EventPriority.LOWEST, receiveCanceled = true)
    public static void damage(LivingDamageEvent e) {
        if (phased(e.getEntity(), e.getSource())) {
            e.setAmount(0F);
            e.setCanceled(true);
        }
    }

    /** Отбрасывание обнуляется и отменяется, пока фаза держится. */
    @SubscribeEvent(priority = EventPriority.LOWEST, receiveCanceled = true)
    public static void knockback(LivingKnockBackEvent e) {
        // Unlike hurt and damage, no damage-type exception applies here, so knockback is blocked
        // for any phased entity.
        if (DnaGameplayEvents.isKamuiPhased(e.getEntity())) {
            e.setStrength(0F);
            e.setCanceled(true);
        }
    }

    /**
     * Without receiveCanceled, this runs only for detonations that no other listener has
     * cancelled.
     */
    @SubscribeEvent(priority = EventPriority.LOWEST)
    public static void explosion(ExplosionEvent.Detonate e) {
        // Removing phased entities from the affected list keeps this explosion from reaching them
        // at all; the method reference calls isKamuiPhased once for each listed entity.
        e.getAffectedEntities().removeIf(DnaGameplayEvents::isKamuiPhased);
    }
}
