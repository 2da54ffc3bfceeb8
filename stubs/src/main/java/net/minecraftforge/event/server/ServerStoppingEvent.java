// Stand-in for the host (Forge): a plain replacement that lets the mod compile and run; not the host's code.
package net.minecraftforge.event.server;

import net.minecraftforge.eventbus.api.Event;

/** Posted when the server begins to stop, before its levels are saved. */
public class ServerStoppingEvent extends Event {
}
