/*
 * Lists voice chat state for whoever runs it, the console included, since it never asks for a
 * connection of the sender's. It takes the server API from the plugin's integration and prints the
 * online count, then one line per online player built from that player's connection, looked up by
 * UUID.
 */
package net.velrolin.commands;

import de.maxhenkel.voicechat.api.VoicechatConnection;
import de.maxhenkel.voicechat.api.VoicechatServerApi;

import java.util.Collection;

import net.velrolin.SimpleVoiceChatAdmin;

import org.bukkit.Bukkit;
import org.bukkit.command.Command;
import org.bukkit.command.CommandExecutor;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;

/**
 * /vcadmin-online lists each online player, whether connected to voice chat, and their group.
 */
public class AdminOnlineCommand implements CommandExecutor {
    private final SimpleVoiceChatAdmin plugin;

    public AdminOnlineCommand(SimpleVoiceChatAdmin plugin) {
        this.plugin = plugin;
    }

    @Override
    public boolean onCommand(CommandSender sender, Command command, String label, String[] args) {
        if (args.length > 0) return false;
        VoicechatServerApi api = plugin.getVoiceChatIntegration().getServerApi();
        // A null API is taken as voice chat not started, so no player can be looked up yet.
        if (api == null) {
            sender.sendMessage("Voice chat is not started yet.");
            return true;
        }
        Collection<? extends Player> online = Bukkit.getOnlinePlayers();
        sender.sendMessage("Online players: " + online.size());
        for (Player p : online) {
            VoicechatConnection conn = api.getConnectionOf(p.getUniqueId());
            // Three cases in this order: no connection, a connection without a group, or the
            // group's name, e.g. "alice: connected, group band".
            String state = conn == null ? "not connected"
                : conn.getGroup() == null ? "connected, in no group" : "connected, group " + conn.getGroup().getName();
            sender.sendMessage(p.getName() + ": " + state);
        }
        return true;
    }
}
