// Stand-in for Bukkit's YamlConfiguration: a configuration read with SnakeYAML; a missing or broken file reads as empty.
package org.bukkit.configuration.file;

import java.io.File;
import java.io.IOException;
import java.io.Reader;
import java.nio.file.Files;
import java.util.LinkedHashMap;
import java.util.Map;

import org.bukkit.Bukkit;
import org.yaml.snakeyaml.Yaml;

public class YamlConfiguration extends FileConfiguration {
    public YamlConfiguration(Map<String, Object> values) { super(values); }

    public static YamlConfiguration loadConfiguration(File file) {
        if (!file.exists()) return new YamlConfiguration(new LinkedHashMap<>());
        try (Reader reader = Files.newBufferedReader(file.toPath())) { return loadConfiguration(reader); }
        catch (IOException exception) { Bukkit.getServer().print("[Server] ERROR: Cannot load " + file + ": " + exception); return new YamlConfiguration(new LinkedHashMap<>()); }
    }

    @SuppressWarnings("unchecked")
    public static YamlConfiguration loadConfiguration(Reader reader) {
        // A top level that is no map, such as a list, silently gives an empty configuration here;
        // Bukkit logs it as an error.
        try { return new YamlConfiguration(new Yaml().load(reader) instanceof Map<?, ?> map ? (Map<String, Object>) map : new LinkedHashMap<>()); }
        catch (RuntimeException exception) { Bukkit.getServer().print("[Server] ERROR: Cannot load configuration: " + exception); return new YamlConfiguration(new LinkedHashMap<>()); }
    }
}
