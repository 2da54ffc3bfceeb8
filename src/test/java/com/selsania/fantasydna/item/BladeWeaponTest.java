/*
 * Tests the mod's thrown and melee weapons with the WeaponGame helpers, which place walls and iron
 * golems at given z, use items, tick the game and measure damage. Most tests end by pressing the
 * recall key, ClientEvents.RECALL_MJOLNIR, which each weapon answers in its own way. Draupnir
 * copies and detonates its spears, the Raijin kunai teleports its thrower, and the katana strikes
 * its mark. The trident comes back when recalled. The other tests cover guards, whirling, mana
 * drain, returning blades, thrown tools, sword damage and which damage types each item in hand
 * shuts out.
 */
package com.selsania.fantasydna.item;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.mojang.authlib.GameProfile;
import com.selsania.fantasydna.capability.Dna;
import com.selsania.fantasydna.capability.PlayerDna;
import com.selsania.fantasydna.client.ClientEvents;
import com.selsania.fantasydna.core.Ids;
import com.selsania.fantasydna.dna.WhirlStance;
import com.selsania.fantasydna.entity.ThrownChaosBladeEntity;
import com.selsania.fantasydna.entity.ThrownDraupnirEntity;
import com.selsania.fantasydna.entity.ThrownGunbaiEntity;
import com.selsania.fantasydna.entity.ThrownKunaiEntity;
import com.selsania.fantasydna.entity.ThrownNinjaToolEntity;
import com.selsania.fantasydna.entity.ThrownPoseidonTridentEntity;
import com.selsania.fantasydna.registry.ModEntities;
import com.selsania.fantasydna.registry.ModItems;

import java.util.List;
import java.util.UUID;

import net.minecraft.client.renderer.item.ItemProperties;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.animal.IronGolem;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.entity.player.PlayerInteractEvent;

import org.junit.jupiter.api.Test;

/** Jobs 30 to 36: Draupnir, Raijin kunai, katana, gunbai, Samehada, chaos blade and trident, guard and tools. */
class BladeWeaponTest extends WeaponGame {

    @Test
    void draupnirThrowsCopiesPlantsSpearsAndDetonatesThemOnR() {
        freshPlayer();
        freshWorld();
        wall(10);
        griefing(false);
        give(new ItemStack(ModItems.DRAUPNIR_SPEAR.get()));
        use(player().getMainHandItem());
        // A throw puts the spear item on cooldown; after seven ticks a second throw succeeds.
        assertTrue(player().getCooldowns().isOnCooldown(ModItems.DRAUPNIR_SPEAR.get()));
        GAME.tick(7);
        use(player().getMainHandItem());
        // Only one spear item is left in the inventory while two thrown spears exist, so throwing
        // makes copies rather than spending the item.
        assertEquals(1, count(ModItems.DRAUPNIR_SPEAR.get()));
        List<ThrownDraupnirEntity> spears = around(ThrownDraupnirEntity.class);
        assertEquals(2, spears.size());
        tickUntil(() -> spears.stream().allMatch(ThrownDraupnirEntity::isStuck));

        IronGolem golem = golem(5.5);
        // Two melee hits eleven ticks apart plant a third spear, which rides the golem as its
        // vehicle and counts as stuck.
        player().attack(golem);
        GAME.tick(11);
        player().attack(golem);
        assertEquals(3, around(ThrownDraupnirEntity.class).size());
        assertTrue(around(ThrownDraupnirEntity.class).stream().anyMatch(s -> s.getVehicle() == golem && s.isStuck()));

        GAME.tick(11);
        float health = golem.getHealth();
        press(ClientEvents.RECALL_MJOLNIR);
        // The recall removes every spear and damages the golem.
        assertTrue(around(ThrownDraupnirEntity.class).isEmpty());
        assertTrue(golem.getHealth() < health);
        // The slam is on cooldown: a fresh spear stays put.
        use(player().getMainHandItem());
        tickUntil(() -> around(ThrownDraupnirEntity.class).get(0).isStuck());
        press(ClientEvents.RECALL_MJOLNIR);
        assertEquals(1, around(ThrownDraupnirEntity.class).size());
    }

    @Test
    void raijinKunaiTeleportsItsThrowerOnR() {
        freshPlayer();
        freshWorld();
        wall(12);
        // With no kunai out, the recall key leaves the player at z 0.5.
        press(ClientEvents.RECALL_MJOLNIR);
        assertEquals(0.5, player().getZ(), 0.01);

        give(new ItemStack(ModItems.FLYING_RAIJIN_KUNAI.get()));
        use(player().getMainHandItem());
        // Throwing takes the kunai out of the inventory.
        assertFalse(carries(ModItems.FLYING_RAIJIN_KUNAI.get()));
        ThrownKunaiEntity kunai = around(ThrownKunaiEntity.class).get(0);
        GAME.tick(10);
        double z = kunai.getZ();
        // After ten ticks the kunai lies between z 11 and 12.5, by the wall at 12.
        assertTrue(z > 11 && z < 12.5);
        press(ClientEvents.RECALL_MJOLNIR);
        // The player lands at the kunai's exact z, the kunai is removed, and the item comes back.
        assertEquals(z, player().getZ(), 1e-6);
        assertTrue(kunai.isRemoved());
        assertTrue(carries(ModItems.FLYING_RAIJIN_KUNAI.get()));
    }

    @Test
    void katanaDashesMarksAndStrikesTheMarkOnR() {
        freshPlayer();
        freshWorld();
        IronGolem golem = golem(4.5);
        give(new ItemStack(ModItems.KATANA.get()));
        // Without sneaking, use returns PASS and nothing happens.
        assertEquals(InteractionResult.PASS, use(player().getMainHandItem()).getResult());
        player().setShiftKeyDown(true);
        use(player().getMainHandItem());
        // The sneaking dash hits the golem for 14 (100 to 86), poisons it and sends the player
        // along +z faster than 5 blocks per tick; an immediate second dash returns FAIL.
        assertEquals(86.0F, golem.getHealth());
        assertTrue(golem.hasEffect(MobEffects.POISON) && player().getDeltaMovement().z > 5);
        assertEquals(InteractionResult.FAIL, use(player().getMainHandItem()).getResult());
        player().setShiftKeyDown(false);

        GAME.tick(25);
        press(ClientEvents.RECALL_MJOLNIR);
        // After 25 ticks the recall strikes the mark again, leaving at most 74 health, and brings
        // the player within one block of the golem's z.
        assertTrue(golem.getHealth() <= 74.0F);
        assertEquals(golem.getZ(), player().getZ(), 1.0);
        // The mark is spent.
        player().teleportTo(0.5, 64, 0.5);
        player().setDeltaMovement(Vec3.ZERO);
        // The mark is used up, so a second recall leaves the player at z 0.5.
        press(ClientEvents.RECALL_MJOLNIR);
        assertEquals(0.5, player().getZ(), 0.01);
    }

    @Test
    void gunbaiGuardReversesProjectilesAndLeftClickThrowsIt() {
        freshPlayer();
        freshWorld();
        IronGolem golem = golem(8.5);
        give(new ItemStack(ModItems.GUNBAI.get()));
        use(player().getMainHandItem());
        // A kunai owned by the golem flies toward the player (z falling) from z 3.5 while the
        // gunbai guard is held.
        ThrownNinjaToolEntity dart = new ThrownNinjaToolEntity(ModEntities.THROWN_NINJA_TOOL.get(), level(), golem,
                new ItemStack(ModItems.KUNAI.get()));
        dart.setPos(0.5, 65.5, 3.5);
        dart.setDeltaMovement(0, 0, -0.5);
        level().addFreshEntity(dart);
        GAME.tick();
        // One tick later the player owns the kunai and its z speed has turned positive.
        assertSame(player(), dart.getOwner());
        assertTrue(dart.getDeltaMovement().z > 0);
        player().releaseUsingItem();

        // Two empty left clicks are posted for the client player, yet only one fan is thrown.
        MinecraftForge.EVENT_BUS.post(new PlayerInteractEvent.LeftClickEmpty(local()));
        MinecraftForge.EVENT_BUS.post(new PlayerInteractEvent.LeftClickEmpty(local()));
        List<ThrownGunbaiEntity> fans = around(ThrownGunbaiEntity.class);
        assertEquals(1, fans.size());
        tickUntil(() -> fans.get(0).isRemoved());
        // The fan ends up removed and the golem has taken damage.
        assertTrue(fans.get(0).isRemoved() && golem.getHealth() < 100.0F);
    }

    @Test
    void samehadaDrainsManaAndAwakensPastOneHundred() {
        freshPlayer();
        ServerPlayer foe = new ServerPlayer(GAME.server, level(), new GameProfile(UUID.randomUUID(), "Foe"));
        foe.setPos(0.5, 64, 2.0);
        PlayerDna foeDna = Dna.get(foe).orElseThrow();
        // The foe's pool starts at 25; invulnerableTime is reset before each hit so all eleven
        // hits land.
        foeDna.setEnergy(25);
        give(new ItemStack(ModItems.SAMEHADA.get()));
        ItemStack sword = player().getMainHandItem();
        int mana = dna().getMana();
        for (int hit = 0; hit < 11; hit++) {
            assertFalse(SamehadaItem.isAwakened(sword));
            foe.invulnerableTime = 0;
            player().attack(foe);
        }
        assertEquals(5, foeDna.getMana());
        // The owner gains 10 mana per hit, 110 over eleven hits. After ten hits (100 gained) the
        // sword is still not awakened, so awakening needs more than 100.
        assertEquals(mana + 110, dna().getMana());
        assertTrue(SamehadaItem.isAwakened(sword));
        // The mana_awakened item property reads 1.0 while the sword is awakened.
        assertEquals(1.0F, ItemProperties.getProperty(sword, Ids.mod("mana_awakened")).call(sword, null, null, 0));
        // Left alone, the drained mana ebbs away.
        GAME.tick(140);
        // After 140 ticks (seven seconds) without hits, the awakening lapses.
        assertFalse(SamehadaItem.isAwakened(sword));
    }

    @Test
    void chaosBladeWhirlsAndReturnsAndTheTridentBondsAndComesBackOnR() {
        freshPlayer();
        freshWorld();
        IronGolem golem = golem(2.0);
        give(new ItemStack(ModItems.BLADE_OF_CHAOS.get()));
        // The blow a mob attack would deal is measured before the whirl starts, to compare against
        // afterwards.
        float blow = lossTo(player().damageSources().mobAttack(golem));
        use(player().getMainHandItem());
        assertTrue(WhirlStance.isWhirling(player()));
        GAME.tick(12);
        assertTrue(golem.getHealth() < 100.0F && golem.isOnFire());
        // While whirling, the golem burns and takes damage, and incoming mob attacks are cut to 30
        // percent.
        assertEquals(blow * 0.3F, lossTo(player().damageSources().mobAttack(golem)), 1e-4);
        player().releaseUsingItem();
        List<ThrownChaosBladeEntity> blades = around(ThrownChaosBladeEntity.class);
        // Releasing throws exactly one blade while the blade item stays in the inventory; the
        // thrown one is later removed.
        assertTrue(blades.size() == 1 && carries(ModItems.BLADE_OF_CHAOS.get()));
        tickUntil(() -> blades.get(0).isRemoved());
        assertTrue(blades.get(0).isRemoved());

        golem.discard();
        emptyInventory();
        give(new ItemStack(ModItems.POSEIDON_TRIDENT.get()));
        charge(12);
        // Charging the trident for 12 ticks binds it with a message and throws it.
        assertTrue(dna().isPoseidonTridentBound() && messages().contains("The Poseidon Trident is bound to you."));
        assertFalse(carries(ModItems.POSEIDON_TRIDENT.get()));
        List<ThrownPoseidonTridentEntity> tridents = around(ThrownPoseidonTridentEntity.class);
        assertEquals(1, tridents.size());
        GAME.tick(5);
        press(ClientEvents.RECALL_MJOLNIR);
        tickUntil(() -> tridents.get(0).isRemoved());
        // After the recall the thrown trident is removed and one trident is back in the inventory.
        assertEquals(1, count(ModItems.POSEIDON_TRIDENT.get()));
    }

    @Test
    void kubikiribochoGuardsAndKunaiShurikenAndSwordsWork() {
        freshPlayer();
        freshWorld();
        IronGolem golem = golem(2.5);
        give(new ItemStack(ModItems.KUBIKIRIBOCHO.get()));
        float blow = lossTo(player().damageSources().mobAttack(golem));
        use(player().getMainHandItem());
        // The guard cuts a mob attack from the front to 25 percent and costs one point of
        // durability.
        assertEquals(blow * 0.25F, lossTo(player().damageSources().mobAttack(golem)), 1e-4);
        assertEquals(1, player().getMainHandItem().getDamageValue());
        player().releaseUsingItem();
        golem.discard();

        wall(12);
        for (Item tool : List.of(ModItems.KUNAI.get(), ModItems.SHURIKEN.get())) {
            emptyInventory();
            give(new ItemStack(tool, 16));
            use(player().getMainHandItem());
            // Throwing from a stack of 16 leaves 15. Once the thrown tool is gone, an item entity
            // of that same tool lies nearby.
            assertEquals(15, count(tool));
            tickUntil(() -> around(ThrownNinjaToolEntity.class).isEmpty());
            assertTrue(around(ItemEntity.class).stream().anyMatch(item -> item.getItem().is(tool)));
        }
        for (Item sword : List.of(ModItems.STEEL_SWORD.get(), ModItems.SILVER_SWORD.get())) {
            // The attack damage modifiers of each sword sum to exactly 7.0; the player's base
            // attack damage is not part of this sum.
            assertEquals(7.0, sword.getDefaultAttributeModifiers().modifiers().stream()
                    .filter(entry -> entry.attribute().equals(Attributes.ATTACK_DAMAGE))
                    .mapToDouble(entry -> entry.modifier().amount()).sum(), 1e-6);
        }
    }

    @Test
    void guardsAndImmunitiesHoldOnlyWhereTheyShould() {
        freshPlayer();
        freshWorld();
        IronGolem behind = golem(-2.5);
        give(new ItemStack(ModItems.KUBIKIRIBOCHO.get()));
        float blow = lossTo(player().damageSources().mobAttack(behind));
        use(player().getMainHandItem());
        // The guard does not reduce a blow from a golem behind the player.
        assertEquals(blow, lossTo(player().damageSources().mobAttack(behind)), 1e-4);
        player().releaseUsingItem();

        // Whirling turns projectiles away; the chaos blade in hand shuts out fire, Draupnir explosions.
        player().setItemInHand(InteractionHand.MAIN_HAND, new ItemStack(ModItems.BLADE_OF_CHAOS.get()));
        use(player().getMainHandItem());
        // Whirling takes all damage from thrown sources.
        assertEquals(0.0F, lossTo(player().damageSources().thrown(behind, behind)));
        player().releaseUsingItem();
        // After the whirl is released, the chaos blade in hand still shuts out fire but not
        // explosions.
        assertEquals(0.0F, lossTo(player().damageSources().onFire()));
        assertTrue(lossTo(player().damageSources().explosion(behind, behind)) > 0);
        player().setItemInHand(InteractionHand.MAIN_HAND, new ItemStack(ModItems.DRAUPNIR_SPEAR.get()));
        // The Draupnir spear in hand is the reverse: it shuts out explosions, while fire still
        // hurts.
        assertEquals(0.0F, lossTo(player().damageSources().explosion(behind, behind)));
        assertTrue(lossTo(player().damageSources().onFire()) > 0);
    }

    @Test
    void draupnirKeepsEightStuckSpearsAndAKunaiFollowsTheTargetItMarks() {
        freshPlayer();
        freshWorld();
        wall(10);
        give(new ItemStack(ModItems.DRAUPNIR_SPEAR.get()));
        for (int spear = 0; spear < 9; spear++) {
            use(player().getMainHandItem());
            GAME.tick(7);
        }
        // Nine throws seven ticks apart leave only eight spears.
        assertEquals(8, around(ThrownDraupnirEntity.class).size());

        emptyInventory();
        IronGolem golem = golem(5.5);
        give(new ItemStack(ModItems.FLYING_RAIJIN_KUNAI.get()));
        use(player().getMainHandItem());
        GAME.tick(3);
        // The kunai hits the golem within three ticks.
        assertTrue(golem.getHealth() < 100.0F);
        golem.setPos(6.5, 64.0, 5.5);
        GAME.tick();
        // One tick after the golem moves to x 6.5, the kunai is at that x, so it follows the
        // target it marked.
        assertEquals(6.5, around(ThrownKunaiEntity.class).get(0).getX(), 1e-6);
        press(ClientEvents.RECALL_MJOLNIR);
        // The recall teleports the player to the kunai's x of 6.5.
        assertEquals(6.5, player().getX(), 1e-6);
    }
}
