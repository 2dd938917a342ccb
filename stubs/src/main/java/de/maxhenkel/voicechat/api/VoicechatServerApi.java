/*
 * Stand-in for Simple Voice Chat's server API and its voice chat server, in memory: connections, groups, events,
 * audio players and static channels. Audio is not Opus: the encoder packs the samples as bytes, and a static
 * channel or sound packet only records what reaches its listener.
 */
package de.maxhenkel.voicechat.api;

import de.maxhenkel.voicechat.api.audiochannel.AudioChannel;
import de.maxhenkel.voicechat.api.audiochannel.AudioPlayer;
import de.maxhenkel.voicechat.api.audiochannel.StaticAudioChannel;
import de.maxhenkel.voicechat.api.events.EventRegistration;
import de.maxhenkel.voicechat.api.events.PlayerConnectedEvent;
import de.maxhenkel.voicechat.api.opus.OpusEncoder;
import de.maxhenkel.voicechat.api.packets.MicrophonePacket;
import de.maxhenkel.voicechat.api.packets.StaticSoundPacket;

import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.Consumer;
import java.util.function.Predicate;
import java.util.function.Supplier;

public class VoicechatServerApi implements VoicechatApi, BukkitVoicechatService, EventRegistration {
    private final Map<Class<?>, List<Consumer<Object>>> handlers = new ConcurrentHashMap<>();
    private final Map<UUID, VoicechatConnection> connections = new ConcurrentHashMap<>();
    private final Map<UUID, Group> groups = new ConcurrentHashMap<>();

    @Override
    public void registerPlugin(VoicechatPlugin plugin) {
        plugin.initialize(this);
        plugin.registerEvents(this);
    }

    @Override
    public <T> void registerEvent(Class<T> eventClass, Consumer<T> onEvent) {
        handlers.computeIfAbsent(eventClass, k -> new CopyOnWriteArrayList<>()).add(event -> onEvent.accept(eventClass.cast(event)));
    }

    public void post(Object event) {
        handlers.getOrDefault(event.getClass(), List.of()).forEach(handler -> handler.accept(event));
    }

    public void connect(UUID player) {
        VoicechatConnection connection = new VoicechatConnection(new ServerPlayer(player));
        connections.put(player, connection);
        post(new PlayerConnectedEvent(connection));
    }

    /** The group of that name, made if none has it. */
    public Group group(String name) {
        return groups.values().stream().filter(group -> group.getName().equals(name)).findFirst()
                .orElseGet(() -> groupBuilder().setName(name).build());
    }

    public Group.Builder groupBuilder() {
        return new Group.Builder(groups);
    }

    public VoicechatConnection getConnectionOf(UUID player) {
        return connections.get(player);
    }

    public ServerLevel fromServerLevel(Object serverLevel) {
        return new ServerLevel(serverLevel);
    }

    public OpusEncoder createEncoder() {
        return new OpusEncoder();
    }

    public AudioPlayer createAudioPlayer(AudioChannel channel, OpusEncoder encoder, Supplier<short[]> audioSupplier) {
        return new AudioPlayer(channel, encoder, audioSupplier);
    }

    /**
     * In this stub the packet is only counted for the receiver; Simple Voice Chat sends it to that
     * player's client.
     */
    public void sendStaticSoundPacketTo(VoicechatConnection receiver, StaticSoundPacket packet) {
        receiver.receiveVoicePacket();
    }

    /** A channel heard by the one listener wherever it is. */
    public StaticAudioChannel createStaticAudioChannel(UUID channelId, ServerLevel level, VoicechatConnection listener) {
        return new StaticAudioChannel() {
            private String category;

            @Override
            public void send(byte[] opusData) {
                listener.receiveAudio(opusData);
            }

            @Override
            public void send(MicrophonePacket packet) {
                listener.receiveVoicePacket();
            }

            @Override
            public boolean isClosed() {
                return false;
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
                return channelId;
            }

            // The filter is ignored in this stub, so the listener always gets the audio; in Simple
            // Voice Chat only players the filter accepts receive it.
            @Override
            public void setFilter(Predicate<ServerPlayer> filter) {
            }
        };
    }
}
