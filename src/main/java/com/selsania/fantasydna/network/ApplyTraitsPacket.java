/*
 * Sends a player's chosen traits to the server and applies them there. encode writes the set size
 * and then each enum; decode reads them back into an EnumSet. handle runs on the server work queue
 * and works in order. It caps the selection at MAX_TRAITS, checks that every newly added trait's
 * potion is in the inventory, and only then consumes the potions. After that it stores the
 * selection, unlocks each trait's default skills, syncs and reports. basePotion and singleType map
 * each trait to its potion item and to its DnaType.
 */
package com.selsania.fantasydna.network;

import com.selsania.fantasydna.capability.Dna;
import com.selsania.fantasydna.capability.DnaTrait;
import com.selsania.fantasydna.capability.DnaType;
import com.selsania.fantasydna.item.DnaPotionItem;
import com.selsania.fantasydna.platform.NetContext;
import com.selsania.fantasydna.registry.ModItems;

import java.util.EnumSet;
import java.util.Set;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;

/**
 * Client -> server: apply up to three selected traits. Outside creative mode
 * each newly added trait consumes its base DNA potion; the result is synced.
 */
public record ApplyTraitsPacket(EnumSet<DnaTrait> traits) {

    /**
     * The count goes first because decode uses it to know how many enums to read.
     */
    public static void encode(ApplyTraitsPacket msg, FriendlyByteBuf buf) {
        buf.writeVarInt(msg.traits.size());
        for (DnaTrait t : msg.traits) buf.writeEnum(t);
    }

    public static ApplyTraitsPacket decode(FriendlyByteBuf buf) {
        EnumSet<DnaTrait> set = EnumSet.noneOf(DnaTrait.class);
        int n = buf.readVarInt();
        // Duplicate entries collapse in the EnumSet, so a repeated trait gives a smaller set than
        // the count says.
        for (int i = 0; i < n; i++) set.add(buf.readEnum(DnaTrait.class));
        return new ApplyTraitsPacket(set);
    }

    public static void handle(ApplyTraitsPacket msg, NetContext ctx) {
        ServerPlayer player = ctx.sender();
        if (player == null) return;
        ctx.enqueueWork(() -> Dna.get(player).ifPresent(data -> {
            // Never apply more than 3 traits, even if the client (or a tampered
            // packet) sent extras.
            EnumSet<DnaTrait> selected = EnumSet.noneOf(DnaTrait.class);
            // EnumSet iterates in declaration order, so if more than MAX_TRAITS arrive, the
            // earliest-declared traits are kept, not the ones the player picked first.
            for (DnaTrait t : msg.traits) {
                if (selected.size() >= DnaTrait.MAX_TRAITS) break;
                selected.add(t);
            }
            if (selected.isEmpty()) {
                player.displayClientMessage(Component.translatable("message.fantasydna.trait_none"), true);
                return;
            }

            Set<DnaTrait> current = data.getTraits();

            // Adding a trait you don't already carry consumes its base-class
            // potion — not in creative mode.
            if (!player.getAbilities().instabuild) {
                // This first pass only checks. A missing potion for any one new trait aborts
                // before anything is consumed, so a player holding the Uchiha potion but not the
                // Hyuga potion loses neither.
                for (DnaTrait t : selected) {
                    if (current.contains(t)) continue; // already have it — free
                    Item potion = basePotion(t);
                    if (potion == null || !hasItem(player, potion)) {
                        player.displayClientMessage(Component.translatable(
                                "message.fantasydna.trait_missing", t.name()), true);
                        return;
                    }
                }
                for (DnaTrait t : selected) {
                    // The second pass takes one potion for each trait not already carried; hasItem
                    // has confirmed each one exists.
                    if (!current.contains(t)) consumeOne(player, basePotion(t));
                }
            }

            data.setTraits(selected);
            // Grant the default skills of every selected trait.
            for (DnaTrait t : selected) DnaPotionItem.unlockDefaultSkills(data, singleType(t));
            ModNetwork.sync(player);
            // Names come out in declaration order, for example UCHIHA and HYUGA give
            // "UCHIHA+HYUGA".
            String label = String.join("+", selected.stream().map(Enum::name).toList());
            player.displayClientMessage(Component.translatable(
                    "message.fantasydna.trait_applied", label), true);
        }));
    }

    /**
     * A switch expression over an enum with no default must cover every constant, so a new
     * DnaTrait without a case here fails to compile; the same holds for basePotion.
     */
    private static DnaType singleType(DnaTrait t) {
        return switch (t) {
            case TANRI -> DnaType.TANRI;
            case UCHIHA -> DnaType.UCHIHA;
            case HYUGA -> DnaType.HYUGA;
            case CHINOIKE -> DnaType.CHINOIKE;
            case MUTANT -> DnaType.MUTANT;
            case WITCHER -> DnaType.WITCHER;
            case PALADIN -> DnaType.PALADIN;
            case WIZARD -> DnaType.WIZARD;
        };
    }

    private static Item basePotion(DnaTrait trait) {
        return switch (trait) {
            case TANRI -> ModItems.TANRI_DNA_POTION.get();
            case UCHIHA -> ModItems.UCHIHA_DNA_POTION.get();
            case HYUGA -> ModItems.HYUGA_DNA_POTION.get();
            case CHINOIKE -> ModItems.CHINOIKE_DNA_POTION.get();
            case MUTANT -> ModItems.MUTANT_DNA_POTION.get();
            case WITCHER -> ModItems.WITCHER_DNA_POTION.get();
            case PALADIN -> ModItems.PALADIN_DNA_POTION.get();
            case WIZARD -> ModItems.WIZARD_DNA_POTION.get();
        };
    }

    /**
     * Walks every slot index up to getContainerSize and returns on the first stack of the item,
     * whatever its count.
     */
    private static boolean hasItem(ServerPlayer player, Item item) {
        for (int i = 0; i < player.getInventory().getContainerSize(); i++)
            if (player.getInventory().getItem(i).is(item)) return true;
        return false;
    }

    /**
     * Shrinks only the first matching stack, by one; later stacks of the same item are left alone.
     */
    private static void consumeOne(ServerPlayer player, Item item) {
        for (int i = 0; i < player.getInventory().getContainerSize(); i++) {
            ItemStack s = player.getInventory().getItem(i);
            if (s.is(item)) {
                s.shrink(1);
                return;
            }
        }
    }
}
