package com.selsania.fantasydna.item;

import com.selsania.fantasydna.client.armor.AsgardArmorRenderer;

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

/**
 * Asgard guard armour pieces, drawn by the GeckoLib {@link AsgardArmorRenderer} from the model
 * files named by {@link #design()}.
 */
public class AsgardArmorItem extends ArmorItem implements GeoItem {
    /** Every guard piece shares one design: geo/armor/asgard_armor.geo.json and its texture. */
    private static final String DESIGN = "asgard_armor";

    private final AnimatableInstanceCache cache = GeckoLibUtil.createInstanceCache(this);

    public AsgardArmorItem(Holder<ArmorMaterial> material, ArmorItem.Type type, Properties properties) {
        super(material, type, properties);
    }

    /** Base name of this piece's geometry and texture files. */
    public String design() {
        return DESIGN;
    }

    @Override
    public void initializeClient(Consumer<IClientItemExtensions> consumer) {
        consumer.accept(new IClientItemExtensions() {
            private AsgardArmorRenderer renderer;

            @Override
            public HumanoidModel<?> getHumanoidArmorModel(LivingEntity entity, ItemStack stack, EquipmentSlot slot,
                                                          HumanoidModel<?> original) {
                // Built on first request and reused; prepared for each wearer and slot before use.
                if (renderer == null) renderer = new AsgardArmorRenderer();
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
        return cache;
    }
}
