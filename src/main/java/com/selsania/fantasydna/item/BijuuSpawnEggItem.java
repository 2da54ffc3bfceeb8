/*
 * Spawns one bijuu of a fixed type on the block space next to the clicked face. On the client it
 * only returns `SUCCESS`. On the server it creates the entity, sets its type, positions it, runs
 * `finalizeSpawn` as a spawn-egg spawn, and adds it to the level. The egg shrinks only when a
 * non-creative player used it.
 */
package com.selsania.fantasydna.item;

import com.selsania.fantasydna.bijuu.BijuuType;
import com.selsania.fantasydna.entity.BijuuEntity;
import com.selsania.fantasydna.registry.ModEntities;

import net.minecraft.ChatFormatting;
import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.MobSpawnType;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.context.UseOnContext;

/** Spawn egg for a single bijuu type. */
public class BijuuSpawnEggItem extends Item {
    private final BijuuType type;

    public BijuuSpawnEggItem(BijuuType type, Properties p) { super(p); this.type = type; }

    @Override
    public InteractionResult useOn(UseOnContext ctx) {
        if (!(ctx.getLevel() instanceof ServerLevel level)) return InteractionResult.SUCCESS;
        // The spawn space is offset by the clicked face. For example, clicking the top of a block
        // at y=64 gives y=65.
        BlockPos pos = ctx.getClickedPos().relative(ctx.getClickedFace());
        BijuuEntity entity = ModEntities.BIJUU.get().create(level);
        if (entity == null) return InteractionResult.FAIL;
        entity.setBijuuType(type);
        // Adding 0.5 centres the entity on the block in x and z. Yaw comes from the use context
        // and pitch is 0.
        entity.moveTo(pos.getX() + 0.5, pos.getY(), pos.getZ() + 0.5, ctx.getRotation(), 0);
        entity.finalizeSpawn(level, level.getCurrentDifficultyAt(pos), MobSpawnType.SPAWN_EGG, null);
        level.addFreshEntity(entity);
        // Without a player in the context, the egg is never consumed.
        if (ctx.getPlayer() != null && !ctx.getPlayer().getAbilities().instabuild) ctx.getItemInHand().shrink(1);
        return InteractionResult.CONSUME;
    }

    /**
     * The name is built from the type's display name as a literal string rather than a translation
     * key.
     */
    @Override public Component getName(ItemStack stack) {
        return Component.literal(type.displayName() + " Spawn Egg").withStyle(ChatFormatting.LIGHT_PURPLE);
    }
}
