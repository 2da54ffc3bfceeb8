// Stand-in for the host (Minecraft): a plain replacement that lets the mod compile and run; not the host's code.
package net.minecraft.world.damagesource;

/** A kind of damage; its message id names it in death messages. */
public record DamageType(String msgId) {
}
