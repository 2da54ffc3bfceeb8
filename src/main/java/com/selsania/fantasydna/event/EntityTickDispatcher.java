package com.selsania.fantasydna.event;

import com.selsania.fantasydna.dna.MugenTsukuyomi;
import com.selsania.fantasydna.hyuga.HyugaTenketsu;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.entity.LivingEntity;
import net.minecraftforge.event.entity.living.LivingEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

/**
 * Forge registers the static listeners below on the game event bus for modid "fantasydna".
 */
@Mod.EventBusSubscriber(modid = "fantasydna")
public final class EntityTickDispatcher {
    private EntityTickDispatcher() {
    }

    @SubscribeEvent
    public static void onLivingTick(LivingEvent.LivingTickEvent event) {
        LivingEntity entity = event.getEntity();
        // Every tick below runs on the server only; the client never reaches them.
        if (entity.level().isClientSide) {
            return;
        }

        // Каму-фазу тикаем у всех сущностей, ещё до проверки persistent data.
        DnaGameplayEvents.tickPlayerPhasing(entity);

        CompoundTag tags = entity.getPersistentData();
        if (tags.isEmpty()) {
            // Нет сохранённого состояния — остальные тики пропускаем.
            return;
        }
        DnaGameplayEvents.tickEdoLife(entity, tags);
        if (!entity.isAlive()) {
            // Сущность могла только что погибнуть в tickEdoLife — дальше не тикаем.
            return;
        }
        DnaGameplayEvents.tickDrowning(entity, tags);
        DnaGameplayEvents.tickAmaterasuBurn(entity, tags);
        MugenTsukuyomi.tickDreamer(entity, tags);
        SummoningEvents.tickSummon(entity, tags);
        // Тенкэцу обрабатываются раз в 8 тиков.
        if ((entity.tickCount & 7) == 0) {
            // tickCount & 7 is zero once in every 8 ticks (0, 8, 16, ...). The mask only gives
            // this spacing because 8 is a power of two.
            HyugaTenketsu.tickTenketsu(entity, tags);
        }
    }
}
