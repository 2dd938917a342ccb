/*
 * Stand-in for Simple Voice Chat's event when the voice chat server has stopped.
 */
package de.maxhenkel.voicechat.api.events;

public class VoicechatServerStoppedEvent {
}
