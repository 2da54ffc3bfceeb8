package com.selsania.fantasydna.item;

import com.selsania.fantasydna.capability.Dna;
import com.selsania.fantasydna.capability.DnaTrait;
import com.selsania.fantasydna.capability.DnaType;
import com.selsania.fantasydna.capability.PlayerDna;
import com.selsania.fantasydna.dna.ClanSkillLadder;
import com.selsania.fantasydna.network.ModNetwork;
import com.selsania.fantasydna.registry.ModSounds;

import net.minecraft.ChatFormatting;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResultHolder;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.UseAnim;
import net.minecraft.world.level.Level;

/**
 * Drinking the potion adds its single DNA trait and the clan arts that trait grants at its
 * current rank. A refused drink (trait already held, or three traits carried) keeps the potion.
 */
public class DnaPotionItem extends Item {
    private final DnaType type;

    public DnaPotionItem(DnaType type, Properties properties) {
        super(properties);
        this.type = type;
    }

    /**
     * The default skills of a DNA type are the free ladder arts each of its traits has earned;
     * arts already unlocked are skipped.
     */
    public static void unlockDefaultSkills(PlayerDna data, DnaType type) {
        for (DnaTrait trait : DnaTrait.fromLegacy(type)) {
            ClanSkillLadder.grantUpTo(data, trait);
        }
    }

    @Override
    public InteractionResultHolder<ItemStack> use(Level level, Player player, InteractionHand hand) {
        player.startUsingItem(hand);
        return InteractionResultHolder.consume(player.getItemInHand(hand));
    }

    @Override public UseAnim getUseAnimation(ItemStack stack) { return UseAnim.DRINK; }

    /** 32 ticks, the drinking time of a vanilla potion. */
    @Override public int getUseDuration(ItemStack stack, LivingEntity entity) { return 32; }

    @Override
    public ItemStack finishUsingItem(ItemStack stack, Level level, LivingEntity entity) {
        if (!(entity instanceof ServerPlayer player)) return stack;
        Dna.get(player).ifPresent(data -> {
            DnaTrait trait = DnaTrait.fromLegacy(type).stream().findFirst().orElse(null);
            if (trait == null) return;
            if (data.hasTrait(trait)) {
                player.displayClientMessage(Component.translatable("message.fantasydna.trait_already", trait.name())
                        .withStyle(ChatFormatting.YELLOW), true);
                return;
            }
            if (!data.addTrait(trait)) {
                player.displayClientMessage(Component.translatable("message.fantasydna.trait_limit", DnaTrait.MAX_TRAITS)
                        .withStyle(ChatFormatting.RED), true);
                return;
            }
            unlockDefaultSkills(data, type);
            level.playSound(null, player.blockPosition(), ModSounds.DNA_CHANGE.get(), SoundSource.PLAYERS, 1.0F, 1.0F);
            player.displayClientMessage(Component.translatable("message.fantasydna.trait_applied", trait.name())
                    .withStyle(ChatFormatting.GOLD), true);
            // Creative players keep the potion.
            if (!player.getAbilities().instabuild) stack.shrink(1);
            ModNetwork.sync(player);
        });
        return stack;
    }
}
