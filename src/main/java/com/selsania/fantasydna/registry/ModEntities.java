/*
 * Declares all of the mod's entity types in one deferred entity-type register under the fantasydna
 * namespace, keeping a RegistryObject handle for each. Each entry pairs a constructor reference
 * with a mob category, a hitbox size, a client tracking range and a position-sync interval. These
 * are built lazily by a supplier when Forge fires the entity-type registration. Other code, such
 * as ModEntityAttributes, reads the handles with get(), which only succeeds after that
 * registration has run. So no handle may be resolved while this class is still initialising.
 */
package com.selsania.fantasydna.registry;

import com.selsania.fantasydna.entity.AmaterasuFlameEntity;
import com.selsania.fantasydna.entity.AnimeBossEntity;
import com.selsania.fantasydna.entity.BijuuEntity;
import com.selsania.fantasydna.entity.BlackZetsuEntity;
import com.selsania.fantasydna.entity.ChakraCubeEntity;
import com.selsania.fantasydna.entity.ChibakuMeteorEntity;
import com.selsania.fantasydna.entity.ClanMemberEntity;
import com.selsania.fantasydna.entity.ContractSummonEntity;
import com.selsania.fantasydna.entity.DimensionNpcEntity;
import com.selsania.fantasydna.entity.GedoMazoEntity;
import com.selsania.fantasydna.entity.JinchurikiAvatarEntity;
import com.selsania.fantasydna.entity.JutsuVfxEntity;
import com.selsania.fantasydna.entity.KamuiVortexEntity;
import com.selsania.fantasydna.entity.RasenganEffectEntity;
import com.selsania.fantasydna.entity.RasenshurikenEntity;
import com.selsania.fantasydna.entity.RogueNinjaEntity;
import com.selsania.fantasydna.entity.ShadowCloneEntity;
import com.selsania.fantasydna.entity.ShinsuSenjuEntity;
import com.selsania.fantasydna.entity.SummoningSealEntity;
import com.selsania.fantasydna.entity.SusanooAvatarEntity;
import com.selsania.fantasydna.entity.ThrownChaosBladeEntity;
import com.selsania.fantasydna.entity.ThrownDraupnirEntity;
import com.selsania.fantasydna.entity.ThrownGunbaiEntity;
import com.selsania.fantasydna.entity.ThrownKunaiEntity;
import com.selsania.fantasydna.entity.ThrownMjolnirEntity;
import com.selsania.fantasydna.entity.ThrownNinjaToolEntity;
import com.selsania.fantasydna.entity.ThrownPoseidonTridentEntity;
import com.selsania.fantasydna.entity.WhiteZetsuEntity;
import com.selsania.fantasydna.entity.WorthyMjolnirItemEntity;

import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.MobCategory;
import net.minecraftforge.registries.DeferredRegister;
import net.minecraftforge.registries.ForgeRegistries;
import net.minecraftforge.registries.RegistryObject;

/**
 * Every member is static, so the class is used only through its fields.
 */
public class ModEntities {
    /**
     * This field must stay first: the static initialisers below call ENTITIES.register in
     * declaration order, and if it came later it would still be null there and class loading would
     * fail with a NullPointerException. Registering the same path twice throws, so each string
     * below must be unique.
     */
    public static final DeferredRegister<EntityType<?>> ENTITIES =
        DeferredRegister.create(ForgeRegistries.ENTITY_TYPES, "fantasydna");

    /**
     * Each entry follows the same recipe: sized takes hitbox width and height in blocks,
     * clientTrackingRange is in chunks (128 gives 2048 blocks, further capped by the server view
     * distance), and updateInterval is the number of ticks between position syncs (2 gives ten
     * syncs a second at twenty ticks). The build string matches the register path in every entry;
     * keep the two in step when adding or renaming.
     */
    public static final RegistryObject<EntityType<BijuuEntity>> BIJUU =
        ENTITIES.register("bijuu", () ->
            EntityType.Builder.of(BijuuEntity::new, MobCategory.MONSTER)
                .sized(3.0f, 3.0f)
                .clientTrackingRange(128)
                .updateInterval(2)
                .build("bijuu"));

    /**
     * CREATURE rather than MONSTER places this large 5-by-9-block body under the passive mob
     * category, so it does not count toward the hostile spawn cap.
     */
    public static final RegistryObject<EntityType<GedoMazoEntity>> GEDO_MAZO =
        ENTITIES.register("gedo_mazo", () ->
            EntityType.Builder.of(GedoMazoEntity::new, MobCategory.CREATURE)
                .sized(5.0f, 9.0f)
                .clientTrackingRange(128)
                .updateInterval(2)
                .build("gedo_mazo"));

    /**
     * A range of 96 chunks means clients keep tracking it up to 1536 blocks away if view distance
     * allows.
     */
    public static final RegistryObject<EntityType<SusanooAvatarEntity>> SUSANOO_AVATAR =
        ENTITIES.register("susanoo_avatar", () ->
            EntityType.Builder.of(SusanooAvatarEntity::new, MobCategory.CREATURE)
                .sized(4.0f, 7.0f)
                .clientTrackingRange(96)
                .updateInterval(2)
                .build("susanoo_avatar"));

    /**
     * The 0.1-block hitbox is almost point-sized, and an interval of 1 syncs position every tick,
     * twenty times a second.
     */
    public static final RegistryObject<EntityType<JinchurikiAvatarEntity>> JINCHURIKI_AVATAR =
        ENTITIES.register("jinchuriki_avatar", () ->
            EntityType.Builder.of(JinchurikiAvatarEntity::new, MobCategory.MISC)
                .sized(0.1f, 0.1f)
                .clientTrackingRange(96)
                .updateInterval(1)
                .build("jinchuriki_avatar"));

    /**
     * At 11 blocks, this is the tallest hitbox in this register.
     */
    public static final RegistryObject<EntityType<ShinsuSenjuEntity>> SHINSU_SENJU =
        ENTITIES.register("shinsu_senju", () ->
            EntityType.Builder.of(ShinsuSenjuEntity::new, MobCategory.CREATURE)
                .sized(5.0f, 11.0f)
                .clientTrackingRange(128)
                .updateInterval(2)
                .build("shinsu_senju"));

    /**
     * MISC keeps it out of every natural spawn cap.
     */
    public static final RegistryObject<EntityType<ChakraCubeEntity>> CHAKRA_CUBE =
        ENTITIES.register("chakra_cube", () ->
            EntityType.Builder.of(ChakraCubeEntity::new, MobCategory.MISC)
                .sized(0.6f, 0.6f)
                .clientTrackingRange(96)
                .updateInterval(2)
                .build("chakra_cube"));
    /**
     * An interval of 3 syncs position about 6.7 times a second, less often than most entries here.
     */
    public static final RegistryObject<EntityType<AmaterasuFlameEntity>> AMATERASU_FLAME =
        ENTITIES.register("amaterasu_flame", () ->
            EntityType.Builder.of(AmaterasuFlameEntity::new, MobCategory.MISC)
                .sized(1.0f, 1.6f)
                .clientTrackingRange(80)
                .updateInterval(3)
                .build("amaterasu_flame"));
    /** Serangan meteor Chibaku Tensei. */
    public static final RegistryObject<EntityType<ChibakuMeteorEntity>> CHIBAKU_METEOR =
        ENTITIES.register("chibaku_meteor", () ->
            EntityType.Builder.of(ChibakuMeteorEntity::new, MobCategory.MISC)
                .sized(2.0f, 2.0f)
                .clientTrackingRange(160)
                .updateInterval(2)
                .build("chibaku_meteor"));

    /**
     * Same tiny hitbox and every-tick sync as the avatar entry above, with MISC category.
     */
    public static final RegistryObject<EntityType<JutsuVfxEntity>> JUTSU_VFX =
        ENTITIES.register("jutsu_vfx", () ->
            EntityType.Builder.of(JutsuVfxEntity::new, MobCategory.MISC)
                .sized(0.2f, 0.2f)
                .clientTrackingRange(96)
                .updateInterval(1)
                .build("jutsu_vfx"));
    /**
     * Tracked to 64 chunks, 1024 blocks, with per-tick syncs.
     */
    public static final RegistryObject<EntityType<KamuiVortexEntity>> KAMUI_VORTEX =
        ENTITIES.register("kamui_vortex", () ->
            EntityType.Builder.of(KamuiVortexEntity::new, MobCategory.MISC)
                .sized(0.2f, 0.2f)
                .clientTrackingRange(64)
                .updateInterval(1)
                .build("kamui_vortex"));
    /**
     * A range of 32 chunks, 512 blocks, is among the shortest for the effect entities here.
     */
    public static final RegistryObject<EntityType<RasenganEffectEntity>> RASENGAN_EFFECT =
        ENTITIES.register("rasengan_effect", () ->
            EntityType.Builder.of(RasenganEffectEntity::new, MobCategory.MISC)
                .sized(0.9f, 0.9f)
                .clientTrackingRange(32)
                .updateInterval(1)
                .build("rasengan_effect"));
    /**
     * A 1.4-block cube, synced every tick so clients see its path closely.
     */
    public static final RegistryObject<EntityType<RasenshurikenEntity>> RASENSHURIKEN =
        ENTITIES.register("rasenshuriken", () ->
            EntityType.Builder.of(RasenshurikenEntity::new, MobCategory.MISC)
                .sized(1.4f, 1.4f)
                .clientTrackingRange(64)
                .updateInterval(1)
                .build("rasenshuriken"));

    /**
     * The 0.6-by-1.95 box is the same size as a vanilla zombie, shared by the humanoid entries
     * below.
     */
    public static final RegistryObject<EntityType<ShadowCloneEntity>> SHADOW_CLONE =
        ENTITIES.register("shadow_clone", () ->
            EntityType.Builder.of(ShadowCloneEntity::new, MobCategory.CREATURE)
                .sized(0.6f, 1.95f)
                .clientTrackingRange(32)
                .updateInterval(2)
                .build("shadow_clone"));

    /**
     * Wider than it is tall, 1.7 by 1.1 blocks.
     */
    public static final RegistryObject<EntityType<ContractSummonEntity>> CONTRACT_SUMMON =
        ENTITIES.register("contract_summon", () ->
            EntityType.Builder.of(ContractSummonEntity::new, MobCategory.CREATURE)
                .sized(1.7f, 1.1f)
                .clientTrackingRange(48)
                .updateInterval(2)
                .build("contract_summon"));

    /**
     * Only 0.05 blocks high, the flattest hitbox in this register.
     */
    public static final RegistryObject<EntityType<SummoningSealEntity>> SUMMONING_SEAL =
        ENTITIES.register("summoning_seal", () ->
            EntityType.Builder.of(SummoningSealEntity::new, MobCategory.MISC)
                .sized(0.1f, 0.05f)
                .clientTrackingRange(48)
                .updateInterval(1)
                .build("summoning_seal"));

    /**
     * One of the MONSTER humanoids; ModEntityAttributes gives it ground spawn placement with
     * monster spawn rules.
     */
    public static final RegistryObject<EntityType<RogueNinjaEntity>> ROGUE_NINJA =
        ENTITIES.register("rogue_ninja", () ->
            EntityType.Builder.of(RogueNinjaEntity::new, MobCategory.MONSTER)
                .sized(0.6f, 1.95f)
                .clientTrackingRange(48)
                .updateInterval(2)
                .build("rogue_ninja"));

    /**
     * Same size, range and interval as the rogue ninja entry.
     */
    public static final RegistryObject<EntityType<BlackZetsuEntity>> BLACK_ZETSU =
        ENTITIES.register("black_zetsu", () ->
            EntityType.Builder.of(BlackZetsuEntity::new, MobCategory.MONSTER)
                .sized(0.6f, 1.95f)
                .clientTrackingRange(48)
                .updateInterval(2)
                .build("black_zetsu"));

    /**
     * Identical settings to the black variant above.
     */
    public static final RegistryObject<EntityType<WhiteZetsuEntity>> WHITE_ZETSU =
        ENTITIES.register("white_zetsu", () ->
            EntityType.Builder.of(WhiteZetsuEntity::new, MobCategory.MONSTER)
                .sized(0.6f, 1.95f)
                .clientTrackingRange(48)
                .updateInterval(2)
                .build("white_zetsu"));

    /**
     * Its spawn check is the entity's own checkSpawnRules, registered in ModEntityAttributes.
     */
    public static final RegistryObject<EntityType<ClanMemberEntity>> CLAN_MEMBER =
        ENTITIES.register("clan_member", () ->
            EntityType.Builder.of(ClanMemberEntity::new, MobCategory.MONSTER)
                .sized(0.6f, 1.95f)
                .clientTrackingRange(48)
                .updateInterval(2)
                .build("clan_member"));

    // ── Anime Boss NPC ──────────────────────────────────────────────────────

    public static final RegistryObject<EntityType<AnimeBossEntity>> ANIME_BOSS =
        ENTITIES.register("anime_boss", () ->
            EntityType.Builder.of(AnimeBossEntity::new, MobCategory.MONSTER)
                .sized(0.7f, 2.08f)   // Sedikit lebih besar dari NPC biasa
                .clientTrackingRange(64)
                .updateInterval(2)
                .build("anime_boss"));

    // ── NPC Dimensi ─────────────────────────────────────────────
    public static final RegistryObject<EntityType<DimensionNpcEntity>> DIMENSION_NPC =
        ENTITIES.register("dimension_npc", () ->
            EntityType.Builder.of(DimensionNpcEntity::new, MobCategory.CREATURE)
                .sized(0.6f, 1.95f)
                .clientTrackingRange(32)
                .updateInterval(4)
                .build("dimension_npc"));

    // ── Item Lemparan Hero ───────────────────────────────────────────────
    public static final RegistryObject<EntityType<ThrownMjolnirEntity>> THROWN_MJOLNIR =
        ENTITIES.register("thrown_mjolnir", () ->
            EntityType.Builder.of(ThrownMjolnirEntity::new, MobCategory.MISC)
                .sized(0.6f, 0.6f)
                .clientTrackingRange(8)
                .updateInterval(2)
                .build("thrown_mjolnir"));

    /**
     * The thrown-item entries use small ranges; 10 chunks lets clients see it within 160 blocks.
     */
    public static final RegistryObject<EntityType<ThrownDraupnirEntity>> THROWN_DRAUPNIR =
        ENTITIES.register("thrown_draupnir", () ->
            EntityType.Builder.of(ThrownDraupnirEntity::new, MobCategory.MISC)
                .sized(0.5f, 0.5f)
                .clientTrackingRange(10)
                .updateInterval(2)
                .build("thrown_draupnir"));

    /**
     * Same size, range and interval as the entry above.
     */
    public static final RegistryObject<EntityType<ThrownPoseidonTridentEntity>> THROWN_POSEIDON_TRIDENT =
        ENTITIES.register("thrown_poseidon_trident", () ->
            EntityType.Builder.of(ThrownPoseidonTridentEntity::new, MobCategory.MISC)
                .sized(0.5f, 0.5f)
                .clientTrackingRange(10)
                .updateInterval(2)
                .build("thrown_poseidon_trident"));

    /**
     * Unlike the two entries above, it syncs every tick instead of every other tick.
     */
    public static final RegistryObject<EntityType<ThrownChaosBladeEntity>> THROWN_CHAOS_BLADE =
        ENTITIES.register("thrown_chaos_blade", () ->
            EntityType.Builder.of(ThrownChaosBladeEntity::new, MobCategory.MISC)
                .sized(0.5f, 0.5f)
                .clientTrackingRange(10)
                .updateInterval(1)
                .build("thrown_chaos_blade"));

    /**
     * A range of 12 chunks, 192 blocks, with per-tick syncs.
     */
    public static final RegistryObject<EntityType<ThrownGunbaiEntity>> THROWN_GUNBAI =
        ENTITIES.register("thrown_gunbai", () ->
            EntityType.Builder.of(ThrownGunbaiEntity::new, MobCategory.MISC)
                .sized(0.6f, 0.6f)
                .clientTrackingRange(12)
                .updateInterval(1)
                .build("thrown_gunbai"));

    /**
     * Tracked to 64 chunks, far beyond the other thrown entries, so it stays visible over long
     * throws.
     */
    public static final RegistryObject<EntityType<ThrownKunaiEntity>> THROWN_KUNAI =
        ENTITIES.register("thrown_kunai", () ->
            EntityType.Builder.of(ThrownKunaiEntity::new, MobCategory.MISC)
                .sized(0.35f, 0.35f)
                .clientTrackingRange(64)
                .updateInterval(1)
                .build("thrown_kunai"));

    /**
     * Shares every setting with the kunai entry above.
     */
    public static final RegistryObject<EntityType<ThrownNinjaToolEntity>> THROWN_NINJA_TOOL =
        ENTITIES.register("thrown_ninja_tool", () ->
            EntityType.Builder.of(ThrownNinjaToolEntity::new, MobCategory.MISC)
                .sized(0.35f, 0.35f)
                .clientTrackingRange(64)
                .updateInterval(1)
                .build("thrown_ninja_tool"));

    /**
     * An interval of 10 syncs position only twice a second, the least often here, and the 8-chunk
     * range limits tracking to 128 blocks.
     */
    public static final RegistryObject<EntityType<WorthyMjolnirItemEntity>> WORTHY_MJOLNIR_ITEM =
        ENTITIES.register("worthy_mjolnir_item", () ->
            EntityType.Builder.of(WorthyMjolnirItemEntity::new, MobCategory.MISC)
                .sized(0.6f, 0.8f)
                .clientTrackingRange(8)
                .updateInterval(10)
                .build("worthy_mjolnir_item"));
}
