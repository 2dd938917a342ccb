/*
 * Stand-in for Bukkit's plugin manager.
 */
package org.bukkit.plugin;

public interface PluginManager {
    Plugin getPlugin(String name);

    void disablePlugin(Plugin plugin);
}
