// Stand-in for the Bukkit server API: a config in YAML, through SnakeYAML.
package org.bukkit.configuration.file;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.yaml.snakeyaml.DumperOptions;
import org.yaml.snakeyaml.LoaderOptions;
import org.yaml.snakeyaml.Yaml;
import org.yaml.snakeyaml.constructor.SafeConstructor;

public class YamlConfiguration extends FileConfiguration {

    /** The file's config; an empty one when it is missing or not YAML (which is reported). */
    public static YamlConfiguration loadConfiguration(File file) {
        YamlConfiguration config = new YamlConfiguration();
        if (file.isFile()) {
            try {
                config.loadFromString(Files.readString(file.toPath(), StandardCharsets.UTF_8));
            } catch (IOException | RuntimeException e) {
                System.err.println("Cannot load " + file + ": " + e.getMessage());
            }
        }
        return config;
    }

    @Override
    public void loadFromString(String contents) {
        map.clear();
        Object root = new Yaml(new SafeConstructor(new LoaderOptions())).load(contents);
        if (root instanceof Map<?, ?> values) {
            map.putAll(withTextKeys(values));
        } else if (root != null) {
            // Bukkit's loadFromString throws its checked InvalidConfigurationException here and
            // for malformed YAML; this stub throws unchecked exceptions instead.
            throw new IllegalArgumentException("the top level is not a map");
        }
    }

    /** Map keys as text at every level, as the dotted paths name them. */
    private static Map<String, Object> withTextKeys(Map<?, ?> values) {
        Map<String, Object> result = new LinkedHashMap<>();
        values.forEach((key, value) -> result.put(String.valueOf(key), convert(value)));
        return result;
    }

    private static Object convert(Object value) {
        if (value instanceof Map<?, ?> child) {
            return withTextKeys(child);
        }
        if (value instanceof List<?> list) {
            List<Object> result = new ArrayList<>();
            list.forEach(item -> result.add(convert(item)));
            return result;
        }
        return value;
    }

    @Override
    public String saveToString() {
        DumperOptions options = new DumperOptions();
        options.setDefaultFlowStyle(DumperOptions.FlowStyle.BLOCK);
        options.setAllowUnicode(true);
        return new Yaml(options).dump(map);
    }
}
