// Stand-in for the host (Minecraft): a plain replacement that lets the mod compile and run; not the host's code.
package net.minecraft.world.level;

import net.minecraft.world.entity.Entity;

/** Decides what an explosion does to the entities it reaches. */
public class ExplosionDamageCalculator {
    public boolean shouldDamageEntity(Explosion explosion, Entity entity) { return true; }
}
