// Stand-in for the Bukkit server API: loads plug-ins from their plugin.yml, hands events to their
// handlers, runs their commands and knows their permission defaults.
package org.bukkit.plugin;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.logging.Level;

import org.bukkit.Bukkit;
import org.bukkit.command.Command;
import org.bukkit.command.CommandSender;
import org.bukkit.configuration.ConfigurationSection;
import org.bukkit.configuration.file.YamlConfiguration;
import org.bukkit.event.Event;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.plugin.java.JavaPlugin;

public class PluginManager {
    private record Handler(Plugin plugin, Listener listener, Method method, EventHandler annotation) {
    }

    private final Map<JavaPlugin, YamlConfiguration> plugins = new LinkedHashMap<>();
    private final List<Handler> handlers = new ArrayList<>();

    /**
     * Stand-in only: loads the plug-in whose plugin.yml is on the class path, with its data folder
     * in the given plugins folder, the way a server does.
     */
    public JavaPlugin loadPlugin(File pluginsFolder) {
        try (InputStream in = getClass().getClassLoader().getResourceAsStream("plugin.yml")) {
            if (in == null) {
                throw new IllegalStateException("plugin.yml is not on the class path");
            }
            YamlConfiguration description = new YamlConfiguration();
            description.loadFromString(new String(in.readAllBytes(), StandardCharsets.UTF_8));
            String name = description.getString("name");
            JavaPlugin plugin = (JavaPlugin) Class.forName(description.getString("main"))
                    .getDeclaredConstructor().newInstance();
            plugin.init(name, new File(pluginsFolder, name));
            plugins.put(plugin, description);
            return plugin;
        } catch (IOException | ReflectiveOperationException e) {
            throw new IllegalStateException("Could not load the plug-in", e);
        }
    }

    public void enablePlugin(Plugin plugin) {
        ((JavaPlugin) plugin).onEnable();
    }

    /** Disables the plug-in, then drops its listeners and tasks. */
    public void disablePlugin(Plugin plugin) {
        ((JavaPlugin) plugin).onDisable();
        handlers.removeIf(handler -> handler.plugin() == plugin);
        Bukkit.getScheduler().cancelTasks(plugin);
        plugins.remove(plugin);
    }

    public void registerEvents(Listener listener, Plugin plugin) {
        for (Method method : listener.getClass().getMethods()) {
            EventHandler annotation = method.getAnnotation(EventHandler.class);
            if (annotation != null && method.getParameterCount() == 1) {
                handlers.add(new Handler(plugin, listener, method, annotation));
            }
        }
    }

    /** Runs the event's handlers by priority; those that ignore cancelled events stop seeing it once it is. */
    public void callEvent(Event event) {
        List<Handler> sorted = new ArrayList<>(handlers);
        sorted.sort(Comparator.comparing(handler -> handler.annotation().priority()));
        for (Handler handler : sorted) {
            if (!handler.method().getParameterTypes()[0].isInstance(event)
                    || (handler.annotation().ignoreCancelled() && event.isCancelled())) {
                continue;
            }
            try {
                handler.method().invoke(handler.listener(), event);
            } catch (InvocationTargetException e) {
                ((JavaPlugin) handler.plugin()).getLogger().log(Level.SEVERE,
                        "Could not pass " + event.getClass().getSimpleName() + " to " + handler.plugin().getName(), e.getCause());
            } catch (IllegalAccessException e) {
                throw new IllegalStateException(e);
            }
        }
    }

    /** Stand-in only: runs "/name args" for the sender; false when no plug-in declares the command. */
    public boolean dispatchCommand(CommandSender sender, String line) {
        String[] words = line.trim().replaceFirst("^/", "").split("\\s+");
        for (Map.Entry<JavaPlugin, YamlConfiguration> entry : plugins.entrySet()) {
            ConfigurationSection commands = entry.getValue().getConfigurationSection("commands");
            if (commands != null && commands.getKeys(false).contains(words[0])) {
                return entry.getKey().onCommand(sender, new Command(words[0]), words[0],
                        Arrays.copyOfRange(words, 1, words.length));
            }
        }
        return false;
    }

    /** Stand-in only: a permission's default from plugin.yml (true, false, op, not op); ops have the rest. */
    public boolean permissionDefault(String permission, boolean op) {
        for (YamlConfiguration description : plugins.values()) {
            String value = description.getString("permissions." + permission + ".default", null);
            if (value != null) {
                return switch (value) {
                    case "true" -> true;
                    case "op" -> op;
                    case "not op" -> !op;
                    default -> false;
                };
            }
        }
        return op;
    }
}
