/*
 * Holds per-frame cloak state and turns it into a looping GeckoLib clip choice. Callers push
 * tails, movement, rage and the tick through update, and the cloak key through setCloakKey, before
 * rendering. The registered controller reads those fields whenever GeckoLib evaluates it. The same
 * cloak key also drives JinchurikiOverlayModel's geometry, texture and animation paths, so the
 * clip names must exist in the file that key selects.
 */
package com.selsania.fantasydna.client.model;

import software.bernie.geckolib.animatable.GeoAnimatable;
import software.bernie.geckolib.animatable.instance.AnimatableInstanceCache;
import software.bernie.geckolib.animation.AnimatableManager;
import software.bernie.geckolib.animation.AnimationController;
import software.bernie.geckolib.animation.RawAnimation;
import software.bernie.geckolib.util.GeckoLibUtil;

/** Animation state driver for the cloak overlay model (1-10 tails, idle/walk/rage). */
public final class JinchurikiOverlayAnimatable implements GeoAnimatable {

    private final AnimatableInstanceCache cache = GeckoLibUtil.createInstanceCache(this);
    private int tails = 1;
    private boolean moving;
    private boolean rage;
    private double tick;
    private String cloakKey = "one_tail";

    public void update(int tails, boolean moving, boolean rage, double tick) {
        // Clamps to 1..10, so 0 becomes 1 and 12 becomes 10. The value is only exposed through
        // tails(); clip names are built from cloakKey instead.
        this.tails = Math.max(1, Math.min(10, tails));
        this.moving = moving;
        this.rage = rage;
        this.tick = tick;
    }

    public void setCloakKey(String cloakKey) { this.cloakKey = cloakKey; }

    public String cloakKey() { return cloakKey; }
    public int tails() { return tails; }

    public boolean moving() {
        return moving;
    }

    public double tick() {
        return tick;
    }

    @Override
    public void registerControllers(AnimatableManager.ControllerRegistrar controllers) {
        // 5 is the controller's transition length in ticks. Rage outranks movement, so with
        // cloakKey one_tail and rage set the clip is animation.fantasydna.one_tail_tails.rage,
        // even while moving.
        controllers.add(new AnimationController<>(this, "cloak", 5, state -> {
            String clip = "animation.fantasydna."
                    + cloakKey + "_tails."
                    + (rage ? "rage" : (moving ? "walk" : "idle"));
            return state.setAndContinue(RawAnimation.begin().thenLoop(clip));
        }));
    }

    @Override
    public AnimatableInstanceCache getAnimatableInstanceCache() {
        return cache;
    }

    @Override
    public double getTick(Object object) {
        // Animation time is the tick last passed to update, not anything read from the argument,
        // so clips only advance while callers keep feeding a new tick.
        return tick;
    }
}
