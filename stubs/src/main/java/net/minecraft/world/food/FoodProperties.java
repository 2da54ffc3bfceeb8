// Stand-in for the host (Minecraft): a plain replacement that lets the mod compile and run; not the host's code.
package net.minecraft.world.food;

/** What eating an item gives: hunger points and saturation. */
public record FoodProperties(int nutrition, float saturation) {
}
