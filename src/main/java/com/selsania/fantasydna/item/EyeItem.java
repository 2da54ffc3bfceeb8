/*
 * Eye items whose kind is carried in per-stack data. create writes the SharinganStage name, a
 * blindness value clamped to 0–100 and an optional red flag through PlatformServices.ITEM_DATA,
 * and sets a literal custom name. The readers decode the same keys, falling back to NONE for a
 * missing or unknown stage and clamping blindness again on read. CREATIVE_ORDER fixes a listing
 * order of stages, and displayName maps each stage to its English label used in names and
 * tooltips.
 */
package com.selsania.fantasydna.item;

import com.selsania.fantasydna.capability.SharinganStage;
import com.selsania.fantasydna.platform.PlatformServices;

import java.util.List;

import net.minecraft.ChatFormatting;
import net.minecraft.core.component.DataComponents;
import net.minecraft.network.chat.Component;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.TooltipFlag;

public class EyeItem extends Item {
    private static final String STAGE_TAG = "eyeStage";
    private static final String BLINDNESS_TAG = "blindness";
    private static final String RED_TAG = "eyeRed";

    public EyeItem(Properties properties) {
        super(properties);
    }

    /**
     * Shorthand for an eye with blindness 0 and no red flag.
     */
    public static ItemStack create(Item item, SharinganStage stage) {
        return create(item, stage, 0);
    }

    public static ItemStack create(Item item, SharinganStage stage, int blindness) {
        return create(item, stage, blindness, false);
    }

    public static ItemStack create(Item item, SharinganStage stage, int blindness, boolean red) {
        ItemStack stack = new ItemStack(item);
        PlatformServices.ITEM_DATA.putString(stack, STAGE_TAG, stage.name());
        // Blindness is clamped on write, so 150 is stored as 100 and -5 as 0.
        PlatformServices.ITEM_DATA.putInt(stack, BLINDNESS_TAG, Math.max(0, Math.min(100, blindness)));
        // isRed treats any nonzero value as red, so the flag is written only when true.
        if (red) {
            PlatformServices.ITEM_DATA.putInt(stack, RED_TAG, 1);
        }
        // The name is a plain English literal rather than a translation key, for example a red
        // TOMOE_2 becomes "Red Sharingan 2 Tomoe Eye".
        stack.set(DataComponents.CUSTOM_NAME,
                Component.literal(displayName(stage, red) + " Eye"));
        return stack;
    }

    public static boolean isRed(ItemStack stack) {
        return PlatformServices.ITEM_DATA.getInt(stack, RED_TAG) != 0;
    }

    public static SharinganStage getStage(ItemStack stack) {
        // A missing stage reads as NONE, and the catch below maps any name valueOf rejects to NONE
        // as well.
        if (!PlatformServices.ITEM_DATA.contains(stack, STAGE_TAG)) {
            return SharinganStage.NONE;
        }
        try {
            return SharinganStage.valueOf(PlatformServices.ITEM_DATA.getString(stack, STAGE_TAG));
        } catch (Exception ignored) {
            return SharinganStage.NONE;
        }
    }

    public static boolean matches(ItemStack stack, SharinganStage stage) {
        // The item check stops a non-eye stack carrying the same tag from matching.
        return stack.getItem() instanceof EyeItem && getStage(stack) == stage;
    }

    public static int getBlindness(ItemStack stack) {
        // Clamped again on read so a value stored outside 0–100 is still reported in range.
        return Math.max(0, Math.min(100, PlatformServices.ITEM_DATA.getInt(stack, BLINDNESS_TAG)));
    }

    @Override
    public void appendHoverText(ItemStack stack, TooltipContext level, List<Component> tooltip, TooltipFlag flag) {
        // The tooltip label omits the "Red " prefix even for red eyes.
        tooltip.add(Component.translatable("tooltip.fantasydna.eye_item", displayName(getStage(stack)))
                .withStyle(ChatFormatting.LIGHT_PURPLE));
        int blindness = getBlindness(stack);
        SharinganStage stage = getStage(stack);
        // Mangekyo eyes always show the blindness line, even at 0; other stages show it only when
        // blindness is positive. It turns dark gray at the 100 cap.
        if (stage == SharinganStage.MANGEKYO || blindness > 0) {
            tooltip.add(Component.translatable("tooltip.fantasydna.eye_blindness", blindness)
                    .withStyle(blindness >= 100 ? ChatFormatting.DARK_GRAY : ChatFormatting.GRAY));
        }
    }

    /**
     * Nineteen stages in a fixed order, with NONE left out; each has its own displayName case.
     */
    public static final SharinganStage[] CREATIVE_ORDER = {
            SharinganStage.NORMAL,
            SharinganStage.TOMOE_1,
            SharinganStage.TOMOE_2,
            SharinganStage.TOMOE_3,
            SharinganStage.MANGEKYO,
            SharinganStage.EMS,
            SharinganStage.BYAKUGAN,
            SharinganStage.JOGAN,
            SharinganStage.TENSEIGAN,
            SharinganStage.RINNEGAN,
            SharinganStage.SIX_TOMOE_RINNEGAN,
            SharinganStage.RINNE_SHARINGAN,
            SharinganStage.KOKUGAN,
            SharinganStage.KETSURGIYAN_BASIC,
            SharinganStage.KETSURGIYAN,
            SharinganStage.KETSURGIYAN_ETERNAL,
            SharinganStage.KETSURGIYAN_RINNE,
            SharinganStage.WITCHER_CAT_EYE,
            SharinganStage.SAURON_EYE
    };

    public static String displayName(SharinganStage stage, boolean red) {
        // Red eyes only gain a "Red " prefix; the stage label is unchanged.
        return red ? "Red " + displayName(stage) : displayName(stage);
    }

    public static String displayName(SharinganStage stage) {
        return switch (stage) {
            case NORMAL -> "Normal";
            case TOMOE_1 -> "Sharingan 1 Tomoe";
            case TOMOE_2 -> "Sharingan 2 Tomoe";
            case TOMOE_3 -> "Sharingan 3 Tomoe";
            case MANGEKYO -> "Mangekyo Sharingan";
            case EMS -> "Eternal Mangekyo Sharingan";
            case BYAKUGAN -> "Byakugan";
            case JOGAN -> "Jogan";
            case TENSEIGAN -> "Tenseigan";
            case RINNEGAN -> "Rinnegan";
            case SIX_TOMOE_RINNEGAN -> "6-Tomoe Rinnegan";
            case RINNE_SHARINGAN -> "Rinne Sharingan";
            case KOKUGAN -> "Kokugan";
            case KETSURGIYAN_BASIC -> "Basic Ketsurgiyan";
            case KETSURGIYAN -> "Ketsurgiyan";
            case KETSURGIYAN_ETERNAL -> "Eternal Ketsurgiyan";
            case KETSURGIYAN_RINNE -> "Rinne Ketsurgiyan";
            case WITCHER_CAT_EYE -> "Witcher Cat Eye";
            case SAURON_EYE -> "Eye of Sauron";
            // Any stage without its own case, NONE included, is shown as "Empty".
            default -> "Empty";
        };
    }
}
