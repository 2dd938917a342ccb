/*
 * Stand-in for the Bukkit/Paper server, with the Simple Voice Chat plugin in it. It loads the plugin jars named on
 * its command line, registers a "voicechat" plugin and the BukkitVoicechatService, enables the plugins, starts the
 * voice chat server, then reads the console lines that the README lists until "stop" or the end of input.
 * Tests drive the same server through its public methods.
 */
package org.bukkit;

import de.maxhenkel.voicechat.api.BukkitVoicechatService;
import de.maxhenkel.voicechat.api.VoicechatConnection;
import de.maxhenkel.voicechat.api.VoicechatServerApi;
import de.maxhenkel.voicechat.api.events.MicrophonePacketEvent;
import de.maxhenkel.voicechat.api.events.VoicechatServerStartedEvent;
import de.maxhenkel.voicechat.api.events.VoicechatServerStoppedEvent;
import de.maxhenkel.voicechat.api.packets.MicrophonePacket;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.URL;
import java.net.URLClassLoader;
import java.util.Arrays;
import java.util.Collection;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.Executors;

import org.bukkit.command.Command;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;
import org.bukkit.plugin.Plugin;
import org.bukkit.plugin.PluginManager;
import org.bukkit.plugin.RegisteredServiceProvider;
import org.bukkit.plugin.ServicesManager;
import org.bukkit.plugin.java.JavaPlugin;
import org.bukkit.scheduler.BukkitScheduler;
import org.yaml.snakeyaml.Yaml;

public class Server implements PluginManager, ServicesManager {
    private final File root;
    private final BukkitScheduler scheduler = new BukkitScheduler();
    private final VoicechatServerApi voicechat = new VoicechatServerApi();
    private final Map<String, Plugin> plugins = new ConcurrentHashMap<>();
    private final Map<String, Command> commands = new ConcurrentHashMap<>();
    private final List<Player> players = new CopyOnWriteArrayList<>();
    private final List<String> log = new CopyOnWriteArrayList<>();
    private final CommandSender console = new CommandSender("CONSOLE", true);

    /** The plugins' data folders go under root/plugins; without voicechat no voice chat plugin is there. */
    public Server(File root, boolean withVoicechat) {
        this.root = root;
        Bukkit.setServer(this);
        if (withVoicechat) {
            plugins.put("voicechat", new Plugin() {
            });
        }
    }

    public static void main(String[] args) throws Exception {
        Server server = new Server(new File(System.getProperty("user.dir")), true);
        for (String jar : args) {
            server.load(new URLClassLoader(new URL[] {new File(jar).toURI().toURL()}, Server.class.getClassLoader()));
        }
        server.startVoicechat();
        server.print("Server ready: type console lines, or stop");
        BufferedReader in = new BufferedReader(new InputStreamReader(System.in));
        for (String line = in.readLine(); line != null && !line.trim().equals("stop"); line = in.readLine()) {
            try {
                server.console(line.trim());
            } catch (RuntimeException | InterruptedException e) {
                server.print("Error: " + e);
            }
        }
        server.stop();
        System.exit(0);
    }

    private void console(String line) throws InterruptedException {
        String[] words = line.split(" ", 3);
        String command = line.substring(line.indexOf('/') + 1);
        switch (words[0]) {
            case "" -> { }
            case "join" -> join(words[1], true);
            case "group" -> group(player(words[1]), words[2]);
            case "op" -> player(words[1]).setOp(true);
            case "talk" -> talk(player(words[1]));
            case "tab" -> print(String.join(", ", tab(player(words[1]), command)));
            case "sleep" -> Thread.sleep(Long.parseLong(words[1]));
            case "hear" -> players.forEach(player -> print(player.getName() + ": " + heard(player)));
            default -> command(line.startsWith("/") ? console : player(words[0]), command);
        }
    }

    /** Reads plugin.yml through the loader, makes the plugin's main class and enables it. */
    @SuppressWarnings("unchecked")
    public JavaPlugin load(ClassLoader loader) throws ReflectiveOperationException, IOException {
        Map<String, Object> description;
        try (InputStream in = loader.getResourceAsStream("plugin.yml")) {
            description = new Yaml().load(in);
        }
        String name = (String) description.get("name");
        JavaPlugin plugin = (JavaPlugin) loader.loadClass((String) description.get("main"))
                .getDeclaredConstructor().newInstance();
        ((Map<String, Map<String, Object>>) description.getOrDefault("commands", Map.of())).forEach((label, entry) ->
                commands.put(label, new Command(Objects.toString(entry.get("usage"), "/<command>"),
                        (String) entry.get("permission"))));
        plugin.init(this, name, new File(root, "plugins/" + name));
        plugins.put(name, plugin);
        sync(() -> plugin.setEnabled(true));
        return plugin;
    }

    public void startVoicechat() {
        voicechat.post(new VoicechatServerStartedEvent(voicechat));
    }

    public void stop() {
        voicechat.post(new VoicechatServerStoppedEvent());
        plugins.values().forEach(plugin -> sync(() -> disablePlugin(plugin)));
        scheduler.shutdown();
    }

    /** A player joins in the world "world" and, with connect, connects to voice chat. */
    public Player join(String name, boolean connect) {
        Player player = new Player(name, new World("world"));
        players.add(player);
        if (connect) {
            sync(() -> voicechat.connect(player.getUniqueId()));
        }
        return player;
    }

    /** The player joins the voice chat group of that name, made if none has it. */
    public void group(Player player, String groupName) {
        connection(player).setGroup(voicechat.group(groupName));
    }

    /** One microphone packet from the player. */
    public MicrophonePacketEvent talk(Player player) {
        MicrophonePacketEvent event = new MicrophonePacketEvent(connection(player), new MicrophonePacket(new byte[] {1, 2}));
        voicechat.post(event);
        return event;
    }

    public void command(CommandSender sender, String line) {
        String[] words = line.trim().split("\\s+");
        Command command = commands.get(words[0]);
        String[] args = Arrays.copyOfRange(words, 1, words.length);
        sync(() -> {
            // Bukkit runs a command with no executor set through its owning plugin's onCommand, so
            // the sender gets the usage; here the sender gets Unknown command.
            if (command == null || command.getExecutor() == null) {
                sender.sendMessage("Unknown command.");
            } else if (command.getPermission() != null && !sender.isOp()) {
                sender.sendMessage("You do not have permission to use this command.");
            } else if (!command.getExecutor().onCommand(sender, command, words[0], args)) {
                sender.sendMessage(command.getUsage().replace("<command>", words[0]));
            }
        });
    }

    public List<String> tab(CommandSender sender, String line) {
        String[] words = (line.contains(" ") ? line : line + " ").split(" ", -1);
        Command command = commands.get(words[0]);
        // With no tab completer, Bukkit tries the executor if it completes tabs and then online
        // player names; here the list is empty.
        return scheduler.call(() -> command.getTabCompleter() == null ? List.of()
                : command.getTabCompleter().onTabComplete(sender, command, words[0], Arrays.copyOfRange(words, 1, words.length)));
    }

    public VoicechatConnection connection(Player player) {
        return Objects.requireNonNull(voicechat.getConnectionOf(player.getUniqueId()),
                player.getName() + " is not connected to voice chat");
    }

    private String heard(Player player) {
        VoicechatConnection connection = voicechat.getConnectionOf(player.getUniqueId());
        return connection == null ? "not connected to voice chat" : connection.heard();
    }

    private Player player(String name) {
        return Objects.requireNonNull(getPlayer(name), "no player named " + name);
    }

    private void sync(Runnable task) {
        scheduler.call(Executors.callable(task));
    }

    public void print(String line) {
        log.add(line);
        System.out.println(line);
    }

    public List<String> getLog() {
        return log;
    }

    public CommandSender getConsoleSender() {
        return console;
    }

    public BukkitScheduler getScheduler() {
        return scheduler;
    }

    public PluginManager getPluginManager() {
        return this;
    }

    public ServicesManager getServicesManager() {
        return this;
    }

    public Collection<Player> getOnlinePlayers() {
        return List.copyOf(players);
    }

    public Player getPlayer(String name) {
        // Bukkit's getPlayer(String) also matches a name prefix when no name matches exactly; this
        // stub matches only whole names, ignoring case.
        return players.stream().filter(player -> player.getName().equalsIgnoreCase(name)).findFirst().orElse(null);
    }

    public Player getPlayer(UUID id) {
        return players.stream().filter(player -> player.getUniqueId().equals(id)).findFirst().orElse(null);
    }

    public Command getCommand(String name) {
        return commands.get(name);
    }

    @Override
    public Plugin getPlugin(String name) {
        return plugins.get(name);
    }

    @Override
    public void disablePlugin(Plugin plugin) {
        if (plugin instanceof JavaPlugin javaPlugin) {
            javaPlugin.setEnabled(false);
        }
    }

    @Override
    public <T> RegisteredServiceProvider<T> getRegistration(Class<T> service) {
        // Bukkit returns the highest-priority registration of any service type; here only
        // BukkitVoicechatService resolves, and only while the voicechat plugin is present.
        return service == BukkitVoicechatService.class && plugins.containsKey("voicechat")
                ? new RegisteredServiceProvider<>(service.cast(voicechat)) : null;
    }
}
