// Stand-in for the host (Minecraft): a plain replacement that lets the mod compile and run; not the host's code.
package net.minecraft.client.model;

public abstract class EntityModel<T extends net.minecraft.world.entity.Entity> extends Model {
}
