/*
 * Stand-in for Simple Voice Chat's static sound packet: audio heard wherever the receiver is.
 */
package de.maxhenkel.voicechat.api.packets;

public record StaticSoundPacket(byte[] opusEncodedData) {
}
