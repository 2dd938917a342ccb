/*
 * Stand-in for youtube-source's audio source manager. YouTube cannot be reached here: the load of a youtube.com or
 * youtu.be link fails, and anything else is left to the other sources. It keeps the OAuth token it is given.
 */
package dev.lavalink.youtube;

import com.sedmelluq.discord.lavaplayer.player.AudioPlayerManager;
import com.sedmelluq.discord.lavaplayer.source.AudioSourceManager;
import com.sedmelluq.discord.lavaplayer.tools.FriendlyException;
import com.sedmelluq.discord.lavaplayer.track.AudioItem;
import com.sedmelluq.discord.lavaplayer.track.AudioReference;
import com.sedmelluq.discord.lavaplayer.track.AudioTrack;
import com.sedmelluq.discord.lavaplayer.track.AudioTrackInfo;

import dev.lavalink.youtube.clients.skeleton.Client;

import java.io.DataInput;
import java.io.DataOutput;

public class YoutubeAudioSourceManager implements AudioSourceManager {
    private String oauthRefreshToken;

    /**
     * Ignores allowSearch and clients, which the real manager uses to choose whether to search and
     * which clients to load through.
     */
    public YoutubeAudioSourceManager(boolean allowSearch, Client... clients) {
    }

    public void useOauth2(String refreshToken, boolean skipInitialization) {
        oauthRefreshToken = refreshToken;
        System.out.println("[youtube] OAuth token set (" + oauthRefreshToken.length() + " characters)");
    }

    @Override
    public String getSourceName() {
        return "youtube";
    }

    @Override
    public AudioItem loadItem(AudioPlayerManager manager, AudioReference reference) {
        String identifier = reference.identifier;
        if (identifier.contains("youtube.com/") || identifier.contains("youtu.be/")) {
            throw new FriendlyException("YouTube cannot be reached from this server.", FriendlyException.Severity.COMMON, null);
        }
        return null;
    }

    @Override
    public boolean isTrackEncodable(AudioTrack track) {
        // The real manager encodes its tracks; this one never does.
        return false;
    }

    @Override
    public void encodeTrack(AudioTrack track, DataOutput output) {
    }

    @Override
    public AudioTrack decodeTrack(AudioTrackInfo trackInfo, DataInput input) {
        return null;
    }

    @Override
    public void shutdown() {
    }
}
