/*
 * Stand-in for a Bukkit plugin: only the type.
 */
package org.bukkit.plugin;

public interface Plugin {
}
