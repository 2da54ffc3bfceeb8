/*
 * Exercises the thunder-bonded weapons through the shared simulated game. Each test resets the
 * player and world, gives a weapon, and drives it with use, charge, ticks and client key presses.
 * It then checks level entities, the inventory, server DNA state and its ClientDnaData mirror.
 * Order inside each test matters: the rank set through tanri before a charge decides whether a
 * throw or flight happens. Recall and the flight toggle act on whatever an earlier throw or bind
 * left behind. Holding shift during a charge launches the player upward instead of throwing.
 */
package com.selsania.fantasydna.item;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.selsania.fantasydna.capability.DnaTrait;
import com.selsania.fantasydna.client.ClientDnaData;
import com.selsania.fantasydna.client.ClientEvents;
import com.selsania.fantasydna.entity.ThrownMjolnirEntity;
import com.selsania.fantasydna.entity.WorthyMjolnirItemEntity;
import com.selsania.fantasydna.registry.ModItems;

import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.animal.IronGolem;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.Blocks;

import org.junit.jupiter.api.Test;

/** Jobs 28 and 29: Mjolnir, Mjolnir GoW, Stormbreaker and the Leviathan Axe. */
class DivineWeaponTest extends WeaponGame {

    @Test
    void mjolnirBindsThrowsRecallsAndFliesForTheWorthy() {
        freshPlayer();
        freshWorld();
        give(new ItemStack(ModItems.MJOLNIR.get()));
        // With no rank set, using the hammer starts no charge and sends the unworthy message
        // instead.
        use(player().getMainHandItem());
        assertFalse(player().isUsingItem());
        assertTrue(messages().contains("You are not worthy."));

        // Rank 5 is what lets the later flight toggle work. A charge of 12 is long enough to
        // throw, while the fourth test shows 9 is not.
        tanri(5);
        charge(12);
        List<ThrownMjolnirEntity> thrown = around(ThrownMjolnirEntity.class);
        assertEquals(1, thrown.size());
        assertTrue(thrown.get(0).getItem().is(ModItems.MJOLNIR.get()));
        assertFalse(carries(ModItems.MJOLNIR.get()));
        assertTrue(dna().isMjolnirBound());
        // The throw travels along +z, and four ticks carry it past z 8.
        GAME.tick(4);
        assertTrue(thrown.get(0).getZ() > 8);

        press(ClientEvents.RECALL_MJOLNIR);
        // Recall is asynchronous, so the test ticks until the entity is removed before checking
        // that the hammer is back in the inventory.
        tickUntil(() -> thrown.get(0).isRemoved());
        assertTrue(thrown.get(0).isRemoved() && carries(ModItems.MJOLNIR.get()));

        press(ClientEvents.TOGGLE_FLIGHT);
        // One key press updates both the server DNA and the client copy, with no tick in between.
        assertTrue(dna().isMjolnirFlightActive() && ClientDnaData.get().isMjolnirFlightActive());
        GAME.tick(3);
        assertTrue(player().isFallFlying() && player().getDeltaMovement().length() > 1.1);
        press(ClientEvents.TOGGLE_FLIGHT);
        assertFalse(ClientDnaData.get().isMjolnirFlightActive());
        // Holding shift turns a charge of 14 into an upward launch with y velocity above 1.4, and
        // this also switches flight back on.
        player().setShiftKeyDown(true);
        charge(14);
        player().setShiftKeyDown(false);
        assertTrue(dna().isMjolnirFlightActive() && player().getDeltaMovement().y > 1.4);

        // Stormbreaker binds the thunder bond to itself; R hands the bound one back when none is carried.
        emptyInventory();
        give(new ItemStack(ModItems.STORMBREAKER.get()));
        use(player().getMainHandItem());
        player().stopUsingItem();
        assertEquals("stormbreaker", dna().getBoundThunderItem());
        // Emptied again so the recall has nothing carried and must hand back the bound
        // Stormbreaker.
        emptyInventory();
        press(ClientEvents.RECALL_MJOLNIR);
        assertTrue(carries(ModItems.STORMBREAKER.get()));
    }

    @Test
    void unworthyHoldersDropAStandingHammerThatOnlyTheWorthyLift() {
        freshPlayer();
        freshWorld();
        give(new ItemStack(ModItems.MJOLNIR_GOW.get()));
        // Ten ticks of unworthy holding are enough for the GoW hammer to leave the inventory as a
        // standing entity.
        GAME.tick(10);
        assertFalse(carries(ModItems.MJOLNIR_GOW.get()));
        List<WorthyMjolnirItemEntity> standing = around(WorthyMjolnirItemEntity.class);
        assertTrue(standing.get(0).getItem().is(ModItems.MJOLNIR_GOW.get()));
        assertTrue(messages().contains("You are not worthy to lift it."));

        GAME.tick(20);
        standing.get(0).playerTouch(player());
        assertFalse(standing.get(0).isRemoved() || carries(ModItems.MJOLNIR_GOW.get()));

        // Rank 1 already counts as worthy for lifting the standing hammer.
        tanri(1);
        standing.get(0).playerTouch(player());
        assertTrue(carries(ModItems.MJOLNIR_GOW.get()));

        // A tossed hammer stands where it lands instead of dropping as a plain item.
        player().drop(player().getMainHandItem().split(1), false);
        assertEquals(1, around(WorthyMjolnirItemEntity.class).size());
    }

    @Test
    void leviathanAxeThrowsFreezesAndComesBack() {
        freshPlayer();
        freshWorld();
        tanri(1);
        give(new ItemStack(ModItems.LEVIATHAN_AXE.get()));
        // The golem stands 5.5 away, in the throw's path. tickUntil waits for the health loss that
        // marks the hit.
        IronGolem golem = golem(5.5);
        float health = golem.getHealth();
        charge(12);
        assertTrue(dna().isLeviathanAxeBound());
        // The axe flies as a ThrownMjolnirEntity, so hammer and axe share one projectile class and
        // one recall key.
        assertEquals(1, around(ThrownMjolnirEntity.class).size());
        tickUntil(() -> golem.getHealth() < health);
        assertTrue(golem.hasEffect(MobEffects.MOVEMENT_SLOWDOWN) && golem.hasEffect(MobEffects.WEAKNESS));

        press(ClientEvents.RECALL_MJOLNIR);
        tickUntil(() -> around(ThrownMjolnirEntity.class).isEmpty());
        assertTrue(carries(ModItems.LEVIATHAN_AXE.get()));

        // Clearing the invulnerability window left by the thrown hit lets the melee hit below land
        // instead of being ignored.
        golem.invulnerableTime = 0;
        player().attack(golem);
        // A melee hit freezes the target for at least 160 ticks.
        assertTrue(golem.getTicksFrozen() >= 160);
        // Its bearer shrugs off the cold.
        assertEquals(0.0F, lossTo(player().damageSources().freeze()));
        // As a tool it also mines pickaxe blocks with their drops.
        ItemStack axe = new ItemStack(ModItems.LEVIATHAN_AXE.get());
        assertTrue(axe.getItem().isCorrectToolForDrops(axe, Blocks.STONE.defaultBlockState()));
    }

    @Test
    void chargesTooShortFlightBelowLevelFiveAndDuplicateRecallsDoNothing() {
        freshPlayer();
        freshWorld();
        tanri(4);
        give(new ItemStack(ModItems.MJOLNIR.get()));
        // At rank 4, a plain charge of 9 and a shifted charge of 7 are both too short: no throw,
        // no launch, and the hammer stays carried.
        charge(9);
        player().setShiftKeyDown(true);
        charge(7);
        player().setShiftKeyDown(false);
        assertTrue(around(ThrownMjolnirEntity.class).isEmpty() && carries(ModItems.MJOLNIR.get()));
        assertFalse(dna().isMjolnirFlightActive());
        // A rank below 5 never flies, by key or by charge.
        press(ClientEvents.TOGGLE_FLIGHT);
        assertFalse(dna().isMjolnirFlightActive());
        // The toggle answers "Flight off." instead of enabling flight.
        assertTrue(messages().contains("Flight off."));
        player().setShiftKeyDown(true);
        charge(14);
        player().setShiftKeyDown(false);
        assertFalse(dna().isMjolnirFlightActive());

        // R with the hammer already carried gives no second one.
        press(ClientEvents.RECALL_MJOLNIR);
        // count comes from WeaponGame. One hammer means the recall added no copy.
        assertEquals(1, count(ModItems.MJOLNIR.get()));

        // Flight ends once the hammer leaves the hand.
        dna().setLevel(DnaTrait.TANRI, 5);
        press(ClientEvents.TOGGLE_FLIGHT);
        assertTrue(dna().isMjolnirFlightActive());
        // Selecting slot 1 moves the hammer out of the main hand. One tick later flight has ended,
        // and slot 0 is selected again for the checks below.
        player().getInventory().selected = 1;
        GAME.tick();
        assertFalse(dna().isMjolnirFlightActive());
        player().getInventory().selected = 0;

        // The thunder bond makes lightning and fire harmless.
        assertEquals(0.0F, lossTo(player().damageSources().lightningBolt()) + lossTo(player().damageSources().onFire()));
    }

    @Test
    void aThrownHammerTearsThroughBlocksOnlyUnderDnaGriefing() {
        freshPlayer();
        freshWorld();
        tanri(1);
        give(new ItemStack(ModItems.MJOLNIR.get()));
        // ahead is the wall block at z 6 in the throw's path, and it is used to test both griefing
        // settings.
        BlockPos ahead = new BlockPos(0, 65, 6);
        wall(6);
        charge(12);
        // With DNA griefing as freshWorld leaves it, five ticks clear the stone and carry the
        // hammer past z 7.
        GAME.tick(5);
        assertTrue(level().getBlockState(ahead).isAir());
        assertTrue(around(ThrownMjolnirEntity.class).get(0).getZ() > 7);
        // The first hammer is discarded so that get(0) below finds only the second throw.
        around(ThrownMjolnirEntity.class).get(0).discard();

        // With griefing off, the stone survives and the hammer stops before z 6.1, against the
        // wall.
        griefing(false);
        wall(6);
        give(new ItemStack(ModItems.MJOLNIR.get()));
        charge(12);
        GAME.tick(5);
        assertTrue(level().getBlockState(ahead).is(Blocks.STONE));
        assertTrue(around(ThrownMjolnirEntity.class).get(0).getZ() < 6.1);
    }
}
