// Stand-in for the host (GeckoLib): a plain replacement that lets the mod compile and run; not the host's code.
package software.bernie.geckolib.animation;

import java.util.HashMap;
import java.util.Map;

import software.bernie.geckolib.animatable.GeoAnimatable;

/**
 * Picks the animation an animatable plays, each frame, through its state handler; animations
 * registered as triggerable can be started by name instead. The stand-in reads no animation files,
 * so a triggered animation has no length (it is current for the one frame after its trigger) and
 * there is no blending between animations.
 */
public class AnimationController<T extends GeoAnimatable> {
    private final String name;
    private final AnimationStateHandler<T> stateHandler;
    private final Map<String, RawAnimation> triggerableAnimations = new HashMap<>();
    private RawAnimation triggeredAnimation;
    private RawAnimation currentAnimation;

    public AnimationController(T animatable, String name, int transitionTickTime, AnimationStateHandler<T> animationHandler) {
        this.name = name;
        this.stateHandler = animationHandler;
    }

    public String getName() {
        return name;
    }

    /** Registers an animation that {@link #tryTriggerAnimation} can start by name. */
    public AnimationController<T> triggerableAnim(String name, RawAnimation animation) {
        triggerableAnimations.put(name, animation);
        return this;
    }

    /** Starts a triggerable animation; false when none has that name. */
    public boolean tryTriggerAnimation(String animName) {
        RawAnimation animation = triggerableAnimations.get(animName);
        if (animation == null) return false;
        triggeredAnimation = animation;
        currentAnimation = animation;
        return true;
    }

    public void setAnimation(RawAnimation animation) {
        currentAnimation = animation;
    }

    /** One frame: a pending triggered animation plays; otherwise the state handler decides. */
    public PlayState process(AnimationState<T> state) {
        if (triggeredAnimation != null) {
            currentAnimation = triggeredAnimation;
            triggeredAnimation = null;
            return PlayState.CONTINUE;
        }
        PlayState result = stateHandler.handle(state.withController(this));
        if (result == PlayState.STOP) currentAnimation = null;
        return result;
    }

    @FunctionalInterface
    public interface AnimationStateHandler<A extends GeoAnimatable> {
        PlayState handle(AnimationState<A> state);
    }
}
