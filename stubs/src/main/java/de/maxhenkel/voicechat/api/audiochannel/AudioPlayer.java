/*
 * Stand-in for Simple Voice Chat's audio player: on its own thread, every 20 ms, it takes one frame from the
 * supplier, encodes it and sends it to the channel, until the supplier gives null or the channel is closed.
 */
package de.maxhenkel.voicechat.api.audiochannel;

import de.maxhenkel.voicechat.api.opus.OpusEncoder;

import java.util.function.Supplier;

public class AudioPlayer {
    private final AudioChannel channel;
    private final OpusEncoder encoder;
    private final Supplier<short[]> audioSupplier;

    public AudioPlayer(AudioChannel channel, OpusEncoder encoder, Supplier<short[]> audioSupplier) {
        this.channel = channel;
        this.encoder = encoder;
        this.audioSupplier = audioSupplier;
    }

    public void startPlaying() {
        Thread thread = new Thread(() -> {
            try {
                for (short[] frame = audioSupplier.get(); frame != null && !channel.isClosed(); frame = audioSupplier.get()) {
                    channel.send(encoder.encode(frame));
                    Thread.sleep(20);
                }
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
        }, "Voice chat audio player");
        thread.setDaemon(true);
        thread.start();
    }
}
