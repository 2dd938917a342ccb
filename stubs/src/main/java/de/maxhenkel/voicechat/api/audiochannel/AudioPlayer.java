/*
 * Stand-in for Simple Voice Chat's audio player: on its own thread, every 20 ms, it takes one frame from the
 * supplier, encodes it and sends it to the channel, until the supplier gives null, the channel is closed or
 * stopPlaying is called.
 */
package de.maxhenkel.voicechat.api.audiochannel;

import de.maxhenkel.voicechat.api.opus.OpusEncoder;

import java.util.function.Supplier;

public class AudioPlayer {
    private final AudioChannel channel;
    private final OpusEncoder encoder;
    private final Supplier<short[]> audioSupplier;
    private volatile boolean stopped;

    public AudioPlayer(AudioChannel channel, OpusEncoder encoder, Supplier<short[]> audioSupplier) {
        this.channel = channel;
        this.encoder = encoder;
        this.audioSupplier = audioSupplier;
    }

    public void startPlaying() {
        Thread thread = new Thread(() -> {
            try {
                short[] frame;
                while (!stopped && (frame = audioSupplier.get()) != null && !channel.isClosed()) {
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

    public void stopPlaying() {
        stopped = true;
    }
}
