// Stand-in for the host (Minecraft): a plain replacement that lets the mod compile and run; not the host's code.
package net.minecraft.world.level.block;

import java.util.List;
import java.util.Map;
import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.tags.BlockTags;
import net.minecraft.tags.TagKey;
import net.minecraft.world.item.DyeColor;
import net.minecraft.world.level.block.state.BlockBehaviour.Properties;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.BlockStateProperties;
import net.minecraft.world.level.material.Fluids;
import net.minecraft.world.level.material.MapColor;

/**
 * The vanilla blocks the mod uses, registered under minecraft:<name>, each with its hardness and
 * its mining tag (the stand-in has no data packs, so the tags are bound here).
 */
public final class Blocks {
    private static final TagKey<Block> PICKAXE = BlockTags.MINEABLE_WITH_PICKAXE;
    private static final TagKey<Block> AXE = BlockTags.MINEABLE_WITH_AXE;
    private static final TagKey<Block> SHOVEL = BlockTags.MINEABLE_WITH_SHOVEL;

    public static final Block AIR = register("air", new Block(Properties.of().air().noCollission().replaceable()));
    public static final Block STONE = stone("stone", 1.5F, 6.0F);
    public static final Block SAND = register("sand", new FallingBlock(Properties.of().strength(0.5F)), SHOVEL);
    public static final Block GRASS_BLOCK = register("grass_block", new Block(Properties.of().mapColor(MapColor.PLANT).strength(0.6F)), SHOVEL);
    public static final Block DIRT = register("dirt", new Block(Properties.of().mapColor(MapColor.DIRT).strength(0.5F)), SHOVEL);
    public static final Block PODZOL = register("podzol", new Block(Properties.of().mapColor(MapColor.DIRT).strength(0.5F)), SHOVEL);
    public static final Block COBBLESTONE = stone("cobblestone", 2.0F, 6.0F);
    public static final Block MOSSY_COBBLESTONE = stone("mossy_cobblestone", 2.0F, 6.0F);
    public static final Block OAK_PLANKS = wood("oak_planks", 2.0F, 3.0F);
    public static final Block BEDROCK = register("bedrock", new Block(Properties.of().mapColor(MapColor.STONE).strength(-1.0F, 3600000.0F)));
    public static final Block WATER = register("water", new LiquidBlock(Fluids.WATER,
            Properties.of().mapColor(MapColor.WATER).noCollission().replaceable().strength(100.0F)));
    public static final Block GOLD_ORE = stone("gold_ore", 3.0F, 3.0F);
    public static final Block DEEPSLATE_GOLD_ORE = stone("deepslate_gold_ore", 4.5F, 3.0F);
    public static final Block IRON_ORE = stone("iron_ore", 3.0F, 3.0F);
    public static final Block DEEPSLATE_IRON_ORE = stone("deepslate_iron_ore", 4.5F, 3.0F);
    /**
     * These are plain blocks, so mining them gives no experience; in Minecraft the coal, lapis,
     * diamond and emerald ores are DropExperienceBlock and drop experience.
     */
    public static final Block COAL_ORE = stone("coal_ore", 3.0F, 3.0F);
    public static final Block DEEPSLATE_COAL_ORE = stone("deepslate_coal_ore", 4.5F, 3.0F);
    public static final Block LAPIS_ORE = stone("lapis_ore", 3.0F, 3.0F);
    public static final Block DEEPSLATE_LAPIS_ORE = stone("deepslate_lapis_ore", 4.5F, 3.0F);
    public static final Block DIAMOND_ORE = stone("diamond_ore", 3.0F, 3.0F);
    public static final Block DEEPSLATE_DIAMOND_ORE = stone("deepslate_diamond_ore", 4.5F, 3.0F);
    public static final Block REDSTONE_ORE = stone("redstone_ore", 3.0F, 3.0F);
    public static final Block DEEPSLATE_REDSTONE_ORE = stone("deepslate_redstone_ore", 4.5F, 3.0F);
    public static final Block EMERALD_ORE = stone("emerald_ore", 3.0F, 3.0F);
    public static final Block DEEPSLATE_EMERALD_ORE = stone("deepslate_emerald_ore", 4.5F, 3.0F);
    /**
     * This block has no axis property, unlike Minecraft's log, which is a RotatedPillarBlock whose
     * axis is set on placement.
     */
    public static final Block CHERRY_LOG = wood("cherry_log", 2.0F, 2.0F);
    public static final Block CHERRY_LEAVES = register("cherry_leaves", new LeavesBlock(Properties.of().mapColor(MapColor.COLOR_PINK).strength(0.2F).noOcclusion()));
    /**
     * This is a plain Block, so entityInside does nothing; in Minecraft a cobweb slows any entity
     * inside it.
     */
    public static final Block COBWEB = register("cobweb", new Block(Properties.of().noCollission().noOcclusion().requiresCorrectToolForDrops().strength(4.0F)));
    public static final Block SMOOTH_SANDSTONE = stone("smooth_sandstone", 2.0F, 6.0F);
    public static final Block GOLD_BLOCK = stone("gold_block", 3.0F, 6.0F);
    public static final Block BOOKSHELF = wood("bookshelf", 1.5F, 1.5F);
    /**
     * The only property here is WATERLOGGED, while Minecraft's chest also has facing and
     * single/left/right type properties.
     */
    public static final Block CHEST = waterloggable(register("chest", new ChestBlock(Properties.of().mapColor(MapColor.WOOD).strength(2.5F).noOcclusion()), AXE));
    /**
     * Beds here have no properties and no block entity; Minecraft's beds have facing, part (head
     * or foot) and occupied properties and a bed block entity.
     */
    public static final Block RED_BED = register("red_bed", new BedBlock(DyeColor.RED, Properties.of().mapColor(MapColor.COLOR_RED).strength(0.2F).noOcclusion()));
    public static final Block BLUE_BED = register("blue_bed", new BedBlock(DyeColor.BLUE, Properties.of().strength(0.2F).noOcclusion()));
    public static final Block FIRE = register("fire", new FireBlock(Properties.of().noCollission().replaceable().strength(0.0F)), BlockTags.FIRE);
    /**
     * Light emission stays at the default 0 here, while Minecraft's lantern and sea lantern give
     * light level 15.
     */
    public static final Block LANTERN = waterloggable(register("lantern", new Block(Properties.of().requiresCorrectToolForDrops().strength(3.5F).noOcclusion()), PICKAXE));
    public static final Block SEA_LANTERN = register("sea_lantern", new Block(Properties.of().mapColor(MapColor.QUARTZ).strength(0.3F)));
    public static final Block GLASS_PANE = waterloggable(register("glass_pane", new Block(Properties.of().strength(0.3F).noOcclusion())));
    public static final Block HAY_BLOCK = register("hay_block", new Block(Properties.of().mapColor(MapColor.COLOR_YELLOW).strength(0.5F)));
    public static final Block SLIME_BLOCK = register("slime_block", new Block(Properties.of().mapColor(MapColor.COLOR_GREEN).strength(0.0F).noOcclusion()));
    public static final Block HONEY_BLOCK = register("honey_block", new Block(Properties.of().mapColor(MapColor.COLOR_YELLOW).strength(0.0F).noOcclusion()));
    public static final Block PACKED_ICE = stone("packed_ice", 0.5F, 0.5F);
    /**
     * Because of noCollission it never blocks motion here; in Minecraft its collision depends on
     * the entity.
     */
    public static final Block POWDER_SNOW = register("powder_snow", new Block(Properties.of().noCollission().noOcclusion().strength(0.25F)), SHOVEL);
    public static final Block QUARTZ_BLOCK = stone("quartz_block", 0.8F, 0.8F);
    public static final Block QUARTZ_PILLAR = stone("quartz_pillar", 0.8F, 0.8F);
    public static final Block SMOOTH_QUARTZ = stone("smooth_quartz", 2.0F, 6.0F);
    public static final Block SMOOTH_STONE = stone("smooth_stone", 2.0F, 6.0F);
    public static final Block WHITE_TERRACOTTA = stone("white_terracotta", 1.25F, 4.2F);
    public static final Block RED_TERRACOTTA = stone("red_terracotta", 1.25F, 4.2F);
    public static final Block RED_NETHER_BRICKS = stone("red_nether_bricks", 2.0F, 6.0F);
    public static final Block BLACKSTONE = stone("blackstone", 1.5F, 6.0F);
    public static final Block END_STONE = stone("end_stone", 3.0F, 9.0F);
    public static final Block TUFF = stone("tuff", 1.5F, 6.0F);
    public static final Block CALCITE = stone("calcite", 0.75F, 0.75F);
    public static final Block DRIPSTONE_BLOCK = stone("dripstone_block", 1.5F, 1.0F);
    public static final Block POINTED_DRIPSTONE = waterloggable(register("pointed_dripstone", new Block(Properties.of().strength(1.5F, 3.0F).noOcclusion()), PICKAXE));
    public static final Block DEEPSLATE = stone("deepslate", 3.0F, 6.0F);
    public static final Block COBBLED_DEEPSLATE = stone("cobbled_deepslate", 3.5F, 6.0F);
    public static final Block DEEPSLATE_BRICKS = stone("deepslate_bricks", 3.5F, 6.0F);
    public static final Block DEEPSLATE_TILES = stone("deepslate_tiles", 3.5F, 6.0F);
    public static final Block MUD_BRICKS = stone("mud_bricks", 1.5F, 3.0F);
    public static final Block PACKED_MUD = stone("packed_mud", 1.0F, 3.0F);
    public static final Block MOSS_BLOCK = register("moss_block", new Block(Properties.of().mapColor(MapColor.COLOR_GREEN).strength(0.1F)));
    public static final Block BROWN_MUSHROOM_BLOCK = wood("brown_mushroom_block", 0.2F, 0.2F);
    public static final Block RED_MUSHROOM_BLOCK = wood("red_mushroom_block", 0.2F, 0.2F);
    public static final Block MUSHROOM_STEM = wood("mushroom_stem", 0.2F, 0.2F);
    public static final Block DARK_OAK_SLAB = waterloggable(register("dark_oak_slab", new Block(Properties.of().mapColor(MapColor.WOOD).strength(2.0F, 3.0F).noOcclusion()), AXE));
    public static final Block SCAFFOLDING = waterloggable(register("scaffolding", new Block(Properties.of().noCollission().noOcclusion().strength(0.0F))));
    public static final Block BARRIER = register("barrier", new Block(Properties.of().strength(-1.0F, 3600000.0F)));
    public static final Block ANCIENT_DEBRIS = stone("ancient_debris", 30.0F, 1200.0F);

    private Blocks() {}

    private static Block stone(String name, float hardness, float resistance) {
        return register(name, new Block(Properties.of().mapColor(MapColor.STONE).requiresCorrectToolForDrops()
                .strength(hardness, resistance)), PICKAXE);
    }

    private static Block wood(String name, float hardness, float resistance) {
        return register(name, new Block(Properties.of().mapColor(MapColor.WOOD).strength(hardness, resistance)), AXE);
    }

    /**
     * This gives the block a default state holding only WATERLOGGED=false; in Minecraft the
     * property comes from the block's own state definition, alongside its other properties.
     */
    private static Block waterloggable(Block block) {
        block.registerDefaultState(new BlockState(block, Map.of(BlockStateProperties.WATERLOGGED, false)));
        return block;
    }

    @SafeVarargs
    private static Block register(String name, Block block, TagKey<Block>... tags) {
        Registry.registerForHolder(BuiltInRegistries.BLOCK, ResourceLocation.withDefaultNamespace(name), block)
                .bindTags(List.of(tags));
        return block;
    }
}
