// Stand-in for net.minecraft.server.MinecraftServer (outside code not served here): only what the mod calls.
package net.minecraft.server;

import java.util.ArrayDeque;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Queue;
import net.minecraft.core.RegistryAccess;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.packs.resources.ClasspathResources;
import net.minecraft.server.packs.resources.ResourceManager;
import net.minecraft.world.item.crafting.RecipeManager;
import net.minecraft.world.level.Level;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.tick.LevelTickEvent;
import net.neoforged.neoforge.event.tick.ServerTickEvent;

/**
 * A server in-process: one overworld (more levels can be added), a tick loop driven by the caller through
 * {@link #tickServer()}, tasks queued by {@link #execute} run after each tick, data read from the classpath's data/.
 */
public class MinecraftServer {
    private final Map<ResourceKey<Level>, ServerLevel> levels = new LinkedHashMap<>();
    private final RegistryAccess.Frozen registryAccess = RegistryAccess.fromRegistryOfRegistries(BuiltInRegistries.REGISTRY);
    private final ResourceManager resourceManager = new ClasspathResources("data");
    private final Queue<Runnable> tasks = new ArrayDeque<>();
    private RecipeManager recipeManager;
    private int tickCount;
    private boolean running = true;
    private boolean stopped;

    public MinecraftServer() {
        levels.put(Level.OVERWORLD, new ServerLevel(this, Level.OVERWORLD));
    }

    public ServerLevel overworld() {
        return levels.get(Level.OVERWORLD);
    }

    public ServerLevel getLevel(ResourceKey<Level> dimension) {
        return levels.get(dimension);
    }

    /** Stand-in helper: adds (or returns) the level of another dimension. */
    public ServerLevel createLevel(ResourceKey<Level> dimension) {
        return levels.computeIfAbsent(dimension, d -> new ServerLevel(this, d));
    }

    public Iterable<ServerLevel> getAllLevels() {
        return Collections.unmodifiableCollection(levels.values());
    }

    public RegistryAccess.Frozen registryAccess() {
        return registryAccess;
    }

    public ResourceManager getResourceManager() {
        return resourceManager;
    }

    /** Made on first use, after the registries are filled, from the data/ recipes on the classpath. */
    public RecipeManager getRecipeManager() {
        if (recipeManager == null) {
            recipeManager = new RecipeManager(registryAccess);
        }
        return recipeManager;
    }

    public int getTickCount() {
        return tickCount;
    }

    public boolean isRunning() {
        return running;
    }

    public boolean isStopped() {
        return stopped;
    }

    /** A dedicated server never pauses. */
    public boolean isPaused() {
        return false;
    }

    public void execute(Runnable task) {
        tasks.add(task);
    }

    /** One server tick: ServerTickEvent.Pre, each level between its LevelTickEvent.Pre and Post, ServerTickEvent.Post, then queued tasks. */
    public void tickServer() {
        tickCount++;
        NeoForge.EVENT_BUS.post(new ServerTickEvent.Pre(this));
        for (ServerLevel level : levels.values()) {
            NeoForge.EVENT_BUS.post(new LevelTickEvent.Pre(level));
            level.tick();
            NeoForge.EVENT_BUS.post(new LevelTickEvent.Post(level));
        }
        NeoForge.EVENT_BUS.post(new ServerTickEvent.Post(this));
        runPendingTasks();
    }

    public void runPendingTasks() {
        Runnable task;
        while ((task = tasks.poll()) != null) {
            task.run();
        }
    }

    /** Saves every level's saved data. */
    public void saveAllChunks() {
        for (ServerLevel level : levels.values()) {
            level.getDataStorage().saveAll();
        }
    }

    /** Stops the loop: runs what is queued, saves, and marks the server stopped. */
    public void stopServer() {
        running = false;
        runPendingTasks();
        saveAllChunks();
        stopped = true;
    }
}
