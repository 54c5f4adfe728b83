// Stand-in for net.minecraft.client.Minecraft (outside code not served here): only what the mod calls.
package net.minecraft.client;

import net.minecraft.client.color.block.BlockColors;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.Gui;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.multiplayer.ClientPacketListener;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.client.renderer.GameRenderer;
import net.minecraft.client.renderer.block.BlockModelResolver;
import net.minecraft.client.renderer.item.ItemModelResolver;
import net.minecraft.client.renderer.texture.TextureManager;
import net.minecraft.client.resources.model.ModelManager;
import net.minecraft.client.resources.model.sprite.AtlasManager;
import net.minecraft.client.sounds.SoundManager;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.server.packs.resources.ResourceManager;
import net.minecraft.world.phys.HitResult;
import net.neoforged.neoforge.client.event.ClientPlayerNetworkEvent;
import net.neoforged.neoforge.client.event.ClientTickEvent;
import net.neoforged.neoforge.client.event.RecipesReceivedEvent;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.network.registration.PayloadDispatch;

import org.jetbrains.annotations.Nullable;

/**
 * The game client, one per process. Nothing is drawn or played: screens draw into recording
 * extractors, sounds are kept by the sound manager. login() connects it to an in-process server
 * player (the client level reads that player's level), tick() runs a client tick (and first brings
 * the local player to its server player's position).
 */
public class Minecraft {
    private static final Minecraft INSTANCE = new Minecraft();

    @Nullable
    public ClientLevel level;
    @Nullable
    public LocalPlayer player;
    @Nullable
    public HitResult hitResult;
    public final Gui gui = new Gui();
    public final Font font = new Font();
    public final Options options = new Options();
    public final GameRenderer gameRenderer = new GameRenderer();
    @Nullable
    private ClientPacketListener connection;
    private final TextureManager textureManager = new TextureManager();
    private final SoundManager soundManager = new SoundManager();
    private final ModelManager modelManager = new ModelManager();
    private final AtlasManager atlasManager = new AtlasManager();
    private final BlockColors blockColors = new BlockColors();
    private final BlockModelResolver blockModelResolver = new BlockModelResolver();
    private final ItemModelResolver itemModelResolver = new ItemModelResolver();
    private final DeltaTracker deltaTracker = new DeltaTracker();

    public static Minecraft getInstance() {
        return INSTANCE;
    }

    /**
     * Joins as the given server player: client level over its level, a linked local player; fires
     * LoggingIn, then RecipesReceivedEvent with the server's recipes (as the join sequence does).
     */
    public LocalPlayer login(ServerPlayer serverPlayer) {
        if (player != null) {
            logout();
        }
        level = new ClientLevel(serverPlayer.level());
        player = new LocalPlayer(level, serverPlayer.getPlainName(), serverPlayer);
        connection = new ClientPacketListener(serverPlayer.level().registryAccess());
        LocalPlayer local = player;
        syncPlayer();
        PayloadDispatch.setClientPlayerLookup(sp -> sp == local.serverPlayer ? local : null);
        NeoForge.EVENT_BUS.post(new ClientPlayerNetworkEvent.LoggingIn(local));
        NeoForge.EVENT_BUS.post(new RecipesReceivedEvent(serverPlayer.level().getServer().getRecipeManager().recipeMap()));
        return local;
    }

    /** Leaves the server: closes the screen, fires LoggingOut, drops level, player and connection. */
    public void logout() {
        gui.setScreen(null);
        NeoForge.EVENT_BUS.post(new ClientPlayerNetworkEvent.LoggingOut(player));
        PayloadDispatch.setClientPlayerLookup(null);
        level = null;
        player = null;
        connection = null;
        hitResult = null;
    }

    /** One client tick: ClientTickEvent.Pre, the open screen's tick, sounds, ClientTickEvent.Post. */
    public void tick() {
        syncPlayer();
        NeoForge.EVENT_BUS.post(new ClientTickEvent.Pre());
        Screen screen = gui.screen();
        if (screen != null) {
            screen.tick();
        }
        soundManager.tick();
        NeoForge.EVENT_BUS.post(new ClientTickEvent.Post());
    }

    /** The local player takes the position and sneaking of its server player, as a position update would bring. */
    private void syncPlayer() {
        if (player != null && player.serverPlayer != null) {
            ServerPlayer server = player.serverPlayer;
            player.setPos(server.getX(), server.getY(), server.getZ());
            player.setShiftKeyDown(server.isShiftKeyDown());
        }
    }

    public boolean isPaused() {
        Screen screen = gui.screen();
        return screen != null && screen.isPauseScreen();
    }

    @Nullable
    public ClientPacketListener getConnection() {
        return connection;
    }

    public ResourceManager getResourceManager() {
        return ResourceManager.ASSETS;
    }

    public TextureManager getTextureManager() {
        return textureManager;
    }

    public SoundManager getSoundManager() {
        return soundManager;
    }

    public ModelManager getModelManager() {
        return modelManager;
    }

    public AtlasManager getAtlasManager() {
        return atlasManager;
    }

    public BlockColors getBlockColors() {
        return blockColors;
    }

    public BlockModelResolver getBlockModelResolver() {
        return blockModelResolver;
    }

    public ItemModelResolver getItemModelResolver() {
        return itemModelResolver;
    }

    public DeltaTracker getDeltaTracker() {
        return deltaTracker;
    }
}
