// Stand-in for the host (Forge): a plain replacement that lets the mod compile and run; not the host's code.
package net.minecraftforge.eventbus.api;

import java.util.function.Consumer;

public interface IEventBus {
    /**
     * Registers the @SubscribeEvent methods of the target: the static ones when it is a Class,
     * the instance ones otherwise.
     */
    void register(Object target);

    <T extends Event> void addListener(EventPriority priority, boolean receiveCanceled, Class<T> eventType, Consumer<T> consumer);

    /** Sends the event to its listeners; returns true when the event ended up canceled. */
    boolean post(Event event);
}
