/*
 * Spawns a summoned beast six blocks ahead of the player on the server, after clearing the
 * player's other major summons. When the Ten Tails is requested, it creates a persistent, tagged
 * bijuu entity, zeroes the player's stored mask and syncs the player. Otherwise it creates a Gedo
 * Mazo entity that records the player as owner and receives the stored mask value.
 */
package com.selsania.fantasydna.dna;

import com.selsania.fantasydna.capability.PlayerDna;
import com.selsania.fantasydna.entity.GedoMazoEntity;

import net.minecraft.ChatFormatting;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.phys.Vec3;

/** Invoca o Gedo Mazo do player (com a máscara guardada) ou, se pedido, o Jūbi solto. */
public final class GedoMazoSummon {
    private GedoMazoSummon() {}

    public static void summon(ServerPlayer player, PlayerDna data, boolean juubiUnleashed) {
        // On a client-side level nothing happens.
        if (!(player.level() instanceof ServerLevel level)) return;
        com.selsania.fantasydna.network.UseSkillPacket.clearMajorSummons(player, level);
        // Zeroing y keeps the offset horizontal: a look of (0.6, -0.5, 0.8) becomes (0.6, 0, 0.8),
        // which scales to an offset of (3.6, 0, 4.8).
        Vec3 pos = player.position().add(player.getLookAngle().multiply(1, 0, 1).normalize().scale(6));
        if (juubiUnleashed) {
            com.selsania.fantasydna.entity.BijuuEntity juubi =
                    com.selsania.fantasydna.registry.ModEntities.BIJUU.get().create(level);
            // If creation fails, the earlier summons are already cleared and nothing replaces
            // them.
            if (juubi == null) return;
            juubi.setBijuuType(com.selsania.fantasydna.bijuu.BijuuType.TEN_TAILS);
            juubi.moveTo(pos.x, player.getY(), pos.z, player.getYRot(), 0);
            juubi.finalizeSpawn(level, level.getCurrentDifficultyAt(juubi.blockPosition()),
                    net.minecraft.world.entity.MobSpawnType.MOB_SUMMONED, null);
            juubi.setPersistenceRequired();
            juubi.getPersistentData().putBoolean("fantasydnaSummonedBeast", true);
            level.addFreshEntity(juubi);
            // The mask is spent only in this branch, and the sync below sends the zeroed value to
            // the client.
            data.setGedoMazoMask(0); // libertou o Jūbi: a máscara se parte
            level.sendParticles(ParticleTypes.SOUL_FIRE_FLAME, pos.x, player.getY() + 3, pos.z, 220, 3, 4, 3, 0.2);
            level.sendParticles(ParticleTypes.EXPLOSION, pos.x, player.getY() + 2, pos.z, 12, 2, 2, 2, 0);
            level.playSound(null, player.blockPosition(), SoundEvents.WITHER_SPAWN, SoundSource.HOSTILE, 1.4f, 0.5f);
            player.sendSystemMessage(Component.translatable("message.fantasydna.juubi_revived")
                    .withStyle(ChatFormatting.DARK_PURPLE));
            com.selsania.fantasydna.network.ModNetwork.sync(player);
        } else {
            GedoMazoEntity gedo = com.selsania.fantasydna.registry.ModEntities.GEDO_MAZO.get().create(level);
            if (gedo == null) return;
            gedo.getPersistentData().putUUID("fantasydnaSummonOwner", player.getUUID());
            gedo.moveTo(pos.x, player.getY(), pos.z, player.getYRot(), 0);
            // The player's mask value is copied onto the entity without being reset in the player
            // data.
            gedo.setStoredMask(data.getGedoMazoMask());
            level.addFreshEntity(gedo);
        }
    }
}
