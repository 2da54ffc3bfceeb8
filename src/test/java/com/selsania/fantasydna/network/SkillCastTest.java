/*
 * Casts loadout skills the way a player would, by pressing the client key for a slot, and checks
 * what the server did: mana, cooldowns, XP, effects on an iron golem target, spawned entities and
 * the chat replies. ninja resets the player and world and gives a trait, a rank and full mana;
 * learn unlocks a skill and puts it in a slot; cast clears old messages and presses that slot's
 * key. golem places targets on the line the player faces, and spawned finds what a cast left in
 * the level. leaveNothingBehind undoes riding, sneaking and spawned entities after each test, then
 * ticks long enough for delayed terrain changes to finish.
 */
package com.selsania.fantasydna.network;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.selsania.fantasydna.ModGame;
import com.selsania.fantasydna.capability.DnaTrait;
import com.selsania.fantasydna.capability.PlayerDna;
import com.selsania.fantasydna.capability.SharinganStage;
import com.selsania.fantasydna.client.ClientDnaData;
import com.selsania.fantasydna.client.ClientEvents;
import com.selsania.fantasydna.dna.DnaSkillRegistry;
import com.selsania.fantasydna.dna.Ketsurgiyan;
import com.selsania.fantasydna.entity.ChakraCubeEntity;
import com.selsania.fantasydna.entity.ChibakuMeteorEntity;
import com.selsania.fantasydna.entity.GedoMazoEntity;
import com.selsania.fantasydna.entity.JutsuVfxEntity;
import com.selsania.fantasydna.entity.RasenganEffectEntity;
import com.selsania.fantasydna.entity.ShadowCloneEntity;
import com.selsania.fantasydna.entity.SusanooAvatarEntity;
import com.selsania.fantasydna.event.DnaGameplayEvents;
import com.selsania.fantasydna.eye.EyeSlot;
import com.selsania.fantasydna.hyuga.HyugaTenketsu;
import com.selsania.fantasydna.registry.ModItems;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.KeyMapping;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.animal.IronGolem;
import net.minecraft.world.item.ItemStack;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

/** Job 12, families 12a to 12e: a loadout skill cast from its key, and the rules the cast rests on. */
class SkillCastTest extends ModGame {
    /**
     * The index is the loadout slot: 0 to 3 are SKILL_1..SKILL_4, and slot 4 is the toggle key.
     */
    private static final KeyMapping[] KEYS = {ClientEvents.SKILL_1, ClientEvents.SKILL_2,
            ClientEvents.SKILL_3, ClientEvents.SKILL_4, ClientEvents.SKILL_TOGGLE};

    /** A player of the trait at the rank, with full mana. */
    private static PlayerDna ninja(DnaTrait trait, int rank) {
        freshPlayer();
        freshWorld();
        PlayerDna data = dna();
        data.addTrait(trait);
        data.setLevel(rank);
        // The tick runs before energy is set, and setEnergy then fills up to whatever getMaxMana
        // reports after that tick.
        GAME.tick();
        data.setEnergy(data.getMaxMana());
        return data;
    }

    private static void learn(int slot, String id) {
        dna().unlockSkill(id);
        dna().setLoadoutSkill(slot, id);
        // Fails at once if the slot refused the skill, rather than later at the cast.
        assertEquals(id, dna().getLoadoutSkill(slot));
    }

    /** Taps the slot's key (Z X C V N); the client tick sends the UseSkillPacket. */
    private static void cast(int slot) {
        // Clearing first means messages() holds only this cast's replies, so get(0) and the
        // equality checks see nothing older.
        player().getReceivedMessages().clear();
        press(KEYS[slot]);
    }

    private static void wear(SharinganStage eye) {
        dna().setEye(EyeSlot.LEFT, eye);
        dna().setEye(EyeSlot.RIGHT, eye);
        dna().setEyePowerActive(true);
    }

    /** An iron golem standing in the player's line of sight, z blocks ahead. */
    private static IronGolem golem(double z) {
        IronGolem golem = EntityType.IRON_GOLEM.create(level());
        // Stands z blocks beyond the player's spot at z 0.5, with yaw 180 so it faces −Z, back
        // toward the player.
        golem.moveTo(0.5, 64, 0.5 + z, 180, 0);
        level().addFreshEntity(golem);
        return golem;
    }

    /** The entities of a kind in the level (with no terrain, ground-placed ones stand at the bottom). */
    private static <T extends Entity> List<T> spawned(Class<T> type) {
        List<T> found = new ArrayList<>();
        level().getAllEntities().forEach(e -> {
            // Only living entities count, so discarded or dead ones drop out of the results.
            if (type.isInstance(e) && e.isAlive()) found.add(type.cast(e));
        });
        return found;
    }

    @AfterEach
    void leaveNothingBehind() {
        // The Susanoo cast mounts the player, and some tests sneak, so both are undone before the
        // world is reset.
        player().stopRiding();
        player().setShiftKeyDown(false);
        freshWorld();
        // A Shinra Tensei crater is carved over up to 100 ticks.
        GAME.tick(100);
    }

    @Test
    void tanriJutsuRasenganRasenshurikenClonesFireAndMist() {
        PlayerDna data = ninja(DnaTrait.TANRI, 4);
        learn(0, "universal_rasengan");
        learn(1, "universal_shadow_clone");
        learn(2, "universal_hidden_mist");
        int xp = data.getPermanentXp();

        cast(0);
        RasenganEffectEntity held = RasenganEffectEntity.held(player());
        assertNotNull(held);
        assertEquals(1, held.kind());
        // The mana starts at 100, and the Rasengan costs 22 of it.
        assertEquals(100 - 22, data.getMana());
        assertEquals(180, data.getSkillCooldown("universal_rasengan"));
        // A successful cast adds 10 permanent XP.
        assertEquals(xp + 10, data.getPermanentXp());
        assertTrue(ClientDnaData.get().isSkillOnCooldown("universal_rasengan"));
        // Cast again while it cools down: refused, nothing spent.
        data.setEnergy(100);
        cast(0);
        // The cooldown refusal is the first reply, and the mana stays at 100.
        assertTrue(messages().get(0).startsWith("On cooldown"), messages().toString());
        assertEquals(100, data.getMana());

        data.setEnergy(100);
        cast(1);
        // At the default clone level, two clones cost 30 mana.
        assertEquals(2, spawned(ShadowCloneEntity.class).size());
        assertEquals(100 - 30, data.getMana());

        IronGolem golem = golem(6);
        cast(2);
        assertTrue(golem.hasEffect(MobEffects.BLINDNESS));
        assertTrue(golem.hasEffect(MobEffects.MOVEMENT_SLOWDOWN));
        // The mist blinds the golem 6 blocks ahead but not the caster.
        assertFalse(player().hasEffect(MobEffects.BLINDNESS));
        assertTrue(spawned(JutsuVfxEntity.class).stream().anyMatch(v -> v.kind() == JutsuVfxEntity.Kind.MIST_DOME));

        data.setEnergy(100);
        learn(0, "universal_rasenshuriken");
        cast(0);
        // Kind 3 is the Rasenshuriken, and it replaces the held Rasengan (kind 1), which is no
        // longer alive.
        assertEquals(3, RasenganEffectEntity.held(player()).kind());
        assertFalse(held.isAlive());

        learn(1, "jutsu_katon_goukakyuu");
        cast(1);
        assertTrue(spawned(JutsuVfxEntity.class).stream().anyMatch(v -> v.kind() == JutsuVfxEntity.Kind.FIRE_WAVE));
        assertEquals(300, data.getSkillCooldown("jutsu_katon_goukakyuu"));
    }

    @Test
    void uchihaMangekyoArts() {
        PlayerDna data = ninja(DnaTrait.UCHIHA, 5);
        wear(SharinganStage.MANGEKYO);
        // The extra 400 base mana lets several Mangekyo arts be cast in a row.
        data.addBaseMana(400);
        data.setEnergy(data.getMaxMana());
        learn(0, "uchiha_amaterasu");
        learn(1, "uchiha_genjutsu");
        learn(2, "uchiha_kamui_rl");
        learn(3, "uchiha_susanoo_ultimate");
        IronGolem golem = golem(4);

        cast(0);
        assertTrue(golem.isOnFire());
        assertTrue(golem.getHealth() < golem.getMaxHealth());
        // Amaterasu counts as one Mangekyo use.
        assertEquals(1, data.getMangekyoUses());

        cast(1);
        assertTrue(golem.hasEffect(MobEffects.CONFUSION));

        float health = golem.getHealth();
        double z = golem.getZ();
        cast(2);
        assertTrue(golem.hasEffect(MobEffects.WITHER));
        assertTrue(golem.getHealth() < health);
        // Positions change on a tick, so the pull is checked one tick after the cast.
        GAME.tick();
        assertTrue(golem.getZ() < z, "Kamui pulls the target toward the caster: " + golem.getZ());

        learn(0, "uchiha_kotoamatsukami");
        cast(0);
        assertTrue(DnaGameplayEvents.isKotoControlled(golem));

        cast(3);
        // Being mounted on the avatar shows that the Susanoo carries its caster.
        SusanooAvatarEntity avatar = spawned(SusanooAvatarEntity.class).get(0);
        assertEquals(avatar, player().getVehicle());
        assertTrue(player().hasEffect(MobEffects.ABSORPTION));
        GAME.tick(40);
        // The shield is still there 40 ticks later, well within its 13 s.
        assertTrue(player().hasEffect(MobEffects.ABSORPTION), "the Susanoo shield lasts 13 s");

        // Mugen Tsukuyomi, on the toggle key, needs the Rinne Sharingan.
        learn(4, "eye_mugen_tsukuyomi");
        // Slot 4 is on the toggle key. With a Mangekyo this is refused, and the reply names the
        // eye it needs.
        cast(4);
        assertEquals("This needs the RINNE_SHARINGAN eye.", messages().get(0));
        assertFalse(data.isMugenTsukuyomiActive());
        wear(SharinganStage.RINNE_SHARINGAN);
        cast(4);
        assertTrue(data.isMugenTsukuyomiActive());
        assertTrue(ClientDnaData.get().isMugenTsukuyomiActive());

        // The menu's Kamui toggle turns the slip on without paying or refunding anything.
        data.unlockSkill("uchiha_kamui_sl");
        data.maxAllSkills();
        data.setKamuiUseToggleMode(true);
        int mana = data.getMana();
        // The toggle packet uses no key and no slot, and the mana is unchanged.
        ModNetwork.sendToServer(new SkillTogglePacket("uchiha_kamui_sl"));
        assertTrue(data.isKamuiToggleActive());
        assertEquals(mana, data.getMana());
    }

    @Test
    void rinneganCatastrophesAndGedoMazo() {
        PlayerDna data = ninja(DnaTrait.UCHIHA, 5);
        data.addTrait(DnaTrait.TANRI);
        data.setLevel(5);
        wear(SharinganStage.RINNEGAN);
        data.addBaseMana(400);
        data.setEnergy(data.getMaxMana());
        learn(0, "eye_shinra_tensei");
        learn(1, "eye_chibaku_tensei");
        learn(2, "eye_tengai_shinsei");
        learn(3, "universal_gedo_mazo");
        IronGolem golem = golem(4);
        // A second golem at 1 health dies to the blast and counts as one Shinra kill.
        golem(3).setHealth(1.0F);
        int xp = data.getPermanentXp();

        int mana = data.getMana();
        cast(0);
        // The cost is 45 mana per Shinra Tensei level.
        assertEquals(mana - 45 * data.getShinraTenseiLevel(), data.getMana());
        assertEquals(1, data.saveNBT().getInt("shinraKills"), "the weak golem's death is counted");
        assertTrue(golem.getHealth() < golem.getMaxHealth());
        GAME.tick();
        // The golem started at z 4.5, so any higher z means it was pushed away from the caster.
        assertTrue(golem.getZ() > 4.5, "Shinra Tensei pushes away: " + golem.getZ());

        // Brought back in front of the caster so the next casts can reach it.
        golem.moveTo(0.5, 64, 4.5, 180, 0);
        cast(1);
        assertTrue(golem.hasEffect(MobEffects.LEVITATION));
        cast(2);
        List<ChibakuMeteorEntity> meteors = spawned(ChibakuMeteorEntity.class);
        // Chibaku and Tengai each leave one meteor, and exactly one of the two is flagged as
        // Tengai.
        assertEquals(2, meteors.size());
        assertTrue(meteors.stream().anyMatch(ChibakuMeteorEntity::isTengai));

        cast(3);
        assertEquals(1, spawned(GedoMazoEntity.class).size());
        // Five XP gains, 8 + 10 + 20 + 20 + 20 = 78, are added to the starting XP.
        assertEquals(xp + 8 + 10 + 20 + 20 + 20, data.getPermanentXp());
    }

    @Test
    void hyugaByakuganArts() {
        PlayerDna data = ninja(DnaTrait.HYUGA, 5);
        wear(SharinganStage.BYAKUGAN);
        data.addBaseMana(400);
        data.setEnergy(data.getMaxMana());
        data.setPrecision(PlayerDna.MAX_PRECISION);
        learn(0, "hyuga_vital_point");
        learn(1, "hyuga_128_palms");
        learn(2, "hyuga_byakugan_push");
        learn(3, "hyuga_eight_trigrams_ultimate");
        IronGolem golem = golem(2);

        // 128 palms needs six tenketsu stacks on the target: refused, mana and Precision refunded.
        int mana = data.getMana();
        // With no stacks on the golem the cast is refused, and the mana, the Precision and the
        // cooldown are all left as they were.
        cast(1);
        assertEquals(List.of("The palms need tenketsu stacks on the target."), messages());
        assertEquals(mana, data.getMana());
        assertEquals(PlayerDna.MAX_PRECISION, data.getPrecision());
        assertFalse(data.isSkillOnCooldown("hyuga_128_palms"));

        cast(0);
        assertTrue(HyugaTenketsu.getStacks(golem, player().getUUID()) >= 2);
        cast(3);
        // Combo stage 1, after spending more than 60 of the Precision.
        assertEquals(1, data.getComboStage());
        assertTrue(data.getPrecision() < PlayerDna.MAX_PRECISION - 60, "64 palms spends 70 Precision");

        cast(2);
        assertTrue(spawned(JutsuVfxEntity.class).stream().anyMatch(v -> v.kind() == JutsuVfxEntity.Kind.BYAKUGAN_PUSH));

        // Letting the palms' rhythm slip ends the combo; then the rotation may start.
        GAME.tick(25);
        assertEquals(0, data.getComboStage());
        learn(0, "hyuga_palm_rotation");
        cast(0);
        assertTrue(data.isRotating());

        data.setPrecision(PlayerDna.MAX_PRECISION);
        learn(0, "hyuga_heavenly_field");
        cast(0);
        assertTrue(spawned(JutsuVfxEntity.class).stream().anyMatch(v -> v.kind() == JutsuVfxEntity.Kind.TRIGRAM_FIELD));
        // Heavenly Field spends all the Precision.
        assertEquals(0, data.getPrecision());

        // On six tenketsu stacks all four of 128 palms' hits land (5.69 each).
        golem.discard();
        player().teleportTo(0.5, 64, 0.5);
        golem = golem(2);
        HyugaTenketsu.addStacks(golem, player().getUUID(), 6);
        data.setPrecision(PlayerDna.MAX_PRECISION);
        data.setEnergy(data.getMaxMana());
        float health = golem.getHealth();
        cast(1);
        // Four hits of 5.69 make 22.76, which is within 0.01 of the asserted 22.75.
        assertEquals(health - 22.75F, golem.getHealth(), 0.01F);

        // The eye dodges a projectile only on its roll, paid in chakra: with none left, it lands.
        data.setEnergy(0);
        player().invulnerableTime = 0;
        health = player().getHealth();
        player().hurt(player().damageSources().thrown(golem, golem), 4.0F);
        assertTrue(player().getHealth() < health);
    }

    @Test
    void chinoikeKetsurgiyanAndKokugan() {
        PlayerDna data = ninja(DnaTrait.CHINOIKE, 5);
        wear(SharinganStage.KETSURGIYAN);
        learn(0, "chinoike_blood_lance");
        learn(1, "chinoike_blood_bind");
        IronGolem golem = golem(4);

        cast(0);
        assertTrue(golem.hasEffect(MobEffects.WITHER));
        // The lance marks the target with a positive anti-heal tag as well as Wither.
        assertTrue(golem.getPersistentData().getInt(Ketsurgiyan.ANTI_HEAL_TAG) > 0);
        cast(1);
        assertTrue(golem.hasEffect(MobEffects.WEAKNESS));

        // Kokugan: its cube skills come with the eye.
        wear(SharinganStage.KOKUGAN);
        assertTrue(data.hasUnlockedSkill("kokugan_cube_prison"));
        data.setEnergy(data.getMaxMana());
        learn(0, "kokugan_cube_prison");
        learn(1, "kokugan_cube_barrage");
        cast(0);
        cast(1);
        List<ChakraCubeEntity> cubes = spawned(ChakraCubeEntity.class);
        // One prison cube from the first cast and four barrage cubes from the second.
        assertEquals(1, cubes.stream().filter(ChakraCubeEntity::isPrison).count());
        assertEquals(4, cubes.stream().filter(c -> !c.isPrison()).count());

        // The Kokugan keeps up its own shield and night vision; the shield goes once the eye
        // power is off.
        GAME.tick(20);
        assertTrue(player().hasEffect(MobEffects.ABSORPTION));
        GAME.tick();
        assertTrue(player().hasEffect(MobEffects.NIGHT_VISION));
        data.setEyePowerActive(false);
        // The shield is checked 20 ticks after eye power goes off.
        GAME.tick(20);
        assertFalse(player().hasEffect(MobEffects.ABSORPTION));
    }

    @Test
    void gatesRefuseBeforeAnythingIsSpent() {
        // Rank 1 Tanri with an empty loadout.
        PlayerDna data = ninja(DnaTrait.TANRI, 1);
        cast(0);
        assertEquals(List.of("No skill in this slot."), messages());

        // Another clan's art, and an art above the player's rank, are locked.
        learn(0, "uchiha_fireball");
        // An Uchiha art is locked for a Tanri player.
        cast(0);
        assertEquals(List.of("That skill is locked."), messages());
        // The Rasenshuriken is above rank 1, so it is locked too.
        learn(1, "universal_rasenshuriken");
        cast(1);
        assertEquals(List.of("That skill is locked."), messages());

        // A worn Byakugan licenses a Hyuga art without the DNA or rank, once eye power is on.
        learn(2, "hyuga_byakugan_push");
        // A Byakugan in one eye is enough, but while eye power is off the cast is refused before
        // any mana is spent.
        data.setEye(EyeSlot.LEFT, SharinganStage.BYAKUGAN);
        cast(2);
        assertEquals(List.of("Activate your eye power first."), messages());
        assertEquals(100, data.getMana());
        data.setEyePowerActive(true);
        cast(2);
        assertTrue(data.isSkillOnCooldown("hyuga_byakugan_push"));

        // A weapon art needs its weapon in the main hand.
        learn(0, "weapon_spinning_chaos");
        // Without the Blade of Chaos in the main hand, the cast is refused and no cooldown starts.
        cast(0);
        assertEquals(List.of("You must hold the Blade of Chaos."), messages());
        assertFalse(data.isSkillOnCooldown("weapon_spinning_chaos"));
        player().setItemInHand(InteractionHand.MAIN_HAND, new ItemStack(ModItems.BLADE_OF_CHAOS.get()));
        cast(0);
        assertTrue(data.isSkillOnCooldown("weapon_spinning_chaos"));
    }

    @Test
    void costIsPaidUpFrontAndRefundedWhenTheArtFails() {
        PlayerDna data = ninja(DnaTrait.UCHIHA, 5);
        wear(SharinganStage.MANGEKYO);
        learn(2, "uchiha_kamui_rl");
        int xp = data.getPermanentXp();

        // 40 mana is too little for Kamui, so it is refused before anything is spent.
        data.setEnergy(40);
        cast(2);
        assertEquals(List.of("Not enough mana."), messages());
        assertFalse(data.isSkillOnCooldown("uchiha_kamui_rl"));

        // Nothing in sight: the mana comes back, with no cooldown, XP or Mangekyo strain.
        data.setEnergy(100);
        // No golem has been placed, so the cast finds no target and refunds everything.
        cast(2);
        assertEquals(List.of("No target."), messages());
        assertEquals(100, data.getMana());
        assertFalse(data.isSkillOnCooldown("uchiha_kamui_rl"));
        assertEquals(xp, data.getPermanentXp());
        assertEquals(0, data.getMangekyoUses());

        // More clones cost more.
        data.setShadowCloneLevel(2);
        learn(0, "universal_shadow_clone");
        cast(0);
        assertEquals(100 - 45, data.getMana());
        assertEquals(6, spawned(ShadowCloneEntity.class).size());

        // Sneaking and re-casting a held Rasengan drops it for free, even while it cools down.
        learn(1, "universal_rasengan");
        data.setEnergy(100);
        cast(1);
        assertNotNull(RasenganEffectEntity.held(player()));
        data.setEnergy(100);
        // Sneaking turns the second press into dropping the Rasengan, which spends no mana even
        // though the skill is cooling down.
        player().setShiftKeyDown(true);
        cast(1);
        player().setShiftKeyDown(false);
        assertNull(RasenganEffectEntity.held(player()));
        assertEquals(100, data.getMana());
    }

    @Test
    void cooldownFloorsAndShinraLevels() {
        PlayerDna data = ninja(DnaTrait.UCHIHA, 5);
        data.addTrait(DnaTrait.TANRI);
        data.setLevel(5);
        wear(SharinganStage.RINNEGAN);
        data.addBaseMana(400);
        data.setEnergy(data.getMaxMana());
        // Every upgrade bought: each cooldown falls to its floor.
        data.maxAllSkills();
        // At level 3 the cast costs 3 * 45 = 135 mana.
        data.setShinraTenseiLevel(3);
        learn(0, "eye_shinra_tensei");
        cast(0);
        assertEquals(data.getMaxMana() - 3 * 45, data.getMana());
        // 100 / 4 + 2 * 200 = 25 + 400 = 425 ticks.
        assertEquals(100 / 4 + 2 * 200, data.getSkillCooldown("eye_shinra_tensei"));
        assertEquals(45, cooldown(data, "universal_rasengan"));
        assertEquals(20, cooldown(data, "universal_jinchuriki"));
        assertEquals(60, cooldown(data, "uchiha_kamui_rl"));
        assertEquals(80, cooldown(data, "eye_amenotejikara"));
        assertEquals(300, cooldown(data, "jutsu_doton_doryuuheki"));
        assertEquals(1200, cooldown(data, "uchiha_kamui_dimension"));
        data.setKamuiUseToggleMode(true);
        // In toggle mode the sliding Kamui cools down for 20 ticks.
        assertEquals(20, cooldown(data, "uchiha_kamui_sl"));

        // No upgrades: Tanri arts cool 40% faster two ranks above their own.
        data = ninja(DnaTrait.TANRI, 3);
        assertEquals(132, cooldown(data, "tanri_grasp_of_dead"));
        assertEquals(100, cooldown(data, "tanri_storm_dash"));
        assertEquals(180, cooldown(data, "universal_rasengan"));
    }

    private static int cooldown(PlayerDna data, String id) {
        // Reads the cooldown the registry's skill would get for this player, without casting it.
        return data.effectiveCooldown(DnaSkillRegistry.byId(id));
    }
}
