// Stand-in for the host (Minecraft): a plain replacement that lets the mod compile and run; not the host's code.
package net.minecraft.network;

/** The buffer that play packets are written to. */
public class RegistryFriendlyByteBuf extends FriendlyByteBuf {
}
