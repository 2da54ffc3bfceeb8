// Stand-in for the host (Minecraft): a plain replacement that lets the mod compile and run; not the host's code.
package net.minecraft.world.entity;

/** Limb swing of a walking entity: a speed eased toward a target and a position that advances by it. */
public class WalkAnimationState {
    private float speedOld;
    private float speed;
    private float position;

    public void update(float targetSpeed, float factor) {
        speedOld = speed;
        speed += (Math.min(targetSpeed, 1.0F) - speed) * factor;
        position += speed;
    }

    public float speed(float partialTick) { return speedOld + (speed - speedOld) * partialTick; }

    public void setSpeed(float speed) { this.speed = speed; }

    public float position() { return position; }

    public float position(float partialTick) { return position - speed * (1.0F - partialTick); }
}
