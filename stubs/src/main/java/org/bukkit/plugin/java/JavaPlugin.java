// Stand-in for the Paper server API: the plugin base class, with its data folder, config and the
// commands that plugin.yml declares.
package org.bukkit.plugin.java;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;
import java.util.Map;
import java.util.TreeMap;
import java.util.logging.Logger;

import org.bukkit.Server;
import org.bukkit.command.PluginCommand;
import org.bukkit.configuration.file.FileConfiguration;
import org.yaml.snakeyaml.Yaml;

public abstract class JavaPlugin {

    private Server server;
    private File configFile;
    private FileConfiguration config;
    private Logger logger;
    private final Map<String, PluginCommand> commands = new TreeMap<>();

    /** Host side: creates the main class that plugin.yml names, its data folder in pluginsFolder. */
    public static JavaPlugin load(Server server, File pluginsFolder) throws IOException {
        Map<String, Object> description;
        try (InputStream in = JavaPlugin.class.getClassLoader().getResourceAsStream("plugin.yml")) {
            if (in == null) throw new IOException("plugin.yml not found on the classpath");
            description = new Yaml().load(in);
        }
        JavaPlugin plugin;
        try {
            plugin = (JavaPlugin) Class.forName((String) description.get("main"))
                    .getDeclaredConstructor().newInstance();
        } catch (ReflectiveOperationException e) {
            throw new IOException("cannot create the plugin's main class", e);
        }
        String name = (String) description.get("name");
        plugin.server = server;
        plugin.configFile = new File(new File(pluginsFolder, name), "config.yml");
        plugin.logger = Logger.getLogger(name);
        Object commands = description.get("commands");
        if (commands instanceof Map<?, ?> map) {
            map.keySet().forEach(key -> plugin.commands.put(key.toString(), new PluginCommand(key.toString())));
        }
        return plugin;
    }

    public void onEnable() {
    }

    public void onDisable() {
    }

    /** Copies the bundled config.yml to the data folder, only when no config file is there. */
    public void saveDefaultConfig() {
        if (configFile.exists()) return;
        try (InputStream in = getClass().getClassLoader().getResourceAsStream("config.yml")) {
            // Bukkit throws IllegalArgumentException for a missing resource; this stub logs it
            // instead.
            if (in == null) throw new IOException("config.yml not found in the plugin");
            Files.createDirectories(configFile.getParentFile().toPath());
            Files.copy(in, configFile.toPath());
        } catch (IOException e) {
            logger.severe("Could not save config.yml: " + e.getMessage());
        }
    }

    public FileConfiguration getConfig() {
        if (config == null) reloadConfig();
        return config;
    }

    /**
     * Unlike Bukkit, the bundled config.yml is not set as defaults for keys the file lacks.
     */
    public void reloadConfig() {
        config = FileConfiguration.load(configFile);
    }

    public Server getServer() {
        return server;
    }

    public Logger getLogger() {
        return logger;
    }

    /** Null for a name that plugin.yml does not declare. */
    public PluginCommand getCommand(String name) {
        return commands.get(name);
    }
}
