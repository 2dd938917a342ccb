/*
 * Stand-in for youtube-source's MWeb client: only the type.
 */
package dev.lavalink.youtube.clients;

import dev.lavalink.youtube.clients.skeleton.Client;

public class MWeb implements Client {
}
