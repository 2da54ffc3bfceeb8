/*
 * Seal items carry a skill id in their custom data. Using one on the server unlocks that skill, or
 * grants XP if it is already unlocked. create stamps the id, and use, getName and appendHoverText
 * all resolve it through DnaSkillRegistry. A stack whose id doesn't resolve fails on use, keeps
 * the default item name and adds no tooltip lines. The skill's requirements are skipped when the
 * player wears the matching eye.
 */
package com.selsania.fantasydna.item;

import com.selsania.fantasydna.capability.Dna;
import com.selsania.fantasydna.capability.DnaType;
import com.selsania.fantasydna.dna.DnaSkill;
import com.selsania.fantasydna.dna.DnaSkillRegistry;
import com.selsania.fantasydna.network.ModNetwork;
import com.selsania.fantasydna.network.UseSkillPacket;
import com.selsania.fantasydna.platform.PlatformServices;

import java.util.List;

import net.minecraft.ChatFormatting;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResultHolder;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.TooltipFlag;
import net.minecraft.world.level.Level;

public class SkillSealItem extends Item {
    public static final String SKILL_ID_TAG = "FantasyDnaSkillId";

    public SkillSealItem(Properties properties) {
        super(properties);
    }

    /**
     * The id is the only data written; name, tooltip and use behaviour all derive from it.
     */
    public static ItemStack create(Item item, DnaSkill skill) {
        ItemStack stack = new ItemStack(item);
        PlatformServices.ITEM_DATA.putString(stack, SKILL_ID_TAG, skill.id());
        return stack;
    }

    @Override
    public InteractionResultHolder<ItemStack> use(Level level, Player player, InteractionHand hand) {
        ItemStack stack = player.getItemInHand(hand);
        DnaSkill skill = DnaSkillRegistry.byId(skillId(stack));
        // The registry lookup runs on both sides before the server branch, so an unknown id fails
        // on the client as well, without any server work.
        if (skill == null) return InteractionResultHolder.fail(stack);
        if (player instanceof ServerPlayer sp) {
            Dna.get(sp).ifPresent(data -> {
                // Wearing the matching eye bypasses the DNA and level requirements.
                boolean eyeLicence = UseSkillPacket.wearsRequiredEye(data, skill.id());
                // Without the eye, both checks must pass: a skill needing level 3 refuses a player
                // with the right DNA at level 2. The refusal returns before any sound, consumption
                // or sync.
                if (!eyeLicence && (!data.canWieldSkillDna(skill.dnaType()) || data.getLevelFor(skill.dnaType()) < skill.requiredLevel())) {
                    sp.displayClientMessage(Component.translatable("message.fantasydna.skill_seal_locked").withStyle(ChatFormatting.RED), true);
                    return;
                }
                if (data.hasUnlockedSkill(skill.id())) {
                    // A repeat seal gives a flat 25 XP and is still consumed below.
                    data.addXp(25);
                    sp.displayClientMessage(Component.translatable("message.fantasydna.skill_seal_xp", skill.displayName()).withStyle(ChatFormatting.AQUA), true);
                } else {
                    data.unlockSkill(skill.id());
                    sp.displayClientMessage(Component.translatable("message.fantasydna.skill_unlocked", skill.displayName()).withStyle(ChatFormatting.GOLD), true);
                }
                level.playSound(null, sp.blockPosition(), SoundEvents.ENCHANTMENT_TABLE_USE, SoundSource.PLAYERS, 0.75F, 1.15F);
                // The seal is consumed on both the unlock and XP paths, except in creative
                // building mode, and the sync afterwards pushes the changed data to the client.
                if (!sp.getAbilities().instabuild) stack.shrink(1);
                ModNetwork.sync(sp);
            });
        }
        return InteractionResultHolder.sidedSuccess(stack, level.isClientSide());
    }

    @Override
    public Component getName(ItemStack stack) {
        DnaSkill skill = DnaSkillRegistry.byId(skillId(stack));
        // Built as a literal (display name + " Seal"), so the name is not translated.
        return skill == null ? super.getName(stack) : Component.literal(skill.displayName() + " Seal");
    }

    @Override
    public void appendHoverText(ItemStack stack, TooltipContext level, List<Component> tooltip, TooltipFlag flag) {
        DnaSkill skill = DnaSkillRegistry.byId(skillId(stack));
        if (skill == null) return;
        // NONE is shown as UNIVERSAL, and any other type by its enum constant name; a NONE skill
        // at level 2 reads "UNIVERSAL | Level 2".
        String dnaLabel = skill.dnaType() == DnaType.NONE ? "UNIVERSAL" : skill.dnaType().name();
        tooltip.add(Component.literal(dnaLabel + " | Level " + skill.requiredLevel()).withStyle(ChatFormatting.GRAY));
        tooltip.add(Component.translatable("tooltip.fantasydna.skill_seal").withStyle(ChatFormatting.DARK_PURPLE));
    }

    /**
     * Every skill lookup reads the id through this single tag key.
     */
    private static String skillId(ItemStack stack) {
        return PlatformServices.ITEM_DATA.getString(stack, SKILL_ID_TAG);
    }
}
