/*
 * Sets up the combat-tag plugin. At load it registers the WorldGuard flag. On enable it builds the
 * message service, merges bundled config defaults, creates the optional WorldGuard hook, the
 * combat manager and its API facade, then wires the listener, command and optional PlaceholderAPI
 * expansion. Other classes reach these shared services through the accessors, and onDisable stops
 * the manager and unregisters the expansion.
 */
package com.qualetix;

import com.qualetix.api.QualeTixAPI;
import com.qualetix.command.QualeTixCommand;
import com.qualetix.config.MessageService;
import com.qualetix.hook.WorldGuardHook;
import com.qualetix.listener.CombatListener;
import com.qualetix.manager.CombatManager;

import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;

import org.bukkit.configuration.file.YamlConfiguration;
import org.bukkit.plugin.java.JavaPlugin;

public final class QualeTixPlugin extends JavaPlugin {
    private MessageService messages; private CombatManager combat; private WorldGuardHook worldGuard; private QualeTixAPI api; private Object expansion;

    @Override
    public void onLoad() {
        // Bukkit calls onLoad before onEnable, so the flag exists before the hook is built; this
        // is skipped when WorldGuard is absent.
        if (getServer().getPluginManager().getPlugin("WorldGuard") != null) WorldGuardHook.registerFlag(this);
    }

    @Override
    public void onEnable() {
        // The message service must exist before reloadPlugin, which calls its reload; combat is
        // still null on this first pass, so the display refresh is skipped.
        saveDefaultConfig(); messages = new MessageService(this); reloadPlugin();
        if (getServer().getPluginManager().getPlugin("WorldGuard") != null) worldGuard = new WorldGuardHook(this);
        combat = new CombatManager(this); api = new QualeTixAPI(combat); combat.start();
        getServer().getPluginManager().registerEvents(new CombatListener(this), this);
        QualeTixCommand command = new QualeTixCommand(this);
        getCommand("qualetix").setExecutor(command); getCommand("qualetix").setTabCompleter(command);
        registerExpansion();
    }

    public void reloadPlugin() {
        reloadConfig();
        YamlConfiguration defaults = YamlConfiguration.loadConfiguration(new InputStreamReader(getResource("config.yml"), StandardCharsets.UTF_8));
        // Merges the bundled config.yml beneath the saved file and writes it back, so keys missing
        // from an older file are added without overwriting values already set.
        getConfig().addDefaults(defaults); getConfig().options().copyDefaults(true); saveConfig();
        messages.reload(); if (combat != null) combat.refreshDisplays();
    }

    private void registerExpansion() {
        if (getServer().getPluginManager().getPlugin("PlaceholderAPI") == null) return;
        // Loaded reflectively so the plugin still works without PlaceholderAPI on the classpath.
        try {
            Class<?> type = Class.forName("com.qualetix.hook.QualeTixExpansion", true, getClassLoader());
            // The instance is held as Object, so this class never names the expansion type
            // directly.
            expansion = type.getConstructor(QualeTixPlugin.class).newInstance(this); type.getMethod("register").invoke(expansion);
        } catch (ReflectiveOperationException | LinkageError exception) { getLogger().warning("PlaceholderAPI placeholders could not be registered: " + exception.getMessage()); }
    }

    @Override
    public void onDisable() {
        if (combat != null) combat.stop();
        if (expansion != null) {
            try { expansion.getClass().getMethod("unregister").invoke(expansion); }
            catch (ReflectiveOperationException exception) { getLogger().warning("Could not unregister placeholders: " + exception.getMessage()); }
        }
    }

    public MessageService messages() { return messages; }
    public CombatManager combat() { return combat; }
    public WorldGuardHook worldGuard() { return worldGuard; }
    public QualeTixAPI api() { return api; }
    /**
     * Both accessors return the same facade, which stays null until onEnable has run.
     */
    public QualeTixAPI getAPI() { return api; }
}
