// Stand-in for the host (Minecraft): a plain replacement that lets the mod compile and run; not the host's code.
package net.minecraft.world.damagesource;

import net.minecraft.core.Holder;
import net.minecraft.resources.ResourceKey;
import net.minecraft.tags.TagKey;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.phys.Vec3;
import org.jetbrains.annotations.Nullable;

/** One hit: its damage type, the entity that dealt it directly, the entity behind it, and where. */
public class DamageSource {
    private final Holder<DamageType> type;
    @Nullable
    private final Entity directEntity;
    @Nullable
    private final Entity causingEntity;
    @Nullable
    private final Vec3 damageSourcePosition;

    public DamageSource(Holder<DamageType> type, @Nullable Entity directEntity, @Nullable Entity causingEntity,
            @Nullable Vec3 position) {
        this.type = type;
        this.directEntity = directEntity;
        this.causingEntity = causingEntity;
        this.damageSourcePosition = position;
    }

    public DamageSource(Holder<DamageType> type, @Nullable Entity directEntity, @Nullable Entity causingEntity) {
        this(type, directEntity, causingEntity, null);
    }

    public DamageSource(Holder<DamageType> type) {
        this(type, null, null, null);
    }

    /** The entity behind the damage (the shooter of an arrow, the attacker). */
    @Nullable
    public Entity getEntity() {
        return causingEntity;
    }

    /** The entity that touched the victim (the arrow itself, or the attacker in melee). */
    @Nullable
    public Entity getDirectEntity() {
        return directEntity;
    }

    public String getMsgId() {
        return type.value().msgId();
    }

    public boolean is(ResourceKey<DamageType> key) {
        return type instanceof Holder.Reference<DamageType> ref && ref.key().equals(key);
    }

    public boolean is(TagKey<DamageType> tag) {
        return type instanceof Holder.Reference<DamageType> ref && ref.is(tag);
    }

    @Override
    public String toString() {
        return "DamageSource (" + getMsgId() + ")";
    }
}
