/*
 * Flips the broadcast state that VoiceChatIntegration keeps for the sender, keyed by the UUID of
 * the sender's voice chat player, and tells the sender which state is now in effect.
 */
package net.velrolin.commands;

import de.maxhenkel.voicechat.api.VoicechatConnection;

import net.velrolin.SimpleVoiceChatAdmin;
import net.velrolin.VoiceChatIntegration;

import org.bukkit.command.Command;
import org.bukkit.command.CommandExecutor;
import org.bukkit.command.CommandSender;

/**
 * /broadcastvoice toggles whether the sender's voice reaches every player connected to voice chat.
 */
public class BroadcastVoiceCommand implements CommandExecutor {
    private final SimpleVoiceChatAdmin plugin;

    public BroadcastVoiceCommand(SimpleVoiceChatAdmin plugin) {
        this.plugin = plugin;
    }

    @Override
    public boolean onCommand(CommandSender sender, Command command, String label, String[] args) {
        if (args.length > 0) return false;
        VoiceChatIntegration integration = plugin.getVoiceChatIntegration();
        VoicechatConnection conn = integration.getConnection(sender);
        if (conn == null) return true;
        // A true result is reported as broadcasting now on and false as off, so the result read
        // here is the state after the flip.
        if (integration.toggleBroadcast(conn.getPlayer().getUuid())) {
            sender.sendMessage("Broadcasting your voice to every player connected to voice chat.");
        } else {
            sender.sendMessage("Stopped broadcasting your voice.");
        }
        return true;
    }
}
