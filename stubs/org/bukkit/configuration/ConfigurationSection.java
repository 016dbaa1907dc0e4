// Stand-in for the Bukkit server API: only what BlockCommand and the stand-in server use.
package org.bukkit.configuration;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;

/** A level of a YAML tree; '.' in a path separates the levels. */
public class ConfigurationSection {
    protected final Map<String, Object> values;

    public ConfigurationSection(Map<String, Object> values) { this.values = values; }

    /** Only the keys of this level; deep listing is not needed by the plug-in. */
    public Set<String> getKeys(boolean deep) { return values.keySet(); }

    public String getString(String path) { return getString(path, null); }

    public String getString(String path, String def) {
        Object value = get(path);
        return value == null || value instanceof Map ? def : value.toString();
    }

    @SuppressWarnings("unchecked")
    public ConfigurationSection getConfigurationSection(String path) {
        return get(path) instanceof Map<?, ?> map ? new ConfigurationSection((Map<String, Object>) map) : null;
    }

    @SuppressWarnings("unchecked")
    public void set(String path, Object value) {
        String[] parts = path.split("\\.");
        Map<String, Object> level = values;
        for (int i = 0; i < parts.length - 1; i++) {
            if (!(level.get(parts[i]) instanceof Map)) level.put(parts[i], new LinkedHashMap<String, Object>());
            level = (Map<String, Object>) level.get(parts[i]);
        }
        // Bukkit removes the key when value is null; this stub keeps it with null.
        level.put(parts[parts.length - 1], value);
    }

    private Object get(String path) {
        Object value = values;
        for (String part : path.split("\\.")) {
            if (!(value instanceof Map<?, ?> map)) return null;
            value = map.get(part);
        }
        return value;
    }
}
