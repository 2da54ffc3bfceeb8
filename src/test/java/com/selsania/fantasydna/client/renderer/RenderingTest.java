/*
 * Checks that the mod's client drawing produces vertices: one entity of each fantasydna type with
 * a renderer, the held-jutsu visuals, the player layers switched on by DNA state, the raised-arm
 * poses and GeckoLib armour. Each draw goes into a fresh CountingBufferSource and the test
 * compares vertex counts. drawPlayer blanks the player's DNA, applies one change and syncs it, so
 * the client renderer sees exactly that state.
 */
package com.selsania.fantasydna.client.renderer;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.mojang.blaze3d.vertex.PoseStack;
import com.selsania.fantasydna.ModGame;
import com.selsania.fantasydna.bijuu.JinchurikiForm;
import com.selsania.fantasydna.capability.DnaTrait;
import com.selsania.fantasydna.capability.PlayerDna;
import com.selsania.fantasydna.capability.SharinganStage;
import com.selsania.fantasydna.entity.WorthyMjolnirItemEntity;
import com.selsania.fantasydna.network.ModNetwork;
import com.selsania.fantasydna.registry.ModEntities;
import com.selsania.fantasydna.registry.ModItems;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.function.Consumer;

import net.minecraft.client.model.PlayerModel;
import net.minecraft.client.renderer.CountingBufferSource;
import net.minecraft.client.renderer.entity.player.PlayerRenderer;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.item.ItemStack;

import org.junit.jupiter.api.Test;

/** Job 48: the mod's renderers, player layers, held-jutsu visuals and armour draw geometry. */
class RenderingTest extends ModGame {

    @Test
    void everyEntityRendererPlayerLayerJutsuVisualAndArmourDrawsGeometry() {
        freshPlayer();
        // One entity of each of the mod's types in the client level, a few ticks old, drawn by its renderer.
        List<Entity> shown = new ArrayList<>();
        for (Map.Entry<EntityType<?>, ?> entry : mc().getEntityRenderDispatcher().getRenderers().entrySet()) {
            // Only types in the fantasydna namespace are kept, so vanilla renderers in the same
            // map are skipped.
            if (!BuiltInRegistries.ENTITY_TYPE.getKey(entry.getKey()).getNamespace().equals("fantasydna")) continue;
            // The Mjolnir item entity is built through its own constructor with a Mjolnir stack;
            // every other type comes from EntityType.create.
            Entity entity = entry.getKey() == ModEntities.WORTHY_MJOLNIR_ITEM.get()
                    ? new WorthyMjolnirItemEntity(mc().level, 0.5, 64, 3.5, new ItemStack(ModItems.MJOLNIR.get()))
                    : entry.getKey().create(mc().level);
            entity.moveTo(0.5, 64, 3.5, 0, 0);
            mc().level.addFreshEntity(entity);
            shown.add(entity);
        }
        // The count pins the mod's entity types with renderers at 29, so adding or removing one
        // changes it.
        assertEquals(29, shown.size());
        // Ten ticks give each entity some age before it is drawn.
        GAME.tick(10);
        List<String> blank = new ArrayList<>();
        for (Entity entity : shown) {
            CountingBufferSource buffers = new CountingBufferSource();
            // Each entity gets its own counting buffer and full-bright light 0xF000F0, and is
            // drawn three blocks along z from the origin.
            mc().getEntityRenderDispatcher().render(entity, 0, 0, 3, 0, 0, new PoseStack(), buffers, 0xF000F0);
            // Blank types are collected rather than failing at once, so one failed run names every
            // renderer that drew nothing.
            if (buffers.vertexCount() == 0) blank.add(BuiltInRegistries.ENTITY_TYPE.getKey(entity.getType()).toString());
            // Discarded after drawing so it does not stay in the client level.
            entity.discard();
        }
        assertEquals(List.of(), blank);

        // Held Rasengan, Chidori and each Rasenshuriken form.
        for (int kind = 1; kind <= 3; kind++) {
            // Kinds 1 and 2 have one variant and kind 3 has three, giving five draws.
            for (int variant = 0; variant < (kind == 3 ? 3 : 1); variant++) {
                CountingBufferSource buffers = new CountingBufferSource();
                HeldJutsuVisuals.render(kind, 20.0F, new PoseStack(), buffers, variant);
                assertTrue(buffers.vertexCount() > 0, "kind " + kind + " variant " + variant);
            }
        }

        // Each player layer adds to the plain player when its state is on.
        int plain = drawPlayer(d -> { });
        assertTrue(plain > 0);
        assertTrue(drawPlayer(d -> d.setTenseiganModeActive(true)) > plain, "chakra mode");
        assertTrue(drawPlayer(d -> {
            d.sealBijuu(9);
            d.setJinchurikiActive(true);
            d.setJinchurikiForm(JinchurikiForm.CLOAK);
        }) > plain, "jinchuriki cloak");
        assertTrue(drawPlayer(d -> {
            d.setJinchurikiLevel(5);
            d.setThirdEye(SharinganStage.RINNE_SHARINGAN);
        }) > plain, "third eye");
        // The Shinra pose and thunder flight hide the vanilla arms and draw them raised instead.
        PlayerModel<?> model = ((PlayerRenderer) mc().getEntityRenderDispatcher().getRenderer(local())).getModel();
        assertEquals(plain, drawPlayer(d -> d.setShinraAnimationActive(true)));
        // The equal count shows the raised arms replace the vanilla ones vertex for vertex; an
        // xRot of −π points the left arm straight up.
        assertEquals((float) -Math.PI, model.leftArm.xRot, 1.0E-4F);
        local().setItemSlot(EquipmentSlot.MAINHAND, new ItemStack(ModItems.MJOLNIR.get()));
        // The held Mjolnir adds vertices of its own, so flight is compared with a Mjolnir-holding
        // baseline rather than the plain player.
        int holding = drawPlayer(d -> { });
        assertEquals(holding, drawPlayer(d -> {
            d.addTrait(DnaTrait.TANRI);
            d.setLevel(DnaTrait.TANRI, 5);
            d.setMjolnirFlightActive(true);
        }));
        assertEquals(-2.72F, model.rightArm.xRot, 1.0E-4F);
        local().setItemSlot(EquipmentSlot.MAINHAND, ItemStack.EMPTY);

        // Asgard and Hokage armour drawn by their GeckoLib renderers.
        local().setItemSlot(EquipmentSlot.CHEST, new ItemStack(ModItems.ASGARD_GUARD_CHESTPLATE.get()));
        assertTrue(drawPlayer(d -> { }) > plain, "asgard armour");
        local().setItemSlot(EquipmentSlot.CHEST, new ItemStack(ModItems.HOKAGE_CHESTPLATE.get()));
        assertTrue(drawPlayer(d -> { }) > plain, "hokage armour");
        local().setItemSlot(EquipmentSlot.CHEST, ItemStack.EMPTY);
        // Blanks the DNA and syncs it, so the player ends this test with no state set on either
        // side.
        dna().loadNBT(new PlayerDna().saveNBT());
        ModNetwork.sync(player());
    }

    /** Vertices drawn for the local player once the given DNA state reached the client. */
    private static int drawPlayer(Consumer<PlayerDna> state) {
        // Loading a fresh PlayerDna's tag clears every field first, so each call measures one
        // state and not the sum of earlier ones.
        dna().loadNBT(new PlayerDna().saveNBT());
        state.accept(dna());
        // The renderer reads the client copy, so the state is synced before drawing.
        ModNetwork.sync(player());
        CountingBufferSource buffers = new CountingBufferSource();
        mc().getEntityRenderDispatcher().render(local(), 0, 0, 0, 0, 0, new PoseStack(), buffers, 0xF000F0);
        return buffers.vertexCount();
    }
}
