/*
 * Parses a sub-command and carries it out for the voice chat group of the sender's connection
 * through the plugin's music manager. The argument checks come first and return false for the
 * usage; then a connection and a group must exist. play hands the source over with two callbacks
 * that message the sender once it loads or fails to load. skip and stop go to the group's player
 * from getOrCreateMusicPlayer. Tab completion offers the sub-commands that start with the first
 * argument.
 */
package net.velrolin.commands;

import de.maxhenkel.voicechat.api.Group;
import de.maxhenkel.voicechat.api.VoicechatConnection;

import java.util.Arrays;
import java.util.List;

import net.velrolin.SimpleVoiceChatAdmin;

import org.bukkit.command.Command;
import org.bukkit.command.CommandExecutor;
import org.bukkit.command.CommandSender;
import org.bukkit.command.TabCompleter;

/**
 * /vcmusic play <url or file> | skip | stop, for the voice chat group the sender is in.
 */
public class MusicCommand implements CommandExecutor, TabCompleter {
    private static final List<String> SUB_COMMANDS = List.of("play", "skip", "stop");
    private final SimpleVoiceChatAdmin plugin;

    public MusicCommand(SimpleVoiceChatAdmin plugin) {
        this.plugin = plugin;
    }

    @Override
    public boolean onCommand(CommandSender sender, Command command, String label, String[] args) {
        // No arguments give an empty string, which matches no sub-command; lower-casing lets
        // "Skip" or "STOP" work.
        String sub = args.length == 0 ? "" : args[0].toLowerCase();
        // An unknown sub-command, or play without what to play, gets the usage.
        if (!SUB_COMMANDS.contains(sub) || (sub.equals("play") && args.length < 2)) {
            return false;
        }
        VoicechatConnection conn = plugin.getVoiceChatIntegration().getConnection(sender);
        if (conn == null) return true;
        Group group = conn.getGroup();
        if (group == null) {
            sender.sendMessage("You are not in a voice chat group.");
            return true;
        }

        switch (sub) {
            case "play" -> {
                // The rest of the line, so that a file path may hold spaces.
                String source = String.join(" ", Arrays.copyOfRange(args, 1, args.length));
                plugin.getMusicManager().playMusic(group, source,
                    () -> sender.sendMessage("Queued: " + source),
                    () -> sender.sendMessage("Could not load: " + source));
            }
            case "skip" -> {
                plugin.getMusicManager().getOrCreateMusicPlayer(group).skipTrack();
                sender.sendMessage("Skipped to the next track.");
            }
            // Only stop reaches here, since the check above lets nothing but play, skip or stop
            // through.
            default -> {
                plugin.getMusicManager().getOrCreateMusicPlayer(group).stop();
                sender.sendMessage("Stopped the music and cleared the queue.");
            }
        }
        return true;
    }

    @Override
    public List<String> onTabComplete(CommandSender sender, Command command, String alias, String[] args) {
        // Only the first argument gets suggestions, e.g. "s" gives skip and stop; from the second
        // word on the list is empty.
        if (args.length != 1) return List.of();
        return SUB_COMMANDS.stream().filter(sub -> sub.startsWith(args[0].toLowerCase())).toList();
    }
}
