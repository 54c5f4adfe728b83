/*
 * A data provider that reports a fixed name but writes nothing: run returns an already finished
 * future, and the constructor discards its pack output.
 */
package BraneFen.data;

import java.util.concurrent.CompletableFuture;

import net.minecraft.data.CachedOutput;
import net.minecraft.data.DataProvider;
import net.minecraft.data.PackOutput;

public class ModModels implements DataProvider {
    public ModModels(PackOutput output) {
    }

    @Override
    public CompletableFuture<?> run(CachedOutput output) {
        return CompletableFuture.completedFuture(null);
    }

    @Override
    public String getName() {
        return "BraneFen models (placeholder)";
    }
}
