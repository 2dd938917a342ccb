package com.sedmelluq.discord.lavaplayer.player;

import com.sedmelluq.discord.lavaplayer.source.AudioSourceManager;
import com.sedmelluq.discord.lavaplayer.tools.io.MessageInput;
import com.sedmelluq.discord.lavaplayer.tools.io.MessageOutput;
import com.sedmelluq.discord.lavaplayer.track.AudioItem;
import com.sedmelluq.discord.lavaplayer.track.AudioReference;
import com.sedmelluq.discord.lavaplayer.track.AudioTrack;
import com.sedmelluq.discord.lavaplayer.track.DecodedTrackHolder;

import java.io.IOException;
import java.util.List;
import java.util.concurrent.Future;
import java.util.function.Consumer;
import java.util.function.Function;

import net.velrolin.libs.apache.http.client.config.RequestConfig;
import net.velrolin.libs.apache.http.impl.client.HttpClientBuilder;

import org.jetbrains.annotations.Nullable;

/**
 * Manager for creating audio players and loading audio items. Audio items are identified with string identifiers.
 */
public interface AudioPlayerManager {
  /**
   * Shutdown this player manager and the associated source managers.
   */
  public void shutdown();

  /**
   * Enables reporting of GC pause times and pause durations.
   */
  void enableGcMonitoring();

  /**
   * Registers an AudioSourceManager for creating tracks for an item identifier.
   * @param sourceManager Source manager to register
   */
  void registerSourceManager(AudioSourceManager sourceManager);

  /**
   * Registers multiple AudioSourceManagers for creating tracks for a track identifier.
   * @see #registerSourceManager(AudioSourceManager)
   * @param sourceManagers The audio source managers to register
   */
  default void registerSourceManagers(AudioSourceManager... sourceManagers) {
    // Registers each manager in array order; an empty array registers nothing, and passing a null
    // array throws a NullPointerException.
    for (AudioSourceManager sourceManager : sourceManagers) {
      // Goes through the single-manager method, so an implementation only has to override
      // registration once.
      registerSourceManager(sourceManager);
    }
  }

  <T extends AudioSourceManager> T source(Class<T> klass);

  /**
   * Get a list of the registered audio source managers
   * @return The registered managers in a list
   */
  List<AudioSourceManager> getSourceManagers();

  /**
   * Asynchronously loads information about the track (and other items) with the specified identifier.
   * @param identifier Identifier of the track or playlist.
   * @param resultHandler Result handler to use
   */
  default Future<Void> loadItem(String identifier, AudioLoadResultHandler resultHandler) {
    // Wraps the bare identifier in an AudioReference with a null second argument, so
    // implementations only need to handle the AudioReference form of the load.
    return loadItem(new AudioReference(identifier, null), resultHandler);
  }

  /**
   * Asynchronously loads information about the audio items provided by the specified reference.
   * @param reference Reference to load
   * @param resultHandler Result handler to use
   */
  Future<Void> loadItem(AudioReference reference, AudioLoadResultHandler resultHandler);

  /**
   * Starts checking for item from the caller thread and calls the appropriate handler methods on the caller thread.
   * @param identifier Identifier of the track or playlist.
   * @param resultHandler Result handler to use
   */
  default void loadItemSync(String identifier, AudioLoadResultHandler resultHandler) {
    // Same wrapping as the asynchronous overload; handler methods run on the calling thread rather
    // than on a loader thread.
    loadItemSync(new AudioReference(identifier, null), resultHandler);
  }

  /**
   * Starts checking for item from the caller thread and calls the appropriate handler methods on the caller thread.
   * @param reference Reference to load
   * @param resultHandler Result handler to use
   */
  void loadItemSync(AudioReference reference, AudioLoadResultHandler resultHandler);

  /**
   * Loads an item and blocks until it is fully loaded.
   * @see #loadItemSync(String, AudioLoadResultHandler)
   * @param reference Reference string to load
   * @return Either an AudioTrack or an AudioPlaylist or null if there were no results.
   */
  @Nullable
  default AudioItem loadItemSync(String reference) {
    // Blocks the caller until loading finishes; a null result means nothing matched, so callers
    // must check before casting to a track or playlist.
    return loadItemSync(new AudioReference(reference, null));
  }

  /**
   * @see #loadItemSync(AudioReference)
   * @param reference Reference to load
   * @return Loaded item
   */
  @Nullable
  AudioItem loadItemSync(AudioReference reference);

  /**
   * Asynchronously loads information about the track (and other items) with the specified identifier.
   * @param orderingKey Key to order the saving of results of this load
   * @param identifier Identifier of the track or playlist.
   * @param resultHandler Result handler to use
   */
  default Future<Void> loadItemOrdered(Object orderingKey, String identifier, AudioLoadResultHandler resultHandler) {
    // The ordering key is passed through unchanged. Loads that share a key have their results
    // delivered in order, while loads with different keys are not ordered relative to each other.
    return loadItemOrdered(orderingKey, new AudioReference(identifier, null), resultHandler);
  }

  /**
   * Asynchronously loads information about the audio items provided by the specified reference.
   * @param orderingKey Object to order subsequent loads by.
   * @param reference Reference to load
   * @param resultHandler Result handler to use
   */
  Future<Void> loadItemOrdered(Object orderingKey, AudioReference reference, AudioLoadResultHandler resultHandler);

  /**
   * Encode a track into the given output for future creation using {@link #decodeTrack(MessageInput)}.
   * @param output The output stream
   * @param track The track to encode
   */
  void encodeTrack(MessageOutput output, AudioTrack track) throws IOException;

  /**
   * Decodes track info from the given input and creates a track instance based on it.
   * @param input The input stream
   * @return The decoded track
   */
  DecodedTrackHolder decodeTrack(MessageInput input) throws IOException;

  /**
   * @return The configuration of this player manager that can be modified to change the default settings for new players
   *         created by it.
   */
  AudioConfiguration getConfiguration();

  /**
   * @return Whether or not this manager uses seek ghosting.
   */
  boolean isUsingSeekGhosting();

  /**
   * @param value Set whether to use seek ghosting with this manager
   */
  void setUseSeekGhosting(boolean value);

  /**
   * @return The frame buffer duration for players of this manager.
   */
  int getFrameBufferDuration();

  /**
   * @param frameBufferDuration Sets the frame buffer duration for track providers.
   */
  void setFrameBufferDuration(int frameBufferDuration);

  /**
   * @param threshold New track stuck threshold in milliseconds
   */
  void setTrackStuckThreshold(long threshold);

  /**
   * @param threshold New player cleanup threshold in milliseconds
   */
  void setPlayerCleanupThreshold(long threshold);

  /**
   * @param size New item loader thread pool size
   */
  void setItemLoaderThreadPoolSize(int size);

  /**
   * Create a new audio player that uses this manager. The audio player manages its current state independent from the
   * manager.
   * @return A new audio player configured according to the settings of this manager.
   */
  AudioPlayer createPlayer();

  /**
   * Set the function that is used to modify or intercept http request configuration used by built-in http source managers.
   * @param configurator Function, which accepts the current request configuration and returns a new one.
   */
  void setHttpRequestConfigurator(Function<RequestConfig, RequestConfig> configurator);

  /**
   * Set the consumer that is used to modify or intercept http builder configuration used by built-in http source managers.
   * @param configurator Consumer, which accepts the HttpClientBuilder
   */
  void setHttpBuilderConfigurator(Consumer<HttpClientBuilder> configurator);
}
