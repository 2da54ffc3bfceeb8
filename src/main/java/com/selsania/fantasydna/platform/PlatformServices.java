package com.selsania.fantasydna.platform;

import java.util.ServiceLoader;

/** Entry point for the loader service implementations, found through {@link ServiceLoader}. */
public final class PlatformServices {

    private PlatformServices() {
    }

    /**
     * These load during class initialization, so a missing implementation fails the first access
     * to PlatformServices, not just to that one service.
     */
    public static final IdFactory IDS = load(IdFactory.class);
    public static final ItemData ITEM_DATA = load(ItemData.class);
    public static final NetworkBridge NETWORK = load(NetworkBridge.class);
    public static final CapabilityBridge CAPS = load(CapabilityBridge.class);

    private static RenderCompat render;

    /**
     * The render seam. Loaded on first use rather than at class init, since it works with client-only classes.
     */
    public static RenderCompat render() {
        if (render == null) {
            render = load(RenderCompat.class);
        }
        return render;
    }

    /**
     * Takes the first provider found; with several on the class path, discovery order decides.
     */
    private static <T> T load(Class<T> service) {
        // Searches with this class's own loader, so providers packaged alongside it are found.
        return ServiceLoader.load(service, PlatformServices.class.getClassLoader())
                .findFirst()
                .orElseThrow(() -> new IllegalStateException(
                        "No platform implementation registered for " + service.getName()));
    }
}
