// Stand-in for the host (Minecraft): a plain replacement that lets the mod compile and run; not the host's code.
package net.minecraft.world.item;

import net.minecraft.core.Holder;
import net.minecraft.world.entity.EquipmentSlot;

public class ArmorItem extends Item {
    private final Holder<ArmorMaterial> material;
    private final Type type;

    public ArmorItem(Holder<ArmorMaterial> material, Type type, Properties properties) {
        super(properties);
        this.material = material;
        this.type = type;
    }

    public Holder<ArmorMaterial> getMaterial() { return material; }

    public Type getType() { return type; }

    public EquipmentSlot getEquipmentSlot() { return type.getSlot(); }

    /** The armor piece kinds, each with its slot and a base durability that a multiplier scales. */
    public enum Type {
        HELMET(EquipmentSlot.HEAD, 11),
        CHESTPLATE(EquipmentSlot.CHEST, 16),
        LEGGINGS(EquipmentSlot.LEGS, 15),
        BOOTS(EquipmentSlot.FEET, 13),
        BODY(EquipmentSlot.BODY, 16);

        private final EquipmentSlot slot;
        private final int baseDurability;

        Type(EquipmentSlot slot, int baseDurability) {
            this.slot = slot;
            this.baseDurability = baseDurability;
        }

        public EquipmentSlot getSlot() { return slot; }

        public int getDurability(int multiplier) { return baseDurability * multiplier; }
    }
}
