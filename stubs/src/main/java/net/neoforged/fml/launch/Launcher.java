// Stand-in for the host's mod loader and server start (FML + the game's main): does the host's part of
// starting a mod and no more.
package net.neoforged.fml.launch;

import basemod.ElectricalPowerBase;
import java.lang.annotation.Annotation;
import mezz.jei.api.IModPlugin;
import mezz.jei.api.JeiPlugin;
import mezz.jei.library.runtime.JeiRuntime;
import mezz.jei.library.startup.JeiStarter;
import snownee.jade.api.IWailaPlugin;
import snownee.jade.api.WailaPlugin;
import snownee.jade.impl.WailaRegistrations;
import net.neoforged.neoforge.client.ClientRegistration;
import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.net.URISyntaxException;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Enumeration;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Consumer;
import java.util.jar.JarEntry;
import java.util.jar.JarFile;
import java.util.stream.Stream;

import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.level.block.entity.ChestBlockEntity;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.BusBuilder;
import net.neoforged.bus.api.Event;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.ModContainer;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.fml.common.Mod;
import net.neoforged.fml.config.ModConfig;
import net.neoforged.fml.event.IModBusEvent;
import net.neoforged.fml.loading.FMLEnvironment;
import net.neoforged.neoforge.capabilities.Capabilities;
import net.neoforged.neoforge.capabilities.RegisterCapabilitiesEvent;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.data.event.GatherDataEvent;
import net.neoforged.neoforge.event.RegisterCauldronInteractionEvent;
import net.neoforged.neoforge.event.entity.player.PlayerEvent;
import net.neoforged.neoforge.event.level.LevelEvent;
import net.neoforged.neoforge.event.server.ServerAboutToStartEvent;
import net.neoforged.neoforge.event.server.ServerStartedEvent;
import net.neoforged.neoforge.event.server.ServerStoppingEvent;
import net.neoforged.neoforge.network.event.RegisterPayloadHandlersEvent;
import net.neoforged.neoforge.network.registration.PayloadDispatch;
import net.neoforged.neoforge.registries.DeferredRegister;
import net.neoforged.neoforge.registries.RegisterEvent;
import net.neoforged.neoforge.server.ServerLifecycleHooks;

/**
 * Usage: {@code java net.neoforged.fml.launch.Launcher [--client] [--ticks N]}.
 * Loads every mod whose META-INF/neoforge.mods.toml is on the classpath (once per JVM), then starts a
 * server with an overworld, runs N ticks (default 20) and stops it. Tests call {@link #start(boolean)}.
 */
public final class Launcher {
    /** Registries fired first, in this order (entries of later ones refer to earlier ones); the rest follow. */
    private static final List<String> REGISTRY_ORDER = List.of(
            "neoforge:fluid_type", "minecraft:sound_event", "minecraft:fluid", "minecraft:block", "minecraft:item",
            "minecraft:entity_type", "minecraft:block_entity_type", "minecraft:menu", "minecraft:recipe_type",
            "minecraft:recipe_serializer", "minecraft:worldgen/feature", "minecraft:creative_mode_tab");

    private static List<LoadedMod> loadedMods;
    private static Dist loadedDist;
    private static int capabilityProviders;
    private static final List<Class<?>> pluginClasses = new ArrayList<>();
    private static JeiRuntime jeiRuntime;
    private static WailaRegistrations jade;

    private Launcher() {
    }

    /** A mod as the host loaded it. */
    public record LoadedMod(String modId, Object instance, ModContainer container, IEventBus modBus, Path root) {
    }

    /** A started server; {@link #tick(int)} runs server ticks, {@link #stop()} stops it as the game does. */
    public record Running(List<LoadedMod> mods, MinecraftServer server) {
        public ServerLevel overworld() {
            return server.overworld();
        }

        /** A player joins the overworld: added to the level, then PlayerLoggedInEvent is posted. */
        public ServerPlayer join(String name) {
            ServerPlayer player = new ServerPlayer(server.overworld(), name);
            server.overworld().addFreshEntity(player);
            NeoForge.EVENT_BUS.post(new PlayerEvent.PlayerLoggedInEvent(player));
            return player;
        }

        public void tick(int ticks) {
            for (int i = 0; i < ticks; i++) {
                server.tickServer();
            }
        }

        public void stop() {
            NeoForge.EVENT_BUS.post(new ServerStoppingEvent(server));
            server.stopServer();
            if (ServerLifecycleHooks.getCurrentServer() == server) {
                ServerLifecycleHooks.setCurrentServer(null);
            }
        }
    }

    public static void main(String[] args) {
        boolean client = false;
        int ticks = 20;
        for (int i = 0; i < args.length; i++) {
            switch (args[i]) {
                case "--client" -> client = true;
                case "--ticks" -> ticks = Integer.parseInt(args[++i]);
                default -> throw new IllegalArgumentException("Unknown argument " + args[i] + " (use --client, --ticks N)");
            }
        }
        Running running = start(client);
        running.tick(ticks);
        running.stop();
        printSummary(running, ticks);
    }

    /** Loads the mods (first call only; the dist cannot change afterwards) and starts a new server, not ticked yet. */
    public static synchronized Running start(boolean client) {
        List<LoadedMod> mods = load(client ? Dist.CLIENT : Dist.DEDICATED_SERVER);
        MinecraftServer server = new MinecraftServer();
        ServerLifecycleHooks.setCurrentServer(server);
        NeoForge.EVENT_BUS.post(new ServerAboutToStartEvent(server));
        for (ServerLevel level : server.getAllLevels()) {
            NeoForge.EVENT_BUS.post(new LevelEvent.Load(level));
        }
        // This method posts no ServerStartingEvent between these two events. A NeoForge server
        // posts one after the levels load and before ServerStartedEvent.
        NeoForge.EVENT_BUS.post(new ServerStartedEvent(server));
        return new Running(mods, server);
    }

    /** Runs a data generation pass of every loaded mod into the output folder. */
    public static void runData(Path outputFolder) {
        if (loadedMods == null) {
            throw new IllegalStateException("Load the mods first (Launcher.start)");
        }
        for (LoadedMod mod : loadedMods) {
            GatherDataEvent event = new GatherDataEvent(outputFolder);
            mod.modBus().post(event);
            event.getGenerator().run();
        }
    }

    public static synchronized List<LoadedMod> load(Dist dist) {
        if (loadedMods != null) {
            if (loadedDist != dist) {
                throw new IllegalStateException("Mods were already loaded as " + loadedDist + "; one JVM runs one dist");
            }
            return loadedMods;
        }
        FMLEnvironment.setDist(dist);
        List<LoadedMod> mods = new ArrayList<>();
        try {
            for (ModInfo info : findMods()) {
                mods.add(construct(info, dist));
            }
        } catch (IOException | URISyntaxException e) {
            throw new IllegalStateException("Could not read the mods on the classpath", e);
        }
        // The companion mod electrical_power_base, which the mods.toml requires, is a stand-in: its entries go first.
        ElectricalPowerBase.register();
        for (ResourceKey<? extends Registry<?>> key : registryOrder()) {
            for (LoadedMod mod : mods) {
                mod.modBus().post(new RegisterEvent(key));
            }
        }
        for (LoadedMod mod : mods) {
            for (ModConfig config : mod.container().getConfigs()) {
                try {
                    // Every config is read from the config folder here, SERVER ones included.
                    // NeoForge reads SERVER configs per world, from the world's serverconfig
                    // folder, when the server starts.
                    config.getSpec().load(Path.of("config", config.getFileName()));
                } catch (IOException e) {
                    throw new IllegalStateException("Could not read config " + config.getFileName(), e);
                }
            }
        }
        // NeoForge's own providers for vanilla blocks come before the mods' ones.
        new RegisterCapabilitiesEvent().registerBlockEntity(Capabilities.Item.BLOCK, ChestBlockEntity.TYPE, (chest, side) -> chest.items());
        for (LoadedMod mod : mods) {
            capabilityProviders += mod.modBus().post(new RegisterCapabilitiesEvent()).registeredCount();
            mod.modBus().post(new RegisterPayloadHandlersEvent());
            mod.modBus().post(new RegisterCauldronInteractionEvent.Interaction());
        }
        jade = WailaRegistrations.load(instances(IWailaPlugin.class, WailaPlugin.class), dist == Dist.CLIENT);
        if (dist == Dist.CLIENT) {
            clientRegistration(mods);
        }
        loadedMods = Collections.unmodifiableList(mods);
        loadedDist = dist;
        return loadedMods;
    }

    /**
     * Client-only start-up: the client registration events (menu screens, renderers, models, tints, fluid
     * models, picture-in-picture, pipeline modifiers) and the JEI / Jade plugin calls belong here.
     */
    private static void clientRegistration(List<LoadedMod> mods) {
        ClientRegistration.fire(mods.stream().map(LoadedMod::modBus).toList());
        jeiRuntime = JeiStarter.start(instances(IModPlugin.class, JeiPlugin.class));
    }

    /** The plugins of one kind among the mods' classes, constructed as JEI and Jade construct them. */
    private static <T> List<T> instances(Class<T> type, Class<? extends Annotation> marker) {
        List<T> out = new ArrayList<>();
        for (Class<?> c : pluginClasses) {
            if (c.isAnnotationPresent(marker) && type.isAssignableFrom(c)) {
                try {
                    out.add(type.cast(c.getDeclaredConstructor().newInstance()));
                } catch (ReflectiveOperationException e) {
                    throw new IllegalStateException("Could not construct plugin " + c, e);
                }
            }
        }
        return out;
    }

    /** The JEI runtime started on the client, or null on a dedicated server. */
    public static JeiRuntime jeiRuntime() {
        return jeiRuntime;
    }

    /** What the Jade plugins registered. */
    public static WailaRegistrations jade() {
        return jade;
    }

    private static void printSummary(Running running, int ticks) {
        for (LoadedMod mod : running.mods()) {
            String ns = mod.modId();
            System.out.println("Loaded " + ns + " (" + FMLEnvironment.getDist() + ")");
            System.out.println("  blocks: " + count(BuiltInRegistries.BLOCK, ns)
                    + ", items: " + count(BuiltInRegistries.ITEM, ns)
                    + ", block entity types: " + count(BuiltInRegistries.BLOCK_ENTITY_TYPE, ns)
                    + ", menus: " + count(BuiltInRegistries.MENU, ns)
                    + ", recipe types: " + count(BuiltInRegistries.RECIPE_TYPE, ns));
        }
        System.out.println("  payloads: " + PayloadDispatch.registeredCount() + ", capability providers: " + capabilityProviders);
        System.out.println("  Jade: " + jade.dataProviders.size() + " data providers, " + jade.components.size()
                + " components, " + jade.callbacks.size() + " callbacks");
        if (jeiRuntime != null) {
            var jei = jeiRuntime.getRegistrations();
            System.out.println("  JEI: " + jei.categories.size() + " categories, "
                    + jei.recipes.values().stream().mapToInt(List::size).sum() + " recipes, "
                    + jei.catalysts.size() + " catalyst types, " + jei.infoPages.size() + " info pages, "
                    + jei.subtypes.size() + " subtypes, " + jei.recipeManagerPlugins.size() + " advanced plugins");
        }
        if (FMLEnvironment.getDist() == Dist.CLIENT) {
            var client = ClientRegistration.last();
            System.out.println("  client: " + client.menuScreens().stream().mapToInt(e -> e.registered().size()).sum() + " menu screens");
        }
        System.out.println("  server ran " + running.server().getTickCount() + " ticks (asked " + ticks + "), stopped: "
                + running.server().isStopped());
    }

    private static int count(Registry<?> registry, String namespace) {
        return (int) registry.keySet().stream().filter(id -> id.getNamespace().equals(namespace)).count();
    }

    private static List<ResourceKey<? extends Registry<?>>> registryOrder() {
        Map<String, ResourceKey<? extends Registry<?>>> byName = new LinkedHashMap<>();
        for (ResourceKey<? extends Registry<?>> key : DeferredRegister.knownRegistries()) {
            byName.put(key.identifier().toString(), key);
        }
        List<ResourceKey<? extends Registry<?>>> ordered = new ArrayList<>();
        for (String name : REGISTRY_ORDER) {
            ResourceKey<? extends Registry<?>> key = byName.remove(name);
            if (key != null) {
                ordered.add(key);
            }
        }
        ordered.addAll(byName.values());
        return ordered;
    }

    // ---- finding and constructing mods ----

    private record ModInfo(String modId, Path root, List<String> after) {
    }

    /** Every mods.toml on the classpath; a mod that depends on another (ordering AFTER) loads after it. */
    private static List<ModInfo> findMods() throws IOException, URISyntaxException {
        Map<String, ModInfo> found = new LinkedHashMap<>();
        Enumeration<URL> urls = Launcher.class.getClassLoader().getResources("META-INF/neoforge.mods.toml");
        while (urls.hasMoreElements()) {
            URL url = urls.nextElement();
            String text;
            try (InputStream in = url.openStream()) {
                text = new String(in.readAllBytes(), StandardCharsets.UTF_8);
            }
            for (ModInfo info : parseModsToml(text, rootOf(url))) {
                // A repeated mod id silently keeps its first entry, whereas FML reports duplicate
                // mods as a loading error.
                found.putIfAbsent(info.modId(), info);
            }
        }
        if (found.isEmpty()) {
            throw new IllegalStateException("No META-INF/neoforge.mods.toml on the classpath");
        }
        List<ModInfo> ordered = new ArrayList<>();
        while (!found.isEmpty()) {
            ModInfo next = found.values().stream()
                    .filter(m -> m.after().stream().noneMatch(found::containsKey))
                    .findFirst().orElseThrow(() -> new IllegalStateException("Mod dependency cycle among " + found.keySet()));
            ordered.add(next);
            found.remove(next.modId());
        }
        return ordered;
    }

    private static Path rootOf(URL url) throws URISyntaxException {
        String s = url.toString();
        if (s.startsWith("jar:")) {
            return Path.of(new java.net.URI(s.substring(4, s.indexOf("!/"))));
        }
        return Path.of(url.toURI()).getParent().getParent();
    }

    /** Reads modId of each [[mods]] entry and the modIds of [[dependencies.<id>]] entries ordered AFTER. */
    private static List<ModInfo> parseModsToml(String text, Path root) {
        List<String> ids = new ArrayList<>();
        Map<String, List<String>> after = new LinkedHashMap<>();
        String table = "";
        String depModId = null;
        for (String raw : text.split("\n")) {
            String line = raw.trim();
            if (line.startsWith("[")) {
                table = line.replace("[", "").replace("]", "").trim();
                depModId = null;
                continue;
            }
            int eq = line.indexOf('=');
            if (eq < 0 || line.startsWith("#")) {
                continue;
            }
            String key = line.substring(0, eq).trim();
            String value = line.substring(eq + 1).trim().replace("\"", "").replace("'", "");
            if (table.equals("mods") && key.equals("modId")) {
                ids.add(value);
            } else if (table.startsWith("dependencies.") && key.equals("modId")) {
                depModId = value;
            } else if (table.startsWith("dependencies.") && key.equals("ordering") && value.equals("AFTER") && depModId != null) {
                after.computeIfAbsent(table.substring("dependencies.".length()), k -> new ArrayList<>()).add(depModId);
            }
        }
        return ids.stream().map(id -> new ModInfo(id, root, after.getOrDefault(id, List.of()))).toList();
    }

    private static LoadedMod construct(ModInfo info, Dist dist) throws IOException {
        IEventBus modBus = BusBuilder.builder().markerType(IModBusEvent.class).build();
        ModContainer container = new ModContainer(info.modId(), modBus);
        List<Class<?>> classes = scanClasses(info.root());
        if (findModClass(classes, info.modId()) == null) {
            // The mods.toml may sit in a resources folder apart from the classes: scan the classpath's folders.
            classes = new ArrayList<>();
            for (String entry : System.getProperty("java.class.path").split(java.io.File.pathSeparator)) {
                Path dir = Path.of(entry);
                if (Files.isDirectory(dir)) {
                    classes.addAll(scanClasses(dir));
                }
            }
        }
        Class<?> modClass = findModClass(classes, info.modId());
        if (modClass == null) {
            throw new IllegalStateException("No @Mod(\"" + info.modId() + "\") class on the classpath");
        }
        Object instance = newModInstance(modClass, modBus, container, dist);
        classes.stream().filter(c -> c.isAnnotationPresent(JeiPlugin.class) || c.isAnnotationPresent(WailaPlugin.class))
                .forEach(pluginClasses::add);
        for (Class<?> c : classes) {
            EventBusSubscriber sub = c.getAnnotation(EventBusSubscriber.class);
            if (sub != null && (sub.modid().isEmpty() || sub.modid().equals(info.modId())) && Arrays.asList(sub.value()).contains(dist)) {
                registerSubscriber(c, modBus);
            }
        }
        return new LoadedMod(info.modId(), instance, container, modBus, info.root());
    }

    private static Class<?> findModClass(List<Class<?>> classes, String modId) {
        return classes.stream()
                .filter(c -> c.isAnnotationPresent(Mod.class) && c.getAnnotation(Mod.class).value().equals(modId))
                .findFirst().orElse(null);
    }

    private static List<Class<?>> scanClasses(Path root) throws IOException {
        List<String> names = new ArrayList<>();
        if (Files.isDirectory(root)) {
            try (Stream<Path> files = Files.walk(root)) {
                files.filter(p -> p.toString().endsWith(".class"))
                        .forEach(p -> names.add(root.relativize(p).toString().replace('\\', '/')));
            }
        } else {
            try (JarFile jar = new JarFile(root.toFile())) {
                for (Enumeration<JarEntry> e = jar.entries(); e.hasMoreElements(); ) {
                    String name = e.nextElement().getName();
                    if (name.endsWith(".class")) {
                        names.add(name);
                    }
                }
            }
        }
        List<Class<?>> classes = new ArrayList<>();
        ClassLoader loader = Launcher.class.getClassLoader();
        for (String name : names) {
            if (name.endsWith("module-info.class") || name.endsWith("package-info.class")) {
                continue;
            }
            String className = name.substring(0, name.length() - ".class".length()).replace('/', '.');
            try {
                // Every class file is loaded, without static initialisation, so that its
                // annotations can be read. FML reads annotations from scanned class bytes and
                // loads no class for this.
                classes.add(Class.forName(className, false, loader));
            } catch (ClassNotFoundException | LinkageError e) {
                throw new IllegalStateException("Could not load " + className, e);
            }
        }
        return classes;
    }

    /** Uses the first constructor whose parameters are all among IEventBus, ModContainer and Dist. */
    private static Object newModInstance(Class<?> modClass, IEventBus modBus, ModContainer container, Dist dist) {
        // Tries each declared constructor, non-public ones too, and takes the first that fits.
        // FML's mod container requires exactly one public constructor and also accepts an
        // FMLModContainer parameter.
        for (Constructor<?> ctor : modClass.getDeclaredConstructors()) {
            Object[] args = new Object[ctor.getParameterCount()];
            boolean fits = true;
            Class<?>[] types = ctor.getParameterTypes();
            for (int i = 0; i < types.length && fits; i++) {
                if (types[i] == IEventBus.class) {
                    args[i] = modBus;
                } else if (types[i] == ModContainer.class) {
                    args[i] = container;
                } else if (types[i] == Dist.class) {
                    args[i] = dist;
                } else {
                    fits = false;
                }
            }
            if (fits) {
                try {
                    ctor.setAccessible(true);
                    return ctor.newInstance(args);
                } catch (InvocationTargetException e) {
                    throw new IllegalStateException("Constructing " + modClass.getName() + " failed", e.getCause());
                } catch (ReflectiveOperationException e) {
                    throw new IllegalStateException("Cannot construct " + modClass.getName(), e);
                }
            }
        }
        throw new IllegalStateException(modClass.getName() + " has no constructor taking (IEventBus, ModContainer, Dist) in any order");
    }

    /** Each static @SubscribeEvent method goes on the mod bus for mod-bus events, else on NeoForge.EVENT_BUS. */
    private static void registerSubscriber(Class<?> subscriber, IEventBus modBus) {
        for (Method method : subscriber.getDeclaredMethods()) {
            SubscribeEvent annotation = method.getAnnotation(SubscribeEvent.class);
            if (annotation == null) {
                continue;
            }
            if (!Modifier.isStatic(method.getModifiers()) || method.getParameterCount() != 1
                    || !Event.class.isAssignableFrom(method.getParameterTypes()[0])) {
                throw new IllegalStateException("@SubscribeEvent method " + method + " of an @EventBusSubscriber must be static and take one event");
            }
            Class<? extends Event> eventType = method.getParameterTypes()[0].asSubclass(Event.class);
            IEventBus bus = IModBusEvent.class.isAssignableFrom(eventType) ? modBus : NeoForge.EVENT_BUS;
            method.setAccessible(true);
            addListener(bus, annotation, eventType, event -> {
                try {
                    method.invoke(null, event);
                } catch (InvocationTargetException e) {
                    Throwable cause = e.getCause();
                    if (cause instanceof RuntimeException re) {
                        throw re;
                    }
                    if (cause instanceof Error err) {
                        throw err;
                    }
                    throw new IllegalStateException(cause);
                } catch (IllegalAccessException e) {
                    throw new IllegalStateException(e);
                }
            });
        }
    }

    private static <T extends Event> void addListener(IEventBus bus, SubscribeEvent annotation, Class<T> type, Consumer<Event> listener) {
        bus.addListener(annotation.priority(), annotation.receiveCanceled(), type, listener::accept);
    }
}
