// Stand-in for the host (Minecraft): a plain replacement that lets the mod compile and run; not the host's code.
package net.minecraft.world.level.block;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.context.BlockPlaceContext;
import net.minecraft.world.level.ItemLike;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.StateDefinition;
import net.minecraft.world.level.block.state.properties.Property;

public class Block extends BlockBehaviour implements ItemLike {
    /** setBlock flags: neighbours and clients are told (both do nothing here). */
    public static final int UPDATE_ALL = 3;

    private static final List<BlockState> STATES_BY_ID = new ArrayList<>();
    private static final Map<BlockState, Integer> STATE_IDS = new HashMap<>();

    private BlockState defaultState;

    /** The default state takes the first possible value of each property the block defines. */
    public Block(Properties properties) {
        super(properties);
        StateDefinition.Builder<Block, BlockState> builder = new StateDefinition.Builder<>(this);
        createBlockStateDefinition(builder);
        Map<Property<?>, Comparable<?>> values = new LinkedHashMap<>();
        for (Property<?> property : builder.create().getProperties()) values.put(property, property.getPossibleValues().iterator().next());
        this.defaultState = new BlockState(this, values);
    }

    protected void createBlockStateDefinition(StateDefinition.Builder<Block, BlockState> builder) {
    }

    public final BlockState defaultBlockState() { return defaultState; }

    /** The state a block item places. */
    public BlockState getStateForPlacement(BlockPlaceContext context) { return defaultBlockState(); }

    protected final void registerDefaultState(BlockState state) { this.defaultState = state; }

    /** A number for the state, handed out on first use; air's default state is 0. */
    public static synchronized int getId(BlockState state) {
        if (STATES_BY_ID.isEmpty()) {
            STATES_BY_ID.add(Blocks.AIR.defaultBlockState());
            STATE_IDS.put(Blocks.AIR.defaultBlockState(), 0);
        }
        if (state == null) return 0;
        return STATE_IDS.computeIfAbsent(state, s -> {
            STATES_BY_ID.add(s);
            return STATES_BY_ID.size() - 1;
        });
    }

    /** The state with that number, or air for an unknown one. */
    public static synchronized BlockState stateById(int id) {
        getId(null);
        return id >= 0 && id < STATES_BY_ID.size() ? STATES_BY_ID.get(id) : Blocks.AIR.defaultBlockState();
    }

    @Override
    public Item asItem() { return Item.BY_BLOCK.getOrDefault(this, Items.AIR); }

    public String getDescriptionId() {
        ResourceLocation key = BuiltInRegistries.BLOCK.getKey(this);
        return key == null ? "block.unregistered" : "block." + key.getNamespace() + "." + key.getPath();
    }

    @Override
    public String toString() {
        ResourceLocation key = BuiltInRegistries.BLOCK.getKey(this);
        return key == null ? super.toString() : key.toString();
    }
}
