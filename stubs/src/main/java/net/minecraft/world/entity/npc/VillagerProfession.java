// Stand-in for the host (Minecraft): a plain replacement that lets the mod compile and run; not the host's code.
package net.minecraft.world.entity.npc;

/** A villager's job, known by name. */
public record VillagerProfession(String name) {
    public static final VillagerProfession CLERIC = new VillagerProfession("cleric");
    public static final VillagerProfession LIBRARIAN = new VillagerProfession("librarian");

    @Override
    public String toString() { return name; }
}
