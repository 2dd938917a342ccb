/*
 * Sets up lavaplayer loading and hands the resulting tracks to group or personal players. Two
 * player managers are built. The first has the lavalink YouTube source, with configured auth, plus
 * the other remote sources and local files, and is used for group music. The second has only the
 * local file source and is used for welcome sounds. Both output signed 16-bit big-endian PCM, the
 * byte layout the players' bytesToShorts reads. One GuildMusicPlayer is kept per voice chat group
 * id. playMusic loads a URL for that group's player and reports the outcome through optional
 * callbacks.
 */
package net.velrolin.audio;

import com.sedmelluq.discord.lavaplayer.format.StandardAudioDataFormats;
import com.sedmelluq.discord.lavaplayer.player.AudioLoadResultHandler;
import com.sedmelluq.discord.lavaplayer.player.AudioPlayer;
import com.sedmelluq.discord.lavaplayer.player.AudioPlayerManager;
import com.sedmelluq.discord.lavaplayer.player.DefaultAudioPlayerManager;
import com.sedmelluq.discord.lavaplayer.source.AudioSourceManagers;
import com.sedmelluq.discord.lavaplayer.tools.FriendlyException;
import com.sedmelluq.discord.lavaplayer.track.AudioPlaylist;
import com.sedmelluq.discord.lavaplayer.track.AudioTrack;

import de.maxhenkel.voicechat.api.Group;
import de.maxhenkel.voicechat.api.VoicechatConnection;

import dev.lavalink.youtube.YoutubeAudioSourceManager;
import dev.lavalink.youtube.clients.Android;
import dev.lavalink.youtube.clients.AndroidMusic;
import dev.lavalink.youtube.clients.Ios;
import dev.lavalink.youtube.clients.MWeb;
import dev.lavalink.youtube.clients.Music;
import dev.lavalink.youtube.clients.Tv;
import dev.lavalink.youtube.clients.TvHtml5Simply;
import dev.lavalink.youtube.clients.Web;
import dev.lavalink.youtube.clients.WebEmbedded;
import dev.lavalink.youtube.clients.skeleton.Client;

import java.io.File;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import net.velrolin.SimpleVoiceChatAdmin;

public class MusicManager {
    private final SimpleVoiceChatAdmin plugin;
    private final AudioPlayerManager playerManager;
    private final AudioPlayerManager localPlayerManager;
    /**
     * Keyed by voice chat group id; a plain HashMap, written only inside the synchronized
     * getOrCreateMusicPlayer and cleared in shutdown.
     */
    private final Map<UUID, GuildMusicPlayer> musicPlayers;

    public MusicManager(SimpleVoiceChatAdmin plugin) {
        this.plugin = plugin;
        this.playerManager = new DefaultAudioPlayerManager();

        // The array lists the clients this YouTube source may use when loading tracks.
        YoutubeAudioSourceManager yt = new YoutubeAudioSourceManager(true, new Client[] {
            new TvHtml5Simply(),
            new Tv(),
            new Android(),
            new Ios(),
            new AndroidMusic(),
            new Music(),
            new Web(),
            new MWeb(),
            new WebEmbedded()
        });
        String token = plugin.getConfig().getString("youtube-auth.oauth-token", "");
        // The empty-string default means OAuth is applied only when a token is configured.
        if (token != null && !token.isEmpty()) {
            yt.useOauth2(token, true);
        }
        
        String poToken = plugin.getConfig().getString("youtube-auth.potoken", "");
        String visitorData = plugin.getConfig().getString("youtube-auth.visitor-data", "");
        // Both values are needed together. The setter is static on the Web client class, so it is
        // not tied to this manager instance.
        if (poToken != null && !poToken.isEmpty() && visitorData != null && !visitorData.isEmpty()) {
            Web.setPoTokenAndVisitorData(poToken, visitorData);
        }

        this.playerManager.registerSourceManager(yt);
        // Must stay big-endian 16-bit PCM, because both music players decode frames with
        // ByteOrder.BIG_ENDIAN.
        this.playerManager.getConfiguration().setOutputFormat(StandardAudioDataFormats.COMMON_PCM_S16_BE);
        // Registers the built-in remote sources except lavaplayer's own YouTube source, so YouTube
        // links are handled by the lavalink source registered above.
        AudioSourceManagers.registerRemoteSources(playerManager, com.sedmelluq.discord.lavaplayer.source.youtube.YoutubeAudioSourceManager.class);
        AudioSourceManagers.registerLocalSource(playerManager);
        this.localPlayerManager = new DefaultAudioPlayerManager();
        // Same output format as the main manager, so PersonalMusicPlayer decodes welcome frames
        // the same way.
        this.localPlayerManager.getConfiguration().setOutputFormat(StandardAudioDataFormats.COMMON_PCM_S16_BE);
        AudioSourceManagers.registerLocalSource(localPlayerManager);
        this.musicPlayers = new HashMap<>();
    }

    /**
     * Reapplies only non-empty values. Clearing a setting in the config leaves the previously
     * applied token or PoToken in effect until restart.
     */
    public void reloadConfig() {
        String token = plugin.getConfig().getString("youtube-auth.oauth-token", "");
        YoutubeAudioSourceManager yt = playerManager.source(YoutubeAudioSourceManager.class);
        if (yt != null && token != null && !token.isEmpty()) {
            yt.useOauth2(token, true);
        }
        
        String poToken = plugin.getConfig().getString("youtube-auth.potoken", "");
        String visitorData = plugin.getConfig().getString("youtube-auth.visitor-data", "");
        if (poToken != null && !poToken.isEmpty() && visitorData != null && !visitorData.isEmpty()) {
            Web.setPoTokenAndVisitorData(poToken, visitorData);
        }
    }

    /**
     * Synchronized so concurrent calls for one group create a single player. A new player's feeder
     * is started at creation.
     */
    public synchronized GuildMusicPlayer getOrCreateMusicPlayer(Group group) {
        return musicPlayers.computeIfAbsent(group.getId(), k -> {
            GuildMusicPlayer gmp = new GuildMusicPlayer(playerManager.createPlayer(), group, plugin);
            gmp.startFeeder();
            return gmp;
        });
    }

    public void playMusic(Group group, String url, Runnable onPlay, Runnable onFail) {
        final GuildMusicPlayer musicPlayer = getOrCreateMusicPlayer(group);

        // Using the player as the ordering key makes loads for the same group complete in the
        // order they were requested.
        playerManager.loadItemOrdered(musicPlayer, url, new AudioLoadResultHandler() {
            @Override
            public void trackLoaded(AudioTrack track) {
                musicPlayer.playTrack(track);
                if (onPlay != null)
                    onPlay.run();
            }

            @Override
            public void playlistLoaded(AudioPlaylist playlist) {
                // An empty playlist counts as a failure. Otherwise only its first track is played
                // and the rest are ignored.
                if (playlist.getTracks().isEmpty()) {
                    if (onFail != null)
                        onFail.run();
                    return;
                }
                musicPlayer.playTrack(playlist.getTracks().get(0));
                if (onPlay != null)
                    onPlay.run();
            }

            @Override
            public void noMatches() {
                if (onFail != null)
                    onFail.run();
            }

            @Override
            public void loadFailed(FriendlyException exception) {
                if (onFail != null)
                    onFail.run();
            }
        });
    }

    /**
     * Plays a configured local file privately to one connection, using a fresh lavaplayer player
     * and PersonalMusicPlayer for each call.
     */
    public void playWelcomeMusic(VoicechatConnection conn) {
        String fileName = plugin.getConfig().getString("welcome-music.file-name", "welcome.mp3");
        
        File welcomeFolder = new File(plugin.getDataFolder(), "welcome-music");
        if (!welcomeFolder.exists()) {
            // The folder is created on first use so it exists for the file to be placed in. A
            // missing file then makes the call return silently.
            welcomeFolder.mkdirs();
        }
        File welcomeFile = new File(welcomeFolder, fileName);
        
        if (!welcomeFile.exists()) {
            return;
        }

        AudioPlayer player = localPlayerManager.createPlayer();
        PersonalMusicPlayer personalPlayer = new PersonalMusicPlayer(player, conn, plugin);
        
        // The absolute path lets the local source find the file regardless of the working
        // directory. Only a single loaded track plays; every other outcome is ignored without
        // notice.
        localPlayerManager.loadItem(welcomeFile.getAbsolutePath(), new AudioLoadResultHandler() {
            @Override
            public void trackLoaded(AudioTrack track) {
                personalPlayer.playTrack(track);
            }

            @Override
            public void playlistLoaded(AudioPlaylist playlist) {}

            @Override
            public void noMatches() {}

            @Override
            public void loadFailed(FriendlyException exception) {}
        });
    }

    public void shutdown() {
        // Each group player is stopped first so its feeder ends before the managers it pulls from
        // are shut down.
        for (GuildMusicPlayer player : musicPlayers.values()) {
            player.stop();
        }
        musicPlayers.clear();
        playerManager.shutdown();
        localPlayerManager.shutdown();
    }
}
