/*
 * Connects the plugin to the voice chat server API through event handlers for server start and
 * stop, player connection and microphone packets. Server start stores the server API and, when
 * enabled, builds a DJ Room group, feeds it configured stream links and existing mp3 files through
 * MusicManager, and starts an async watcher that queues newly created mp3 files. Server stop
 * clears the server API and closes the watch service, which ends the watcher. The broadcasting
 * set, changed by toggleBroadcast, decides which senders' microphone packets are relayed to
 * everyone. A null server API means voice chat is not running, and callers check it.
 */
package net.velrolin;

import de.maxhenkel.voicechat.api.Group;
import de.maxhenkel.voicechat.api.VoicechatApi;
import de.maxhenkel.voicechat.api.VoicechatConnection;
import de.maxhenkel.voicechat.api.VoicechatPlugin;
import de.maxhenkel.voicechat.api.VoicechatServerApi;
import de.maxhenkel.voicechat.api.events.EventRegistration;
import de.maxhenkel.voicechat.api.events.MicrophonePacketEvent;
import de.maxhenkel.voicechat.api.events.PlayerConnectedEvent;
import de.maxhenkel.voicechat.api.events.VoicechatServerStartedEvent;
import de.maxhenkel.voicechat.api.events.VoicechatServerStoppedEvent;
import de.maxhenkel.voicechat.api.packets.StaticSoundPacket;

import java.io.File;
import java.io.IOException;
import java.nio.file.FileSystems;
import java.nio.file.Path;
import java.nio.file.StandardWatchEventKinds;
import java.nio.file.WatchEvent;
import java.nio.file.WatchKey;
import java.nio.file.WatchService;
import java.util.List;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import org.bukkit.Bukkit;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;

public class VoiceChatIntegration implements VoicechatPlugin {

    private final SimpleVoiceChatAdmin plugin;
    private VoicechatApi api;
    /**
     * Volatile because voice chat events write it while the watcher thread and commands read it;
     * null before start and after stop.
     */
    private volatile VoicechatServerApi serverApi;
    /**
     * Published by the watcher thread so the stop handler, on another thread, can close it.
     */
    private volatile WatchService watchService;
    /**
     * Set only when the DJ Room is enabled at start and never cleared at stop.
     */
    private Group djGroup;
    /**
     * Concurrent because toggleBroadcast and the microphone handler can run on different threads.
     */
    private final Set<UUID> broadcasting = ConcurrentHashMap.newKeySet();

    public VoiceChatIntegration(SimpleVoiceChatAdmin plugin) {
        this.plugin = plugin;
    }

    @Override
    public String getPluginId() {
        return "velrolin";
    }

    @Override
    public void initialize(VoicechatApi api) {
        // Kept only for getApi; the event handlers use serverApi instead.
        this.api = api;
    }

    @Override
    public void registerEvents(EventRegistration registration) {
        registration.registerEvent(VoicechatServerStartedEvent.class, this::onServerStarted);
        registration.registerEvent(VoicechatServerStoppedEvent.class, this::onServerStopped);
        registration.registerEvent(PlayerConnectedEvent.class, this::onPlayerConnected);
        registration.registerEvent(MicrophonePacketEvent.class, this::onMicrophonePacket);
    }

    /**
     * A broadcasting sender's packet reaches every other connected player as a static sound, and
     * is cancelled so that it is not also heard by proximity.
     */
    private void onMicrophonePacket(MicrophonePacketEvent event) {
        UUID sender = event.getSenderConnection().getPlayer().getUuid();
        // Non-broadcasting senders are left untouched, so their voice stays proximity-based.
        if (serverApi == null || !broadcasting.contains(sender)) return;

        // Converted once and reused for every recipient.
        StaticSoundPacket packet = event.getPacket().toStaticSoundPacket();
        for (Player p : Bukkit.getOnlinePlayers()) {
            VoicechatConnection conn = serverApi.getConnectionOf(p.getUniqueId());
            // Players without a voice chat connection are skipped, and the sender is excluded so
            // they do not hear themselves.
            if (conn != null && !p.getUniqueId().equals(sender)) {
                serverApi.sendStaticSoundPacketTo(conn, packet);
            }
        }
        event.cancel();
    }

    private void onPlayerConnected(PlayerConnectedEvent event) {
        // Welcome music is on when the key is absent.
        if (plugin.getMusicManager() != null && plugin.getConfig().getBoolean("welcome-music.enabled", true)) {
            // Delay in ticks, default 20; zero or below plays at once on the event's thread,
            // otherwise the Bukkit scheduler plays it on the main thread later.
            long delay = plugin.getConfig().getLong("welcome-music.delay-ticks", 20);
            if (delay <= 0) {
                plugin.getMusicManager().playWelcomeMusic(event.getConnection());
            } else {
                Bukkit.getScheduler().runTaskLater(plugin, () -> 
                    plugin.getMusicManager().playWelcomeMusic(event.getConnection()), delay);
            }
        }
    }

    private void onServerStarted(VoicechatServerStartedEvent event) {
        // Stored before the group setup so the playMusic calls and the watcher loop see a running
        // server.
        this.serverApi = event.getVoicechat();
        plugin.getLogger().info("VoiceChatServerApi initialized.");

        if (plugin.getConfig().getBoolean("dj-room.enabled", false)) {
            String djRoomName = plugin.getConfig().getString("dj-room.name", "DJ Room");
            List<String> streamLinks = plugin.getConfig().getStringList("dj-room.stream-links");
            boolean isHidden = plugin.getConfig().getBoolean("dj-room.hidden", false);

            // An open group lets anyone join it, and being persistent keeps it when empty; hidden
            // comes from the config.
            djGroup = serverApi.groupBuilder()
                .setName(djRoomName)
                .setPersistent(true)
                .setType(Group.Type.OPEN)
                .setHidden(isHidden)
                .build();

            plugin.getLogger().info("Created DJ Room group: " + djRoomName);

            // Stream links are handed over first, then the folder's files.
            for (String link : streamLinks) {
                plugin.getMusicManager().playMusic(djGroup, link, null, null);
            }

            // Also play anything already in the music folder
            File musicFolder = new File(plugin.getDataFolder(), "music");
            // Created here because the watcher returns at once if the folder is missing.
            if (!musicFolder.exists()) {
                musicFolder.mkdirs();
            }
            // Case-insensitive, so "Song.MP3" matches; listFiles returns null on an I/O error,
            // hence the check.
            File[] mp3Files = musicFolder.listFiles((dir, name) -> name.toLowerCase().endsWith(".mp3"));
            if (mp3Files != null) {
                for (File file : mp3Files) {
                    plugin.getMusicManager().playMusic(djGroup, file.getAbsolutePath(), null, null);
                }
            }
            plugin.getLogger().info("Started DJ Room streams.");

            // Start watching music folder if enabled
            if (plugin.getConfig().getBoolean("dj-room.auto-watch-folder", true)) {
                startMusicFolderWatcher(djGroup);
            }
        }
    }

    /**
     * Runs on a Bukkit async thread and reacts only to newly created entries, until interrupted,
     * until the server API is cleared, until the key becomes invalid, or until any exception
     * occurs.
     */
    private void startMusicFolderWatcher(Group djGroup) {
        File musicFolder = new File(plugin.getDataFolder(), "music");
        if (!musicFolder.exists()) return;

        Bukkit.getScheduler().runTaskAsynchronously(plugin, () -> {
            try (WatchService watchService = FileSystems.getDefault().newWatchService()) {
                this.watchService = watchService;
                Path path = musicFolder.toPath();
                path.register(watchService, StandardWatchEventKinds.ENTRY_CREATE);

                // Checked only after take returns, so a cleared serverApi alone does not wake the
                // loop; closing the service does.
                while (!Thread.currentThread().isInterrupted() && serverApi != null) {
                    WatchKey key = watchService.take(); // Blocks until an event occurs
                    for (WatchEvent<?> event : key.pollEvents()) {
                        WatchEvent.Kind<?> kind = event.kind();

                        // OVERFLOW means events were lost, so files created then are never queued.
                        if (kind == StandardWatchEventKinds.OVERFLOW) {
                            continue;
                        }

                        @SuppressWarnings("unchecked")
                        WatchEvent<Path> ev = (WatchEvent<Path>) event;
                        Path filename = ev.context();

                        if (filename.toString().toLowerCase().endsWith(".mp3")) {
                            // The event context is relative to the watched folder, so it is
                            // resolved against it.
                            File newFile = path.resolve(filename).toFile();
                            
                            // Queue the new file for the DJ Room on the main thread after 20 ticks
                            Bukkit.getScheduler().runTaskLater(plugin, () -> {
                                // Uses the group passed at start, not the djGroup field.
                                plugin.getMusicManager().playMusic(djGroup, newFile.getAbsolutePath(), null, null);
                                plugin.getLogger().info("Detected new music file and queued it for DJ Room: " + filename);
                            }, 20L);
                        }
                    }
                    // Reset re-arms the key for more events; false means the folder can no longer
                    // be watched.
                    if (!key.reset()) {
                        break; // Key became invalid
                    }
                }
            } catch (Exception e) {
                // Also catches the InterruptedException from take(), and the
                // ClosedWatchServiceException once the voice chat server stops. The watcher is not
                // restarted, and try-with-resources closes the WatchService.
                plugin.getLogger().warning("Music folder watcher stopped: " + e.getMessage());
            }
        });
    }

    /**
     * Nothing is restored here; the next start stores a new server API and builds a new group and
     * watcher.
     */
    private void onServerStopped(VoicechatServerStoppedEvent event) {
        // Clearing this makes the watcher loop exit on its next check, and closing the watch
        // service ends the watcher's wait in take().
        this.serverApi = null;
        try {
            if (watchService != null) watchService.close();
        } catch (IOException ignored) {
        }
    }

    public VoicechatApi getApi() {
        return api;
    }

    public VoicechatServerApi getServerApi() {
        return serverApi;
    }

    /**
     * The DJ Room built at the last server start, or null when none was built.
     */
    public Group getDjRoomGroup() {
        return djGroup;
    }

    /**
     * Returns whether the player broadcasts now.
     */
    public boolean toggleBroadcast(UUID player) {
        // remove reports whether the player was present: the first call adds the player and
        // returns true, the second removes them and returns false.
        if (broadcasting.remove(player)) return false;
        broadcasting.add(player);
        return true;
    }

    /**
     * The sender's voice chat connection; null, with the sender told why, for the console, before
     * voice chat has started, or for a player who is not connected.
     */
    public VoicechatConnection getConnection(CommandSender sender) {
        // Binds player only when the sender is a player, so the console gets the first message.
        if (!(sender instanceof Player player)) {
            sender.sendMessage("Only players can use this command.");
        } else if (serverApi == null) {
            sender.sendMessage("Voice chat is not started yet.");
        } else {
            VoicechatConnection conn = serverApi.getConnectionOf(player.getUniqueId());
            if (conn != null) return conn;
            sender.sendMessage("You are not connected to voice chat.");
        }
        return null;
    }
}
