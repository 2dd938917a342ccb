/*
 * Each test writes any config and music files into a temporary plugin folder and starts the plugin
 * on a fresh Server. It then joins players with or without a voice chat connection, runs commands
 * as them or as the console, and checks replies, groups, the log, or the counts of audio frames
 * and voice packets each connection received. Playback results arrive after the calls that start
 * them, so audio checks poll with await. A check that music stopped reads a count, waits and
 * expects it unchanged.
 */
package net.velrolin;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import org.bukkit.Server;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * Each job of the plugin, run through the server stand-in as the console would.
 */
class JobsTest {
    /**
     * JUnit makes a new empty directory for each test and uses it as the server's root, so config
     * and music files never carry over between tests.
     */
    @TempDir
    Path dir;
    /**
     * Kept in a field so that stop shuts down the server a test ends with, including the second
     * server built in the first test.
     */
    private Server server;

    private Path data(String file) {
        return dir.resolve("plugins/SimpleVoiceChatAdmin").resolve(file);
    }

    private static Path mp3(String name) throws Exception {
        // Reads a test resource as a file path; a missing resource gives null from getResource,
        // and toURI then throws.
        return Paths.get(JobsTest.class.getResource("/" + name).toURI());
    }

    /** Starts the server with the plugin, voice chat not yet started; config, when given, is the whole config.yml. */
    private SimpleVoiceChatAdmin load(String config) throws Exception {
        // The folder is made first so that a config.yml can be in place before the plugin loads;
        // with null no file is written, and the first test checks that the plugin writes one.
        Files.createDirectories(data(""));
        if (config != null) {
            Files.writeString(data("config.yml"), config);
        }
        // The flag says whether voice chat is present: the first test passes false and expects the
        // not-found warning.
        server = new Server(dir.toFile(), true);
        return (SimpleVoiceChatAdmin) server.load(getClass().getClassLoader());
    }

    /** Starts the server with the plugin and voice chat. */
    private SimpleVoiceChatAdmin start(String config) throws Exception {
        SimpleVoiceChatAdmin plugin = load(config);
        server.startVoicechat();
        return plugin;
    }

    @AfterEach
    void stop() {
        server.stop();
    }

    private static void await(BooleanSupplier condition) throws InterruptedException {
        // Polls every 20 ms and fails with "timed out" once five seconds have passed.
        long deadline = System.currentTimeMillis() + 5000;
        while (!condition.getAsBoolean()) {
            assertTrue(System.currentTimeMillis() < deadline, "timed out");
            Thread.sleep(20);
        }
    }

    private int frames(Player player) {
        return server.connection(player).getAudioFrames();
    }

    private int sound(Player player) {
        // Counts only frames holding a non-zero byte, so a silent track adds to frames but not
        // here.
        return server.connection(player).getFramesWithSound();
    }

    private static String last(CommandSender sender) {
        return sender.getMessages().get(sender.getMessages().size() - 1);
    }

    @Test
    void startRegistersCommandsAndConfigAndWithoutVoicechatDisables() throws Exception {
        SimpleVoiceChatAdmin plugin = start(null);
        assertTrue(plugin.isEnabled());
        assertTrue(Files.exists(data("config.yml")));
        assertNotNull(plugin.getVoiceChatIntegration().getServerApi());
        for (String command : List.of("adminjoin", "svcjoin", "vcadmin-online", "broadcastvoice", "vcmusic", "djroom", "svcreload")) {
            assertNotNull(server.getCommand(command).getExecutor(), command);
        }
        server.stop();
        assertFalse(plugin.isEnabled());

        // A second server on the same folder, but without voice chat: loading must leave the
        // plugin disabled and log the warning.
        server = new Server(dir.toFile(), false);
        assertFalse(server.load(getClass().getClassLoader()).isEnabled());
        assertTrue(server.getLog().contains("[WARNING] [SimpleVoiceChatAdmin] Simple Voice Chat not found! This plugin requires it."));
    }

    @Test
    void welcomeMusicReachesTheConnectingPlayerAloneOnceItsFileIsThere() throws Exception {
        start("welcome-music:\n  delay-ticks: 0\n");
        Player bob = server.join("bob", true);
        // The copy needs the welcome-music folder to exist already, so the plugin must have made
        // it when it started; bob joined while the file was missing.
        Files.copy(mp3("tone.mp3"), data("welcome-music/welcome.mp3"));
        Player alice = server.join("alice", true);
        await(() -> sound(alice) > 10);
        // bob connected before the file existed and gets no frames at all, so the music goes only
        // to the player who is connecting.
        assertEquals(0, frames(bob));
    }

    @Test
    void djRoomLoopsTheMusicFolderForItsMembersAndQueuesNewFiles() throws Exception {
        // The music folder is filled before start, so the track is there when the plugin starts.
        Files.createDirectories(data("music"));
        Files.copy(mp3("tone.mp3"), data("music/tone.mp3"));
        SimpleVoiceChatAdmin plugin = start("dj-room:\n  enabled: true\n  name: Chill Room\n");
        Player alice = server.join("alice", true);
        Player bob = server.join("bob", true);
        // alice goes into the group named Chill Room, the configured DJ Room name, while bob stays
        // in no group.
        server.group(alice, "Chill Room");
        // The tone lasts 75 frames, so more means it looped.
        await(() -> sound(alice) > 90);
        assertEquals(0, frames(bob));

        Files.copy(mp3("silence.mp3"), data("music/later.mp3"));
        await(() -> server.getLog().contains("[INFO] [SimpleVoiceChatAdmin] Detected new music file and queued it for DJ Room: later.mp3"));

        // Disabling the plugin stops the group's player.
        server.getPluginManager().disablePlugin(plugin);
        int heard = frames(alice);
        Thread.sleep(200);
        assertEquals(heard, frames(alice));
    }

    @Test
    void vcmusicPlaysSkipsAndStopsForTheSendersGroup() throws Exception {
        start(null);
        Player alice = server.join("alice", true);
        Player bob = server.join("bob", true);
        Player carol = server.join("carol", true);
        server.command(carol, "vcmusic play " + mp3("tone.mp3"));
        assertEquals("You are not in a voice chat group.", last(carol));

        server.group(alice, "band");
        server.group(bob, "band");
        server.command(alice, "vcmusic play " + mp3("silence.mp3"));
        server.command(alice, "vcmusic play " + mp3("tone.mp3"));
        // Both Queued messages, plus frames reaching bob, show that both tracks loaded and that
        // the silence is playing, as its zero sound count then confirms.
        await(() -> alice.getMessages().size() == 2 && frames(bob) > 10);
        assertEquals(List.of("Queued: " + mp3("silence.mp3"), "Queued: " + mp3("tone.mp3")), alice.getMessages());
        assertEquals(0, sound(bob));

        // The silence lasts ten seconds, so the tone is heard this soon only through the skip.
        server.command(alice, "vcmusic skip");
        await(() -> sound(alice) > 0 && sound(bob) > 0);
        assertEquals(0, frames(carol));

        server.command(alice, "vcmusic stop");
        // The short wait lets frames already under way arrive; after that the count must stay
        // still for 200 ms.
        Thread.sleep(100);
        int heard = frames(bob);
        Thread.sleep(200);
        assertEquals(heard, frames(bob));

        // The bare command gives all three sub-commands, so tab must pass one empty argument,
        // since any other count gives none.
        assertEquals(List.of("play", "skip", "stop"), server.tab(alice, "vcmusic"));
        assertEquals(List.of("skip", "stop"), server.tab(alice, "vcmusic s"));
    }

    @Test
    void vcmusicPlaysAfterATrackCameBeforeVoicechatStarted() throws Exception {
        SimpleVoiceChatAdmin plugin = load(null);
        Player alice = server.join("alice", true);
        server.group(alice, "band");
        CountDownLatch loaded = new CountDownLatch(1);
        // Called directly, because before voice chat starts the command would stop with "Voice
        // chat is not started yet."
        plugin.getMusicManager().playMusic(server.connection(alice).getGroup(), mp3("tone.mp3").toString(), loaded::countDown, null);
        assertTrue(loaded.await(5, TimeUnit.SECONDS));

        server.startVoicechat();
        server.command(alice, "vcmusic play " + mp3("tone.mp3"));
        await(() -> sound(alice) > 0);
    }

    @Test
    void djroomMovesThePlayerIntoTheDjRoom() throws Exception {
        SimpleVoiceChatAdmin plugin = start("dj-room:\n  enabled: true\n");
        Player alice = server.join("alice", true);
        server.command(alice, "djroom");
        assertEquals(plugin.getVoiceChatIntegration().getDjRoomGroup(), server.connection(alice).getGroup());
    }

    @Test
    void svcreloadAppliesAChangedSetting() throws Exception {
        // The first config names an absent file, so bob, who joins before the reload, hears
        // nothing.
        start("welcome-music:\n  delay-ticks: 0\n  file-name: absent.mp3\n");
        Files.createDirectories(data("welcome-music"));
        Files.copy(mp3("tone.mp3"), data("welcome-music/welcome.mp3"));
        // The rewritten config drops file-name, so after svcreload the plugin looks for
        // welcome.mp3, as in the welcome test.
        Files.writeString(data("config.yml"), "welcome-music:\n  delay-ticks: 0\n");
        Player bob = server.join("bob", true);

        server.command(server.getConsoleSender(), "svcreload");
        Player alice = server.join("alice", true);
        await(() -> sound(alice) > 0);
        assertEquals(0, frames(bob));
    }

    @Test
    void adminjoinMovesTheSenderIntoThePlayersGroup() throws Exception {
        start(null);
        Player alice = server.join("alice", true);
        Player bob = server.join("bob", true);
        // bob is made op so that no permission check refuses him.
        bob.setOp(true);
        server.group(alice, "private");
        server.command(bob, "adminjoin alice");
        assertEquals(server.connection(alice).getGroup(), server.connection(bob).getGroup());

        server.command(bob, "svcjoin nobody");
        assertEquals("No online player named nobody.", last(bob));
    }

    @Test
    void vcadminOnlineListsEachPlayersConnectionAndGroup() throws Exception {
        start(null);
        server.group(server.join("alice", true), "band");
        server.join("bob", true);
        server.join("carol", false);
        CommandSender console = server.getConsoleSender();
        server.command(console, "vcadmin-online");
        assertEquals(List.of("Online players: 3", "alice: connected, group band", "bob: connected, in no group",
            "carol: not connected"), console.getMessages());
    }

    @Test
    void broadcastvoiceForwardsTheSendersPacketsToEveryOtherPlayerUntilToggledOff() throws Exception {
        start(null);
        Player alice = server.join("alice", true);
        Player bob = server.join("bob", true);
        Player carol = server.join("carol", true);
        alice.setOp(true);
        server.command(alice, "broadcastvoice");
        // While broadcasting, the talk event comes back cancelled, so the plugin has taken the
        // packet over.
        assertTrue(server.talk(alice).isCancelled());
        server.command(alice, "broadcastvoice");
        assertFalse(server.talk(alice).isCancelled());
        for (Player player : List.of(alice, bob, carol)) {
            // Only the talk made while broadcasting reached anyone: one packet each for bob and
            // carol, and none back to alice.
            assertEquals(player == alice ? 0 : 1, server.connection(player).getVoicePackets(), player.getName());
        }
    }

    @Test
    void commandsTellWhyTheyCannotRun() throws Exception {
        load(null);
        Player alice = server.join("alice", false);
        server.command(alice, "djroom");
        assertEquals("Voice chat is not started yet.", last(alice));

        server.startVoicechat();
        server.command(alice, "vcmusic stop");
        assertEquals("You are not connected to voice chat.", last(alice));
        server.command(alice, "svcreload");
        assertEquals("You do not have permission to use this command.", last(alice));
        Player bob = server.join("bob", true);
        server.command(bob, "djroom");
        assertEquals("There is no DJ Room: dj-room.enabled is false.", last(bob));
        // play without a source returns false, so the usage from the command's definition is sent.
        server.command(bob, "vcmusic play");
        assertEquals("/vcmusic play <url or file> | skip | stop", last(bob));

        CommandSender console = server.getConsoleSender();
        server.command(console, "adminjoin alice");
        assertEquals("Only players can use this command.", last(console));
    }
}
