/*
 * Declares the mod's ore, metal, portal-frame, glowing and station blocks, their block items,
 * plain material items and two portal igniters, each as a lazy entry in the shared block or item
 * register. Private helpers bundle the property presets so that each field is a single call. The
 * supplier each helper hands over runs only when the register fires, so nothing here builds a
 * block or item while the class loads. Static fields initialize top to bottom, so the block fields
 * must stay above the block items and the two ordered lists that read them.
 */
package com.selsania.fantasydna.registry;

import com.selsania.fantasydna.block.StationBlock;
import com.selsania.fantasydna.core.SoundCompat;
import com.selsania.fantasydna.item.PortalIgniterItem;

import java.util.List;

import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.util.valueproviders.UniformInt;
import net.minecraft.world.item.BlockItem;
import net.minecraft.world.item.Item;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.DropExperienceBlock;
import net.minecraft.world.level.block.SoundType;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.material.MapColor;
import net.minecraftforge.registries.RegistryObject;

public final class ModOres {
    private ModOres() {}

    /**
     * Builds a stone ore that drops experience. The xp bounds become an inclusive UniformInt, so
     * silver's 0 and 2 give 0, 1 or 2 points per break, and xpMin must not exceed xpMax. With
     * requiresCorrectToolForDrops, the block drops nothing when broken with the wrong tool.
     */
    private static RegistryObject<Block> ore(String id, MapColor color, float hardness, float resistance, int xpMin, int xpMax) { return ModBlocks.BLOCKS.register(id, () -> new DropExperienceBlock(UniformInt.of(xpMin, xpMax), BlockBehaviour.Properties.of().mapColor(color).requiresCorrectToolForDrops().strength(hardness, resistance).sound(SoundType.STONE))); }
    /**
     * Builds the deepslate variant, with hardness and resistance fixed at 4.5 and 3.0 instead of
     * taken as parameters. DEEPSLATE_SILVER_ORE is therefore slower to mine than the 3.0-hardness
     * SILVER_ORE while giving the same 0 to 2 xp.
     */
    private static RegistryObject<Block> deepslateOre(String id, int xpMin, int xpMax) { return ModBlocks.BLOCKS.register(id, () -> new DropExperienceBlock(UniformInt.of(xpMin, xpMax), BlockBehaviour.Properties.of().mapColor(MapColor.DEEPSLATE).requiresCorrectToolForDrops().strength(4.5F, 3.0F).sound(SoundType.DEEPSLATE))); }
    /**
     * Builds the nether variant, fixed at 3.0 hardness and resistance with nether ore sounds, so
     * only the xp range varies per call.
     */
    private static RegistryObject<Block> netherOre(String id, int xpMin, int xpMax) { return ModBlocks.BLOCKS.register(id, () -> new DropExperienceBlock(UniformInt.of(xpMin, xpMax), BlockBehaviour.Properties.of().mapColor(MapColor.NETHER).requiresCorrectToolForDrops().strength(3.0F, 3.0F).sound(SoundType.NETHER_ORE))); }
    /**
     * Builds plain storage and brick blocks that give no experience; hardness sets mining time and
     * resistance sets how well the block withstands explosions.
     */
    private static RegistryObject<Block> metal(String id, MapColor color, float hardness, float resistance) { return ModBlocks.BLOCKS.register(id, () -> new Block(BlockBehaviour.Properties.of().mapColor(color).requiresCorrectToolForDrops().strength(hardness, resistance).sound(SoundType.METAL))); }
    /**
     * Frame blocks get 1200 resistance, the same blast resistance as vanilla obsidian. Their light
     * level ignores the block state, so every state of the block emits the same value.
     */
    private static RegistryObject<Block> frame(String id, MapColor color, int light) { return ModBlocks.BLOCKS.register(id, () -> new Block(BlockBehaviour.Properties.of().mapColor(color).requiresCorrectToolForDrops().strength(8.0F, 1200.0F).lightLevel(state -> light).sound(SoundType.METAL))); }
    /**
     * Uses the same constant-light scheme as frame, with amethyst sounds and a lower 5.0 hardness
     * and 6.0 resistance.
     */
    private static RegistryObject<Block> glowing(String id, MapColor color, int light) { return ModBlocks.BLOCKS.register(id, () -> new Block(BlockBehaviour.Properties.of().mapColor(color).requiresCorrectToolForDrops().strength(5.0F, 6.0F).lightLevel(state -> light).sound(SoundType.AMETHYST))); }
    /**
     * This is the only helper that builds a StationBlock instead of a plain Block; a light value
     * of 0 makes the station emit no light.
     */
    private static RegistryObject<Block> station(String id, MapColor color, int light) { return ModBlocks.BLOCKS.register(id, () -> new StationBlock(BlockBehaviour.Properties.of().mapColor(color).requiresCorrectToolForDrops().strength(4.0F, 8.0F).lightLevel(state -> light).sound(SoundType.METAL))); }

    public static final RegistryObject<Block> SILVER_ORE = ore("silver_ore", MapColor.STONE, 3.0F, 3.0F, 0, 2);
    public static final RegistryObject<Block> DEEPSLATE_SILVER_ORE = deepslateOre("deepslate_silver_ore", 0, 2);
    public static final RegistryObject<Block> STEEL_ALLOY_ORE = ore("steel_alloy_ore", MapColor.STONE, 3.0F, 3.0F, 0, 2);
    /**
     * Set above the plain stone ores: 4.5 hardness and 3 to 7 xp.
     */
    public static final RegistryObject<Block> ASGARDIUM_ORE = ore("asgardium_ore", MapColor.COLOR_LIGHT_BLUE, 4.5F, 3.0F, 3, 7);
    public static final RegistryObject<Block> NETHER_ASGARDIUM_ORE = netherOre("nether_asgardium_ore", 3, 7);

    public static final RegistryObject<Block> SILVER_BLOCK = metal("silver_block", MapColor.QUARTZ, 5.0F, 6.0F);
    public static final RegistryObject<Block> STEEL_BLOCK = metal("steel_block", MapColor.COLOR_GRAY, 5.5F, 7.0F);
    public static final RegistryObject<Block> STEEL_ALLOY_BLOCK = metal("steel_alloy_block", MapColor.COLOR_GRAY, 5.0F, 6.0F);
    public static final RegistryObject<Block> ASGARDIUM_BLOCK = metal("asgardium_block", MapColor.COLOR_LIGHT_BLUE, 6.0F, 9.0F);
    public static final RegistryObject<Block> SILVER_BRICKS = metal("silver_bricks", MapColor.QUARTZ, 4.0F, 6.0F);
    public static final RegistryObject<Block> STEEL_BRICKS = metal("steel_bricks", MapColor.COLOR_GRAY, 4.5F, 6.0F);

    /**
     * Light levels run from 0 to 15; these frames glow dimly at 4 and 6, while the pylons and
     * cores below go up to 13.
     */
    public static final RegistryObject<Block> KONOHA_PORTAL_FRAME = frame("konoha_portal_frame", MapColor.QUARTZ, 4);
    public static final RegistryObject<Block> ASGARD_PORTAL_FRAME = frame("asgard_portal_frame", MapColor.COLOR_LIGHT_BLUE, 6);
    public static final RegistryObject<Block> KONOHA_SEAL_BLOCK = glowing("konoha_seal_block", MapColor.COLOR_RED, 8);
    public static final RegistryObject<Block> ASGARD_RUNE_BLOCK = glowing("asgard_rune_block", MapColor.COLOR_LIGHT_BLUE, 8);
    public static final RegistryObject<Block> BIFROST_CRYSTAL_BLOCK = glowing("bifrost_crystal_block", MapColor.DIAMOND, 12);
    public static final RegistryObject<Block> ENERGY_CORE_BLOCK = glowing("energy_core_block", MapColor.COLOR_CYAN, 13);
    public static final RegistryObject<Block> BIFROST_PYLON = glowing("bifrost_pylon", MapColor.DIAMOND, 11);
    public static final RegistryObject<Block> CHAKRA_PYLON = glowing("chakra_pylon", MapColor.COLOR_GREEN, 10);

    public static final RegistryObject<Block> ASGARDIUM_FORGE = station("asgardium_forge", MapColor.COLOR_LIGHT_BLUE, 7);
    public static final RegistryObject<Block> STEEL_ALLOY_FURNACE = station("steel_alloy_furnace", MapColor.COLOR_GRAY, 6);
    public static final RegistryObject<Block> STEEL_PROCESSING_TABLE = station("steel_processing_table", MapColor.COLOR_GRAY, 0);

    /**
     * Registers the item under its block's path, read through block.getId().getPath(), so
     * SILVER_ORE_ITEM is registered as "silver_ore". block.getId() runs immediately, so the block
     * field must already be assigned. block.get() stays inside the supplier because the block
     * exists only after block registration has run.
     */
    private static RegistryObject<Item> blockItem(RegistryObject<Block> block) { return ModItems.ITEMS.register(block.getId().getPath(), () -> new BlockItem(block.get(), new Item.Properties())); }
    /**
     * Registers a plain item with default properties and no behaviour of its own.
     */
    private static RegistryObject<Item> material(String id) { return ModItems.ITEMS.register(id, () -> new Item(new Item.Properties())); }

    public static final RegistryObject<Item> SILVER_ORE_ITEM = blockItem(SILVER_ORE);
    public static final RegistryObject<Item> DEEPSLATE_SILVER_ORE_ITEM = blockItem(DEEPSLATE_SILVER_ORE);
    public static final RegistryObject<Item> STEEL_ALLOY_ORE_ITEM = blockItem(STEEL_ALLOY_ORE);
    public static final RegistryObject<Item> ASGARDIUM_ORE_ITEM = blockItem(ASGARDIUM_ORE);
    public static final RegistryObject<Item> NETHER_ASGARDIUM_ORE_ITEM = blockItem(NETHER_ASGARDIUM_ORE);
    public static final RegistryObject<Item> SILVER_BLOCK_ITEM = blockItem(SILVER_BLOCK);
    public static final RegistryObject<Item> STEEL_BLOCK_ITEM = blockItem(STEEL_BLOCK);
    public static final RegistryObject<Item> STEEL_ALLOY_BLOCK_ITEM = blockItem(STEEL_ALLOY_BLOCK);
    public static final RegistryObject<Item> ASGARDIUM_BLOCK_ITEM = blockItem(ASGARDIUM_BLOCK);
    public static final RegistryObject<Item> SILVER_BRICKS_ITEM = blockItem(SILVER_BRICKS);
    public static final RegistryObject<Item> STEEL_BRICKS_ITEM = blockItem(STEEL_BRICKS);
    public static final RegistryObject<Item> KONOHA_PORTAL_FRAME_ITEM = blockItem(KONOHA_PORTAL_FRAME);
    public static final RegistryObject<Item> ASGARD_PORTAL_FRAME_ITEM = blockItem(ASGARD_PORTAL_FRAME);
    public static final RegistryObject<Item> KONOHA_SEAL_BLOCK_ITEM = blockItem(KONOHA_SEAL_BLOCK);
    public static final RegistryObject<Item> ASGARD_RUNE_BLOCK_ITEM = blockItem(ASGARD_RUNE_BLOCK);
    public static final RegistryObject<Item> BIFROST_CRYSTAL_BLOCK_ITEM = blockItem(BIFROST_CRYSTAL_BLOCK);
    public static final RegistryObject<Item> ENERGY_CORE_BLOCK_ITEM = blockItem(ENERGY_CORE_BLOCK);
    public static final RegistryObject<Item> BIFROST_PYLON_ITEM = blockItem(BIFROST_PYLON);
    public static final RegistryObject<Item> CHAKRA_PYLON_ITEM = blockItem(CHAKRA_PYLON);

    public static final RegistryObject<Item> ASGARDIUM_FORGE_ITEM = blockItem(ASGARDIUM_FORGE);
    public static final RegistryObject<Item> STEEL_ALLOY_FURNACE_ITEM = blockItem(STEEL_ALLOY_FURNACE);
    public static final RegistryObject<Item> STEEL_PROCESSING_TABLE_ITEM = blockItem(STEEL_PROCESSING_TABLE);

    public static final RegistryObject<Item> SILVER_INGOT = material("silver_ingot");
    public static final RegistryObject<Item> SILVER_NUGGET = material("silver_nugget");
    public static final RegistryObject<Item> STEEL_ALLOY = material("steel_alloy");
    public static final RegistryObject<Item> STEEL_INGOT = material("steel_ingot");
    public static final RegistryObject<Item> ASGARDIUM_FRAGMENT = material("asgardium_fragment");
    public static final RegistryObject<Item> ASGARDIUM_INGOT = material("asgardium_ingot");
    /**
     * Durability 24 gives the igniter a maximum damage of 24 and limits it to one per stack. The
     * frame, portal and sound are passed to PortalIgniterItem as suppliers rather than as already
     * resolved objects.
     */
    public static final RegistryObject<Item> KONOHA_IGNITER = ModItems.ITEMS.register("konoha_igniter", () -> new PortalIgniterItem(KONOHA_PORTAL_FRAME::get, ModBlocks.KONOHA_PORTAL::get, () -> SoundCompat.ev(SoundEvents.PORTAL_TRIGGER), ParticleTypes.HAPPY_VILLAGER, 1.35F, new Item.Properties().durability(24)));
    /**
     * Built the same way as the Konoha igniter but bound to the Asgard frame and portal, with a
     * different sound, particle and float argument.
     */
    public static final RegistryObject<Item> BIFROST_IGNITER = ModItems.ITEMS.register("bifrost_igniter", () -> new PortalIgniterItem(ASGARD_PORTAL_FRAME::get, ModBlocks.ASGARD_PORTAL::get, () -> SoundCompat.ev(SoundEvents.BEACON_POWER_SELECT), ParticleTypes.SOUL_FIRE_FLAME, 0.8F, new Item.Properties().durability(24)));

    /**
     * Holds all 22 block items as an immutable list in declaration order. List.of rejects null, so
     * listing a field that is declared below this line would throw during class initialization.
     */
    public static final List<RegistryObject<Item>> TAB_ORDER = List.of(SILVER_ORE_ITEM, DEEPSLATE_SILVER_ORE_ITEM, STEEL_ALLOY_ORE_ITEM, ASGARDIUM_ORE_ITEM, NETHER_ASGARDIUM_ORE_ITEM, SILVER_BLOCK_ITEM, STEEL_BLOCK_ITEM, STEEL_ALLOY_BLOCK_ITEM, ASGARDIUM_BLOCK_ITEM, SILVER_BRICKS_ITEM, STEEL_BRICKS_ITEM, KONOHA_PORTAL_FRAME_ITEM, ASGARD_PORTAL_FRAME_ITEM, KONOHA_SEAL_BLOCK_ITEM, ASGARD_RUNE_BLOCK_ITEM, BIFROST_CRYSTAL_BLOCK_ITEM, ENERGY_CORE_BLOCK_ITEM, BIFROST_PYLON_ITEM, CHAKRA_PYLON_ITEM, ASGARDIUM_FORGE_ITEM, STEEL_ALLOY_FURNACE_ITEM, STEEL_PROCESSING_TABLE_ITEM);
    /**
     * Departs from declaration order: the nugget comes before the ingot, and the list ends with
     * the two igniters.
     */
    public static final List<RegistryObject<Item>> MATERIAL_ORDER = List.of(SILVER_NUGGET, SILVER_INGOT, STEEL_ALLOY, STEEL_INGOT, ASGARDIUM_FRAGMENT, ASGARDIUM_INGOT, KONOHA_IGNITER, BIFROST_IGNITER);
}
