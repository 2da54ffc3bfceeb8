// Stand-in for the host (Minecraft): a plain replacement that lets the mod compile and run; not the host's code.
package net.minecraft.world.level.block.state;

import java.util.HashMap;
import java.util.Map;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Holder;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.tags.TagKey;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.ItemInteractionResult;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.EntityBlock;
import net.minecraft.world.level.block.state.properties.Property;
import net.minecraft.world.level.material.FluidState;
import net.minecraft.world.phys.BlockHitResult;

/** A block with values for its properties; two states are equal when both match. */
public final class BlockState {
    private final Block owner;
    private final Map<Property<?>, Comparable<?>> values;

    public BlockState(Block owner, Map<Property<?>, Comparable<?>> values) {
        this.owner = owner;
        this.values = Map.copyOf(values);
    }

    public Block getBlock() { return owner; }

    public boolean is(Block block) { return owner == block; }

    public boolean is(TagKey<Block> tag) {
        return BuiltInRegistries.BLOCK.wrapAsHolder(owner) instanceof Holder.Reference<Block> ref && ref.is(tag);
    }

    public boolean isAir() { return owner.properties.isAir; }

    public boolean canBeReplaced() { return owner.properties.replaceable; }

    /** Whether the block stops movement (air, fluids, fire, webs and the like do not). */
    public boolean blocksMotion() { return owner.properties.hasCollision && !isAir(); }

    /** Whether the block is a full opaque cube. */
    public boolean isSolidRender(BlockGetter level, BlockPos pos) { return owner.properties.canOcclude && blocksMotion(); }

    /** Hardness; negative means unbreakable. */
    public float getDestroySpeed(BlockGetter level, BlockPos pos) { return owner.properties.destroyTime; }

    public FluidState getFluidState() { return owner.getFluidState(this); }

    public boolean hasBlockEntity() { return owner instanceof EntityBlock; }

    public boolean hasProperty(Property<?> property) { return values.containsKey(property); }

    @SuppressWarnings("unchecked")
    public <T extends Comparable<T>> T getValue(Property<T> property) {
        if (!values.containsKey(property)) throw new IllegalArgumentException("Cannot get property " + property + " as it does not exist in " + owner);
        return (T) values.get(property);
    }

    /**
     * Each call builds a new state and accepts any value of the right type. Minecraft instead
     * returns one of the block's precomputed states, so its states can be compared with ==, while
     * here equals is needed. Minecraft also throws for a value outside the property's allowed
     * values.
     */
    public <T extends Comparable<T>, V extends T> BlockState setValue(Property<T> property, V value) {
        if (!values.containsKey(property)) throw new IllegalArgumentException("Cannot set property " + property + " as it does not exist in " + owner);
        Map<Property<?>, Comparable<?>> changed = new HashMap<>(values);
        changed.put(property, value);
        return new BlockState(owner, changed);
    }

    public ItemInteractionResult useItemOn(ItemStack stack, Level level, Player player, InteractionHand hand, BlockHitResult hit) {
        return owner.useItemOn(stack, this, level, hit.getBlockPos(), player, hand, hit);
    }

    public InteractionResult useWithoutItem(Level level, Player player, BlockHitResult hit) {
        return owner.useWithoutItem(this, level, hit.getBlockPos(), player, hit);
    }

    public void entityInside(Level level, BlockPos pos, Entity entity) { owner.entityInside(this, level, pos, entity); }

    @Override
    public boolean equals(Object o) {
        return o instanceof BlockState other && other.owner == owner && other.values.equals(values);
    }

    @Override
    public int hashCode() { return 31 * owner.hashCode() + values.hashCode(); }

    @Override
    public String toString() { return "Block{" + owner + "}" + (values.isEmpty() ? "" : values.toString()); }
}
