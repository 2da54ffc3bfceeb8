/*
 * Using the scroll on the server unlocks its skill in the player's Dna capability, fills loadout
 * slot 0 only if it is blank, and takes one scroll unless the player is in creative mode. It then
 * sends a chat line with the skill's display name from `DnaSkillRegistry` and syncs the data to
 * the client. When the capability is absent nothing happens, yet the use still reports success.
 * The scroll is used up even when the skill was already unlocked.
 */
package com.selsania.fantasydna.item;

import com.selsania.fantasydna.capability.Dna;
import com.selsania.fantasydna.dna.DnaSkillRegistry;
import com.selsania.fantasydna.network.ModNetwork;

import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResultHolder;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;

/** Using the scroll unlocks its skill and puts it in the first loadout slot if that slot is empty. */
public class BijuuSkillScrollItem extends Item {
    private final String skill;

    public BijuuSkillScrollItem(String skill, Properties p) { super(p); this.skill = skill; }

    @Override
    public InteractionResultHolder<ItemStack> use(Level level, Player player, InteractionHand hand) {
        ItemStack stack = player.getItemInHand(hand);
        if (!level.isClientSide && player instanceof ServerPlayer sp) {
            Dna.get(sp).ifPresent(d -> {
                d.unlockSkill(skill);
                // `isBlank` keeps an existing skill in slot 0 from being replaced.
                if (d.getLoadoutSkill(0).isBlank()) d.setLoadoutSkill(0, skill);
                if (!sp.getAbilities().instabuild) stack.shrink(1);
                sp.sendSystemMessage(Component.literal(
                        DnaSkillRegistry.byId(skill).displayName() + " learned"));
                // The sync runs after every change, so the client sees the unlock and the loadout
                // together.
                ModNetwork.sync(sp);
            });
        }
        return InteractionResultHolder.sidedSuccess(stack, level.isClientSide);
    }
}
