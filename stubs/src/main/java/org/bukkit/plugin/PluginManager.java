// Stand-in for Bukkit's PluginManager: plug-ins by name, and the @EventHandler methods that events run through, LOWEST to MONITOR.
package org.bukkit.plugin;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

import org.bukkit.Bukkit;
import org.bukkit.event.Cancellable;
import org.bukkit.event.Event;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.plugin.java.JavaPlugin;

public final class PluginManager {
    // The loaded plug-ins by name, in load order.
    public final Map<String, JavaPlugin> plugins = new LinkedHashMap<>();
    private record Handler(Listener listener, Method method, EventHandler info, Plugin plugin) { }
    private final List<Handler> handlers = new CopyOnWriteArrayList<>();

    public Plugin getPlugin(String name) { return plugins.get(name); }

    public void registerEvents(Listener listener, Plugin plugin) {
        for (Method method : listener.getClass().getMethods()) {
            EventHandler info = method.getAnnotation(EventHandler.class);
            // Takes only public methods, inherited ones included; Bukkit also registers the
            // listener class's own non-public handlers.
            if (info != null && method.getParameterCount() == 1) { method.setAccessible(true); handlers.add(new Handler(listener, method, info, plugin)); }
        }
    }

    // Only the main thread calls events; a handler's exception is printed, and the others still run.
    public void callEvent(Event event) {
        if (!Bukkit.isPrimaryThread()) throw new IllegalStateException(event.getClass().getSimpleName() + " may only be triggered synchronously.");
        handlers.stream().filter(handler -> handler.method().getParameterTypes()[0].isInstance(event)).sorted(Comparator.comparing(handler -> handler.info().priority())).forEach(handler -> {
            if (handler.info().ignoreCancelled() && event instanceof Cancellable cancellable && cancellable.isCancelled()) return;
            try { handler.method().invoke(handler.listener(), event); }
            catch (InvocationTargetException | IllegalAccessException exception) {
                Bukkit.getServer().print("[Server] ERROR: Could not pass " + event.getClass().getSimpleName() + " to " + handler.plugin().getName() + ": " + (exception.getCause() == null ? exception : exception.getCause()));
            }
        });
    }
}
