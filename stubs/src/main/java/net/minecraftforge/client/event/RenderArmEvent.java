// Stand-in for the host (Forge): a plain replacement that lets the mod compile and run; not the host's code.
package net.minecraftforge.client.event;

public class RenderArmEvent extends net.minecraftforge.eventbus.api.Event {
}
