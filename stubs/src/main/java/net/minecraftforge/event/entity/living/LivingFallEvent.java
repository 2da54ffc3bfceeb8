// Stand-in for the host (Forge): a plain replacement that lets the mod compile and run; not the host's code.
package net.minecraftforge.event.entity.living;

import net.minecraft.world.entity.LivingEntity;
import net.minecraftforge.eventbus.api.Cancelable;

/** Posted when a living entity lands; canceled, it takes no fall damage. */
@Cancelable
public class LivingFallEvent extends LivingEvent {
    private final float distance;
    private final float damageMultiplier;

    public LivingFallEvent(LivingEntity entity, float distance, float damageMultiplier) {
        super(entity);
        this.distance = distance;
        this.damageMultiplier = damageMultiplier;
    }

    public float getDistance() {
        return distance;
    }

    public float getDamageMultiplier() {
        return damageMultiplier;
    }
}
