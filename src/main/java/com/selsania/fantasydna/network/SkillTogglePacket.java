/*
 * Client-to-server packet that names a skill by string id. It hands that id to
 * UseSkillPacket.runMenuToggle along with the sender, their server level and their DNA data, so
 * the toggling rules are decided there.
 */
package com.selsania.fantasydna.network;

import com.selsania.fantasydna.capability.Dna;
import com.selsania.fantasydna.platform.NetContext;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.server.level.ServerPlayer;

/** Skill menü toggle — server üzerinde skill başlat/kapat. */
public record SkillTogglePacket(String skillId) {

    public static void encode(SkillTogglePacket p, FriendlyByteBuf b) {
        b.writeUtf(p.skillId);
    }

    public static SkillTogglePacket decode(FriendlyByteBuf b) {
        return new SkillTogglePacket(b.readUtf());
    }

    public static void handle(SkillTogglePacket p, NetContext c) {
        ServerPlayer sp = c.sender();
        // With no sender or no server level the packet does nothing; a player without DNA data is
        // skipped by ifPresent.
        if (sp == null || sp.serverLevel() == null) {
            return;
        }

        Dna.get(sp).ifPresent(data ->
                UseSkillPacket.runMenuToggle(sp, sp.serverLevel(), data, p.skillId));
    }
}
