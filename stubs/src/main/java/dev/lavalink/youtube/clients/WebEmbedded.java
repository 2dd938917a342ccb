/*
 * Stand-in for youtube-source's WebEmbedded client: only the type.
 */
package dev.lavalink.youtube.clients;

import dev.lavalink.youtube.clients.skeleton.Client;

public class WebEmbedded implements Client {
}
