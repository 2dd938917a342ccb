/*
 * Stand-in for youtube-source's Android client: only the type.
 */
package dev.lavalink.youtube.clients;

import dev.lavalink.youtube.clients.skeleton.Client;

public class Android implements Client {
}
