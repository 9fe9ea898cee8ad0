// Stand-in for Bukkit's ConfigurationSection: values of a YAML tree under dotted paths.
package org.bukkit.configuration;

import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;

public class ConfigurationSection {
    protected final Map<String, Object> values;
    public ConfigurationSection(Map<String, Object> values) { this.values = values; }

    private Object get(String path) { Object value = values; for (String key : path.split("\\.")) value = value instanceof Map<?, ?> map ? map.get(key) : null; return value; }
    public String getString(String path, String def) { Object value = get(path); return value == null ? def : value.toString(); }
    public int getInt(String path, int def) { return get(path) instanceof Number number ? number.intValue() : def; }
    public double getDouble(String path, double def) { return get(path) instanceof Number number ? number.doubleValue() : def; }
    public boolean getBoolean(String path, boolean def) { return get(path) instanceof Boolean value ? value : def; }
    /**
     * Turns every non-null element into text, maps and lists included; Bukkit keeps only strings
     * and primitive wrappers.
     */
    public List<String> getStringList(String path) { return get(path) instanceof List<?> list ? list.stream().filter(Objects::nonNull).map(String::valueOf).toList() : List.of(); }
    @SuppressWarnings("unchecked")
    public ConfigurationSection getConfigurationSection(String path) { return get(path) instanceof Map<?, ?> map ? new ConfigurationSection((Map<String, Object>) map) : null; }
    // The keys directly below this section; the stand-in lists no deeper ones.
    public Set<String> getKeys(boolean deep) { return new LinkedHashSet<>(values.keySet()); }
}
