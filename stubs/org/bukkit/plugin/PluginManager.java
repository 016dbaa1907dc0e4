// Stand-in for the Bukkit server API: only what BlockCommand and the stand-in server use.
package org.bukkit.plugin;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.plugin.java.JavaPlugin;

/** Hands each event to the listeners' @EventHandler methods that take its class. */
public class PluginManager {
    private final List<Listener> listeners = new ArrayList<>();

    public void registerEvents(Listener listener, JavaPlugin plugin) { listeners.add(listener); }

    public void callEvent(Object event) {
        for (Listener listener : listeners) {
            for (Method method : listener.getClass().getMethods()) {
                // Unlike Bukkit, priority and ignoreCancelled are ignored here.
                if (!method.isAnnotationPresent(EventHandler.class)
                        || method.getParameterTypes()[0] != event.getClass()) continue;
                try { method.invoke(listener, event); }
                catch (IllegalAccessException e) { throw new IllegalStateException(e); }
                catch (InvocationTargetException e) { throw new IllegalStateException(e.getCause()); }
            }
        }
    }
}
