/*
 * Takes one player name, finds that online player's voice chat connection through the server API,
 * and sets the target's group on the sender's own connection. The sender's connection comes from
 * the plugin's VoiceChatIntegration and is needed before the target is looked up. A target who is
 * offline, has no connection or is in no group gets a reply, and the sender's group stays as it
 * was.
 */
package net.velrolin.commands;

import de.maxhenkel.voicechat.api.Group;
import de.maxhenkel.voicechat.api.VoicechatConnection;

import net.velrolin.SimpleVoiceChatAdmin;
import net.velrolin.VoiceChatIntegration;

import org.bukkit.command.Command;
import org.bukkit.command.CommandExecutor;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;

/**
 * /adminjoin <player> and /svcjoin <player> move the sender into the voice chat group that the
 * player is in.
 */
public class AdminJoinCommand implements CommandExecutor {
    private final SimpleVoiceChatAdmin plugin;

    public AdminJoinCommand(SimpleVoiceChatAdmin plugin) {
        this.plugin = plugin;
    }

    @Override
    public boolean onCommand(CommandSender sender, Command command, String label, String[] args) {
        // Any count but exactly one argument returns false, which makes Bukkit show the command's
        // usage.
        if (args.length != 1) return false;
        VoiceChatIntegration integration = plugin.getVoiceChatIntegration();
        VoicechatConnection conn = integration.getConnection(sender);
        // Returning true here, as at every later exit, keeps the usage from being shown.
        if (conn == null) return true;
        Player target = plugin.getServer().getPlayer(args[0]);
        if (target == null) {
            sender.sendMessage("No online player named " + args[0] + ".");
            return true;
        }
        VoicechatConnection targetConn = integration.getServerApi().getConnectionOf(target.getUniqueId());
        // A target with no voice chat connection is handled like one in no group, so both get the
        // same reply.
        Group group = targetConn == null ? null : targetConn.getGroup();
        if (group == null) {
            sender.sendMessage(target.getName() + " is not in a voice chat group.");
            return true;
        }
        // Setting the group through the API joins it without its password.
        conn.setGroup(group);
        sender.sendMessage("You joined " + group.getName() + ", the group of " + target.getName() + ".");
        return true;
    }
}
