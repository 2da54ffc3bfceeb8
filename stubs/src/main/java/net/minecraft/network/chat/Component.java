// Stand-in for the host (Minecraft): a plain replacement that lets the mod compile and run; not the host's code.
package net.minecraft.network.chat;

/** A piece of chat text: literal or translatable, with a style and appended siblings. */
public interface Component {
    /** The plain text: literal text or the translation of the key (the key when there is none), then the siblings. */
    String getString();

    Style getStyle();

    static MutableComponent empty() { return literal(""); }

    static MutableComponent literal(String text) { return new MutableComponent(text, null, new Object[0]); }

    /** Text looked up by key in the language map; args fill %s / %1$s. */
    static MutableComponent translatable(String key, Object... args) { return new MutableComponent(null, key, args); }
}
