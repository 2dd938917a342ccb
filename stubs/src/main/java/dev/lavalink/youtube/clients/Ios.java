/*
 * Stand-in for youtube-source's Ios client: only the type.
 */
package dev.lavalink.youtube.clients;

import dev.lavalink.youtube.clients.skeleton.Client;

public class Ios implements Client {
}
