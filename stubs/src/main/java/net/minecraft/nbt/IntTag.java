// Stand-in for the host (Minecraft): a plain replacement that lets the mod compile and run; not the host's code.
package net.minecraft.nbt;

import java.io.DataOutput;
import java.io.IOException;

/** A int tag. */
public final class IntTag extends NumericTag {
    private final int data;

    private IntTag(int data) { this.data = data; }

    public static IntTag valueOf(int data) { return new IntTag(data); }

    @Override public byte getId() { return TAG_INT; }
    @Override public Number getAsNumber() { return data; }
    @Override public String getAsString() { return data + ""; }
    @Override public void write(DataOutput out) throws IOException { out.writeInt(data); }
}
