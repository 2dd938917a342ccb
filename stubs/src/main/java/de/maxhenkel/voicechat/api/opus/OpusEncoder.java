/*
 * Stand-in for Simple Voice Chat's Opus encoder: no Opus, the samples are packed as big-endian bytes.
 */
package de.maxhenkel.voicechat.api.opus;

import java.nio.ByteBuffer;

public class OpusEncoder {
    public byte[] encode(short[] samples) {
        ByteBuffer buffer = ByteBuffer.allocate(samples.length * 2);
        buffer.asShortBuffer().put(samples);
        return buffer.array();
    }
}
