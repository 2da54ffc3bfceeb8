// Stand-in for the host (Forge): a plain replacement that lets the mod compile and run; not the host's code.
package net.minecraftforge.eventbus;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Collections;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Set;
import java.util.function.Consumer;

import net.minecraftforge.eventbus.api.Event;
import net.minecraftforge.eventbus.api.EventPriority;
import net.minecraftforge.eventbus.api.GenericEvent;
import net.minecraftforge.eventbus.api.IEventBus;
import net.minecraftforge.eventbus.api.SubscribeEvent;

/** A plain event bus: listeners by event class (and subclasses), generic type, priority and cancellation. */
public class EventBus implements IEventBus {
    private final List<Listener> listeners = new ArrayList<>();
    private final Set<Object> registered = Collections.newSetFromMap(new IdentityHashMap<>());

    @Override
    public synchronized void register(Object target) {
        if (!registered.add(target)) return;
        boolean statics = target instanceof Class<?>;
        Class<?> owner = statics ? (Class<?>) target : target.getClass();
        for (Method method : owner.getMethods()) {
            SubscribeEvent annotation = method.getAnnotation(SubscribeEvent.class);
            if (annotation == null) continue;
            if (Modifier.isStatic(method.getModifiers()) != statics) {
                throw new IllegalArgumentException("@SubscribeEvent method " + method + (statics ? " must be static" : " must not be static")
                        + " to be registered with " + (statics ? "a class" : "an instance"));
            }
            Class<?>[] params = method.getParameterTypes();
            if (params.length != 1 || !Event.class.isAssignableFrom(params[0])) {
                throw new IllegalArgumentException("@SubscribeEvent method " + method + " must take exactly one Event argument");
            }
            Object receiver = statics ? null : target;
            method.setAccessible(true);
            add(new Listener(params[0], genericFilter(method.getGenericParameterTypes()[0]), annotation.priority(),
                    annotation.receiveCanceled(), event -> invoke(method, receiver, event)));
        }
    }

    @Override
    public synchronized <T extends Event> void addListener(EventPriority priority, boolean receiveCanceled, Class<T> eventType, Consumer<T> consumer) {
        // Any event class is accepted here, and a GenericEvent subclass gets no generic filter, so
        // such a listener runs for every generic type; Forge's own bus instead throws when
        // addListener is given a generic event type and asks for addGenericListener.
        add(new Listener(eventType, null, priority, receiveCanceled, event -> consumer.accept(eventType.cast(event))));
    }

    @Override
    public boolean post(Event event) {
        Listener[] snapshot;
        synchronized (this) {
            snapshot = listeners.toArray(new Listener[0]);
        }
        for (Listener listener : snapshot) {
            if (!listener.type.isInstance(event)) continue;
            if (listener.generic != null && !(event instanceof GenericEvent<?> generic && listener.generic.equals(generic.getGenericType()))) continue;
            if (event.isCanceled() && !listener.receiveCanceled) continue;
            listener.invoker.accept(event);
        }
        return event.isCanceled();
    }

    /** Keeps the list ordered by priority; listeners of equal priority keep their registration order. */
    private void add(Listener listener) {
        int at = listeners.size();
        while (at > 0 && listeners.get(at - 1).priority.ordinal() > listener.priority.ordinal()) at--;
        listeners.add(at, listener);
    }

    private static Type genericFilter(Type parameter) {
        if (!(parameter instanceof ParameterizedType parameterized)) return null;
        if (!GenericEvent.class.isAssignableFrom((Class<?>) parameterized.getRawType())) return null;
        Type argument = parameterized.getActualTypeArguments()[0];
        if (argument instanceof ParameterizedType nested) return nested.getRawType();
        return argument instanceof Class<?> ? argument : null;
    }

    private static void invoke(Method method, Object receiver, Event event) {
        try {
            method.invoke(receiver, event);
        } catch (InvocationTargetException e) {
            Throwable cause = e.getCause();
            if (cause instanceof RuntimeException runtime) throw runtime;
            if (cause instanceof Error error) throw error;
            throw new RuntimeException(cause);
        } catch (IllegalAccessException e) {
            throw new IllegalStateException("Cannot call " + method, e);
        }
    }

    private record Listener(Class<?> type, Type generic, EventPriority priority, boolean receiveCanceled, Consumer<Event> invoker) {
    }
}
