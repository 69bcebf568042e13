// Stand-in for the Bukkit server API: services (such as Vault's Economy) that plug-ins provide.
package org.bukkit.plugin;

import java.util.HashMap;
import java.util.Map;

public class ServicesManager {
    private final Map<Class<?>, Object> providers = new HashMap<>();
    private final Map<Class<?>, ServicePriority> priorities = new HashMap<>();

    /** Registers a provider; one of a higher priority than the current one replaces it. */
    public <T> void register(Class<T> service, T provider, Plugin plugin, ServicePriority priority) {
        ServicePriority current = priorities.get(service);
        if (current == null || priority.compareTo(current) >= 0) {
            providers.put(service, provider);
            priorities.put(service, priority);
        }
    }

    public void unregister(Class<?> service, Object provider) {
        if (providers.get(service) == provider) {
            providers.remove(service);
            priorities.remove(service);
        }
    }

    /** The provider of the service, or null. */
    public <T> T load(Class<T> service) {
        return service.cast(providers.get(service));
    }
}
