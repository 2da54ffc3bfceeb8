// Stand-in for the host (Forge): a plain replacement that lets the mod compile and run; not the host's code.
package net.minecraftforge.fml.loading;

import com.mojang.authlib.GameProfile;

import java.io.IOException;
import java.io.InputStream;
import java.io.PrintStream;
import java.net.JarURLConnection;
import java.net.URISyntaxException;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.UUID;
import java.util.jar.JarFile;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Stream;

import net.minecraft.client.KeyMapping;
import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.multiplayer.ClientPacketListener;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.client.resources.model.ModelResourceLocation;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.server.packs.resources.ReloadableResourceManager;
import net.minecraft.world.level.Level;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.client.event.AddGuiOverlayLayersEvent;
import net.minecraftforge.client.event.EntityRenderersEvent;
import net.minecraftforge.client.event.ModelEvent;
import net.minecraftforge.client.event.RegisterClientReloadListenersEvent;
import net.minecraftforge.client.event.RegisterKeyMappingsEvent;
import net.minecraftforge.client.gui.overlay.ForgeLayeredDraw;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.entity.EntityAttributeCreationEvent;
import net.minecraftforge.event.entity.SpawnPlacementRegisterEvent;
import net.minecraftforge.eventbus.EventBus;
import net.minecraftforge.eventbus.api.IEventBus;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.fml.event.lifecycle.FMLClientSetupEvent;
import net.minecraftforge.fml.javafmlmod.FMLJavaModLoadingContext;
import net.minecraftforge.network.SimpleChannel;
import net.minecraftforge.registries.GameData;
import net.minecraftforge.server.ServerLifecycleHooks;

/**
 * Plays Forge's part: finds the mod through META-INF/mods.toml, constructs it, registers its event
 * subscribers, runs the register and setup stages, then makes a game (a server with its levels, one
 * logged-in player, the client with its level and local player) that {@link #tick()} advances.
 * Boot once per JVM with {@link #boot()}; tests start from the same start as {@link #main}.
 */
public final class StandInLauncher {
    private static StandInLauncher game;

    public final IEventBus modBus = new EventBus();
    public final List<Class<?>> subscribers = new ArrayList<>();
    public final ForgeLayeredDraw hud = new ForgeLayeredDraw();
    public final java.util.Set<ModelResourceLocation> additionalModels = new HashSet<>();
    public String modId;
    public Object mod;
    public SpawnPlacementRegisterEvent spawnPlacements;
    public MinecraftServer server;
    public ServerPlayer player;
    public Minecraft minecraft;

    private StandInLauncher() {
    }

    /** Loads the mod and makes the game, once; later calls return the same game. */
    public static synchronized StandInLauncher boot() {
        if (game == null) {
            StandInLauncher launcher = new StandInLauncher();
            game = launcher;
            try {
                launcher.start();
            } catch (ReflectiveOperationException | IOException | URISyntaxException e) {
                game = null;
                throw new IllegalStateException("The mod failed to load", e);
            }
        }
        return game;
    }

    private void start() throws ReflectiveOperationException, IOException, URISyntaxException {
        ClassLoader loader = Thread.currentThread().getContextClassLoader();
        URL toml = loader.getResource("META-INF/mods.toml");
        if (toml == null) throw new IllegalStateException("No META-INF/mods.toml on the class path");
        String text;
        try (InputStream in = toml.openStream()) {
            text = new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
        Matcher id = Pattern.compile("modId\\s*=\\s*\"([a-z0-9_]+)\"").matcher(text);
        if (!id.find()) throw new IllegalStateException("mods.toml names no modId");
        modId = id.group(1);
        List<String> modFiles = filesOf(toml);

        // This game is a client with its integrated server.
        FMLEnvironment.dist = Dist.CLIENT;
        Class<?> modClass = null;
        for (String file : modFiles) {
            // Forge finds @Mod and @EventBusSubscriber by scanning class bytes without loading
            // anything. Here each class is loaded, though not initialized, so that its annotations
            // can be read. Names containing a hyphen, such as package-info and module-info, are
            // skipped.
            if (!file.endsWith(".class") || file.contains("-")) continue;
            Class<?> type = Class.forName(file.substring(0, file.length() - 6).replace('/', '.'), false, loader);
            Mod mark = type.getAnnotation(Mod.class);
            if (mark != null && mark.value().equals(modId)) modClass = type;
            Mod.EventBusSubscriber sub = type.getAnnotation(Mod.EventBusSubscriber.class);
            if (sub != null && (sub.modid().isEmpty() || sub.modid().equals(modId))
                    && Arrays.asList(sub.value()).contains(FMLEnvironment.dist)) {
                subscribers.add(type);
            }
        }
        if (modClass == null) throw new IllegalStateException("No @Mod class for " + modId);
        mod = modClass.getConstructor(FMLJavaModLoadingContext.class).newInstance(new FMLJavaModLoadingContext(modBus));
        for (Class<?> type : subscribers) {
            Mod.EventBusSubscriber sub = type.getAnnotation(Mod.EventBusSubscriber.class);
            (sub.bus() == Mod.EventBusSubscriber.Bus.MOD ? modBus : MinecraftForge.EVENT_BUS).register(type);
        }

        GameData.postRegisterEvents(modBus);
        modBus.post(new EntityAttributeCreationEvent());
        spawnPlacements = new SpawnPlacementRegisterEvent();
        modBus.post(spawnPlacements);

        minecraft = Minecraft.getInstance();
        modBus.post(new RegisterKeyMappingsEvent(minecraft.options));
        RegisterClientReloadListenersEvent reload = new RegisterClientReloadListenersEvent();
        modBus.post(reload);
        reload.getListeners().forEach(((ReloadableResourceManager) minecraft.getResourceManager())::registerReloadListener);
        modBus.post(new ModelEvent.RegisterAdditional(additionalModels));
        modBus.post(new FMLClientSetupEvent());
        modBus.post(new AddGuiOverlayLayersEvent(hud));
        minecraft.reloadResourcePacks();
        var dispatcher = minecraft.getEntityRenderDispatcher();
        modBus.post(new EntityRenderersEvent.AddLayers(dispatcher.getRenderers(), dispatcher.getSkinMap(), dispatcher.getContext()));

        // The server has the overworld and one level for each dimension file the mod ships.
        List<ResourceKey<Level>> dimensions = new ArrayList<>();
        String prefix = "data/" + modId + "/dimension/";
        for (String file : modFiles) {
            if (file.startsWith(prefix) && file.endsWith(".json")) {
                String path = file.substring(prefix.length(), file.length() - 5);
                dimensions.add(ResourceKey.create(Registries.DIMENSION, ResourceLocation.fromNamespaceAndPath(modId, path)));
            }
        }
        server = new MinecraftServer(dimensions);
        ServerLifecycleHooks.handleServerAboutToStart(server);
        GameProfile profile = new GameProfile(UUID.nameUUIDFromBytes("Dev".getBytes(StandardCharsets.UTF_8)), "Dev");
        player = new ServerPlayer(server, server.overworld(), profile);

        // The client learns the player's id before the login sync arrives.
        ClientPacketListener connection = new ClientPacketListener(profile);
        ClientLevel clientLevel = new ClientLevel(connection, Level.OVERWORLD);
        LocalPlayer local = new LocalPlayer(minecraft, clientLevel, connection);
        local.setId(player.getId());
        local.setPos(player.getX(), player.getY(), player.getZ());
        clientLevel.addFreshEntity(local);
        minecraft.level = clientLevel;
        minecraft.player = local;
        server.getPlayerList().placeNewPlayer(player);
    }

    /** One game tick: the server (its levels, players and entities), then the client. */
    public void tick() {
        server.tickServer(() -> true);
        minecraft.tick();
    }

    public void tick(int ticks) {
        for (int i = 0; i < ticks; i++) tick();
    }

    /** Relative paths of every file under the class-path root that holds {@code marker}. */
    private static List<String> filesOf(URL marker) throws IOException, URISyntaxException {
        List<String> files = new ArrayList<>();
        if ("jar".equals(marker.getProtocol())) {
            try (JarFile jar = ((JarURLConnection) marker.openConnection()).getJarFile()) {
                jar.stream().filter(e -> !e.isDirectory()).forEach(e -> files.add(e.getName()));
            }
            return files;
        }
        Path root = Paths.get(marker.toURI()).getParent().getParent();
        try (Stream<Path> walk = Files.walk(root)) {
            walk.filter(Files::isRegularFile).forEach(p -> files.add(root.relativize(p).toString().replace('\\', '/')));
        }
        return files;
    }

    /** Prints what loaded and the player's state. */
    public void report(PrintStream out) {
        out.println("Loaded mod " + modId + " (" + mod.getClass().getName() + ")");
        for (String registry : List.of("item", "block", "entity_type", "sound_event", "creative_mode_tab")) {
            long count = BuiltInRegistries.REGISTRY.get(ResourceLocation.withDefaultNamespace(registry)).keySet().stream()
                    .filter(key -> key.getNamespace().equals(modId)).count();
            out.println("  " + registry + ": " + count);
        }
        out.println("  packets: " + SimpleChannel.channels().stream().mapToInt(c -> c.messageTypes().size()).sum());
        out.println("  key mappings: " + minecraft.options.keyMappings.length);
        out.println("  entity renderers: " + minecraft.getEntityRenderDispatcher().getRenderers().size());
        out.println("  event subscribers: " + subscribers.size());
        List<String> levels = new ArrayList<>();
        server.getAllLevels().forEach(level -> levels.add(level.dimension().location().toString()));
        out.println("  levels: " + levels);
        out.println("  player " + player.getGameProfile().getName() + " (id " + player.getId() + ") at "
                + player.blockPosition() + ", health " + player.getHealth());
        // The mod's data on the player, as the game saves it: its capabilities' tags.
        out.println("  player capabilities: " + player.saveWithoutId(new net.minecraft.nbt.CompoundTag()).getCompound("ForgeCaps"));
    }

    public static void main(String[] args) {
        StandInLauncher launcher = boot();
        launcher.tick(20);
        launcher.report(System.out);
        SimpleChannel.channels().forEach(channel -> System.out.println("  packets sent on " + channel.getName() + ": " + channel.sentCounts()));
        System.out.println("  key names: " + Arrays.stream(launcher.minecraft.options.keyMappings).map(KeyMapping::getName).toList());
    }
}
