/*
 * Stand-in for youtube-source's AndroidMusic client: only the type.
 */
package dev.lavalink.youtube.clients;

import dev.lavalink.youtube.clients.skeleton.Client;

public class AndroidMusic implements Client {
}
