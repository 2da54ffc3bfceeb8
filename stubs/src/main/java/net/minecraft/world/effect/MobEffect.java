// Stand-in for the host (Minecraft): a plain replacement that lets the mod compile and run; not the host's code.
package net.minecraft.world.effect;

/** An effect kind and its category. Effects here do nothing each tick; they only last. */
public class MobEffect {
    private final MobEffectCategory category;

    protected MobEffect(MobEffectCategory category) {
        this.category = category;
    }

    public MobEffectCategory getCategory() {
        return category;
    }
}
