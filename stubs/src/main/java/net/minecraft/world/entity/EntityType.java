// Stand-in for the host (Minecraft): a plain replacement that lets the mod compile and run; not the host's code.
package net.minecraft.world.entity;

import java.util.Optional;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.animal.IronGolem;
import net.minecraft.world.entity.animal.Wolf;
import net.minecraft.world.entity.boss.wither.WitherBoss;
import net.minecraft.world.entity.item.FallingBlockEntity;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.entity.monster.warden.Warden;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.entity.projectile.SmallFireball;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.entity.EntityTypeTest;
import org.jetbrains.annotations.Nullable;

/** A kind of entity: its factory, category and size. Vanilla types register in BuiltInRegistries.ENTITY_TYPE. */
public class EntityType<T extends Entity> implements EntityTypeTest<Entity, T> {
    /**
     * Only these nine vanilla types are registered here, so byString gives empty for any other
     * vanilla id, where the game would find it.
     */
    public static final EntityType<FallingBlockEntity> FALLING_BLOCK =
            register("falling_block", Builder.<FallingBlockEntity>of(FallingBlockEntity::new, MobCategory.MISC).sized(0.98F, 0.98F));
    public static final EntityType<IronGolem> IRON_GOLEM =
            register("iron_golem", Builder.of(IronGolem::new, MobCategory.MISC).sized(1.4F, 2.7F));
    public static final EntityType<ItemEntity> ITEM =
            register("item", Builder.<ItemEntity>of(ItemEntity::new, MobCategory.MISC).sized(0.25F, 0.25F));
    public static final EntityType<LightningBolt> LIGHTNING_BOLT =
            register("lightning_bolt", Builder.of(LightningBolt::new, MobCategory.MISC).sized(0.0F, 0.0F));
    public static final EntityType<Player> PLAYER =
            register("player", Builder.<Player>createNothing(MobCategory.MISC).sized(0.6F, 1.8F).eyeHeight(1.62F));
    public static final EntityType<SmallFireball> SMALL_FIREBALL =
            register("small_fireball", Builder.<SmallFireball>of(SmallFireball::new, MobCategory.MISC).sized(0.3125F, 0.3125F));
    public static final EntityType<Warden> WARDEN =
            register("warden", Builder.of(Warden::new, MobCategory.MONSTER).sized(0.9F, 2.9F));
    public static final EntityType<WitherBoss> WITHER =
            register("wither", Builder.of(WitherBoss::new, MobCategory.MONSTER).sized(0.9F, 3.5F));
    public static final EntityType<Wolf> WOLF =
            register("wolf", Builder.of(Wolf::new, MobCategory.CREATURE).sized(0.6F, 0.85F));

    private final EntityFactory<T> factory;
    private final MobCategory category;
    private final EntityDimensions dimensions;
    private final int clientTrackingRange;
    private final int updateInterval;
    private final boolean fireImmune;

    public EntityType(EntityFactory<T> factory, MobCategory category, EntityDimensions dimensions,
                      int clientTrackingRange, int updateInterval, boolean fireImmune) {
        this.factory = factory;
        this.category = category;
        this.dimensions = dimensions;
        this.clientTrackingRange = clientTrackingRange;
        this.updateInterval = updateInterval;
        this.fireImmune = fireImmune;
    }

    private static <T extends Entity> EntityType<T> register(String name, Builder<T> builder) {
        return Registry.register(BuiltInRegistries.ENTITY_TYPE, ResourceLocation.withDefaultNamespace(name), builder.build(name));
    }

    /** The registered type with that id ("minecraft:wither", "fantasydna:bijuu"...). */
    public static Optional<EntityType<?>> byString(String id) {
        ResourceLocation key = ResourceLocation.tryParse(id);
        return key == null ? Optional.empty() : BuiltInRegistries.ENTITY_TYPE.getOptional(key);
    }

    public static ResourceLocation getKey(EntityType<?> type) { return BuiltInRegistries.ENTITY_TYPE.getKey(type); }

    /** A new entity of this type in the level, not yet added to it. */
    @Nullable
    public T create(Level level) { return factory.create(this, level); }

    /** Creates the entity at the block, runs finalizeSpawn for mobs and adds it to the level. */
    @Nullable
    public T spawn(ServerLevel level, BlockPos pos, MobSpawnType spawnType) {
        T entity = create(level);
        if (entity == null) return null;
        entity.moveTo(pos.getX() + 0.5, pos.getY(), pos.getZ() + 0.5, level.random.nextFloat() * 360.0F, 0.0F);
        if (entity instanceof Mob mob) mob.finalizeSpawn(level, level.getCurrentDifficultyAt(pos), spawnType, null);
        level.addFreshEntity(entity);
        return entity;
    }

    /** The entity itself when it is of exactly this type, else null. */
    @Override
    @SuppressWarnings("unchecked")
    @Nullable
    public T tryCast(Entity entity) { return entity.getType() == this ? (T) entity : null; }

    public EntityDimensions getDimensions() { return dimensions; }

    public boolean fireImmune() { return fireImmune; }

    /** "entity.namespace.path" from the registry key. */
    public String getDescriptionId() {
        ResourceLocation key = getKey(this);
        return key == null ? "entity.unregistered" : "entity." + key.getNamespace() + "." + key.getPath();
    }

    public Component getDescription() { return Component.translatable(getDescriptionId()); }

    /** The last part of the description id ("bijuu" for "entity.fantasydna.bijuu"). */
    public String toShortString() {
        String id = getDescriptionId();
        return id.substring(id.lastIndexOf('.') + 1);
    }

    @Override
    public String toString() { return getDescriptionId(); }

    /**
     * Makes an entity of a type. The type parameter is raw so that a constructor reference to a
     * class with several constructors (Foo::new) still infers T from its result.
     */
    @FunctionalInterface
    @SuppressWarnings("rawtypes")
    public interface EntityFactory<T extends Entity> {
        @Nullable
        T create(EntityType type, Level level);
    }

    public static class Builder<T extends Entity> {
        private final EntityFactory<T> factory;
        private final MobCategory category;
        private EntityDimensions dimensions = EntityDimensions.scalable(0.6F, 1.8F);
        private int clientTrackingRange = 5;
        private int updateInterval = 3;
        /**
         * Nothing in the Builder sets this, so every type here reports fireImmune false, while in
         * the game the wither and warden are fire immune; burning therefore hurts them in
         * Entity.baseTick.
         */
        private boolean fireImmune;

        private Builder(EntityFactory<T> factory, MobCategory category) {
            this.factory = factory;
            this.category = category;
        }

        public static <T extends Entity> Builder<T> of(EntityFactory<T> factory, MobCategory category) {
            return new Builder<>(factory, category);
        }

        /** A type whose entities are not made by create (players are built by the server). */
        public static <T extends Entity> Builder<T> createNothing(MobCategory category) {
            return new Builder<>((type, level) -> null, category);
        }

        public Builder<T> sized(float width, float height) {
            dimensions = EntityDimensions.scalable(width, height);
            return this;
        }

        public Builder<T> eyeHeight(float eyeHeight) {
            dimensions = new EntityDimensions(dimensions.width(), dimensions.height(), eyeHeight, dimensions.fixed());
            return this;
        }

        public Builder<T> clientTrackingRange(int range) {
            clientTrackingRange = range;
            return this;
        }

        public Builder<T> updateInterval(int interval) {
            updateInterval = interval;
            return this;
        }

        public EntityType<T> build(String id) {
            return new EntityType<>(factory, category, dimensions, clientTrackingRange, updateInterval, fireImmune);
        }
    }
}
