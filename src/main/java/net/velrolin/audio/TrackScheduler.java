/*
 * Keeps a first-in first-out queue of tracks for one lavaplayer player and starts the next one
 * when the current track ends. queue starts a track at once if the player is idle and otherwise
 * appends it. Finished tracks and skipped tracks are appended again as clones, so the queue loops.
 * clear empties it.
 */
package net.velrolin.audio;

import com.sedmelluq.discord.lavaplayer.player.AudioPlayer;
import com.sedmelluq.discord.lavaplayer.player.event.AudioEventAdapter;
import com.sedmelluq.discord.lavaplayer.track.AudioTrack;
import com.sedmelluq.discord.lavaplayer.track.AudioTrackEndReason;

import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;

public class TrackScheduler extends AudioEventAdapter {
    private final AudioPlayer player;
    /**
     * Unbounded, so offer always succeeds.
     */
    private final BlockingQueue<AudioTrack> queue;

    public TrackScheduler(AudioPlayer player) {
        this.player = player;
        this.queue = new LinkedBlockingQueue<>();
    }

    public void queue(AudioTrack track) {
        // With noInterrupt true, startTrack returns false while something is playing, and the
        // track waits in the queue.
        if (!this.player.startTrack(track, true)) {
            this.queue.offer(track);
        }
    }

    public void nextTrack() {
        AudioTrack next = this.queue.poll();
        System.out.println("[VelroLin] nextTrack() polling from queue. Next track: " + (next != null ? next.getIdentifier() : "null"));
        // An empty queue gives null, which stops the player. Passing false replaces whatever is
        // playing, and that end reports REPLACED, which does not advance again.
        this.player.startTrack(next, false);
    }

    public void skipTrack() {
        AudioTrack current = this.player.getPlayingTrack();
        System.out.println("[VelroLin] skipTrack() called. Current track: " + (current != null ? current.getIdentifier() : "null"));
        if (current != null) {
            // The clone is queued before the next track is polled. For example, with current A and
            // queue [B], A' is appended to make [B, A'] and B starts. With an empty queue, A' is
            // polled at once and A restarts from the beginning.
            this.queue.offer(current.makeClone());
            System.out.println("[VelroLin] Cloned and offered to queue. Queue size: " + this.queue.size());
        }
        nextTrack();
    }

    @Override
    public void onTrackEnd(AudioPlayer player, AudioTrack track, AudioTrackEndReason endReason) {
        // Only natural ends and load failures advance; stop and replace do not, so stop() does not
        // loop. A track that failed to load is not queued again.
        if (endReason.mayStartNext) {
            if (endReason == AudioTrackEndReason.FINISHED) {
                // Lavaplayer track instances play only once, so a fresh clone is needed to loop
                // the finished track.
                this.queue.offer(track.makeClone());
            }
            nextTrack();
        }
    }

    public void clear() {
        this.queue.clear();
    }
}
