/*
 * Receives a client's request to fire one loadout slot and carries out the skill on the server. It
 * also holds the skill bodies, the shadow-clone repertoire and the bookkeeping that sends
 * Kamui-arena visitors home. handle checks the slot and passes the player's DNA data to useSkill.
 * useSkill runs lock, control, cooldown, requirement and resource gates in a fixed order, spends
 * mana and Precision, dispatches on the skill id, and then either refunds or grants XP, sets the
 * cooldown and syncs. Clones use skills through canCloneUseSkill and castCloneSkill, and Kamui
 * visitors carry return tags in persistent data that tickKamuiReturns reads.
 */
package com.selsania.fantasydna.network;

import com.selsania.fantasydna.capability.Dna;
import com.selsania.fantasydna.capability.PlayerDna;
import com.selsania.fantasydna.capability.SharinganStage;
import com.selsania.fantasydna.config.FantasyDnaConfig;
import com.selsania.fantasydna.core.SoundCompat;
import com.selsania.fantasydna.dna.DnaSkill;
import com.selsania.fantasydna.dna.DnaSkillRegistry;
import com.selsania.fantasydna.dna.ElementalJutsu;
import com.selsania.fantasydna.dna.GedoMazoSummon;
import com.selsania.fantasydna.dna.HiddenMist;
import com.selsania.fantasydna.dna.Ketsurgiyan;
import com.selsania.fantasydna.dna.Kokugan;
import com.selsania.fantasydna.dna.MugenTsukuyomi;
import com.selsania.fantasydna.dna.MutantArts;
import com.selsania.fantasydna.dna.PaladinArts;
import com.selsania.fantasydna.dna.RasenshurikenVariant;
import com.selsania.fantasydna.dna.ToggleSkills;
import com.selsania.fantasydna.dna.WeaponArts;
import com.selsania.fantasydna.dna.WizardArts;
import com.selsania.fantasydna.entity.AmaterasuFlameEntity;
import com.selsania.fantasydna.entity.AnimeBossEntity;
import com.selsania.fantasydna.entity.AnimeBossVariant;
import com.selsania.fantasydna.entity.BijuuEntity;
import com.selsania.fantasydna.entity.ChakraCubeEntity;
import com.selsania.fantasydna.entity.ChibakuMeteorEntity;
import com.selsania.fantasydna.entity.GedoMazoEntity;
import com.selsania.fantasydna.entity.HeldJutsuCombat;
import com.selsania.fantasydna.entity.JinchurikiAvatarEntity;
import com.selsania.fantasydna.entity.JutsuVfxEntity;
import com.selsania.fantasydna.entity.OwnedAllyRelations;
import com.selsania.fantasydna.entity.RasenganEffectEntity;
import com.selsania.fantasydna.entity.RasenshurikenEntity;
import com.selsania.fantasydna.entity.ShadowCloneEntity;
import com.selsania.fantasydna.entity.ShinsuSenjuEntity;
import com.selsania.fantasydna.entity.SusanooAvatarEntity;
import com.selsania.fantasydna.entity.WhiteZetsuEntity;
import com.selsania.fantasydna.event.DnaGameplayEvents;
import com.selsania.fantasydna.event.SummoningEvents;
import com.selsania.fantasydna.hyuga.ByakuganPush;
import com.selsania.fantasydna.hyuga.HyugaAbilities;
import com.selsania.fantasydna.hyuga.HyugaEye;
import com.selsania.fantasydna.hyuga.HyugaField;
import com.selsania.fantasydna.hyuga.HyugaTenketsu;
import com.selsania.fantasydna.hyuga.JukenStance;
import com.selsania.fantasydna.hyuga.PalmCombo;
import com.selsania.fantasydna.item.BladeOfChaosItem;
import com.selsania.fantasydna.item.DraupnirSpearItem;
import com.selsania.fantasydna.item.MjolnirItem;
import com.selsania.fantasydna.item.SummoningContractType;
import com.selsania.fantasydna.platform.NetContext;
import com.selsania.fantasydna.registry.ModDimensions;
import com.selsania.fantasydna.registry.ModEntities;
import com.selsania.fantasydna.registry.ModGameRules;
import com.selsania.fantasydna.registry.ModItems;
import com.selsania.fantasydna.registry.ModSounds;
import com.selsania.fantasydna.registry.ModWorldGen;
import com.selsania.fantasydna.world.DoryuuhekiWallManager;
import com.selsania.fantasydna.world.FantasyDnaWorldData;
import com.selsania.fantasydna.world.ProgressiveCraterManager;

import java.util.Comparator;
import java.util.List;
import java.util.Optional;

import net.minecraft.ChatFormatting;
import net.minecraft.core.BlockPos;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.MobSpawnType;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.entity.projectile.Projectile;
import net.minecraft.world.entity.projectile.ProjectileUtil;
import net.minecraft.world.entity.projectile.SmallFireball;
import net.minecraft.world.level.ClipContext;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.levelgen.Heightmap;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.EntityHitResult;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;

/**
 * The message holds only the loadout slot index, never a skill id, so the server always looks the
 * skill up in its own copy of the player's loadout.
 */
public record UseSkillPacket(int slot) {
    /**
     * The slot is written as a four-byte int. decode must read exactly one int in the same order,
     * or every later field in the stream would be read from the wrong bytes.
     */
    public static void encode(UseSkillPacket msg, FriendlyByteBuf buf) { buf.writeInt(msg.slot); }
    public static UseSkillPacket decode(FriendlyByteBuf buf) { return new UseSkillPacket(buf.readInt()); }

    public static void handle(UseSkillPacket msg, NetContext ctx) {
        ServerPlayer player = ctx.sender();
        // The index comes straight off the network, so a missing sender and any slot outside 0 to
        // LOADOUT_SIZE-1 are dropped silently, before the loadout is touched. With a loadout size
        // of 8, for example, slots -1 and 8 are both ignored.
        if (player == null || msg.slot < 0 || msg.slot >= PlayerDna.LOADOUT_SIZE) return;
        // When the player has no DNA data the Optional is empty and nothing happens at all, not
        // even a message.
        Dna.get(player).ifPresent(data -> useSkill(player, data, msg.slot));
    }

    /**
     * This is the single path a cast takes. Each gate that fails shows an action-bar message and
     * returns before anything is spent. Only after mana is consumed does the dispatch switch run,
     * and its boolean decides between the refund path and the XP, cooldown and sync path.
     */
    private static void useSkill(ServerPlayer player, PlayerDna data, int slot) {
        // An empty slot or an id the registry does not know gives null, which is reported as
        // having no skill in that slot.
        DnaSkill skill = DnaSkillRegistry.byId(data.getLoadoutSkill(slot));
        if (skill == null) { player.displayClientMessage(Component.translatable("message.fantasydna.no_skill"), true); return; }
        // A player under Koto control cannot cast anything. The check comes before the unlock,
        // cooldown and cost steps, so a controlled player spends nothing.
        if (DnaGameplayEvents.isKotoControlled(player)) {
            player.displayClientMessage(Component.translatable("message.fantasydna.koto_controlled"), true);
            return;
        }
        // Wearing the eye a skill calls for works as a licence. It waives both the DNA-wield test
        // and the level test below, but the skill must still be unlocked.
        boolean eyeLicence = wearsRequiredEye(data, skill.id());
        // A skill is locked when it is not unlocked at all. Without the eye licence it is also
        // locked when its DNA type cannot be wielded or the player's level in that DNA is below
        // requiredLevel. Example: requiredLevel 5, level 3 and no eye is locked; the same player
        // wearing the listed eye may cast.
        if (!data.hasUnlockedSkill(skill.id())
                || (!eyeLicence && (!data.canWieldSkillDna(skill.dnaType()) || data.getLevelFor(skill.dnaType()) < skill.requiredLevel()))) {
            player.displayClientMessage(Component.translatable("message.fantasydna.skill_locked"), true);
            return;
        }
        // Sneaking and pressing the shapeshift slot while shapeshifted reverts the form instead of
        // casting. This returns before the cooldown and mana checks, so reverting is free and
        // works even while the skill is cooling down.
        if (skill.id().equals("mutant_shapeshift") && data.isShapeshiftActive() && player.isShiftKeyDown()) {
            data.endShapeshift();
            ModNetwork.syncTracking(player);
            player.displayClientMessage(Component.translatable("message.fantasydna.shapeshift_revert"), true);
            return;
        }
        // A held Rasengan-type charge is dropped by sneaking and pressing the matching slot. The
        // kind picks the id that matches: 2 means Chidori, 3 means Rasenshuriken and any other
        // kind means Rasengan, the same numbers the switch passes to prepare. The check sits
        // before the cooldown test, so the cooldown started when the charge was prepared does not
        // block cancelling, and cancelling costs nothing.
        RasenganEffectEntity preparedJutsu = RasenganEffectEntity.held(player);
        if (preparedJutsu != null && player.isShiftKeyDown()
                && skill.id().equals(preparedJutsu.kind() == 2 ? "universal_chidori"
                : preparedJutsu.kind() == 3 ? "universal_rasenshuriken" : "universal_rasengan")) {
            preparedJutsu.discard();
            player.setSprinting(false);
            return;
        }
        // The remaining cooldown is shown in whole seconds rounded up by seconds(), so a remaining
        // 1 tick still reads as 1 second.
        if (data.isSkillOnCooldown(skill.id())) {
            player.displayClientMessage(Component.translatable("message.fantasydna.skill_cooldown",
                    seconds(data.getSkillCooldown(skill.id()))), true);
            return;
        }
        // Requirements that depend on the skill (eye power, held weapons, contracts, active modes)
        // are checked before any cost is worked out; canUseSkill shows its own message on failure.
        if (!canUseSkill(player, data, skill)) return;
        // Both ids start empty and are filled only for their own skill, so the switch can act on
        // exactly the summon that was priced and validated here.
        String edoSummonId = "";
        String selectedSummonId = "";
        // The mana cost starts at the registry energyCost and may be replaced for some skills.
        // Shinra Tensei multiplies by its level, so an energyCost of 40 at level 3 costs 120.
        // Shadow clones take their cost from PlayerDna, which receives the base cost.
        int manaCost = skill.energyCost();
        if (skill.id().equals("eye_shinra_tensei"))
            manaCost = skill.energyCost() * data.getShinraTenseiLevel();
        if (skill.id().equals("universal_shadow_clone"))
            manaCost = data.shadowCloneManaCost(skill.energyCost());
        // Edo Tensei needs a selected summon and prices it with edoManaCost instead of energyCost,
        // for example 500 for an ender dragon. A blank selection stops here, before anything is
        // spent.
        if (skill.id().equals("universal_edo_tensei")) {
            edoSummonId = data.getSelectedEdoSummon();
            if (edoSummonId.isBlank()) {
                player.displayClientMessage(Component.translatable("message.fantasydna.edo_no_kills"), true);
                return;
            }
            manaCost = edoManaCost(edoSummonId);
        }
        // Kuchiyose needs a selected summon whose contract the player holds, and it then costs no
        // mana at all. A blank selection or a missing contract stops the cast with a message
        // naming the need.
        if (skill.id().equals("universal_kuchiyose")) {
            selectedSummonId = data.getSelectedSummon();
            if (selectedSummonId.isBlank()) {
                player.displayClientMessage(Component.translatable("message.fantasydna.contract_required_any"), true);
                return;
            }
            SummoningContractType selectedType = SummoningContractType.byId(selectedSummonId);
            if (!data.hasSummoningContract(selectedType)) {
                player.displayClientMessage(Component.translatable("message.fantasydna.contract_required", selectedType.displayName()), true);
                return;
            }
            manaCost = 0;
        }
        // Precision is a second resource used only by the Hyuga skills that hyugaPrecisionCost
        // prices. It is only checked here; it is deducted after mana succeeds, so a mana failure
        // leaves Precision untouched.
        int precisionCost = hyugaPrecisionCost(skill.id());
        if (precisionCost > 0 && data.getPrecision() < precisionCost) {
            player.displayClientMessage(Component.translatable("message.fantasydna.no_precision", precisionCost), true);
            return;
        }
        // A sealed Tenketsu blocks every skill. This test comes after the earlier gates, so their
        // messages take priority when several conditions apply.
        if (com.selsania.fantasydna.hyuga.HyugaTenketsu.isSealed(player)) {
            player.displayClientMessage(Component.translatable("message.fantasydna.tenketsu_seal_blocked"), true);
            return;
        }
        // The stutter adjustment works on the cost already chosen, including Kuchiyose's zero. Its
        // result is the figure that is spent, reported to markSkillCast and refunded on failure.
        manaCost = com.selsania.fantasydna.hyuga.HyugaTenketsu.applyStutterCost(player, manaCost);
        // Switching Mugen Tsukuyomi off is free. This runs after the stutter adjustment, so it
        // also cancels any surcharge that adjustment added.
        if (skill.id().equals("eye_mugen_tsukuyomi") && data.isMugenTsukuyomiActive()) {
            manaCost = 0;
        }
        // consumeMana is the commit point. On false nothing has been taken yet, so returning here
        // needs no rollback of Precision or anything else.
        if (!data.consumeMana(manaCost)) {
            player.displayClientMessage(Component.translatable("message.fantasydna.no_mana"), true);
            return;
        }
        // Precision is deducted only now, once mana has been taken.
        if (precisionCost > 0) data.setPrecision(data.getPrecision() - precisionCost);
        // The cast is reported with the final mana figure before the effect runs, so it is
        // reported even when the branch later returns false and the mana is refunded.
        DnaGameplayEvents.markSkillCast(player, manaCost, skill.id());

        ServerLevel level = player.serverLevel();
        // Every branch must assign casted. False means the skill did nothing and triggers the refund
        // below; true means it was cast. Branches that call a void helper always count as cast.
        boolean casted;
        // Dispatches on the skill id string. Any id without a case of its own falls through to
        // genericSkill and counts as cast.
        switch (skill.id()) {
            case "uchiha_fireball" -> {
                fireball(player, level, 1.0, 4);
                casted = true;
            }
            case "uchiha_great_fireball" -> {
                fireball(player, level, 1.6, 8);
                casted = true;
            }
            case "uchiha_genjutsu" -> {
                genjutsu(player, level);
                casted = true;
            }
            case "uchiha_copy_reflex" -> {
                copyReflex(player, level);
                casted = true;
            }
            case "uchiha_amaterasu" -> {
                amaterasu(player, level);
                casted = true;
            }
            case "uchiha_kamui_sl" -> {
                if (data.isKamuiUseToggleMode()) data.addMana(skill.energyCost());
                kamuiSlip(player, data, level);
                casted = true;
            }
            case "uchiha_kotoamatsukami" -> casted = kotoamatsukami(player, data, level);
            case "uchiha_kamui_rl" -> casted = kamuiRift(player, data, level);
            case "uchiha_kamui_dimension" -> casted = kamuiDimension(player, data, level);
            case "uchiha_katon_gouka_mekkyaku" -> {
                ElementalJutsu.goukaMekkyaku(player, level);
                casted = true;
            }
            case "uchiha_katon_bakufu_ranbu" -> {
                ElementalJutsu.katonBakufuRanbu(player, level);
                casted = true;
            }
            case "jutsu_suiton_suiryudan" -> {
                ElementalJutsu.suiryudan(player, level);
                casted = true;
            }
            case "jutsu_suiton_water_dragon" -> {
                Vec3 look = player.getLookAngle();
                // The water stream spawns two blocks ahead of the eyes along the look vector, at
                // size 2.2 with a lifetime of 65, and is aimed along that same vector.
                JutsuVfxEntity.spawn(level, JutsuVfxEntity.Kind.WATER_DRAGON_STREAM,
                        player.getEyePosition().add(look.scale(2.0)), 2.2F, 65, player).aim(look, 0.65);
                casted = true;
            }
            case "jutsu_katon_goukakyuu" -> {
                ElementalJutsu.goukakyuu(player, level);
                casted = true;
            }
            case "universal_bijuu_bomb" -> {
                bijuuBomb(player, data, level);
                casted = true;
            }
            case "universal_gedo_mazo" -> {
                // Once the statue holds all nine beasts, casting sends the client the Juubi prompt
                // instead of summoning. Either way the cast counts, so XP and the cooldown apply.
                if (data.gedoMazoHoldsAllNine()) {
                    ModNetwork.sendToPlayer(new OpenJuubiPromptPacket(), player);
                } else {
                    GedoMazoSummon.summon(player, data, false);
                }
                casted = true;
            }
            // The contract type is resolved again from the id that was validated before payment.
            // The summon helper's own result decides whether mana is refunded.
            case "universal_kuchiyose" -> casted = SummoningEvents.callSummonFromSkill(player, SummoningContractType.byId(selectedSummonId));
            case "universal_eight_trigrams_seal" -> casted = sealNearestBijuu(player, data, level);
            case "chinoike_blood_sense" -> {
                Ketsurgiyan.bloodSense(player, level);
                casted = true;
            }
            // Blood Bind searches 22 blocks and Blood Lance 20 along the look. rayTarget can
            // return null, and that null is passed to the helper, whose boolean decides the
            // refund.
            case "chinoike_blood_bind" -> casted = Ketsurgiyan.bloodBind(player, level, rayTarget(player, level, 22));
            case "chinoike_blood_barrier" -> {
                Ketsurgiyan.bloodBarrier(player, level);
                casted = true;
            }
            case "chinoike_rinne_ketsurgiyan" -> {
                Ketsurgiyan.rinneKetsurgiyan(player, data, level);
                casted = true;
            }
            case "chinoike_blood_lance" -> casted = Ketsurgiyan.bloodLance(player, level, rayTarget(player, level, 20));
            case "chinoike_blood_pulse" -> {
                Ketsurgiyan.bloodPulse(player, level);
                casted = true;
            }
            case "kokugan_cube_prison" -> {
                Kokugan.cubePrison(player, level);
                casted = true;
            }
            case "kokugan_cube_barrage" -> {
                Kokugan.cubeBarrage(player, level);
                casted = true;
            }
            case "sage_shinsu_senju" -> casted = shinsuSenju(player, level);
            case "universal_jinchuriki" -> {
                // A plain flip of the Jinchuriki flag; the sound plays only when switching on.
                // canUseSkill has already required level 3 and at least one sealed beast.
                data.setJinchurikiActive(!data.isJinchurikiActive());
                if (data.isJinchurikiActive()) level.playSound(null, player.blockPosition(), ModSounds.JINCHURIKI_CHAKRA_MODE.get(), SoundSource.PLAYERS, 1.0F, 1.0F);
                casted = true;
            }
            case "universal_sennin_mode" -> {
                // Turning Sage Mode on needs some Sennin mana left; turning it off is always
                // allowed and always counts as a cast.
                boolean turningOn = !data.isSenninModeActive();
                if (turningOn && data.getSenninMana() <= 0) {
                    player.displayClientMessage(Component.translatable("message.fantasydna.no_sennin_mana"), true);
                    casted = false;
                } else {
                    data.setSenninModeActive(turningOn);
                    // The pools are rescaled only if the setter actually took the new state, so a
                    // refused change neither doubles nor halves anything. Switching on scales by
                    // 2.0 and switching off by 0.5, which undoes it: 100 becomes 200 and then 100
                    // again.
                    if (data.isSenninModeActive() == turningOn)
                        com.selsania.fantasydna.event.DnaGameplayEvents.scaleSenninPools(player, data, turningOn ? 2.0F : 0.5F);
                    level.playSound(null, player.blockPosition(), turningOn ? SoundEvents.BEACON_ACTIVATE : SoundEvents.BEACON_DEACTIVATE, SoundSource.PLAYERS, 0.8F, turningOn ? 1.5F : 1.0F);
                    if (turningOn) level.sendParticles(ParticleTypes.HAPPY_VILLAGER, player.getX(), player.getY() + 1.0, player.getZ(), 40, 0.5, 0.9, 0.5, 0.05);
                    player.displayClientMessage(Component.translatable(turningOn ? "message.fantasydna.sennin_on" : "message.fantasydna.sennin_off"), true);
                    casted = true;
                }
            }
            case "universal_shadow_clone" -> {
                shadowClone(player, data, level);
                casted = true;
            }
            case "eye_limbo_hengoku" -> casted = limboHengoku(player, level, data);
            case "universal_edo_tensei" -> casted = edoTensei(player, edoSummonId, level);
            case "uchiha_susanoo_ultimate" -> {
                susanoo(player, level);
                casted = true;
            }
            // The three held jutsu only prepare a charge of kind 1, 2 or 3 here, and any hit
            // happens later through RasenganEffectEntity. These are the kinds the sneak-cancel
            // test near the top maps back to ids.
            case "universal_rasengan" -> { RasenganEffectEntity.prepare(player, 1); casted = true; }
            case "universal_chidori" -> { RasenganEffectEntity.prepare(player, 2); casted = true; }
            case "universal_rasenshuriken" -> { RasenganEffectEntity.prepare(player, 3); casted = true; }
            // Kirin's strength is the caster's cast level for that one jutsu.
            case "universal_kirin" -> { HeldJutsuCombat.kirin(player, data.getCastJutsuLevel("universal_kirin")); casted = true; }
            case "jutsu_doton_doryuuheki" -> { DoryuuhekiWallManager.create(level, player); casted = true; }
            case "universal_hidden_mist" -> { HiddenMist.unleash(level, player, player.getX(), player.getY(), player.getZ(), 18, 200); casted = true; }
            case "hyuga_gentle_fist" -> { JukenStance.toggle(player, data); casted = true; }
            // On a miss chakraPointStrike returns false, so the strike is refunded.
            case "hyuga_vital_point" -> casted = chakraPointStrike(player, data, level);
            case "hyuga_air_palm" -> { airPalm(player, data, level, false); casted = true; }
            case "hyuga_byakugan_push" -> { ByakuganPush.cast(player); casted = true; }
            case "hyuga_palm_rotation" -> casted = com.selsania.fantasydna.hyuga.HyugaRotation.start(player, data);
            // Sixteen Palms, the Eight Trigrams ultimate and 128 Palms all look for a target
            // within 5 blocks, and their helpers decide whether the combo starts.
            case "hyuga_sixteen_palms" -> { casted = PalmCombo.start(player, data, level, "hyuga_sixteen_palms", rayTarget(player, level, 5)); }
            case "hyuga_eight_trigrams_ultimate" -> { casted = PalmCombo.start(player, data, level, "hyuga_eight_trigrams_ultimate", rayTarget(player, level, 5)); }
            case "hyuga_128_palms" -> casted = HyugaAbilities.hundredTwentyEight(player, data, level, rayTarget(player, level, 5));
            case "hyuga_mountain_crusher" -> { HyugaAbilities.mountainCrusher(player, data, level); casted = true; }
            case "hyuga_protecting_64" -> { HyugaAbilities.protectingSixtyFour(player, data, level); casted = true; }
            case "hyuga_chakra_needles" -> casted = HyugaAbilities.chakraNeedles(player, data, level);
            case "hyuga_body_blow" -> { HyugaAbilities.bodyBlow(player, data, level); casted = true; }
            case "hyuga_twin_lion_fists" -> { HyugaAbilities.twinLionActivate(player, data, level); casted = true; }
            case "hyuga_heavenly_field" -> { HyugaField.activate(player, level, 140); casted = true; }
            case "hyuga_tenseigan_chakra_mode" -> { tenseiganChakraMode(player, data, level); casted = true; }
            // Shinra Tensei reads its level twice, once for the sound threshold and once for
            // power. It also passes whether Kamui is active, which lets level 5 slam the ground at
            // once instead of starting the timed slam.
            case "eye_shinra_tensei" -> {
                playRinneganCatastropheSound(player, level, data.getShinraTenseiLevel());
                shinraTensei(player, level, data.getShinraTenseiLevel(), data.isKamuiActive());
                casted = true;
            }
            case "eye_bansho_tenin" -> {
                level.playSound(null, player.blockPosition(), ModSounds.SHINRA_BANSHO.get(), SoundSource.PLAYERS, 1.0F, 1.0F);
                banshoTenin(player, level);
                casted = true;
            }
            case "eye_amenotejikara" -> { amenotejikara(player, level); casted = true; }
            // Chibaku and Tengai each use their own level getter for the sound; their helpers read
            // the levels again themselves.
            case "eye_chibaku_tensei" -> { playRinneganCatastropheSound(player, level, data.getChibakuLevel()); chibakuTensei(player, level); casted = true; }
            case "eye_tengai_shinsei" -> {
                playRinneganCatastropheSound(player, level, data.getTengaiLevel());
                tengaiShinsei(player, data, level); casted = true;
            }
            case "eye_mugen_tsukuyomi" -> {
                // The flag is flipped and stored before onToggle is handed the new value. The mana
                // for switching off was already waived above.
                boolean turningOn = !data.isMugenTsukuyomiActive();
                data.setMugenTsukuyomiActive(turningOn);
                MugenTsukuyomi.onToggle(player, level, turningOn);
                casted = true;
            }
            // Among the weapon arts only frost bind, thunder strike and emerald nova can report
            // failure; every other weapon art counts as cast.
            case "weapon_frost_bind" -> casted = WeaponArts.frostBind(player, level);
            case "weapon_glacial_wave" -> { WeaponArts.glacialWave(player, level); casted = true; }
            case "weapon_permafrost" -> { WeaponArts.permafrost(player, level); casted = true; }
            case "weapon_frost_ultimate" -> { WeaponArts.fimbulwinter(player, level); casted = true; }
            case "tanri_thunder_strike" -> casted = WeaponArts.thunderStrike(player, level);
            case "tanri_divine_strength" -> { WeaponArts.toggleDivineAura(player, data, level); casted = true; }
            case "tanri_storm_dash" -> { WeaponArts.stormDash(player, level); casted = true; }
            case "tanri_thunder_ultimate" -> { WeaponArts.thunderUltimate(player, level); casted = true; }
            case "tanri_grasp_of_dead" -> { WeaponArts.graspOfDead(player, level); casted = true; }
            case "tanri_aegis" -> { WeaponArts.aegisBarrier(player, level); casted = true; }
            case "tanri_divine_blessing" -> { WeaponArts.divineBlessing(player, level); casted = true; }
            case "weapon_spear_volley" -> { WeaponArts.spearVolley(player, level); casted = true; }
            case "weapon_spear_wall" -> { WeaponArts.spearWall(player, level); casted = true; }
            case "weapon_impale_dash" -> { WeaponArts.impaleDash(player, level); casted = true; }
            case "weapon_emerald_nova" -> casted = WeaponArts.emeraldNova(player, level);
            case "weapon_spartan_rage" -> { WeaponArts.toggleSpartanRage(player, data, level); casted = true; }
            case "weapon_chaos_meteor" -> { WeaponArts.chaosMeteor(player, level); casted = true; }
            case "weapon_spinning_chaos" -> { WeaponArts.spinningChaos(player, level); casted = true; }
            case "mutant_speed_up" -> { MutantArts.speedUp(player, level, data); casted = true; }
            case "mutant_speed_down" -> { MutantArts.speedDown(player, level, data); casted = true; }
            case "mutant_web_swing" -> { MutantArts.webSwing(player, level, data); casted = true; }
            case "mutant_web_shot" -> { MutantArts.webShot(player, level, data); casted = true; }
            case "mutant_grow" -> { MutantArts.grow(player, level, data); casted = true; }
            case "mutant_shrink" -> { MutantArts.shrink(player, level, data); casted = true; }
            // The shapeshift helper's result decides the refund; reverting was handled for free
            // before any cost.
            case "mutant_shapeshift" -> casted = MutantArts.shapeshift(player, level, data);
            case "paladin_smite" -> { PaladinArts.smite(player, level); casted = true; }
            case "paladin_shield_stance" -> { PaladinArts.toggleStance(player, level, data); casted = true; }
            case "paladin_healing_hand" -> { PaladinArts.healingHand(player, level); casted = true; }
            case "paladin_consecrate" -> { PaladinArts.consecrate(player, level); casted = true; }
            case "paladin_challenge" -> { PaladinArts.challenge(player, level); casted = true; }
            case "paladin_judgement" -> { PaladinArts.judgement(player, level); casted = true; }
            case "paladin_avatar" -> { PaladinArts.avatar(player, level); casted = true; }
            case "wizard_magic_missile" -> { WizardArts.magicMissile(player, level); casted = true; }
            case "wizard_fireball" -> { WizardArts.fireball(player, level); casted = true; }
            case "wizard_frost_chain" -> { WizardArts.frostChain(player, level); casted = true; }
            case "wizard_blink" -> { WizardArts.blink(player, level); casted = true; }
            case "wizard_arcane_shield" -> { WizardArts.arcaneShield(player, level, data); casted = true; }
            case "wizard_chain_lightning" -> { WizardArts.chainLightning(player, level); casted = true; }
            case "wizard_meteor_storm" -> { WizardArts.meteorStorm(player, level); casted = true; }
            // Of the Witcher signs only Axii can fail, when no mob lies in its narrow cone.
            case "witcher_aard" -> { aard(player, level); casted = true; }
            case "witcher_igni" -> { igni(player, level); casted = true; }
            case "witcher_quen" -> { quen(player, level, data); casted = true; }
            case "witcher_yrden" -> { yrden(player, level); casted = true; }
            case "witcher_axii" -> casted = axii(player, level);
            // Ids with no case here still spend mana, earn XP and go on cooldown, with
            // genericSkill supplying the effect.
            default -> { genericSkill(player, data, level, skill); casted = true; }
        }

        // Only branches that set casted to false reach this point. The mana that was spent is given
        // back through addTemporaryMana and any Precision spent is restored. XP, Mangekyo use
        // counting and the cooldown below are all skipped. Anything a failing helper already did
        // itself, such as a cooldown it wrote, stays in place.
        if (!casted) {
            data.addTemporaryMana(manaCost);
            if (precisionCost > 0) data.addPrecision(precisionCost);
            // The refund path syncs only the caster, while the success path ends with syncTracking
            // instead.
            ModNetwork.sync(player);
            return;
        }

        // Ultimates grant 20 XP and all other skills 10.
        data.addXp(skill.ultimate() ? 20 : 10);
        // Mangekyo use counting covers the five ids isMangekyoSkill lists. When recordMangekyoUse
        // returns true the eye went blind, and that message replaces the periodic blur for this
        // use.
        if (isMangekyoSkill(skill.id())) {
            if (data.recordMangekyoUse()) {
                player.displayClientMessage(Component.translatable("message.fantasydna.eye_blinded"), true);
            } else if (!data.hasEmsEye() && data.getMangekyoUses() % 5 == 0) {
                // Every fifth use without an Eternal Mangekyo briefly blurs sight.
                player.addEffect(new MobEffectInstance(MobEffects.BLINDNESS, 35, 0));
                player.addEffect(new MobEffectInstance(MobEffects.CONFUSION, 60, 0));
            }
        }
        // Shinra Tensei adds 200 ticks of cooldown per level above 1: level 1 adds nothing and
        // level 4 adds 600 ticks, which is 30 seconds on top of effectiveCooldown.
        data.setSkillCooldown(skill.id(), data.effectiveCooldown(skill)
                + (skill.id().equals("eye_shinra_tensei") ? (data.getShinraTenseiLevel() - 1) * 200 : 0));
        ModNetwork.syncTracking(player);
    }

    /**
     * Replaces the caster's major summons with one titan, placed 6 blocks ahead along the
     * horizontal look at the caster's feet height. It returns false only when the entity cannot be
     * created, which refunds the cast.
     */
    private static boolean shinsuSenju(ServerPlayer player, ServerLevel level) {
        clearMajorSummons(player, level);
        ShinsuSenjuEntity titan = ModEntities.SHINSU_SENJU.get().create(level);
        if (titan == null) return false;
        // Pitch is stripped so looking up or down does not shorten the offset. Looking straight up
        // leaves a zero vector after normalising, and that is replaced by +Z.
        Vec3 look = player.getLookAngle().multiply(1.0, 0.0, 1.0).normalize();
        if (look.lengthSqr() < 0.01) look = new Vec3(0.0, 0.0, 1.0);
        Vec3 spot = player.position().add(look.scale(6.0));
        titan.setOwner(player);
        titan.moveTo(spot.x, player.getY(), spot.z, player.getYRot(), 0.0F);
        level.addFreshEntity(titan);
        level.sendParticles(ParticleTypes.HAPPY_VILLAGER, spot.x, player.getY() + 3.0,
                spot.z, 200, 2.0, 3.0, 2.0, 0.05);
        level.playSound(null, player.blockPosition(),
                SoundEvents.BEACON_ACTIVATE, SoundSource.PLAYERS, 1.0F, 0.5F);
        return true;
    }

    /**
     * Seals the nearest living tailed beast within 18 blocks of the caster's box, but only once it
     * is weak enough. The search returns null for an empty area, which reports and refunds.
     */
    private static boolean sealNearestBijuu(ServerPlayer player, PlayerDna data,
                                            ServerLevel level) {
        BijuuEntity bijuu = level.getEntitiesOfClass(BijuuEntity.class,
                        player.getBoundingBox().inflate(18.0), Entity::isAlive).stream()
                .min(Comparator.comparingDouble(player::distanceToSqr)).orElse(null);
        if (bijuu == null) {
            player.displayClientMessage(Component.literal("No tailed beast within 18 blocks."), true);
            return false;
        }
        // The beast must be at or below a tenth of its maximum: with a maximum of 300, health 30
        // can be sealed but 30.1 cannot, and the cast is refunded.
        if (bijuu.getHealth() > bijuu.getMaxHealth() * 0.10F) {
            player.displayClientMessage(Component.literal(
                    "The Tailed Beast must be weakened below 10% health."), true);
            return false;
        }
        GedoMazoEntity gedo = level.getEntitiesOfClass(GedoMazoEntity.class,
                player.getBoundingBox().inflate(32.0)).stream().findFirst().orElse(null);
        int tails = bijuu.getBijuuType().tails();
        // With a statue nearby the tails go both to that statue and to the player's statue tally,
        // and the Juubi message appears once the tally holds all nine. Without one the beast is
        // sealed into the player. Either way the world generator is told the wild beast is gone
        // and it starts its despawn animation.
        if (gedo != null) {
            gedo.add(tails);
            data.addToGedoMazo(tails);
            if (data.gedoMazoHoldsAllNine()) {
                player.sendSystemMessage(Component.translatable("message.fantasydna.juubi_ready")
                        .withStyle(ChatFormatting.DARK_PURPLE));
            }
        } else {
            data.sealBijuu(tails);
        }
        ModWorldGen.onWildBijuuGone(level, bijuu);
        bijuu.beginAnimatedDespawn();
        level.sendParticles(ParticleTypes.PORTAL, player.getX(), player.getY() + 1.0, player.getZ(),
                80, 1.0, 1.0, 1.0, 0.15);
        return true;
    }

    /**
     * Precision price per Hyuga skill; every other id costs 0, which useSkill treats as using no
     * Precision at all.
     */
    private static int hyugaPrecisionCost(String skillId) {
        return switch (skillId) {
            case "hyuga_sixteen_palms" -> 30;
            case "hyuga_mountain_crusher" -> 35;
            case "hyuga_eight_trigrams_ultimate" -> 70;
            case "hyuga_128_palms", "hyuga_heavenly_field" -> 100;
            default -> 0;
        };
    }

    /**
     * Checks each skill's own requirements. Special prerequisites run first in a fixed order; then
     * a switch maps eye skills to requireEye or requireAnyEye and weapon arts to held-item tests,
     * and any id not listed passes.
     */
    private static boolean canUseSkill(ServerPlayer player, PlayerDna data, DnaSkill skill) {
        // Sennin Modu için en az bir Sage Modu açılmış olmalı.
        if (skill.id().equals("universal_sennin_mode") && !data.hasAnySageMode()) {
            player.displayClientMessage(Component.translatable("message.fantasydna.sennin_locked"), true);
            return false;
        }
        // Shinsu Senju needs the wood golem contract, the sage mode for that contract, and Sage
        // Mode currently switched on.
        if (skill.id().equals("sage_shinsu_senju") && (
                !data.hasSummoningContract(SummoningContractType.WOOD_GOLEM)
                || !data.hasSageMode(SummoningContractType.WOOD_GOLEM)
                || !data.isSenninModeActive())) {
            player.displayClientMessage(Component.translatable("message.fantasydna.shinsu_senju_locked"), true);
            return false;
        }
        // Bakufu Ranbu is gated on two other skills being unlocked rather than on an eye.
        if (skill.id().equals("uchiha_katon_bakufu_ranbu")
                && (!data.hasUnlockedSkill("uchiha_kamui_rl") || !data.hasUnlockedSkill("jutsu_katon_goukakyuu"))) {
            player.displayClientMessage(Component.translatable("message.fantasydna.bakufu_locked"), true);
            return false;
        }
        // Rasenshuriken checks the variant currently selected; if that variant is not available
        // the cast stops with a literal message.
        if (skill.id().equals("universal_rasenshuriken")
                && !RasenshurikenVariant.available(data, data.getRasenshurikenVariant())) {
            player.displayClientMessage(Component.literal(
                    "Bu Rasenshuriken türü için gerekli dönüşümü aç veya O menüsünden normal türü seç."), true);
            return false;
        }
        if (skill.id().equals("universal_bijuu_bomb") && !data.isJinchurikiActive()) {
            player.displayClientMessage(Component.literal("Bijuu Bomb requires an active Jinchuriki form."), true);
            return false;
        }
        // Manual Jinchuriki needs level 3 and a non-zero sealed mask. The message tests the mask
        // first, so a level 5 player with mask 0 is told a beast must be sealed.
        if (skill.id().equals("universal_jinchuriki")
                && (data.getJinchurikiLevel() < 3 || data.getSealedBijuuMask() == 0)) {
            player.displayClientMessage(Component.literal(data.getSealedBijuuMask() == 0
                    ? "A Tailed Beast must be sealed first."
                    : "Manual transformation requires Jinchuriki level 3."), true);
            return false;
        }
        return switch (skill.id()) {
            // These mappings match requiredEye, but here eye power must also be switched on.
            // requireEye checks hasEye only, while requireAnyEye also accepts the third eye.
            case "uchiha_amaterasu", "uchiha_kamui_sl", "uchiha_kamui_rl", "uchiha_kamui_dimension", "uchiha_kotoamatsukami", "uchiha_susanoo_ultimate" -> requireEye(player, data, SharinganStage.MANGEKYO);
            case "uchiha_genjutsu", "uchiha_copy_reflex" -> requireEye(player, data, SharinganStage.TOMOE_1);
            case "eye_shinra_tensei", "eye_chibaku_tensei", "eye_tengai_shinsei" -> requireAnyEye(player, data, RINNEGAN_CATASTROPHE_EYES);
            case "eye_bansho_tenin", "eye_amenotejikara" -> requireEye(player, data, SharinganStage.RINNEGAN);
            case "eye_limbo_hengoku" -> requireAnyEye(player, data, LIMBO_EYES);
            case "eye_mugen_tsukuyomi" -> requireEye(player, data, SharinganStage.RINNE_SHARINGAN);
            case "chinoike_blood_sense" -> requireEye(player, data, SharinganStage.KETSURGIYAN_BASIC);
            case "chinoike_blood_bind" -> requireEye(player, data, SharinganStage.KETSURGIYAN);
            case "chinoike_blood_barrier" -> requireEye(player, data, SharinganStage.KETSURGIYAN_ETERNAL);
            case "chinoike_blood_lance", "chinoike_blood_pulse" -> requireEye(player, data, SharinganStage.KETSURGIYAN);
            case "chinoike_rinne_ketsurgiyan" -> requireEye(player, data, SharinganStage.KETSURGIYAN_RINNE);
            case "kokugan_cube_prison", "kokugan_cube_barrage" -> requireEye(player, data, SharinganStage.KOKUGAN);
            case "hyuga_byakugan_push", "hyuga_vital_point", "hyuga_air_palm", "hyuga_palm_rotation",
                 "hyuga_sixteen_palms", "hyuga_eight_trigrams_ultimate", "hyuga_128_palms",
                 "hyuga_mountain_crusher", "hyuga_protecting_64", "hyuga_chakra_needles", "hyuga_body_blow" -> requireEye(player, data, SharinganStage.BYAKUGAN);
            case "hyuga_tenseigan_chakra_mode" -> requireEye(player, data, SharinganStage.TENSEIGAN);
            // Twin Lion Fists is refused while a combo stage is running, before the eye check.
            case "hyuga_twin_lion_fists" -> {
                if (data.getComboStage() > 0) {
                    player.displayClientMessage(
                            Component.translatable("message.fantasydna.twin_lion_busy"), true);
                    yield false;
                }
                yield requireEye(player, data, SharinganStage.BYAKUGAN);
            }
            // Heavenly Field also needs the server config switch; with it off the generic locked
            // message is shown.
            case "hyuga_heavenly_field" -> {
                if (!FantasyDnaConfig.HYUGA_ALLOW_CLAN_ORIGINAL_ULTIMATE.get()) {
                    player.displayClientMessage(Component.translatable("message.fantasydna.skill_locked"), true);
                    yield false;
                }
                yield requireEye(player, data, SharinganStage.BYAKUGAN);
            }
            // The frost arts need the Leviathan axe to be both bound and held in the main hand;
            // holding an unbound axe fails.
            case "weapon_frost_bind", "weapon_glacial_wave", "weapon_permafrost", "weapon_frost_ultimate" -> {
                boolean holdingAxe = player.getMainHandItem().is(ModItems.LEVIATHAN_AXE.get());
                boolean allowed = data.isLeviathanAxeBound() && holdingAxe;
                if (!allowed) player.displayClientMessage(Component.translatable("message.fantasydna.leviathan_required"), true);
                yield allowed;
            }
            // Blade and spear arts only test the main-hand item's class, with no binding state.
            case "weapon_spartan_rage", "weapon_chaos_meteor", "weapon_spinning_chaos" -> {
                boolean holdingBlade = player.getMainHandItem().getItem() instanceof BladeOfChaosItem;
                if (!holdingBlade) player.displayClientMessage(Component.translatable("message.fantasydna.chaos_required"), true);
                yield holdingBlade;
            }
            case "weapon_spear_volley", "weapon_spear_wall", "weapon_impale_dash", "weapon_emerald_nova" -> {
                boolean holdingSpear = player.getMainHandItem().getItem() instanceof DraupnirSpearItem;
                if (!holdingSpear) player.displayClientMessage(Component.translatable("message.fantasydna.draupnir_required"), true);
                yield holdingSpear;
            }
            // The thunder arts accept any of the three hammer items in the main hand, plus Tanri
            // DNA, a bound Mjolnir and full worthiness. Divine strength first needs
            // holdsAuraHammer and yields false at that step without showing a message here.
            case "tanri_thunder_strike", "tanri_divine_strength", "tanri_storm_dash", "tanri_thunder_ultimate" -> {
                if (skill.id().equals("tanri_divine_strength") && !WeaponArts.holdsAuraHammer(player)) {
                    yield false;
                }
                boolean holdingMjolnir = player.getMainHandItem().is(ModItems.MJOLNIR.get())
                        || player.getMainHandItem().is(ModItems.MJOLNIR_GOW.get())
                        || player.getMainHandItem().is(ModItems.STORMBREAKER.get());
                boolean worthy = data.hasTanriDna() && data.isMjolnirBound() && holdingMjolnir
                        && MjolnirItem.isFullyWorthy(player);
                if (!worthy) {
                    player.displayClientMessage(Component.translatable("message.fantasydna.mjolnir_level_locked"), true);
                }
                yield worthy;
            }
            default -> true;
        };
    }

    /**
     * Launches a Rasenshuriken flagged as a bijuu bomb from 1.5 blocks ahead horizontally at eye
     * height, moving 1.15 per tick along the look. Only an avatar within 4 blocks that this caster
     * owns plays the throw animation, and only the first one found.
     */
    private static void bijuuBomb(ServerPlayer player, PlayerDna data, ServerLevel level) {
        RasenshurikenEntity bomb = new RasenshurikenEntity(level, player);
        bomb.setBijuuBomb(true);
        Vec3 look = player.getLookAngle().normalize();
        bomb.setPos(player.getX() + look.x * 1.5, player.getEyeY(), player.getZ() + look.z * 1.5);
        bomb.setDeltaMovement(look.scale(1.15));
        level.addFreshEntity(bomb);
        level.getEntitiesOfClass(JinchurikiAvatarEntity.class,
                        player.getBoundingBox().inflate(4.0), avatar -> avatar.isOwner(player))
                .stream().findFirst().ifPresent(JinchurikiAvatarEntity::triggerBijuuBombAnimation);
        level.playSound(null, player.blockPosition(), SoundEvents.WITHER_SHOOT,
                SoundSource.PLAYERS, 1.2F, 0.45F);
    }

    // -----------------------------
    // Skill implementations
    // -----------------------------

    public static SharinganStage requiredEye(String skillId) {
        // Gives the single eye each eye-bound skill calls for, or null when a skill has none.
        // wearsRequiredEye uses it for the licence; eye_limbo_hengoku has no entry because several
        // eyes qualify.
        return switch (skillId) {
            case "uchiha_amaterasu",
                 "uchiha_kamui_sl",
                 "uchiha_kamui_rl",
                 "uchiha_kamui_dimension",
                 "uchiha_kotoamatsukami",
                 "uchiha_susanoo_ultimate" -> SharinganStage.MANGEKYO;
            case "uchiha_genjutsu", "uchiha_copy_reflex" -> SharinganStage.TOMOE_1;
            case "eye_shinra_tensei",
                 "eye_bansho_tenin",
                 "eye_amenotejikara" -> SharinganStage.RINNEGAN;
            case "eye_chibaku_tensei" -> SharinganStage.RINNEGAN;
            case "chinoike_blood_sense" -> SharinganStage.KETSURGIYAN_BASIC;
            case "chinoike_blood_bind" -> SharinganStage.KETSURGIYAN;
            case "chinoike_blood_barrier" -> SharinganStage.KETSURGIYAN_ETERNAL;
            case "chinoike_blood_lance", "chinoike_blood_pulse" -> SharinganStage.KETSURGIYAN;
            case "chinoike_rinne_ketsurgiyan" -> SharinganStage.KETSURGIYAN_RINNE;
            case "kokugan_cube_prison", "kokugan_cube_barrage" -> SharinganStage.KOKUGAN;
            case "hyuga_byakugan_push", "hyuga_vital_point", "hyuga_air_palm", "hyuga_palm_rotation",
                 "hyuga_sixteen_palms", "hyuga_eight_trigrams_ultimate", "hyuga_128_palms",
                 "hyuga_mountain_crusher", "hyuga_protecting_64", "hyuga_chakra_needles",
                 "hyuga_body_blow", "hyuga_twin_lion_fists", "hyuga_heavenly_field" -> SharinganStage.BYAKUGAN;
            case "hyuga_tenseigan_chakra_mode" -> SharinganStage.TENSEIGAN;
            case "eye_mugen_tsukuyomi" -> SharinganStage.RINNE_SHARINGAN;
            default -> null;
        };
    }

    /** Shared DNA licence check for evolved eye techniques and original clan arts. */
    public static boolean wearsRequiredEye(PlayerDna data, String skillId) {
        // Catastrophe techniques accept the whole Rinnegan family here.
        if (PlayerDna.isRinneganCatastrophe(skillId)) {
            // Any one of the Rinnegan-family stages licenses a catastrophe skill; the third eye is
            // not consulted for the licence.
            for (SharinganStage stage : RINNEGAN_CATASTROPHE_EYES) {
                if (data.hasEye(stage)) return true;
            }
            return false;
        }
        // Other skills use requiredEye first, then the Limbo list. Failing those, any uchiha_ id
        // is licensed by the first tomoe and any hyuga_ id by the Byakugan, and everything else
        // has no licence. Unlike requireEye, this ignores whether eye power is on.
        SharinganStage eye = requiredEye(skillId);
        if (eye != null) return data.hasEye(eye);
        if (skillId.equals("eye_limbo_hengoku")) {
            for (SharinganStage stage : LIMBO_EYES) {
                if (data.hasEye(stage)) return true;
            }
            return false;
        }
        if (skillId.startsWith("uchiha_")) return data.hasEye(SharinganStage.TOMOE_1);
        if (skillId.startsWith("hyuga_")) return data.hasEye(SharinganStage.BYAKUGAN);
        return false;
    }

    /**
     * Lists the five ids that count toward Mangekyo uses in useSkill.
     */
    private static boolean isMangekyoSkill(String id) {
        return id.equals("uchiha_amaterasu") || id.equals("uchiha_kamui_sl")
                || id.equals("uchiha_kamui_rl") || id.equals("uchiha_kotoamatsukami")
                || id.equals("uchiha_susanoo_ultimate");
    }

    /**
     * Eyes that allow Limbo; limboBodiesFor gives each of them a body count.
     */
    private static final List<SharinganStage> LIMBO_EYES = List.of(
            SharinganStage.RINNEGAN, SharinganStage.SIX_TOMOE_RINNEGAN,
            SharinganStage.TENSEIGAN, SharinganStage.KETSURGIYAN_RINNE,
            SharinganStage.RINNE_SHARINGAN);
    /**
     * The same five stages as LIMBO_EYES in another order. Both the licence loop and requireAnyEye
     * only test membership, so the order changes nothing.
     */
    private static final List<SharinganStage> RINNEGAN_CATASTROPHE_EYES = List.of(
            SharinganStage.RINNEGAN, SharinganStage.SIX_TOMOE_RINNEGAN,
            SharinganStage.RINNE_SHARINGAN, SharinganStage.KETSURGIYAN_RINNE,
            SharinganStage.TENSEIGAN);

    /**
     * Needs eye power switched on, then any listed stage that is owned or set as the third eye.
     * Its failure message is the Limbo one, including for catastrophe skills.
     */
    private static boolean requireAnyEye(ServerPlayer player, PlayerDna data,
                                         List<SharinganStage> eyes) {
        if (!data.isEyePowerActive()) {
            player.displayClientMessage(Component.translatable("message.fantasydna.eye_power_required"), true);
            return false;
        }
        for (SharinganStage eye : eyes) {
            if (data.hasEye(eye) || data.getThirdEye() == eye) return true;
        }
        player.displayClientMessage(Component.translatable("message.fantasydna.limbo_no_rinnegan"), true);
        return false;
    }

    /**
     * Single-eye gate: eye power must be on and that exact stage owned, and the stage's name goes
     * into the failure message.
     */
    private static boolean requireEye(ServerPlayer player, PlayerDna data, SharinganStage eye) {
        if (!data.isEyePowerActive()) {
            player.displayClientMessage(Component.translatable("message.fantasydna.eye_power_required"), true);
            return false;
        }
        if (!data.hasEye(eye)) {
            player.displayClientMessage(Component.translatable("message.fantasydna.eye_required", eye.name()), true);
            return false;
        }
        return true;
    }

    /**
     * Launches a vanilla small fireball from 1.2 blocks ahead horizontally and 0.15 below eye
     * height. explosionPower sets the flame burst to 20 plus twice the power, 28 for the basic
     * fireball and 36 for the great one, and drops the pitch when above 4.
     */
    private static void fireball(ServerPlayer player, ServerLevel level, double speed, int explosionPower) {
        Vec3 look = player.getLookAngle();
        SmallFireball fireball = new SmallFireball(level, player, look);
        fireball.setPos(player.getX() + look.x * 1.2,
                player.getEyeY() - 0.15,
                player.getZ() + look.z * 1.2);
        fireball.setDeltaMovement(look.scale(speed));
        level.addFreshEntity(fireball);
        level.sendParticles(ParticleTypes.FLAME, fireball.getX(), fireball.getY(), fireball.getZ(),
                20 + explosionPower * 2, 0.2, 0.2, 0.2, 0.03);
        level.playSound(null, player.blockPosition(), SoundEvents.BLAZE_SHOOT,
                SoundSource.PLAYERS, 0.8F, explosionPower > 4 ? 0.65F : 1.0F);
    }

    /**
     * Spawns shadowCloneCount clones evenly on a circle of radius 1.8; with 4 clones the angles
     * are 0, 90, 180 and 270 degrees. A count of 0 spawns nothing and never reaches the division.
     */
    private static void shadowClone(ServerPlayer player, PlayerDna data, ServerLevel level) {
        int count = data.shadowCloneCount();
        for (int i = 0; i < count; i++) {
            ShadowCloneEntity clone = new ShadowCloneEntity(level, player);
            double angle = Math.PI * 2.0 * i / count;
            Vec3 side = new Vec3(Math.cos(angle) * 1.8, 0.0, Math.sin(angle) * 1.8);
            placeCloneNear(level, clone, player, side);
            level.addFreshEntity(clone);
            level.sendParticles(ParticleTypes.POOF, clone.getX(), clone.getY() + 0.9,
                    clone.getZ(), 22, 0.35, 0.55, 0.35, 0.04);
            level.sendParticles(ParticleTypes.CLOUD, clone.getX(), clone.getY() + 0.9,
                    clone.getZ(), 28, 0.45, 0.55, 0.45, 0.06);
        }
        level.sendParticles(ParticleTypes.CLOUD, player.getX(), player.getY() + 1.0, player.getZ(),
                80, 1.2, 0.9, 1.2, 0.08);
        level.sendParticles(ParticleTypes.POOF, player.getX(), player.getY() + 1.0, player.getZ(),
                32, 0.7, 0.7, 0.7, 0.03);
        level.playSound(null, player.blockPosition(), SoundEvents.FOX_TELEPORT,
                SoundSource.PLAYERS, 0.8F, 1.35F);
    }

    /**
     * Limbo: aktif gözlerin verdiği sayıda Limbo bedenini kullanıcının çevresine çağırır.
     */
    private static boolean limboHengoku(ServerPlayer player, ServerLevel level, PlayerDna data) {
        // Zero bodies means neither unblinded eye nor the third eye grants Limbo, so the cast
        // fails and is refunded.
        int count = limboCount(data);
        if (count <= 0) {
            player.displayClientMessage(Component.translatable("message.fantasydna.limbo_no_rinnegan"), true);
            return false;
        }
        for (int i = 0; i < count; i++) {
            // Each body is a shadow clone made into a Limbo body that copies the caster's current
            // stances, spread evenly on a circle of radius 2.
            ShadowCloneEntity limbo = new ShadowCloneEntity(level, player);
            limbo.makeLimbo(player);
            limbo.inheritStances(data);
            double angle = Math.PI * 2.0 * i / count;
            Vec3 offset = new Vec3(Math.cos(angle) * 2.0, 0.0, Math.sin(angle) * 2.0);
            placeCloneNear(level, limbo, player, offset);
            level.addFreshEntity(limbo);
            level.sendParticles(ParticleTypes.REVERSE_PORTAL, limbo.getX(), limbo.getY() + 1.0,
                    limbo.getZ(), 40, 0.4, 0.7, 0.4, 0.06);
        }
        level.sendParticles(ParticleTypes.PORTAL, player.getX(), player.getY() + 1.0, player.getZ(),
                120, 1.4, 1.0, 1.4, 0.16);
        level.playSound(null, player.blockPosition(), SoundEvents.ENDERMAN_TELEPORT,
                SoundSource.PLAYERS, 1.0F, 0.55F);
        player.displayClientMessage(Component.translatable("message.fantasydna.limbo_summoned", count), true);
        return true;
    }

    /** Bir gözün verdiği Limbo beden sayısı. */
    private static int limboBodiesFor(SharinganStage eye) {
        // Null, for an empty eye slot, gives no bodies.
        if (eye == null) return 0;
        return switch (eye) {
            case RINNE_SHARINGAN -> 6;
            case SIX_TOMOE_RINNEGAN -> 3;
            case RINNEGAN, KETSURGIYAN_RINNE, TENSEIGAN -> 2;
            default -> 0;
        };
    }

    /** Body count adds up across both unblinded eyes and the third eye. */
    private static int limboCount(PlayerDna data) {
        // Example: left Rinnegan gives 2, right Six-Tomoe Rinnegan gives 3 and a Rinne Sharingan
        // third eye gives 6, for 11 in total; with the right eye blind it is 8. The third eye has
        // no blindness test.
        int bodies = 0;
        if (!data.isLeftEyeBlind()) bodies += limboBodiesFor(data.getLeftEye());
        if (!data.isRightEyeBlind()) bodies += limboBodiesFor(data.getRightEye());
        bodies += limboBodiesFor(data.getThirdEye());
        return bodies;
    }

    /**
     * Edo Tensei: bakılan White Zetsu'yu seçili çağrıya dönüştürür; başka hedefte çalışmaz.
     */
    private static boolean edoTensei(ServerPlayer player, String summonId, ServerLevel level) {
        if (summonId.isBlank()) {
            player.displayClientMessage(Component.translatable("message.fantasydna.edo_no_kills"), true);
            return false;
        }
        // Only a White Zetsu found within 8 blocks along the look can be the sacrifice; any other
        // target, or none, fails and refunds.
        LivingEntity sacrifice = rayTarget(player, level, 8.0);
        if (!(sacrifice instanceof WhiteZetsuEntity zetsu)) {
            player.displayClientMessage(Component.translatable("message.fantasydna.edo_white_zetsu_only"), true);
            return false;
        }
        // The cost is worked out again only for the success message; the amount actually spent was
        // taken in useSkill.
        int manaCost = edoManaCost(summonId);
        BlockPos spawnPos = zetsu.blockPosition();
        Entity summoned = null;
        // Ids with the fantasydna:boss/ prefix become an anime boss whose variant is the text
        // after the prefix, so fantasydna:boss/pain gives the variant id pain. Other ids are
        // looked up as entity types, and an unknown id leaves summoned null and fails.
        if (summonId.startsWith("fantasydna:boss/")) {
            AnimeBossEntity boss = ModEntities.ANIME_BOSS.get().create(level);
            if (boss != null) {
                boss.setVariant(AnimeBossVariant.byId(summonId.substring("fantasydna:boss/".length())));
                boss.moveTo(zetsu.getX(), zetsu.getY(), zetsu.getZ(), zetsu.getYRot(), zetsu.getXRot());
                // The boss gets its spawn setup at the Zetsu's block as a summoned mob, and any
                // target that setup chose is then cleared.
                boss.finalizeSpawn(level, level.getCurrentDifficultyAt(spawnPos),
                        MobSpawnType.MOB_SUMMONED, null);
                boss.setTarget(null);
                summoned = boss;
            }
        } else {
            Optional<EntityType<?>> type = EntityType.byString(summonId);
            if (type.isPresent()) {
                Entity e = type.get().create(level);
                if (e != null) {
                    e.moveTo(zetsu.getX(), zetsu.getY(), zetsu.getZ(), zetsu.getYRot(), zetsu.getXRot());
                    summoned = e;
                }
            }
        }
        if (summoned == null) {
            player.displayClientMessage(Component.translatable("message.fantasydna.edo_failed"), true);
            return false;
        }
        // Older summons are cleared only once the new one exists, so a failed lookup keeps them.
        clearMajorSummons(player, level);
        // clearMajorSummons matches later casts against this owner tag; the life value of 1800 is
        // stored alongside it on the same entity.
        summoned.getPersistentData().putUUID("fantasydnaEdoOwner", player.getUUID());
        summoned.getPersistentData().putInt("fantasydnaEdoLife", 1800);
        if (summoned instanceof LivingEntity living) {
            living.addEffect(new MobEffectInstance(MobEffects.DAMAGE_RESISTANCE, 120, 1));
            living.addEffect(new MobEffectInstance(MobEffects.GLOWING, 80, 0));
            // The shown name is the text after the last slash with minecraft: removed.
            // fantasydna:boss/madara becomes Edo madara; minecraft:wither has no slash, so the
            // whole id is kept and becomes Edo wither.
            living.setCustomName(Component.literal("Edo " + summonId
                    .substring(summonId.lastIndexOf('/') + 1).replace("minecraft:", "")));
            living.setCustomNameVisible(true);
        }
        level.addFreshEntity(summoned);
        // The Zetsu is discarded only after the summon has been added to the level.
        zetsu.discard();
        level.sendParticles(ParticleTypes.LARGE_SMOKE, summoned.getX(), summoned.getY() + 1.0,
                summoned.getZ(), 140, 1.3, 1.1, 1.3, 0.05);
        level.sendParticles(ParticleTypes.CLOUD, summoned.getX(), summoned.getY() + 1.0,
                summoned.getZ(), 120, 1.2, 1.0, 1.2, 0.08);
        level.sendParticles(ParticleTypes.SOUL, summoned.getX(), summoned.getY() + 1.0,
                summoned.getZ(), 90, 1.2, 0.9, 1.2, 0.08);
        level.playSound(null, player.blockPosition(), SoundEvents.WITHER_SPAWN,
                SoundSource.PLAYERS, 0.55F, 1.85F);
        player.displayClientMessage(Component.translatable("message.fantasydna.edo_summoned", manaCost), true);
        return true;
    }

    /** Edo çağrısının mana bedeli: güçlü bosslar ve yaratıklar daha pahalıdır. */
    private static int edoManaCost(String edoSummonId) {
        // Named ids have fixed prices. Any other boss id costs 260 and any other entity 60, so
        // minecraft:zombie costs 60 and fantasydna:boss/pain costs 380.
        return switch (edoSummonId) {
            case "minecraft:iron_golem" -> 100;
            case "minecraft:wither" -> 350;
            case "minecraft:ender_dragon" -> 500;
            case "fantasydna:boss/madara" -> 460;
            case "fantasydna:boss/thor", "fantasydna:boss/kratos" -> 440;
            case "fantasydna:boss/pain" -> 380;
            default -> edoSummonId.startsWith("fantasydna:boss/") ? 260 : 60;
        };
    }

    private static void placeCloneNear(ServerLevel level, ShadowCloneEntity clone, ServerPlayer player, Vec3 preferredOffset) {
        // Tries five horizontal offsets in order: the preferred one, the same 1.6 times further
        // out, the opposite side, then 1.6 blocks ahead and behind along the look. Each is snapped
        // to the top non-leaf motion-blocking surface of that column and accepted as soon as the
        // clone collides with nothing there.
        for (Vec3 offset : new Vec3[]{preferredOffset, preferredOffset.scale(1.6), preferredOffset.scale(-1.0), player.getLookAngle().multiply(1.6, 0, 1.6), player.getLookAngle().multiply(-1.6, 0, -1.6)}) {
            BlockPos top = level.getHeightmapPos(Heightmap.Types.MOTION_BLOCKING_NO_LEAVES, BlockPos.containing(player.getX() + offset.x, player.getY(), player.getZ() + offset.z));
            clone.moveTo(top.getX() + 0.5, top.getY(), top.getZ() + 0.5, player.getYRot(), player.getXRot());
            if (level.noCollision(clone)) return;
        }
        // When all five spots collide, the clone stands on the caster's own position.
        clone.moveTo(player.getX(), player.getY(), player.getZ(), player.getYRot(), player.getXRot());
    }

    private static void rasengan(ServerPlayer player, ServerLevel level) {
        level.playSound(null, player.blockPosition(), ModSounds.RASENGAN_CAST.get(),
                SoundSource.PLAYERS, 1.0F, 1.0F);
        LivingEntity target = rayTarget(player, level, 4.5);
        Vec3 center = target == null
                ? player.position().add(player.getLookAngle().scale(2.2)).add(0.0, 1.0, 0.0)
                : target.position().add(0.0, target.getBbHeight() * 0.5, 0.0);
        level.addFreshEntity(new RasenganEffectEntity(level, center));
        level.sendParticles(ParticleTypes.FLASH, center.x, center.y, center.z,
                1, 0.0, 0.0, 0.0, 0.0);
        level.sendParticles(ParticleTypes.SWEEP_ATTACK, center.x, center.y, center.z,
                3, 0.25, 0.25, 0.25, 0.0);
        level.sendParticles(ParticleTypes.CLOUD, center.x, center.y, center.z,
                110, 0.9, 0.7, 0.9, 0.16);
        level.sendParticles(ParticleTypes.END_ROD, center.x, center.y, center.z,
                90, 0.75, 0.55, 0.75, 0.13);
        level.sendParticles(ParticleTypes.ENCHANT, center.x, center.y, center.z,
                130, 1.0, 0.8, 1.0, 0.22);
        if (target != null && !com.selsania.fantasydna.entity.AnimeBossEntity.isRasenganImmune(target)) {
            Vec3 push = target.position().subtract(player.position()).normalize().scale(2.45);
            target.hurt(player.damageSources().indirectMagic(player, player), 16.0F);
            target.addEffect(new MobEffectInstance(MobEffects.MOVEMENT_SLOWDOWN, 45, 1));
            target.push(push.x, 0.85, push.z);
        }
        for (LivingEntity entity : level.getEntitiesOfClass(LivingEntity.class,
                new AABB(center, center).inflate(2.2),
                e -> e != player && e != target && e.isAlive()
                        && !com.selsania.fantasydna.entity.AnimeBossEntity.isRasenganImmune(e))) {
            Vec3 push = entity.position().subtract(center).normalize().scale(1.25);
            entity.hurt(player.damageSources().indirectMagic(player, player), 7.0F);
            entity.push(push.x, 0.35, push.z);
        }
        level.explode(player, center.x, center.y, center.z, 1.1F,
                false, net.minecraft.world.level.Level.ExplosionInteraction.NONE);
        level.playSound(null, player.blockPosition(), SoundCompat.ev(SoundEvents.GENERIC_EXPLODE),
                SoundSource.PLAYERS, 0.65F, 1.65F);
        level.playSound(null, player.blockPosition(), SoundEvents.PLAYER_ATTACK_CRIT,
                SoundSource.PLAYERS, 1.0F, 0.7F);
    }

    private static void rasenshuriken(ServerPlayer player, ServerLevel level) {
        level.playSound(null, player.blockPosition(), ModSounds.RASENSHURIKEN_CAST.get(),
                SoundSource.PLAYERS, 1.0F, 1.0F);
        Vec3 look = player.getLookAngle().normalize();
        RasenshurikenEntity projectile = new RasenshurikenEntity(level, player);
        projectile.setPos(player.getX() + look.x * 1.2, player.getEyeY() - 0.1,
                player.getZ() + look.z * 1.2);
        projectile.setDeltaMovement(look.scale(1.55));
        level.addFreshEntity(projectile);
        level.sendParticles(ParticleTypes.SNOWFLAKE, projectile.getX(), projectile.getY(),
                projectile.getZ(), 60, 0.45, 0.45, 0.45, 0.14);
        level.sendParticles(ParticleTypes.END_ROD, projectile.getX(), projectile.getY(),
                projectile.getZ(), 40, 0.25, 0.25, 0.25, 0.09);
        level.playSound(null, player.blockPosition(), SoundCompat.ev(SoundEvents.TRIDENT_THROW),
                SoundSource.PLAYERS, 1.0F, 1.75F);
        level.playSound(null, player.blockPosition(), SoundCompat.ev(SoundEvents.TRIDENT_RIPTIDE_3),
                SoundSource.PLAYERS, 0.7F, 1.35F);
    }

    /**
     * Affects every living entity in a 7-block box except the caster and Kamui-phased entities.
     * Players get glowing, nausea and a 20-tick genjutsu-null state. Mobs are set on the nearest
     * other mob, or on nothing when none is within 12 blocks.
     */
    private static void genjutsu(ServerPlayer player, ServerLevel level) {
        for (LivingEntity target : nearbyEnemies(player, level, 7.0)) {
            target.addEffect(new MobEffectInstance(MobEffects.GLOWING, 120, 0));
            target.addEffect(new MobEffectInstance(MobEffects.CONFUSION, 120, 0));
            if (target instanceof ServerPlayer targetPlayer) {
                Dna.get(targetPlayer).ifPresent(targetData -> targetData.activateGenjutsuNull(20));
                targetPlayer.displayClientMessage(Component.translatable("message.fantasydna.genjutsu_null"), true);
            } else if (target instanceof Mob mob) {
                mob.setTarget(nearestEnemyMob(player, mob, level));
            }
        }
        level.sendParticles(ParticleTypes.WITCH, player.getX(), player.getEyeY(), player.getZ(), 45, 2.5, 1.0, 2.5, 0.05);
        level.playSound(null, player.blockPosition(), SoundEvents.ILLUSIONER_CAST_SPELL, SoundSource.PLAYERS, 0.8F, 1.1F);
    }

    /**
     * Copy Reflex lasts 240 ticks, 12 seconds. The speed and haste effects share that length and
     * hide their particles.
     */
    private static void copyReflex(ServerPlayer player, ServerLevel level) {
        DnaGameplayEvents.activateCopyReflex(player, 240);
        player.addEffect(new MobEffectInstance(MobEffects.MOVEMENT_SPEED, 240, 2, false, false));
        player.addEffect(new MobEffectInstance(MobEffects.DIG_SPEED, 240, 1, false, false));
        level.sendParticles(ParticleTypes.CRIT, player.getX(), player.getEyeY(), player.getZ(), 55, 0.55, 0.65, 0.55, 0.11);
        level.sendParticles(ParticleTypes.REVERSE_PORTAL, player.getX(), player.getEyeY(), player.getZ(), 24, 0.35, 0.35, 0.35, 0.05);
        level.playSound(null, player.blockPosition(), SoundEvents.PLAYER_ATTACK_SWEEP, SoundSource.PLAYERS, 1.0F, 1.65F);
    }

    /**
     * With a living target within 24 blocks the fire centres on it and no flame entity is placed.
     * Otherwise it centres on the block hit within 24, or 12 blocks ahead in open air, and a
     * lasting flame entity is left there.
     */
    private static void amaterasu(ServerPlayer player, ServerLevel level) {
        LivingEntity target = rayTarget(player, level, 24.0);
        Vec3 center;
        if (target == null) {
            HitResult look = player.pick(24.0, 1.0F, false);
            center = look.getType() == HitResult.Type.BLOCK ? look.getLocation()
                    : player.getEyePosition().add(player.getLookAngle().scale(12.0));
            AmaterasuFlameEntity flame = new AmaterasuFlameEntity(level, center);
            flame.setOwner(player);
            level.addFreshEntity(flame);
        } else {
            center = target.position();
        }
        // Everything alive within 3 blocks of the centre except the caster is ignited, the ray
        // target included.
        List<LivingEntity> targets = level.getEntitiesOfClass(LivingEntity.class,
                new AABB(center, center).inflate(3.0), e -> e != player && e.isAlive());
        for (LivingEntity entity : targets) {
            DnaGameplayEvents.igniteAmaterasu(entity, player);
        }
        level.sendParticles(ParticleTypes.SQUID_INK, center.x, center.y + 0.6, center.z, 70, 1.2, 0.6, 1.2, 0.04);
        level.sendParticles(ParticleTypes.SMOKE, center.x, center.y + 0.6, center.z, 100, 1.3, 0.7, 1.3, 0.04);
        level.sendParticles(ParticleTypes.FLAME, center.x, center.y + 0.6, center.z, 28, 0.8, 0.35, 0.8, 0.01);
        level.playSound(null, player.blockPosition(), SoundEvents.FIRECHARGE_USE, SoundSource.PLAYERS, 1.0F, 0.55F);
        level.playSound(null, player.blockPosition(), SoundEvents.WITHER_SHOOT, SoundSource.PLAYERS, 0.35F, 0.45F);
    }

    /**
     * Kamui: bakılan hedefi girdaba çeker ve ışın üzerindeki teknikleri siler. Zayıf hedefler
     * tamamen yok olur, diğerleri hasar ve zayıflatma alır.
     */
    private static boolean kamuiRift(ServerPlayer player, PlayerDna data, ServerLevel level) {
        // Projectiles and jutsu entities along the look are erased first, even when no target is
        // found. Erasing at least one counts as a cast, so a pure erase is not refunded.
        LivingEntity target = rayTarget(player, level, 18.0);
        int erased = eraseJutsuInPath(player, level, 24.0);
        if (target == null) {
            if (erased > 0) {
                level.playSound(null, player.blockPosition(), SoundEvents.ENDERMAN_TELEPORT,
                        SoundSource.PLAYERS, 0.9F, 0.6F);
                return true;
            }
            player.displayClientMessage(Component.translatable("message.fantasydna.no_target"), true);
            return false;
        }
        Vec3 pos = target.position().add(0.0, target.getBbHeight() * 0.5, 0.0);
        kamuiVortex(level, pos, 2.2, 1.4, 4);
        Vec3 pull = pos.subtract(target.position().add(0.0, target.getBbHeight() * 0.5, 0.0));
        // The target is pushed horizontally toward the caster at 0.9 with a 0.35 lift; when the
        // two stand at the same spot no push happens.
        if (pull.lengthSqr() < 0.01) pull = player.position().subtract(target.position());
        if (pull.lengthSqr() > 0.01) {
            pull = pull.normalize().scale(0.9);
            target.push(pull.x, 0.35, pull.z);
        }
        // Non-player targets with a maximum health of 24 or less are removed outright. Players and
        // tougher mobs take 18 damage, 80 ticks of Wither and strong slowness instead.
        if (target.getMaxHealth() <= 24.0F && !(target instanceof ServerPlayer)) {
            level.sendParticles(ParticleTypes.SMOKE, pos.x, pos.y, pos.z,
                    80, 0.35, 0.35, 0.35, 0.03);
            target.discard();
        } else {
            target.hurt(player.damageSources().indirectMagic(player, player), 18.0F);
            target.addEffect(new MobEffectInstance(MobEffects.WITHER, 80, 0));
            target.addEffect(new MobEffectInstance(MobEffects.MOVEMENT_SLOWDOWN, 60, 3));
        }
        level.playSound(null, target.blockPosition(), SoundEvents.ENDERMAN_TELEPORT,
                SoundSource.PLAYERS, 0.9F, 0.55F);
        level.playSound(null, target.blockPosition(), SoundEvents.RESPAWN_ANCHOR_DEPLETE.value(),
                SoundSource.PLAYERS, 0.65F, 0.65F);
        return true;
    }

    /**
     * Kamui boyutu: kullanıcıyı ve bakılan hedefi Kamui boyutunda yeni kurulan bir arenaya
     * taşır; 60 sn sonra ikisi de geldikleri yere geri döner.
     */
    private static boolean kamuiDimension(ServerPlayer caster, PlayerDna data, ServerLevel level) {
        // Refuses when cast from inside the Kamui dimension and needs a living target within 22
        // blocks. A missing Kamui level returns false, which refunds.
        if (level.dimension() == com.selsania.fantasydna.registry.ModDimensions.KAMUI_BOX) {
            caster.displayClientMessage(Component.translatable("message.fantasydna.kamui_already_inside"), true);
            return false;
        }
        LivingEntity target = rayTarget(caster, level, 22.0);
        if (target == null) { caster.displayClientMessage(Component.translatable("message.fantasydna.no_target"), true); return false; }
        ServerLevel kamui = caster.getServer().getLevel(ModDimensions.KAMUI_BOX);
        if (kamui == null) return false; // boyut yüklü değilse sessizce geç

        // Her kullanımda yeni bir arena dilimi kurulur.
        FantasyDnaWorldData wd = FantasyDnaWorldData.get(kamui);
        // Each use claims a fresh arena slice. The index is incremented and saved, and the arena
        // centre lies at x = index × 1024, z 0, so index 3 builds around x 3072 with the floor top
        // at y 70.
        wd.kamuiArenaIndex++;
        wd.setDirty();
        int cx = wd.kamuiArenaIndex * 1024, cz = 0, floorTop = 70;
        buildKamuiArena(kamui, cx, floorTop, cz);
        // Both visitors are due back 1200 ticks, 60 seconds, after the cast.
        long endTick = level.getGameTime() + 1200L; // 60 sn

        Vec3 casterSpot = new Vec3(cx + 6.5, floorTop + 1, cz + 0.5);
        Vec3 targetSpot = new Vec3(cx - 6.5, floorTop + 1, cz + 0.5);
        // The return point is stashed before teleporting, because stashKamuiReturn reads the
        // entity's current dimension and position; after the move it would record the arena
        // instead.
        stashKamuiReturn(caster, endTick);
        // The caster stands 6.5 blocks east of centre with yaw 90 and the target 6.5 west with yaw
        // -90, so the two face each other across the open middle.
        caster.teleportTo(kamui, casterSpot.x, casterSpot.y, casterSpot.z, 90f, 0f);
        kamuiVortex(kamui, casterSpot.add(0, 1, 0), 1.8, 1.2, 3);

        LivingEntity inArena;
        if (target instanceof ServerPlayer tp) {
            stashKamuiReturn(tp, endTick);
            tp.teleportTo(kamui, targetSpot.x, targetSpot.y, targetSpot.z, -90f, 0f);
            inArena = tp;
        } else {
            // Non-player entities change dimension through a transition. The result may be a
            // different object, so the effects go to whatever the transition returns, and to
            // nothing when that is not living.
            stashKamuiReturn(target, endTick);
            var placed = target.changeDimension(new net.minecraft.world.level.portal.DimensionTransition(
                    kamui, targetSpot, net.minecraft.world.phys.Vec3.ZERO, -90f, 0f,
                    net.minecraft.world.level.portal.DimensionTransition.DO_NOTHING));
            inArena = placed instanceof LivingEntity pl ? pl : null;
        }
        if (inArena != null) {
            inArena.addEffect(new MobEffectInstance(MobEffects.MOVEMENT_SLOWDOWN, 200, 1, false, true));
            // A second slowness at amplifier 250 for 20 ticks all but stops the visitor on
            // arrival, on top of the 200-tick debuffs.
            inArena.addEffect(new MobEffectInstance(MobEffects.MOVEMENT_SLOWDOWN, 20, 250, false, false));
            inArena.addEffect(new MobEffectInstance(MobEffects.POISON, 200, 0, false, true));
            inArena.addEffect(new MobEffectInstance(MobEffects.WEAKNESS, 200, 0, false, true));
            kamuiVortex(kamui, targetSpot.add(0, 1, 0), 1.8, 1.2, 3);
        }
        kamui.playSound(null, BlockPos.containing(casterSpot), SoundEvents.ENDERMAN_TELEPORT,
                SoundSource.PLAYERS, 1.0f, 0.5f);
        return true;
    }

    /**
     * Kamui arenası: merkez boş bırakılarak çevreye rastgele taş kolonlar dikilir.
     */
    private static void buildKamuiArena(ServerLevel lvl, int cx, int floorTop, int cz) {
        // Tohum: aynı dilimi yeniden üretebilmek ama art arda kurulumları aynı şekillendirmemek.
        java.util.Random rnd = new java.util.Random(((long) cx << 8) ^ cz ^ 0x4B414D55L);
        // Places 46 candidate pillars at random offsets from -26 to 26 on each axis. Any that land
        // within 6 of centre on both axes are skipped, so fewer than 46 may stand. Pillars are 2
        // to 5 wide and deep and 3 to 11 tall, starting one block above floorTop; those with an
        // index divisible by 3 are plain stone, the rest smooth stone.
        int r = 26;
        for (int i = 0; i < 46; i++) {
            int px = cx + rnd.nextInt(r * 2 + 1) - r;
            int pz = cz + rnd.nextInt(r * 2 + 1) - r;
            if (Math.abs(px - cx) < 6 && Math.abs(pz - cz) < 6) continue; // merkez açık kalsın
            int w = 2 + rnd.nextInt(4), d = 2 + rnd.nextInt(4), h = 3 + rnd.nextInt(9);
            net.minecraft.world.level.block.state.BlockState blk =
                    (i % 3 == 0 ? Blocks.STONE : Blocks.SMOOTH_STONE).defaultBlockState();
            for (int dx = 0; dx < w; dx++)
                for (int dz = 0; dz < d; dz++)
                    for (int dy = 1; dy <= h; dy++)
                        lvl.setBlock(new BlockPos(px + dx, floorTop + dy, pz + dz), blk, 2);
        }
    }

    /**
     * Persistent-data keys for the trip home: the source dimension id, the x, y and z position,
     * and the game tick at which the visitor is due back.
     */
    private static final String KAMUI_RET_DIM = "fantasydnaKamuiRetDim";
    private static final String KAMUI_RET_X = "fantasydnaKamuiRetX";
    private static final String KAMUI_RET_Y = "fantasydnaKamuiRetY";
    private static final String KAMUI_RET_Z = "fantasydnaKamuiRetZ";
    private static final String KAMUI_DIM_END = "fantasydnaKamuiDimEnd";

    /**
     * Writes all five keys together, so a second trip overwrites the first return point.
     */
    private static void stashKamuiReturn(Entity e, long endTick) {
        net.minecraft.nbt.CompoundTag pd = e.getPersistentData();
        pd.putString(KAMUI_RET_DIM, e.level().dimension().location().toString());
        pd.putDouble(KAMUI_RET_X, e.getX());
        pd.putDouble(KAMUI_RET_Y, e.getY());
        pd.putDouble(KAMUI_RET_Z, e.getZ());
        pd.putLong(KAMUI_DIM_END, endTick);
    }

    /** Kamui boyutunda süresi dolanları geldikleri boyuta geri döndürür. */
    public static void tickKamuiReturns(ServerLevel kamui) {
        // Due visitors are collected first and moved afterwards, so no entity leaves the level
        // while its entity list is being walked. Entities without the end key are ignored.
        long now = kamui.getGameTime();
        List<LivingEntity> due = new java.util.ArrayList<>();
        for (Entity e : kamui.getAllEntities()) {
            if (e instanceof LivingEntity le
                    && le.getPersistentData().contains(KAMUI_DIM_END)
                    && now >= le.getPersistentData().getLong(KAMUI_DIM_END)) {
                due.add(le);
            }
        }
        for (LivingEntity le : due) returnFromKamui(le, kamui.getServer());
    }

    private static void returnFromKamui(LivingEntity e, net.minecraft.server.MinecraftServer server) {
        net.minecraft.nbt.CompoundTag pd = e.getPersistentData();
        // The keys are removed before the move so the visitor is not picked up again. A stored
        // dimension that no longer resolves falls back to the overworld at the saved coordinates.
        String dimId = pd.getString(KAMUI_RET_DIM);
        double x = pd.getDouble(KAMUI_RET_X), y = pd.getDouble(KAMUI_RET_Y), z = pd.getDouble(KAMUI_RET_Z);
        pd.remove(KAMUI_DIM_END); pd.remove(KAMUI_RET_DIM);
        pd.remove(KAMUI_RET_X); pd.remove(KAMUI_RET_Y); pd.remove(KAMUI_RET_Z);
        ServerLevel dest = server.getLevel(net.minecraft.resources.ResourceKey.create(
                net.minecraft.core.registries.Registries.DIMENSION,
                net.minecraft.resources.ResourceLocation.tryParse(dimId)));
        if (dest == null) dest = server.overworld();
        // Players keep their current facing; other entities keep their yaw with pitch reset to 0.
        if (e instanceof ServerPlayer sp) {
            sp.teleportTo(dest, x, y, z, sp.getYRot(), sp.getXRot());
        } else {
            e.changeDimension(new net.minecraft.world.level.portal.DimensionTransition(
                    dest, new net.minecraft.world.phys.Vec3(x, y, z),
                    net.minecraft.world.phys.Vec3.ZERO, e.getYRot(), 0f,
                    net.minecraft.world.level.portal.DimensionTransition.DO_NOTHING));
        }
    }

    /** Işın hattındaki teknik varlıklarını ve mermileri siler; silinenlerin sayısını döndürür. */
    private static int eraseJutsuInPath(ServerPlayer player, ServerLevel level, double range) {
        // The search box spans the look segment of length range, grown by 2.5. The dot test then
        // keeps only entities whose centre lies within about 60 degrees of the look, since cos 60°
        // is 0.5.
        Vec3 look = player.getLookAngle().normalize();
        Vec3 eye = player.getEyePosition();
        AABB box = new AABB(eye, eye.add(look.scale(range))).inflate(2.5);
        int count = 0;
        for (Entity e : level.getEntitiesOfClass(Entity.class, box,
                ent -> ent != player && isErasableJutsu(ent))) {
            Vec3 mid = e.position().add(0.0, e.getBbHeight() * 0.5, 0.0);
            if (look.dot(mid.subtract(eye).normalize()) < 0.50) continue; // yalnız atımın hattındakiler
            kamuiVortex(level, mid, 1.4, 1.0, 3);
            level.sendParticles(ParticleTypes.SMOKE, mid.x, mid.y, mid.z, 40, 0.3, 0.3, 0.3, 0.02);
            e.discard();
            count++;
        }
        return count;
    }

    /** Silinebilir dövüş öğeleri: teknik varlıkları + tüm mermiler. */
    private static boolean isErasableJutsu(Entity e) {
        return e instanceof com.selsania.fantasydna.entity.JutsuVfxEntity
                || e instanceof RasenshurikenEntity || e instanceof RasenganEffectEntity
                || e instanceof ChakraCubeEntity || e instanceof AmaterasuFlameEntity
                || e instanceof net.minecraft.world.entity.projectile.Projectile;
    }

    /**
     * Removes every Amaterasu flame in a box of the given radius around centre, with a small smoke
     * puff at each.
     */
    private static void eraseFlames(ServerLevel level, Vec3 centre, double radius) {
        List<AmaterasuFlameEntity> flames = level.getEntitiesOfClass(AmaterasuFlameEntity.class, new AABB(centre, centre).inflate(radius));
        for (AmaterasuFlameEntity f : flames) {
            level.sendParticles(ParticleTypes.SMOKE, f.getX(), f.getY() + 0.4, f.getZ(), 30, 0.3, 0.4, 0.3, 0.02);
            f.discard();
        }
    }

    /**
     * Kamui geçişi: aç/kapa modunda durumu değiştirir, aksi halde süreli geçişi başlatır.
     * Görünmez modda kullanıcı uçabilir ve görünmez olur.
     */
    private static void kamuiSlip(ServerPlayer player, PlayerDna data, ServerLevel level) {
        // Starting the slip first puts out any Amaterasu burning on the caster.
        DnaGameplayEvents.extinguishAmaterasu(player);
        boolean invisible = data.isKamuiInvisibleMode();
        // In toggle mode useSkill adds the base energy cost of uchiha_kamui_sl back, so switching
        // the toggle costs none of that base cost. The cooldown that useSkill sets afterwards
        // still applies.
        if (data.isKamuiUseToggleMode()) {
            // Switching the toggle off syncs, messages and returns at once, so no invisibility or
            // flight is granted on the way out.
            boolean turningOn = !data.isKamuiToggleActive();
            data.setKamuiToggleActive(turningOn);
            if (!turningOn) {
                com.selsania.fantasydna.network.ModNetwork.syncTracking(player);
                player.displayClientMessage(Component.translatable("message.fantasydna.kamui_off"), true);
                level.playSound(null, player.blockPosition(), SoundEvents.ENDERMAN_TELEPORT,
                        SoundSource.PLAYERS, 0.7F, 0.7F);
                return;
            }
        } else {
            // Outside toggle mode each use starts a timed slip of 100 ticks, 5 seconds.
            data.activateKamuiSlip(100);
        }
        // Invisible mode grants flight, lifts the caster to at least 0.32 upward speed, clears
        // fall distance and marks the motion for the client, then hides the caster for 100 ticks.
        // Without it only portal particles appear.
        if (invisible) {
            player.getAbilities().mayfly = true;
            player.getAbilities().flying = true;
            player.onUpdateAbilities();
            Vec3 motion = player.getDeltaMovement();
            player.setDeltaMovement(motion.x, Math.max(0.32, motion.y), motion.z);
            player.fallDistance = 0.0F;
            player.hurtMarked = true;
            player.addEffect(new MobEffectInstance(MobEffects.INVISIBILITY, 100, 0, false, false));
            kamuiVortex(level, player.position().add(0, 1, 0), 1.65, 1.1, 3);
            level.sendParticles(ParticleTypes.SMOKE, player.getX(), player.getY() + 1.0, player.getZ(), 90, 0.35, 0.55, 0.35, 0.02);
        } else {
            level.sendParticles(ParticleTypes.PORTAL, player.getX(), player.getY() + 1.0, player.getZ(), 40, 0.4, 0.7, 0.4, 0.03);
            level.sendParticles(ParticleTypes.REVERSE_PORTAL, player.getX(), player.getY() + 1.0, player.getZ(), 20, 0.4, 0.6, 0.4, 0.02);
        }
        com.selsania.fantasydna.network.ModNetwork.syncTracking(player);
        level.playSound(null, player.blockPosition(), SoundEvents.ENDERMAN_TELEPORT, SoundSource.PLAYERS, 0.9F, 0.45F);
        level.playSound(null, player.blockPosition(), SoundEvents.RESPAWN_ANCHOR_SET_SPAWN, SoundSource.PLAYERS, 0.45F, 0.7F);
    }

    /**
     * Draws the Kamui swirl: a vortex entity of the given radius, bursts of smoke and portal
     * particles at the centre, rings stacked over height, and ten sparks drawn inward.
     */
    private static void kamuiVortex(ServerLevel level, Vec3 center, double radius, double height, int rings) {
        level.addFreshEntity(new com.selsania.fantasydna.entity.KamuiVortexEntity(level, center, (float) radius));
        level.sendParticles(ParticleTypes.SMOKE, center.x, center.y, center.z, 70, 0.18, 0.18, 0.18, 0.02);
        level.sendParticles(ParticleTypes.SQUID_INK, center.x, center.y, center.z, 36, 0.22, 0.22, 0.22, 0.015);
        level.sendParticles(ParticleTypes.DRAGON_BREATH, center.x, center.y, center.z, 70, radius * 0.32, height * 0.32, radius * 0.32, 0.05);
        level.sendParticles(ParticleTypes.PORTAL, center.x, center.y, center.z, 120, radius * 0.55, height * 0.55, radius * 0.55, 0.16);
        level.sendParticles(ParticleTypes.REVERSE_PORTAL, center.x, center.y, center.z, 80, radius * 0.35, height * 0.35, radius * 0.35, 0.12);
        for (int ring = 0; ring < rings; ring++) {
            // Rings are spread evenly from centre.y minus half the height to plus half, and each
            // shrinks by 12 percent. With radius 2.2, height 1.4 and 4 rings they sit about 0.467
            // apart with radii 2.2, 1.936, 1.672 and 1.408. Math.max keeps a single ring from
            // dividing by zero.
            double y = center.y - height * 0.5 + (height / Math.max(1, rings - 1)) * ring;
            double ringRadius = radius * (1.0 - ring * 0.12);
            for (int i = 0; i < 36; i++) {
                // Each ring is turned by a further 0.7 radians so the 36 points of neighbouring
                // rings do not line up; every third point is smoke.
                double angle = (Math.PI * 2.0 * i / 36.0) + ring * 0.7;
                double x = center.x + Math.cos(angle) * ringRadius;
                double z = center.z + Math.sin(angle) * ringRadius;
                Vec3 inward = center.subtract(x, y, z).normalize().scale(0.08 + ring * 0.015);
                level.sendParticles(i % 3 == 0 ? ParticleTypes.SMOKE : ParticleTypes.DRAGON_BREATH, x, y, z, 1, inward.x, inward.y, inward.z, 0.02);
            }
        }
        for (int i = 0; i < 10; i++) {
            // Ten sparks start at a random angle, at 0.65 to 1.2 times the radius, and at a random
            // height across 1.2 times the height.
            double angle = level.random.nextDouble() * Math.PI * 2.0;
            double startRadius = radius * (0.65 + level.random.nextDouble() * 0.55);
            double x = center.x + Math.cos(angle) * startRadius;
            double y = center.y + (level.random.nextDouble() - 0.5) * height * 1.2;
            double z = center.z + Math.sin(angle) * startRadius;
            Vec3 inward = center.subtract(x, y, z).normalize().scale(0.18);
            level.sendParticles(ParticleTypes.ELECTRIC_SPARK, x, y, z, 2, inward.x, inward.y, inward.z, 0.01);
            level.sendParticles(ParticleTypes.SQUID_INK, x, y, z, 1, inward.x * 0.6, inward.y * 0.6, inward.z * 0.6, 0.01);
        }
    }

    /**
     * Kotoamatsukami: bakılan hedefi bir süre kontrol altına alır; oyuncularda süre daha kısadır.
     */
    private static boolean kotoamatsukami(ServerPlayer player, PlayerDna data, ServerLevel level) {
        // Looks for a target up to 48 blocks away. Players are controlled for 600 ticks, 30
        // seconds, and anything else for 1200 ticks, 60 seconds.
        LivingEntity target = rayTarget(player, level, 48.0);
        if (target == null) {
            player.displayClientMessage(Component.translatable("message.fantasydna.no_target"), true);
            return false;
        }
        int duration = target instanceof ServerPlayer ? 600 : 1200;
        DnaGameplayEvents.applyKotoamatsukami(player, target, duration);
        Vec3 eye = target.getEyePosition();
        level.sendParticles(ParticleTypes.WITCH, eye.x, eye.y, eye.z, 140, 0.75, 0.75, 0.75, 0.06);
        level.sendParticles(ParticleTypes.REVERSE_PORTAL, eye.x, eye.y, eye.z, 110, 0.55, 0.55, 0.55, 0.13);
        level.sendParticles(ParticleTypes.FLASH, eye.x, eye.y, eye.z, 2, 0.0, 0.0, 0.0, 0.0);
        level.playSound(null, target.blockPosition(), SoundEvents.ILLUSIONER_CAST_SPELL, SoundSource.PLAYERS, 1.5F, 0.45F);
        level.playSound(null, target.blockPosition(), SoundEvents.ELDER_GUARDIAN_CURSE, SoundSource.PLAYERS, 1.0F, 0.7F);
        return true;
    }

    private static void susanoo(ServerPlayer player, ServerLevel level) {
        // Every avatar this caster owns within 96 blocks is discarded first, so only the new one
        // remains nearby.
        level.getEntitiesOfClass(SusanooAvatarEntity.class,
                        player.getBoundingBox().inflate(96.0), ownedAvatar -> ownedAvatar.isOwner(player))
                .forEach(Entity::discard);
        SusanooAvatarEntity avatar = ModEntities.SUSANOO_AVATAR.get().create(level);
        if (avatar != null) {
            avatar.setOwner(player);
            // Form and size come from the caster's DNA; without DNA data the avatar keeps its
            // defaults. The caster then rides it.
            Dna.get(player).ifPresent(data -> {
                avatar.setFormLevel(data.getSelectedSusanooForm());
                avatar.setSizeLevel(data.getSusanooSize());
            });
            avatar.moveTo(player.getX(), player.getY(), player.getZ(), player.getYRot(), 0.0F);
            level.addFreshEntity(avatar);
            player.startRiding(avatar, true);
        }
        // The guard and all three buffs last 260 ticks, 13 seconds; Absorption amplifier 14 is
        // level 15. Everything in a 5-block box then takes 4 damage and is pushed outward.
        DnaGameplayEvents.activateSusanooGuard(player, 260);
        player.addEffect(new MobEffectInstance(MobEffects.ABSORPTION, 260, 14));
        player.addEffect(new MobEffectInstance(MobEffects.DAMAGE_RESISTANCE, 260, 4));
        player.addEffect(new MobEffectInstance(MobEffects.DAMAGE_BOOST, 260, 1));
        for (LivingEntity target : nearbyEnemies(player, level, 5.0)) {
            Vec3 push = target.position().subtract(player.position()).normalize().scale(1.4);
            target.hurt(player.damageSources().indirectMagic(player, player), 4.0F);
            target.push(push.x, 0.45, push.z);
        }
        level.sendParticles(ParticleTypes.DRAGON_BREATH, player.getX(), player.getY() + 1.0,
                player.getZ(), 120, 1.3, 1.0, 1.3, 0.03);
        level.playSound(null, player.blockPosition(), SoundEvents.ENDER_DRAGON_GROWL,
                SoundSource.PLAYERS, 0.55F, 1.35F);
    }

    // ---- Hyuga combat skills -------------------------------------------------

    /** Juken vuruşu: ışınla hedef bulur, hasar verir, Tenketsu ve Precision işler. */
    private static boolean chakraPointStrike(ServerPlayer player, PlayerDna data, ServerLevel level) {
        // Reach comes from config. On a miss the vital point skill gets a recovery cooldown from
        // config and the method returns false, so mana is refunded but that cooldown remains.
        double range = FantasyDnaConfig.STRIKE_RANGE.get();
        LivingEntity target = rayTarget(player, level, range);
        if (target == null) {
            // Iskada kısa bir toparlanma bekleme süresi konur.
            data.setSkillCooldown("hyuga_vital_point",
                    FantasyDnaConfig.STRIKE_MISS_RECOVERY_TICKS.get());
            player.displayClientMessage(Component.translatable("message.fantasydna.no_target"), true);
            return false;
        }
        Vec3 lunge = player.getLookAngle().normalize().scale(0.6);
        player.push(lunge.x, 0.05, lunge.z);
        player.hurtMarked = true;
        // A critical hit, as HyugaCriticalPoint decides, uses the critical config stack count and
        // Precision gain; the eye adds its own bonus stacks either way.
        boolean critical = com.selsania.fantasydna.hyuga.HyugaCriticalPoint.isCritical(player, data, target);
        HyugaEye eye = HyugaEye.of(data);
        int stacks = (critical ? FantasyDnaConfig.STRIKE_CRITICAL_STACKS.get()
                : FantasyDnaConfig.STRIKE_STACKS.get()) + eye.bonusTenketsuStacks();
        HyugaTenketsu.addStacks(target, player.getUUID(), stacks);
        data.addPrecision(critical ? FantasyDnaConfig.PRECISION_CRITICAL_TENKETSU.get()
                : FantasyDnaConfig.PRECISION_JUKEN_HIT.get());
        // Damage is base × 7 × the Hyuga multiplier × the PvP or PvE multiplier. Base 2, Hyuga 1.0
        // and PvE 1.5 give 21 against a mob.
        float damage = (float) (FantasyDnaConfig.STRIKE_BASE_DAMAGE.get() * 7.0
                * FantasyDnaConfig.HYUGA_DAMAGE_MULTIPLIER.get()
                * (target instanceof Player
                ? FantasyDnaConfig.PVP_DAMAGE_MULTIPLIER.get()
                : FantasyDnaConfig.PVE_DAMAGE_MULTIPLIER.get()));
        target.hurt(player.damageSources().indirectMagic(player, player), damage);
        // Every hit also drains 20 mana from the target.
        com.selsania.fantasydna.event.DnaGameplayEvents.drainTargetMana(target, 20);
        Vec3 pos = target.position().add(0, target.getBbHeight() * 0.5, 0);
        level.sendParticles(ParticleTypes.END_ROD, pos.x, pos.y, pos.z,
                critical ? 24 : 10, 0.2, 0.25, 0.2, 0.02);
        level.playSound(null, target.blockPosition(), critical
                        ? SoundEvents.AMETHYST_BLOCK_CHIME : SoundEvents.PLAYER_ATTACK_SWEEP,
                SoundSource.PLAYERS, 0.9F, critical ? 1.8F : 1.5F);
        return true;
    }

    /** Hakke Kūshō: bakış konisinde hasar ve itme; konideki mermileri geri saptırır. */
    private static void airPalm(ServerPlayer player, PlayerDna data, ServerLevel level,
                                boolean charged) {
        // charged selects the larger config range and damage; the skill switch passes false.
        double range = charged ? FantasyDnaConfig.AIR_PALM_CHARGED_RANGE.get()
                : FantasyDnaConfig.AIR_PALM_RANGE.get();
        double baseDamage = charged ? FantasyDnaConfig.AIR_PALM_CHARGED_BASE_DAMAGE.get()
                : FantasyDnaConfig.AIR_PALM_BASE_DAMAGE.get();
        Vec3 eye = player.getEyePosition();
        Vec3 look = player.getLookAngle().normalize();
        Vec3 end = eye.add(look.scale(range));
        // Candidates come from a box along the look grown by 2. The dot limit of 0.55 then keeps
        // only those inside the cone, and entities right at the eye are skipped so normalising
        // never meets a zero vector.
        AABB cone = new AABB(eye, end).inflate(2.0);
        double cosLimit = 0.55; // ~57° toleranslı hakke koni dilimi
        for (Entity entity : level.getEntities(player, cone, e -> e.isAlive())) {
            Vec3 toEntity = entity.position().add(0, entity.getBbHeight() * 0.5, 0).subtract(eye);
            if (toEntity.lengthSqr() < 1.0E-4) continue;
            if (look.dot(toEntity.normalize()) < cosLimit) continue;
            // Projectiles in the cone are turned along the look at 0.8 with a small lift and now
            // count as the caster's own.
            if (entity instanceof Projectile projectile) {
                projectile.setDeltaMovement(look.scale(0.8).add(0, 0.15, 0));
                projectile.setOwner(player);
            } else if (entity instanceof LivingEntity living
                    && !(living instanceof Player
                    && !FantasyDnaConfig.HYUGA_FRIENDLY_FIRE.get()
                    && living.isAlliedTo(player))) {
                float damage = (float) (baseDamage * 7.0
                        * FantasyDnaConfig.HYUGA_DAMAGE_MULTIPLIER.get()
                        * (living instanceof Player
                        ? FantasyDnaConfig.PVP_DAMAGE_MULTIPLIER.get()
                        : FantasyDnaConfig.PVE_DAMAGE_MULTIPLIER.get()));
                living.hurt(player.damageSources().indirectMagic(player, player), damage);
                Vec3 push = look.scale(charged ? 1.6 : 1.1);
                living.push(push.x, 0.42, push.z);
                living.hurtMarked = true;
                // A target already in the air has its vertical speed cut to a quarter after the
                // push, leaving mainly the sideways shove.
                if (!living.onGround()) {
                    living.setDeltaMovement(living.getDeltaMovement().multiply(1.0, 0.25, 1.0));
                }
                HyugaTenketsu.addStacks(living, player.getUUID(), 1);
            }
        }
        // The visual lasts range / 0.9 ticks, 10 for a range of 9.
        com.selsania.fantasydna.entity.JutsuVfxEntity.spawn(level,
                com.selsania.fantasydna.entity.JutsuVfxEntity.Kind.AIR_PALM,
                eye.add(look.scale(1.2)), charged ? 1.5F : 1.1F,
                (int) (range / 0.9), player).aim(look, 0.9);
        // Hava dalgası halkaları (mesafeyle genişler)
        for (int s = 1; s <= (int) range; s++) {
            Vec3 at = eye.add(look.scale(s));
            // One ring of eight cloud puffs per whole block of range, with radius 0.35 plus 0.06
            // per block and flattened to 0.6 in height; at 5 blocks the radius is 0.65.
            double radius = 0.35 + s * 0.06;
            for (int i = 0; i < 8; i++) {
                double a = i * Math.PI / 4.0;
                level.sendParticles(ParticleTypes.CLOUD, at.x + Math.cos(a) * radius,
                        at.y + Math.sin(a) * radius * 0.6, at.z + Math.sin(a) * radius,
                        1, 0, 0, 0, 0.01);
            }
        }
        level.playSound(null, player.blockPosition(), SoundEvents.PLAYER_ATTACK_SWEEP,
                SoundSource.PLAYERS, 1.0F, charged ? 0.7F : 0.95F);
    }

    /** Tenseigan Chakra Modu: aç/kapa; kapanışta modun etkileri kaldırılır. */
    private static void tenseiganChakraMode(ServerPlayer player, PlayerDna data, ServerLevel level) {
        // Turning the mode off removes speed, strength, resistance and jump boost, whatever their
        // source.
        boolean turningOn = !data.isTenseiganModeActive();
        data.setTenseiganModeActive(turningOn);
        if (!turningOn) {
            player.removeEffect(MobEffects.MOVEMENT_SPEED);
            player.removeEffect(MobEffects.DAMAGE_BOOST);
            player.removeEffect(MobEffects.DAMAGE_RESISTANCE);
            player.removeEffect(MobEffects.JUMP);
            level.playSound(null, player.blockPosition(), SoundEvents.BEACON_DEACTIVATE,
                    SoundSource.PLAYERS, 1.0F, 1.4F);
            player.displayClientMessage(Component.translatable("message.fantasydna.tenseigan_mode_off"), true);
            return;
        }
        data.setPrecision(PlayerDna.MAX_PRECISION); // açılışta Precision dolu başlar
        // The aura visual follows the caster for 400 ticks.
        com.selsania.fantasydna.entity.JutsuVfxEntity.spawn(level,
                com.selsania.fantasydna.entity.JutsuVfxEntity.Kind.TENSEIGAN_AURA,
                player.position(), 1.0F, 400, player);
        level.sendParticles(ParticleTypes.END_ROD, player.getX(), player.getY() + 1.0, player.getZ(),
                120, 0.6, 1.0, 0.6, 0.14);
        level.sendParticles(ParticleTypes.SOUL_FIRE_FLAME, player.getX(), player.getY() + 1.0,
                player.getZ(), 40, 0.5, 0.9, 0.5, 0.05);
        level.playSound(null, player.blockPosition(), SoundEvents.BEACON_ACTIVATE,
                SoundSource.PLAYERS, 1.0F, 1.4F);
        player.displayClientMessage(Component.translatable("message.fantasydna.tenseigan_mode"), true);
    }

    /**
     * Shinra Tensei seviye tabloları (indeks 1–5): hasar yarıçapı, yıkım yarıçapı ve yıkım süresi.
     */
    private static final double[] SHINRA_DAMAGE_RADII = {0, 10, 15, 21, 28, 42};
    private static final int[] SHINRA_DESTRUCTION_RADII = {0, 5, 8, 12, 18, 32};
    private static final int[] SHINRA_DESTRUCTION_TICKS = {0, 55, 75, 100, 150, 300};
    private static final String QUEN_TAG = "fantasydnaQuenUntil";

    private static void shinraTensei(ServerPlayer player, ServerLevel level, int power,
                                     boolean kamuiSlipActive) {
        // The level is clamped to 1 through 5 to index the tables, so 0 acts as 1 and 7 as 5,
        // while the raw power still feeds the damage and push formulas.
        DnaGameplayEvents.extinguishAmaterasu(player);
        Vec3 center = player.position().add(0.0, 0.9, 0.0);
        int levelIndex = Math.max(1, Math.min(5, power));
        double radius = SHINRA_DAMAGE_RADII[levelIndex];
        // Foreign projectiles, held charges and Amaterasu flames within the damage radius are
        // cancelled before anything else happens.
        cancelNearbyAbilities(player, level, center, radius);
        eraseFlames(level, center, radius);
        // From level 5 no burst happens here. With Kamui active the ground slam fires at once;
        // otherwise the timed slam starts, noting whether the caster is on the ground.
        if (power >= 5) {
            if (kamuiSlipActive) { // Kamui Slip
                DnaGameplayEvents.cancelShinraSlam(player);
                shinraGroundSlam(player, level, power);
                return;
            }
            DnaGameplayEvents.beginShinraSlam(player, power, player.onGround());
            level.sendParticles(ParticleTypes.CLOUD, center.x, center.y, center.z,
                    45, 1.4, 0.5, 1.4, 0.12);
            level.playSound(null, player.blockPosition(), SoundEvents.WARDEN_SONIC_BOOM,
                    SoundSource.PLAYERS, 0.9F, 1.5F);
            return;
        }
        // Levels 1 to 4 hit everything in the radius box. At level 3 that is radius 21, 30 damage
        // and a push of 6.75 outward with a 1.0 lift. A target at the caster's exact spot is
        // pushed along the look instead, and kills add to the caster's Shinra tally.
        for (LivingEntity target : nearbyEnemies(player, level, radius)) {
            Vec3 push = target.position().subtract(player.position());
            if (push.lengthSqr() < 0.01) push = player.getLookAngle();
            push = push.normalize().scale(3.15 + power * 1.2);
            target.hurt(player.damageSources().indirectMagic(player, player), 12.0F + power * 6.0F);
            target.addEffect(new MobEffectInstance(MobEffects.MOVEMENT_SLOWDOWN, 80, 2));
            target.push(push.x, 1.0, push.z);
            if (target.isDeadOrDying()) Dna.get(player).ifPresent(PlayerDna::addShinraKill);
        }
        com.selsania.fantasydna.entity.JutsuVfxEntity.spawn(level,
                com.selsania.fantasydna.entity.JutsuVfxEntity.Kind.CATASTROPHE_BLAST,
                center, (float) radius, 40, player);
        for (int i = 0; i < 3; i++) {
            double ring = 2.4 + i * 2.1;
            level.sendParticles(ParticleTypes.EXPLOSION_EMITTER, center.x, center.y, center.z,
                    1, 0.0, 0.0, 0.0, 0.0);
            level.sendParticles(ParticleTypes.CLOUD, center.x, center.y, center.z,
                    90 + i * 40, ring, ring * 0.75, ring, 0.12 + i * 0.03);
            level.sendParticles(ParticleTypes.SMOKE, center.x, center.y, center.z,
                    70 + i * 30, ring * 0.85, ring * 0.62, ring * 0.85, 0.08);
        }
        level.sendParticles(ParticleTypes.END_ROD, center.x, center.y, center.z,
                160, 4.0, 3.0, 4.0, 0.04);
        level.playSound(null, player.blockPosition(), SoundEvents.WARDEN_SONIC_BOOM,
                SoundSource.PLAYERS, 0.95F, 0.85F);
        level.playSound(null, player.blockPosition(), SoundCompat.ev(SoundEvents.GENERIC_EXPLODE),
                SoundSource.PLAYERS, 0.9F, 0.6F);
        // Block destruction runs only with the DNA griefing game rule on, as a progressive sphere;
        // level 3 gives radius 12 spread over 100 ticks.
        if (level.getGameRules().getBoolean(ModGameRules.DNA_GRIEFING))
            createSphericalBlast(level, BlockPos.containing(center), SHINRA_DESTRUCTION_RADII[levelIndex], SHINRA_DESTRUCTION_TICKS[levelIndex], player);
    }

    /**
     * Shinra Tensei yer darbesi: oyuncunun konumundan dışa doğru itme, hasar ve yıkım.
     */
    public static void shinraGroundSlam(ServerPlayer player, ServerLevel level, int power) {
        // Centres on the feet rather than the raised centre the plain cast uses. At power 5 that
        // is radius 42, 95 damage and a push of 9.5, plus destruction radius 32 over 300 ticks
        // when griefing is on.
        Vec3 center = player.position();
        int levelIndex = Math.max(1, Math.min(5, power));
        double radius = SHINRA_DAMAGE_RADII[levelIndex];
        com.selsania.fantasydna.entity.JutsuVfxEntity.spawn(level,
                com.selsania.fantasydna.entity.JutsuVfxEntity.Kind.CATASTROPHE_BLAST,
                center, (float) radius, 50, player);
        for (LivingEntity target : nearbyEnemies(player, level, radius)) {
            Vec3 push = target.position().subtract(center);
            if (push.lengthSqr() < 0.01) push = player.getLookAngle();
            push = push.normalize().scale(3.5 + power * 1.2);
            target.hurt(player.damageSources().indirectMagic(player, player),
                    20.0F + power * 15.0F);
            target.push(push.x, 0.85, push.z);
            target.hurtMarked = true;
            if (target.isDeadOrDying()) Dna.get(player).ifPresent(PlayerDna::addShinraKill);
        }
        level.sendParticles(ParticleTypes.EXPLOSION_EMITTER, center.x, center.y, center.z,
                3, 0.0, 0.0, 0.0, 0.0);
        level.sendParticles(ParticleTypes.CLOUD, center.x, center.y, center.z, 180,
                radius * 0.4, radius * 0.3, radius * 0.4, 0.16);
        level.sendParticles(ParticleTypes.SMOKE, center.x, center.y, center.z, 120,
                radius * 0.35, radius * 0.26, radius * 0.35, 0.10);
        level.playSound(null, player.blockPosition(), SoundCompat.ev(SoundEvents.GENERIC_EXPLODE),
                SoundSource.PLAYERS, 2.0F, 0.5F);
        level.playSound(null, player.blockPosition(), SoundEvents.WARDEN_SONIC_BOOM,
                SoundSource.PLAYERS, 1.0F, 0.6F);
        if (level.getGameRules().getBoolean(ModGameRules.DNA_GRIEFING))
            createSphericalBlast(level, BlockPos.containing(center), SHINRA_DESTRUCTION_RADII[levelIndex], SHINRA_DESTRUCTION_TICKS[levelIndex], player);
    }

    /**
     * Bansho Tenin: bakılan hedefi kullanıcıya doğru çeker ve hafif hasar verir.
     */
    private static void banshoTenin(ServerPlayer player, ServerLevel level) {
        // A target within 18 blocks is pulled toward the caster at 2.2 with a 0.45 lift and takes
        // 6 damage.
        LivingEntity target = rayTarget(player, level, 18.0);
        if (target == null) {
            player.displayClientMessage(Component.translatable("message.fantasydna.no_target"), true);
            return;
        }
        Vec3 pull = player.position().subtract(target.position()).normalize().scale(2.2);
        target.push(pull.x, 0.45, pull.z);
        target.hurt(player.damageSources().indirectMagic(player, player), 6.0F);
        level.sendParticles(ParticleTypes.REVERSE_PORTAL, target.getX(), target.getY() + 1.0,
                target.getZ(), 80, 0.6, 0.6, 0.6, 0.12);
        level.playSound(null, player.blockPosition(), SoundEvents.ENDERMAN_TELEPORT,
                SoundSource.PLAYERS, 0.8F, 0.5F);
    }

    /**
     * Amenotejikara: bakılan hedefle yer değiştirir; hedef yoksa bakılan noktaya ışınlanır.
     * Yakındaki saplanmış Rasenshuriken'ler hedefe aktarılır.
     */
    private static void amenotejikara(ServerPlayer player, ServerLevel level) {
        // With no target within 26 blocks the caster teleports to the block hit, or 26 blocks
        // along the look in open air.
        LivingEntity target = rayTarget(player, level, 26.0);
        if (target == null) {
            HitResult look = player.pick(26.0, 1.0F, false);
            Vec3 dest = look.getType() == HitResult.Type.BLOCK
                    ? look.getLocation()
                    : player.getEyePosition().add(player.getLookAngle().scale(26.0));
            level.sendParticles(ParticleTypes.REVERSE_PORTAL, player.getX(), player.getY() + 1.0,
                    player.getZ(), 60, 0.4, 0.7, 0.4, 0.10);
            player.teleportTo(level, dest.x, dest.y, dest.z, player.getYRot(), player.getXRot());
            player.resetFallDistance();
            level.sendParticles(ParticleTypes.PORTAL, player.getX(), player.getY() + 1.0, player.getZ(),
                    90, 0.5, 0.8, 0.5, 0.16);
            level.playSound(null, player.blockPosition(), SoundEvents.ENDERMAN_TELEPORT,
                    SoundSource.PLAYERS, 1.0F, 0.65F);
            return;
        }
        // Positions and rotations are read before either teleport so the swap uses the original
        // values. Rasenshuriken within 3 blocks of the caster are told to transfer their stuck
        // target from the caster to the target.
        Vec3 casterPos = player.position();
        Vec3 targetPos = target.position();
        float casterYaw = player.getYRot();
        float casterPitch = player.getXRot();
        float targetYaw = target.getYRot();
        float targetPitch = target.getXRot();
        for (RasenshurikenEntity rasenshuriken : level.getEntitiesOfClass(RasenshurikenEntity.class,
                player.getBoundingBox().inflate(3.0), Entity::isAlive)) {
            rasenshuriken.transferStuckTarget(player, target);
        }
        level.sendParticles(ParticleTypes.REVERSE_PORTAL, player.getX(), player.getY() + 1.0,
                player.getZ(), 80, 0.45, 0.75, 0.45, 0.12);
        level.sendParticles(ParticleTypes.REVERSE_PORTAL, target.getX(),
                target.getY() + target.getBbHeight() * 0.5, target.getZ(), 80, 0.45, 0.75, 0.45, 0.12);
        level.sendParticles(ParticleTypes.FLASH, player.getX(), player.getY() + 1.0, player.getZ(),
                1, 0.0, 0.0, 0.0, 0.0);
        level.sendParticles(ParticleTypes.FLASH, target.getX(),
                target.getY() + target.getBbHeight() * 0.5, target.getZ(), 1, 0.0, 0.0, 0.0, 0.0);
        // The caster takes the target's spot and facing and the target takes the caster's; both
        // have their fall distance cleared.
        player.teleportTo(level, targetPos.x, targetPos.y, targetPos.z, targetYaw, targetPitch);
        target.teleportTo(casterPos.x, casterPos.y, casterPos.z);
        target.setYRot(casterYaw);
        target.setXRot(casterPitch);
        player.resetFallDistance();
        target.resetFallDistance();
        level.sendParticles(ParticleTypes.PORTAL, player.getX(), player.getY() + 1.0, player.getZ(),
                90, 0.5, 0.8, 0.5, 0.16);
        level.sendParticles(ParticleTypes.PORTAL, target.getX(),
                target.getY() + target.getBbHeight() * 0.5, target.getZ(), 90, 0.5, 0.8, 0.5, 0.16);
        level.playSound(null, player.blockPosition(), SoundEvents.ENDERMAN_TELEPORT,
                SoundSource.PLAYERS, 1.0F, 0.65F);
        level.playSound(null, target.blockPosition(), SoundEvents.ENDERMAN_TELEPORT,
                SoundSource.PLAYERS, 0.85F, 0.85F);
    }

    /**
     * Chibaku Tensei: hedefin (ya da bakılan noktanın) üstünde seviyeye göre yükselen bir
     * göktaşı çekirdeği oluşturur; hedef havaya kaldırılıp yavaşlatılır.
     */
    private static void chibakuTensei(ServerPlayer player, ServerLevel level) {
        // Power falls back to 1 when the caster has no DNA data. The meteor starts 3 blocks above
        // the surface at the base column and rises to desiredAltitude(power) above that surface;
        // fall mode comes from the DNA data.
        LivingEntity target = rayTarget(player, level, 24.0);
        Vec3 base = target != null ? target.position()
                : player.position().add(player.getLookAngle().scale(14.0));
        PlayerDna chibakuData = Dna.get(player).orElse(null);
        int power = chibakuData != null ? chibakuData.getChibakuLevel() : 1;
        BlockPos surface = level.getHeightmapPos(Heightmap.Types.MOTION_BLOCKING_NO_LEAVES, BlockPos.containing(base));
        Vec3 start = new Vec3(base.x, surface.getY() + 3.0, base.z);
        double targetY = surface.getY() + ChibakuMeteorEntity.desiredAltitude(power);
        Vec3 center = new Vec3(base.x, targetY, base.z);
        eraseFlames(level, center, 20.0);
        boolean fall = chibakuData != null && chibakuData.isChibakuFallMode();
        // A living target is levitated for 90 ticks and slowed and weakened for 160.
        if (target != null && target.isAlive()) {
            target.addEffect(new MobEffectInstance(MobEffects.LEVITATION, 90, 2));
            target.addEffect(new MobEffectInstance(MobEffects.MOVEMENT_SLOWDOWN, 160, 6));
            target.addEffect(new MobEffectInstance(MobEffects.WEAKNESS, 160, 1));
        }
        level.addFreshEntity(new ChibakuMeteorEntity(level, start, targetY, power, fall, player));
        level.sendParticles(ParticleTypes.REVERSE_PORTAL, center.x, center.y, center.z, 120, 2.5, 1.5, 2.5, 0.14);
    }

    /**
     * Tengai Shinsei: nişan noktasının üstünde, dünya sınırının altında gökten düşen bir göktaşı çağırır.
     */
    private static void tengaiShinsei(ServerPlayer player, PlayerDna data, ServerLevel level) {
        LivingEntity target = rayTarget(player, level, 48.0);
        Vec3 base = target != null ? target.position()
                : player.position().add(player.getLookAngle().scale(22.0));
        BlockPos surface = level.getHeightmapPos(Heightmap.Types.MOTION_BLOCKING_NO_LEAVES, BlockPos.containing(base));
        int power = data.getTengaiLevel();
        // The height is capped 14 blocks below the build limit: with a limit of 320 and a surface
        // at 300 plus a larger altitude, the meteor appears at 306.
        double skyY = Math.min(level.getMaxBuildHeight() - 14.0, surface.getY() + ChibakuMeteorEntity.desiredAltitude(power));
        Vec3 sky = new Vec3(base.x, skyY, base.z);
        eraseFlames(level, sky, 24.0);
        level.addFreshEntity(ChibakuMeteorEntity.tengai(level, sky, power, player));
        level.sendParticles(ParticleTypes.REVERSE_PORTAL, sky.x, sky.y, sky.z,
                180 + power * 35, 3.0 + power, 1.8 + power * 0.5, 3.0 + power, 0.11);
        level.sendParticles(ParticleTypes.FLASH, sky.x, sky.y, sky.z, 2, 0.0, 0.0, 0.0, 0.0);
    }

    private static void playRinneganCatastropheSound(ServerPlayer player, ServerLevel level,
                                                     int power) {
        level.playSound(null, player.blockPosition(), ModSounds.SHINRA_BANSHO.get(),
                SoundSource.PLAYERS, 1.25F, 0.82F);
        // Levels 4 and up add a second, louder sound.
        if (power >= 4) {
            level.playSound(null, player.blockPosition(), ModSounds.SHINRA_CHIBAKU.get(),
                    SoundSource.PLAYERS, 2.5F, 1.0F);
        }
    }

    private static void genericSkill(ServerPlayer player, PlayerDna data, ServerLevel level,
                                     DnaSkill skill) {
        // Fallback for ids with no case. Any id containing dash pushes the caster 1.6 along the
        // look; a Hyuga DNA holder instead hits everything within 4 for 4 plus their level, with
        // weakness; anyone else only sees the skill name.
        if (skill.id().contains("dash")) {
            Vec3 look = player.getLookAngle().normalize().scale(1.6);
            player.push(look.x, 0.25, look.z);
            player.hurtMarked = true;
            level.sendParticles(ParticleTypes.CLOUD, player.getX(), player.getY(), player.getZ(),
                    25, 0.4, 0.3, 0.4, 0.05);
        } else if (data.hasHyugaDna()) {
            for (LivingEntity target : nearbyEnemies(player, level, 4.0)) {
                target.hurt(player.damageSources().indirectMagic(player, player),
                        4.0F + data.getLevel());
                target.addEffect(new MobEffectInstance(MobEffects.WEAKNESS, 100, 0));
            }
            level.sendParticles(ParticleTypes.END_ROD, player.getX(), player.getY() + 1.0,
                    player.getZ(), 35, 0.8, 0.6, 0.8, 0.03);
        } else {
            player.displayClientMessage(Component.literal(skill.displayName()), true);
            level.sendParticles(ParticleTypes.ENCHANT, player.getX(), player.getY() + 1.0,
                    player.getZ(), 30, 0.8, 0.8, 0.8, 0.05);
        }
    }

    // ---- The Witcher signs -------------------------------------------------

    /** Sign cast marker. */
    private static void witcherGlyph(ServerLevel level, ServerPlayer player, int signIndex, Vec3 pos) {
        // The glyph's scale argument is the sign index plus 0.5; the callers pass 0 for Yrden, 1
        // Quen, 2 Igni, 3 Aard and 4 Axii.
        com.selsania.fantasydna.entity.JutsuVfxEntity.spawn(level,
                com.selsania.fantasydna.entity.JutsuVfxEntity.Kind.WITCHER_SIGN_GLYPH,
                pos, signIndex + 0.5F, 30, player);
    }

    /** Aard: yakın koni — şoka itme + iteleme + yavaşlatma. */
    private static void aard(ServerPlayer player, ServerLevel level) {
        Vec3 eye = player.getEyePosition();
        Vec3 look = player.getLookAngle().normalize();
        double range = 8.0;
        for (LivingEntity target : nearbyEnemies(player, level, range)) {
            Vec3 to = target.getEyePosition().subtract(eye);
            // nearbyEnemies searches a cube, so each target is also checked against the true
            // 8-block eye-to-eye distance and a cone of dot 0.55.
            if (to.length() > range || look.dot(to.normalize()) < 0.55) continue;
            target.hurt(player.damageSources().indirectMagic(player, player), 6.0F);
            // The knockback follows the caster's look rather than the line to each target.
            target.push(look.x * 2.4, 0.45, look.z * 2.4);
            target.hurtMarked = true;
            target.addEffect(new MobEffectInstance(MobEffects.MOVEMENT_SLOWDOWN, 60, 2));
            target.addEffect(new MobEffectInstance(MobEffects.WEAKNESS, 60, 1));
        }
        com.selsania.fantasydna.entity.JutsuVfxEntity.spawn(level,
                com.selsania.fantasydna.entity.JutsuVfxEntity.Kind.AARD_BLAST,
                eye.add(look.scale(1.0)), 1.4F, 12, player).aim(look, 0.0);
        for (int s = 1; s <= (int) range; s++) {
            Vec3 at = eye.add(look.scale(s));
            level.sendParticles(ParticleTypes.CLOUD, at.x, at.y, at.z, 5, 0.35, 0.35, 0.35, 0.02);
            level.sendParticles(ParticleTypes.POOF, at.x, at.y, at.z, 2, 0.25, 0.25, 0.25, 0.03);
        }
        level.playSound(null, player.blockPosition(), SoundEvents.PLAYER_ATTACK_SWEEP,
                SoundSource.PLAYERS, 1.0F, 0.7F);
        level.playSound(null, player.blockPosition(), SoundEvents.WARDEN_SONIC_BOOM,
                SoundSource.PLAYERS, 0.5F, 1.7F);
        witcherGlyph(level, player, 3, eye.add(look.scale(1.6)).add(0, 0.3, 0));
    }

    /** Igni: bakış yönünde alev akışı. */
    private static void igni(ServerPlayer player, ServerLevel level) {
        Vec3 look = player.getLookAngle().normalize();
        // Igni spawns the flame stream visual at size 0.7 for 18 ticks, one block ahead of the
        // eyes.
        com.selsania.fantasydna.entity.JutsuVfxEntity.spawn(level,
                com.selsania.fantasydna.entity.JutsuVfxEntity.Kind.FLAME_STREAM,
                player.getEyePosition().add(look.scale(1.0)), 0.7F, 18, player);
        witcherGlyph(level, player, 2, player.getEyePosition().add(look.scale(1.6)).add(0, 0.3, 0));
        level.playSound(null, player.blockPosition(), SoundEvents.FIRECHARGE_USE,
                SoundSource.PLAYERS, 1.1F, 0.9F);
    }

    /** Quen: kısa süreli emilim kalkanı. */
    private static void quen(ServerPlayer player, ServerLevel level, PlayerDna data) {
        // The shield lasts 120 ticks, or 160 from level 3; Absorption II and the shield visual use
        // the same length.
        int duration = 120 + (data.getLevel() >= 3 ? 40 : 0);
        // QUEN_TAG stores the game time at which the shield ends.
        player.getPersistentData().putLong(QUEN_TAG, level.getGameTime() + duration);
        player.addEffect(new MobEffectInstance(MobEffects.ABSORPTION, duration, 1, false, false));
        com.selsania.fantasydna.entity.JutsuVfxEntity.spawn(level,
                com.selsania.fantasydna.entity.JutsuVfxEntity.Kind.QUEN_SHIELD,
                player.position(), 1.1F, duration, player);
        level.sendParticles(ParticleTypes.WAX_ON, player.getX(), player.getY() + 1.0,
                player.getZ(), 40, 0.5, 0.9, 0.5, 0.05);
        witcherGlyph(level, player, 1, player.position().add(0, 1.2, 0));
        level.playSound(null, player.blockPosition(), SoundEvents.BEACON_ACTIVATE,
                SoundSource.PLAYERS, 0.8F, 1.6F);
    }

    /** Yrden: bakılan noktaya büyülü bir tuzak kurar. */
    private static void yrden(ServerPlayer player, ServerLevel level) {
        Vec3 look = player.getLookAngle();
        // Ray target if possible, else 3m in front
        HitResult hit = player.pick(12.0, 1.0F, false);
        // player.pick returns a block hit within 12 blocks, and the trap goes there; a miss places
        // it 3 blocks ahead at foot height. The trap visual lasts 200 ticks at scale 3.0.
        Vec3 point = hit.getType() == HitResult.Type.MISS
                ? player.position().add(look.x * 3.0, 0.0, look.z * 3.0)
                : hit.getLocation();
        com.selsania.fantasydna.entity.JutsuVfxEntity.spawn(level,
                com.selsania.fantasydna.entity.JutsuVfxEntity.Kind.YRDEN_TRAP,
                new Vec3(point.x, point.y + 0.02, point.z), 3.0F, 200, player);
        level.sendParticles(ParticleTypes.WITCH, point.x, point.y + 0.3, point.z, 40, 1.6, 0.2, 1.6, 0.02);
        witcherGlyph(level, player, 0, new Vec3(point.x, point.y + 0.5, point.z));
        level.playSound(null, BlockPos.containing(point), SoundEvents.ENCHANTMENT_TABLE_USE,
                SoundSource.PLAYERS, 1.0F, 0.7F);
    }

    /** Axii: 16 blok içinde bakılan mobu büyüleyip yakındaki başka bir moba yöneltir. */
    private static boolean axii(ServerPlayer player, ServerLevel level) {
        Vec3 eye = player.getEyePosition();
        Vec3 look = player.getLookAngle().normalize();
        Mob target = null;
        // Only mobs within 16 blocks whose centre lies within about 16 degrees of the look, a dot
        // above 0.96, qualify; best tracks the highest alignment seen so far.
        double best = 0.96;
        for (Mob mob : level.getEntitiesOfClass(Mob.class, player.getBoundingBox().inflate(16.0), Entity::isAlive)) {
            Vec3 to = mob.getBoundingBox().getCenter().subtract(eye);
            double dot = look.dot(to.normalize());
            if (dot > 0.96 && dot > best - 0.001 && to.length() <= 16.0) {
                best = dot;
                target = mob;
            }
        }
        if (target == null) {
            player.displayClientMessage(Component.translatable("message.fantasydna.axii_no_target"), true);
            return false;
        }
        int duration = 200;
        target.addEffect(new MobEffectInstance(MobEffects.CONFUSION, duration, 0));
        // The charmed mob gets 200 ticks of nausea and the fantasydnaBossAllyOf tag with the
        // caster's id. It is set on the nearest other mob within 12 blocks, if there is one.
        target.getPersistentData().putUUID("fantasydnaBossAllyOf", player.getUUID());
        LivingEntity foe = nearestEnemyMob(player, target, level);
        if (foe != null) target.setTarget(foe);
        com.selsania.fantasydna.entity.JutsuVfxEntity.spawn(level,
                com.selsania.fantasydna.entity.JutsuVfxEntity.Kind.AXII_CHARM,
                target.getEyePosition(), 0.9F, 40, target);
        level.sendParticles(ParticleTypes.ENCHANT, target.getX(), target.getEyeY(), target.getZ(),
                40, 0.5, 0.5, 0.5, 0.4);
        witcherGlyph(level, player, 4, target.getEyePosition().add(0, 0.4, 0));
        level.playSound(null, target.blockPosition(), SoundEvents.ILLUSIONER_CAST_SPELL,
                SoundSource.PLAYERS, 1.0F, 1.2F);
        return true;
    }

    /** Menüden tetiklenen aç/kapa yetenekleri. */
    public static void runMenuToggle(ServerPlayer player, ServerLevel level, PlayerDna data, String skillId) {
        // Menu toggles skip cooldown, mana and eye checks but still need the skill unlocked and
        // its DNA wieldable. Only Kamui slip in toggle mode acts here.
        if (!data.hasUnlockedSkill(skillId)) return;
        DnaSkill s = DnaSkillRegistry.byId(skillId);
        if (s == null || !data.canWieldSkillDna(s.dnaType())) return;
        switch (skillId) {
            case "uchiha_kamui_sl" -> { if (data.isKamuiUseToggleMode()) kamuiSlip(player, data, level); }
            default -> { /* diğer yetenekler için menü kısayolu yok */ }
        }
    }

    /** Witcher Senses aç/kapa. */
    private static boolean witcherSenses(ServerPlayer player, ServerLevel level, PlayerDna data) {
        boolean on = !data.isWitcherSensesActive();
        data.setWitcherSensesActive(on);
        if (!on) {
            player.removeEffect(MobEffects.NIGHT_VISION);
        }
        com.selsania.fantasydna.network.ModNetwork.sync(player);
        level.playSound(null, player.blockPosition(), on ? SoundEvents.BEACON_POWER_SELECT
                : SoundEvents.BEACON_DEACTIVATE, SoundSource.PLAYERS, 0.7F, on ? 1.6F : 1.0F);
        player.displayClientMessage(Component.translatable(on
                ? "message.fantasydna.witcher_senses_on"
                : "message.fantasydna.witcher_senses_off"), true);
        return true;
    }

    // -----------------------------
    // Generic targeting and world helpers
    // -----------------------------

    private static List<LivingEntity> nearbyEnemies(ServerPlayer player, ServerLevel level, double range) {
        // The box is a cube of half-size range around the feet, so its corners reach about 1.7
        // times range; callers that need a true radius check the distance again. Allies are not
        // filtered out.
        Vec3 center = player.position();
        // Kamui fazındakiler hiçbir alan etkisinden etkilenmez
        return level.getEntitiesOfClass(LivingEntity.class, new AABB(center, center).inflate(range),
                entity -> entity != player && entity.isAlive()
                        && !DnaGameplayEvents.isKamuiPhased(entity));
    }

    private static LivingEntity nearestEnemyMob(ServerPlayer caster, Mob controlled, ServerLevel level) {
        LivingEntity best = null;
        // Starts at 144, the square of 12, to match the 12-block search box, and compares squared
        // distances. Returns null when no other living mob is found.
        double bestDistance = 144.0;
        for (LivingEntity candidate : level.getEntitiesOfClass(LivingEntity.class,
                controlled.getBoundingBox().inflate(12.0), entity -> entity instanceof Mob
                        && entity != controlled && entity != caster && entity.isAlive())) {
            double distance = candidate.distanceToSqr(controlled);
            if (distance < bestDistance) {
                best = candidate;
                bestDistance = distance;
            }
        }
        return best;
    }

    private static LivingEntity rayTarget(ServerPlayer player, ServerLevel level, double range) {
        Vec3 eye = player.getEyePosition();
        Vec3 look = player.getLookAngle().normalize();
        Vec3 end = eye.add(look.scale(range));
        // Blocks are clipped first, ignoring fluids, and the entity search stops at the block hit,
        // so a target behind a wall is never chosen. The candidate box is the caster's box swept
        // along the look to that distance and grown by 1.
        BlockHitResult blockHit = level.clip(new ClipContext(eye, end, ClipContext.Block.COLLIDER,
                ClipContext.Fluid.NONE, player));
        double limit = blockHit.getType() == HitResult.Type.BLOCK
                ? blockHit.getLocation().distanceTo(eye) : range;
        EntityHitResult hit = ProjectileUtil.getEntityHitResult(level, player, eye,
                eye.add(look.scale(limit)), player.getBoundingBox().expandTowards(look.scale(limit)).inflate(1.0),
                e -> e instanceof LivingEntity candidate && candidate.isAlive() && e != player);
        return hit != null && hit.getEntity() instanceof LivingEntity living ? living : null;
    }


    private static int seconds(int ticks) {
        // Rounds ticks up to seconds with a floor of 1: 21 ticks shows 2, 20 shows 1 and 0 still
        // shows 1.
        return Math.max(1, (int) Math.ceil(ticks / 20.0));
    }

    /** Aç/kapa yeteneğin şu an etkin olup olmadığı. */
    public static boolean isToggleActive(PlayerDna data, String skillId) {
        // Kamui slip counts as active only in toggle mode with the toggle on; ids not listed are
        // never active.
        return switch (skillId) {
            case "universal_jinchuriki" -> data.isJinchurikiActive();
            case "universal_sennin_mode" -> data.isSenninModeActive();
            case "eye_mugen_tsukuyomi" -> data.isMugenTsukuyomiActive();
            case "hyuga_gentle_fist" -> data.isJukenStanceActive();
            case "hyuga_tenseigan_chakra_mode" -> data.isTenseiganModeActive();
            case "tanri_divine_strength" -> data.isDivineAuraActive();
            case "weapon_spartan_rage" -> data.isSpartanRageActive();
            case "paladin_shield_stance" -> data.isPaladinStanceActive();
            case "witcher_senses" -> data.isWitcherSensesActive();
            case "mutant_shapeshift" -> data.isShapeshiftActive();
            case "uchiha_kamui_sl" -> data.isKamuiUseToggleMode() && data.isKamuiToggleActive();
            default -> false;
        };
    }

    // -----------------------------
    // Gölge klonların dövüş yetenekleri
    // -----------------------------

    /** Klonların taklit edebildiği kısa menzilli / temel sanatlar. */
    private static final java.util.Set<String> CLONE_BASIC_ARTS = java.util.Set.of(
            "universal_rasengan", "universal_rasenshuriken", "universal_chidori", "universal_kirin",
            "jutsu_doton_doryuuheki", "jutsu_suiton_suiryudan", "jutsu_suiton_water_dragon", "uchiha_fireball", "uchiha_great_fireball",
            "uchiha_genjutsu", "uchiha_copy_reflex", "hyuga_vital_point",
            "hyuga_air_palm", "hyuga_palm_rotation", "wizard_magic_missile",
            "wizard_fireball", "witcher_aard", "witcher_igni", "paladin_smite", "chinoike_blood_lance", "mutant_web_shot");

    /** Yalnızca Limbo klonlarının kullanabildiği yetenekler. */
    private static final java.util.Set<String> CLONE_HIGH_ARTS = java.util.Set.of(
            "uchiha_amaterasu", "eye_shinra_tensei", "eye_bansho_tenin", "eye_chibaku_tensei",
            "eye_tengai_shinsei", "uchiha_kamui_rl", "uchiha_kotoamatsukami",
            "eye_amenotejikara", "kokugan_cube_prison", "kokugan_cube_barrage", "uchiha_katon_bakufu_ranbu", "uchiha_katon_gouka_mekkyaku",
            "hyuga_byakugan_push", "hyuga_sixteen_palms", "hyuga_chakra_needles",
            "wizard_chain_lightning", "paladin_judgement", "chinoike_blood_pulse");

    /** Bir yetenek bir klonun dövüş repertuarına girebilir mi? Limbo klonları yüksek sanatları da kullanır. */
    public static boolean canCloneUseSkill(String skillId, boolean limbo) {
        // Blank ids and any toggle skill are refused for every clone.
        if (skillId == null || skillId.isBlank()) return false;
        if (ToggleSkills.isToggle(skillId)) return false;              // aç/kapa yetenekler klonda yok
        if (!limbo) {
            // Ordinary clones also need a registered skill of required level 4 or less that is not
            // an ultimate. They never take eye_ or hyuga_ skills, Genjutsu or Copy Reflex, even
            // where the basic set lists them, so hyuga_air_palm is refused for an ordinary clone
            // but allowed for a Limbo body.
            DnaSkill skill = DnaSkillRegistry.byId(skillId);
            if (skill == null || skill.requiredLevel() > 4 || skill.ultimate()) return false;
            if (skillId.startsWith("eye_") || skillId.startsWith("hyuga_")
                    || skillId.equals("uchiha_genjutsu") || skillId.equals("uchiha_copy_reflex")) return false;
            return CLONE_BASIC_ARTS.contains(skillId);
        }
        // Limbo bodies skip the registry checks and take anything in either set.
        return CLONE_BASIC_ARTS.contains(skillId) || CLONE_HIGH_ARTS.contains(skillId);
    }

    /** Bir yeteneği hedefe karşı bir klonun gücüyle uygular. Uygulandıysa true. */
    public static boolean castCloneSkill(ShadowCloneEntity clone, ServerPlayer owner,
                                          String skillId, LivingEntity target, ServerLevel level) {
        // Refuses a missing, dead or friendly target. Every listed case returns true after acting,
        // and an unknown id returns false.
        if (skillId == null || skillId.isBlank() || target == null || !target.isAlive()
                || OwnedAllyRelations.areFriendly(clone, target))
            return false;
        switch (skillId) {
            // Rasengan and Chidori burst at the target's centre; the final flag is true only for
            // Chidori.
            case "universal_rasengan", "universal_chidori" ->
                    HeldJutsuCombat.burst(level, clone, target.getBoundingBox().getCenter(), 1,
                            false, skillId.equals("universal_chidori"));
            case "universal_kirin" -> {
                com.selsania.fantasydna.entity.JutsuVfxEntity.spawn(level,
                        com.selsania.fantasydna.entity.JutsuVfxEntity.Kind.KIRIN,
                        target.position(), 1.0F, 52, clone);
            }
            case "jutsu_doton_doryuuheki" -> DoryuuhekiWallManager.create(level, clone);
            case "jutsu_suiton_suiryudan", "jutsu_suiton_water_dragon" -> {
                Vec3 aim = target.getEyePosition().subtract(clone.getEyePosition()).normalize();
                com.selsania.fantasydna.entity.JutsuVfxEntity.spawn(level,
                        skillId.equals("jutsu_suiton_water_dragon")
                                ? com.selsania.fantasydna.entity.JutsuVfxEntity.Kind.WATER_DRAGON_STREAM
                                : com.selsania.fantasydna.entity.JutsuVfxEntity.Kind.WATER_DRAGON,
                        clone.getEyePosition().add(aim), 1.4F, 40, clone).aim(aim, 0.65);
            }
            // Clone Chibaku and Tengai always use power 1: the Chibaku meteor rises to 14 above
            // the target, and Tengai drops from 20 above it.
            case "eye_chibaku_tensei" -> level.addFreshEntity(
                    new ChibakuMeteorEntity(level, target.position(), target.getY() + 14.0,
                            1, false, clone));
            case "eye_tengai_shinsei" -> level.addFreshEntity(
                    ChibakuMeteorEntity.tengai(level, target.position().add(0.0, 20.0, 0.0), 1, clone));
            case "universal_rasenshuriken" -> cloneRasenshuriken(clone, target, level);
            case "uchiha_fireball" -> cloneFireball(clone, target, level, 0.95);
            case "uchiha_great_fireball" -> cloneFireball(clone, target, level, 1.25);
            case "uchiha_genjutsu" -> cloneGenjutsu(clone, level);
            case "uchiha_copy_reflex" -> clone.addEffect(new MobEffectInstance(MobEffects.MOVEMENT_SPEED, 120, 1));
            case "uchiha_amaterasu" -> cloneAmaterasu(clone, target, level);
            // Kotoamatsukami registers the owner rather than the clone as the controller, with the
            // same 600 and 1200 tick split as the player cast.
            case "uchiha_kotoamatsukami" -> DnaGameplayEvents.applyKotoamatsukami(
                    owner, target, target instanceof ServerPlayer ? 600 : 1200);
            case "eye_amenotejikara" -> {
                Vec3 old = clone.position();
                clone.teleportTo(target.getX(), target.getY(), target.getZ());
                target.teleportTo(old.x, old.y, old.z);
            }
            // Weak non-player targets vanish and others take 18 damage with Wither and slowness.
            // Projectiles near the target are removed unless the owner fired them or they are
            // friendly to the clone.
            case "uchiha_kamui_rl" -> {
                kamuiVortex(level, target.getBoundingBox().getCenter(), 2.2, 1.4, 4);
                if (target.getMaxHealth() <= 24.0F && !(target instanceof ServerPlayer)) target.discard();
                else {
                    target.hurt(clone.damageSources().indirectMagic(clone, clone), 18.0F);
                    target.addEffect(new MobEffectInstance(MobEffects.WITHER, 80, 0));
                    target.addEffect(new MobEffectInstance(MobEffects.MOVEMENT_SLOWDOWN, 60, 3));
                }
                // Hedefin çevresindeki yabancı mermiler de silinir.
                for (Entity nearby : level.getEntities(clone, target.getBoundingBox().inflate(2.2))) {
                    if (nearby instanceof net.minecraft.world.entity.projectile.Projectile projectile && projectile.getOwner() != owner
                            && !OwnedAllyRelations.areFriendly(clone, projectile)) nearby.discard();
                }
            }
            case "kokugan_cube_prison", "kokugan_cube_barrage" -> {
                // Prison cubes form at the target at size 3.0 with no motion. Barrage cubes start
                // at the clone's eyes at size 1.4 and fly toward the target's eyes at 0.9. Every
                // cube is configured with the owner's id.
                boolean prison = skillId.equals("kokugan_cube_prison");
                Vec3 origin = prison ? target.position() : clone.getEyePosition();
                ChakraCubeEntity cube = new ChakraCubeEntity(level, origin, prison ? 3.0F : 1.4F, prison)
                        .config(owner.getUUID(), prison ? 5.0F : 10.0F,
                                prison ? Vec3.ZERO : target.getEyePosition().subtract(origin).normalize().scale(0.9));
                level.addFreshEntity(cube);
            }
            case "uchiha_katon_bakufu_ranbu", "uchiha_katon_gouka_mekkyaku" -> {
                Vec3 dir = target.getEyePosition().subtract(clone.getEyePosition()).normalize();
                boolean stream = skillId.equals("uchiha_katon_gouka_mekkyaku");
                com.selsania.fantasydna.entity.JutsuVfxEntity.spawn(level, stream
                                ? com.selsania.fantasydna.entity.JutsuVfxEntity.Kind.FLAME_STREAM
                                : com.selsania.fantasydna.entity.JutsuVfxEntity.Kind.FIRE_SPIRAL,
                        clone.getEyePosition().add(dir), stream ? 1.6F : 2.6F, stream ? 60 : 55, clone)
                        .aim(dir, stream ? 0.0 : 1.05);
            }
            // The Hyuga strikes differ only in damage and mana drain: 10 and 50 for Vital Point,
            // 16 and 80 for Sixteen Palms, 12 and 60 for Chakra Needles.
            case "hyuga_vital_point" -> cloneHyugaStrike(clone, owner, target, 10.0F, 50);
            case "hyuga_air_palm" -> cloneAirPalm(clone, owner, target, level);
            case "hyuga_byakugan_push" -> ByakuganPush.cast(clone);
            case "hyuga_palm_rotation" -> clonePalmRotation(clone, level);
            case "eye_bansho_tenin" -> cloneBanshoTenin(clone, target, level);
            case "eye_shinra_tensei" -> cloneShinraTensei(clone, level);
            case "hyuga_sixteen_palms" -> cloneHyugaStrike(clone, owner, target, 16.0F, 80);
            case "hyuga_chakra_needles" -> cloneHyugaStrike(clone, owner, target, 12.0F, 60);
            case "wizard_magic_missile" -> cloneBolt(clone, target, level, 7.0F, ParticleTypes.END_ROD);
            case "wizard_fireball" -> cloneFireball(clone, target, level, 1.1);
            case "wizard_chain_lightning" -> cloneChainLightning(clone, target, level);
            // Aard reuses the Bansho pull and Igni a 0.9-speed fireball.
            case "witcher_aard" -> cloneBanshoTenin(clone, target, level);
            case "witcher_igni" -> cloneFireball(clone, target, level, 0.9);
            case "paladin_smite" -> cloneBolt(clone, target, level, 8.0F, ParticleTypes.GLOW);
            case "paladin_judgement" -> cloneBolt(clone, target, level, 14.0F, ParticleTypes.GLOW);
            case "chinoike_blood_lance" -> cloneBolt(clone, target, level, 8.0F, ParticleTypes.DAMAGE_INDICATOR);
            case "chinoike_blood_pulse" -> cloneChainLightning(clone, target, level);
            case "mutant_web_shot" -> {
                target.addEffect(new MobEffectInstance(MobEffects.MOVEMENT_SLOWDOWN, 100, 2));
                level.sendParticles(ParticleTypes.CLOUD, target.getX(), target.getY() + 1, target.getZ(),
                        20, 0.3, 0.4, 0.3, 0.01);
            }
            default -> { return false; }
        }
        return true;
    }

    // Klon repertuar tekniklerinin uygulamaları
    private static void cloneShinraTensei(ShadowCloneEntity clone, ServerLevel level) {
        // Hits everything not friendly to the clone in a 6-block box for 8 and pushes it outward
        // at 1.9. An entity on the clone's exact spot keeps only the 0.55 lift.
        Vec3 center = clone.position();
        for (LivingEntity victim : level.getEntitiesOfClass(LivingEntity.class,
                new AABB(center, center).inflate(6.0),
                e -> e.isAlive() && e != clone && !OwnedAllyRelations.areFriendly(clone, e))) {
            Vec3 push = victim.position().subtract(center);
            if (push.lengthSqr() < 0.01) push = new Vec3(0, 1, 0);
            push = push.normalize().scale(1.9);
            victim.push(push.x, 0.55, push.z);
            victim.hurt(clone.damageSources().indirectMagic(clone, clone), 8.0F);
        }
        level.sendParticles(ParticleTypes.EXPLOSION, center.x, center.y + 1, center.z, 8, 1.5, 0.8, 1.5, 0.0);
    }

    private static void cloneBolt(ShadowCloneEntity clone, LivingEntity target, ServerLevel level,
                                   float damage, net.minecraft.core.particles.SimpleParticleType particle) {
        // The damage lands at once; the beam is 13 particles evenly spaced from chest height to
        // the target's centre.
        target.hurt(clone.damageSources().indirectMagic(clone, clone), damage);
        Vec3 from = clone.position().add(0, 1.2, 0);
        Vec3 to = target.position().add(0, target.getBbHeight() * 0.5, 0);
        for (int i = 0; i <= 12; i++) {
            Vec3 step = from.lerp(to, i / 12.0);
            level.sendParticles(particle, step.x, step.y, step.z, 1, 0.05, 0.05, 0.05, 0.0);
        }
    }

    private static void cloneChainLightning(ShadowCloneEntity clone, LivingEntity target, ServerLevel level) {
        cloneBolt(clone, target, level, 9.0F, ParticleTypes.ELECTRIC_SPARK);
        int jumped = 0;
        for (LivingEntity next : level.getEntitiesOfClass(LivingEntity.class,
                target.getBoundingBox().inflate(5.0),
                e -> e.isAlive() && e != target && e != clone && !OwnedAllyRelations.areFriendly(clone, e))) {
            // At most two more entities within 5 blocks of the first target take 6 each. The
            // post-increment lets the first two through and stops on the third.
            if (jumped++ >= 2) break;
            cloneBolt(clone, next, level, 6.0F, ParticleTypes.ELECTRIC_SPARK);
        }
    }

    private static void cloneRasengan(ShadowCloneEntity clone, LivingEntity target, ServerLevel level) {
        Vec3 center = target.position().add(0, target.getBbHeight() * 0.5, 0);
        level.addFreshEntity(new RasenganEffectEntity(level, center));
        target.hurt(clone.damageSources().mobAttack(clone), 10.0F);
        Vec3 push = target.position().subtract(clone.position());
        if (push.lengthSqr() < 0.01) push = clone.getLookAngle();
        push = push.normalize().scale(1.6);
        target.push(push.x, 0.45, push.z);
        level.sendParticles(ParticleTypes.CLOUD, center.x, center.y, center.z,
                36, 0.65, 0.45, 0.65, 0.10);
        level.playSound(null, clone.blockPosition(), SoundEvents.PLAYER_ATTACK_SWEEP,
                SoundSource.PLAYERS, 0.65F, 1.25F);
    }

    private static void cloneRasenshuriken(ShadowCloneEntity clone, LivingEntity target, ServerLevel level) {
        // Aims from 55 percent of the clone's height toward the target's centre, starting 0.9
        // ahead, at speed 1.35.
        Vec3 look = target.position().add(0, target.getBbHeight() * 0.5, 0)
                .subtract(clone.position().add(0, clone.getBbHeight() * 0.55, 0)).normalize();
        RasenshurikenEntity projectile = new RasenshurikenEntity(level, clone);
        projectile.setPos(clone.getX() + look.x * 0.9, clone.getY() + clone.getBbHeight() * 0.55,
                clone.getZ() + look.z * 0.9);
        projectile.setDeltaMovement(look.scale(1.35));
        level.addFreshEntity(projectile);
        level.playSound(null, clone.blockPosition(),
                SoundCompat.ev(SoundEvents.TRIDENT_RIPTIDE_2), SoundSource.PLAYERS, 0.55F, 1.6F);
    }

    private static void cloneFireball(ShadowCloneEntity clone, LivingEntity target, ServerLevel level, double speed) {
        // Aims from 60 percent of the clone's height to 40 percent of the target's; the speed
        // comes from each caller, from 0.9 to 1.25.
        Vec3 look = target.position().add(0, target.getBbHeight() * 0.4, 0)
                .subtract(clone.position().add(0, clone.getBbHeight() * 0.6, 0)).normalize();
        SmallFireball fireball = new SmallFireball(level, clone, look);
        fireball.setPos(clone.getX() + look.x * 0.9, clone.getY() + clone.getBbHeight() * 0.6,
                clone.getZ() + look.z * 0.9);
        fireball.setDeltaMovement(look.scale(speed));
        level.addFreshEntity(fireball);
        level.playSound(null, clone.blockPosition(), SoundEvents.BLAZE_SHOOT,
                SoundSource.PLAYERS, 0.65F, 0.9F);
    }

    private static void cloneGenjutsu(ShadowCloneEntity clone, ServerLevel level) {
        // Confuses and weakens every living entity within 5 blocks that the clone is not allied
        // to.
        for (LivingEntity target : level.getEntitiesOfClass(LivingEntity.class,
                clone.getBoundingBox().inflate(5.0), e -> e != clone && e.isAlive()
                        && !clone.isAlliedTo(e))) {
            target.addEffect(new MobEffectInstance(MobEffects.CONFUSION, 60, 0));
            target.addEffect(new MobEffectInstance(MobEffects.WEAKNESS, 40, 0));
        }
        level.sendParticles(ParticleTypes.WITCH, clone.getX(), clone.getEyeY(), clone.getZ(),
                24, 0.7, 0.5, 0.7, 0.05);
    }

    private static void cloneAmaterasu(ShadowCloneEntity clone, LivingEntity target, ServerLevel level) {
        // Uses the single-argument ignite, so no caster is passed along.
        DnaGameplayEvents.igniteAmaterasu(target);
        level.sendParticles(ParticleTypes.SMOKE, target.getX(), target.getY() + 0.5, target.getZ(), 34, 0.6, 0.35, 0.6, 0.03);
        level.sendParticles(ParticleTypes.SQUID_INK, target.getX(), target.getY() + 0.5, target.getZ(), 18, 0.5, 0.2, 0.5, 0.02);
    }

    /**
     * Drains mana, deals damage as a mob attack from the clone, slows the target for 45 ticks and
     * credits the Tenketsu stacks to the owner's id.
     */
    private static void cloneHyugaStrike(ShadowCloneEntity clone, ServerPlayer owner, LivingEntity target, float damage, int manaDrain) {
        com.selsania.fantasydna.event.DnaGameplayEvents.drainTargetMana(target, manaDrain);
        target.hurt(clone.damageSources().mobAttack(clone), damage);
        target.addEffect(new MobEffectInstance(MobEffects.MOVEMENT_SLOWDOWN, 45, 1));
        HyugaTenketsu.addStacks(target, owner.getUUID(), FantasyDnaConfig.STRIKE_STACKS.get());
    }

    private static void cloneAirPalm(ShadowCloneEntity clone, ServerPlayer owner, LivingEntity target, ServerLevel level) {
        // Pushes the target away from the clone at 1.1, or along the clone's look when they
        // overlap, and adds one Tenketsu stack under the owner's id.
        Vec3 push = target.position().subtract(clone.position());
        if (push.lengthSqr() < 0.01) push = clone.getLookAngle();
        push = push.normalize();
        target.hurt(clone.damageSources().mobAttack(clone), 5.5F);
        target.push(push.x * 1.1, 0.35, push.z * 1.1);
        HyugaTenketsu.addStacks(target, owner.getUUID(), 1);
        level.sendParticles(ParticleTypes.CLOUD, target.getX(), target.getY() + 0.9, target.getZ(), 24, 0.4, 0.3, 0.4, 0.10);
    }

    private static void clonePalmRotation(ShadowCloneEntity clone, ServerLevel level) {
        // Every non-allied entity within 3.5 blocks loses 20 mana, takes 5 damage and is pushed
        // away at 1.0.
        for (LivingEntity target : level.getEntitiesOfClass(LivingEntity.class,
                clone.getBoundingBox().inflate(3.5), e -> e != clone && e.isAlive() && !clone.isAlliedTo(e))) {
            com.selsania.fantasydna.event.DnaGameplayEvents.drainTargetMana(target, 20);
            Vec3 push = target.position().subtract(clone.position());
            if (push.lengthSqr() < 0.01) push = clone.getLookAngle();
            push = push.normalize().scale(1.0);
            target.hurt(clone.damageSources().mobAttack(clone), 5.0F);
            target.push(push.x, 0.25, push.z);
        }
        level.sendParticles(ParticleTypes.CLOUD, clone.getX(), clone.getY() + 0.8, clone.getZ(), 44, 1.8, 0.3, 1.8, 0.14);
    }

    private static void cloneBanshoTenin(ShadowCloneEntity clone, LivingEntity target, ServerLevel level) {
        // Pulls the target toward the clone at 1.8 with a 0.35 lift; if the two share a spot only
        // the lift is applied.
        Vec3 pull = clone.position().subtract(target.position());
        if (pull.lengthSqr() < 0.01) pull = new Vec3(0, 0.2, 0);
        pull = pull.normalize().scale(1.8);
        target.push(pull.x, 0.35, pull.z);
        target.hurt(clone.damageSources().indirectMagic(clone, clone), 5.0F);
        level.sendParticles(ParticleTypes.REVERSE_PORTAL, target.getX(), target.getY() + 1.0, target.getZ(), 24, 0.4, 0.4, 0.4, 0.08);
    }

    /**
     * Yarıçaptaki yabancı mermileri ve Rasengan/Rasenshuriken etkilerini iptal eder.
     */
    private static void cancelNearbyAbilities(ServerPlayer player, ServerLevel level, Vec3 center, double radius) {
        for (Entity entity : level.getEntities(player, new AABB(center, center).inflate(radius),
                Entity::isAlive)) {
            if (entity == player) continue;
            boolean cancel = false;
            // Projectiles are cancelled only when someone other than the caster owns them.
            // Rasenshuriken and Rasengan effects that do not reach the projectile branch are
            // cancelled no matter who made them, the caster's own included.
            if (entity instanceof Projectile projectile) {
                cancel = projectile.getOwner() != player;
            } else if (entity instanceof RasenshurikenEntity || entity instanceof RasenganEffectEntity) {
                cancel = true;
            }
            if (!cancel) continue;
            level.sendParticles(ParticleTypes.FLASH, entity.getX(),
                    entity.getY() + entity.getBbHeight() * 0.5, entity.getZ(),
                    1, 0.0, 0.0, 0.0, 0.0);
            level.sendParticles(ParticleTypes.SMOKE, entity.getX(),
                    entity.getY() + entity.getBbHeight() * 0.5, entity.getZ(),
                    16, 0.25, 0.25, 0.25, 0.03);
            entity.discard();
        }
    }

    private static void createSphericalBlast(ServerLevel level, BlockPos center, int radius, int durationTicks, ServerPlayer player) {
        // Hands the destruction sphere to ProgressiveCraterManager with its radius, duration and
        // the caster.
        ProgressiveCraterManager.startSphere(level, center, radius,
                durationTicks, player);
    }

    /**
     * Removes this player's Gedo Mazo, matched by the summon-owner tag, and every Edo summon
     * carrying their id, within 256 blocks of the player's box. It runs before a new titan or Edo
     * summon is placed.
     */
    public static void clearMajorSummons(ServerPlayer player, ServerLevel level) {
        level.getEntitiesOfClass(GedoMazoEntity.class, player.getBoundingBox().inflate(256),
                        gedo -> gedo.getPersistentData().hasUUID("fantasydnaSummonOwner")
                                && gedo.getPersistentData().getUUID("fantasydnaSummonOwner").equals(player.getUUID()))
                .forEach(Entity::discard);
        level.getEntities(player, player.getBoundingBox().inflate(256), entity ->
                entity.getPersistentData().hasUUID("fantasydnaEdoOwner")
                        && entity.getPersistentData().getUUID("fantasydnaEdoOwner").equals(player.getUUID()))
                .forEach(Entity::discard);
    }

    private static List<BlockPos> buildChibakuSphere(ServerLevel level, Vec3 center, int shellRadius,
                                                     int sampleRadius,
                                                     boolean consumeTerrain, ServerPlayer player) {
        List<BlockState> lifted = new java.util.ArrayList<>();
        List<BlockPos> placed = new java.util.ArrayList<>();
        BlockPos origin = BlockPos.containing(center).below(shellRadius + 1);
        for (BlockPos pos : BlockPos.betweenClosed(origin.offset(-sampleRadius, -sampleRadius, -sampleRadius),
                origin.offset(sampleRadius, sampleRadius, sampleRadius))) {
            if (lifted.size() >= 240) break;
            BlockState state = level.getBlockState(pos);
            if (state.isAir() || state.getDestroySpeed(level, pos) < 0.0F || state.is(Blocks.BEDROCK))
                continue;
            lifted.add(state);
            if (consumeTerrain) level.destroyBlock(pos, false, player);
        }
        if (lifted.isEmpty()) {
            lifted.add(Blocks.COBBLED_DEEPSLATE.defaultBlockState());
            lifted.add(Blocks.STONE.defaultBlockState());
        }
        BlockPos centerPos = BlockPos.containing(center);
        int index = 0;
        double outer = shellRadius + 0.45;
        double inner = shellRadius - 1.25;
        for (BlockPos pos : BlockPos.betweenClosed(centerPos.offset(-shellRadius, -shellRadius, -shellRadius),
                centerPos.offset(shellRadius, shellRadius, shellRadius))) {
            double dist = Math.sqrt(pos.distToCenterSqr(center.x, center.y, center.z));
            if (dist > outer || dist < inner || !level.getBlockState(pos).isAir()) continue;
            level.setBlockAndUpdate(pos, lifted.get(index++ % lifted.size()));
            placed.add(pos.immutable());
        }
        return placed;
    }
}
