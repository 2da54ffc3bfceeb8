/*
 * Declares the mod's portal blocks and contract altar in a deferred block register and pairs each
 * one with a block item in the item register. Each portal is tied to a target dimension key. The
 * five summoning-realm portals and the return portal share one helper, while the Asgard and Konoha
 * portals spell out their own color, light and sound. Each block field must be declared before its
 * item field, because blockItem reads the block's registry id while the static fields initialize.
 */
package com.selsania.fantasydna.registry;

import com.selsania.fantasydna.block.ContractAltarBlock;
import com.selsania.fantasydna.block.DnaPortalBlock;

import net.minecraft.resources.ResourceKey;
import net.minecraft.world.item.BlockItem;
import net.minecraft.world.item.Item;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.SoundType;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.material.MapColor;
import net.minecraftforge.registries.DeferredRegister;
import net.minecraftforge.registries.ForgeRegistries;
import net.minecraftforge.registries.RegistryObject;

/** Registers portal and contract-altar blocks with their block items. */
public class ModBlocks {

    /**
     * Entries here are suppliers, so each block is constructed only when this register fires
     * during block registration.
     */
    public static final DeferredRegister<net.minecraft.world.level.block.Block> BLOCKS =
            DeferredRegister.create(ForgeRegistries.BLOCKS, "fantasydna");

    /**
     * Strength -1 makes the block unbreakable by mining, and the 3,600,000 blast resistance keeps
     * explosions from removing it. noCollission lets entities walk into it.
     */
    public static final RegistryObject<Block> ASGARD_PORTAL = BLOCKS.register("asgard_portal",
            () -> new DnaPortalBlock(ModDimensions.ASGARD, BlockBehaviour.Properties.of()
                    .mapColor(MapColor.COLOR_LIGHT_BLUE).strength(-1.0f, 3_600_000f).noCollission()
                    .lightLevel(state -> 12).sound(SoundType.AMETHYST)));

    public static final RegistryObject<Block> KONOHA_PORTAL = BLOCKS.register("konoha_portal",
            () -> new DnaPortalBlock(ModDimensions.KONOHA, BlockBehaviour.Properties.of()
                    .mapColor(MapColor.COLOR_RED).strength(-1.0f, 3_600_000f).noCollission()
                    .lightLevel(state -> 10).sound(SoundType.NETHER_BRICKS)));

    /**
     * These portals use the shared helper, which fixes light level 11 and the amethyst sound; only
     * the id, target dimension and map color vary.
     */
    public static final RegistryObject<Block> TOAD_REALM_PORTAL =
            portal("toad_realm_portal", ModDimensions.MOUNT_MYOBOKU, MapColor.COLOR_GREEN);
    public static final RegistryObject<Block> SNAKE_REALM_PORTAL =
            portal("snake_realm_portal", ModDimensions.RYUCHI_CAVE, MapColor.COLOR_PURPLE);
    public static final RegistryObject<Block> SLUG_REALM_PORTAL =
            portal("slug_realm_portal", ModDimensions.SHIKKOTSU_FOREST, MapColor.COLOR_PINK);
    public static final RegistryObject<Block> HAWK_REALM_PORTAL =
            portal("hawk_realm_portal", ModDimensions.GARUDA_PEAKS, MapColor.COLOR_YELLOW);
    public static final RegistryObject<Block> WOOD_GOLEM_REALM_PORTAL =
            portal("wood_golem_realm_portal", ModDimensions.SENJU_FOREST, MapColor.PLANT);

    /** Returns a player to the Overworld from a summoning realm. */
    public static final RegistryObject<Block> SUMMONING_RETURN_PORTAL =
            portal("summoning_return_portal", Level.OVERWORLD, MapColor.COLOR_BLACK);

    /**
     * Unlike the portals, the altar can be broken (strength 4), has resistance 18 and keeps normal
     * collision.
     */
    public static final RegistryObject<Block> CONTRACT_ALTAR = BLOCKS.register("contract_altar",
            () -> new ContractAltarBlock(BlockBehaviour.Properties.of()
                    .mapColor(MapColor.GOLD).strength(4.0f, 18.0f).lightLevel(state -> 8)
                    .sound(SoundType.AMETHYST)));

    /**
     * Each block item registers under the same path as its block, for example asgard_portal.
     */
    public static final RegistryObject<Item> ASGARD_PORTAL_ITEM = blockItem(ASGARD_PORTAL);
    public static final RegistryObject<Item> KONOHA_PORTAL_ITEM = blockItem(KONOHA_PORTAL);
    public static final RegistryObject<Item> TOAD_REALM_PORTAL_ITEM = blockItem(TOAD_REALM_PORTAL);
    public static final RegistryObject<Item> SNAKE_REALM_PORTAL_ITEM = blockItem(SNAKE_REALM_PORTAL);
    public static final RegistryObject<Item> SLUG_REALM_PORTAL_ITEM = blockItem(SLUG_REALM_PORTAL);
    public static final RegistryObject<Item> HAWK_REALM_PORTAL_ITEM = blockItem(HAWK_REALM_PORTAL);
    public static final RegistryObject<Item> WOOD_GOLEM_REALM_PORTAL_ITEM = blockItem(WOOD_GOLEM_REALM_PORTAL);
    public static final RegistryObject<Item> SUMMONING_RETURN_PORTAL_ITEM = blockItem(SUMMONING_RETURN_PORTAL);
    public static final RegistryObject<Item> CONTRACT_ALTAR_ITEM = blockItem(CONTRACT_ALTAR);

    private static RegistryObject<Block> portal(String id,
                                                net.minecraft.resources.ResourceKey<Level> target,
                                                MapColor color) {
        return BLOCKS.register(id, () -> new DnaPortalBlock(target, BlockBehaviour.Properties.of()
                .mapColor(color).strength(-1.0f, 3_600_000f).noCollission()
                .lightLevel(state -> 11).sound(SoundType.AMETHYST)));
    }

    static RegistryObject<Item> blockItem(RegistryObject<Block> block) {
        // The block is fetched inside the supplier because it exists only after block registration
        // has run; calling get() at class init would fail.
        return ModItems.ITEMS.register(block.getId().getPath(),
                () -> new BlockItem(block.get(), new Item.Properties()));
    }
}
