/*
 * Drives TrackScheduler with a real lavaplayer player that loads local files. The scheduler is
 * added as the player's listener, so track ends and skips reach it. The test pulls audio itself
 * with provide instead of running an output loop.
 */
package net.velrolin.audio;

import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.sedmelluq.discord.lavaplayer.format.StandardAudioDataFormats;
import com.sedmelluq.discord.lavaplayer.player.AudioPlayer;
import com.sedmelluq.discord.lavaplayer.player.DefaultAudioPlayerManager;
import com.sedmelluq.discord.lavaplayer.source.AudioSourceManagers;
import com.sedmelluq.discord.lavaplayer.track.AudioTrack;

import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.concurrent.TimeUnit;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class TrackSchedulerTest {

    private static String playing(AudioPlayer player) {
        return player.getPlayingTrack().getIdentifier();
    }

    @Test
    void finishedAndSkippedTracksComeBackAtTheEndAndAStopOrALoadFailureDoesNotLoop(@TempDir Path dir) throws Exception {
        DefaultAudioPlayerManager manager = new DefaultAudioPlayerManager();
        manager.getConfiguration().setOutputFormat(StandardAudioDataFormats.COMMON_PCM_S16_BE);
        AudioSourceManagers.registerLocalSource(manager);
        AudioPlayer player = manager.createPlayer();
        TrackScheduler scheduler = new TrackScheduler(player);
        player.addListener(scheduler);
        // A single file path loads as one track, so the loaded item is cast to AudioTrack.
        scheduler.queue((AudioTrack) manager.loadItemSync(Paths.get(getClass().getResource("/tone.mp3").toURI()).toString()));
        scheduler.queue((AudioTrack) manager.loadItemSync(Paths.get(getClass().getResource("/silence.mp3").toURI()).toString()));

        // Reading the tone to its end finishes it and starts the silence.
        long deadline = System.currentTimeMillis() + 5000;
        while (playing(player).endsWith("tone.mp3")) {
            assertTrue(System.currentTimeMillis() < deadline, "the tone did not finish");
            // Each provide reads frames, so the tone advances; the loop ends when the playing
            // identifier changes, and fails after five seconds.
            player.provide(100, TimeUnit.MILLISECONDS);
        }
        assertTrue(playing(player).endsWith("silence.mp3"));
        scheduler.skipTrack();
        // The tone finished above yet plays again after the skip, so a finished track is queued
        // again at the end.
        assertTrue(playing(player).endsWith("tone.mp3"));
        scheduler.skipTrack();
        // The skipped silence comes back in turn, so a skipped track is queued again too.
        assertTrue(playing(player).endsWith("silence.mp3"));

        player.stopTrack();
        // Stopping leaves no track playing, so a stop queues nothing again.
        assertNull(player.getPlayingTrack());

        // A track whose file is gone by the time it plays fails to load, and is not queued again.
        scheduler.clear();
        Path gone = Files.copy(Paths.get(getClass().getResource("/tone.mp3").toURI()), dir.resolve("gone.mp3"));
        AudioTrack track = (AudioTrack) manager.loadItemSync(gone.toString());
        // The track was made while the file existed, so it fails only when it plays.
        Files.delete(gone);
        scheduler.queue(track);
        deadline = System.currentTimeMillis() + 5000;
        // Frames are pulled until nothing plays; if the failed track were queued again, a track
        // would keep playing until the deadline.
        while (player.getPlayingTrack() != null) {
            assertTrue(System.currentTimeMillis() < deadline, "the failed track was played again");
            player.provide();
            Thread.sleep(20);
        }
        manager.shutdown();
    }
}
