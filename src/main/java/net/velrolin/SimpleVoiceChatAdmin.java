/*
 * Bukkit plugin entry point that builds the music manager, requires the voicechat plugin, hands a
 * VoiceChatIntegration to the voice chat service and binds every command to its executor. Enabling
 * runs in a fixed order: config defaults, music manager, dependency check, integration
 * registration, then commands. Disabling shuts down the music manager. The static instance and the
 * getters are how commands and the integration reach these shared objects.
 */
package net.velrolin;

import de.maxhenkel.voicechat.api.BukkitVoicechatService;

import net.velrolin.audio.MusicManager;
import net.velrolin.commands.AdminJoinCommand;
import net.velrolin.commands.AdminOnlineCommand;
import net.velrolin.commands.BroadcastVoiceCommand;
import net.velrolin.commands.DjRoomCommand;
import net.velrolin.commands.MusicCommand;
import net.velrolin.commands.ReloadCommand;

import org.bukkit.plugin.RegisteredServiceProvider;
import org.bukkit.plugin.java.JavaPlugin;

public final class SimpleVoiceChatAdmin extends JavaPlugin {

    /**
     * Set first thing in onEnable and never cleared, so it is null only before the plugin is
     * enabled.
     */
    private static SimpleVoiceChatAdmin instance;
    private VoiceChatIntegration voiceChatIntegration;
    private MusicManager musicManager;

    @Override
    public void onEnable() {
        instance = this;
        // Writes the bundled config.yml only when none exists, so every later getConfig read finds
        // the defaults.
        saveDefaultConfig();

        getLogger().info("Cinematic Join Sound is starting up...");
        getLogger().info("Folia support enabled: Using global region scheduler where appropriate.");

        // Built before the dependency check, so onDisable finds a manager to shut down even when
        // the plugin disables itself below.
        musicManager = new MusicManager(this);

        if (getServer().getPluginManager().getPlugin("voicechat") == null) {
            getLogger().warning("Simple Voice Chat not found! This plugin requires it.");
            // Returning here skips integration and command setup, which leaves
            // voiceChatIntegration null.
            getServer().getPluginManager().disablePlugin(this);
            return;
        }

        voiceChatIntegration = new VoiceChatIntegration(this);
        RegisteredServiceProvider<BukkitVoicechatService> registration =
                getServer().getServicesManager().getRegistration(BukkitVoicechatService.class);
        // Without the service the integration gets no events, so its server API stays null and
        // commands report that voice chat is not started.
        if (registration != null) {
            registration.getProvider().registerPlugin(voiceChatIntegration);
            getLogger().info("Simple Voice Chat detected — registered plugin.");
        } else {
            getLogger().warning("Simple Voice Chat BukkitVoicechatService not found! Is SVC installed correctly?");
        }

        getCommand("adminjoin").setExecutor(new AdminJoinCommand(this));
        getCommand("svcjoin").setExecutor(new AdminJoinCommand(this));
        getCommand("broadcastvoice").setExecutor(new BroadcastVoiceCommand(this));
        getCommand("vcadmin-online").setExecutor(new AdminOnlineCommand(this));
        // One object is both executor and tab completer for vcmusic.
        MusicCommand musicCmd = new MusicCommand(this);
        getCommand("vcmusic").setExecutor(musicCmd);
        getCommand("vcmusic").setTabCompleter(musicCmd);
        getCommand("djroom").setExecutor(new DjRoomCommand(this));
        getCommand("svcreload").setExecutor(new ReloadCommand(this));

        getLogger().info("Cinematic Join Sound enabled successfully.");
    }

    @Override
    public void onDisable() {
        // Null only when onEnable failed before the manager was created.
        if (musicManager != null) {
            musicManager.shutdown();
        }
        getLogger().info("Cinematic Join Sound disabled.");
    }

    public static SimpleVoiceChatAdmin getInstance() {
        return instance;
    }

    public VoiceChatIntegration getVoiceChatIntegration() {
        return voiceChatIntegration;
    }

    public MusicManager getMusicManager() {
        return musicManager;
    }
}
