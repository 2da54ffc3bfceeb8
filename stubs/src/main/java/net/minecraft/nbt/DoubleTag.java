// Stand-in for the host (Minecraft): a plain replacement that lets the mod compile and run; not the host's code.
package net.minecraft.nbt;

import java.io.DataOutput;
import java.io.IOException;

/** A double tag. */
public final class DoubleTag extends NumericTag {
    private final double data;

    private DoubleTag(double data) { this.data = data; }

    public static DoubleTag valueOf(double data) { return new DoubleTag(data); }

    @Override public byte getId() { return TAG_DOUBLE; }
    @Override public Number getAsNumber() { return data; }
    @Override public String getAsString() { return data + "d"; }
    @Override public void write(DataOutput out) throws IOException { out.writeDouble(data); }
}
