/*
 * Stand-in for a voice chat player: only its UUID.
 */
package de.maxhenkel.voicechat.api;

import java.util.UUID;

public class ServerPlayer {
    private final UUID uuid;

    public ServerPlayer(UUID uuid) {
        this.uuid = uuid;
    }

    public UUID getUuid() {
        return uuid;
    }
}
