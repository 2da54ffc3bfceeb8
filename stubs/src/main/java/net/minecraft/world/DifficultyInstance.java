// Stand-in for the host (Minecraft): a plain replacement that lets the mod compile and run; not the host's code.
package net.minecraft.world;

/** The difficulty at a place. The stand-in keeps only the level's base difficulty. */
public class DifficultyInstance {
    private final Difficulty base;

    public DifficultyInstance(Difficulty base, long levelTime, long chunkInhabitedTime, float moonBrightness) {
        this.base = base;
    }

    public Difficulty getDifficulty() {
        return base;
    }
}
