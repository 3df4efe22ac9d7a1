package net.minecraftforge.eventbus;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.function.Consumer;

import net.jodah.typetools.TypeResolver;
import net.minecraftforge.eventbus.api.Event;
import net.minecraftforge.eventbus.api.EventPriority;
import net.minecraftforge.eventbus.api.GenericEvent;
import net.minecraftforge.eventbus.api.IEventBus;
import net.minecraftforge.eventbus.api.SubscribeEvent;

/**
 * Stand-in for Forge's event bus implementation (host). Listeners match by instanceof, so one
 * declared on an abstract supertype sees every subtype; generic events also match on their type
 * argument. Canceled events skip listeners that did not ask for canceled ones.
 */
public class EventBus implements IEventBus {
    private record Listener(Class<?> eventType, Type genericType, EventPriority priority, boolean receiveCanceled,
                            Consumer<Event> handler, long order) {
    }

    private final String name;
    private final List<Listener> listeners = new ArrayList<>();
    private List<Listener> sorted = List.of();
    private long nextOrder;

    /**
     * Forge builds its buses through BusBuilder; this stub takes only a name, which toString
     * shows.
     */
    public EventBus(String name) {
        this.name = name;
    }

    @Override
    public void register(Object target) {
        boolean isClass = target instanceof Class<?>;
        Class<?> type = isClass ? (Class<?>) target : target.getClass();
        int found = 0;
        for (Method method : type.getMethods()) {
            SubscribeEvent annotation = method.getAnnotation(SubscribeEvent.class);
            if (annotation == null) continue;
            if (Modifier.isStatic(method.getModifiers()) != isClass) {
                throw new IllegalArgumentException("@SubscribeEvent method " + method + (isClass
                        ? " must be static: register() was called with a class"
                        : " must not be static: register() was called with an instance"));
            }
            Class<?>[] params = method.getParameterTypes();
            if (params.length != 1 || !Event.class.isAssignableFrom(params[0])) {
                throw new IllegalArgumentException("@SubscribeEvent method " + method + " must take exactly one Event");
            }
            Type generic = null;
            if (GenericEvent.class.isAssignableFrom(params[0])
                    && method.getGenericParameterTypes()[0] instanceof ParameterizedType parameterized) {
                Type argument = parameterized.getActualTypeArguments()[0];
                if (argument instanceof ParameterizedType nested) argument = nested.getRawType();
                if (argument instanceof Class<?>) generic = argument;
            }
            method.setAccessible(true);
            Object receiver = isClass ? null : target;
            add(params[0], generic, annotation.priority(), annotation.receiveCanceled(), event -> invoke(method, receiver, event));
            found++;
        }
        if (found == 0) {
            throw new IllegalArgumentException(type.getName() + " has no @SubscribeEvent methods, but register() was called");
        }
    }

    @Override
    @SuppressWarnings("unchecked")
    public <T extends Event> void addListener(Consumer<T> consumer) {
        Class<?> type = TypeResolver.resolveRawArgument(Consumer.class, consumer.getClass());
        if (type == TypeResolver.Unknown.class || !Event.class.isAssignableFrom(type)) {
            throw new IllegalStateException("Cannot resolve the event type of listener " + consumer);
        }
        add(type, null, EventPriority.NORMAL, false, (Consumer<Event>) consumer);
    }

    private synchronized void add(Class<?> type, Type generic, EventPriority priority, boolean receiveCanceled,
                                  Consumer<Event> handler) {
        listeners.add(new Listener(type, generic, priority, receiveCanceled, handler, nextOrder++));
        List<Listener> copy = new ArrayList<>(listeners);
        copy.sort(Comparator.comparing(Listener::priority).thenComparingLong(Listener::order));
        sorted = List.copyOf(copy);
    }

    @Override
    public boolean post(Event event) {
        Type eventGeneric = event instanceof GenericEvent<?> generic ? generic.getGenericType() : null;
        for (Listener listener : sorted) {
            if (!listener.eventType().isInstance(event)) continue;
            if (listener.genericType() != null && !listener.genericType().equals(eventGeneric)) continue;
            if (event.isCanceled() && !listener.receiveCanceled()) continue;
            listener.handler().accept(event);
        }
        return event.isCanceled();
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
            throw new IllegalStateException(e);
        }
    }

    @Override
    public String toString() {
        return "EventBus[" + name + "]";
    }
}
