/*
 * Checks the tailed beast in two ways. The first test uses a Shukaku spawn egg on a ground block,
 * lets the beast fight a Warden for set numbers of ticks, and looks at its dash, its bijuu bombs
 * and its private boss bar through reflection. The second test changes the type of a bare entity,
 * round-trips it through NBT without its dash cooldown, and compares a fighting copy with a copy
 * that is being sealed. The foe helper sets up the Warden targets, and freshWorld at the end of
 * each test clears what was spawned.
 */
package com.selsania.fantasydna.entity;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.selsania.fantasydna.bijuu.BeastGame;
import com.selsania.fantasydna.bijuu.BijuuSize;
import com.selsania.fantasydna.bijuu.BijuuType;
import com.selsania.fantasydna.registry.ModEntities;
import com.selsania.fantasydna.registry.ModItems;

import java.lang.reflect.Field;
import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.level.ServerBossEvent;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.monster.warden.Warden;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.context.UseOnContext;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.Vec3;

import org.junit.jupiter.api.Test;

/** Job 23: a bijuu spawn egg spawns a tailed beast that fights with dashes and bombs under a boss bar. */
class BijuuEntityTest extends BeastGame {
    /**
     * Spans x 20 to 60 around the egg target at (40, 63, 14), so the dashing beast and the bombs
     * it throws stay inside every query box in the first test.
     */
    private static final AABB ARENA = new AABB(20, 50, -20, 60, 80, 40);

    @Test
    void spawnEggSpawnsABeastThatDashesBombsAndShowsABossBar() throws ReflectiveOperationException {
        freshPlayer();
        freshWorld();
        ItemStack eggs = new ItemStack(ModItems.SHUKAKU_SPAWN_EGG.get(), 2);
        player().setItemInHand(InteractionHand.MAIN_HAND, eggs);
        BlockPos ground = new BlockPos(40, 63, 14);
        // The egg is used on the top face of the ground block, and the beast appears centred on
        // the block above, at (40.5, 64, 14.5).
        InteractionResult result = eggs.getItem().useOn(new UseOnContext(player(), InteractionHand.MAIN_HAND,
                new BlockHitResult(Vec3.atCenterOf(ground), Direction.UP, ground, false)));

        // CONSUME with one egg left of two shows that a single use spends a single egg.
        assertEquals(InteractionResult.CONSUME, result);
        assertEquals(1, eggs.getCount());
        List<BijuuEntity> beasts = level().getEntitiesOfClass(BijuuEntity.class, ARENA);
        assertEquals(1, beasts.size());
        BijuuEntity beast = beasts.get(0);
        assertEquals(BijuuType.SHUKAKU, beast.getBijuuType());
        assertEquals(900.0F, beast.getMaxHealth());
        assertEquals(new Vec3(40.5, 64, 14.5), beast.position());

        // The host's AI picks the target and starts tracking the beast for the nearby player.
        Warden foe = foe(40.5, 2.5);
        beast.setTarget(foe);
        // Called directly so the player is added to the boss bar, as tracking by a player would
        // do.
        beast.startSeenByPlayer(player());

        // At 110 ticks the dash has already hit and carried the beast below z 10 toward the foe,
        // while no bomb is out yet; 320 more ticks let a bomb fly.
        GAME.tick(110);
        assertTrue(foe.getHealth() < foe.getMaxHealth(), "the dash hits");
        assertTrue(beast.getZ() < 10, "the dash carries the beast: " + beast.getZ());
        assertTrue(level().getEntitiesOfClass(RasenshurikenEntity.class, ARENA).isEmpty());
        GAME.tick(320);
        assertTrue(level().getEntitiesOfClass(RasenshurikenEntity.class, ARENA).stream()
                .anyMatch(RasenshurikenEntity::isBijuuBomb), "a bijuu bomb flies");

        // 300 magic damage out of 900 pushes the bar under full. The tick lets the bar pick up the
        // new health, and the field is private, so it is read by reflection.
        beast.hurt(level().damageSources().magic(), 300);
        GAME.tick();
        Field field = BijuuEntity.class.getDeclaredField("bossBar");
        field.setAccessible(true);
        ServerBossEvent bossBar = (ServerBossEvent) field.get(beast);
        assertTrue(bossBar.getPlayers().contains(player()));
        assertEquals("Shukaku", bossBar.getName().getString());
        assertEquals(beast.getHealth() / beast.getMaxHealth(), bossBar.getProgress(), 1e-6);
        assertTrue(bossBar.getProgress() < 1.0F);
        freshWorld();
    }

    @Test
    void aTypeChangeKeepsTheHealthShareAndALoadedBeastRebuildsItsTypeAndCooldowns() {
        freshPlayer();
        freshWorld();
        BijuuEntity beast = ModEntities.BIJUU.get().create(level());
        beast.setBijuuType(BijuuType.SHUKAKU);
        // 450 of Shukaku's 900 is half. After the change Chomei holds 475, the same half, which
        // implies a 950 maximum.
        beast.setHealth(450);
        beast.setBijuuType(BijuuType.CHOMEI);
        assertEquals(475.0F, beast.getHealth());
        CompoundTag saved = beast.saveWithoutId(new CompoundTag());
        // Removing DashCooldown tests the default a loaded beast falls back to.
        saved.remove("DashCooldown");

        // Two copies of the saved flying beast face a foe; the one being sealed neither dashes nor takes harm.
        BijuuEntity fighter = loaded(saved, 40.5);
        BijuuEntity sealed = loaded(saved, -39.5);
        assertEquals(BijuuType.CHOMEI, fighter.getBijuuType());
        assertTrue(fighter.isNoGravity());
        assertEquals(BijuuSize.CHOMEI.bodyWidth(), fighter.getBbWidth(), 1e-4);
        Warden first = foe(fighter);
        Warden second = foe(sealed);
        sealed.beginAnimatedDespawn();
        assertFalse(sealed.hurt(level().damageSources().magic(), 50));
        // 19 ticks leave the fighter's foe at its full 500, while 29 let the dash land, so a
        // missing cooldown waits at least 20 ticks. Within that span the sealed beast refused
        // harm, never hit its foe and was removed.
        GAME.tick(19);
        assertEquals(500.0F, first.getHealth(), "a missing dash cooldown is at least one second");
        assertFalse(sealed.isRemoved());
        GAME.tick(10);
        assertTrue(first.getHealth() < 500.0F);
        assertEquals(500.0F, second.getHealth());
        assertTrue(sealed.isRemoved());
        freshWorld();
    }

    private static BijuuEntity loaded(CompoundTag saved, double x) {
        BijuuEntity beast = ModEntities.BIJUU.get().create(level());
        beast.load(saved);
        beast.setUUID(java.util.UUID.randomUUID());
        beast.moveTo(x, 64, 14.5, 0, 0);
        level().addFreshEntity(beast);
        return beast;
    }

    private static Warden foe(BijuuEntity beast) {
        Warden foe = foe(beast.getX(), 2.5);
        beast.setTarget(foe);
        return foe;
    }
}
