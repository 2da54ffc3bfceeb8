// Stand-in for the host (GeckoLib): a plain replacement that lets the mod compile and run; not the host's code.
package software.bernie.geckolib.animatable;

import net.minecraft.client.Minecraft;

/** A GeckoLib-animated item (or armor piece). */
public interface GeoItem extends GeoAnimatable {
    /** Items have no tick count of their own: the client level's game time, or 0 without a client level. */
    @Override
    default double getTick(Object itemStack) {
        Minecraft minecraft = Minecraft.getInstance();
        return minecraft.level == null ? 0 : minecraft.level.getGameTime();
    }
}
