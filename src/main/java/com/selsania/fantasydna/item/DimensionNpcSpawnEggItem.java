/*
 * A spawn egg for DimensionNpcEntity that holds a list of skin ids. A server-side use on a block
 * spawns one NPC, centred on the block beside the clicked face, with a skin picked at random from
 * that list. It uses up one egg outside creative mode.
 */
package com.selsania.fantasydna.item;

import com.selsania.fantasydna.entity.DimensionNpcEntity;
import com.selsania.fantasydna.registry.ModEntities;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.MobSpawnType;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.context.UseOnContext;

/** Spawn egg for dimension NPCs; each use picks one of its skins at random. */
public class DimensionNpcSpawnEggItem extends Item {
    /**
     * Copied in the constructor, so later writes to the caller's array do not reach the egg. An
     * empty array makes nextInt(0) throw when the egg is used.
     */
    private final String[] skins;

    public DimensionNpcSpawnEggItem(String[] skins, Properties p) { super(p); this.skins = skins.clone(); }

    @Override
    public InteractionResult useOn(UseOnContext ctx) {
        if (!(ctx.getLevel() instanceof ServerLevel level)) return InteractionResult.SUCCESS;
        BlockPos pos = ctx.getClickedPos().relative(ctx.getClickedFace());
        DimensionNpcEntity npc = ModEntities.DIMENSION_NPC.get().create(level);
        // A null from create keeps the egg and fails the use.
        if (npc == null) return InteractionResult.FAIL;
        // The skin is set before finalizeSpawn, as the world generator does.
        npc.setSkinId(skins[level.getRandom().nextInt(skins.length)]);
        // The 0.5 offsets centre the NPC on the block; yaw follows the context's rotation and
        // pitch is 0.
        npc.moveTo(pos.getX() + 0.5, pos.getY(), pos.getZ() + 0.5, ctx.getRotation(), 0);
        npc.finalizeSpawn(level, level.getCurrentDifficultyAt(pos), MobSpawnType.SPAWN_EGG, null);
        level.addFreshEntity(npc);
        if (ctx.getPlayer() != null && !ctx.getPlayer().getAbilities().instabuild) ctx.getItemInHand().shrink(1);
        return InteractionResult.CONSUME;
    }
}
