// Stand-in for the host (Minecraft): a plain replacement that lets the mod compile and run; not the host's code.
package net.minecraft.world.damagesource;

import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;

/** Keys of the vanilla damage types. */
public final class DamageTypes {
    /**
     * Only these sixteen damage type keys exist here. The game defines many more, such as lava and
     * cactus, so code that names other keys will not compile against this stub.
     */
    public static final ResourceKey<DamageType> DROWN = create("drown");
    public static final ResourceKey<DamageType> EXPLOSION = create("explosion");
    public static final ResourceKey<DamageType> FALL = create("fall");
    public static final ResourceKey<DamageType> FIREBALL = create("fireball");
    public static final ResourceKey<DamageType> FREEZE = create("freeze");
    public static final ResourceKey<DamageType> GENERIC_KILL = create("generic_kill");
    public static final ResourceKey<DamageType> IN_WALL = create("in_wall");
    public static final ResourceKey<DamageType> INDIRECT_MAGIC = create("indirect_magic");
    public static final ResourceKey<DamageType> LIGHTNING_BOLT = create("lightning_bolt");
    public static final ResourceKey<DamageType> MAGIC = create("magic");
    public static final ResourceKey<DamageType> MOB_ATTACK = create("mob_attack");
    public static final ResourceKey<DamageType> ON_FIRE = create("on_fire");
    public static final ResourceKey<DamageType> PLAYER_ATTACK = create("player_attack");
    public static final ResourceKey<DamageType> PLAYER_EXPLOSION = create("player_explosion");
    public static final ResourceKey<DamageType> THROWN = create("thrown");
    public static final ResourceKey<DamageType> UNATTRIBUTED_FIREBALL = create("unattributed_fireball");

    private DamageTypes() {}

    private static ResourceKey<DamageType> create(String name) {
        return ResourceKey.create(Registries.DAMAGE_TYPE, ResourceLocation.withDefaultNamespace(name));
    }
}
