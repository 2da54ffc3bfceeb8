// Stand-in for the host (Minecraft): a plain replacement that lets the mod compile and run; not the host's code.
package net.minecraft.network;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UncheckedIOException;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.NbtIo;
import net.minecraft.nbt.Tag;
import org.jetbrains.annotations.Nullable;

/** A growable byte buffer: writes append at the writer index, reads consume from the reader index. */
public class FriendlyByteBuf {
    private static final int MAX_STRING_LENGTH = 32767;

    private byte[] data = new byte[64];
    private int writerIndex;
    private int readerIndex;

    public int readableBytes() { return writerIndex - readerIndex; }

    public FriendlyByteBuf writeByte(int b) {
        if (writerIndex == data.length) data = Arrays.copyOf(data, data.length * 2);
        data[writerIndex++] = (byte) b;
        return this;
    }

    public byte readByte() {
        if (readerIndex >= writerIndex) throw new IndexOutOfBoundsException("readerIndex(" + readerIndex + ") + 1 exceeds writerIndex(" + writerIndex + ")");
        return data[readerIndex++];
    }

    public FriendlyByteBuf writeBoolean(boolean v) { return writeByte(v ? 1 : 0); }
    public boolean readBoolean() { return readByte() != 0; }

    public FriendlyByteBuf writeInt(int v) {
        for (int shift = 24; shift >= 0; shift -= 8) writeByte(v >>> shift);
        return this;
    }

    public int readInt() {
        int v = 0;
        for (int i = 0; i < 4; i++) v = v << 8 | readByte() & 0xFF;
        return v;
    }

    /** Writes an int in 1-5 bytes, 7 bits per byte, low bits first. */
    public FriendlyByteBuf writeVarInt(int v) {
        while ((v & ~0x7F) != 0) {
            writeByte(v & 0x7F | 0x80);
            v >>>= 7;
        }
        return writeByte(v);
    }

    public int readVarInt() {
        int v = 0;
        for (int i = 0; i < 5; i++) {
            byte b = readByte();
            v |= (b & 0x7F) << 7 * i;
            if ((b & 0x80) == 0) return v;
        }
        throw new IllegalStateException("VarInt too big");
    }

    public FriendlyByteBuf writeEnum(Enum<?> value) { return writeVarInt(value.ordinal()); }

    public <T extends Enum<T>> T readEnum(Class<T> type) { return type.getEnumConstants()[readVarInt()]; }

    public FriendlyByteBuf writeUtf(String s) { return writeUtf(s, MAX_STRING_LENGTH); }

    /** Writes a string of at most maxLength chars as a VarInt byte count and UTF-8 bytes. */
    public FriendlyByteBuf writeUtf(String s, int maxLength) {
        // An over-long string throws IllegalArgumentException in this stub, where the game throws
        // an EncoderException.
        if (s.length() > maxLength) throw new IllegalArgumentException("String too big (was " + s.length() + " characters, max " + maxLength + ")");
        byte[] bytes = s.getBytes(StandardCharsets.UTF_8);
        writeVarInt(bytes.length);
        for (byte b : bytes) writeByte(b);
        return this;
    }

    public String readUtf() { return readUtf(MAX_STRING_LENGTH); }

    public String readUtf(int maxLength) {
        int n = readVarInt();
        // These checks throw IllegalStateException or IndexOutOfBoundsException, where the game
        // throws a DecoderException for a bad length, too few bytes or too long a string.
        if (n < 0 || n > maxLength * 3) throw new IllegalStateException("The received encoded string buffer length is invalid: " + n);
        if (n > readableBytes()) throw new IndexOutOfBoundsException("String of " + n + " bytes exceeds the " + readableBytes() + " readable bytes");
        String s = new String(data, readerIndex, n, StandardCharsets.UTF_8);
        readerIndex += n;
        if (s.length() > maxLength) throw new IllegalStateException("The received string length is longer than maximum allowed (" + s.length() + " > " + maxLength + ")");
        return s;
    }

    /** Writes the tag (or an end byte for null) in NBT binary form. */
    public FriendlyByteBuf writeNbt(@Nullable CompoundTag tag) {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try {
            if (tag == null) bytes.write(Tag.TAG_END);
            else NbtIo.writeAnyTag(tag, new DataOutputStream(bytes));
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        for (byte b : bytes.toByteArray()) writeByte(b);
        return this;
    }

    @Nullable
    public CompoundTag readNbt() {
        InputStream in = new InputStream() {
            @Override
            public int read() { return readableBytes() > 0 ? readByte() & 0xFF : -1; }
        };
        // No size quota limits how much NBT is read in this stub, unlike the game, which reads
        // through a byte accounter with a cap; the only limit here is the nesting depth in NbtIo.
        try {
            Tag tag = NbtIo.readAnyTag(new DataInputStream(in));
            if (tag != null && !(tag instanceof CompoundTag)) throw new IllegalStateException("Expected a compound tag, got type " + tag.getId());
            return (CompoundTag) tag;
        } catch (IOException e) {
            throw new IllegalStateException("Bad NBT in buffer", e);
        }
    }
}
