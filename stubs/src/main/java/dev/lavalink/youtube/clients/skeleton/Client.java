/*
 * Stand-in for a youtube-source client: only the type.
 */
package dev.lavalink.youtube.clients.skeleton;

public interface Client {
}
