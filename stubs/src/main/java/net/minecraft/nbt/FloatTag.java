// Stand-in for the host (Minecraft): a plain replacement that lets the mod compile and run; not the host's code.
package net.minecraft.nbt;

import java.io.DataOutput;
import java.io.IOException;

/** A float tag. */
public final class FloatTag extends NumericTag {
    private final float data;

    private FloatTag(float data) { this.data = data; }

    public static FloatTag valueOf(float data) { return new FloatTag(data); }

    @Override public byte getId() { return TAG_FLOAT; }
    @Override public Number getAsNumber() { return data; }
    @Override public String getAsString() { return data + "f"; }
    @Override public void write(DataOutput out) throws IOException { out.writeFloat(data); }
}
