/*
 * Handles two mod-bus events that finish setting up twelve entity types from ModEntities: one
 * supplies an attribute map for each, the other sets ground spawn placement for four of them. The
 * class annotation subscribes the static handlers, so no instance is needed. Both handlers call
 * get() on RegistryObjects, which works because Forge fires these events after entity types are
 * registered.
 */
package com.selsania.fantasydna.registry;

import com.selsania.fantasydna.entity.AnimeBossEntity;
import com.selsania.fantasydna.entity.BijuuEntity;
import com.selsania.fantasydna.entity.BlackZetsuEntity;
import com.selsania.fantasydna.entity.ClanMemberEntity;
import com.selsania.fantasydna.entity.ContractSummonEntity;
import com.selsania.fantasydna.entity.DimensionNpcEntity;
import com.selsania.fantasydna.entity.GedoMazoEntity;
import com.selsania.fantasydna.entity.RogueNinjaEntity;
import com.selsania.fantasydna.entity.ShadowCloneEntity;
import com.selsania.fantasydna.entity.ShinsuSenjuEntity;
import com.selsania.fantasydna.entity.SusanooAvatarEntity;
import com.selsania.fantasydna.entity.WhiteZetsuEntity;

import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.SpawnPlacementTypes;
import net.minecraft.world.entity.monster.Monster;
import net.minecraft.world.level.levelgen.Heightmap;
import net.minecraftforge.event.entity.EntityAttributeCreationEvent;
import net.minecraftforge.event.entity.SpawnPlacementRegisterEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

/**
 * ModEntityAttributes.java — Pendaftaran entity attributes + spawn placement checks.
 */
@Mod.EventBusSubscriber(modid = "fantasydna", bus = Mod.EventBusSubscriber.Bus.MOD)
public final class ModEntityAttributes {

    /**
     * All members are static.
     */
    private ModEntityAttributes() { /* no instantiation */ }

    // ── Entity Attributes ───────────────────────────────────────────────────

    @net.minecraftforge.eventbus.api.SubscribeEvent
    public static void onEntityAttributes(final EntityAttributeCreationEvent event) {
        // Each put pairs a registered type with the attribute map from that entity class's static
        // createAttributes; build turns the builder into the final immutable map.
        event.put(ModEntities.BIJUU.get(),           BijuuEntity.createAttributes().build());
        event.put(ModEntities.GEDO_MAZO.get(),       GedoMazoEntity.createAttributes().build());
        event.put(ModEntities.SUSANOO_AVATAR.get(),  SusanooAvatarEntity.createAttributes().build());
        event.put(ModEntities.SHINSU_SENJU.get(),    ShinsuSenjuEntity.createAttributes().build());
        event.put(ModEntities.SHADOW_CLONE.get(),    ShadowCloneEntity.createAttributes().build());
        event.put(ModEntities.CONTRACT_SUMMON.get(), ContractSummonEntity.createAttributes().build());
        event.put(ModEntities.ROGUE_NINJA.get(),     RogueNinjaEntity.createAttributes().build());
        event.put(ModEntities.CLAN_MEMBER.get(),     ClanMemberEntity.createAttributes().build());
        event.put(ModEntities.WHITE_ZETSU.get(),     WhiteZetsuEntity.createAttributes().build());
        event.put(ModEntities.BLACK_ZETSU.get(),     BlackZetsuEntity.createAttributes().build());
        event.put(ModEntities.ANIME_BOSS.get(),      AnimeBossEntity.createAttributes().build());
        // Types missing from this list, such as the MISC effect entries, get no attribute map
        // here.
        event.put(ModEntities.DIMENSION_NPC.get(),   DimensionNpcEntity.createAttributes().build());
    }

    // ── Spawn Placement Registration ────────────────────────────────────────

    @net.minecraftforge.eventbus.api.SubscribeEvent
    public static void onRegisterSpawnPlacements(final SpawnPlacementRegisterEvent event) {
        // ROGUE_NINJA: hanya darat
        event.register(
            ModEntities.ROGUE_NINJA.get(),
            SpawnPlacementTypes.ON_GROUND,
            Heightmap.Types.MOTION_BLOCKING_NO_LEAVES,
            Monster::checkMonsterSpawnRules,
            SpawnPlacementRegisterEvent.Operation.AND
        );

        // MOTION_BLOCKING_NO_LEAVES picks the top solid surface while ignoring leaves, so spawns
        // land on the ground rather than on tree canopies. Unlike the rogue ninja,
        // checkMobSpawnRules adds no darkness or difficulty check. AND means any predicate already
        // registered for the type must also pass.
        event.register(
            ModEntities.WHITE_ZETSU.get(),
            SpawnPlacementTypes.ON_GROUND,
            Heightmap.Types.MOTION_BLOCKING_NO_LEAVES,
            Mob::checkMobSpawnRules,
            SpawnPlacementRegisterEvent.Operation.AND
        );

        // Same placement and rules as the white variant above.
        event.register(
            ModEntities.BLACK_ZETSU.get(),
            SpawnPlacementTypes.ON_GROUND,
            Heightmap.Types.MOTION_BLOCKING_NO_LEAVES,
            Mob::checkMobSpawnRules,
            SpawnPlacementRegisterEvent.Operation.AND
        );

        // Uses the entity's own static predicate, combined by AND with any existing one.
        event.register(
            ModEntities.CLAN_MEMBER.get(),
            SpawnPlacementTypes.ON_GROUND,
            Heightmap.Types.MOTION_BLOCKING_NO_LEAVES,
            ClanMemberEntity::checkSpawnRules,
            SpawnPlacementRegisterEvent.Operation.AND
        );
    }
}
