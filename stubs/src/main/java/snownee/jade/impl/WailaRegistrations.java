// Stand-in for Jade's common and client registrations (outside code not served here): plain, records what plugins give it.
package snownee.jade.impl;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.entity.BlockEntity;
import snownee.jade.api.BlockAccessor;
import snownee.jade.api.IComponentProvider;
import snownee.jade.api.IServerDataProvider;
import snownee.jade.api.IWailaClientRegistration;
import snownee.jade.api.IWailaCommonRegistration;
import snownee.jade.api.IWailaPlugin;
import snownee.jade.api.JadeIds;
import snownee.jade.api.callback.JadeTooltipCollectedCallback;
import snownee.jade.api.config.IPluginConfig;
import snownee.jade.api.ui.Element;
import snownee.jade.api.ui.JadeUI;
import snownee.jade.impl.ui.BoxElementImpl;

/**
 * Keeps what the plugins register (data providers, block components, icons, callbacks) and runs a
 * look at one block the way Jade does: server data first, then the components by priority, the
 * icon providers, and the collected-tooltip callbacks by priority.
 */
public final class WailaRegistrations implements IWailaCommonRegistration, IWailaClientRegistration {
    public record DataProvider(IServerDataProvider<BlockAccessor> provider, Class<?> target) {
    }

    public record BlockProvider(IComponentProvider<BlockAccessor> provider, Class<? extends Block> target) {
    }

    public record Callback(int priority, JadeTooltipCollectedCallback callback) {
    }

    public final List<DataProvider> dataProviders = new ArrayList<>();
    public final List<BlockProvider> components = new ArrayList<>();
    public final List<BlockProvider> icons = new ArrayList<>();
    public final List<Callback> callbacks = new ArrayList<>();
    private final IPluginConfig config = new IPluginConfig() {
    };

    public static WailaRegistrations load(List<? extends IWailaPlugin> plugins, boolean client) {
        WailaRegistrations registrations = new WailaRegistrations();
        plugins.forEach(plugin -> plugin.register(registrations));
        if (client) {
            plugins.forEach(plugin -> plugin.registerClient(registrations));
        }
        return registrations;
    }

    @Override
    public void registerBlockDataProvider(IServerDataProvider<BlockAccessor> dataProvider, Class<?> target) {
        dataProviders.add(new DataProvider(dataProvider, target));
    }

    @Override
    public void registerBlockComponent(IComponentProvider<BlockAccessor> provider, Class<? extends Block> target) {
        components.add(new BlockProvider(provider, target));
    }

    @Override
    public void registerBlockIcon(IComponentProvider<BlockAccessor> provider, Class<? extends Block> target) {
        icons.add(new BlockProvider(provider, target));
    }

    @Override
    public void addTooltipCollectedCallback(int priority, JadeTooltipCollectedCallback callback) {
        callbacks.add(new Callback(priority, callback));
    }

    /** Server half: every data provider bound to the block's or block entity's class writes into one tag. */
    public CompoundTag serverData(Level serverLevel, BlockPos pos) {
        BlockAccessor accessor = new BlockAccessor(serverLevel, pos, null);
        CompoundTag data = new CompoundTag();
        List<IServerDataProvider<BlockAccessor>> done = new ArrayList<>();
        for (DataProvider entry : dataProviders) {
            if (done.contains(entry.provider()) || !targets(entry.target(), accessor)) {
                continue;
            }
            done.add(entry.provider());
            if (entry.provider().shouldRequestData(accessor)) {
                entry.provider().appendServerData(data, accessor);
            }
        }
        return data;
    }

    /** Client half: the tooltip box for the block, given the server data sent with it. */
    public BoxElementImpl tooltip(Level clientLevel, BlockPos pos, CompoundTag serverData) {
        BlockAccessor accessor = new BlockAccessor(clientLevel, pos, serverData);
        Block block = accessor.getBlock();
        Tooltip tooltip = new Tooltip();
        tooltip.add(0, block.getName(), JadeIds.CORE_OBJECT_NAME);
        for (BlockProvider entry : byPriority(components)) {
            if (entry.target().isInstance(block)) {
                tooltip.setCurrentTag(entry.provider().getUid());
                entry.provider().appendTooltip(tooltip, accessor, config);
            }
        }
        tooltip.setCurrentTag(null);
        Element icon = JadeUI.item(new ItemStack(block));
        for (BlockProvider entry : byPriority(icons)) {
            if (entry.target().isInstance(block)) {
                Element next = entry.provider().getIcon(accessor, config, icon);
                icon = next != null ? next : icon;
            }
        }
        BoxElementImpl box = new BoxElementImpl(tooltip, icon);
        List<Callback> ordered = new ArrayList<>(callbacks);
        ordered.sort(Comparator.comparingInt(Callback::priority));
        for (Callback callback : ordered) {
            callback.callback().onTooltipCollected(box, accessor);
        }
        return box;
    }

    private static List<BlockProvider> byPriority(List<BlockProvider> entries) {
        List<BlockProvider> ordered = new ArrayList<>(entries);
        ordered.sort(Comparator.comparingInt(entry -> entry.provider().getDefaultPriority()));
        return ordered;
    }

    /**
     * Data providers are matched here against the block as well as its block entity; real Jade's
     * registerBlockDataProvider takes a block entity class as the target.
     */
    private static boolean targets(Class<?> target, BlockAccessor accessor) {
        BlockEntity blockEntity = accessor.getBlockEntity();
        return target.isInstance(accessor.getBlock()) || (blockEntity != null && target.isInstance(blockEntity));
    }
}
