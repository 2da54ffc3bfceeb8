/*
 * Upgrades one of the sender's unlocked skills by spending an upgrade item. The handler checks
 * that the skill is unlocked and still upgradable, then takes one SKILL_UPGRADE item unless the
 * player is in creative building mode. The Dna capability then applies the upgrade, and its
 * returned text is reported in the action bar after syncing.
 */
package com.selsania.fantasydna.network;

import com.selsania.fantasydna.capability.Dna;
import com.selsania.fantasydna.platform.NetContext;
import com.selsania.fantasydna.registry.ModItems;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.item.ItemStack;

public record SelectUpgradeSkillPacket(String skillId) {

    public static void encode(SelectUpgradeSkillPacket msg, FriendlyByteBuf buf) {
        // A null id is sent as an empty string, which the handler treats as nothing to upgrade.
        buf.writeUtf(msg.skillId == null ? "" : msg.skillId);
    }

    public static SelectUpgradeSkillPacket decode(FriendlyByteBuf buf) {
        return new SelectUpgradeSkillPacket(buf.readUtf());
    }

    public static void handle(SelectUpgradeSkillPacket msg, NetContext ctx) {
        ServerPlayer player = ctx.sender();
        if (player == null) return;
        Dna.get(player).ifPresent(cap -> {
            if (msg.skillId == null || msg.skillId.isBlank() || !cap.hasUnlockedSkill(msg.skillId)) return;
            if (!cap.canUpgradeSkill(msg.skillId)) {
                player.displayClientMessage(Component.translatable("message.fantasydna.skill_mastered"), true);
                return;
            }
            // The item is taken before upgradeSkill runs, so a failed consumption leaves the skill
            // unchanged.
            if (!player.getAbilities().instabuild && !consumeOne(player)) {
                player.displayClientMessage(Component.translatable("message.fantasydna.upgrade_no_item"), true);
                return;
            }
            String result = cap.upgradeSkill(msg.skillId);
            ModNetwork.sync(player);
            player.displayClientMessage(Component.translatable("message.fantasydna.skill_upgraded", result), true);
        });
    }

    /**
     * Shrinks the first inventory stack, in slot-index order, that holds the upgrade item; returns
     * false when none is found.
     */
    private static boolean consumeOne(ServerPlayer player) {
        for (int i = 0; i < player.getInventory().getContainerSize(); i++) {
            ItemStack stack = player.getInventory().getItem(i);
            if (stack.is(ModItems.SKILL_UPGRADE.get())) {
                stack.shrink(1);
                return true;
            }
        }
        return false;
    }
}
