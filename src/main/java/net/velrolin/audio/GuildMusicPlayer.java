/*
 * Plays queued lavaplayer tracks to every member of one Simple Voice Chat group. PCM frames are
 * pulled from a lavaplayer AudioPlayer, turned into 960-sample mono short arrays, and given to a
 * voice chat audio player that encodes them. The encoded packets go through a custom channel that
 * fans them out to one static channel per online player whose connection is in this group. A
 * TrackScheduler registered on the lavaplayer player decides what plays next. The volatile
 * isPlaying flag is shared by callers, the supplier and the channel, and clearing it ends the
 * stream.
 */
package net.velrolin.audio;

import com.sedmelluq.discord.lavaplayer.player.AudioPlayer;
import com.sedmelluq.discord.lavaplayer.track.AudioTrack;
import com.sedmelluq.discord.lavaplayer.track.playback.AudioFrame;

import de.maxhenkel.voicechat.api.Group;
import de.maxhenkel.voicechat.api.ServerPlayer;
import de.maxhenkel.voicechat.api.VoicechatConnection;
import de.maxhenkel.voicechat.api.VoicechatServerApi;
import de.maxhenkel.voicechat.api.audiochannel.AudioChannel;
import de.maxhenkel.voicechat.api.audiochannel.StaticAudioChannel;
import de.maxhenkel.voicechat.api.packets.MicrophonePacket;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.function.Predicate;
import java.util.function.Supplier;

import net.velrolin.SimpleVoiceChatAdmin;

import org.bukkit.Bukkit;
import org.bukkit.entity.Player;

public class GuildMusicPlayer {
    private final AudioPlayer audioPlayer;
    private final Group group;
    private final SimpleVoiceChatAdmin plugin;
    /**
     * Random per instance; used both as the channel id and as the source id of every static
     * channel created for listeners.
     */
    private final UUID botId;
    private volatile boolean isPlaying = false;
    private final TrackScheduler scheduler;
    /**
     * Keyed by listener UUID so each player gets one static channel for as long as they stay in
     * the group; entries are dropped when they leave.
     */
    private final Map<UUID, StaticAudioChannel> channelCache = new ConcurrentHashMap<>();
    /**
     * Written by startFeeder and read by stop from possibly different threads, hence volatile.
     */
    private volatile de.maxhenkel.voicechat.api.audiochannel.AudioPlayer svcAudioPlayer;

    public GuildMusicPlayer(AudioPlayer audioPlayer, Group group, SimpleVoiceChatAdmin plugin) {
        this.audioPlayer = audioPlayer;
        this.group = group;
        this.plugin = plugin;
        this.botId = UUID.randomUUID();
        this.scheduler = new TrackScheduler(audioPlayer);
        // Registering the scheduler lets track-end events advance the queue without any call from
        // this class.
        this.audioPlayer.addListener(scheduler);
    }

    public void playTrack(AudioTrack track) {
        scheduler.queue(track);
        // False means no feeder is running, so one is started here; the scheduler has already
        // started the track if the player was idle.
        if (!isPlaying) {
            isPlaying = true;
            startFeeder();
        }
    }

    public void queueTrack(AudioTrack track) {
        scheduler.queue(track);
        if (!isPlaying) {
            isPlaying = true;
            startFeeder();
        }
    }

    /**
     * Clearing isPlaying makes the supplier return null and the channel report closed, and the
     * voice chat player is stopped at once, so a play right after starts the only feeder.
     */
    public void stop() {
        isPlaying = false;
        if (svcAudioPlayer != null) svcAudioPlayer.stopPlaying();
        // The queue is emptied before the current track stops, and a STOPPED end does not advance
        // the scheduler, so nothing plays afterwards.
        scheduler.clear();
        audioPlayer.stopTrack();

    }

    public void skipTrack() {
        // The scheduler re-queues a clone of the current track at the tail, so a skip rotates the
        // track to the end rather than dropping it.
        scheduler.skipTrack();
    }

    /**
     * Returns without starting anything when the voice chat API is not yet available, clearing
     * isPlaying so that a later play starts the feeder.
     */
    public void startFeeder() {
        VoicechatServerApi api = plugin.getVoiceChatIntegration().getServerApi();
        if (api == null) {
            isPlaying = false;
            return;
        }

        // Create a custom channel that proxies the bot's audio to multiple static channels
        AudioChannel multiplexChannel = new AudioChannel() {
            private String category = "voicechat";

            @Override
            public boolean isClosed() {
                // Tied to isPlaying so the voice chat player sees the channel closed as soon as
                // stop runs.
                return !isPlaying;
            }

            @Override
            public void send(byte[] opusData) {
                // Group membership is checked by group id on every packet, so players who join the
                // group start hearing audio on the next 20 ms frame.
                for (Player p : Bukkit.getOnlinePlayers()) {
                    VoicechatConnection conn = api.getConnectionOf(p.getUniqueId());
                    if (conn == null || conn.getGroup() == null || !conn.getGroup().getId().equals(group.getId())) {
                        // Dropping the cached channel means a player who rejoins gets a fresh
                        // channel built from their current world and connection.
                        channelCache.remove(p.getUniqueId());
                        continue;
                    }

                    StaticAudioChannel channel = channelCache.computeIfAbsent(p.getUniqueId(), uuid -> {
                        // The channel is bound to the world the player is in when it is created;
                        // if creation returns null, computeIfAbsent records no mapping and the
                        // next packet retries.
                        StaticAudioChannel newChannel = api.createStaticAudioChannel(botId, api.fromServerLevel(p.getWorld()), conn);
                        if (newChannel != null) {
                            newChannel.setCategory(category);
                        }
                        return newChannel;
                    });

                    if (channel != null) {
                        channel.send(opusData);
                    }
                }
            }

            @Override
            public void send(MicrophonePacket microphonePacket) {
            }

            @Override
            public String getCategory() {
                return category;
            }

            @Override
            public void setCategory(String category) {
                this.category = category;
            }

            @Override
            public void flush() {
            }

            @Override
            public UUID getId() {
                return botId;
            }

            @Override
            public void setFilter(Predicate<ServerPlayer> predicate) {
            }
        };

        Supplier<short[]> supplier = () -> {
            // A null return is the end-of-stream signal for the voice chat player, which then
            // stops pulling frames.
            if (!isPlaying)
                return null;
            AudioFrame frame = audioPlayer.provide();
            if (frame == null)
                return new short[960]; // 20ms of silence

            short[] pcm = bytesToShorts(frame.getData());
            // A frame that conversion could not bring to 960 samples is logged and replaced by
            // silence instead of being sent short.
            if (pcm.length != 960) {
                plugin.getLogger().warning("Invalid PCM frame length: " + pcm.length);
                return new short[960];
            }
            return pcm;
        };

        svcAudioPlayer = api.createAudioPlayer(multiplexChannel, api.createEncoder(), supplier);
        svcAudioPlayer.startPlaying();
    }

    private short[] bytesToShorts(byte[] bytes) {
        short[] allShorts = new short[bytes.length / 2];
        // Big-endian matches the COMMON_PCM_S16_BE output format set in MusicManager; an odd
        // trailing byte is dropped by the division.
        ByteBuffer.wrap(bytes).order(ByteOrder.BIG_ENDIAN).asShortBuffer().get(allShorts);

        // SVC requires exactly 960 samples (20ms at 48kHz mono)
        if (allShorts.length == 960) {
            return allShorts;
        } else if (allShorts.length == 1920) {
            // Downmix stereo to mono
            short[] mono = new short[960];
            for (int i = 0; i < 960; i++) {
                int left = allShorts[i * 2];
                int right = allShorts[i * 2 + 1];
                // Summing in int avoids short overflow: left 30000 and right 30000 give 60000 / 2
                // = 30000, and left -100 with right 51 gives -49 / 2 = -24, truncated toward zero.
                mono[i] = (short) ((left + right) / 2);
            }
            return mono;
        } else {
            // Take up to the first 960 samples as fallback
            short[] fallback = new short[Math.min(960, allShorts.length)];
            System.arraycopy(allShorts, 0, fallback, 0, fallback.length);
            return fallback;
        }
    }
}
