/*
 * Stand-in for youtube-source's Web client: keeps the PO token and visitor data it is given.
 */
package dev.lavalink.youtube.clients;

import dev.lavalink.youtube.clients.skeleton.Client;

public class Web implements Client {
    private static String poToken;
    private static String visitorData;

    public static void setPoTokenAndVisitorData(String poToken, String visitorData) {
        Web.poToken = poToken;
        Web.visitorData = visitorData;
        System.out.println("[youtube] PO token and visitor data set (" + poToken.length() + " and " + visitorData.length() + " characters)");
    }
}
