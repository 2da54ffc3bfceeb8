// Stand-in for the host (Forge): a plain replacement that lets the mod compile and run; not the host's code.
package net.minecraftforge.fml.loading;

import net.minecraftforge.api.distmarker.Dist;

public class FMLEnvironment {
    /** The side this game runs as: CLIENT once the launcher has made a client, else DEDICATED_SERVER. */
    public static Dist dist = Dist.DEDICATED_SERVER;
}
