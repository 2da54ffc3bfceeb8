// Stand-in for the host (Minecraft): a plain replacement that lets the mod compile and run; not the host's code.
package net.minecraft.network.protocol.game;

/** The client's handler of play packets. */
public interface ClientGamePacketListener {
}
