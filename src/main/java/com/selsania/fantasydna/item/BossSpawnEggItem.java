/*
 * A spawn egg bound at construction to one AnimeBossVariant. A server-side use on a block creates
 * the boss and sets its variant. It places the boss centred on the block beside the clicked face,
 * turned to the context's rotation, finalizes it as a spawn-egg spawn and adds it to the world.
 * One egg is then used up outside creative mode. The item's name comes from the variant's display
 * name.
 */
package com.selsania.fantasydna.item;

import com.selsania.fantasydna.entity.AnimeBossEntity;
import com.selsania.fantasydna.entity.AnimeBossVariant;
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

/** Spawn egg for a single anime boss variant. */
public class BossSpawnEggItem extends Item {
    private final AnimeBossVariant variant;

    public BossSpawnEggItem(AnimeBossVariant variant, Properties p) { super(p); this.variant = variant; }

    @Override
    public InteractionResult useOn(UseOnContext ctx) {
        // On the client the use only reports success; the spawn itself happens in the server's
        // handling of the same use.
        if (!(ctx.getLevel() instanceof ServerLevel level)) return InteractionResult.SUCCESS;
        // Spawns in the block next to the clicked face.
        BlockPos pos = ctx.getClickedPos().relative(ctx.getClickedFace());
        AnimeBossEntity boss = ModEntities.ANIME_BOSS.get().create(level);
        // If create returns null, the egg is kept and the use fails.
        if (boss == null) return InteractionResult.FAIL;
        // The variant is set before finalizeSpawn, so its health and weapons are in place first.
        boss.setVariant(variant);
        // Adding 0.5 centres the boss on the block, so block x 10 puts it at x 10.5; pitch is 0.
        boss.moveTo(pos.getX() + 0.5, pos.getY(), pos.getZ() + 0.5, ctx.getRotation(), 0);
        boss.finalizeSpawn(level, level.getCurrentDifficultyAt(pos), MobSpawnType.SPAWN_EGG, null);
        level.addFreshEntity(boss);
        // With no player in the context, the egg is not shrunk.
        if (ctx.getPlayer() != null && !ctx.getPlayer().getAbilities().instabuild) ctx.getItemInHand().shrink(1);
        return InteractionResult.CONSUME;
    }

    @Override public Component getName(ItemStack stack) {
        // The name ignores the stack, so every egg of one variant shows the same gold label.
        return Component.literal(variant.displayName() + " Spawn Egg").withStyle(ChatFormatting.GOLD);
    }
}
