/*
 * Registers packet codecs and handlers with the platform NetworkBridge and offers send helpers on
 * top of it. register wires each packet type to its encode, decode and handle methods, and the
 * trailing boolean marks direction: false for client-to-server, true for server-to-client. The
 * three sync helpers serialize a player's DNA data with saveNBT into a SyncDnaDataPacket tagged
 * with that player's entity id. They differ only in who receives it: the player, the player plus
 * trackers, or one chosen viewer.
 */
package com.selsania.fantasydna.network;

import com.selsania.fantasydna.capability.Dna;
import com.selsania.fantasydna.capability.PlayerDna;
import com.selsania.fantasydna.platform.NetworkBridge;
import com.selsania.fantasydna.platform.PlatformServices;

import net.minecraft.server.level.ServerPlayer;

/**
 * Central packet registry. Each packet is declared to the platform with
 * {@code true} as the last argument for server→client packets.
 */
public final class ModNetwork {
    /**
     * Static-only holder; the private constructor blocks instantiation.
     */
    private ModNetwork() {}

    /**
     * Each line passes the record class, its encode and decode method references, its handle
     * method and the direction flag. Adding a packet means adding a line here with the flag that
     * matches where its handler runs.
     */
    public static void register() {
        NetworkBridge net = PlatformServices.NETWORK;
        net.register(ReleaseJutsuPacket.class, ReleaseJutsuPacket::encode, ReleaseJutsuPacket::decode, ReleaseJutsuPacket::handle, false);
        net.register(SetDnaPacket.class, SetDnaPacket::encode, SetDnaPacket::decode, SetDnaPacket::handle, false);
        net.register(UpgradeSharinganPacket.class, UpgradeSharinganPacket::encode, UpgradeSharinganPacket::decode, UpgradeSharinganPacket::handle, false);
        net.register(SelectSkillPacket.class, SelectSkillPacket::encode, SelectSkillPacket::decode, SelectSkillPacket::handle, false);
        net.register(UseSkillPacket.class, UseSkillPacket::encode, UseSkillPacket::decode, UseSkillPacket::handle, false);
        net.register(ToggleEyePowerPacket.class, ToggleEyePowerPacket::encode, ToggleEyePowerPacket::decode, ToggleEyePowerPacket::handle, false);
        net.register(RecallMjolnirPacket.class, RecallMjolnirPacket::encode, RecallMjolnirPacket::decode, RecallMjolnirPacket::handle, false);
        net.register(BreakBondPacket.class, BreakBondPacket::encode, BreakBondPacket::decode, BreakBondPacket::handle, false);
        net.register(ToggleMjolnirFlightPacket.class, ToggleMjolnirFlightPacket::encode, ToggleMjolnirFlightPacket::decode, ToggleMjolnirFlightPacket::handle, false);
        net.register(SelectUpgradeSkillPacket.class, SelectUpgradeSkillPacket::encode, SelectUpgradeSkillPacket::decode, SelectUpgradeSkillPacket::handle, false);
        net.register(TengaiLevelPacket.class, TengaiLevelPacket::encode, TengaiLevelPacket::decode, TengaiLevelPacket::handle, false);
        net.register(ApplyTraitsPacket.class, ApplyTraitsPacket::encode, ApplyTraitsPacket::decode, ApplyTraitsPacket::handle, false);
        // KamuiModePacket and KamuiCastModePacket both resync only the sender through sync after
        // changing their flag.
        net.register(KamuiModePacket.class, KamuiModePacket::encode, KamuiModePacket::decode, KamuiModePacket::handle, false);
        net.register(EyeTradePacket.class, EyeTradePacket::encode, EyeTradePacket::decode, EyeTradePacket::handle, false);
        net.register(SkillTogglePacket.class, SkillTogglePacket::encode, SkillTogglePacket::decode, SkillTogglePacket::handle, false);
        net.register(UnbindWeaponPacket.class, UnbindWeaponPacket::encode, UnbindWeaponPacket::decode, UnbindWeaponPacket::handle, false);
        net.register(EyeOffsetPacket.class, EyeOffsetPacket::encode, EyeOffsetPacket::decode, EyeOffsetPacket::handle, false);
        net.register(ResetClanLevelPacket.class, ResetClanLevelPacket::encode, ResetClanLevelPacket::decode, ResetClanLevelPacket::handle, false);
        net.register(GedoMazoSummonPacket.class, GedoMazoSummonPacket::encode, GedoMazoSummonPacket::decode, GedoMazoSummonPacket::handle, false);
        // Server-to-client: its handler runs client code through DistExecutor, so it keeps the
        // true flag.
        net.register(OpenJuubiPromptPacket.class, OpenJuubiPromptPacket::encode, OpenJuubiPromptPacket::decode, OpenJuubiPromptPacket::handle, true);
        net.register(KamuiCastModePacket.class, KamuiCastModePacket::encode, KamuiCastModePacket::decode, KamuiCastModePacket::handle, false);
        // GunbaiThrowPacket has no fields; its encode writes nothing and decode builds a fresh
        // record.
        net.register(GunbaiThrowPacket.class, GunbaiThrowPacket::encode, GunbaiThrowPacket::decode, GunbaiThrowPacket::handle, false);
        net.register(SetEyeSlotPacket.class, SetEyeSlotPacket::encode, SetEyeSlotPacket::decode, SetEyeSlotPacket::handle, false);
        net.register(SetThirdEyePacket.class, SetThirdEyePacket::encode, SetThirdEyePacket::decode, SetThirdEyePacket::handle, false);
        net.register(SelectEdoSummonPacket.class, SelectEdoSummonPacket::encode, SelectEdoSummonPacket::decode, SelectEdoSummonPacket::handle, false);
        net.register(SelectSummonPacket.class, SelectSummonPacket::encode, SelectSummonPacket::decode, SelectSummonPacket::handle, false);
        net.register(BijuuControlPacket.class, BijuuControlPacket::encode, BijuuControlPacket::decode, BijuuControlPacket::handle, false);
        net.register(RiddenAttackPacket.class, RiddenAttackPacket::encode, RiddenAttackPacket::decode, RiddenAttackPacket::handle, false);
        net.register(SusanooControlPacket.class, SusanooControlPacket::encode, SusanooControlPacket::decode, SusanooControlPacket::handle, false);
        net.register(ShinraLevelPacket.class, ShinraLevelPacket::encode, ShinraLevelPacket::decode, ShinraLevelPacket::handle, false);
        net.register(ChibakuLevelPacket.class, ChibakuLevelPacket::encode, ChibakuLevelPacket::decode, ChibakuLevelPacket::handle, false);
        net.register(ChibakuModePacket.class, ChibakuModePacket::encode, ChibakuModePacket::decode, ChibakuModePacket::handle, false);
        // Server-to-client carrier for the DNA snapshots that sync, syncTracking and syncTo build.
        net.register(SyncDnaDataPacket.class, SyncDnaDataPacket::encode, SyncDnaDataPacket::decode, SyncDnaDataPacket::handle, true);
        net.register(SetEyeVariantPacket.class, SetEyeVariantPacket::encode, SetEyeVariantPacket::decode, SetEyeVariantPacket::handle, false);
        // JukenActionPacket and PassiveActionPacket each encode a single enum constant that is
        // read back with readEnum.
        net.register(JukenActionPacket.class, JukenActionPacket::encode, JukenActionPacket::decode, JukenActionPacket::handle, false);
        net.register(PassiveActionPacket.class, PassiveActionPacket::encode, PassiveActionPacket::decode, PassiveActionPacket::handle, false);
        net.register(TogglePassivePacket.class, TogglePassivePacket::encode, TogglePassivePacket::decode, TogglePassivePacket::handle, false);
        // Server-to-client like the two other true entries; its handler only acts on the client.
        net.register(OmegaFlashPacket.class, OmegaFlashPacket::encode, OmegaFlashPacket::decode, OmegaFlashPacket::handle, true);
        net.register(ResetProgressPacket.class, ResetProgressPacket::encode, ResetProgressPacket::decode, ResetProgressPacket::handle, false);
        net.register(EyeStylePacket.class, EyeStylePacket::encode, EyeStylePacket::decode, EyeStylePacket::handle, false);
        net.register(ToggleSkillHudPacket.class, ToggleSkillHudPacket::encode, ToggleSkillHudPacket::decode, ToggleSkillHudPacket::handle, false);
        // JutsuOptionsPacket's handler resyncs through syncTracking after changing cast levels, so
        // trackers see the change too.
        net.register(JutsuOptionsPacket.class, JutsuOptionsPacket::encode, JutsuOptionsPacket::decode, JutsuOptionsPacket::handle, false);
    }

    /** Client → server helper. */
    public static void sendToServer(Object packet) { PlatformServices.NETWORK.sendToServer(packet); }

    /** Server → one client helper. */
    public static void sendToPlayer(Object packet, ServerPlayer player) { PlatformServices.NETWORK.sendToPlayer(packet, player); }

    /** Push a player's current DNA state to themselves. */
    public static void sync(ServerPlayer player) {
        // When the player has no DNA data the Optional is empty and nothing is sent; otherwise the
        // full saveNBT snapshot, not a diff, goes to the player alone.
        Dna.get(player).ifPresent(data ->
            PlatformServices.NETWORK.sendToPlayer(new SyncDnaDataPacket(player.getId(), data.saveNBT()), player));
    }

    /**
     * Push a player's DNA state to themselves and everyone currently tracking them.
     */
    public static void syncTracking(ServerPlayer player) {
        // Same empty-data rule as sync, written as an early return instead of ifPresent.
        PlayerDna data = Dna.get(player).orElse(null);
        if (data == null) return;
        // One call reaches the player and each client tracking them; the packet is keyed by the
        // player's entity id so receivers can tell whose data it is.
        PlatformServices.NETWORK.sendToTrackingAndSelf(
            new SyncDnaDataPacket(player.getId(), data.saveNBT()), player);
    }

    /** Push a subject player's DNA state to one specific viewer. */
    public static void syncTo(ServerPlayer subject, ServerPlayer viewer) {
        // The packet carries the subject's id and data but is delivered to the viewer, so one
        // client can receive another player's DNA; nothing is sent if the subject has no data.
        Dna.get(subject).ifPresent(data ->
            PlatformServices.NETWORK.sendToPlayer(new SyncDnaDataPacket(subject.getId(), data.saveNBT()), viewer));
    }
}
