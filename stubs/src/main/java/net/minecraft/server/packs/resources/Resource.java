// Stand-in for the host (Minecraft): a plain replacement that lets the mod compile and run; not the host's code.
package net.minecraft.server.packs.resources;

import java.io.IOException;
import java.io.InputStream;

/** One file found by a resource manager. */
public class Resource {
    private final IoSupplier streamSupplier;

    public Resource(IoSupplier streamSupplier) {
        this.streamSupplier = streamSupplier;
    }

    public InputStream open() throws IOException { return streamSupplier.get(); }

    @FunctionalInterface
    public interface IoSupplier {
        InputStream get() throws IOException;
    }
}
