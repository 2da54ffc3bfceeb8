/*
 * Client-to-server packet naming a weapon type by string; handle asks the sender's DNA data to
 * unbind that weapon.
 */
package com.selsania.fantasydna.network;

import com.selsania.fantasydna.capability.Dna;
import com.selsania.fantasydna.platform.NetContext;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;

/** Bir silahın bağını çözer. */
public record UnbindWeaponPacket(String weaponType) {

    public static void encode(UnbindWeaponPacket p, FriendlyByteBuf b) {
        b.writeUtf(p.weaponType);
    }

    public static UnbindWeaponPacket decode(FriendlyByteBuf b) {
        return new UnbindWeaponPacket(b.readUtf());
    }

    public static void handle(UnbindWeaponPacket p, NetContext c) {
        ServerPlayer sp = c.sender();
        if (sp == null) return;
        Dna.get(sp).ifPresent(data -> {
            // Only a true result from unbindWeapon sends the message, with the weapon type as its
            // argument, and the sync; a false result sends nothing.
            if (data.unbindWeapon(p.weaponType)) {
                sp.displayClientMessage(Component.translatable("message.fantasydna.weapon_unbound", p.weaponType), true);
                ModNetwork.sync(sp);
            }
        });
    }
}
