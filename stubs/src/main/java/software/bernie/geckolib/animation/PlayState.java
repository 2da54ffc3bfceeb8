// Stand-in for the host (GeckoLib): a plain replacement that lets the mod compile and run; not the host's code.
package software.bernie.geckolib.animation;

/** What a controller's state handler decides: keep playing, or stop. */
public enum PlayState {
    CONTINUE,
    STOP
}
