// Stand-in for Bukkit's JavaPlugin: a plug-in made from its plugin.yml, with its data folder, config.yml, resources, logger and commands.
package org.bukkit.plugin.java;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.logging.LogRecord;
import java.util.logging.Logger;

import org.bukkit.Bukkit;
import org.bukkit.Server;
import org.bukkit.command.PluginCommand;
import org.bukkit.configuration.file.FileConfiguration;
import org.bukkit.configuration.file.YamlConfiguration;
import org.bukkit.plugin.Plugin;

public abstract class JavaPlugin implements Plugin {
    private final Map<String, PluginCommand> commands = new HashMap<>();
    private ClassLoader loader; private String name; private File dataFolder; private Logger logger; private FileConfiguration config;

    public static JavaPlugin load(ClassLoader loader, Map<String, Object> description, File dataFolder) throws ReflectiveOperationException {
        JavaPlugin plugin = (JavaPlugin) Class.forName((String) description.get("main"), true, loader).getConstructor().newInstance();
        plugin.loader = loader; plugin.name = (String) description.get("name"); plugin.dataFolder = dataFolder;
        // Logs as "[NAME] LEVEL: message".
        plugin.logger = new Logger(plugin.name, null) { @Override public void log(LogRecord record) { Bukkit.getServer().print("[" + plugin.name + "] " + record.getLevel() + ": " + record.getMessage()); } };
        if (description.get("commands") instanceof Map<?, ?> names) for (Object command : names.keySet()) plugin.commands.put(command.toString().toLowerCase(Locale.ROOT), new PluginCommand());
        return plugin;
    }

    public void onLoad() { }
    public void onEnable() { }
    public void onDisable() { }
    @Override public String getName() { return name; }
    public Server getServer() { return Bukkit.getServer(); }
    public Logger getLogger() { return logger; }
    public File getDataFolder() { return dataFolder; }
    protected final ClassLoader getClassLoader() { return loader; }
    public PluginCommand getCommand(String name) { return commands.get(name.toLowerCase(Locale.ROOT)); }

    public FileConfiguration getConfig() { if (config == null) reloadConfig(); return config; }
    /**
     * Loads only the data-folder file; Bukkit also sets the bundled config.yml as defaults for
     * missing keys.
     */
    public void reloadConfig() { config = YamlConfiguration.loadConfiguration(new File(dataFolder, "config.yml")); }
    public void saveConfig() { try { getConfig().save(new File(dataFolder, "config.yml")); } catch (IOException exception) { logger.severe("Could not save config.yml: " + exception); } }
    public void saveDefaultConfig() { if (!new File(dataFolder, "config.yml").exists()) saveResource("config.yml", false); }

    public InputStream getResource(String name) {
        try { URL url = loader.getResource(name); return url == null ? null : url.openStream(); } catch (IOException exception) { return null; }
    }

    public void saveResource(String name, boolean replace) {
        File file = new File(dataFolder, name);
        // An existing file is kept silently here; Bukkit keeps it too but logs a warning.
        if (file.exists() && !replace) return;
        try (InputStream in = getResource(name)) {
            if (in == null) throw new IllegalArgumentException("The embedded resource '" + name + "' cannot be found");
            file.getParentFile().mkdirs(); Files.copy(in, file.toPath(), StandardCopyOption.REPLACE_EXISTING);
        } catch (IOException exception) { logger.severe("Could not save " + name + ": " + exception); }
    }
}
