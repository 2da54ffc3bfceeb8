// Stand-in for the host (Forge): a plain replacement that lets the mod compile and run; not the host's code.
package net.minecraftforge.network;

import net.minecraft.resources.ResourceLocation;

/** Builds a channel by name and protocol version. */
public class ChannelBuilder {
    private final ResourceLocation name;
    private int networkProtocolVersion;

    private ChannelBuilder(ResourceLocation name) {
        this.name = name;
    }

    public static ChannelBuilder named(ResourceLocation name) {
        return new ChannelBuilder(name);
    }

    public ChannelBuilder networkProtocolVersion(int version) {
        networkProtocolVersion = version;
        return this;
    }

    public SimpleChannel simpleChannel() {
        return new SimpleChannel(name, networkProtocolVersion);
    }
}
