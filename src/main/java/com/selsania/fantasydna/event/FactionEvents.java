package com.selsania.fantasydna.event;

import com.selsania.fantasydna.entity.Faction;

import java.util.List;

import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.phys.AABB;
import net.minecraftforge.event.entity.living.LivingHurtEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

/**
 * Когда игрок бьёт члена фракции, живые мобы той же фракции в радиусе
 * {@link #ALERT_RADIUS} переключают таргет на этого игрока. Число боссов,
 * одновременно преследующих одного игрока, ограничено
 * {@link #MAX_BOSSES_ON_ONE_PLAYER}.
 */
@Mod.EventBusSubscriber(modid = "fantasydna")
public final class FactionEvents {
    private FactionEvents() {
    }

    private static final double ALERT_RADIUS = 24.0D;

    /** Сколько боссов может одновременно таргетить одного игрока. */
    private static final int MAX_BOSSES_ON_ONE_PLAYER = 2;

    @SubscribeEvent
    public static void onFactionMemberHurt(LivingHurtEvent event) {
        LivingEntity victim = event.getEntity();
        if (victim.level().isClientSide) {
            return;
        }
        Faction faction = Faction.of(victim);
        if (faction == null) {
            return;
        }
        // getEntity is the entity that caused the damage, so an arrow shot by a player also
        // counts. Spectators never trigger an alert.
        if (!(event.getSource().getEntity() instanceof Player attacker) || attacker.isSpectator()) {
            return;
        }

        // This is counted once before the loop and increased for each boss recruited, so bosses
        // already hunting plus new ones stay within MAX_BOSSES_ON_ONE_PLAYER. A boss already
        // targeting the attacker is skipped below and is not counted twice.
        int bosses = bossesAlreadyHunting(attacker);

        AABB range = victim.getBoundingBox().inflate(ALERT_RADIUS);
        // The inflated bounding box is a cube, not a sphere. Allies up to 24 blocks away along
        // each axis are included, and farther on the diagonals.
        for (Mob ally : victim.level().getEntitiesOfClass(Mob.class, range,
                mob -> mob != victim && mob.isAlive() && Faction.of(mob) == faction)) {
            if (ally.getTarget() == attacker) {
                // Уже преследует этого игрока.
                continue;
            }
            if (Faction.isBoss(ally)) {
                // Боссов подключаем только пока не достигнут лимит.
                if (bosses >= MAX_BOSSES_ON_ONE_PLAYER) {
                    continue;
                }
                bosses++;
            }
            ally.setTarget(attacker);
        }
    }

    /** Сколько босс-мобов (любых `Faction.isBoss`) уже таргетят именно {@code player}, для {@link #MAX_BOSSES_ON_ONE_PLAYER}. */
    private static int bossesAlreadyHunting(Player player) {
        // This searches 48 blocks around the player, wider than the alert radius. Bosses chasing
        // from outside the victim's area still count toward the limit.
        List<Mob> nearby = player.level().getEntitiesOfClass(
                Mob.class,
                player.getBoundingBox().inflate(48.0D),
                mob -> mob.isAlive() && Faction.isBoss(mob) && mob.getTarget() == player);
        return nearby.size();
    }
}
