/*
 * Stand-in for Simple Voice Chat's audio channel.
 */
package de.maxhenkel.voicechat.api.audiochannel;

import de.maxhenkel.voicechat.api.ServerPlayer;
import de.maxhenkel.voicechat.api.packets.MicrophonePacket;

import java.util.UUID;
import java.util.function.Predicate;

public interface AudioChannel {
    void send(byte[] opusData);

    void send(MicrophonePacket packet);

    boolean isClosed();

    String getCategory();

    void setCategory(String category);

    void flush();

    UUID getId();

    void setFilter(Predicate<ServerPlayer> filter);
}
