/*
 * Stand-in for youtube-source's TvHtml5Simply client: only the type.
 */
package dev.lavalink.youtube.clients;

import dev.lavalink.youtube.clients.skeleton.Client;

public class TvHtml5Simply implements Client {
}
