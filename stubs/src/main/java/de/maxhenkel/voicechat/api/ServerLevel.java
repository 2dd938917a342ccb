/*
 * Stand-in for a voice chat level: wraps the server's world.
 */
package de.maxhenkel.voicechat.api;

public record ServerLevel(Object serverLevel) {
}
