/*
 * An armour item that leaves its drawing to GeckoLib. The constructor passes material, piece type
 * and properties straight to ArmorItem. initializeClient registers one client extension that
 * returns a HokageArmorRenderer as the humanoid armour model. Through GeoItem, the item exposes a
 * single animatable instance cache and registers no animation controllers.
 */
package com.selsania.fantasydna.item;

import com.selsania.fantasydna.client.armor.HokageArmorRenderer;

import java.util.function.Consumer;

import net.minecraft.client.model.HumanoidModel;
import net.minecraft.core.Holder;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.item.ArmorItem;
import net.minecraft.world.item.ArmorMaterial;
import net.minecraft.world.item.ItemStack;
import net.minecraftforge.client.extensions.common.IClientItemExtensions;

import software.bernie.geckolib.animatable.GeoItem;
import software.bernie.geckolib.animatable.instance.AnimatableInstanceCache;
import software.bernie.geckolib.animation.AnimatableManager;
import software.bernie.geckolib.util.GeckoLibUtil;

/** Hokage and Konoha armour pieces, drawn by the GeckoLib {@link HokageArmorRenderer}. */
public class HokageArmorItem extends ArmorItem implements GeoItem {
    /**
     * Created once per item with this item as the animatable, and handed back unchanged by
     * getAnimatableInstanceCache.
     */
    private final AnimatableInstanceCache cache = GeckoLibUtil.createInstanceCache(this);

    public HokageArmorItem(Holder<ArmorMaterial> material, ArmorItem.Type type, Properties properties) {
        super(material, type, properties);
    }

    @Override
    public void initializeClient(Consumer<IClientItemExtensions> consumer) {
        // This one extension object owns the renderer field, so every call reuses the same
        // renderer for all wearers and slots.
        consumer.accept(new IClientItemExtensions() {
            private HokageArmorRenderer renderer;

            @Override
            public HumanoidModel<?> getHumanoidArmorModel(LivingEntity entity, ItemStack stack, EquipmentSlot slot,
                                                          HumanoidModel<?> original) {
                // Built on first request and reused; prepared for each wearer and slot before use.
                if (renderer == null) renderer = new HokageArmorRenderer();
                // This must run before the renderer is returned, because the shared renderer
                // serves different wearers, stacks and slots in turn.
                renderer.prepForRender(entity, stack, slot, original);
                return renderer;
            }
        });
    }

    /** The armour has no animation file, so it registers no controllers. */
    @Override
    public void registerControllers(AnimatableManager.ControllerRegistrar controllers) {
    }

    @Override
    public AnimatableInstanceCache getAnimatableInstanceCache() {
        // Always the same cache object created with the item, never a new one per call.
        return cache;
    }
}
