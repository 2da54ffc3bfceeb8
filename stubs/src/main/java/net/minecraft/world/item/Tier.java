// Stand-in for the host (Minecraft): a plain replacement that lets the mod compile and run; not the host's code.
package net.minecraft.world.item;

import net.minecraft.tags.TagKey;
import net.minecraft.world.level.block.Block;

/** A tool material: its mining speed and attack damage bonus. */
public interface Tier {
    float getSpeed();

    float getAttackDamageBonus();

    /** The blocks this tier mines without dropping them. */
    TagKey<Block> getIncorrectBlocksForDrops();
}
