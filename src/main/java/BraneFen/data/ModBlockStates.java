/*
 * A data provider that writes no files: run() returns an already completed future, and the pack
 * output passed to the constructor is not stored.
 */
package BraneFen.data;

import java.util.concurrent.CompletableFuture;

import net.minecraft.data.CachedOutput;
import net.minecraft.data.DataProvider;
import net.minecraft.data.PackOutput;

public class ModBlockStates implements DataProvider {

    public ModBlockStates(PackOutput output) {
    }

    @Override
    public CompletableFuture<?> run(CachedOutput cache) {
        // Placeholder for generated blockstates
        return CompletableFuture.completedFuture(null);
    }

    @Override
    public String getName() {
        return "BraneFen blockstates (placeholder)";
    }
}
