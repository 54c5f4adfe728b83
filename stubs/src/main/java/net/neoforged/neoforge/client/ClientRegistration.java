// Stand-in helper (no counterpart in the game): the client start-up's registration events, fired as the game does them.
package net.neoforged.neoforge.client;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.stream.Stream;

import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.texture.TextureAtlas;
import net.minecraft.client.resources.model.ModelManager;
import net.minecraft.client.resources.model.sprite.SpriteId;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.neoforge.client.event.EntityRenderersEvent;
import net.neoforged.neoforge.client.event.ModelEvent;
import net.neoforged.neoforge.client.event.RegisterColorHandlersEvent;
import net.neoforged.neoforge.client.event.RegisterFluidModelsEvent;
import net.neoforged.neoforge.client.event.RegisterMenuScreensEvent;
import net.neoforged.neoforge.client.event.RegisterPictureInPictureRenderersEvent;
import net.neoforged.neoforge.client.model.standalone.SimpleUnbakedStandaloneModel;
import net.neoforged.neoforge.client.model.standalone.StandaloneModelKey;
import net.neoforged.neoforge.client.pipeline.RegisterPipelineModifiersEvent;

import org.jetbrains.annotations.Nullable;

/**
 * Posts the client registration events on each mod bus (menu screens, tints, fluid models,
 * picture-in-picture renderers, pipeline modifiers, renderers, standalone models), bakes the
 * standalone models into Minecraft's ModelManager and posts BakingCompleted; the fluid models' textures
 * are stitched on the way. The posted events
 * keep what was registered; {@link #last()} returns them.
 */
public final class ClientRegistration {
    /** The posted events, one of each per mod (in mod order). */
    public record Registered(List<RegisterMenuScreensEvent> menuScreens, List<EntityRenderersEvent.RegisterRenderers> renderers,
                             List<ModelEvent.RegisterStandalone> standaloneModels, List<RegisterFluidModelsEvent> fluidModels,
                             List<RegisterPictureInPictureRenderersEvent> picturesInPicture) {
    }

    @Nullable
    private static Registered last;

    private ClientRegistration() {
    }

    public static Registered fire(List<IEventBus> modBuses) {
        Minecraft minecraft = Minecraft.getInstance();
        List<RegisterMenuScreensEvent> menus = modBuses.stream().map(bus -> bus.post(new RegisterMenuScreensEvent())).toList();
        for (IEventBus bus : modBuses) {
            bus.post(new RegisterColorHandlersEvent.BlockTintSources(minecraft.getBlockColors()));
        }
        List<RegisterFluidModelsEvent> fluids = modBuses.stream().map(bus -> bus.post(new RegisterFluidModelsEvent())).toList();
        // The fluid textures are stitched into the block atlas (a missing one is recorded by the texture manager).
        fluids.forEach(event -> event.models().values().forEach(model -> Stream.of(model.stillMaterial(), model.flowingMaterial(),
                model.overlayMaterial()).filter(Objects::nonNull).forEach(material ->
                minecraft.getAtlasManager().get(new SpriteId(TextureAtlas.LOCATION_BLOCKS, material.sprite())))));
        List<RegisterPictureInPictureRenderersEvent> pips =
                modBuses.stream().map(bus -> bus.post(new RegisterPictureInPictureRenderersEvent())).toList();
        for (IEventBus bus : modBuses) {
            bus.post(new RegisterPipelineModifiersEvent());
        }
        List<EntityRenderersEvent.RegisterRenderers> renderers =
                modBuses.stream().map(bus -> bus.post(new EntityRenderersEvent.RegisterRenderers())).toList();
        List<ModelEvent.RegisterStandalone> models = modBuses.stream().map(bus -> bus.post(new ModelEvent.RegisterStandalone())).toList();
        Map<StandaloneModelKey<?>, SimpleUnbakedStandaloneModel<?>> all = new LinkedHashMap<>();
        models.forEach(event -> all.putAll(event.models()));
        ModelManager modelManager = minecraft.getModelManager();
        modelManager.bakeStandalone(all, minecraft.getResourceManager());
        for (IEventBus bus : modBuses) {
            bus.post(new ModelEvent.BakingCompleted(modelManager));
        }
        last = new Registered(menus, renderers, models, fluids, pips);
        return last;
    }

    @Nullable
    public static Registered last() {
        return last;
    }
}
