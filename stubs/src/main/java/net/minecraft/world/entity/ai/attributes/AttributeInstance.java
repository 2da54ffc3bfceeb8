// Stand-in for the host (Minecraft): a plain replacement that lets the mod compile and run; not the host's code.
package net.minecraft.world.entity.ai.attributes;

import net.minecraft.core.Holder;

/** One attribute of one entity: its base value (no modifiers are applied in the stand-in). */
public class AttributeInstance {
    private final Holder<Attribute> attribute;
    private double baseValue;

    public AttributeInstance(Holder<Attribute> attribute, double baseValue) {
        this.attribute = attribute;
        this.baseValue = baseValue;
    }

    public Holder<Attribute> getAttribute() { return attribute; }

    public double getBaseValue() { return baseValue; }

    public void setBaseValue(double baseValue) { this.baseValue = baseValue; }

    public double getValue() { return attribute.value().sanitizeValue(baseValue); }
}
