// Stand-in for the host (Minecraft): a plain replacement that lets the mod compile and run; not the host's code.
package net.minecraft.world.entity.ai.attributes;

import java.util.HashMap;
import java.util.Map;

import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.animal.IronGolem;
import net.minecraft.world.entity.animal.Wolf;
import net.minecraft.world.entity.boss.wither.WitherBoss;
import net.minecraft.world.entity.monster.warden.Warden;

/**
 * Attribute suppliers by entity type: the vanilla ones (Player puts its own) plus those given
 * through Forge's EntityAttributeCreationEvent (its put lands in {@link #put}).
 */
public final class DefaultAttributes {
    private static final Map<EntityType<?>, AttributeSupplier> SUPPLIERS = new HashMap<>();

    static {
        SUPPLIERS.put(EntityType.IRON_GOLEM, IronGolem.createAttributes().build());
        SUPPLIERS.put(EntityType.WARDEN, Warden.createAttributes().build());
        SUPPLIERS.put(EntityType.WITHER, WitherBoss.createAttributes().build());
        SUPPLIERS.put(EntityType.WOLF, Wolf.createAttributes().build());
    }

    private DefaultAttributes() { }

    public static AttributeSupplier getSupplier(EntityType<? extends LivingEntity> type) {
        AttributeSupplier supplier = SUPPLIERS.get(type);
        if (supplier == null) throw new IllegalStateException("No attributes registered for " + type);
        return supplier;
    }

    public static void put(EntityType<? extends LivingEntity> type, AttributeSupplier supplier) { SUPPLIERS.put(type, supplier); }
}
