// Stand-in for net.minecraft.server.packs.resources.ResourceManager (outside code not served here): only what the mod calls.
package net.minecraft.server.packs.resources;

import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.function.Predicate;
import net.minecraft.resources.Identifier;

/** Resources of one pack type ("data" or "assets"), read from the classpath: see {@link ClasspathResources}. */
public interface ResourceManager {
    Optional<Resource> getResource(Identifier id);

    List<Resource> getResourceStack(Identifier id);

    Map<Identifier, Resource> listResources(String path, Predicate<Identifier> filter);

    ResourceManager DATA = new ClasspathResources("data");
    ResourceManager ASSETS = new ClasspathResources("assets");
}
