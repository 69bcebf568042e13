// Stand-in for the Bukkit server API: a section of a YAML config, read and written by dotted paths.
// A section is a live view of its part of the config.
package org.bukkit.configuration;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class ConfigurationSection {
    protected final Map<String, Object> map;

    protected ConfigurationSection(Map<String, Object> map) {
        this.map = map;
    }

    /** Keys that hold dots themselves (permission names) are found too. */
    private static Object find(Map<?, ?> map, String path) {
        // Bukkit's own sections split the path at every dot and never reach a key that itself
        // holds dots.
        if (map.containsKey(path)) {
            return map.get(path);
        }
        for (int dot = path.indexOf('.'); dot >= 0; dot = path.indexOf('.', dot + 1)) {
            if (map.get(path.substring(0, dot)) instanceof Map<?, ?> child) {
                Object found = find(child, path.substring(dot + 1));
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    public Object get(String path) {
        return find(map, path);
    }

    public Object get(String path, Object def) {
        Object value = find(map, path);
        return value == null ? def : value;
    }

    @SuppressWarnings("unchecked")
    public void set(String path, Object value) {
        Map<String, Object> target = map;
        String key = path;
        for (int dot = key.indexOf('.'); dot >= 0; dot = key.indexOf('.')) {
            Object child = target.get(key.substring(0, dot));
            // Even when the value is null, a missing or non-section parent is replaced by an empty
            // section here; Bukkit's set changes nothing in that case.
            if (!(child instanceof Map)) {
                child = new LinkedHashMap<String, Object>();
                target.put(key.substring(0, dot), child);
            }
            target = (Map<String, Object>) child;
            key = key.substring(dot + 1);
        }
        if (value == null) {
            target.remove(key);
        } else {
            target.put(key, value);
        }
    }

    public boolean contains(String path) {
        return get(path) != null;
    }

    /** The section's own keys; deep listing is not part of this stand-in. */
    public Set<String> getKeys(boolean deep) {
        if (deep) {
            throw new UnsupportedOperationException("getKeys(true)");
        }
        return new LinkedHashSet<>(map.keySet());
    }

    @SuppressWarnings("unchecked")
    public ConfigurationSection getConfigurationSection(String path) {
        return get(path) instanceof Map<?, ?> child ? new ConfigurationSection((Map<String, Object>) child) : null;
    }

    public boolean isConfigurationSection(String path) {
        return get(path) instanceof Map;
    }

    public boolean isList(String path) {
        return get(path) instanceof List;
    }

    public String getString(String path) {
        return getString(path, null);
    }

    public String getString(String path, String def) {
        Object value = get(path);
        return value == null ? def : value.toString();
    }

    public int getInt(String path) {
        return getInt(path, 0);
    }

    public int getInt(String path, int def) {
        return get(path) instanceof Number number ? number.intValue() : def;
    }

    public long getLong(String path, long def) {
        return get(path) instanceof Number number ? number.longValue() : def;
    }

    public double getDouble(String path) {
        return getDouble(path, 0.0);
    }

    public double getDouble(String path, double def) {
        return get(path) instanceof Number number ? number.doubleValue() : def;
    }

    public boolean getBoolean(String path) {
        return getBoolean(path, false);
    }

    public boolean getBoolean(String path, boolean def) {
        return get(path) instanceof Boolean value ? value : def;
    }

    /** The list's entries as text; an absent path or a non-list gives an empty list. */
    public List<String> getStringList(String path) {
        List<String> result = new ArrayList<>();
        if (get(path) instanceof List<?> list) {
            for (Object item : list) {
                if (item != null && !(item instanceof Map) && !(item instanceof List)) {
                    result.add(item.toString());
                }
            }
        }
        return result;
    }

    /** The list's numbers, and entries that read as whole numbers. */
    public List<Integer> getIntegerList(String path) {
        List<Integer> result = new ArrayList<>();
        for (String item : getStringList(path)) {
            try {
                // A text entry such as "2.5" becomes 2 here; Bukkit's getIntegerList parses text
                // entries as whole numbers only and skips "2.5".
                result.add((int) Double.parseDouble(item));
            } catch (NumberFormatException ignored) {
            }
        }
        return result;
    }

    public List<Map<?, ?>> getMapList(String path) {
        List<Map<?, ?>> result = new ArrayList<>();
        if (get(path) instanceof List<?> list) {
            for (Object item : list) {
                if (item instanceof Map<?, ?> entry) {
                    result.add(entry);
                }
            }
        }
        return result;
    }
}
