/*
 * Stand-in for youtube-source's Music client: only the type.
 */
package dev.lavalink.youtube.clients;

import dev.lavalink.youtube.clients.skeleton.Client;

public class Music implements Client {
}
