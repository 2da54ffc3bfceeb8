package com.selsania.fantasydna.item;

import com.selsania.fantasydna.ModGame;
import com.selsania.fantasydna.capability.DnaTrait;
import com.selsania.fantasydna.registry.ModGameRules;

import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import net.minecraft.core.BlockPos;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.animal.IronGolem;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

import org.junit.jupiter.api.AfterEach;

/** Helpers for the weapon tests: charging an item, targets, a wall ahead, what the player carries. */
abstract class WeaponGame extends ModGame {

    /** Right-click with the main hand item, hold it for the ticks (the player ticks it), let go. */
    static void charge(int ticks) {
        use(player().getMainHandItem());
        GAME.tick(ticks);
        player().releaseUsingItem();
    }

    static void tanri(int level) {
        dna().addTrait(DnaTrait.TANRI);
        dna().setLevel(DnaTrait.TANRI, level);
    }

    static int count(Item item) {
        int count = 0;
        for (int slot = 0; slot < player().getInventory().getContainerSize(); slot++) {
            ItemStack stack = player().getInventory().getItem(slot);
            if (stack.is(item)) count += stack.getCount();
        }
        return count;
    }

    static boolean carries(Item item) { return count(item) > 0; }

    static void emptyInventory() {
        for (int slot = 0; slot < player().getInventory().getContainerSize(); slot++) {
            player().getInventory().setItem(slot, ItemStack.EMPTY);
        }
    }

    static <T extends Entity> List<T> around(Class<T> type) {
        return level().getEntitiesOfClass(type, new AABB(-300, -64, -300, 300, 400, 300));
    }

    /** A still target in front of the player (who looks along +Z). */
    static IronGolem golem(double z) {
        IronGolem golem = new IronGolem(EntityType.IRON_GOLEM, level());
        golem.setPos(0.5, 64.0, z);
        level().addFreshEntity(golem);
        return golem;
    }

    static void tickUntil(BooleanSupplier done) {
        for (int i = 0; i < 100 && !done.getAsBoolean(); i++) GAME.tick();
    }

    /** Health the player loses to a blow of 12 from the source (the player stands fast). */
    static float lossTo(DamageSource source) {
        player().setHealth(player().getMaxHealth());
        player().invulnerableTime = 0;
        player().hurt(source, 12.0F);
        player().setDeltaMovement(Vec3.ZERO);
        return player().getMaxHealth() - player().getHealth();
    }

    static void griefing(boolean on) {
        level().getGameRules().getRule(ModGameRules.DNA_GRIEFING).set(on, GAME.server);
    }

    private static final List<Integer> WALLS = new ArrayList<>();

    /** A 7x7 stone wall across the player's view at the given z, taken down after the test. */
    static void wall(int z) {
        WALLS.add(z);
        fill(z, Blocks.STONE.defaultBlockState());
    }

    private static void fill(int z, BlockState state) {
        for (int x = -3; x <= 3; x++) {
            for (int y = 61; y <= 67; y++) level().setBlock(new BlockPos(x, y, z), state, 3);
        }
    }

    @AfterEach
    void tidy() {
        WALLS.forEach(z -> fill(z, Blocks.AIR.defaultBlockState()));
        WALLS.clear();
        griefing(true);
    }
}
