/*
 * Stand-in for youtube-source's Tv client: only the type.
 */
package dev.lavalink.youtube.clients;

import dev.lavalink.youtube.clients.skeleton.Client;

public class Tv implements Client {
}
