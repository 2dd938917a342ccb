/*
 * Stand-in for Bukkit's command executor; false makes the server send the command's usage.
 */
package org.bukkit.command;

public interface CommandExecutor {
    boolean onCommand(CommandSender sender, Command command, String label, String[] args);
}
