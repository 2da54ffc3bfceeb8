/*
 * Connects the mod's client side to Forge. The nested ModBus class handles registration-time
 * events: key mappings, entity renderers, extra baked models, item model predicates, player render
 * layers, a reload listener and one HUD layer. The outer class reacts to game-bus events on every
 * tick and frame. Each client tick turns key state into packets for the server, predicts some
 * movement locally, and sets glow tags for eye-based vision. Render events adjust the player model
 * before drawing, and the HUD layer paints the skill, Omega and badge panels. Static fields carry
 * edge-detection and timer state from one tick to the next.
 */
package com.selsania.fantasydna.client;

import com.selsania.fantasydna.capability.PlayerDna;
import com.selsania.fantasydna.capability.SharinganStage;
import com.selsania.fantasydna.client.armor.ArmorAwareCapeLayer;
import com.selsania.fantasydna.client.armor.ChakraArmorVisibility;
import com.selsania.fantasydna.client.renderer.AmaterasuFlameRenderer;
import com.selsania.fantasydna.client.renderer.AnimeBossRenderer;
import com.selsania.fantasydna.client.renderer.BijuuMeshRenderer;
import com.selsania.fantasydna.client.renderer.BlackZetsuRenderer;
import com.selsania.fantasydna.client.renderer.ChakraCubeRenderer;
import com.selsania.fantasydna.client.renderer.ChakraModeLayer;
import com.selsania.fantasydna.client.renderer.ChibakuMeteorRenderer;
import com.selsania.fantasydna.client.renderer.ClanMemberRenderer;
import com.selsania.fantasydna.client.renderer.ContractSummonMeshRenderer;
import com.selsania.fantasydna.client.renderer.DimensionNpcRenderer;
import com.selsania.fantasydna.client.renderer.EyeLayerRenderer;
import com.selsania.fantasydna.client.renderer.GedoMazoRenderer;
import com.selsania.fantasydna.client.renderer.JinchurikiAvatarRenderer;
import com.selsania.fantasydna.client.renderer.JinchurikiPlayerOverlayLayer;
import com.selsania.fantasydna.client.renderer.JutsuVfxRenderer;
import com.selsania.fantasydna.client.renderer.KamuiVisionRenderer;
import com.selsania.fantasydna.client.renderer.KamuiVortexRenderer;
import com.selsania.fantasydna.client.renderer.RasenganEffectRenderer;
import com.selsania.fantasydna.client.renderer.RasenshurikenRenderer;
import com.selsania.fantasydna.client.renderer.RogueNinjaRenderer;
import com.selsania.fantasydna.client.renderer.ShadowCloneRenderer;
import com.selsania.fantasydna.client.renderer.ShinraPoseLayer;
import com.selsania.fantasydna.client.renderer.ShinsuSenjuRenderer;
import com.selsania.fantasydna.client.renderer.SpinningHammerRenderer;
import com.selsania.fantasydna.client.renderer.SummoningSealRenderer;
import com.selsania.fantasydna.client.renderer.SusanooMeshRenderer;
import com.selsania.fantasydna.client.renderer.ThirdEyeArt;
import com.selsania.fantasydna.client.renderer.ThirdEyeLayerRenderer;
import com.selsania.fantasydna.client.renderer.ThrownChaosBladeRenderer;
import com.selsania.fantasydna.client.renderer.ThrownDraupnirRenderer;
import com.selsania.fantasydna.client.renderer.ThrownGunbaiRenderer;
import com.selsania.fantasydna.client.renderer.ThrownKunaiRenderer;
import com.selsania.fantasydna.client.renderer.ThrownMjolnirRenderer;
import com.selsania.fantasydna.client.renderer.ThrownNinjaToolRenderer;
import com.selsania.fantasydna.client.renderer.ThrownPoseidonTridentRenderer;
import com.selsania.fantasydna.client.renderer.ThunderFlightArmLayer;
import com.selsania.fantasydna.client.renderer.ThunderFlightPoseLayer;
import com.selsania.fantasydna.client.renderer.WhiteZetsuRenderer;
import com.selsania.fantasydna.client.renderer.WorthyMjolnirItemRenderer;
import com.selsania.fantasydna.client.screen.BijuuStatusScreen;
import com.selsania.fantasydna.client.screen.DnaScreen;
import com.selsania.fantasydna.client.screen.JuubiPromptScreen;
import com.selsania.fantasydna.client.screen.WeaponBondScreen;
import com.selsania.fantasydna.core.Ids;
import com.selsania.fantasydna.dna.DnaSkill;
import com.selsania.fantasydna.dna.DnaSkillRegistry;
import com.selsania.fantasydna.dna.PassiveAbility;
import com.selsania.fantasydna.dna.Passives;
import com.selsania.fantasydna.entity.RasenganEffectEntity;
import com.selsania.fantasydna.entity.RiddenAttacker;
import com.selsania.fantasydna.item.ArmorSetBonuses;
import com.selsania.fantasydna.item.EyeItem;
import com.selsania.fantasydna.item.GunbaiItem;
import com.selsania.fantasydna.item.SamehadaItem;
import com.selsania.fantasydna.network.GunbaiThrowPacket;
import com.selsania.fantasydna.network.JukenActionPacket;
import com.selsania.fantasydna.network.ModNetwork;
import com.selsania.fantasydna.network.PassiveActionPacket;
import com.selsania.fantasydna.network.RecallMjolnirPacket;
import com.selsania.fantasydna.network.RiddenAttackPacket;
import com.selsania.fantasydna.network.ToggleEyePowerPacket;
import com.selsania.fantasydna.network.ToggleMjolnirFlightPacket;
import com.selsania.fantasydna.network.ToggleSkillHudPacket;
import com.selsania.fantasydna.network.UseSkillPacket;
import com.selsania.fantasydna.platform.PlatformServices;
import com.selsania.fantasydna.registry.ModEntities;
import com.selsania.fantasydna.registry.ModItems;
import com.mojang.blaze3d.platform.InputConstants;
import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.math.Axis;

import java.lang.reflect.Field;
import java.util.List;

import net.minecraft.client.KeyMapping;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.model.PlayerModel;
import net.minecraft.client.model.geom.ModelPart;
import net.minecraft.client.player.AbstractClientPlayer;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.client.renderer.entity.EntityRenderers;
import net.minecraft.client.renderer.entity.layers.HumanoidArmorLayer;
import net.minecraft.client.renderer.entity.layers.ItemInHandLayer;
import net.minecraft.client.renderer.entity.layers.RenderLayer;
import net.minecraft.client.renderer.entity.player.PlayerRenderer;
import net.minecraft.client.renderer.item.ItemProperties;
import net.minecraft.client.resources.PlayerSkin;
import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.server.packs.resources.ResourceManagerReloadListener;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.HumanoidArm;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.entity.player.PlayerModelPart;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.client.event.AddGuiOverlayLayersEvent;
import net.minecraftforge.client.event.EntityRenderersEvent;
import net.minecraftforge.client.event.ModelEvent;
import net.minecraftforge.client.event.RegisterClientReloadListenersEvent;
import net.minecraftforge.client.event.RegisterKeyMappingsEvent;
import net.minecraftforge.client.event.RenderArmEvent;
import net.minecraftforge.client.event.RenderHandEvent;
import net.minecraftforge.client.event.RenderNameTagEvent;
import net.minecraftforge.client.event.RenderPlayerEvent;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.event.entity.player.PlayerInteractEvent;
import net.minecraftforge.eventbus.api.Event;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.fml.event.lifecycle.FMLClientSetupEvent;
import org.lwjgl.glfw.GLFW;

/**
 * Client-side input handling (key bindings + per-tick polling of continuous keys)
 * and entity renderer registration.
 */
@Mod.EventBusSubscriber(modid = "fantasydna", value = Dist.CLIENT)
public class ClientEvents {
    /**
     * Ticks left before another ridden-attack packet may be sent. clientTick decrements it once
     * per tick and sets it to 14 after each send, so holding attack while riding sends one packet
     * every 14 ticks.
     */
    private static int susanooAttackDelay;

    /**
     * A key given a GLFW code gets that key as its default binding. DNA_MENU opens a new DnaScreen
     * for each queued press in clientTick.
     */
    public static final KeyMapping DNA_MENU = key("dna_menu", GLFW.GLFW_KEY_O);
    /**
     * InputConstants.UNKNOWN leaves this mapping unbound by default, so it does nothing until a
     * key is assigned. HIDE_EYES and BREAK_BOND work the same way.
     */
    public static final KeyMapping ITEMS_MENU = key("items_menu", InputConstants.UNKNOWN.getValue());
    /**
     * RECALL_MJOLNIR and WEAPON_RECALL both send a RecallMjolnirPacket, so either default key
     * triggers the same server action.
     */
    public static final KeyMapping RECALL_MJOLNIR = key("recall_mjolnir", GLFW.GLFW_KEY_R);
    public static final KeyMapping WEAPON_RECALL = key("weapon_recall", GLFW.GLFW_KEY_G);
    public static final KeyMapping TOGGLE_FLIGHT = key("toggle_flight", GLFW.GLFW_KEY_F);
    /**
     * SKILL_1 to SKILL_4 send UseSkillPacket with slots 0 to 3, and SKILL_TOGGLE sends slot 4. The
     * skill HUD labels these slots Z, X, C, V and N in the same order.
     */
    public static final KeyMapping SKILL_1 = key("skill_1", GLFW.GLFW_KEY_Z);
    public static final KeyMapping SKILL_2 = key("skill_2", GLFW.GLFW_KEY_X);
    public static final KeyMapping SKILL_3 = key("skill_3", GLFW.GLFW_KEY_C);
    public static final KeyMapping SKILL_4 = key("skill_4", GLFW.GLFW_KEY_V);
    public static final KeyMapping SKILL_TOGGLE = key("skill_toggle", GLFW.GLFW_KEY_N);
    /**
     * Sends ToggleEyePowerPacket. The eye-power flag the client later reads through
     * isEyePowerActive gates Byakugan glow, the eye badge and Kamui sight.
     */
    public static final KeyMapping TOGGLE_EYE = key("toggle_eye", GLFW.GLFW_KEY_B);

    public static final KeyMapping HIDE_EYES = key("hide_eyes", InputConstants.UNKNOWN.getValue());
    public static final KeyMapping HIDE_SKILL_HUD = key("hide_skill_hud", GLFW.GLFW_KEY_P);
    /**
     * Extra scale applied on top of HudLayout.scale(), used by the skill HUD only. With a HUD
     * scale of 1.0 the text draws at 0.75 size, and the anchor works in a screen 1/0.75 times
     * larger.
     */
    private static final float TEXT_SCALE = 0.75F;
    /**
     * Width, in unscaled pixels, that the skill panel reserves when HudLayout.anchor places it in
     * a corner. The text itself is not clipped to this width.
     */
    private static final int PANEL_W = 150;

    public static final KeyMapping BREAK_BOND = key("break_bond", InputConstants.UNKNOWN.getValue());

    /**
     * Reflection cache for setVanillaCapeVisible. It is null until first use, then holds the
     * matching PlayerModel fields, or an empty array once a lookup or a write has thrown.
     */
    private static Field[] capeParts;

    /**
     * Key state from the previous tick, stored at the end of tickPassiveInput. A "pressed" edge is
     * a key that is down now and was up then. climbSent records whether the server was last sent
     * CLIMB_START.
     */
    private static boolean jumpHeld, sneakHeld, climbSent;
    /**
     * dashArmed, doubleJumpUsed and airborneTicks are reset on every grounded tick in
     * tickPassiveInput. airborneTicks counts consecutive ticks off the ground.
     */
    private static boolean dashArmed;
    private static boolean doubleJumpUsed;
    private static int airborneTicks;
    /**
     * airborneTicks reaches 1 on the first tick off the ground, so jump presses during the first
     * four airborne ticks never trigger a double jump.
     */
    private static final int DOUBLE_JUMP_DELAY = 5;
    /**
     * Ticks left in the Omega flash. flashOmega sets it to 50, clientTick counts it down, and
     * renderOmegaFlash draws nothing once it reaches zero.
     */
    private static int omegaFlashTicks;

    /**
     * Builds a keyboard mapping whose translation key is "key.fantasydna." plus the name, for
     * example "key.fantasydna.skill_1". All mappings share the "key.categories.fantasydna"
     * category in the controls screen.
     */
    private static KeyMapping key(String name, int glfwKey) {
        return new KeyMapping("key.fantasydna." + name, InputConstants.Type.KEYSYM, glfwKey,
                "key.categories.fantasydna");
    }

    /**
     * Handlers on the mod event bus for registration-time events. Everything they register is
     * later read by the game-bus handlers and renderers of the outer class.
     */
    @Mod.EventBusSubscriber(modid = "fantasydna", value = Dist.CLIENT, bus = Mod.EventBusSubscriber.Bus.MOD)
    public static class ModBus {
        /**
         * Registers a reload listener, so every resource reload empties the cache held by
         * ThirdEyeArt.
         */
        @SubscribeEvent
        public static void clearThirdEyeCache(RegisterClientReloadListenersEvent event) {
            event.registerReloadListener((ResourceManagerReloadListener) manager -> ThirdEyeArt.clearCache());
        }

        /**
         * Adds a single overlay layer under the id Ids.mod("hud"). The lambda ignores the frame
         * delta, and paintHud draws all three HUD parts inside that one layer.
         */
        @SubscribeEvent
        public static void addHudLayer(AddGuiOverlayLayersEvent event) {
            event.getLayeredDraw().add(
                    Ids.mod("hud"), (g, delta) -> paintHud(g));
        }

        /**
         * A KeyMapping must be registered here before it shows in the controls screen and receives
         * input. A mapping left out would never report clicks to clientTick.
         */
        @SubscribeEvent
        public static void registerKeys(RegisterKeyMappingsEvent event) {
            event.register(DNA_MENU);
            event.register(ITEMS_MENU);
            event.register(RECALL_MJOLNIR);
            event.register(WEAPON_RECALL);
            event.register(TOGGLE_FLIGHT);
            event.register(SKILL_1);
            event.register(SKILL_2);
            event.register(SKILL_3);
            event.register(SKILL_4);
            event.register(SKILL_TOGGLE);
            event.register(TOGGLE_EYE);
            event.register(HIDE_EYES);
            event.register(HIDE_SKILL_HUD);
            event.register(BREAK_BOND);

            // Entity renderer factories are registered in the same handler. Each call pairs one
            // mod entity type with the constructor used to build its renderer.
            EntityRenderers.register(ModEntities.THROWN_POSEIDON_TRIDENT.get(), ThrownPoseidonTridentRenderer::new);
            EntityRenderers.register(ModEntities.KAMUI_VORTEX.get(), KamuiVortexRenderer::new);
            EntityRenderers.register(ModEntities.JUTSU_VFX.get(), JutsuVfxRenderer::new);
            EntityRenderers.register(ModEntities.RASENGAN_EFFECT.get(), RasenganEffectRenderer::new);
            EntityRenderers.register(ModEntities.RASENSHURIKEN.get(), RasenshurikenRenderer::new);
            EntityRenderers.register(ModEntities.SHADOW_CLONE.get(), ShadowCloneRenderer::new);
            EntityRenderers.register(ModEntities.CONTRACT_SUMMON.get(), ContractSummonMeshRenderer::new);
            EntityRenderers.register(ModEntities.SUMMONING_SEAL.get(), SummoningSealRenderer::new);
            EntityRenderers.register(ModEntities.ROGUE_NINJA.get(), RogueNinjaRenderer::new);
            EntityRenderers.register(ModEntities.WHITE_ZETSU.get(), WhiteZetsuRenderer::new);
            EntityRenderers.register(ModEntities.BLACK_ZETSU.get(), BlackZetsuRenderer::new);
            EntityRenderers.register(ModEntities.CLAN_MEMBER.get(), ClanMemberRenderer::new);
            EntityRenderers.register(ModEntities.ANIME_BOSS.get(), AnimeBossRenderer::new);
            EntityRenderers.register(ModEntities.DIMENSION_NPC.get(), DimensionNpcRenderer::new);
            EntityRenderers.register(ModEntities.THROWN_MJOLNIR.get(), ThrownMjolnirRenderer::new);
            EntityRenderers.register(ModEntities.THROWN_KUNAI.get(), ThrownKunaiRenderer::new);
            EntityRenderers.register(ModEntities.THROWN_NINJA_TOOL.get(), ThrownNinjaToolRenderer::new);
            EntityRenderers.register(ModEntities.THROWN_DRAUPNIR.get(), ThrownDraupnirRenderer::new);
            EntityRenderers.register(ModEntities.THROWN_CHAOS_BLADE.get(), ThrownChaosBladeRenderer::new);
            EntityRenderers.register(ModEntities.THROWN_GUNBAI.get(), ThrownGunbaiRenderer::new);
            EntityRenderers.register(ModEntities.WORTHY_MJOLNIR_ITEM.get(), WorthyMjolnirItemRenderer::new);
            EntityRenderers.register(ModEntities.BIJUU.get(), BijuuMeshRenderer::new);
            EntityRenderers.register(ModEntities.GEDO_MAZO.get(), GedoMazoRenderer::new);
            EntityRenderers.register(ModEntities.SUSANOO_AVATAR.get(), SusanooMeshRenderer::new);
            EntityRenderers.register(ModEntities.SHINSU_SENJU.get(), ShinsuSenjuRenderer::new);
            EntityRenderers.register(ModEntities.CHAKRA_CUBE.get(), ChakraCubeRenderer::new);
            EntityRenderers.register(ModEntities.AMATERASU_FLAME.get(), AmaterasuFlameRenderer::new);
            EntityRenderers.register(ModEntities.CHIBAKU_METEOR.get(), ChibakuMeteorRenderer::new);
            EntityRenderers.register(ModEntities.JINCHURIKI_AVATAR.get(), JinchurikiAvatarRenderer::new);
        }

        @SubscribeEvent
        public static void registerBijuuModels(ModelEvent.RegisterAdditional event) {
            // These extra models are registered by name so they get baked even though no item
            // refers to them. Each of the three hammer names gets an "_inhand" model, for example
            // "mjolnir_inhand".
            for (String hammer : new String[]{"mjolnir", "mjolnir_gow", "stormbreaker"}) {
                event.register(PlatformServices.render().inventoryModel("fantasydna", hammer + "_inhand"));
            }
            // Susanoo forms 1 to 5 each get FRAMES animation frames, for example
            // "susanoo_form3_anim_f0". Forms from FIRST_FLYING_FORM upward also get a matching
            // "_fly_f" frame set of the same length.
            for (int form = 1; form <= 5; form++) {
                for (int f = 0; f < SusanooMeshRenderer.FRAMES; f++) {
                    event.register(PlatformServices.render()
                            .inventoryModel("fantasydna", "susanoo_form" + form + "_anim_f" + f));
                    if (form >= SusanooMeshRenderer.FIRST_FLYING_FORM) {
                        event.register(PlatformServices.render()
                                .inventoryModel("fantasydna", "susanoo_form" + form + "_fly_f" + f));
                    }
                }
            }
            // One frame set is registered per contract summon id and per animated bijuu id. Bijuu
            // frame counts come from walkFrames(id), so different bijuu can register different
            // numbers of frames.
            for (String id : ContractSummonMeshRenderer.SUMMON_IDS) {
                for (int f = 0; f < ContractSummonMeshRenderer.FRAMES; f++) {
                    event.register(PlatformServices.render()
                            .inventoryModel("fantasydna", "summon_" + id + "_anim_f" + f));
                }
            }
            for (String id : BijuuMeshRenderer.ANIMATED_IDS) {
                for (int f = 0; f < BijuuMeshRenderer.walkFrames(id); f++) {
                    event.register(PlatformServices.render()
                            .inventoryModel("fantasydna", "bijuu_" + id + "_anim_f" + f));
                }
            }
            // Gedo Mazo registers a fixed six frames, "gedo_mazo_anim_f0" to "gedo_mazo_anim_f5",
            // while Shinsu Senju uses its renderer's FRAMES constant.
            for (int f = 0; f < 6; f++) {
                event.register(PlatformServices.render()
                        .inventoryModel("fantasydna", "gedo_mazo_anim_f" + f));
            }
            for (int f = 0; f < ShinsuSenjuRenderer.FRAMES; f++) {
                event.register(PlatformServices.render()
                        .inventoryModel("fantasydna", "shinsu_senju_anim_f" + f));
            }
            // Two single models with no animation frames.
            event.register(PlatformServices.render()
                    .inventoryModel("fantasydna", "kokugan_cube"));
            event.register(PlatformServices.render().inventoryModel("fantasydna", "draupnir_lance"));
        }

        @SubscribeEvent
        public static void clientSetup(FMLClientSetupEvent event) {
            // enqueueWork defers these ItemProperties registrations to the main thread, after the
            // parallel setup phase, instead of running them on the setup worker.
            event.enqueueWork(() -> {
                // Eye model switches with the stored stage; Samehada model with its awakened flag.
                ItemProperties.register(ModItems.EYE.get(), Ids.mod("eye_stage"),
                        (stack, level, entity, seed) -> eyeStagePredicate(EyeItem.getStage(stack)));
                // Returns exactly 0 or 1, so any override threshold above 0 and at most 1 selects
                // the awakened model.
                ItemProperties.register(ModItems.SAMEHADA.get(), Ids.mod("mana_awakened"),
                        (stack, level, entity, seed) -> SamehadaItem.isAwakened(stack) ? 1.0F : 0.0F);
                // chaos_spin cycles only while the stack is actually being used. It stays at 0
                // when there is no entity, the entity is not using an item, or the used item is a
                // different stack.
                ItemProperties.register(ModItems.BLADE_OF_CHAOS.get(), Ids.mod("chaos_spin"),
                        (stack, level, entity, seed) -> {
                            // getUseItem() != stack compares object identity, so only the exact
                            // stack in use animates, not an equal copy held elsewhere.
                            if (entity == null || !entity.isUsingItem() || entity.getUseItem() != stack) {
                                return 0.0F;
                            }
                            // Cycles every 8 ticks in steps of 0.125 from 0 to 0.875. For example,
                            // tickCount 13 gives 13 % 8 / 8 = 0.625.
                            return (entity.tickCount % 8) / 8.0F;
                        });
            });
        }

        @SubscribeEvent
        public static void addPlayerLayers(EntityRenderersEvent.AddLayers event) {
            // Runs once per player skin model. Renderers that are not a PlayerRenderer are
            // skipped, and ChakraModeLayer receives true only for the skin whose name is "slim",
            // ignoring case.
            for (PlayerSkin.Model skin : event.getSkins()) {
                var renderer = event.getPlayerSkin(skin);
                if (renderer instanceof PlayerRenderer player) {
                    ArmorAwareCapeLayer.install(player);
                    player.addLayer(new ChakraModeLayer<>(player, skin.toString().equalsIgnoreCase("slim")));
                    player.addLayer(new EyeLayerRenderer(player));
                    player.addLayer(new ThirdEyeLayerRenderer(player));
                    player.addLayer(new JinchurikiPlayerOverlayLayer(player));
                    // addLayer appends to the end of the list, so each pose layer is added first
                    // and then moved by reflection. After the three moves, the flight arm layer is
                    // first in the list. The Shinra pose layer is directly followed by the flight
                    // pose layer, and both sit just before the first held-item or armor layer.
                    // Layers render in list order.
                    ShinraPoseLayer shinraPose = new ShinraPoseLayer(player);
                    player.addLayer(shinraPose);
                    moveBeforeHeldItemLayer(player, shinraPose);
                    ThunderFlightArmLayer flightArm = new ThunderFlightArmLayer(player);
                    player.addLayer(flightArm);
                    moveToFront(player, flightArm);
                    ThunderFlightPoseLayer flightPose = new ThunderFlightPoseLayer(player);
                    player.addLayer(flightPose);
                    moveBeforeHeldItemLayer(player, flightPose);
                    ChakraArmorVisibility.install(player);
                }
            }
        }

        /**
         * Moves the layer to index 0 of the renderer's layer list, so it renders before every
         * other layer. The list is found by walking the renderer's class and its superclasses for
         * List-typed fields that contain the layer; the first match wins. Reflection and access
         * errors are swallowed and the next field is tried. If nothing matches, the layer stays
         * where addLayer put it, at the end.
         */
        private static void moveToFront(PlayerRenderer renderer, RenderLayer<?, ?> poseLayer) {
            for (Class<?> type = renderer.getClass(); type != null; type = type.getSuperclass()) {
                for (Field field : type.getDeclaredFields()) {
                    if (!List.class.isAssignableFrom(field.getType())) {
                        continue;
                    }
                    try {
                        field.setAccessible(true);
                        Object value = field.get(renderer);
                        // Uses a raw List so the layer can be removed and re-added without
                        // matching the field's generic type.
                        if (value instanceof List layers && layers.contains(poseLayer)) {
                            layers.remove(poseLayer);
                            layers.add(0, poseLayer);
                            return;
                        }
                    } catch (ReflectiveOperationException | RuntimeException ignored) {
                    }
                }
            }
        }
        /**
         * The layer was just appended, so it sits after any held-item or armor layer. Removing it
         * therefore does not shift heldIndex, and the insert lands right before that layer. If
         * neither kind of layer is present, the layer stays last.
         */
        private static void moveBeforeHeldItemLayer(
                        PlayerRenderer renderer,
                        RenderLayer<?, ?> poseLayer
        ) {
            // Moves the layer to just before the first held-item or armor layer in the
            // renderer's layer list.
            for (Class<?> type = renderer.getClass();
                 type != null;
                 type = type.getSuperclass()) {

                for (Field field : type.getDeclaredFields()) {

                    if (!List.class.isAssignableFrom(field.getType())) {
                        continue;
                    }

                    try {

                        field.setAccessible(true);

                        Object value = field.get(renderer);

                        if (!(value instanceof List layers)) {
                            continue;
                        }

                        // Only the List field that already holds the layer is treated as the layer
                        // list; any other List field is skipped.
                        if (!layers.contains(poseLayer)) {
                            continue;
                        }

                        int heldIndex = -1;

                        // Scans from index 0, so heldIndex is whichever of the two layer kinds
                        // comes first. For example, an armor layer at index 2 ahead of a held-item
                        // layer at index 5 gives 2.
                        for (int i = 0; i < layers.size(); i++) {

                            if (layers.get(i) instanceof ItemInHandLayer<?, ?>
                                    || layers.get(i) instanceof HumanoidArmorLayer<?, ?, ?>) {

                                heldIndex = i;
                                break;
                            }
                        }

                        if (heldIndex >= 0) {

                            layers.remove(poseLayer);

                            layers.add(
                                    heldIndex,
                                    poseLayer
                            );
                        }

                        // Returns after the first list that holds the layer, even when no target
                        // layer was found, so no other field is searched.
                        return;

                    } catch (ReflectiveOperationException |
                             RuntimeException ignored) {
                    }
                }
            }
        }

        /**
         * Maps each eye stage to its own ascending number for the "eye_stage" item property, so
         * each stage can have its own model override. NORMAL uses 0.5, which keeps it apart from
         * the 0.0 default and from TOMOE_1 at 1.0. The default covers NONE and any stage not
         * listed.
         */
        private static float eyeStagePredicate(SharinganStage stage) {
            return switch (stage) {
                case NORMAL -> 0.5F;
                case TOMOE_1 -> 1.0F;
                case TOMOE_2 -> 2.0F;
                case TOMOE_3 -> 3.0F;
                case MANGEKYO -> 4.0F;
                case EMS -> 5.0F;
                case BYAKUGAN -> 6.0F;
                case RINNEGAN -> 7.0F;
                case SIX_TOMOE_RINNEGAN -> 8.0F;
                case JOGAN -> 9.0F;
                case RINNE_SHARINGAN -> 10.0F;
                case TENSEIGAN -> 11.0F;
                case KOKUGAN -> 12.0F;
                case KETSURGIYAN_BASIC -> 13.0F;
                case KETSURGIYAN -> 14.0F;
                case KETSURGIYAN_ETERNAL -> 15.0F;
                case KETSURGIYAN_RINNE -> 16.0F;
                case WITCHER_CAT_EYE -> 17.0F;
                case SAURON_EYE -> 18.0F;
                default -> 0.0F;
            };
        }
    }

    /**
     * Sets the client-side glow tag on other living entities every tick. An entity glows if it has
     * the Glowing effect, or if active Byakugan sight reaches it and it is not hiding, or if the
     * exact Witcher cat eye is active, it is a Mob, and it is within 24 blocks (576 squared).
     * Byakugan uses the PvP range for players and the PvE range for everything else. Both ranges
     * are 0 when there is no DNA data. The Glowing effect is part of the check because the tag
     * written here would otherwise switch that glow off.
     */
    private static void tickByakuganSight(Minecraft mc) {
        if (mc.player == null || mc.level == null) {
            return;
        }
        PlayerDna data = ClientDnaData.get();
        boolean sight = data != null && data.isEyePowerActive()
                && data.hasEye(com.selsania.fantasydna.capability.SharinganStage.BYAKUGAN);
        // Witcher cat eye has its own override — it sees Mobs, not Players.
        boolean witcherSight = data != null && data.isEyePowerActive()
                && data.hasEyeExactly(com.selsania.fantasydna.capability.SharinganStage.WITCHER_CAT_EYE);
        float pveRange = data == null ? 0 : data.getVisionRangePve();
        float pvpRange = data == null ? 0 : data.getVisionRangePvp();
        for (Entity entity : mc.level.entitiesForRendering()) {
            // The local player and non-living entities are skipped, so their glow tag is left as
            // it is.
            if (entity == mc.player || !(entity instanceof LivingEntity)) {
                continue;
            }
            boolean byakuganGlow = sight
                    && !isHiddenFromByakugan(entity)
                    && entity.distanceToSqr(mc.player) <= sqr(entity instanceof Player ? pvpRange : pveRange);
            boolean witcherGlow = witcherSight
                    && entity instanceof Mob
                    && entity.distanceToSqr(mc.player) <= 24 * 24;
            boolean effectGlow = entity instanceof LivingEntity living
                    && living.hasEffect(MobEffects.GLOWING);
            boolean shouldGlow = effectGlow || byakuganGlow || witcherGlow;
            // Writes only when the tag differs, so an entity already in the wanted state is not
            // touched.
            if (entity.hasGlowingTag() != shouldGlow) {
                entity.setGlowingTag(shouldGlow);
            }
        }
    }

    /**
     * Widens to double before multiplying, so the result compares directly with distanceToSqr. For
     * example, a range of 30 gives 900.0.
     */
    private static double sqr(float value) {
        return (double) value * value;
    }

    /**
     * A player hides from Byakugan only while crouching and nearly still. A squared speed below
     * 0.0001 means less than 0.01 blocks per tick.
     */
    private static boolean isHiddenFromByakugan(Entity entity) {
        return entity instanceof Player other
                && other.isCrouching()
                && other.getDeltaMovement().lengthSqr() < 0.0001D;
    }

    /**
     * Handles only the END phase, so every step below runs once per client tick. Queued key clicks
     * are drained after the continuous inputs.
     */
    @SubscribeEvent
    public static void clientTick(TickEvent.ClientTickEvent event) {
        if (event.phase != TickEvent.Phase.END) return;
        Minecraft mc = Minecraft.getInstance();

        // Omega icon fades out on its own tick, whatever screen is open.
        tickByakuganSight(mc);
        if (omegaFlashTicks > 0) omegaFlashTicks--;

        if (susanooAttackDelay > 0) susanooAttackDelay--;
        // While riding a RiddenAttacker, simply holding the attack key sends RiddenAttackPacket,
        // rate-limited by susanooAttackDelay; no fresh click is needed.
        if (mc.player != null
                && mc.player.getVehicle() instanceof RiddenAttacker
                && mc.options.keyAttack.isDown()
                && susanooAttackDelay == 0) {
            ModNetwork.sendToServer(new RiddenAttackPacket());
            susanooAttackDelay = 14;
        }
        // These two run even while a screen is open. Each checks mc.screen itself and, when a
        // screen is open, tells the server to stop any rotation or climb it last started.
        tickJukenStance(mc);
        tickPassiveInput(mc);

        while (DNA_MENU.consumeClick()) mc.setScreen(new DnaScreen());
        while (ITEMS_MENU.consumeClick()) mc.setScreen(new WeaponBondScreen());
        while (RECALL_MJOLNIR.consumeClick()) ModNetwork.sendToServer(new RecallMjolnirPacket());
        while (WEAPON_RECALL.consumeClick()) ModNetwork.sendToServer(new RecallMjolnirPacket());
        while (TOGGLE_FLIGHT.consumeClick()) ModNetwork.sendToServer(new ToggleMjolnirFlightPacket());
        while (SKILL_1.consumeClick()) ModNetwork.sendToServer(new UseSkillPacket(0));
        while (SKILL_2.consumeClick()) ModNetwork.sendToServer(new UseSkillPacket(1));
        while (SKILL_3.consumeClick()) ModNetwork.sendToServer(new UseSkillPacket(2));
        while (SKILL_4.consumeClick()) ModNetwork.sendToServer(new UseSkillPacket(3));
        while (SKILL_TOGGLE.consumeClick()) ModNetwork.sendToServer(new UseSkillPacket(4));
        while (TOGGLE_EYE.consumeClick()) ModNetwork.sendToServer(new ToggleEyePowerPacket());
        // consumeClick returns true once per queued press, so each loop handles every press made
        // since the last tick. willShow is read before sending because the packet does not change
        // the local flag here. The action-bar message therefore shows the inverted current value.
        while (HIDE_SKILL_HUD.consumeClick()) {
            boolean willShow = !ClientDnaData.get().isSkillHudVisible();
            ModNetwork.sendToServer(new ToggleSkillHudPacket());
            if (mc.player != null) {
                mc.player.displayClientMessage(Component.literal(
                        willShow ? "Skill paneli: AÇIK" : "Skill paneli: GİZLİ"), true);
            }
        }
        // Opens the bijuu status screen.
        while (BREAK_BOND.consumeClick()) mc.setScreen(new BijuuStatusScreen());
        // HIDE_EYES only flips the local ClientEyeSettings flag and sends nothing to the server.
        // The action-bar message reports the flag's new value.
        while (HIDE_EYES.consumeClick()) {
            ClientEyeSettings.hideEyes = !ClientEyeSettings.hideEyes;
            if (mc.player != null) {
                mc.player.displayClientMessage(Component.literal(
                        ClientEyeSettings.hideEyes ? "Göz overlay: KAPALI" : "Göz overlay: AÇIK"), true);
            }
        }
    }

    // === In-world HUD ===
    // Everything here paints as one HUD layer.

    private static void paintHud(GuiGraphics g) {
        // All three parts are drawn in this order inside the single layer. The Omega flash paints
        // over the skill panel, and the badges paint over both wherever they overlap.
        renderSkillHud(g);
        renderOmegaFlash(g);
        renderBadges(g);
    }

    // === Activation badges ===
    // Eyes while a dojutsu or sage mode is active, the bijuu icon while jinchuriki mode
    // is active; placed at the configured HUD corner with the HUD opacity.

    private static void renderBadges(GuiGraphics g) {
        // Nothing draws while the GUI is hidden, while the eye corner is set to invisible, or when
        // none of eye power, sage mode and jinchuriki mode is active.
        Minecraft mc = Minecraft.getInstance();
        if (mc.player == null || mc.options.hideGui) {
            return;
        }
        com.selsania.fantasydna.config.HudCorner corner = HudLayout.eyeCorner();
        if (!corner.visible()) {
            return;
        }
        PlayerDna d = ClientDnaData.get();
        boolean sage = d.isSenninModeActive();
        boolean open = d.isEyePowerActive();
        boolean wearsThird = d.getThirdEye() != com.selsania.fantasydna.capability.SharinganStage.NONE;
        boolean beast = d.isJinchurikiActive();
        if (!open && !sage && !beast) {
            return;
        }

        int cell = 26;   // panel pikseli
        int gap = 2;
        // DNA paneli (göz + beast) + gerekirse 3. göz satırı.
        boolean showEyes = open || sage;
        if (!showEyes && !beast) {
            return;
        }
        // Layout is in unscaled pixels. Two eye cells plus a gap make 54 wide. A worn third eye
        // adds a row above the pair, making the eye block 54 tall instead of 26. The beast icon
        // adds a gap and one cell to the right, so eyes plus third eye plus beast give w = 82 and
        // h = 54.
        int eyesW = showEyes ? cell * 2 + gap : 0;
        int eyesH = showEyes ? (wearsThird ? cell * 2 + gap : cell) : 0;
        int w = eyesW + (beast ? (showEyes ? gap : 0) + cell : 0);
        int h = Math.max(eyesH, beast ? cell : 0);

        // Screen size is divided by the HUD scale because the pose is scaled afterwards, and
        // anchoring in the smaller space keeps the scaled panel in its corner. For example, a
        // 480-wide scaled screen at scale 2 anchors within 240.
        float scale = HudLayout.scale();
        int screenW = (int) (Minecraft.getInstance().getWindow().getGuiScaledWidth() / scale);
        int screenH = (int) (Minecraft.getInstance().getWindow().getGuiScaledHeight() / scale);
        int[] at = HudLayout.anchor(corner, screenW, screenH, w, h, 0);
        int x = at[0];
        int y = at[1];

        // The shader colour's alpha applies the HUD opacity to every blit below. It is reset to
        // opaque before popPose so later GUI drawing is not faded.
        g.pose().pushPose();
        g.pose().scale(scale, scale, 1f);
        com.mojang.blaze3d.systems.RenderSystem.enableBlend();
        com.mojang.blaze3d.systems.RenderSystem.setShaderColor(1f, 1f, 1f, HudLayout.opacity());

        if (showEyes) {
            // In sage mode the frame comes from the selected summon; otherwise the normal frame is
            // used. Irises follow the eye stages only while eye power is on and are otherwise the
            // plain default iris. So sage mode without eye power shows plain irises inside a sage
            // frame.
            int ms = d.getMangekyoType();
            net.minecraft.resources.ResourceLocation frame = sage
                    ? com.selsania.fantasydna.client.EyeTextures.sageFrame(d.getSelectedSummon())
                    : com.selsania.fantasydna.client.EyeTextures.frame("normal");
            int eyesY = y + (wearsThird ? cell + gap : 0); // 3. göz üstte, eşit kare
            net.minecraft.resources.ResourceLocation leftIris = open
                    ? com.selsania.fantasydna.client.EyeTextures.dojutsu(d.getLeftEye(),
                            d.isEyeRed(com.selsania.fantasydna.eye.EyeSlot.LEFT), ms, d.getDefaultEyeType())
                    : com.selsania.fantasydna.client.EyeTextures.plainIris(d.getDefaultEyeType());
            net.minecraft.resources.ResourceLocation rightIris = open
                    ? com.selsania.fantasydna.client.EyeTextures.dojutsu(d.getRightEye(),
                            d.isEyeRed(com.selsania.fantasydna.eye.EyeSlot.RIGHT), ms, d.getDefaultEyeType())
                    : com.selsania.fantasydna.client.EyeTextures.plainIris(d.getDefaultEyeType());
            // Each eye is a frame with its iris blitted on top in the same cell. The right eye
            // uses the right half of each 512×256 sheet.
            eyeHalf(g, frame, x, eyesY, cell, false);
            eyeHalf(g, leftIris, x, eyesY, cell, false);
            eyeHalf(g, frame, x + cell + gap, eyesY, cell, true);
            eyeHalf(g, rightIris, x + cell + gap, eyesY, cell, true);
            // The third eye is centred over the pair: thirdX = x + (54 - 26) / 2 = x + 14. Its
            // frame blits the middle 256 columns of its sheet (u = 128). Its frame texture is
            // chosen with !open, and its iris uses the left half.
            if (wearsThird) {
                int thirdX = x + (eyesW - cell) / 2;
                g.blit(com.selsania.fantasydna.client.renderer.ThirdEyeArt.frameTexture(d.getThirdEye(), !open),
                        thirdX, y, cell, cell, 128f, 0f, 256, 256, 512, 256);
                eyeHalf(g, com.selsania.fantasydna.client.EyeTextures.dojutsu(d.getThirdEye(),
                        d.isThirdEyeRed(), ms, d.getDefaultEyeType()), thirdX, y, cell, false);
            }
            // Advances x past the eye block, so the beast icon follows it after one gap.
            x += eyesW + gap;
        }
        if (beast) {
            // Yakalı bijunun yumurta ikonu, göz paneliyle aynı boyda.
            int beastY = y + Math.max(0, (h - cell) / 2);
            // The icon path is built from the clamped beast name. For example, selected bijuu 9
            // gives "textures/item/kurama_spawn_egg.png", drawn from its whole 16×16 texture
            // scaled into one cell. beastY centres the icon vertically: beside a 54-tall eye block
            // it sits 14 pixels down.
            net.minecraft.resources.ResourceLocation icon = Ids.mod(
                    "textures/item/" + beastEgg(d.getSelectedBijuu()) + "_spawn_egg.png");
            g.blit(icon, x, beastY, cell, cell, 0f, 0f, 16, 16, 16, 16);
        }
        com.mojang.blaze3d.systems.RenderSystem.setShaderColor(1f, 1f, 1f, 1f);
        com.mojang.blaze3d.systems.RenderSystem.disableBlend();
        g.pose().popPose();
    }

    /** Bir gözün yarısını kareye (u,v celleri 256×256). */
    private static void eyeHalf(GuiGraphics g, net.minecraft.resources.ResourceLocation texture,
                                int x, int y, int size, boolean rightEye) {
        // A null texture skips the blit, so a missing iris leaves only the frame in that cell.
        if (texture == null) {
            return;
        }
        // Draws the 256×256 region at u = 0 (left eye) or u = 256 (right eye) of a 512×256 sheet,
        // scaled into a size×size square.
        g.blit(texture, x, y, size, size, rightEye ? 256f : 0f, 0f, 256, 256, 512, 256);
    }

    /** 1..10 → bijuu yumurtası adı. */
    private static String beastEgg(int beast) {
        // Clamps to 1..10 first. Zero or negative values map to shukaku, and anything above 9
        // reaches the default. For example, 12 becomes 10 and gives juubi.
        return switch (Math.max(1, Math.min(10, beast))) {
            case 1 -> "shukaku";
            case 2 -> "matatabi";
            case 3 -> "isobu";
            case 4 -> "son_goku";
            case 5 -> "kokuo";
            case 6 -> "saiken";
            case 7 -> "chomei";
            case 8 -> "gyuki";
            case 9 -> "kurama";
            default -> "juubi";
        };
    }

    // === Skill HUD (level/mana lines, then per slot: key + name + cooldown or toggle state) ===

    private static void renderSkillHud(GuiGraphics g) {
        Minecraft mc = Minecraft.getInstance();
        // The panel is skipped while the GUI is hidden, when the DNA data's skill-HUD flag is off,
        // or when the skill corner is set to invisible.
        if (mc.player == null || mc.options.hideGui || !ClientDnaData.get().isSkillHudVisible()) {
            return;
        }
        com.selsania.fantasydna.config.HudCorner corner = HudLayout.skillCorner();
        if (!corner.visible()) {
            return;
        }
        PlayerDna d = ClientDnaData.get();
        float scale = HudLayout.scale() * TEXT_SCALE;
        int screenW = (int) (Minecraft.getInstance().getWindow().getGuiScaledWidth() / scale);
        int screenH = (int) (Minecraft.getInstance().getWindow().getGuiScaledHeight() / scale);
        // The row count sizes the panel for anchoring: two base rows, one each for sage and
        // precision when present, and one per loadout slot, each 12 pixels tall. For example, sage
        // without precision and a loadout of 5 gives 2 + 1 + 0 + 5 = 8 rows, or 96 pixels.
        int rows = 2 + (d.hasAnySageMode() ? 1 : 0) + (d.hasPrecisionAccess() ? 1 : 0) + PlayerDna.LOADOUT_SIZE;
        // Bottom corners keep the configured bottom clearance.
        int[] at = HudLayout.anchor(corner, screenW, screenH, PANEL_W, rows * 12,
                corner.top() ? 0 : HudLayout.bottomClearance(corner));
        int x = at[0];
        int y = at[1];

        g.pose().pushPose();
        g.pose().scale(scale, scale, 1f);
        // Level and mana share the first row, with the mana text offset 44 pixels to the right.
        g.drawString(mc.font, "Lv " + d.getPermanentLevel(), x, y, 0xFFD86A, true);
        g.drawString(mc.font, "Mana: " + d.getMana() + "/" + d.getMaxMana(), x + 44, y, 0x80D8FF, true);
        y += 12;
        // The sage line is a brighter green while sage mode is active and a paler green when it is
        // only available.
        if (d.hasAnySageMode()) {
            int col = d.isSenninModeActive() ? 0x9CFF7A : 0xC7E89A;
            g.drawString(mc.font, "Sage: " + d.getSenninMana() + "/" + d.getMaxSenninMana(), x, y, col, true);
            y += 12;
        }
        if (d.hasPrecisionAccess()) {
            g.drawString(mc.font, "Precision: " + d.getPrecision() + "/100", x, y, 0xD9D8FF, true);
            y += 12;
        }
        // Fixed labels in the order of the default keys for SKILL_1 to SKILL_4 and SKILL_TOGGLE;
        // slot indexes match the UseSkillPacket slots. The five entries bound how many loadout
        // slots the loop can label.
        String[] keys = {"Z", "X", "C", "V", "N"};
        for (int slot = 0; slot < PlayerDna.LOADOUT_SIZE; slot++) {
            String skillId = d.getLoadoutSkill(slot);
            DnaSkill skill = DnaSkillRegistry.byId(skillId);
            String name = skill == null ? "-" : skill.displayName();
            // A missing or blank skill id shows "-" and counts as ready. Toggle skills show ON or
            // OFF instead of a cooldown. Other skills show whole seconds rounded up: 25 ticks is
            // 1.25 s and shows " 2s", and 1 tick shows " 1s".
            int ticks = skillId == null || skillId.isBlank() ? 0 : d.getSkillCooldown(skillId);
            Boolean toggle = toggleState(skillId, d);
            String state;
            int color;
            if (toggle != null) {
                state = toggle ? " [ON]" : " [OFF]";
                color = toggle ? 0x8CFF8C : 0xAAAAAA;
            } else if (ticks > 0) {
                state = " " + Math.max(1, (int) Math.ceil(ticks / 20.0)) + "s";
                color = 0xFF8888;
            } else {
                state = " ready";
                color = 0xA8FFB0;
            }
            // Slot rows start at the y reached after the optional sage and precision lines, so
            // they follow those lines without a gap.
            g.drawString(mc.font, keys[slot] + ": " + name + state, x, y + slot * 12, color, true);
        }
        g.pose().popPose();
    }

    // === Player render events ===

    /**
     * Sets the visibility of PlayerModel's non-public, non-static ModelPart fields (the
     * cape parts), resolved once via reflection.
     */
    private static void setVanillaCapeVisible(PlayerModel<?> model, boolean visible) {
        // The field lookup runs only once; after that, each call writes the same flag to every
        // cached part. Any exception replaces the cache with an empty array, so later calls do
        // nothing instead of retrying. The flag is written on every call because one renderer's
        // model is shared by all players drawn with it.
        try {
            if (capeParts == null) {
                java.util.ArrayList<Field> found = new java.util.ArrayList<>();
                for (Field f : PlayerModel.class.getDeclaredFields()) {
                    if (f.getType() == ModelPart.class
                            && !java.lang.reflect.Modifier.isStatic(f.getModifiers())
                            && !java.lang.reflect.Modifier.isPublic(f.getModifiers())) {
                        f.setAccessible(true);
                        found.add(f);
                    }
                }
                capeParts = found.toArray(new Field[0]);
            }
            for (Field f : capeParts) {
                ((ModelPart) f.get(model)).visible = visible;
            }
        } catch (ReflectiveOperationException | RuntimeException ignored) {
            capeParts = new Field[0];
        }
    }

    /**
     * True only when the main hand holds one of the three thunder hammer items; the off hand is
     * not checked.
     */
    private static boolean holdsThunderWeapon(Player player) {
        ItemStack held = player.getMainHandItem();
        return held.is(ModItems.MJOLNIR.get())
                || held.is(ModItems.MJOLNIR_GOW.get())
                || held.is(ModItems.STORMBREAKER.get());
    }

    /**
     * Decides whether the local viewer can see an invisible Kamui user. Eye power must be on. Then
     * any one of hasEye(RINNEGAN), hasEye(TENSEIGAN), an exact KOKUGAN eye or a KOKUGAN third eye
     * is enough. Null DNA data means no sight.
     */
    private static boolean localViewerSeesKamui() {
        PlayerDna viewer = ClientDnaData.get();
        if (viewer == null || !viewer.isEyePowerActive()) {
            return false;
        }
        boolean rinneganFamily = viewer.hasEye(
                com.selsania.fantasydna.capability.SharinganStage.RINNEGAN);
        boolean kokugan = viewer.hasEyeExactly(
                com.selsania.fantasydna.capability.SharinganStage.KOKUGAN)
                || viewer.getThirdEye() == com.selsania.fantasydna.capability.SharinganStage.KOKUGAN;
        return rinneganFamily || kokugan
                || viewer.hasEye(com.selsania.fantasydna.capability.SharinganStage.TENSEIGAN);
    }

    /**
     * Prepares the renderer's shared model and pose for this player before drawing. The hammer
     * holder is set first, so every cancelling path below must clear it before returning.
     */
    @SubscribeEvent
    public static void onRenderPlayerPre(RenderPlayerEvent.Pre event) {
        // Per-player context for the thrown spinning-hammer renderer (captured now,
        // consumed when the hammer entity renders later this frame; cleared in Post)
        SpinningHammerRenderer.setHolder(event.getEntity());
        // Hide the vanilla cape while the worn armor set hides it.
        setVanillaCapeVisible(event.getRenderer().getModel(), !ArmorSetBonuses.hidesCape(event.getEntity()));

        // Hokage leggings hide the vanilla legs; leggings or boots hide the pants overlay.
        PlayerModel<AbstractClientPlayer> legModel = event.getRenderer().getModel();
        // Leg hiding depends only on worn items. It is decided before DNA data is looked up, so it
        // also applies to players without synced data.
        boolean joninPants = event.getEntity().getItemBySlot(EquipmentSlot.LEGS)
                .is(ModItems.HOKAGE_LEGGINGS.get());
        boolean joninBoots = event.getEntity().getItemBySlot(EquipmentSlot.FEET)
                .is(ModItems.HOKAGE_BOOTS.get());
        if (joninPants) {
            legModel.rightLeg.visible = false;
            legModel.leftLeg.visible = false;
        }
        if (joninPants || joninBoots) {
            legModel.rightPants.visible = false;
            legModel.leftPants.visible = false;
        }

        // DNA data is looked up by entity id, so each rendered player uses their own state. A
        // player with no data skips every effect below.
        PlayerDna data = ClientDnaData.get(event.getEntity().getId());
        if (data == null) {
            return;
        }
        // Shinra animation or a held rasengan hides both vanilla arms; thunder flight with
        // a thunder weapon hides only the main arm; otherwise both arms are shown.
        if (!data.isShinraAnimationActive()
                && RasenganEffectEntity.held(event.getEntity()) == null) {
            // getMainArm chooses the side: a left-handed player's left arm and sleeve are hidden,
            // and the opposite side is explicitly set visible.
            if (data.isMjolnirFlightActive() && holdsThunderWeapon(event.getEntity())) {
                PlayerModel<AbstractClientPlayer> model = event.getRenderer().getModel();
                if (event.getEntity().getMainArm() == HumanoidArm.RIGHT) {
                    model.rightArm.visible = false;
                    model.rightSleeve.visible = false;
                    model.leftArm.visible = true;
                    model.leftSleeve.visible = true;
                } else {
                    model.leftArm.visible = false;
                    model.leftSleeve.visible = false;
                    model.rightArm.visible = true;
                    model.rightSleeve.visible = true;
                }
            } else {
                PlayerModel<AbstractClientPlayer> model = event.getRenderer().getModel();
                // Here arms follow spectator mode, and sleeves additionally follow the player's
                // skin-part settings for each side.
                boolean shown = !event.getEntity().isSpectator();
                model.rightArm.visible = shown;
                model.leftArm.visible = shown;
                model.rightSleeve.visible = shown
                        && event.getEntity().isModelPartShown(PlayerModelPart.RIGHT_SLEEVE);
                model.leftSleeve.visible = shown
                        && event.getEntity().isModelPartShown(PlayerModelPart.LEFT_SLEEVE);
            }
        } else {
            PlayerModel<AbstractClientPlayer> model = event.getRenderer().getModel();
            model.rightArm.visible = false;
            model.leftArm.visible = false;
            model.rightSleeve.visible = false;
            model.leftSleeve.visible = false;
        }

        // An invisible player with Kamui active is never drawn normally. Viewers who pass
        // localViewerSeesKamui get KamuiVisionRenderer's drawing in its place; other viewers see
        // nothing.
        if (data.isKamuiActive() && event.getEntity().isInvisible()) {
            if (localViewerSeesKamui()
                    && event.getEntity() instanceof AbstractClientPlayer acp) {
                KamuiVisionRenderer.render(acp, event.getRenderer().getModel(),
                        event.getPoseStack(),
                        event.getMultiBufferSource(), event.getPackedLight(),
                        event.getPartialTick());
            }
            // Cancelling Pre skips Post, so clear the spinning hammer holder here
            // or it would leak to the next rendered entity
            SpinningHammerRenderer.clearHolder(event.getEntity());
            event.setCanceled(true);
            return;
        }
        // Shapeshift: the disguise is drawn in place of the player when available
        if (data.isShapeshiftActive() && event.getEntity() instanceof AbstractClientPlayer acp) {
            boolean drawn = com.selsania.fantasydna.client.renderer.ShapeshiftRenderer.render(
                    acp, data, event.getPoseStack(),
                    event.getMultiBufferSource(), event.getPackedLight(), event.getPartialTick());
            // If ShapeshiftRenderer reports that it drew nothing, rendering falls through and the
            // player is drawn normally with the remaining effects.
            if (drawn) {
                SpinningHammerRenderer.clearHolder(event.getEntity());
                event.setCanceled(true);
                return;
            }
        }
        // Raijin combo: raised, tilted pose that eases back upright over 40 ticks
        RasenganEffectEntity combo = RasenganEffectEntity.held(event.getEntity());
        if (combo != null && combo.isRaijinCombo()) {
            // t runs from 0 at strike tick 6 to 1 forty ticks later. For example, strikeTicks 26
            // with partial tick 0 gives t = 0.5, which lifts the body 0.4 blocks and tilts it
            // -32.5 degrees. Placing the X tilt between two opposite yaw rotations turns the tilt
            // axis with the player's facing instead of using the world X axis.
            float t = Math.min(1.0F, (combo.strikeTicks() - 6 + event.getPartialTick()) / 40.0F);
            PoseStack pose = event.getPoseStack();
            pose.translate(0.0F, 0.8F * (1.0F - t), 0.0F);
            pose.mulPose(Axis.YP.rotationDegrees(-event.getEntity().getYRot()));
            pose.mulPose(Axis.XP.rotationDegrees(-65.0F * (1.0F - t)));
            pose.mulPose(Axis.YP.rotationDegrees(event.getEntity().getYRot()));
        }
        // Mutant transform: scaled body
        if (data.getMutantSizeTicks() > 0) {
            // Scales evenly on all three axes from the current pose origin. For example, a scale
            // of 2.0 draws the player twice as large.
            float s = data.getMutantScale();
            event.getPoseStack().scale(s, s, s);
        }
    }

    /**
     * Pairs with setHolder in Pre for every draw that was not cancelled.
     */
    @SubscribeEvent
    public static void onRenderPlayerPost(RenderPlayerEvent.Post event) {
        SpinningHammerRenderer.clearHolder(event.getEntity());
    }

    /**
     * The name is replaced only when the disguise name is non-empty, and ALLOW makes the tag
     * render with that text. Non-players, and players who are not shapeshifted, keep the default
     * tag.
     */
    @SubscribeEvent
    public static void onRenderNameTag(RenderNameTagEvent event) {
        // Shapeshifted players show the disguise name instead of their own
        if (!(event.getEntity() instanceof Player)) {
            return;
        }
        PlayerDna data = ClientDnaData.get(event.getEntity().getId());
        if (data != null && data.isShapeshiftActive()) {
            Component name = com.selsania.fantasydna.client.renderer.ShapeshiftRenderer
                    .disguiseName(data);
            if (name != null && !name.getString().isEmpty()) {
                event.setContent(name);
                event.setResult(Event.Result.ALLOW);
            }
            return;
        }
    }

    /**
     * Forwards every arm render event to ChakraModeLayer, so the layer can also draw on the
     * first-person arm.
     */
    @SubscribeEvent
    public static void onChakraArm(RenderArmEvent event) {
        ChakraModeLayer.renderArm(event);
    }

    /**
     * Cancels first-person hand rendering while the local player is invisible with Kamui active,
     * alongside the third-person cancel in onRenderPlayerPre.
     */
    @SubscribeEvent
    public static void onRenderHand(RenderHandEvent event) {
        Minecraft mc = Minecraft.getInstance();
        if (mc.player == null) {
            return;
        }
        if (mc.player.isInvisible() && ClientDnaData.get().isKamuiActive()) {
            event.setCanceled(true);
            return;
        }
    }

    /**
     * Receives every living entity's tick on the client but acts only on the local player. In
     * Kamui invisible mode, noPhysics is set while airborne. A grounded player whose vertical
     * speed is at most 0.05 is pushed up at 0.28, and fall distance is zeroed every tick.
     */
    @SubscribeEvent
    public static void onClientLivingTick(net.minecraftforge.event.entity.living.LivingEvent.LivingTickEvent event) {
        Minecraft mc = Minecraft.getInstance();
        if (mc.player == null || event.getEntity() != mc.player) {
            return;
        }
        if (ClientDnaData.get().isKamuiActive() && ClientDnaData.get().isKamuiInvisibleMode()) {
            // Kamui phasing: no collision while airborne, lift off when standing on ground.
            if (!mc.player.onGround()) {
                mc.player.noPhysics = true;
            }
            if (mc.player.onGround() && mc.player.getDeltaMovement().y <= 0.05) {
                Vec3 motion = mc.player.getDeltaMovement();
                mc.player.setDeltaMovement(motion.x, 0.28D, motion.z);
            }
            mc.player.fallDistance = 0;
        }
    }

    /**
     * Continuous passive inputs + the wall-climb start/stop handshake with the server.
     */
    private static void tickPassiveInput(Minecraft mc) {
        // With no player or with any screen open, input is ignored and an active climb is stopped
        // on the server. jumpHeld is not updated on this path, so a jump still held after the
        // screen closes is not read as a new press.
        if (mc.player == null || mc.screen != null) {
            if (climbSent) {
                climbSent = false;
                ModNetwork.sendToServer(new PassiveActionPacket(PassiveActionPacket.Action.CLIMB_STOP));
            }
            return;
        }
        PlayerDna d = ClientDnaData.get();
        boolean jumpDown = mc.options.keyJump.isDown();
        boolean sneakDown = mc.options.keyShift.isDown();
        // jumpPressed is true only on the first tick the key is down, compared against the
        // previous tick's jumpHeld.
        boolean jumpPressed = jumpDown && !jumpHeld;

        boolean onGround = mc.player.onGround();
        // Landing resets all per-air state, and every airborne tick adds one to airborneTicks.
        if (onGround) {
            dashArmed = false;
            doubleJumpUsed = false;
            airborneTicks = 0;
        } else {
            airborneTicks++;
        }
        // Dash (Shift + sıçrama): yere sabitlenip iki tuşu basılıyken tek atım
        boolean dashCombo = onGround && sneakDown && jumpDown;
        // Dash needs a grounded tick with both sneak and jump held and the DASH passive active.
        // dashArmed records that the packet went out.
        if (dashCombo && !dashArmed && d.isPassiveActive(PassiveAbility.DASH)) {
            ModNetwork.sendToServer(new PassiveActionPacket(PassiveActionPacket.Action.DASH));
            dashArmed = true;
        }
        // Water jump takes priority over double jump. A fresh jump press without sneak, with
        // WATER_WALK active and water in the block below the feet, sends WATER_JUMP. The else-if
        // keeps both from firing on the same tick.
        if (jumpPressed && !sneakDown && d.isPassiveActive(PassiveAbility.WATER_WALK)
                && mc.player.level().getFluidState(mc.player.blockPosition().below())
                .is(net.minecraft.tags.FluidTags.WATER)) {
            ModNetwork.sendToServer(new PassiveActionPacket(PassiveActionPacket.Action.WATER_JUMP));
        } else if (jumpPressed && !sneakDown && !onGround && !mc.player.isInWater()
                && !doubleJumpUsed && airborneTicks >= DOUBLE_JUMP_DELAY
                && d.isPassiveActive(PassiveAbility.DOUBLE_JUMP)) {
            // Double jump needs a fresh press, no sneak, at least DOUBLE_JUMP_DELAY airborne
            // ticks, no water, and no earlier air jump since landing. The 0.56 upward speed is set
            // locally. doubleJumpUsed then blocks further air jumps until the next grounded tick.
            doubleJumpUsed = true;
            // Apply the velocity immediately, then tell the server.
            Vec3 jm = mc.player.getDeltaMovement();
            mc.player.setDeltaMovement(jm.x, 0.56D, jm.z);
            mc.player.fallDistance = 0;
            ModNetwork.sendToServer(
                    new PassiveActionPacket(PassiveActionPacket.Action.DOUBLE_JUMP));
        }

        // Duvara çarpıp yukarı çıkma: basılı tutuluyorken süzülerek -> yapışıyor
        boolean wantClimb = jumpDown && !sneakDown && !onGround
                && Passives.touchingWall(mc.player)
                && d.isPassiveActive(PassiveAbility.CLIMB);
        // While climbing, horizontal speed is cut to 35% and vertical speed set to 0.22 on every
        // tick; for example, 0.2 sideways becomes 0.07. Fall distance is also reset each climbing
        // tick.
        if (wantClimb) {
            Vec3 cm = mc.player.getDeltaMovement();
            mc.player.setDeltaMovement(cm.x * 0.35, 0.22, cm.z * 0.35);
            mc.player.fallDistance = 0;
        }
        // START and STOP are sent only when wantClimb changes, so the server receives one start
        // and one stop per climb instead of a packet every tick.
        if (wantClimb != climbSent) {
            climbSent = wantClimb;
            ModNetwork.sendToServer(new PassiveActionPacket(wantClimb
                    ? PassiveActionPacket.Action.CLIMB_START
                    : PassiveActionPacket.Action.CLIMB_STOP));
        }

        // Stored after every check above, so the next tick's edge tests compare against this tick.
        jumpHeld = jumpDown;
        sneakHeld = sneakDown;
        // Water walk runs after the jump handling. A double jump's 0.56 upward speed exceeds the
        // 0.3 check in tickWaterWalk, so that jump arc is left alone.
        tickWaterWalk(mc, d);
    }

    /**
     * Water walk: while the passive is active and sneak is not held, keeps the player's
     * feet on the surface of the water below, floating up gently when submerged.
     */
    private static void tickWaterWalk(Minecraft mc, PlayerDna d) {
        // Spectators and riders are skipped. The inactive passive, a held sneak key or an upward
        // speed above 0.3 each leave movement untouched.
        LocalPlayer player = mc.player;
        if (player == null || player.isSpectator() || player.isPassenger()) {
            return;
        }
        if (!d.isPassiveActive(PassiveAbility.WATER_WALK)) {
            return;
        }
        if (mc.options.keyShift.isDown()) {
            return; // sneak-dive: below-surface play must stay possible
        }
        if (player.getDeltaMovement().y > 0.3) {
            return; // jumping right now -> leave the jump arc alone
        }
        Double surface = waterSurfaceUnder(player);
        if (surface == null) {
            return; // over dry land, don't touch anything
        }
        // gap is how far the surface lies above the feet: positive when submerged, negative when
        // above it. Feet more than 0.12 above the surface, or rising faster than 0.08 within 0.05
        // of it, are left alone. More than 0.02 below, the player floats up at half the gap,
        // capped at 0.35 (a gap of 0.4 gives 0.2). Anything in between snaps to the surface.
        double gap = surface - player.getY();
        Vec3 m = player.getDeltaMovement();
        if (gap < -0.12 || (m.y > 0.08 && gap < 0.05)) {
            return; // a jump just left the water -> never suppress the arc
        }
        if (gap > 0.02) {
            // Below the surface -> float up gently
            player.setDeltaMovement(m.x, Math.min(0.35, gap * 0.5), m.z);
            return;
        }
        // The snap puts the feet at the surface height and removes any downward speed, while
        // keeping upward speed.
        player.setPos(player.getX(), surface, player.getZ());
        if (m.y < 0.0) {
            player.setDeltaMovement(m.x, 0.0, m.z);
        }
        // Stand on the surface; the jump key hops off it.
        player.setOnGround(true);
        // Marking the player grounded first lets jumpFromGround start an ordinary jump from the
        // water surface whenever jump is held.
        if (mc.options.keyJump.isDown()) {
            player.jumpFromGround();
            player.setOnGround(false);
        }
        // Fall distance and the swimming state are cleared on every standing tick.
        player.fallDistance = 0;
        player.setSwimming(false);
    }

    /** Surface Y of the water column under the player's feet, or null on dry land. */
    private static Double waterSurfaceUnder(LocalPlayer player) {
        net.minecraft.world.level.Level level = player.level();
        // Feet are probed 0.1 above the player's Y, so standing exactly on a block boundary still
        // reads the block the feet are in. If neither that block nor the one below holds water,
        // the player is treated as over dry land.
        BlockPos feet = BlockPos.containing(player.getX(), player.getY() + 0.1, player.getZ());
        if (!level.getFluidState(feet).is(net.minecraft.tags.FluidTags.WATER)
                && !level.getFluidState(feet.below()).is(net.minecraft.tags.FluidTags.WATER)) {
            return null;
        }
        // Starts at the first water block and checks up to five levels for the top water block,
        // the one with no water above it. The surface is that block's Y plus its fluid height plus
        // 0.02; a top block at Y 62 gives 62 + height + 0.02. If water continues above all five
        // checks, for example deep underwater, the result is null and water walk does nothing.
        BlockPos probe = level.getFluidState(feet).is(net.minecraft.tags.FluidTags.WATER) ? feet : feet.below();
        for (int i = 0; i <= 4; i++) {
            if (!level.getFluidState(probe.above()).is(net.minecraft.tags.FluidTags.WATER)) {
                float height = level.getFluidState(probe).getHeight(level, probe);
                return probe.getY() + height + 0.02; // surface block with a hair over source level
            }
            probe = probe.above();
        }
        return null;
    }

    /** Shows the Ω flash for 2.5 seconds. */
    public static void flashOmega() {
        // 50 ticks is 2.5 seconds at 20 ticks per second. Calling this again during a flash
        // restarts it at full length.
        omegaFlashTicks = 50;
    }

    /** Opens the Juubi prompt screen. */
    public static void openJuubiPrompt() {
        Minecraft.getInstance().setScreen(new JuubiPromptScreen());
    }

    /** Big red Ω near the screen centre, growing and fading out. */
    private static void renderOmegaFlash(GuiGraphics g) {
        // The scale grows from 6 to 8 while alpha stays full until about 22 ticks remain, then
        // fades. At 50 ticks left the glyph draws at scale 6 with alpha 255. At 10 ticks left
        // lifeFrac is 0.2, the scale is 7.6, and alpha is (int)(255 × 0.44) = 112.
        if (omegaFlashTicks <= 0) {
            return;
        }
        Minecraft mc = Minecraft.getInstance();
        int w = Minecraft.getInstance().getWindow().getGuiScaledWidth();
        int h = Minecraft.getInstance().getWindow().getGuiScaledHeight();
        float lifeFrac = omegaFlashTicks / 50f;
        float scale = 6.0F + (1f - lifeFrac) * 2F; // small → big as it fades
        int alpha = (int) (255 * Math.min(1f, lifeFrac * 2.2f));
        // Alpha goes into the top byte, giving an ARGB colour over the fixed red RGB value.
        int colour = (alpha << 24) | 0xE01818;
        g.pose().pushPose();
        // Translates to 20 pixels above the screen centre before scaling, so the glyph grows
        // around that point.
        g.pose().translate(w / 2f, h / 2f - 20f, 0);
        g.pose().scale(scale, scale, 1f);
        g.drawCenteredString(mc.font, "Ω", 0, -4, colour);
        g.pose().popPose();
    }

    /** "ON"/"OFF" state for toggle skills in the cooldown HUD; null for normal skills. */
    private static Boolean toggleState(String skillId, PlayerDna d) {
        // Null means the slot shows a cooldown or "ready". Kamui reports its toggle state only
        // while toggle-use mode is on; otherwise it returns null and shows a cooldown like a
        // normal skill. Unlisted ids also return null.
        if (skillId == null) {
            return null;
        }
        return switch (skillId) {
            case "uchiha_kamui_sl" -> d.isKamuiUseToggleMode() ? d.isKamuiToggleActive() : null;
            case "eye_mugen_tsukuyomi" -> d.isMugenTsukuyomiActive();
            case "hyuga_gentle_fist" -> d.isJukenStanceActive();
            case "universal_sennin_mode" -> d.isSenninModeActive();
            case "hyuga_tenseigan_chakra_mode" -> d.isTenseiganModeActive();
            case "tanri_divine_strength" -> d.isDivineAuraActive();
            case "weapon_spartan_rage" -> d.isSpartanRageActive();
            case "paladin_shield_stance" -> d.isPaladinStanceActive();
            case "universal_jinchuriki" -> d.isJinchurikiActive();
            default -> null;
        };
    }

    // Juken stance input: holding use drives the rotation, attack presses feed the combo.
    private static boolean rotationHeld;
    /**
     * rotationHeld records whether the server was last sent ROTATION_START. comboAttackHeld is the
     * previous tick's attack state, used to detect new presses.
     */
    private static boolean comboAttackHeld;

    /**
     * Rotation follows the use key. START is sent once when the key goes down in stance. STOP is
     * sent once when the key is released, the stance ends, a screen opens or data is missing,
     * since ready then becomes false. Combo input is edge-triggered and only sent while
     * getComboStage() is above 0. Holding attack sends one COMBO_INPUT, and each new press sends
     * another.
     */
    private static void tickJukenStance(Minecraft mc) {
        PlayerDna data = ClientDnaData.get();
        boolean ready = mc.player != null && mc.screen == null && data != null;

        // Rotation: start while use is held in stance, stop on release
        boolean inStance = ready && data.isJukenStanceActive();
        boolean want = inStance && mc.options.keyUse.isDown();
        if (want != rotationHeld) {
            rotationHeld = want;
            ModNetwork.sendToServer(new JukenActionPacket(want
                    ? JukenActionPacket.Action.ROTATION_START
                    : JukenActionPacket.Action.ROTATION_STOP));
        }

        // Combo: one input per new attack press while a combo is running
        boolean combo = ready && data.getComboStage() > 0;
        boolean attackDown = combo && mc.options.keyAttack.isDown();
        if (attackDown && !comboAttackHeld) {
            ModNetwork.sendToServer(new JukenActionPacket(
                    JukenActionPacket.Action.COMBO_INPUT));
        }
        comboAttackHeld = attackDown;
    }

    /** Left-click while holding a gunbai throws it. */
    @SubscribeEvent
    public static void onGunbaiLeftClickEmpty(PlayerInteractEvent.LeftClickEmpty event) {
        // Skipped when Combat Overhaul is present.
        if (com.selsania.fantasydna.compat.ModCompat.combatOverhaulPresent()) {
            return;
        }
        // Fires on a left-click at nothing. Only the main-hand item is checked, and the throw
        // itself is handled by the server through GunbaiThrowPacket.
        if (event.getEntity().getMainHandItem().getItem() instanceof GunbaiItem) {
            ModNetwork.sendToServer(new GunbaiThrowPacket());
        }
    }

    /** Right-click interactions are cancelled while in Juken stance. */
    private static void cancelInStance(PlayerInteractEvent event) {
        // Only events for the local player are considered. Null DNA data leaves the interaction
        // alone.
        if (event.getEntity() != Minecraft.getInstance().player) {
            return;
        }
        PlayerDna data = ClientDnaData.get();
        if (data != null && data.isJukenStanceActive()) {
            event.setCanceled(true);
        }
    }

    /**
     * All three right-click kinds (item, block and entity) go through cancelInStance, so they stay
     * blocked on the client while the stance is active. Holding use then only drives the rotation
     * in tickJukenStance.
     */
    @SubscribeEvent
    public static void suppressUseItem(PlayerInteractEvent.RightClickItem event) {
        cancelInStance(event);
    }

    @SubscribeEvent
    public static void suppressUseBlock(PlayerInteractEvent.RightClickBlock event) {
        cancelInStance(event);
    }

    @SubscribeEvent
    public static void suppressUseEntity(PlayerInteractEvent.EntityInteract event) {
        cancelInStance(event);
    }
}
