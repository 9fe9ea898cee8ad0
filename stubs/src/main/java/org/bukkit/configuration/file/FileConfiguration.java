// Stand-in for Bukkit's FileConfiguration: defaults that copyDefaults(true) fills in where a key is missing, and saving as YAML.
package org.bukkit.configuration.file;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.Map;

import org.bukkit.configuration.ConfigurationSection;
import org.yaml.snakeyaml.DumperOptions;
import org.yaml.snakeyaml.Yaml;

public class FileConfiguration extends ConfigurationSection {
    private FileConfiguration defaults;
    public FileConfiguration(Map<String, Object> values) { super(values); }
    /**
     * Replaces any earlier defaults; Bukkit's addDefaults adds to them instead.
     */
    public void addDefaults(FileConfiguration defaults) { this.defaults = defaults; }
    public FileConfiguration options() { return this; }
    public FileConfiguration copyDefaults(boolean copy) { if (copy && defaults != null) copy(defaults.values, values); return this; }
    @SuppressWarnings("unchecked")
    private static void copy(Map<String, Object> from, Map<String, Object> to) {
        from.forEach((key, value) -> { Object old = to.putIfAbsent(key, value); if (old instanceof Map && value instanceof Map) copy((Map<String, Object>) value, (Map<String, Object>) old); });
    }
    public void save(File file) throws IOException {
        DumperOptions options = new DumperOptions(); options.setDefaultFlowStyle(DumperOptions.FlowStyle.BLOCK);
        file.getParentFile().mkdirs(); Files.writeString(file.toPath(), new Yaml(options).dump(values));
    }
}
