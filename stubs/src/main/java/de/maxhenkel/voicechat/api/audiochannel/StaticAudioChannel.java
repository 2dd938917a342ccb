/*
 * Stand-in for Simple Voice Chat's static audio channel: heard by its listener wherever it is.
 */
package de.maxhenkel.voicechat.api.audiochannel;

public interface StaticAudioChannel extends AudioChannel {
}
