// Stand-in for the host (Minecraft): a plain replacement that lets the mod compile and run; not the host's code.
package net.minecraft.core;

import java.util.Collection;
import java.util.HashSet;
import java.util.Set;
import net.minecraft.resources.ResourceKey;
import net.minecraft.tags.TagKey;

/** A handle on a value, registered ({@link Reference}) or not ({@link Direct}). */
public interface Holder<T> {
    T value();

    /** A holder of a value that is in no registry. */
    record Direct<T>(T value) implements Holder<T> {
    }

    /** The holder of a registered value: its key and the tags bound to it. */
    final class Reference<T> implements Holder<T> {
        private final ResourceKey<T> key;
        private final T value;
        private final Set<TagKey<T>> tags = new HashSet<>();

        Reference(ResourceKey<T> key, T value) {
            this.key = key;
            this.value = value;
        }

        public ResourceKey<T> key() { return key; }

        @Override
        public T value() { return value; }

        public boolean is(TagKey<T> tag) { return tags.contains(tag); }

        /** Adds the entry to the given tags (the stand-in has no data packs to load tags from). */
        public void bindTags(Collection<TagKey<T>> more) { tags.addAll(more); }

        @Override
        public String toString() { return "Reference{" + key + "=" + value + "}"; }
    }
}
