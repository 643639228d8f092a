// Stand-in for Forge's event bus implementation (net.minecraftforge.eventbus.EventBus): priority order, then registration order; a cancelled event skips later listeners.
package net.minecraftforge.eventbus;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.List;
import java.util.function.Consumer;

import net.jodah.typetools.TypeResolver;
import net.minecraftforge.eventbus.api.Event;
import net.minecraftforge.eventbus.api.EventPriority;
import net.minecraftforge.eventbus.api.IEventBus;
import net.minecraftforge.eventbus.api.SubscribeEvent;

public class EventBus implements IEventBus {
	private record Listener(Class<?> type, EventPriority priority, Consumer<Event> action) {
	}

	private final List<Listener> listeners = new ArrayList<>();

	@Override
	public <T extends Event> void addListener(Consumer<T> listener) {
		addListener(EventPriority.NORMAL, listener);
	}

	@Override
	public <T extends Event> void addListener(EventPriority priority, Consumer<T> listener) {
		Class<?> type = TypeResolver.resolveRawArgument(Consumer.class, listener.getClass());
		if (type == TypeResolver.Unknown.class || !Event.class.isAssignableFrom(type))
			throw new IllegalStateException("Cannot resolve the event type of listener " + listener);
		add(type, priority, listener);
	}

	@SuppressWarnings("unchecked")
	private synchronized void add(Class<?> type, EventPriority priority, Consumer<?> action) {
		int at = 0;
		while (at < listeners.size() && listeners.get(at).priority().compareTo(priority) <= 0) at++;
		listeners.add(at, new Listener(type, priority, (Consumer<Event>) action));
	}

	@Override
	public void register(Object target) {
		// Rejects instances, while Forge also accepts an object and then registers its non-static
		// @SubscribeEvent methods.
		if (!(target instanceof Class<?> owner)) throw new IllegalArgumentException("Only classes with static @SubscribeEvent methods can be registered");
		for (Method method : owner.getDeclaredMethods()) {
			if (!method.isAnnotationPresent(SubscribeEvent.class)) continue;
			Class<?>[] params = method.getParameterTypes();
			if (!Modifier.isStatic(method.getModifiers()) || params.length != 1 || !Event.class.isAssignableFrom(params[0]))
				throw new IllegalArgumentException("Method " + method + " must be static with one Event parameter");
			method.setAccessible(true);
			// Each method is added at NORMAL priority, while Forge takes priority and
			// receiveCanceled from @SubscribeEvent.
			add(params[0], EventPriority.NORMAL, (Consumer<Event>) event -> {
				try {
					method.invoke(null, event);
				} catch (InvocationTargetException e) {
					if (e.getCause() instanceof RuntimeException r) throw r;
					if (e.getCause() instanceof Error r) throw r;
					throw new RuntimeException(e.getCause());
				} catch (IllegalAccessException e) {
					throw new RuntimeException(e);
				}
			});
		}
	}

	@Override
	public boolean post(Event event) {
		List<Listener> snapshot;
		synchronized (this) {
			snapshot = new ArrayList<>(listeners);
		}
		for (Listener listener : snapshot) {
			// Stops at once on cancel, while Forge still calls later listeners marked to receive
			// cancelled events.
			if (event.isCanceled()) break;
			if (listener.type().isInstance(event)) listener.action().accept(event);
		}
		return event.isCanceled();
	}
}
