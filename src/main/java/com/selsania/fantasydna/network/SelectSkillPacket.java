/*
 * Puts an unlocked, wieldable skill into a loadout slot of the sender's Dna capability. The client
 * names a slot or AUTO_SLOT, and for AUTO_SLOT findSlot picks one. Passive ids are dropped
 * silently; unknown or locked skills, and ultimates aimed at a slot other than ULTIMATE_SLOT, get
 * an action-bar notice. The Rinnegan catastrophe skill is exempt from the ultimate-slot rule.
 */
package com.selsania.fantasydna.network;

import com.selsania.fantasydna.capability.Dna;
import com.selsania.fantasydna.capability.PlayerDna;
import com.selsania.fantasydna.dna.DnaSkill;
import com.selsania.fantasydna.dna.DnaSkillRegistry;
import com.selsania.fantasydna.dna.PassiveAbility;
import com.selsania.fantasydna.platform.NetContext;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;

public record SelectSkillPacket(int slot, String skillId) {

    /**
     * This sentinel asks the server to choose the slot; accepted slot values run from this value
     * up to LOADOUT_SIZE minus one.
     */
    public static final int AUTO_SLOT = -1;

    public static void encode(SelectSkillPacket msg, FriendlyByteBuf buf) {
        buf.writeInt(msg.slot);
        buf.writeUtf(msg.skillId);
    }

    public static SelectSkillPacket decode(FriendlyByteBuf buf) {
        return new SelectSkillPacket(buf.readInt(), buf.readUtf());
    }

    public static void handle(SelectSkillPacket msg, NetContext ctx) {
        ServerPlayer sender = ctx.sender();
        if (sender == null || msg.slot < AUTO_SLOT || msg.slot >= PlayerDna.LOADOUT_SIZE) return;

        if (PassiveAbility.isPassiveId(msg.skillId)) return;

        Dna.get(sender).ifPresent(cap -> {
            DnaSkill skill = DnaSkillRegistry.byId(msg.skillId);
            if (skill == null || !DnaSkillRegistry.wieldable(cap, skill) || !cap.hasUnlockedSkill(skill.id())) {
                sender.displayClientMessage(Component.translatable("message.fantasydna.skill_locked"), true);
                return;
            }
            int targetSlot = msg.slot == AUTO_SLOT ? findSlot(cap, skill) : msg.slot;
            if (skill.ultimate() && targetSlot != PlayerDna.ULTIMATE_SLOT && !PlayerDna.isRinneganCatastrophe(skill.id())) {
                sender.displayClientMessage(Component.translatable("message.fantasydna.skill_wrong_slot"), true);
                return;
            }
            cap.unlockSkill(skill.id());
            cap.setLoadoutSkill(targetSlot, skill.id());
            ModNetwork.sync(sender);
        });
    }

    /**
     * Ultimates go straight to ULTIMATE_SLOT. Other skills take the slot among the first three
     * that already holds them, then the first blank one, then the unlocked-skill count modulo
     * three. For example, with seven unlocked skills and no free slot, the skill replaces slot 1.
     */
    private static int findSlot(PlayerDna cap, DnaSkill skill) {
        if (skill.ultimate() && !PlayerDna.isRinneganCatastrophe(skill.id())) return PlayerDna.ULTIMATE_SLOT;
        for (int i = 0; i < 3; i++) {
            if (skill.id().equals(cap.getLoadoutSkill(i))) return i;
        }
        for (int i = 0; i < 3; i++) {
            if (cap.getLoadoutSkill(i).isBlank()) return i;
        }
        return Math.floorMod(cap.getUnlockedSkills().size(), 3);
    }
}
