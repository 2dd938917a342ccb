/*
 * Plays one track privately to a single voice chat connection. The lavaplayer player's PCM frames
 * go through a supplier into a voice chat audio player, which sends the encoded packets over one
 * static channel to that connection. The class listens to its own lavaplayer player, so when the
 * track ends, stop clears isPlaying. The supplier and the channel's isClosed both read that flag,
 * which ends the stream. There is no queue: playTrack only starts a track when none is playing.
 */
package net.velrolin.audio;

import com.sedmelluq.discord.lavaplayer.player.AudioPlayer;
import com.sedmelluq.discord.lavaplayer.player.event.AudioEventAdapter;
import com.sedmelluq.discord.lavaplayer.track.AudioTrack;
import com.sedmelluq.discord.lavaplayer.track.AudioTrackEndReason;
import com.sedmelluq.discord.lavaplayer.track.playback.AudioFrame;

import de.maxhenkel.voicechat.api.ServerPlayer;
import de.maxhenkel.voicechat.api.VoicechatConnection;
import de.maxhenkel.voicechat.api.VoicechatServerApi;
import de.maxhenkel.voicechat.api.audiochannel.AudioChannel;
import de.maxhenkel.voicechat.api.audiochannel.StaticAudioChannel;
import de.maxhenkel.voicechat.api.packets.MicrophonePacket;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.UUID;
import java.util.function.Predicate;
import java.util.function.Supplier;

import net.velrolin.SimpleVoiceChatAdmin;

public class PersonalMusicPlayer extends AudioEventAdapter {
    private final AudioPlayer lavaplayer;
    private final VoicechatConnection connection;
    private final SimpleVoiceChatAdmin plugin;
    /**
     * Random per instance; serves as the channel id and as the source id of the static channel.
     */
    private final UUID botId;
    private boolean isPlaying = false;
    private de.maxhenkel.voicechat.api.audiochannel.AudioPlayer svcAudioPlayer;

    public PersonalMusicPlayer(AudioPlayer lavaplayer, VoicechatConnection connection, SimpleVoiceChatAdmin plugin) {
        this.lavaplayer = lavaplayer;
        this.connection = connection;
        this.plugin = plugin;
        this.botId = UUID.randomUUID();
        // Listening to its own player lets onTrackEnd tear playback down without any outside call.
        this.lavaplayer.addListener(this);
    }

    public void playTrack(AudioTrack track) {
        // With noInterrupt true, startTrack returns false while a track is already playing, so a
        // second call is ignored rather than replacing it.
        if (lavaplayer.startTrack(track, true)) {
            // Track started; nothing else was playing
            if (!isPlaying) {
                isPlaying = true;
                startFeeder();
            }
        }
    }

    @Override
    public void onTrackEnd(AudioPlayer player, AudioTrack track, AudioTrackEndReason endReason) {
        // Every end reason ends personal playback; there is nothing queued to continue with.
        stop();
    }

    public void stop() {
        isPlaying = false;
        lavaplayer.stopTrack();
    }

    private void startFeeder() {
        VoicechatServerApi api = plugin.getVoiceChatIntegration().getServerApi();
        // Without the voice chat API, no feeder is created and the track gets no output here.
        if (api == null) return;

        AudioChannel personalChannel = new AudioChannel() {
            private String category = "voicechat";
            private StaticAudioChannel staticChannel;

            @Override
            public boolean isClosed() {
                return !isPlaying;
            }

            @Override
            public void send(byte[] opusData) {
                if (staticChannel == null) {
                    // The static channel is created lazily on the first packet, in the world the
                    // player is in at that moment. A null result is retried on the following
                    // packet.
                    staticChannel = api.createStaticAudioChannel(botId, api.fromServerLevel(plugin.getServer().getPlayer(connection.getPlayer().getUuid()).getWorld()), connection);
                    if (staticChannel != null) {
                        staticChannel.setCategory(category);
                    }
                }
                if (staticChannel != null) {
                    staticChannel.send(opusData);
                }
            }

            @Override
            public void send(MicrophonePacket p) {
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
            // A null return ends the voice chat player's stream once stop has run.
            if (!isPlaying)
                return null;
            AudioFrame frame = lavaplayer.provide();
            if (frame == null)
                return new short[960];

            short[] pcm = bytesToShorts(frame.getData());
            // Missing frames and frames of the wrong size both become 960 samples of silence,
            // without logging.
            if (pcm.length != 960) {
                return new short[960];
            }
            return pcm;
        };

        svcAudioPlayer = api.createAudioPlayer(personalChannel, api.createEncoder(), supplier);
        svcAudioPlayer.startPlaying();
    }

    private short[] bytesToShorts(byte[] bytes) {
        // Reads signed 16-bit big-endian samples to match the localPlayerManager output format; an
        // odd trailing byte is dropped.
        short[] allShorts = new short[bytes.length / 2];
        ByteBuffer.wrap(bytes).order(ByteOrder.BIG_ENDIAN).asShortBuffer().get(allShorts);
        if (allShorts.length == 960)
            return allShorts;
        else if (allShorts.length == 1920) {
            short[] mono = new short[960];
            for (int i = 0; i < 960; i++)
                mono[i] = (short) ((allShorts[i * 2] + allShorts[i * 2 + 1]) / 2);
            return mono;
        }
        // A short frame stays short and the supplier replaces it with silence; a longer one is cut
        // to its first 960 samples.
        short[] fallback = new short[Math.min(960, allShorts.length)];
        System.arraycopy(allShorts, 0, fallback, 0, fallback.length);
        return fallback;
    }
}
