/*
 * Exercises summoning contracts end to end. In the Mount Myoboku realm, the contract altar refuses
 * a contract from another realm. It signs the Toad contract and hands out a Kuchiyose scroll, and
 * using that scroll unlocks the cast. Casting then spawns a toad that fights, raises the contract
 * level and leaves after 90 seconds. A second test covers the altar outside its realm, a repeat
 * signing and the sage-mode unlock at contract level 5. A third sets up a sage slug directly and
 * checks its size, distance and healing. All altar use goes through useOnAltar, which calls the
 * block state's useItemOn directly.
 */
package com.selsania.fantasydna.event;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.selsania.fantasydna.bijuu.BeastGame;
import com.selsania.fantasydna.capability.DnaTrait;
import com.selsania.fantasydna.capability.PlayerDna;
import com.selsania.fantasydna.client.ClientEvents;
import com.selsania.fantasydna.entity.ContractSummonEntity;
import com.selsania.fantasydna.item.SummoningContractType;
import com.selsania.fantasydna.registry.ModBlocks;
import com.selsania.fantasydna.registry.ModDimensions;
import com.selsania.fantasydna.registry.ModItems;

import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.ItemInteractionResult;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.monster.warden.Warden;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.Vec3;

import org.junit.jupiter.api.Test;

/** Job 39: the realm's altar signs a contract, the Kuchiyose summon comes by contract level and fights. */
class SummoningEventsTest extends BeastGame {
    /**
     * A box 40 blocks wide on x and z around the origin, from y 40 to 90; it holds the summons,
     * which appear at z 2.5 and 5.5 in front of a player at the origin.
     */
    private static final AABB NEAR = new AABB(-20, 40, -20, 20, 90, 20);

    @Test
    void altarSignsAContractAndTheSummonFightsForContractXp() {
        freshPlayer();
        freshWorld();
        PlayerDna data = dna();
        data.addTrait(DnaTrait.TANRI);
        ServerLevel realm = GAME.server.getLevel(ModDimensions.MOUNT_MYOBOKU);
        player().teleportTo(realm, 0.5, 76, 0.5, 0, 0);
        // The altar stands three blocks along +z from the player, in the realm dimension rather
        // than the overworld.
        BlockPos altar = new BlockPos(0, 76, 3);
        realm.setBlockAndUpdate(altar, ModBlocks.CONTRACT_ALTAR.get().defaultBlockState());
        // A Snake contract is refused here and nothing is signed; the message names the Toad
        // contract, so the realm decides which contract the altar accepts.
        useOnAltar(ModItems.SNAKE_SUMMONING_CONTRACT.get(), altar);
        assertEquals("You need a Toad (Mount Myoboku) summoning contract to use this altar.", lastMessage());
        assertFalse(data.hasSummoningContract(SummoningContractType.SNAKE));
        // A valid signing returns CONSUME, sets the Toad contract to level 1 and makes "toad" the
        // selected summon.
        assertEquals(ItemInteractionResult.CONSUME, useOnAltar(ModItems.TOAD_SUMMONING_CONTRACT.get(), altar));
        assertEquals(1, data.getSummoningContractLevel(SummoningContractType.TOAD));
        assertEquals("toad", data.getSelectedSummon());
        assertTrue(messages().contains("Signed the Toad (Mount Myoboku) contract!"));
        // The scroll message comes after the signing message, so it is the last one received.
        assertEquals("You received a Kuchiyose scroll.", lastMessage());
        ItemStack scroll = player().getInventory().items.stream()
                .filter(stack -> stack.is(ModItems.KUCHIYOSE_SCROLL.get())).findFirst().orElseThrow();

        // Back to the overworld origin with yaw 0, which faces +z, the direction the summon is
        // expected to appear in.
        player().teleportTo(GAME.server.overworld(), 0.5, 64, 0.5, 0, 0);
        use(scroll);
        // The same stack object is emptied by use, and the scroll unlocks the universal Kuchiyose
        // art.
        assertTrue(scroll.isEmpty() && data.hasUnlockedSkill("universal_kuchiyose"));
        press(ClientEvents.DNA_MENU);
        // The second element of the skill's row in the DNA menu is clicked before the screen
        // closes; the SKILL_1 cast below relies on this.
        click(row("Kuchiyose no Jutsu").get(1));
        mc().setScreen(null);
        // On top of these 118 XP, the XP the summon earns in the next 20 ticks has to carry the
        // contract to level 2.
        data.addSummoningContractXp(SummoningContractType.TOAD, 118);
        Warden foe = foe(0.5, 4.5);
        player().attack(foe);
        // Health is read after the player's own strike, so the later drop measures only what the
        // summon deals.
        float health = foe.getHealth();
        press(ClientEvents.SKILL_1);

        List<ContractSummonEntity> summons = level().getEntitiesOfClass(ContractSummonEntity.class, NEAR);
        assertEquals(1, summons.size());
        ContractSummonEntity toad = summons.get(0);
        assertEquals(SummoningContractType.TOAD, toad.getContractType());
        // A level-1 toad has 54 max health, against 560 for the level-5 sage slug in the third
        // test.
        assertEquals(54.0F, toad.getMaxHealth());
        // The toad appears at z 2.5, two blocks ahead of the player at z 0.5; the sage slug
        // appears at 5.5.
        assertEquals(2.5, toad.getZ(), 1e-6);
        assertEquals("Toad (Mount Myoboku)", toad.getName().getString());
        GAME.tick(20);
        // Within 20 ticks the foe loses exactly 23 health and is slowed.
        assertEquals(health - 23, foe.getHealth(), 1e-3);
        assertTrue(foe.hasEffect(MobEffects.MOVEMENT_SLOWDOWN));
        assertEquals(2, data.getSummoningContractLevel(SummoningContractType.TOAD));
        assertTrue(messages().contains("Toad (Mount Myoboku) contract reached level 2!"));

        // 20 + 1760 = 1780 ticks since the cast: still present. 20 more ticks make 1800, which is
        // 90 seconds at 20 ticks per second.
        GAME.tick(1760);
        int xp = data.getSummoningContractXp(SummoningContractType.TOAD);
        assertFalse(toad.isRemoved());
        GAME.tick(20);
        assertTrue(toad.isRemoved(), "the summon leaves after 90 s");
        // Leaving adds 20 contract XP.
        assertEquals(xp + 20, data.getSummoningContractXp(SummoningContractType.TOAD));
        freshWorld();
    }

    @Test
    void altarSignsOnceUnlocksSageModeAtLevelFiveAndSleepsOutsideItsRealm() {
        freshPlayer();
        PlayerDna data = dna();
        BlockPos altar = new BlockPos(3, 64, 3);
        level().setBlockAndUpdate(altar, ModBlocks.CONTRACT_ALTAR.get().defaultBlockState());
        // The same altar in level(), outside the Myoboku realm, passes to the default block
        // interaction and signs nothing.
        assertEquals(ItemInteractionResult.PASS_TO_DEFAULT_BLOCK_INTERACTION, useOnAltar(ModItems.TOAD_SUMMONING_CONTRACT.get(), altar));
        assertFalse(data.hasSummoningContract(SummoningContractType.TOAD));

        player().teleportTo(GAME.server.getLevel(ModDimensions.MOUNT_MYOBOKU), 0.5, 76, 0.5, 0, 0);
        // After the teleport, player().level() is the realm, so the altar is placed at the same
        // position there.
        player().level().setBlockAndUpdate(altar, ModBlocks.CONTRACT_ALTAR.get().defaultBlockState());
        useOnAltar(ModItems.TOAD_SUMMONING_CONTRACT.get(), altar);
        useOnAltar(ModItems.TOAD_SUMMONING_CONTRACT.get(), altar);
        // A second signing is refused, and only one scroll is given.
        assertEquals("You already signed the Toad (Mount Myoboku) contract.", lastMessage());
        assertEquals(1, player().getInventory().items.stream().filter(stack -> stack.is(ModItems.KUCHIYOSE_SCROLL.get())).count());
        assertFalse(data.hasSageMode(SummoningContractType.TOAD));

        // Raising the contract to level 5 and using the contract on the altar again unlocks sage
        // mode, which level 1 did not.
        data.setSummoningContractLevel(SummoningContractType.TOAD, 5);
        useOnAltar(ModItems.TOAD_SUMMONING_CONTRACT.get(), altar);
        assertEquals("Toad (Mount Myoboku) sage mode unlocked!", lastMessage());
        assertTrue(data.hasSageMode(SummoningContractType.TOAD));
        // The altar is removed from both dimensions so it does not linger into other tests.
        player().level().setBlockAndUpdate(altar, Blocks.AIR.defaultBlockState());
        level().setBlockAndUpdate(altar, Blocks.AIR.defaultBlockState());
        freshPlayer();
    }

    @Test
    void aSageSlugComesBigAndFarAndHealsItsOwnerWithoutFighting() {
        freshPlayer();
        freshWorld();
        PlayerDna data = dna();
        data.addTrait(DnaTrait.TANRI);
        // The contract, art, loadout slot, level and sage mode are set directly instead of going
        // through the altar.
        data.signSummoningContract(SummoningContractType.SLUG);
        data.unlockSkill("universal_kuchiyose");
        data.setLoadoutSkill(0, "universal_kuchiyose");
        data.setSummoningContractLevel(SummoningContractType.SLUG, 5);
        data.unlockSageMode(SummoningContractType.SLUG);
        data.setSenninModeActive(true);
        data.addMana(200);
        Warden foe = foe(0.5, 6.5);
        // The player starts hurt at 8 health so the slug's healing can be measured.
        player().setHealth(8);
        press(ClientEvents.SKILL_1);
        ContractSummonEntity slug = level().getEntitiesOfClass(ContractSummonEntity.class, NEAR).get(0);
        assertEquals(560.0F, slug.getMaxHealth());
        assertEquals(5.5, slug.getZ(), 1e-6);
        assertTrue(slug.isSageSummon());
        // At level 5 in sage mode the summon's bounding box is over four blocks tall.
        assertTrue(slug.getBbHeight() > 4.0F, "level 5 and sage mode make it tall: " + slug.getBbHeight());
        GAME.tick(40);
        // About 4 health is restored in 40 ticks (tolerance 0.5), while the foe stays at full
        // health because the slug does not attack.
        assertEquals(8 + 4.0F, player().getHealth(), 0.5F);
        assertEquals(foe.getMaxHealth(), foe.getHealth());
        freshWorld();
    }

    /**
     * Puts a fresh single contract in the main hand and calls useItemOn on the altar's block state
     * in the player's current level, hitting its centre on the north face. Each call uses a new
     * stack, so consumption by one call does not affect the next; the returned result lets tests
     * tell CONSUME from PASS_TO_DEFAULT_BLOCK_INTERACTION.
     */
    private static ItemInteractionResult useOnAltar(Item contract, BlockPos altar) {
        ItemStack stack = new ItemStack(contract);
        player().setItemInHand(InteractionHand.MAIN_HAND, stack);
        return player().level().getBlockState(altar).useItemOn(stack, player().level(), player(), InteractionHand.MAIN_HAND,
                new BlockHitResult(Vec3.atCenterOf(altar), Direction.NORTH, altar, false));
    }
}
