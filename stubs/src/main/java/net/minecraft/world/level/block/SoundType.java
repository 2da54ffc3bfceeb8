// Stand-in for the host (Minecraft): a plain replacement that lets the mod compile and run; not the host's code.
package net.minecraft.world.level.block;

/** The sounds a block makes (the stand-in plays none, so only the names matter). */
public final class SoundType {
    public static final SoundType STONE = new SoundType("stone");
    public static final SoundType METAL = new SoundType("metal");
    public static final SoundType AMETHYST = new SoundType("amethyst");
    public static final SoundType DEEPSLATE = new SoundType("deepslate");
    public static final SoundType NETHER_BRICKS = new SoundType("nether_bricks");
    public static final SoundType NETHER_ORE = new SoundType("nether_ore");

    private final String name;

    private SoundType(String name) {
        this.name = name;
    }

    @Override
    public String toString() { return name; }
}
