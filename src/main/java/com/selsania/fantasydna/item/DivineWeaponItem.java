/*
 * A netherite-tier axe that also mines and drops pickaxe and shovel blocks, with its behaviour
 * chosen by a DivineWeaponType. Right-click binds the weapon to the player's Dna data and refuses
 * players whose data lacks Tanri DNA. For worthy players it marks the stack as either a throw
 * charge or, when sneaking with Mjolnir or Stormbreaker, a flight charge. releaseUsing reads and
 * clears that mark, then either launches the player upward or spawns a ThrownMjolnirEntity
 * carrying a one-item copy of the stack. Melee hits freeze the target for the Leviathan axe and
 * pin it in place with sparks for the other two types. inventoryTick rebinds the weapon on the
 * server each tick while it sits in a player's inventory.
 */
package com.selsania.fantasydna.item;

import com.selsania.fantasydna.capability.Dna;
import com.selsania.fantasydna.capability.PlayerDna;
import com.selsania.fantasydna.core.SoundCompat;
import com.selsania.fantasydna.entity.ThrownMjolnirEntity;
import com.selsania.fantasydna.event.DnaGameplayEvents;
import com.selsania.fantasydna.network.ModNetwork;
import com.selsania.fantasydna.registry.ModEntities;

import java.util.List;

import net.minecraft.ChatFormatting;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.tags.BlockTags;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResultHolder;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.AxeItem;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Tiers;
import net.minecraft.world.item.TooltipFlag;
import net.minecraft.world.item.UseAnim;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.common.ToolAction;
import net.minecraftforge.common.ToolActions;

public class DivineWeaponItem extends AxeItem {
    private final DivineWeaponType weaponType;
    /**
     * Lazily computed spin flag, where null means the registry has not been consulted yet. It
     * lives on the item singleton, so it is shared by every stack of this item.
     */
    private Boolean spinCache;

    public DivineWeaponItem(DivineWeaponType weaponType, Properties props) {
        // The type supplies the attack bonus and speed, for example MJOLNIR passes 12 and -3.0F,
        // so each registered item gets its own damage profile on the same tier.
        super(Tiers.NETHERITE, props.fireResistant()
                .attributes(AxeItem.createAttributes(Tiers.NETHERITE, weaponType.attackBonus(), weaponType.attackSpeed())));
        this.weaponType = weaponType;
    }

    @Override
    public float getDestroySpeed(ItemStack stack, BlockState state) {
        // Any block in one of the three mineable tags is dug at the full tier speed, so stone and
        // dirt break as fast as wood.
        if (state.is(BlockTags.MINEABLE_WITH_AXE) || state.is(BlockTags.MINEABLE_WITH_PICKAXE)
                || state.is(BlockTags.MINEABLE_WITH_SHOVEL)) {
            return getTier().getSpeed();
        }
        return super.getDestroySpeed(stack, state);
    }

    @Override
    public boolean isCorrectToolForDrops(ItemStack stack, BlockState state) {
        if (state.is(BlockTags.MINEABLE_WITH_PICKAXE) || state.is(BlockTags.MINEABLE_WITH_AXE)
                || state.is(BlockTags.MINEABLE_WITH_SHOVEL)) {
            // Inside those tags, drops depend only on the tier's incorrect-blocks tag, not on
            // which tool the tag was written for.
            return !state.is(getTier().getIncorrectBlocksForDrops());
        }
        return super.isCorrectToolForDrops(stack, state);
    }

    @Override
    public boolean canPerformAction(ItemStack stack, ToolAction action) {
        // Reporting every default axe, pickaxe and shovel action lets Forge treat the item as all
        // three tools.
        return ToolActions.DEFAULT_AXE_ACTIONS.contains(action)
                || ToolActions.DEFAULT_PICKAXE_ACTIONS.contains(action)
                || ToolActions.DEFAULT_SHOVEL_ACTIONS.contains(action);
    }

    public DivineWeaponType weaponType() {
        return weaponType;
    }

    @Override
    public boolean hurtEnemy(ItemStack stack, LivingEntity target, LivingEntity attacker) {
        // Effects run only against server-side targets; on the client the call goes straight to
        // super.
        if (target.level() instanceof ServerLevel level) {
            if (weaponType == DivineWeaponType.LEVIATHAN_AXE) {
                // Keeps the larger freeze value, so a hit never shortens an existing freeze below
                // 160 ticks.
                target.setTicksFrozen(Math.max(target.getTicksFrozen(), 160));
                target.addEffect(new MobEffectInstance(MobEffects.MOVEMENT_SLOWDOWN, 60, 2, false, true));
                target.hurt(attacker.damageSources().freeze(), 3.0F);
                level.sendParticles(ParticleTypes.SNOWFLAKE, target.getX(), target.getY() + target.getBbHeight() * 0.6, target.getZ(), 18, 0.3, 0.4, 0.3, 0.04);
                level.playSound(null, target.blockPosition(), SoundEvents.GLASS_BREAK, SoundSource.PLAYERS, 0.6F, 1.4F);
            } else {
                // The target's velocity is zeroed and hurtMarked is set so the change reaches
                // clients. The 2-tick amplifier-9 slowness and mining fatigue then hold the target
                // still for a moment.
                target.setDeltaMovement(Vec3.ZERO);
                target.hurtMarked = true;
                target.addEffect(new MobEffectInstance(MobEffects.MOVEMENT_SLOWDOWN, 2, 9, false, false));
                target.addEffect(new MobEffectInstance(MobEffects.DIG_SLOWDOWN, 2, 9, false, false));
                level.sendParticles(ParticleTypes.ELECTRIC_SPARK, target.getX(), target.getY() + target.getBbHeight() * 0.6, target.getZ(), 20, 0.3, 0.4, 0.3, 0.25);
                level.playSound(null, target.blockPosition(), SoundEvents.LIGHTNING_BOLT_IMPACT, SoundSource.PLAYERS, 0.45F, 1.8F);
            }
        }
        return super.hurtEnemy(stack, target, attacker);
    }

    @Override
    public InteractionResultHolder<ItemStack> use(Level level, Player player, InteractionHand hand) {
        ItemStack stack = player.getItemInHand(hand);
        // Binding happens before the worthiness check, so even a player who is refused still gets
        // bound.
        bind(player);
        if (!isUsableBy(player)) {
            player.displayClientMessage(Component.translatable("message.fantasydna.mjolnir_unworthy")
                    .withStyle(ChatFormatting.RED), true);
            return InteractionResultHolder.fail(stack);
        }
        // The mode is fixed at the start of use and stored on the stack for releaseUsing. The
        // Leviathan axe always throws because canFlyWithWeapon is false for it.
        WeaponCharge.set(stack, player.isShiftKeyDown() && canFlyWithWeapon() ? WeaponCharge.ALTERNATE : WeaponCharge.THROW);
        player.startUsingItem(hand);
        return InteractionResultHolder.consume(stack);
    }

    @Override
    public void onUseTick(Level level, LivingEntity entity, ItemStack stack, int remainingUseDuration) {
        // Only flight charges get per-tick feedback; throw charges stay silent.
        if (!canFlyWithWeapon() || !WeaponCharge.isAlternate(stack)) {
            return;
        }
        // Uses the player's tickCount, so the sound and sparks fire every fourth tick, five times
        // a second.
        if (!level.isClientSide && entity instanceof ServerPlayer player && player.tickCount % 4 == 0) {
            level.playSound(null, player.blockPosition(), SoundEvents.AMETHYST_BLOCK_RESONATE, SoundSource.PLAYERS, 0.25F, 0.55F);
            player.serverLevel().sendParticles(ParticleTypes.ELECTRIC_SPARK, player.getX(), player.getY() + 0.1, player.getZ(), 12, 0.7, 0.05, 0.7, 0.02);
        }
    }

    @Override
    public void releaseUsing(ItemStack stack, Level level, LivingEntity entity, int timeLeft) {
        if (level.isClientSide || !(entity instanceof ServerPlayer player)) {
            return;
        }
        // The mark is read and then cleared before any branch or early return, so a cancelled
        // charge cannot leak its mode into the next use.
        boolean flight = WeaponCharge.isAlternate(stack);
        WeaponCharge.clear(stack);
        if (flight && canFlyWithWeapon()) {
            // Ticks held, because timeLeft counts down from the 72000 returned by getUseDuration.
            int charged = getUseDuration(stack, entity) - timeLeft;
            // Releasing after fewer than 8 ticks does nothing. Worthiness is checked again because
            // the DNA may have changed during the charge.
            if (charged < 8 || !isUsableBy(player)) {
                return;
            }
            Dna.get(player).ifPresent(d -> d.setMjolnirFlightActive(true));
            Vec3 look = player.getLookAngle().normalize();
            // Worked examples: 8 ticks gives 1.05 + 8/28 ≈ 1.34, 25 ticks gives ≈ 1.94, and 26 or
            // more ticks hit the 1.95 cap.
            double lift = Math.min(1.95, 1.05 + charged / 28.0);
            // Only the horizontal part of the look vector is used, scaled by 0.22, so the climb
            // comes entirely from lift even when looking down.
            Vec3 launch = new Vec3(look.x * 0.22, lift, look.z * 0.22);
            player.setDeltaMovement(launch);
            // Marks the motion for sending, otherwise the client would not see the server-side
            // launch.
            player.hurtMarked = true;
            // Clears accumulated fall distance and adds 35 ticks of slow falling so the launch
            // does not end in fall damage.
            player.fallDistance = 0.0F;
            player.addEffect(new MobEffectInstance(MobEffects.SLOW_FALLING, 35, 0, false, false));
            player.addEffect(new MobEffectInstance(MobEffects.MOVEMENT_SPEED, 120, 2, false, false));
            Dna.get(player).ifPresent(data -> {
                data.setMjolnirFlightActive(true);
                // Passes a grace value of 10 to DnaGameplayEvents, then syncs the updated data to
                // the client through ModNetwork.
                DnaGameplayEvents.grantWeaponFlightGrace(player, 10);
                ModNetwork.sync(player);
            });
            level.playSound(null, player.blockPosition(), SoundEvents.LIGHTNING_BOLT_THUNDER, SoundSource.PLAYERS, 0.75F, 1.45F);
            player.serverLevel().sendParticles(ParticleTypes.ELECTRIC_SPARK, player.getX(), player.getY() + 0.6, player.getZ(), 40, 0.75, 0.2, 0.75, 0.08);
            player.serverLevel().sendParticles(ParticleTypes.CLOUD, player.getX(), player.getY() + 0.35, player.getZ(), 18, 0.45, 0.12, 0.45, 0.05);
            return;
        }
        // Throw charges, and flight marks on a weapon that cannot fly, both end up here.
        throwWeapon(stack, level, player, timeLeft);
    }

    @Override
    public int getUseDuration(ItemStack stack, LivingEntity entity) {
        // 72000 ticks is an hour, so the charge effectively lasts until the player releases.
        return 72000;
    }

    @Override
    public UseAnim getUseAnimation(ItemStack stack) {
        // Spinning weapons use no vanilla use animation; the others are held like a trident.
        return spinsInHand() ? UseAnim.NONE : UseAnim.SPEAR;
    }

    private void throwWeapon(ItemStack stack, Level level, ServerPlayer player, int timeLeft) {
        // Same held-ticks formula as the flight branch, but with WeaponCharge.MIN_THROW_CHARGE as
        // the threshold.
        int charged = getUseDuration(stack, player) - timeLeft;
        if (charged < WeaponCharge.MIN_THROW_CHARGE || !isUsableBy(player)) {
            return;
        }
        // The entity gets a one-item copy and the held stack is shrunk afterwards, so a single
        // weapon leaves the hand and travels with the projectile.
        ThrownMjolnirEntity thrown = new ThrownMjolnirEntity(ModEntities.THROWN_MJOLNIR.get(),
                level, player, stack.copyWithCount(1));
        // Speed 2.15 with zero inaccuracy sends it straight along the player's aim.
        thrown.shootFromRotation(player, player.getXRot(), player.getYRot(), 0.0F, 2.15F, 0.0F);
        level.addFreshEntity(thrown);
        stack.shrink(1);
        // The Leviathan axe throws at pitch 1.3, the thunder weapons at 0.75.
        level.playSound(null, player.blockPosition(),
                SoundCompat.ev(SoundEvents.TRIDENT_THROW),
                SoundSource.PLAYERS, 0.9F, weaponType == DivineWeaponType.LEVIATHAN_AXE ? 1.3F : 0.75F);
    }

    public boolean spinsInHand() {
        // Registry id lookup is cached after the first call
        if (spinCache == null) {
            String id = BuiltInRegistries.ITEM.getKey(this).getPath();
            // Only the registry paths "mjolnir" and "mjolnir_gow" spin; Stormbreaker, despite
            // sharing a type, does not.
            spinCache = id.equals("mjolnir") || id.equals("mjolnir_gow");
        }
        return spinCache;
    }

    @Override
    public void inventoryTick(ItemStack stack, Level level, Entity entity, int slot, boolean selected) {
        super.inventoryTick(stack, level, entity, slot, selected);
        // Runs on the server for any player carrying the weapon in any slot, so binding does not
        // depend on selection.
        if (!level.isClientSide && entity instanceof Player player) {
            bind(player);
        }
    }

    protected boolean isUsableBy(Player player) {
        // A player with no Dna data counts as unworthy.
        return Dna.get(player).map(PlayerDna::hasTanriDna).orElse(false);
    }

    public boolean canFlyWithWeapon() {
        return weaponType == DivineWeaponType.MJOLNIR || weaponType == DivineWeaponType.STORMBREAKER;
    }

    protected void bind(Player player) {
        Dna.get(player).ifPresent(data -> {
            switch (weaponType) {
                case MJOLNIR, STORMBREAKER ->
                        data.bindThunder(BuiltInRegistries.ITEM.getKey(this).getPath());
                case LEVIATHAN_AXE -> data.bindLeviathanAxe();
            }
        });
    }

    @Override
    public void appendHoverText(ItemStack stack, TooltipContext level, List<Component> tooltip, TooltipFlag flag) {
        // All three types show the same two tooltip lines.
        tooltip.add(Component.translatable("tooltip.fantasydna.divine_weapon_1").withStyle(ChatFormatting.GOLD));
        tooltip.add(Component.translatable("tooltip.fantasydna.divine_weapon_2").withStyle(ChatFormatting.GRAY));
    }
}
