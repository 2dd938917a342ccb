/*
 * Stand-in for Simple Voice Chat's API: only the type.
 */
package de.maxhenkel.voicechat.api;

public interface VoicechatApi {
}
