package net.velrolin.commands;

import net.velrolin.SimpleVoiceChatAdmin;

import org.bukkit.command.Command;
import org.bukkit.command.CommandExecutor;
import org.bukkit.command.CommandSender;

/**
 * /svcreload reads config.yml again and hands the YouTube settings to the YouTube source; the
 * other settings are read where they are used.
 */
public class ReloadCommand implements CommandExecutor {
    private final SimpleVoiceChatAdmin plugin;

    public ReloadCommand(SimpleVoiceChatAdmin plugin) {
        this.plugin = plugin;
    }

    @Override
    public boolean onCommand(CommandSender sender, Command command, String label, String[] args) {
        if (args.length > 0) return false;
        // config.yml is read first so that the music manager takes the new YouTube settings and
        // not the old ones.
        plugin.reloadConfig();
        plugin.getMusicManager().reloadConfig();
        sender.sendMessage("config.yml reloaded.");
        return true;
    }
}
