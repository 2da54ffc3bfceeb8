/*
 * Registers the mod's two armor materials through a deferred register in the "fantasydna"
 * namespace and exposes their holders. Each material is built by a supplier that runs only when
 * the register is processed. Because of this, asgard() and hokage() throw NoSuchElementException
 * until registration has bound the holders.
 */
package com.selsania.fantasydna.item;

import com.selsania.fantasydna.core.Ids;

import java.util.List;
import java.util.Map;

import net.minecraft.core.Holder;
import net.minecraft.core.registries.Registries;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.world.item.ArmorItem;
import net.minecraft.world.item.ArmorMaterial;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.crafting.Ingredient;
import net.minecraftforge.registries.DeferredRegister;
import net.minecraftforge.registries.RegistryObject;

public final class ModArmorMaterials {
    private ModArmorMaterials() {}

    public static final DeferredRegister<ArmorMaterial> ARMOR_MATERIALS =
            DeferredRegister.create(Registries.ARMOR_MATERIAL, "fantasydna");

    public static final int DURABILITY_MULTIPLIER = 37;

    /**
     * Arguments in constructor order: defense per armor type, enchantability 18, equip sound,
     * gold-ingot repair ingredient, one texture layer under the mod id, toughness 3.0 and
     * knockback resistance 0.1. The four player pieces give 3+7+9+4 = 23 defense.
     */
    public static final RegistryObject<ArmorMaterial> ASGARD = ARMOR_MATERIALS.register("asgard",
            () -> new ArmorMaterial(
                    Map.of(
                            ArmorItem.Type.BOOTS, 3,
                            ArmorItem.Type.LEGGINGS, 7,
                            ArmorItem.Type.CHESTPLATE, 9,
                            ArmorItem.Type.HELMET, 4,
                            ArmorItem.Type.BODY, 9
                    ),
                    18,
                    SoundEvents.ARMOR_EQUIP_NETHERITE,
                    () -> Ingredient.of(Items.GOLD_INGOT),
                    List.of(new ArmorMaterial.Layer(Ids.mod("asgard"))),
                    3.0f,
                    0.1f
            ));

    /**
     * Lighter set: leather sound and repair, toughness 1.0 and no knockback resistance. The four
     * player pieces give 2+5+7+2 = 16 defense.
     */
    public static final RegistryObject<ArmorMaterial> HOKAGE = ARMOR_MATERIALS.register("hokage",
            () -> new ArmorMaterial(
                    Map.of(
                            ArmorItem.Type.BOOTS, 2,
                            ArmorItem.Type.LEGGINGS, 5,
                            ArmorItem.Type.CHESTPLATE, 7,
                            ArmorItem.Type.HELMET, 2,
                            ArmorItem.Type.BODY, 7
                    ),
                    18,
                    SoundEvents.ARMOR_EQUIP_LEATHER,
                    () -> Ingredient.of(Items.LEATHER),
                    List.of(new ArmorMaterial.Layer(Ids.mod("hokage"))),
                    1.0f,
                    0.0f
            ));

    /**
     * orElseThrow makes an early call fail loudly instead of handing out an empty holder.
     */
    public static Holder<ArmorMaterial> asgard() {
        return ASGARD.getHolder().orElseThrow();
    }

    public static Holder<ArmorMaterial> hokage() {
        return HOKAGE.getHolder().orElseThrow();
    }
}
