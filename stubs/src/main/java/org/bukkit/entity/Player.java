/*
 * Stand-in for a Bukkit player: a command sender with a UUID and a world.
 */
package org.bukkit.entity;

import java.util.UUID;

import org.bukkit.World;
import org.bukkit.command.CommandSender;

public class Player extends CommandSender {
    private final UUID uniqueId = UUID.randomUUID();
    private final World world;

    public Player(String name, World world) {
        super(name, false);
        this.world = world;
    }

    public UUID getUniqueId() {
        return uniqueId;
    }

    public World getWorld() {
        return world;
    }
}
