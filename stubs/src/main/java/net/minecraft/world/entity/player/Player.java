// Stand-in for the host (Minecraft): a plain replacement that lets the mod compile and run; not the host's code.
package net.minecraft.world.entity.player;

import net.minecraft.world.item.ItemCooldowns;

import com.mojang.authlib.GameProfile;
import java.util.ArrayList;
import java.util.List;
import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.tags.DamageTypeTags;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.ai.attributes.DefaultAttributes;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.event.entity.item.ItemTossEvent;
import net.minecraftforge.event.entity.player.AttackEntityEvent;
import org.jetbrains.annotations.Nullable;

/**
 * A player: account, inventory, abilities and the messages it was sent (kept in order, see
 * {@link #getReceivedMessages}). Its tick posts TickEvent.PlayerTickEvent before and after the
 * living tick.
 */
public abstract class Player extends LivingEntity {
    static {
        DefaultAttributes.put(EntityType.PLAYER, createAttributes().build());
    }

    private final Inventory inventory = new Inventory(this);
    private final Abilities abilities = new Abilities();
    private final ItemCooldowns cooldowns = new ItemCooldowns();
    private final GameProfile gameProfile;
    private final List<Component> receivedMessages = new ArrayList<>();
    protected int attackStrengthTicker;
    /** The skin layers shown, one bit per part; a new player shows them all. */
    private int shownModelParts = -1;

    public Player(Level level, BlockPos pos, float yRot, GameProfile gameProfile) {
        super(EntityType.PLAYER, level);
        this.gameProfile = gameProfile;
        setUUID(gameProfile.getId());
        moveTo(pos.getX() + 0.5, pos.getY(), pos.getZ() + 0.5, yRot, 0.0F);
    }

    public ItemCooldowns getCooldowns() {
        return cooldowns;
    }

    public static AttributeSupplier.Builder createAttributes() {
        return LivingEntity.createLivingAttributes()
                .add(Attributes.ATTACK_DAMAGE, 1.0)
                .add(Attributes.MOVEMENT_SPEED, 0.1);
    }

    @Override
    protected void defineSynchedData(SynchedEntityData.Builder builder) {
    }

    public boolean isModelPartShown(PlayerModelPart part) {
        return (shownModelParts & part.getMask()) == part.getMask();
    }

    public GameProfile getGameProfile() {
        return gameProfile;
    }

    @Override
    public Component getName() {
        return Component.literal(gameProfile.getName());
    }

    public Inventory getInventory() {
        return inventory;
    }

    public Abilities getAbilities() {
        return abilities;
    }

    /** Tells the client about changed abilities; the stand-in's sides share no connection to send on. */
    public void onUpdateAbilities() {
    }

    public boolean isCreative() {
        return abilities.instabuild;
    }

    // ---- messages ----

    public void sendSystemMessage(Component message) {
        receivedMessages.add(message);
    }

    /** A chat line, or a line above the hotbar when actionBar is set; both are kept. */
    public void displayClientMessage(Component message, boolean actionBar) {
        receivedMessages.add(message);
    }

    /** Every message sent to this player, oldest first. */
    public List<Component> getReceivedMessages() {
        return receivedMessages;
    }

    // ---- equipment and items ----

    @Override
    public ItemStack getItemBySlot(EquipmentSlot slot) {
        return switch (slot) {
            case MAINHAND -> inventory.getSelected();
            case OFFHAND -> inventory.offhand.get(0);
            case FEET, LEGS, CHEST, HEAD -> inventory.armor.get(armorIndex(slot));
            default -> ItemStack.EMPTY;
        };
    }

    @Override
    public void setItemSlot(EquipmentSlot slot, ItemStack stack) {
        switch (slot) {
            case MAINHAND -> inventory.items.set(inventory.selected, stack);
            case OFFHAND -> inventory.offhand.set(0, stack);
            case FEET, LEGS, CHEST, HEAD -> inventory.armor.set(armorIndex(slot), stack);
            default -> { }
        }
    }

    private static int armorIndex(EquipmentSlot slot) {
        return switch (slot) {
            case FEET -> 0;
            case LEGS -> 1;
            case CHEST -> 2;
            default -> 3;
        };
    }

    public boolean addItem(ItemStack stack) {
        return inventory.add(stack);
    }

    /**
     * Throws the stack from the eyes along the look; posts ItemTossEvent (cancel: nothing is thrown).
     * On the server the item entity joins the level.
     */
    @Nullable
    public ItemEntity drop(ItemStack stack, boolean includeThrowerName) {
        if (stack.isEmpty()) return null;
        ItemEntity item = new ItemEntity(level(), getX(), getEyeY() - 0.3, getZ(), stack);
        item.setPickUpDelay(40);
        item.setDeltaMovement(getLookAngle().scale(0.3));
        if (MinecraftForge.EVENT_BUS.post(new ItemTossEvent(item, this))) return null;
        if (!level().isClientSide) level().addFreshEntity(item);
        return item;
    }

    // ---- combat ----

    /**
     * Posts AttackEntityEvent (cancel: no attack), then hits with the attack damage attribute; a hit
     * living target also gets the held item's hurtEnemy.
     */
    public void attack(Entity target) {
        if (MinecraftForge.EVENT_BUS.post(new AttackEntityEvent(this, target))) return;
        if (target.hurt(damageSources().playerAttack(this), (float) getAttributeValue(Attributes.ATTACK_DAMAGE))) {
            setLastHurtMob(target);
            ItemStack weapon = getMainHandItem();
            if (target instanceof LivingEntity living && !weapon.isEmpty()) weapon.getItem().hurtEnemy(weapon, living, this);
        }
        resetAttackStrengthTicker();
    }

    public void resetAttackStrengthTicker() {
        attackStrengthTicker = 0;
    }

    /** A raised shield is knocked down: the player stops using it. */
    public void disableShield() {
        if (!isBlocking()) return;
        stopUsingItem();
    }

    @Override
    public boolean isInvulnerableTo(DamageSource source) {
        return super.isInvulnerableTo(source)
                || abilities.invulnerable && !source.is(DamageTypeTags.BYPASSES_INVULNERABILITY);
    }

    // ---- elytra flight ----

    public void startFallFlying() {
        setSharedFlag(7, true);
    }

    public void stopFallFlying() {
        setSharedFlag(7, false);
    }

    // ---- ticking ----

    @Override
    public void tick() {
        MinecraftForge.EVENT_BUS.post(new TickEvent.PlayerTickEvent(TickEvent.Phase.START, this));
        super.tick();
        if (!level().isClientSide && isAlive()) {
            // Entities the player walks into are touched: dropped items are picked up.
            for (Entity touched : level().getEntities(this, getBoundingBox().inflate(1.0, 0.5, 1.0))) touched.playerTouch(this);
        }
        inventory.tick();
        cooldowns.tick();
        attackStrengthTicker++;
        MinecraftForge.EVENT_BUS.post(new TickEvent.PlayerTickEvent(TickEvent.Phase.END, this));
    }
}
