// Stand-in for the Bukkit server API: only what BlockCommand and the stand-in server use.
package org.bukkit.plugin.java;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.logging.Logger;

import org.bukkit.Server;
import org.bukkit.command.PluginCommand;
import org.bukkit.configuration.file.YamlConfiguration;

/** A plug-in's main class; the server calls init before onEnable. */
public abstract class JavaPlugin {
    private Server server;
    private File dataFolder;
    private Logger logger;
    private YamlConfiguration config;

    public final void init(Server server, String name) {
        this.server = server;
        this.dataFolder = new File(server.getFolder(), "plugins/" + name);
        this.logger = Logger.getLogger(name);
    }

    public void onEnable() {}
    public void onDisable() {}

    public Server getServer() { return server; }
    public File getDataFolder() { return dataFolder; }
    public Logger getLogger() { return logger; }
    public PluginCommand getCommand(String name) { return server.getPluginCommand(name); }

    /** Copies a resource of the plug-in into its data folder. */
    public void saveResource(String path, boolean replace) {
        try (InputStream in = getClass().getClassLoader().getResourceAsStream(path)) {
            if (in == null) throw new IllegalArgumentException("The plug-in holds no resource " + path);
            File out = new File(dataFolder, path);
            // This stub returns silently here, whereas Bukkit also logs a warning that the file
            // already exists.
            if (out.exists() && !replace) return;
            out.getParentFile().mkdirs();
            Files.copy(in, out.toPath(), StandardCopyOption.REPLACE_EXISTING);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    public void saveDefaultConfig() {
        if (!new File(dataFolder, "config.yml").exists()) saveResource("config.yml", false);
    }

    public YamlConfiguration getConfig() {
        if (config == null) reloadConfig();
        return config;
    }

    /**
     * Reads only the data-folder file; Bukkit also sets the plug-in's embedded config.yml as
     * defaults, which this stub omits.
     */
    public void reloadConfig() { config = YamlConfiguration.loadConfiguration(new File(dataFolder, "config.yml")); }
}
