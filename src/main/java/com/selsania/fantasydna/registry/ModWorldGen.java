/*
 * Builds and populates the mod's custom dimensions, and keeps their bosses and one overworld wild
 * tailed beast alive over time. ensureDimensionSpawn runs once per dimension: it checks an
 * in-memory set and then the saved FantasyDnaWorldData flag, tries a CustomTownStructures
 * placement at the dimension's spawn, spawns residents for Konoha or Asgard, and builds a summon
 * realm by hand only when placement failed. The generate and build methods share the fill, ring
 * and hollowBox helpers, and they place every block relative to a centre one block below the
 * spawn. tickBossRespawns, onBossDied and spawnBoss share the saved bossAlive set and
 * bossRespawnAt map. tickWildBijuu and onWildBijuuGone share the saved wildBijuu fields.
 */
package com.selsania.fantasydna.registry;

import com.selsania.fantasydna.bijuu.BijuuType;
import com.selsania.fantasydna.entity.AnimeBossEntity;
import com.selsania.fantasydna.entity.AnimeBossVariant;
import com.selsania.fantasydna.entity.BijuuEntity;
import com.selsania.fantasydna.entity.ContractSummonEntity;
import com.selsania.fantasydna.entity.DimensionNpcEntity;
import com.selsania.fantasydna.item.SummoningContractType;
import com.selsania.fantasydna.world.CustomTownStructures;
import com.selsania.fantasydna.world.FantasyDnaWorldData;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import net.minecraft.core.BlockPos;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.util.RandomSource;
import net.minecraft.world.entity.MobSpawnType;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.entity.ChestBlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.entity.EntityTypeTest;
import net.minecraft.world.level.levelgen.Heightmap;

public final class ModWorldGen {

    /**
     * Static cache of dimension ids, as location strings, whose generation is already settled, so
     * later calls skip loading saved data. forgetGenerated drops an entry, and the next
     * ensureDimensionSpawn then checks the saved flag again.
     */
    private static final Set<String> GENERATED_LEVELS = new HashSet<>();

    /**
     * Player spawn points. Each builder uses the block below one of these as its centre, so
     * Konoha's centre is y 64.
     */
    private static final BlockPos KONOHA_SPAWN = new BlockPos(0, 65, -244);
    private static final BlockPos ASGARD_SPAWN = new BlockPos(0, 90, -478);
    private static final BlockPos SUMMON_REALM_SPAWN = new BlockPos(0, 76, 0);

    private ModWorldGen() {}

    /**
     * Asgard is matched first, then any dimension that has a contract type. Every other key, the
     * overworld included, gets the Konoha spawn.
     */
    public static BlockPos spawnFor(ResourceKey<Level> dimension) {
        if (dimension == ModDimensions.ASGARD) {
            return ASGARD_SPAWN;
        }
        if (ModDimensions.contractTypeFor(dimension) != null) {
            return SUMMON_REALM_SPAWN;
        }
        return KONOHA_SPAWN;
    }

    public static void forgetGenerated(ServerLevel level) {
        GENERATED_LEVELS.remove(level.dimension().location().toString());
    }

    /**
     * The order of checks matters: the cheap set lookup comes first, then the saved flag, which
     * also fills the set so later calls return at once. Structure placement is tried before the
     * dimension is classified. For a dimension that is neither Konoha, Asgard nor a contract
     * realm, the method returns at the third branch without recording anything, so it runs again
     * on every call. Konoha and Asgard get residents whether or not placement succeeded, and this
     * method builds no terrain for them.
     */
    public static void ensureDimensionSpawn(ServerLevel level) {
        String key = level.dimension().location().toString();
        if (GENERATED_LEVELS.contains(key)) {
            return;
        }
        FantasyDnaWorldData data = FantasyDnaWorldData.get(level);
        if (data.generated) {
            GENERATED_LEVELS.add(key);
            return;
        }
        // The path part of the dimension id, without its namespace, is what tryPlace receives to
        // choose a structure.
        String dimensionPath = level.dimension().location().getPath();
        boolean placed = CustomTownStructures.tryPlace(level, dimensionPath, spawnFor(level.dimension()).below());
        if (level.dimension() == ModDimensions.KONOHA) {
            spawnKonohaResidents(level, KONOHA_SPAWN.below());
        } else if (level.dimension() == ModDimensions.ASGARD) {
            spawnAsgardResidents(level, ASGARD_SPAWN.below());
        } else if (ModDimensions.contractTypeFor(level.dimension()) == null) {
            return;
        } else if (!placed) {
            generateSummonRealm(level, ModDimensions.contractTypeFor(level.dimension()));
        }
        GENERATED_LEVELS.add(key);
        // Setting the flag and marking the data dirty makes the flag persist, so generation does
        // not repeat after a restart.
        data.generated = true;
        data.setDirty();
    }

    /**
     * Later steps overwrite earlier blocks where they overlap, so reordering changes the result.
     * With the centre at y 64 there are two stone layers at y 62–63 and grass at y 64, each 85 by
     * 85 (offsets -42..42). On top sit a 21-by-21 smooth stone plaza and a 9-by-9 plank platform.
     */
    public static void generateKonoha(ServerLevel level) {
        BlockPos center = KONOHA_SPAWN.below();

        fill(level, center.offset(-42, -2, -42), center.offset(42, -1, 42), Blocks.STONE.defaultBlockState());
        fill(level, center.offset(-42, 0, -42), center.offset(42, 0, 42), Blocks.GRASS_BLOCK.defaultBlockState());
        fill(level, center.offset(-10, 1, -10), center.offset(10, 1, 10), Blocks.SMOOTH_STONE.defaultBlockState());
        fill(level, center.offset(-4, 2, -4), center.offset(4, 2, 4), Blocks.OAK_PLANKS.defaultBlockState());
        // Each ring call covers squared distances from (r-2)² to r², so radii 48..54 together form
        // a solid circular wall from distance 46 to 54. Its layers are stone at offsets 0–22, dirt
        // at 23–26 and grass at 27, that is y 64–91 for the Konoha centre.
        for (int r = 48; r <= 54; r++) {
            ring(level, center, r, Blocks.STONE.defaultBlockState(), 0, 22);
            ring(level, center, r, Blocks.DIRT.defaultBlockState(), 23, 26);
            ring(level, center, r, Blocks.GRASS_BLOCK.defaultBlockState(), 27, 27);
        }
        // Barriers fill a square band where |x| or |z| is 50..54. This band overwrites the wall's
        // blocks wherever the two meet between y 77 and 91.
        for (int x = -54; x <= 54; x++) {
            for (int z = -54; z <= 54; z++) {
                if (Math.abs(x) < 50 && Math.abs(z) < 50) {
                    continue;
                }
                // These heights are absolute, unlike the centre-relative offsets elsewhere. With
                // centre y 64 they equal offsets 13..39.
                for (int y = 77; y <= 103; y++) {
                    // Above y 96 only the two outermost columns (|x| or |z| of 53 or 54) keep
                    // barriers.
                    if (y > 96 && Math.abs(x) < 53 && Math.abs(z) < 53) {
                        continue;
                    }
                    level.setBlockAndUpdate(new BlockPos(center.getX() + x, y, center.getZ() + z), Blocks.BARRIER.defaultBlockState());
                }
            }
        }

        buildHokageCliff(level, center);
        buildKonohaHouses(level, center);
    }

    /**
     * A stone block 49 wide and 24 high stands at z -55..-50. Four 8-wide sandstone faces are set
     * 12 apart at ox = -18, -6, 6 and 18, with a 4-block gap between faces. Their detail blocks
     * stick out one more block, to z -57.
     */
    private static void buildHokageCliff(ServerLevel level, BlockPos center) {
        fill(level, center.offset(-24, 1, -55), center.offset(24, 24, -50), Blocks.STONE.defaultBlockState());
        for (int face = 0; face < 4; face++) {
            int ox = -18 + face * 12;
            fill(level, center.offset(ox, 11, -56), center.offset(ox + 7, 19, -56),
                    Blocks.SMOOTH_SANDSTONE.defaultBlockState());
            fill(level, center.offset(ox + 1, 17, -57), center.offset(ox + 2, 18, -57),
                    Blocks.BLACKSTONE.defaultBlockState());
            fill(level, center.offset(ox + 5, 17, -57), center.offset(ox + 6, 18, -57),
                    Blocks.BLACKSTONE.defaultBlockState());
            fill(level, center.offset(ox + 2, 13, -57), center.offset(ox + 5, 13, -57),
                    Blocks.DARK_OAK_SLAB.defaultBlockState());
            fill(level, center.offset(ox + 3, 15, -57), center.offset(ox + 4, 16, -57),
                    Blocks.SMOOTH_SANDSTONE.defaultBlockState());
        }
    }

    /**
     * Houses go on a 5-column grid at x -36, -18, 0, 18, 36, with rows at z -24, -4 and 16. The 14
     * houses leave the last row with four. For example, i = 13 gives x = -36 + 3*18 = 18 and z =
     * -24 + 2*20 = 16.
     */
    private static void buildKonohaHouses(ServerLevel level, BlockPos center) {
        for (int i = 0; i < 14; i++) {
            int x = -36 + (i % 5) * 18;
            int z = -24 + (i / 5) * 20;
            buildKonohaHouse(level, center.offset(x, 1, z));
        }
        buildKonohaHouse(level, center.offset(-9, 1, 24));

        // The hall's floor and box come after the houses and replace any house blocks in their
        // area.
        fill(level, center.offset(-10, 1, 22), center.offset(10, 1, 40), Blocks.SMOOTH_STONE.defaultBlockState());
        hollowBox(level, center.offset(-7, 2, 25), center.offset(7, 9, 37),
                Blocks.WHITE_TERRACOTTA.defaultBlockState(), Blocks.AIR.defaultBlockState());
        fill(level, center.offset(-9, 10, 23), center.offset(9, 10, 39), Blocks.RED_NETHER_BRICKS.defaultBlockState());
        // These two air blocks open a doorway in the hall's z = 25 front wall.
        level.setBlockAndUpdate(center.offset(0, 2, 25), Blocks.AIR.defaultBlockState());
        level.setBlockAndUpdate(center.offset(0, 3, 25), Blocks.AIR.defaultBlockState());
        level.setBlockAndUpdate(center.offset(-5, 2, 35), Blocks.BOOKSHELF.defaultBlockState());
        level.setBlockAndUpdate(center.offset(5, 2, 35), Blocks.CHEST.defaultBlockState());
        // The chest block entity is looked up after the block is set. The instanceof guard skips
        // the item if none exists. Slot 13 is the middle slot of a 27-slot single chest.
        if (level.getBlockEntity(center.offset(5, 2, 35)) instanceof ChestBlockEntity chest) {
            chest.setItem(13, new ItemStack(ModItems.BIJUU_TRACKER_MAP.get()));
        }
        level.setBlockAndUpdate(center.offset(0, 3, 31), Blocks.LANTERN.defaultBlockState());
    }

    /**
     * NPCs stand in two rows of eight, 8 blocks apart, at z -2 and 12, and their skins cycle
     * through the four names. For example, i = 9 gives x = -30 + 8 = -22, z = -2 + 14 = 12 and
     * skin "ninja2". The boss coordinates below are the same ones listed in KONOHA_BOSSES, which
     * respawns use.
     */
    private static void spawnKonohaResidents(ServerLevel level, BlockPos center) {
        String[] ninjaSkins = {"ninja1", "ninja2", "ninja3", "ninja4"};
        for (int i = 0; i < 16; i++) {
            spawnNpc(level, center.offset(-30 + (i % 8) * 8, 2, -2 + (i / 8) * 14), ninjaSkins[i % ninjaSkins.length]);
        }

        spawnBoss(level, center.offset(-28, 2, 28), AnimeBossVariant.NARUTO);
        spawnBoss(level, center.offset(-18, 2, 28), AnimeBossVariant.MINATO);
        spawnBoss(level, center.offset(-13, 2, 38), AnimeBossVariant.TOBIRAMA);
        spawnBoss(level, center.offset(-8, 2, 28), AnimeBossVariant.SASUKE);
        spawnBoss(level, center.offset(2, 2, 28), AnimeBossVariant.ITACHI);
        spawnBoss(level, center.offset(12, 2, 28), AnimeBossVariant.OBITO);
        spawnBoss(level, center.offset(22, 2, 28), AnimeBossVariant.PAIN);
        spawnBoss(level, center.offset(32, 2, 28), AnimeBossVariant.MADARA);
        spawnBoss(level, center.offset(32, 2, 40), AnimeBossVariant.ISSHIKI);
        spawnBoss(level, center.offset(-20, 2, 38), AnimeBossVariant.NEJI);
        spawnBoss(level, center.offset(0, 2, 38), AnimeBossVariant.KISAME);
        spawnBoss(level, center.offset(20, 2, 38), AnimeBossVariant.OROCHIMARU);
    }

    /**
     * The island is a disc of radius 36.5 whose underside thins toward the edge. The depth is
     * max(2, (int)(7 * (1 - dist/38))): 7 at the centre, 3 at dist 19, and the floor of 2 near the
     * rim. The top layer is grass, layers deeper than 3 are end stone, and those in between are
     * stone.
     */
    public static void generateAsgard(ServerLevel level) {
        BlockPos center = ASGARD_SPAWN.below();
        for (int x = -36; x <= 36; x++) {
            for (int z = -36; z <= 36; z++) {
                double dist = Math.sqrt(x * x + z * z);
                if (dist > 36.5) {
                    continue;
                }
                int depth = Math.max(2, (int) (7.0 * (1.0 - dist / 38.0)));
                for (int y = -depth; y <= 0; y++) {
                    BlockState state = y == 0 ? Blocks.GRASS_BLOCK.defaultBlockState()
                            : y < -3 ? Blocks.END_STONE.defaultBlockState() : Blocks.STONE.defaultBlockState();
                    level.setBlockAndUpdate(center.offset(x, y, z), state);
                }
            }
        }

        // A quartz plaza with two crossing paths. A quartz core 13 by 13 rises 8 high and is
        // capped by a 19-by-19 gold slab, with a sea lantern block 7 by 7 by 5 on top.
        fill(level, center.offset(-10, 1, -10), center.offset(10, 1, 10), Blocks.QUARTZ_BLOCK.defaultBlockState());
        fill(level, center.offset(-5, 2, -18), center.offset(5, 2, 18), Blocks.SMOOTH_QUARTZ.defaultBlockState());
        fill(level, center.offset(-18, 2, -5), center.offset(18, 2, 5), Blocks.SMOOTH_QUARTZ.defaultBlockState());
        fill(level, center.offset(-6, 2, -6), center.offset(6, 9, 6), Blocks.QUARTZ_PILLAR.defaultBlockState());
        fill(level, center.offset(-9, 10, -9), center.offset(9, 10, 9), Blocks.GOLD_BLOCK.defaultBlockState());
        fill(level, center.offset(-3, 11, -3), center.offset(3, 15, 3), Blocks.SEA_LANTERN.defaultBlockState());

        // Two 13-by-8-by-13 halls sit on either side of the centre. Each gold roof is one block
        // wider than its hall on every side.
        hollowBox(level, center.offset(-26, 1, -12), center.offset(-14, 8, 0),
                Blocks.QUARTZ_BLOCK.defaultBlockState(), Blocks.AIR.defaultBlockState());
        fill(level, center.offset(-27, 9, -13), center.offset(-13, 9, 1), Blocks.GOLD_BLOCK.defaultBlockState());
        hollowBox(level, center.offset(14, 1, -12), center.offset(26, 8, 0),
                Blocks.SMOOTH_QUARTZ.defaultBlockState(), Blocks.AIR.defaultBlockState());
        fill(level, center.offset(13, 9, -13), center.offset(27, 9, 1), Blocks.GOLD_BLOCK.defaultBlockState());
        // Clears two-high doorways in the z = 0 wall of both halls. That wall is the hollow
        // boxes' z = 0 edge.
        level.setBlockAndUpdate(center.offset(-20, 2, 0), Blocks.AIR.defaultBlockState());
        level.setBlockAndUpdate(center.offset(-20, 3, 0), Blocks.AIR.defaultBlockState());
        level.setBlockAndUpdate(center.offset(20, 2, 0), Blocks.AIR.defaultBlockState());
        level.setBlockAndUpdate(center.offset(20, 3, 0), Blocks.AIR.defaultBlockState());

        // The bed and chest positions fall inside each hall's hollow interior, clear of the walls
        // at x = ±14 and ±26.
        level.setBlockAndUpdate(center.offset(-23, 2, -8), Blocks.BLUE_BED.defaultBlockState());
        level.setBlockAndUpdate(center.offset(17, 2, -8), Blocks.RED_BED.defaultBlockState());
        level.setBlockAndUpdate(center.offset(-15, 2, -8), Blocks.CHEST.defaultBlockState());
        level.setBlockAndUpdate(center.offset(25, 2, -8), Blocks.CHEST.defaultBlockState());
    }

    /**
     * Ten NPCs stand in two rows of five, at x -22..22 in steps of 11 and z 15 and 22, with the
     * two skins alternating. The boss coordinates match ASGARD_BOSSES.
     */
    private static void spawnAsgardResidents(ServerLevel level, BlockPos center) {
        for (int i = 0; i < 10; i++) {
            spawnNpc(level, center.offset(-22 + (i % 5) * 11, 2, 15 + (i / 5) * 7), i % 2 == 0 ? "asgardian" : "asgardian2");
        }
        spawnBoss(level, center.offset(-12, 2, 20), AnimeBossVariant.THOR);
        spawnBoss(level, center.offset(12, 2, 20), AnimeBossVariant.KRATOS);
        spawnBoss(level, center.offset(0, 2, 30), AnimeBossVariant.POSEIDON);
    }

    private static void generateSummonRealm(ServerLevel level, SummoningContractType type) {
        BlockPos center = SUMMON_REALM_SPAWN.below();
        // Both switch expressions list every contract type with no default, so adding a new type
        // will not compile until both are extended.
        BlockState ground = switch (type) {
            case TOAD -> Blocks.MOSS_BLOCK.defaultBlockState();
            case SNAKE -> Blocks.DEEPSLATE_TILES.defaultBlockState();
            case SLUG -> Blocks.PODZOL.defaultBlockState();
            case HAWK -> Blocks.STONE.defaultBlockState();
            case WOOD_GOLEM -> Blocks.GRASS_BLOCK.defaultBlockState();
        };
        BlockState under = switch (type) {
            case TOAD -> Blocks.MOSSY_COBBLESTONE.defaultBlockState();
            case SNAKE -> Blocks.DEEPSLATE.defaultBlockState();
            case SLUG -> Blocks.CALCITE.defaultBlockState();
            case HAWK -> Blocks.SMOOTH_SANDSTONE.defaultBlockState();
            case WOOD_GOLEM -> Blocks.DIRT.defaultBlockState();
        };

        // A disc of radius 34.5 with the ground block on top and the under block for everything
        // from y -3 up to it. Only HAWK rises, by (int)((34 - d)/7): 4 at the centre, 2 at d = 14,
        // 0 at d = 30. Other types stay flat at offset 0.
        for (int x = -34; x <= 34; x++) {
            for (int z = -34; z <= 34; z++) {
                double distance = Math.sqrt(x * x + z * z);
                if (distance > 34.5) {
                    continue;
                }
                int rise = type == SummoningContractType.HAWK
                        ? Math.max(0, (int) ((34.0 - distance) / 7.0))
                        : 0;
                for (int y = -3; y <= rise; y++) {
                    level.setBlockAndUpdate(center.offset(x, y, z), y == rise ? ground : under);
                }
            }
        }
        // The altar pad, altar and two-block return portal are placed after the terrain and
        // replace whatever terrain blocks were at their spots.
        fill(level, center.offset(-4, 1, 5), center.offset(4, 1, 11), under);
        level.setBlockAndUpdate(center.offset(0, 2, 8), ModBlocks.CONTRACT_ALTAR.get().defaultBlockState());
        level.setBlockAndUpdate(center.offset(0, 1, -8), ModBlocks.SUMMONING_RETURN_PORTAL.get().defaultBlockState());
        level.setBlockAndUpdate(center.offset(0, 2, -8), ModBlocks.SUMMONING_RETURN_PORTAL.get().defaultBlockState());
        buildRealmLandmarks(level, center, type);

        // Nine animals are spread 40 degrees apart, with radii cycling 11, 15, 19 and levels 1..5,
        // then 1..4. For example, i = 4: 160°, radius 15, giving offsets (int)(-14.1) = -14 and
        // (int)(5.1) = 5, at level 5. HAWK animals start at y 6, above its highest terrain.
        for (int i = 0; i < 9; i++) {
            double angle = (Math.PI * 2 * i) / 9.0;
            int radius = 11 + (i % 3) * 4;
            BlockPos pos = center.offset((int) (Math.cos(angle) * radius), type == SummoningContractType.HAWK ? 6 : 2,
                    (int) (Math.sin(angle) * radius));
            spawnRealmAnimal(level, pos, type, 1 + i % 5);
        }
    }

    /**
     * HAWK and WOOD_GOLEM both fall through to the final branch of stone peaks.
     */
    private static void buildRealmLandmarks(ServerLevel level, BlockPos center, SummoningContractType type) {
        if (type == SummoningContractType.TOAD) {
            for (int i = -2; i <= 2; i++) {
                // The five mushrooms sit 9 apart along x, at z 12, 15, 18, 15, 12. Each stem is 5
                // blocks tall (y 1–5) and topped by a 5-by-5 cap at y 6. Java's remainder gives -2
                // % 2 == 0 but -1 % 2 == -1, so caps are red at i = -2, 0, 2 and brown at ±1.
                BlockPos stem = center.offset(i * 9, 1, 18 - Math.abs(i) * 3);
                fill(level, stem, stem.above(4), Blocks.MUSHROOM_STEM.defaultBlockState());
                fill(level, stem.offset(-2, 5, -2), stem.offset(2, 5, 2), i % 2 == 0
                        ? Blocks.RED_MUSHROOM_BLOCK.defaultBlockState() : Blocks.BROWN_MUSHROOM_BLOCK.defaultBlockState());
            }
            // This water pool replaces the ground layer at offset 0.
            fill(level, center.offset(-8, 0, -1), center.offset(-3, 0, 4), Blocks.WATER.defaultBlockState());
        } else if (type == SummoningContractType.SNAKE) {
            // Seven columns 6 apart grow taller toward the edges, reaching offset 7 + |i|. A
            // pointed dripstone sits on top of the z = 19 half only.
            for (int i = -3; i <= 3; i++) {
                fill(level, center.offset(i * 6, 1, 19), center.offset(i * 6, 7 + Math.abs(i), 20),
                        Blocks.DRIPSTONE_BLOCK.defaultBlockState());
                level.setBlockAndUpdate(center.offset(i * 6, 8 + Math.abs(i), 19),
                        Blocks.POINTED_DRIPSTONE.defaultBlockState());
            }
            fill(level, center.offset(-7, 1, -22), center.offset(7, 8, -20),
                    Blocks.DEEPSLATE_BRICKS.defaultBlockState());
        } else if (type == SummoningContractType.SLUG) {
            // The multipliers 11 and 17 scatter the trunks within x -25..24 and z -22..21. For
            // example, i = 5 gives x = -25 + 55 % 50 = -20 and z = -22 + 85 % 44 = 19. The leaves
            // start at trunk height 5, so they replace the top log.
            for (int i = 0; i < 16; i++) {
                int x = -25 + (i * 11) % 50;
                int z = -22 + (i * 17) % 44;
                BlockPos trunk = center.offset(x, 1, z);
                fill(level, trunk, trunk.above(5), Blocks.CHERRY_LOG.defaultBlockState());
                fill(level, trunk.offset(-2, 5, -2), trunk.offset(2, 7, 2), Blocks.CHERRY_LEAVES.defaultBlockState());
            }
        } else {
            // Eight peaks sit 45° apart at radius 25. Each narrows with height through integer
            // division: the half-width is 5 for y 0–2, 4 for 3–5, 3 for 6–8, 2 for 9–11 and 1 for
            // 12–13.
            for (int i = 0; i < 8; i++) {
                double angle = i * Math.PI / 4.0;
                BlockPos peak = center.offset((int) (Math.cos(angle) * 25.0), 1, (int) (Math.sin(angle) * 25.0));
                for (int y = 0; y < 14; y++) {
                    int radius = Math.max(1, 5 - y / 3);
                    fill(level, peak.offset(-radius, y, -radius), peak.offset(radius, y, radius),
                            Blocks.STONE.defaultBlockState());
                }
            }
        }
    }

    /**
     * If the entity type cannot create an instance, nothing spawns. Otherwise the animal is
     * centred in its block, set up with type, level and name, and finalized as a structure spawn
     * before it is added to the level.
     */
    private static void spawnRealmAnimal(ServerLevel level, BlockPos pos, SummoningContractType type, int animalLevel) {
        ContractSummonEntity animal = ModEntities.CONTRACT_SUMMON.get().create(level);
        if (animal == null) {
            return;
        }
        animal.setContractType(type);
        animal.setContractLevel(animalLevel);
        animal.setCustomName(type.displayName());
        animal.moveTo(pos.getX() + 0.5, pos.getY(), pos.getZ() + 0.5, 0.0F, 0.0F);
        animal.finalizeSpawn(level, level.getCurrentDifficultyAt(pos), MobSpawnType.STRUCTURE, null);
        level.addFreshEntity(animal);
    }

    private static void buildKonohaHouse(ServerLevel level, BlockPos base) {
        fill(level, base.offset(-1, -1, -1), base.offset(9, -1, 8), Blocks.COBBLESTONE.defaultBlockState());
        hollowBox(level, base, base.offset(8, 5, 7), Blocks.OAK_PLANKS.defaultBlockState(), Blocks.AIR.defaultBlockState());
        fill(level, base.offset(-1, 6, -1), base.offset(9, 6, 8), Blocks.RED_TERRACOTTA.defaultBlockState());
        fill(level, base.offset(0, 7, 0), base.offset(8, 7, 7), Blocks.RED_TERRACOTTA.defaultBlockState());
        level.setBlockAndUpdate(base.offset(3, 0, 0), Blocks.AIR.defaultBlockState());
        level.setBlockAndUpdate(base.offset(3, 1, 0), Blocks.AIR.defaultBlockState());
        level.setBlockAndUpdate(base.offset(1, 1, 1), Blocks.RED_BED.defaultBlockState());
        level.setBlockAndUpdate(base.offset(6, 1, 5), Blocks.CHEST.defaultBlockState());
        level.setBlockAndUpdate(base.offset(4, 4, 3), Blocks.LANTERN.defaultBlockState());
        level.setBlockAndUpdate(base.offset(0, 2, 3), Blocks.GLASS_PANE.defaultBlockState());
        level.setBlockAndUpdate(base.offset(8, 2, 3), Blocks.GLASS_PANE.defaultBlockState());
    }

    /**
     * A block counts as wall when any coordinate equals either corner's value on that axis, so all
     * six faces are solid and only the interior gets the inside state. Each position is used
     * within its loop step, which matters because betweenClosed yields one reused mutable
     * position.
     */
    private static void hollowBox(ServerLevel level, BlockPos from, BlockPos to, BlockState wall, BlockState inside) {
        for (BlockPos pos : BlockPos.betweenClosed(from, to)) {
            boolean boundary = pos.getX() == from.getX() || pos.getX() == to.getX()
                    || pos.getY() == from.getY() || pos.getY() == to.getY()
                    || pos.getZ() == from.getZ() || pos.getZ() == to.getZ();
            level.setBlockAndUpdate(pos, boundary ? wall : inside);
        }
    }

    /**
     * Same create, place at block centre, finalize and add sequence as spawnRealmAnimal, but with
     * a skin instead of contract data.
     */
    private static void spawnNpc(ServerLevel level, BlockPos pos, String skin) {
        DimensionNpcEntity npc = ModEntities.DIMENSION_NPC.get().create(level);
        if (npc == null) {
            return;
        }
        npc.setSkinId(skin);
        npc.moveTo(pos.getX() + 0.5, pos.getY(), pos.getZ() + 0.5, 0.0F, 0.0F);
        npc.finalizeSpawn(level, level.getCurrentDifficultyAt(pos), MobSpawnType.STRUCTURE, null);
        level.addFreshEntity(npc);
    }

    /**
     * Stores a boss's spawn post as an offset from the dimension's build centre.
     */
    private record BossPost(AnimeBossVariant variant, int x, int y, int z) {}

    private static final List<BossPost> KONOHA_BOSSES = List.of(
            new BossPost(AnimeBossVariant.NARUTO, -28, 2, 28),
            new BossPost(AnimeBossVariant.MINATO, -18, 2, 28),
            new BossPost(AnimeBossVariant.TOBIRAMA, -13, 2, 38),
            new BossPost(AnimeBossVariant.SASUKE, -8, 2, 28),
            new BossPost(AnimeBossVariant.ITACHI, 2, 2, 28),
            new BossPost(AnimeBossVariant.OBITO, 12, 2, 28),
            new BossPost(AnimeBossVariant.PAIN, 22, 2, 28),
            new BossPost(AnimeBossVariant.MADARA, 32, 2, 28),
            new BossPost(AnimeBossVariant.ISSHIKI, 32, 2, 40),
            new BossPost(AnimeBossVariant.NEJI, -20, 2, 38),
            new BossPost(AnimeBossVariant.KISAME, 0, 2, 38),
            new BossPost(AnimeBossVariant.OROCHIMARU, 20, 2, 38));

    private static final List<BossPost> ASGARD_BOSSES = List.of(
            new BossPost(AnimeBossVariant.THOR, -12, 2, 20),
            new BossPost(AnimeBossVariant.KRATOS, 12, 2, 20),
            new BossPost(AnimeBossVariant.POSEIDON, 0, 2, 30));

    /**
     * Both delays are in game ticks. 6000 ticks is five minutes at the normal 20 ticks per second.
     */
    private static final long BOSS_RESPAWN_DELAY = 6000L;
    private static final long WILD_BIJUU_RESPAWN_DELAY = 6000L;

    /**
     * Runs only in Konoha or Asgard, and only once the saved generated flag is set. For each post,
     * a boss marked alive clears any pending timer. A missing boss without a timer gets one set to
     * now + 6000. A boss whose timer is due is spawned, and its timer is removed. For example, if
     * a boss dies at tick 10000, onBossDied schedules it for 16000, and the tick at 16000 respawns
     * it. spawnBoss then marks it alive again.
     */
    public static void tickBossRespawns(ServerLevel level) {
        List<BossPost> posts;
        BlockPos center;
        if (level.dimension() == ModDimensions.KONOHA) {
            posts = KONOHA_BOSSES;
            center = KONOHA_SPAWN.below();
        } else if (level.dimension() == ModDimensions.ASGARD) {
            posts = ASGARD_BOSSES;
            center = ASGARD_SPAWN.below();
        } else {
            return;
        }

        FantasyDnaWorldData data = FantasyDnaWorldData.get(level);
        if (!data.generated) {
            return;
        }

        long now = level.getGameTime();

        // Keep one living boss per variant; extra copies are removed.
        Set<AnimeBossVariant> seen = new HashSet<>();
        for (AnimeBossEntity boss : level.getEntities(ModEntities.ANIME_BOSS.get(),
                b -> b.isAlive() && !b.isBossCloneEntity())) {
            // The first live boss seen for a variant is kept, and later ones in the iteration are
            // discarded. Every kept boss is recorded as alive, and the data is marked dirty only
            // when that adds a new id.
            if (!seen.add(boss.getVariant())) {
                boss.discard();
                continue;
            }
            if (data.bossAlive.add(boss.getVariant().id())) {
                data.setDirty();
            }
        }

        for (BossPost post : posts) {
            String key = post.variant().id();
            if (data.bossAlive.contains(key)) {
                if (data.bossRespawnAt.remove(key) != null) {
                    data.setDirty();
                }
                continue;
            }
            Long at = data.bossRespawnAt.get(key);
            if (at == null) {
                data.bossRespawnAt.put(key, now + BOSS_RESPAWN_DELAY);
                data.setDirty();
            } else if (now >= at) {
                spawnBoss(level, center.offset(post.x(), post.y(), post.z()), post.variant());
                data.bossRespawnAt.remove(key);
                data.setDirty();
            }
        }
    }

    /**
     * A death anywhere other than Konoha or Asgard is ignored. Otherwise the variant is unmarked
     * and given a fresh timer, replacing any existing one.
     */
    public static void onBossDied(ServerLevel level, AnimeBossVariant variant) {
        if (level.dimension() != ModDimensions.KONOHA && level.dimension() != ModDimensions.ASGARD) {
            return;
        }
        FantasyDnaWorldData data = FantasyDnaWorldData.get(level);
        data.bossAlive.remove(variant.id());
        data.bossRespawnAt.put(variant.id(), level.getGameTime() + BOSS_RESPAWN_DELAY);
        data.setDirty();
    }

    /**
     * Runs only in the overworld. While a beast is tracked, a live entity found by UUID only has
     * its saved position updated. A tracked beast that is not found is declared gone only when its
     * last position is loaded. Otherwise it may simply be in an unloaded chunk, and the method
     * waits. A wildBijuuRespawnAt of -1 means no timer is pending.
     */
    public static void tickWildBijuu(ServerLevel level) {
        if (level.dimension() != Level.OVERWORLD) {
            return;
        }
        FantasyDnaWorldData data = FantasyDnaWorldData.get(level);
        long now = level.getGameTime();

        if (data.wildBijuuId != null) {
            if (level.getEntity(data.wildBijuuId) instanceof BijuuEntity beast && beast.isAlive()) {
                if (!beast.blockPosition().equals(data.wildBijuuPos)) {
                    data.wildBijuuPos = beast.blockPosition();
                    data.setDirty();
                }
                return;
            }
            // Only treat the beast as gone once its last known position is loaded.
            if (data.wildBijuuPos == null || !level.hasChunkAt(data.wildBijuuPos) || !level.isLoaded(data.wildBijuuPos)) {
                return;
            }
            data.wildBijuuId = null;
            data.wildBijuuPos = null;
            data.wildBijuuRespawnAt = now + WILD_BIJUU_RESPAWN_DELAY;
            data.setDirty();
            return;
        }

        if (data.wildBijuuRespawnAt >= 0 && now < data.wildBijuuRespawnAt) {
            return;
        }
        // Another live wild beast in the loaded world blocks a new spawn, even when it is not the
        // tracked one.
        if (aWildBeastAlreadyRoams(level)) {
            return;
        }

        RandomSource random = level.getRandom();
        double angle = random.nextDouble() * Math.PI * 2;
        // The spawn point is 3000 to 9000 blocks from the world spawn in a uniformly random
        // direction. For example, angle 0 with a random value of 0.5 gives x = spawn x + 6000.
        double dist = 3000 + random.nextDouble() * 6000;
        int x = level.getSharedSpawnPos().getX() + (int) (Math.cos(angle) * dist);
        int z = level.getSharedSpawnPos().getZ() + (int) (Math.sin(angle) * dist);
        // Getting the chunk (block coordinates shifted right by 4, which floors negative values)
        // loads it, so the heightmap read next is valid.
        level.getChunk(x >> 4, z >> 4);
        int y = level.getHeight(Heightmap.Types.MOTION_BLOCKING_NO_LEAVES, x, z);
        BijuuEntity beast = ModEntities.BIJUU.get().create(level);
        if (beast == null) {
            return;
        }
        BijuuType type = BijuuType.values()[random.nextInt(BijuuType.values().length)];
        beast.setBijuuType(type);
        beast.moveTo(x + 0.5, y, z + 0.5, 0.0F, 0.0F);
        beast.finalizeSpawn(level, level.getCurrentDifficultyAt(beast.blockPosition()), MobSpawnType.NATURAL, null);
        // Persistence keeps the beast from despawning, so it stays until it dies or leaves.
        beast.setPersistenceRequired();
        level.addFreshEntity(beast);
        data.wildBijuuId = beast.getUUID();
        data.wildBijuuTails = type.tails();
        data.wildBijuuPos = beast.blockPosition();
        data.wildBijuuRespawnAt = -1L;
        data.setDirty();
    }

    /**
     * The limit of 1 stops the search at the first match. Only entities the level currently has
     * loaded are checked.
     */
    private static boolean aWildBeastAlreadyRoams(ServerLevel level) {
        List<BijuuEntity> found = new ArrayList<>(1);
        level.getEntities(EntityTypeTest.forClass(BijuuEntity.class),
                ModWorldGen::countsAsWild, found, 1);
        return !found.isEmpty();
    }

    /**
     * getBoolean returns false for a missing key, so any live beast without the summoned tag
     * counts as wild.
     */
    private static boolean countsAsWild(BijuuEntity beast) {
        return beast.isAlive() && !beast.getPersistentData().getBoolean("fantasydnaSummonedBeast");
    }

    public static void onWildBijuuDeath(ServerLevel level, BijuuEntity beast) {
        onWildBijuuGone(level, beast);
    }

    /**
     * Only the tracked beast matters; any other beast, or any beast when none is tracked, returns
     * early. Clearing the id and starting the timer hands control back to tickWildBijuu's spawn
     * path.
     */
    public static void onWildBijuuGone(ServerLevel level, BijuuEntity beast) {
        if (level.dimension() != Level.OVERWORLD) {
            return;
        }
        FantasyDnaWorldData data = FantasyDnaWorldData.get(level);
        if (!beast.getUUID().equals(data.wildBijuuId)) {
            return;
        }
        data.wildBijuuId = null;
        data.wildBijuuPos = null;
        data.wildBijuuRespawnAt = level.getGameTime() + WILD_BIJUU_RESPAWN_DELAY;
        data.setDirty();
    }

    /**
     * After spawning in Konoha or Asgard, the variant is marked alive so tickBossRespawns neither
     * starts a timer for it nor spawns a second copy. The data is marked dirty only when the id is
     * newly added.
     */
    private static void spawnBoss(ServerLevel level, BlockPos pos, AnimeBossVariant variant) {
        AnimeBossEntity boss = ModEntities.ANIME_BOSS.get().create(level);
        if (boss == null) {
            return;
        }
        boss.setVariant(variant);
        boss.moveTo(pos.getX() + 0.5, pos.getY(), pos.getZ() + 0.5, 0.0F, 0.0F);
        boss.finalizeSpawn(level, level.getCurrentDifficultyAt(pos), MobSpawnType.STRUCTURE, null);
        level.addFreshEntity(boss);
        if (level.dimension() == ModDimensions.KONOHA || level.dimension() == ModDimensions.ASGARD) {
            FantasyDnaWorldData tracked = FantasyDnaWorldData.get(level);
            if (tracked.bossAlive.add(variant.id())) {
                tracked.setDirty();
            }
        }
    }

    /**
     * Fills the ring of columns whose squared distance lies between (radius-2)² and radius², both
     * inclusive. For radius 48 that is 2116..2304, so (47, 0) at 2209 is filled and (45, 0) at
     * 2025 is skipped.
     */
    private static void ring(ServerLevel level, BlockPos center, int radius, BlockState state, int minY, int maxY) {
        int r2 = radius * radius;
        int inner2 = (radius - 2) * (radius - 2);
        for (int x = -radius; x <= radius; x++) {
            for (int z = -radius; z <= radius; z++) {
                int d = x * x + z * z;
                if (d < inner2 || d > r2) {
                    continue;
                }
                for (int y = minY; y <= maxY; y++) {
                    level.setBlockAndUpdate(center.offset(x, y, z), state);
                }
            }
        }
    }

    /**
     * Both corners are inclusive, so -42..42 covers 85 blocks per axis.
     */
    private static void fill(ServerLevel level, BlockPos from, BlockPos to, BlockState state) {
        for (BlockPos pos : BlockPos.betweenClosed(from, to)) {
            level.setBlockAndUpdate(pos, state);
        }
    }

}
