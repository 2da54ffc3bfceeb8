/*
 * Defines the cloak as a chestplate armour item backed by an inline material, and adds two
 * coloured tooltip lines ahead of whatever the base item adds. The material name matches the
 * fantasydna/hokage_cloak id that the player layer looks up.
 */
package com.selsania.fantasydna.item;

import java.util.List;

import net.minecraft.ChatFormatting;
import net.minecraft.network.chat.Component;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.world.item.ArmorItem;
import net.minecraft.world.item.ArmorMaterial;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.TooltipFlag;
import net.minecraft.world.item.crafting.Ingredient;
import net.minecraft.world.level.Level;

import org.jetbrains.annotations.Nullable;

public class HokageCloakItem extends ArmorItem {
	public HokageCloakItem(Item.Properties properties) {
		// MATERIAL is a static field, so it is set during class initialisation and is ready before
		// any constructor runs, even though it is declared below.
		super(MATERIAL, ArmorItem.Type.CHESTPLATE, properties);
	}

	@Override
	public void m_7373_(ItemStack stack, @Nullable Level level, List<Component> tooltip, TooltipFlag flag) {
		// The two literal lines go in first so they appear above the lines added by the super
		// call.
		tooltip.add(Component.m_237113_("Giyildiginde mana yenilenmesini hizlandirir.").m_130940_(ChatFormatting.GOLD));
		tooltip.add(Component.m_237113_("Mana ve sage mana havuzunu bir miktar artirir.").m_130940_(ChatFormatting.YELLOW));
		super.m_7373_(stack, level, tooltip, flag);
	}

	private static final ArmorMaterial MATERIAL = new ArmorMaterial() {
		@Override
		public int m_266425_(ArmorItem.Type type) {
			// The same 450 is returned for every armour type.
			return 450;
		}

		@Override
		public int m_7366_(ArmorItem.Type type) {
			// Only CHESTPLATE gets 5; since the constructor fixes that type, the 0 branch serves
			// other types only.
			return type == ArmorItem.Type.CHESTPLATE ? 5 : 0;
		}

		@Override
		public int m_6646_() {
			return 15;
		}

		@Override
		public SoundEvent m_7344_() {
			return SoundEvents.f_11678_;
		}

		@Override
		public Ingredient m_6230_() {
			return Ingredient.f_43901_;
		}

		@Override
		public String m_6082_() {
			return "fantasydna:hokage_cloak";
		}

		@Override
		public float m_6651_() {
			return 0.0F;
		}

		@Override
		public float m_6649_() {
			return 0.0F;
		}
	};
}
