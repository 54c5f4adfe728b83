// Stand-in for net.neoforged.neoforge.capabilities.Capabilities (outside code not served here): only what the mod calls.
package net.neoforged.neoforge.capabilities;

import net.minecraft.core.Direction;
import net.minecraft.resources.Identifier;
import net.neoforged.neoforge.transfer.ResourceHandler;
import net.neoforged.neoforge.transfer.energy.EnergyHandler;
import net.neoforged.neoforge.transfer.fluid.FluidResource;
import net.neoforged.neoforge.transfer.item.ItemResource;

import org.jetbrains.annotations.Nullable;

public final class Capabilities {
    private Capabilities() {
    }

    public static final class Energy {
        public static final BlockCapability<EnergyHandler, @Nullable Direction> BLOCK =
                BlockCapability.createSided(Identifier.fromNamespaceAndPath("neoforge", "energy_handler"), EnergyHandler.class);

        private Energy() {
        }
    }

    public static final class Fluid {
        @SuppressWarnings({"unchecked", "rawtypes"})
        public static final BlockCapability<ResourceHandler<FluidResource>, @Nullable Direction> BLOCK =
                (BlockCapability) BlockCapability.createSided(Identifier.fromNamespaceAndPath("neoforge", "fluid_handler"), ResourceHandler.class);

        private Fluid() {
        }
    }

    public static final class Item {
        @SuppressWarnings({"unchecked", "rawtypes"})
        public static final BlockCapability<ResourceHandler<ItemResource>, @Nullable Direction> BLOCK =
                (BlockCapability) BlockCapability.createSided(Identifier.fromNamespaceAndPath("neoforge", "item_handler"), ResourceHandler.class);

        private Item() {
        }
    }
}
