// Stand-in for the host (Minecraft): a plain replacement that lets the mod compile and run; not the host's code.
package net.minecraft.world.item;

public enum Tiers implements Tier {
    NETHERITE(9.0F, 4.0F);

    private final float speed;
    private final float damage;

    Tiers(float speed, float damage) {
        this.speed = speed;
        this.damage = damage;
    }

    @Override public float getSpeed() { return speed; }

    @Override public float getAttackDamageBonus() { return damage; }
}
