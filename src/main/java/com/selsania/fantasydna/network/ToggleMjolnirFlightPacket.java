/*
 * Client-to-server packet with no payload that toggles hammer flight. It only acts while the
 * sender's main hand holds MJOLNIR, MJOLNIR_GOW or STORMBREAKER. Switching off restores gravity,
 * stops fall flying and clears fall distance. Switching on launches the player, grants a flight
 * grace through DnaGameplayEvents and starts fall flying. In both cases non-creative,
 * non-spectator players lose ability flight, and the new state is shown to the player and synced.
 */
package com.selsania.fantasydna.network;

import com.selsania.fantasydna.capability.Dna;
import com.selsania.fantasydna.platform.NetContext;
import com.selsania.fantasydna.registry.ModItems;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.phys.Vec3;

public record ToggleMjolnirFlightPacket() {
    public static void encode(ToggleMjolnirFlightPacket msg, FriendlyByteBuf buf) {
    }

    public static ToggleMjolnirFlightPacket decode(FriendlyByteBuf buf) {
        return new ToggleMjolnirFlightPacket();
    }

    public static void handle(ToggleMjolnirFlightPacket msg, NetContext ctx) {
        ServerPlayer player = ctx.sender();
        if (player == null) {
            return;
        }

        ItemStack held = player.getMainHandItem();
        boolean holdingHammer = held.is(ModItems.MJOLNIR.get())
                || held.is(ModItems.MJOLNIR_GOW.get())
                || held.is(ModItems.STORMBREAKER.get());
        // With any other item in hand the packet returns silently and the flight state stays as it
        // was.
        if (!holdingHammer) {
            return;
        }

        Dna.get(player).ifPresent(data -> {
            boolean next = !data.isMjolnirFlightActive();
            data.setMjolnirFlightActive(next);
            if (!next) {
                player.setNoGravity(false);
                player.stopFallFlying();
                player.fallDistance = 0F;
            } else if (data.isMjolnirFlightActive()) {
                // Launch along the look direction with a strong upward kick.
                Vec3 look = player.getLookAngle();
                // Horizontal speed is the look vector scaled by 0.24, and vertical speed is at
                // least 0.95. For example, a current y of -0.3 gives 0.55, which is below the
                // floor, so y becomes 0.95; a current y of 0.2 gives 1.05.
                player.setDeltaMovement(
                        look.x * 0.24D,
                        Math.max(0.95D, player.getDeltaMovement().y + 0.85D),
                        look.z * 0.24D);
                com.selsania.fantasydna.event.DnaGameplayEvents.grantWeaponFlightGrace(player, 10);
                player.startFallFlying();
                // hurtMarked makes the server send the new velocity to the client, which would
                // otherwise keep its own motion.
                player.hurtMarked = true;
                player.fallDistance = 0F;
                player.level().playSound(null, player.blockPosition(),
                        com.selsania.fantasydna.core.SoundCompat.ev(
                                net.minecraft.sounds.SoundEvents.TRIDENT_RIPTIDE_2),
                        SoundSource.PLAYERS, 0.8F, 1.45F);
            }
            // Creative and spectator players keep their ability flight; everyone else has it
            // cleared, and onUpdateAbilities pushes that change to the client.
            if (!player.isCreative() && !player.isSpectator()) {
                player.getAbilities().flying = false;
                player.onUpdateAbilities();
            }
            player.displayClientMessage(Component.translatable(
                    data.isMjolnirFlightActive() ? "message.fantasydna.flight_on" : "message.fantasydna.flight_off"), true);
            ModNetwork.sync(player);
        });
    }
}
