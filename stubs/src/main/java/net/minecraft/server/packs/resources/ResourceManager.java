// Stand-in for the host (Minecraft): a plain replacement that lets the mod compile and run; not the host's code.
package net.minecraft.server.packs.resources;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.util.Optional;
import net.minecraft.resources.ResourceLocation;

/** Finds files of the packs by id. */
public interface ResourceManager {
    Optional<Resource> getResource(ResourceLocation location);

    default InputStream open(ResourceLocation location) throws IOException {
        Optional<Resource> resource = getResource(location);
        if (resource.isEmpty()) throw new FileNotFoundException(location.toString());
        return resource.get().open();
    }
}
