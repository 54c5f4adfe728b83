// Stand-in for net.neoforged.neoforge.capabilities.RegisterCapabilitiesEvent (outside code not served here): only what the mod calls.
package net.neoforged.neoforge.capabilities;

import java.util.Arrays;
import java.util.HashSet;

import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.neoforged.bus.api.Event;
import net.neoforged.fml.event.IModBusEvent;

/** Fired on the mod bus once registries are filled; providers are asked in the order registered here. */
public class RegisterCapabilitiesEvent extends Event implements IModBusEvent {
    private int registered;

    public <T, C, BE extends BlockEntity> void registerBlockEntity(BlockCapability<T, C> capability, BlockEntityType<BE> blockEntityType,
                                                                   ICapabilityProvider<? super BE, C, ? extends T> provider) {
        capability.addBlockEntityProvider(blockEntityType, provider);
        registered++;
    }

    public <T, C> void registerBlock(BlockCapability<T, C> capability, IBlockCapabilityProvider<? extends T, C> provider, Block... blocks) {
        if (blocks.length == 0) {
            throw new IllegalArgumentException("Must register at least one block");
        }
        capability.addBlockProvider(provider, new HashSet<>(Arrays.asList(blocks)));
        registered++;
    }

    /** How many providers were registered through this event. */
    public int registeredCount() {
        return registered;
    }
}
