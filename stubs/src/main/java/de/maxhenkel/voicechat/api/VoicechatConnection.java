/*
 * Stand-in for a player's voice chat connection: its group, and a record of what reaches the player.
 */
package de.maxhenkel.voicechat.api;

import java.util.concurrent.atomic.AtomicInteger;

public class VoicechatConnection {
    private final ServerPlayer player;
    private volatile Group group;
    private final AtomicInteger audioFrames = new AtomicInteger();
    private final AtomicInteger framesWithSound = new AtomicInteger();
    private final AtomicInteger voicePackets = new AtomicInteger();

    public VoicechatConnection(ServerPlayer player) {
        this.player = player;
    }

    public ServerPlayer getPlayer() {
        return player;
    }

    public Group getGroup() {
        return group;
    }

    public void setGroup(Group group) {
        this.group = group;
    }

    /** One audio frame reaches the player; any non-zero byte is a sample with sound. */
    void receiveAudio(byte[] frame) {
        audioFrames.incrementAndGet();
        for (byte b : frame) {
            if (b != 0) {
                framesWithSound.incrementAndGet();
                return;
            }
        }
    }

    void receiveVoicePacket() {
        voicePackets.incrementAndGet();
    }

    public int getAudioFrames() {
        return audioFrames.get();
    }

    public int getFramesWithSound() {
        return framesWithSound.get();
    }

    public int getVoicePackets() {
        return voicePackets.get();
    }

    public String heard() {
        return audioFrames + " audio frames, " + framesWithSound + " with sound, " + voicePackets + " voice packets";
    }
}
