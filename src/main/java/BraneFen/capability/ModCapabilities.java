/*
 * Declares a sided block capability, keyed "electrical_power:solar_energy", through which a block
 * exposes a SolarEnergyHandler, optionally for one face.
 */
package BraneFen.capability;

import BraneFen.transfer.solar.SolarEnergyHandler;

import net.minecraft.core.Direction;
import net.minecraft.resources.Identifier;
import net.neoforged.neoforge.capabilities.BlockCapability;

import org.jetbrains.annotations.Nullable;

public final class ModCapabilities {
	public static final BlockCapability<SolarEnergyHandler, @Nullable Direction> SOLAR_ENERGY =
			BlockCapability.createSided(
					Identifier.fromNamespaceAndPath("electrical_power", "solar_energy"),
					SolarEnergyHandler.class
			);

	/**
	 * The private constructor keeps this holder of constants from being instantiated.
	 */
	private ModCapabilities() {
	}
}
