/*
 * Stand-in for Simple Voice Chat's event when a player connects to voice chat.
 */
package de.maxhenkel.voicechat.api.events;

import de.maxhenkel.voicechat.api.VoicechatConnection;

public class PlayerConnectedEvent {
    private final VoicechatConnection connection;

    public PlayerConnectedEvent(VoicechatConnection connection) {
        this.connection = connection;
    }

    public VoicechatConnection getConnection() {
        return connection;
    }
}
