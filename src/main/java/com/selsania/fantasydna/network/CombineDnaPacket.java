/*
 * Handles a client request to merge two DNA potions into one combined potion on the server. The
 * packet carries only the wanted DnaType, written and read as an enum. The server maps that type
 * to a pair of ingredient items and one output item. Unless the sender's ability flag is set, it
 * checks for and removes one of each ingredient. It then gives the result and sends a status
 * message to the sender.
 */
package com.selsania.fantasydna.network;

import com.selsania.fantasydna.capability.DnaType;
import com.selsania.fantasydna.platform.NetContext;
import com.selsania.fantasydna.registry.ModItems;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;

public record CombineDnaPacket(DnaType result) {
    public static void encode(CombineDnaPacket msg, FriendlyByteBuf buf) {
        buf.m_130068_(msg.result);
    }

    public static CombineDnaPacket decode(FriendlyByteBuf buf) {
        return new CombineDnaPacket(buf.m_130066_(DnaType.class));
    }

    public static void handle(CombineDnaPacket msg, NetContext ctx) {
        ServerPlayer sp = ctx.sender();
        // Without a sending player there is no inventory to use, so the packet is ignored.
        if (sp == null) return;

        Ingredients req = ingredientsFor(msg.result);
        var out = outputFor(msg.result);
        // Any DnaType other than the three combined ones maps to null in both switches and is
        // silently ignored.
        if (req == null || out == null) return;

        if (!sp.m_150110_().f_35937_) {
            // Both items are checked before either is consumed, so a missing item leaves the
            // inventory unchanged.
            if (!hasItem(sp, req.first.get()) || !hasItem(sp, req.second.get())) {
                sp.m_5661_(Component.m_237115_("message.fantasydna.dna_combiner_missing"), true);
                return;
            }
            // consume 1 of each
            consumeOne(sp, req.first.get());
            consumeOne(sp, req.second.get());
        }

        ItemStack result = new ItemStack(out.get());
        // If the stack cannot be added to the inventory, m_36176_ is called with it instead.
        if (!sp.m_150109_().m_36054_(result)) {
            sp.m_36176_(result, false);
        }

        sp.m_5661_(Component.m_237110_("message.fantasydna.dna_combined", msg.result.name()), true);
    }

    private static boolean consumeOne(ServerPlayer sp, Item item) {
        // Scans the slots from index 0 and shrinks only the first matching stack by one.
        for (int i = 0; i < sp.m_150109_().m_6643_(); i++) {
            ItemStack s = sp.m_150109_().m_8020_(i);
            if (s.m_150930_(item)) {
                s.m_41774_(1);
                return true;
            }
        }
        return false;
    }

    private static boolean hasItem(ServerPlayer sp, Item item) {
        for (int i = 0; i < sp.m_150109_().m_6643_(); i++) {
            if (sp.m_150109_().m_8020_(i).m_150930_(item)) return true;
        }
        return false;
    }

    /**
     * This must stay in step with outputFor, since handle needs both to be non-null.
     */
    private static Ingredients ingredientsFor(DnaType result) {
        return switch (result) {
            case TANRI_UCHIHA -> new Ingredients(ModItems.TANRI_DNA_POTION, ModItems.UCHIHA_DNA_POTION);
            case TANRI_HYUGA -> new Ingredients(ModItems.TANRI_DNA_POTION, ModItems.HYUGA_DNA_POTION);
            case UCHIHA_HYUGA -> new Ingredients(ModItems.UCHIHA_DNA_POTION, ModItems.HYUGA_DNA_POTION);
            default -> null;
        };
    }

    private static net.minecraftforge.registries.RegistryObject<Item> outputFor(DnaType result) {
        return switch (result) {
            case TANRI_UCHIHA -> ModItems.TANRI_UCHIHA_DNA_POTION;
            case TANRI_HYUGA -> ModItems.TANRI_HYUGA_DNA_POTION;
            case UCHIHA_HYUGA -> ModItems.UCHIHA_HYUGA_DNA_POTION;
            default -> null;
        };
    }

    private record Ingredients(net.minecraftforge.registries.RegistryObject<Item> first,
                              net.minecraftforge.registries.RegistryObject<Item> second) {}
}
