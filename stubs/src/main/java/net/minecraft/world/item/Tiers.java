// Stand-in for the host (Minecraft): a plain replacement that lets the mod compile and run; not the host's code.
package net.minecraft.world.item;

import net.minecraft.tags.BlockTags;
import net.minecraft.tags.TagKey;
import net.minecraft.world.level.block.Block;

public enum Tiers implements Tier {
    NETHERITE(9.0F, 4.0F, BlockTags.INCORRECT_FOR_NETHERITE_TOOL);

    private final float speed;
    private final float damage;
    private final TagKey<Block> incorrect;

    Tiers(float speed, float damage, TagKey<Block> incorrect) {
        this.speed = speed;
        this.damage = damage;
        this.incorrect = incorrect;
    }

    @Override public TagKey<Block> getIncorrectBlocksForDrops() { return incorrect; }

    @Override public float getSpeed() { return speed; }

    @Override public float getAttackDamageBonus() { return damage; }
}
