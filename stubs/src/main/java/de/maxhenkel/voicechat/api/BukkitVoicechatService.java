/*
 * Stand-in for Simple Voice Chat's Bukkit service: where plugins register with voice chat.
 */
package de.maxhenkel.voicechat.api;

public interface BukkitVoicechatService {
    void registerPlugin(VoicechatPlugin plugin);
}
