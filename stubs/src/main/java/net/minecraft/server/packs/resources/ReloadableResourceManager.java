// Stand-in for the host (Minecraft): a plain replacement that lets the mod compile and run; not the host's code.
package net.minecraft.server.packs.resources;

import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.Optional;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.packs.PackType;

/**
 * The resource manager of a side: files are looked up on the class path, e.g. assets/<namespace>/<path>.
 * Reload listeners are told on each reload.
 */
public class ReloadableResourceManager implements ResourceManager {
    private final PackType type;
    private final List<ResourceManagerReloadListener> listeners = new ArrayList<>();

    public ReloadableResourceManager(PackType type) {
        this.type = type;
    }

    @Override
    public Optional<Resource> getResource(ResourceLocation location) {
        String path = type.getDirectory() + "/" + location.getNamespace() + "/" + location.getPath();
        URL url = ReloadableResourceManager.class.getClassLoader().getResource(path);
        if (url == null) return Optional.empty();
        return Optional.of(new Resource(url::openStream));
    }

    public void registerReloadListener(ResourceManagerReloadListener listener) { listeners.add(listener); }

    public void reload() {
        for (ResourceManagerReloadListener listener : listeners) listener.onResourceManagerReload(this);
    }
}
