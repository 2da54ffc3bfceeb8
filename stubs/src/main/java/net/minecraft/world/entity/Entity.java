// Stand-in for the host (Minecraft): a plain replacement that lets the mod compile and run; not the host's code.
package net.minecraft.world.entity;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.atomic.AtomicInteger;

import net.minecraft.commands.arguments.EntityAnchorArgument;
import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.DoubleTag;
import net.minecraft.nbt.FloatTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.Tag;
import net.minecraft.network.chat.Component;
import net.minecraft.network.protocol.Packet;
import net.minecraft.network.protocol.game.ClientGamePacketListener;
import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.network.syncher.SyncedDataHolder;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.server.MinecraftServer;
import net.minecraft.tags.FluidTags;
import net.minecraft.server.level.ServerEntity;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.util.RandomSource;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.damagesource.DamageSources;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.ClipContext;
import net.minecraft.world.level.ItemLike;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.portal.DimensionTransition;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.common.capabilities.CapabilityProvider;
import org.jetbrains.annotations.Nullable;

import net.minecraft.world.entity.item.ItemEntity;

/**
 * Base of every entity: id, UUID, level, position, motion, rotation, tick count, persistent data,
 * riding, fire and the synched data. Nothing moves by itself except through {@link #move}.
 */
public abstract class Entity extends CapabilityProvider implements SyncedDataHolder {
    private static final AtomicInteger ENTITY_COUNTER = new AtomicInteger();

    private final EntityType<?> type;
    private int id = ENTITY_COUNTER.incrementAndGet();
    protected UUID uuid;
    private Level level;
    private Vec3 position = Vec3.ZERO;
    private BlockPos blockPosition = BlockPos.ZERO;
    private Vec3 deltaMovement = Vec3.ZERO;
    private float yRot;
    private float xRot;
    public double xo;
    public double yo;
    public double zo;
    public float yRotO;
    public float xRotO;
    private AABB bb;
    private EntityDimensions dimensions;
    private float eyeHeight;
    public int tickCount;
    public float fallDistance;
    public int invulnerableTime;
    public boolean hurtMarked;
    public boolean hasImpulse;
    public boolean noPhysics;
    public boolean horizontalCollision;
    public boolean verticalCollision;
    public boolean isInPowderSnow;
    protected boolean onGround;
    protected final RandomSource random = RandomSource.create();
    protected final SynchedEntityData entityData;
    private CompoundTag persistentData;
    @Nullable
    private RemovalReason removalReason;
    private final List<Entity> passengers = new ArrayList<>();
    @Nullable
    private Entity vehicle;
    private boolean noGravity;
    private boolean invulnerable;
    private boolean silent;
    /**
     * A plain field here, whereas the game keeps these flags in the synched entity data, so
     * changing them never reaches onSyncedDataUpdated or a client.
     */
    private byte sharedFlags;
    private int remainingFireTicks;
    private int ticksFrozen;
    private int airSupply = 300;
    @Nullable
    private Component customName;
    private boolean customNameVisible;
    @Nullable
    private List<ItemEntity> capturedDrops;

    protected Entity(EntityType<?> type, Level level) {
        this.type = type;
        this.level = level;
        this.uuid = UUID.randomUUID();
        this.dimensions = type.getDimensions();
        this.eyeHeight = dimensions.eyeHeight();
        SynchedEntityData.Builder builder = new SynchedEntityData.Builder(this);
        defineSynchedData(builder);
        this.entityData = builder.build();
        setPos(0.0, 0.0, 0.0);
        gatherCapabilities();
    }

    protected abstract void defineSynchedData(SynchedEntityData.Builder builder);

    protected abstract void readAdditionalSaveData(CompoundTag tag);

    protected abstract void addAdditionalSaveData(CompoundTag tag);

    // ---- identity ----

    public int getId() { return id; }

    public void setId(int id) { this.id = id; }

    public UUID getUUID() { return uuid; }

    public void setUUID(UUID uuid) { this.uuid = uuid; }

    public EntityType<?> getType() { return type; }

    public Level level() { return level; }

    public void setLevel(Level level) { this.level = level; }

    @Nullable
    public MinecraftServer getServer() { return level.getServer(); }

    public RandomSource getRandom() { return random; }

    @Override
    public void onSyncedDataUpdated(EntityDataAccessor<?> key) { }

    @Override
    public void onSyncedDataUpdated(List<SynchedEntityData.DataValue<?>> values) { }

    public DamageSources damageSources() { return level.damageSources(); }

    /** Forge's per-entity data tag, saved with the entity under "ForgeData". */
    public CompoundTag getPersistentData() {
        if (persistentData == null) persistentData = new CompoundTag();
        return persistentData;
    }

    public Component getName() { return customName != null ? customName : type.getDescription(); }

    public void setCustomName(@Nullable Component name) { this.customName = name; }

    public void setCustomNameVisible(boolean visible) { this.customNameVisible = visible; }

    // ---- position and rotation ----

    public double getX() { return position.x; }

    public double getY() { return position.y; }

    public double getZ() { return position.z; }

    /** Y at the given fraction of the entity's height. */
    public double getY(double fraction) { return position.y + getBbHeight() * fraction; }

    public Vec3 position() { return position; }

    public BlockPos blockPosition() { return blockPosition; }

    public void setPos(double x, double y, double z) { setPosRaw(x, y, z); setBoundingBox(makeBoundingBox()); }

    public void setPos(Vec3 pos) { setPos(pos.x, pos.y, pos.z); }

    public final void setPosRaw(double x, double y, double z) {
        if (position.x != x || position.y != y || position.z != z) {
            position = new Vec3(x, y, z);
            blockPosition = BlockPos.containing(x, y, z);
        }
    }

    public void moveTo(double x, double y, double z, float yRot, float xRot) {
        setPos(x, y, z);
        setYRot(yRot);
        setXRot(xRot);
        setOldPosAndRot();
    }

    public void moveTo(double x, double y, double z) { moveTo(x, y, z, getYRot(), getXRot()); }

    public void moveTo(Vec3 pos) { moveTo(pos.x, pos.y, pos.z, getYRot(), getXRot()); }

    public void moveTo(Vec3 pos, float yRot, float xRot) { moveTo(pos.x, pos.y, pos.z, yRot, xRot); }

    public void moveTo(BlockPos pos, float yRot, float xRot) { moveTo(pos.getX() + 0.5, pos.getY(), pos.getZ() + 0.5, yRot, xRot); }

    /**
     * The game's teleportTo also moves the passengers at once; here riders follow only at this
     * entity's next baseTick.
     */
    public void teleportTo(double x, double y, double z) { moveTo(x, y, z, getYRot(), getXRot()); }

    /** Moves into the transition's level (a copy of this entity when the level changes). */
    @Nullable
    public Entity changeDimension(DimensionTransition transition) {
        ServerLevel target = transition.newLevel();
        if (target == level) {
            moveTo(transition.pos().x, transition.pos().y, transition.pos().z, transition.yRot(), transition.xRot());
            setDeltaMovement(transition.speed());
            return this;
        }
        Entity copy = type.create(target);
        if (copy == null) return null;
        copy.load(saveWithoutId(new CompoundTag()));
        copy.moveTo(transition.pos().x, transition.pos().y, transition.pos().z, transition.yRot(), transition.xRot());
        copy.setDeltaMovement(transition.speed());
        setRemoved(RemovalReason.CHANGED_DIMENSION);
        target.addFreshEntity(copy);
        return copy;
    }

    public void setOldPosAndRot() {
        xo = position.x;
        yo = position.y;
        zo = position.z;
        yRotO = yRot;
        xRotO = xRot;
    }

    /** Moves by the given amount; there is no collision. */
    public void move(MoverType type, Vec3 movement) {
        // Unlike the game's move, which resolves block collisions and sets onGround and the
        // collision flags, this only shifts the position and adds downward travel to fallDistance;
        // for example, movement.y of -0.5 while not on ground raises fallDistance by 0.5.
        if (movement.y < 0.0 && !onGround) fallDistance -= (float) movement.y;
        setPos(position.x + movement.x, position.y + movement.y, position.z + movement.z);
    }

    public float getYRot() { return yRot; }

    public void setYRot(float yRot) { this.yRot = yRot; }

    public float getXRot() { return xRot; }

    public void setXRot(float xRot) { this.xRot = xRot; }

    public float getViewYRot(float partialTick) { return partialTick == 1.0F ? yRot : yRotO + (yRot - yRotO) * partialTick; }

    public float getViewXRot(float partialTick) { return partialTick == 1.0F ? xRot : xRotO + (xRot - xRotO) * partialTick; }

    public Vec3 getPosition(float partialTick) {
        return new Vec3(xo + (position.x - xo) * partialTick, yo + (position.y - yo) * partialTick,
                zo + (position.z - zo) * partialTick);
    }

    public Vec3 getLookAngle() { return getViewVector(1.0F); }

    public Vec3 getViewVector(float partialTick) {
        return calculateViewVector(getViewXRot(partialTick), getViewYRot(partialTick));
    }

    /** Unit vector for a pitch and yaw in degrees; yaw 0 faces +Z. */
    protected final Vec3 calculateViewVector(float xRot, float yRot) {
        double pitch = Math.toRadians(xRot);
        double yaw = Math.toRadians(-yRot);
        double cosPitch = Math.cos(pitch);
        return new Vec3(Math.sin(yaw) * cosPitch, -Math.sin(pitch), Math.cos(yaw) * cosPitch);
    }

    public void lookAt(EntityAnchorArgument.Anchor anchor, Vec3 target) {
        Vec3 from = anchor == EntityAnchorArgument.Anchor.EYES ? getEyePosition() : position;
        double dx = target.x - from.x;
        double dy = target.y - from.y;
        double dz = target.z - from.z;
        double horizontal = Math.sqrt(dx * dx + dz * dz);
        setXRot((float) -Math.toDegrees(Math.atan2(dy, horizontal)));
        setYRot((float) Math.toDegrees(Math.atan2(dz, dx)) - 90.0F);
        yRotO = getYRot();
        xRotO = getXRot();
    }

    // ---- motion ----

    public Vec3 getDeltaMovement() { return deltaMovement; }

    public void setDeltaMovement(Vec3 motion) { this.deltaMovement = motion; }

    public void setDeltaMovement(double x, double y, double z) { setDeltaMovement(new Vec3(x, y, z)); }

    public void push(double x, double y, double z) {
        setDeltaMovement(deltaMovement.add(x, y, z));
        hasImpulse = true;
    }

    public void push(Vec3 motion) { push(motion.x, motion.y, motion.z); }

    /** Adds input (strafe, up, forward) turned by the yaw and scaled to the given speed. */
    public void moveRelative(float speed, Vec3 input) {
        double length = input.lengthSqr();
        if (length < 1.0E-7) return;
        Vec3 scaled = (length > 1.0 ? input.normalize() : input).scale(speed);
        double sin = Math.sin(Math.toRadians(getYRot()));
        double cos = Math.cos(Math.toRadians(getYRot()));
        setDeltaMovement(deltaMovement.add(scaled.x * cos - scaled.z * sin, scaled.y, scaled.z * cos + scaled.x * sin));
    }

    public boolean isNoGravity() { return noGravity; }

    public void setNoGravity(boolean noGravity) { this.noGravity = noGravity; }

    protected double getDefaultGravity() { return 0.0; }

    public final double getGravity() { return isNoGravity() ? 0.0 : getDefaultGravity(); }

    public boolean onGround() { return onGround; }

    /** Landing with fall distance built up causes fall damage (see {@link #causeFallDamage}). */
    public void setOnGround(boolean onGround) {
        // The game applies fall damage from move, not from setOnGround. Here, going from false to
        // true with fallDistance 3.0 calls causeFallDamage(3.0, 1.0, fall) and zeroes
        // fallDistance, and repeated true calls do nothing.
        boolean landed = onGround && !this.onGround;
        this.onGround = onGround;
        if (landed && fallDistance > 0.0F) {
            causeFallDamage(fallDistance, 1.0F, damageSources().fall());
            resetFallDistance();
        }
    }

    /**
     * The game's base version passes the fall on to each passenger before returning false; this
     * one ignores passengers.
     */
    public boolean causeFallDamage(float distance, float multiplier, DamageSource source) { return false; }

    public void resetFallDistance() { fallDistance = 0.0F; }

    /** Whether the block at the entity's feet holds water. */
    public boolean isInWater() { return level.getFluidState(blockPosition).is(FluidTags.WATER); }

    /** The stand-in's levels have no lava fluid. */
    public boolean isInLava() { return false; }

    // ---- size ----

    public EntityDimensions getDimensions(Pose pose) { return type.getDimensions(); }

    public void refreshDimensions() {
        // The game passes the current pose here; this stub always uses STANDING, and getDimensions
        // ignores the pose anyway.
        dimensions = getDimensions(Pose.STANDING);
        eyeHeight = dimensions.eyeHeight();
        setBoundingBox(makeBoundingBox());
    }

    protected AABB makeBoundingBox() { return dimensions.makeBoundingBox(position); }

    public AABB getBoundingBox() { return bb; }

    public void setBoundingBox(AABB bb) { this.bb = bb; }

    public float getBbWidth() { return dimensions.width(); }

    public float getBbHeight() { return dimensions.height(); }

    public double getEyeY() { return position.y + eyeHeight; }

    public Vec3 getEyePosition() { return new Vec3(position.x, getEyeY(), position.z); }

    public Vec3 getEyePosition(float partialTick) {
        Vec3 pos = getPosition(partialTick);
        return new Vec3(pos.x, pos.y + eyeHeight, pos.z);
    }

    public float distanceTo(Entity other) { return (float) Math.sqrt(distanceToSqr(other)); }

    public double distanceToSqr(Entity other) { return distanceToSqr(other.position()); }

    public double distanceToSqr(Vec3 pos) { return distanceToSqr(pos.x, pos.y, pos.z); }

    public double distanceToSqr(double x, double y, double z) {
        double dx = position.x - x;
        double dy = position.y - y;
        double dz = position.z - z;
        return dx * dx + dy * dy + dz * dz;
    }

    /** First block hit along the view, up to the given distance. */
    public HitResult pick(double distance, float partialTick, boolean fluids) {
        Vec3 eye = getEyePosition(partialTick);
        Vec3 end = eye.add(getViewVector(partialTick).scale(distance));
        return level.clip(new ClipContext(eye, end, ClipContext.Block.OUTLINE,
                fluids ? ClipContext.Fluid.ANY : ClipContext.Fluid.NONE, this));
    }

    // ---- ticking and removal ----

    public void tick() { baseTick(); }

    public void baseTick() {
        // Only rider placement, the fire countdown and the invulnerability countdown run here;
        // with 40 fire ticks a non-immune entity on the server is hurt at 40 and 20. The game's
        // baseTick also handles water, lava, powder snow and portals, and places each rider from
        // that rider's own tick.
        for (Entity passenger : List.copyOf(passengers)) positionRider(passenger);
        if (remainingFireTicks > 0) {
            if (!level.isClientSide && !type.fireImmune() && remainingFireTicks % 20 == 0) hurt(damageSources().onFire(), 1.0F);
            remainingFireTicks--;
        }
        if (invulnerableTime > 0) invulnerableTime--;
    }

    public boolean isAlive() { return !isRemoved(); }

    public boolean isRemoved() { return removalReason != null; }

    public void remove(RemovalReason reason) { setRemoved(reason); }

    public void discard() { remove(RemovalReason.DISCARDED); }

    public void setRemoved(RemovalReason reason) {
        if (removalReason == null) removalReason = reason;
        if (reason.shouldDestroy()) {
            stopRiding();
            ejectPassengers();
        }
    }

    /** Whether the entity is written with its chunk (false once removed for good). */
    public boolean shouldBeSaved() { return removalReason == null || removalReason.shouldSave(); }

    // ---- damage and fire ----

    public boolean hurt(DamageSource source, float amount) {
        if (isInvulnerableTo(source)) return false;
        hurtMarked = true;
        return false;
    }

    public boolean isInvulnerableTo(DamageSource source) { return isRemoved() || invulnerable; }

    public boolean isInvulnerable() { return invulnerable; }

    public void setInvulnerable(boolean invulnerable) { this.invulnerable = invulnerable; }

    public boolean isPickable() { return false; }

    public boolean isPushable() { return false; }

    /**
     * Always false here, where the game compares scoreboard teams.
     */
    public boolean isAlliedTo(Entity other) { return false; }

    public boolean isSpectator() { return false; }

    public void igniteForSeconds(float seconds) { remainingFireTicks = Math.max(remainingFireTicks, Math.round(seconds * 20.0F)); }

    public void clearFire() { remainingFireTicks = 0; }

    public boolean isOnFire() { return remainingFireTicks > 0 && !type.fireImmune(); }

    public int getTicksFrozen() { return ticksFrozen; }

    public void setTicksFrozen(int ticks) { this.ticksFrozen = ticks; }

    public int getAirSupply() { return airSupply; }

    public void setAirSupply(int air) { this.airSupply = air; }

    // ---- flags ----

    /** Flag bits as the host numbers them: 1 shift, 3 sprint, 4 swim, 5 invisible, 6 glowing, 7 fall flying. */
    protected boolean getSharedFlag(int flag) { return (sharedFlags & 1 << flag) != 0; }

    protected void setSharedFlag(int flag, boolean set) {
        sharedFlags = (byte) (set ? sharedFlags | 1 << flag : sharedFlags & ~(1 << flag));
    }

    public void setSilent(boolean silent) { this.silent = silent; }

    public boolean isInvisible() { return getSharedFlag(5); }

    public void setInvisible(boolean invisible) { setSharedFlag(5, invisible); }

    public boolean hasGlowingTag() { return getSharedFlag(6); }

    public void setGlowingTag(boolean glowing) { setSharedFlag(6, glowing); }

    public boolean isShiftKeyDown() { return getSharedFlag(1); }

    public void setShiftKeyDown(boolean down) { setSharedFlag(1, down); }

    /**
     * The game checks for the crouching pose; here it is just the shift flag, so any entity with
     * shift down counts as crouching.
     */
    public boolean isCrouching() { return isShiftKeyDown(); }

    public boolean isSprinting() { return getSharedFlag(3); }

    public void setSprinting(boolean sprinting) { setSharedFlag(3, sprinting); }

    public void setSwimming(boolean swimming) { setSharedFlag(4, swimming); }

    // ---- riding ----

    public boolean startRiding(Entity vehicle) { return startRiding(vehicle, false); }

    public boolean startRiding(Entity vehicle, boolean force) {
        if (vehicle == this.vehicle || vehicle == this) return false;
        if (!force && (!canRide(vehicle) || !vehicle.canAddPassenger(this))) return false;
        if (isPassenger()) stopRiding();
        this.vehicle = vehicle;
        vehicle.addPassenger(this);
        return true;
    }

    protected boolean canRide(Entity vehicle) { return !isShiftKeyDown(); }

    protected boolean canAddPassenger(Entity passenger) { return passengers.isEmpty(); }

    protected void addPassenger(Entity passenger) {
        passengers.add(passenger);
        positionRider(passenger);
    }

    protected void removePassenger(Entity passenger) { passengers.remove(passenger); }

    public void stopRiding() {
        if (vehicle != null) {
            Entity old = vehicle;
            vehicle = null;
            old.removePassenger(this);
        }
    }

    public void ejectPassengers() {
        for (Entity passenger : List.copyOf(passengers)) passenger.stopRiding();
    }

    public void positionRider(Entity passenger) {
        Vec3 point = getPassengerAttachmentPoint(passenger, dimensions, 1.0F);
        passenger.setPos(position.x + point.x, position.y + point.y, position.z + point.z);
    }

    protected Vec3 getPassengerAttachmentPoint(Entity passenger, EntityDimensions dimensions, float scale) {
        return new Vec3(0.0, dimensions.height(), 0.0);
    }

    public List<Entity> getPassengers() { return List.copyOf(passengers); }

    @Nullable
    public Entity getFirstPassenger() { return passengers.isEmpty() ? null : passengers.get(0); }

    @Nullable
    public LivingEntity getControllingPassenger() { return null; }

    @Nullable
    public Entity getVehicle() { return vehicle; }

    public boolean isPassenger() { return vehicle != null; }

    public boolean isVehicle() { return !passengers.isEmpty(); }

    // ---- player contact ----

    /** A player's use (right click) on this entity. */
    public InteractionResult interact(Player player, InteractionHand hand) { return InteractionResult.PASS; }

    /** A player's box touched this entity (item pickup and the like). */
    public void playerTouch(Player player) { }

    // ---- drops ----

    @Nullable
    public ItemEntity spawnAtLocation(ItemLike item) { return spawnAtLocation(new ItemStack(item), 0.0F); }

    @Nullable
    public ItemEntity spawnAtLocation(ItemStack stack) { return spawnAtLocation(stack, 0.0F); }

    /** Drops the stack here; while drops are captured (at death) it is only collected. */
    @Nullable
    public ItemEntity spawnAtLocation(ItemStack stack, float yOffset) {
        if (stack.isEmpty() || level.isClientSide) return null;
        ItemEntity drop = new ItemEntity(level, getX(), getY() + yOffset, getZ(), stack);
        drop.setDefaultPickUpDelay();
        if (capturedDrops != null) capturedDrops.add(drop);
        else level.addFreshEntity(drop);
        return drop;
    }

    /** Forge's drop capture: a non-null list collects drops instead of adding them to the level. */
    @Nullable
    public List<ItemEntity> captureDrops(@Nullable List<ItemEntity> drops) {
        List<ItemEntity> old = capturedDrops;
        capturedDrops = drops;
        return old;
    }

    // ---- network and tracking ----

    /** The packet that makes this entity appear on clients (it only carries the entity here). */
    public Packet<ClientGamePacketListener> getAddEntityPacket(ServerEntity serverEntity) {
        return new AddEntityPacket(this, serverEntity);
    }

    public void startSeenByPlayer(ServerPlayer player) { }

    public void stopSeenByPlayer(ServerPlayer player) { }

    // ---- saving ----

    /** Writes this entity's state (without its type id) into the tag and returns it. */
    public CompoundTag saveWithoutId(CompoundTag tag) {
        // Unlike the game, no CustomName, Passengers or Tags entries are written, so a custom name
        // and riders do not survive a save and load, nor changeDimension, which copies the entity
        // through this method.
        tag.put("Pos", doubleList(position.x, position.y, position.z));
        tag.put("Motion", doubleList(deltaMovement.x, deltaMovement.y, deltaMovement.z));
        ListTag rotation = new ListTag();
        rotation.add(FloatTag.valueOf(yRot));
        rotation.add(FloatTag.valueOf(xRot));
        tag.put("Rotation", rotation);
        tag.putFloat("FallDistance", fallDistance);
        tag.putShort("Fire", (short) remainingFireTicks);
        tag.putShort("Air", (short) airSupply);
        tag.putBoolean("OnGround", onGround);
        tag.putBoolean("Invulnerable", invulnerable);
        tag.putUUID("UUID", uuid);
        if (customNameVisible) tag.putBoolean("CustomNameVisible", true);
        if (silent) tag.putBoolean("Silent", true);
        if (noGravity) tag.putBoolean("NoGravity", true);
        if (hasGlowingTag()) tag.putBoolean("Glowing", true);
        if (ticksFrozen > 0) tag.putInt("TicksFrozen", ticksFrozen);
        if (persistentData != null) tag.put("ForgeData", persistentData.copy());
        CompoundTag caps = serializeCaps(level.registryAccess());
        if (caps != null) tag.put("ForgeCaps", caps);
        addAdditionalSaveData(tag);
        return tag;
    }

    /** Reads the state written by {@link #saveWithoutId}. */
    public void load(CompoundTag tag) {
        ListTag pos = tag.getList("Pos", Tag.TAG_DOUBLE);
        ListTag motion = tag.getList("Motion", Tag.TAG_DOUBLE);
        ListTag rotation = tag.getList("Rotation", Tag.TAG_FLOAT);
        if (motion.size() == 3) setDeltaMovement(motion.getDouble(0), motion.getDouble(1), motion.getDouble(2));
        if (rotation.size() == 2) {
            setYRot(rotation.getFloat(0));
            setXRot(rotation.getFloat(1));
        }
        if (pos.size() == 3) setPos(pos.getDouble(0), pos.getDouble(1), pos.getDouble(2));
        setOldPosAndRot();
        fallDistance = tag.getFloat("FallDistance");
        remainingFireTicks = tag.getShort("Fire");
        if (tag.contains("Air")) airSupply = tag.getShort("Air");
        onGround = tag.getBoolean("OnGround");
        invulnerable = tag.getBoolean("Invulnerable");
        if (tag.hasUUID("UUID")) uuid = tag.getUUID("UUID");
        customNameVisible = tag.getBoolean("CustomNameVisible");
        silent = tag.getBoolean("Silent");
        noGravity = tag.getBoolean("NoGravity");
        setGlowingTag(tag.getBoolean("Glowing"));
        ticksFrozen = tag.getInt("TicksFrozen");
        if (tag.contains("ForgeData", Tag.TAG_COMPOUND)) persistentData = tag.getCompound("ForgeData").copy();
        if (tag.contains("ForgeCaps", Tag.TAG_COMPOUND)) deserializeCaps(level.registryAccess(), tag.getCompound("ForgeCaps"));
        readAdditionalSaveData(tag);
    }

    private static ListTag doubleList(double... values) {
        ListTag list = new ListTag();
        for (double value : values) list.add(DoubleTag.valueOf(value));
        return list;
    }

    @Override
    public String toString() {
        return getClass().getSimpleName() + "[id=" + id + ", x=" + position.x + ", y=" + position.y + ", z=" + position.z + "]";
    }

    /** Spawn packet for an entity (the host's ClientboundAddEntityPacket is not in the stand-in). */
    public record AddEntityPacket(Entity entity, ServerEntity serverEntity) implements Packet<ClientGamePacketListener> { }

    public enum RemovalReason {
        KILLED(true, false),
        DISCARDED(true, false),
        UNLOADED_TO_CHUNK(false, true),
        UNLOADED_WITH_PLAYER(false, false),
        CHANGED_DIMENSION(false, false);

        private final boolean destroy;
        private final boolean save;

        RemovalReason(boolean destroy, boolean save) {
            this.destroy = destroy;
            this.save = save;
        }

        public boolean shouldDestroy() { return destroy; }

        public boolean shouldSave() { return save; }
    }
}
