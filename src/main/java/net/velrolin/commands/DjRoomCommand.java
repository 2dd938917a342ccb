/*
 * Sets the DJ Room group that VoiceChatIntegration holds on the sender's voice chat connection,
 * once the integration has given a connection for the sender.
 */
package net.velrolin.commands;

import de.maxhenkel.voicechat.api.Group;
import de.maxhenkel.voicechat.api.VoicechatConnection;

import net.velrolin.SimpleVoiceChatAdmin;
import net.velrolin.VoiceChatIntegration;

import org.bukkit.command.Command;
import org.bukkit.command.CommandExecutor;
import org.bukkit.command.CommandSender;

/**
 * /djroom moves the sender into the DJ Room group built when voice chat started.
 */
public class DjRoomCommand implements CommandExecutor {
    private final SimpleVoiceChatAdmin plugin;

    public DjRoomCommand(SimpleVoiceChatAdmin plugin) {
        this.plugin = plugin;
    }

    @Override
    public boolean onCommand(CommandSender sender, Command command, String label, String[] args) {
        if (args.length > 0) return false;
        VoiceChatIntegration integration = plugin.getVoiceChatIntegration();
        VoicechatConnection conn = integration.getConnection(sender);
        if (conn == null) return true;
        Group djGroup = integration.getDjRoomGroup();
        // A null group is reported as dj-room.enabled being false, meaning no DJ Room was built.
        if (djGroup == null) {
            sender.sendMessage("There is no DJ Room: dj-room.enabled is false.");
            return true;
        }
        // The group is set straight on the connection, so it replaces whatever group the sender
        // was in and asks for no password.
        conn.setGroup(djGroup);
        sender.sendMessage("You joined " + djGroup.getName() + ".");
        return true;
    }
}
