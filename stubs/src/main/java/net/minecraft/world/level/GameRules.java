// Stand-in for the host (Minecraft): a plain replacement that lets the mod compile and run; not the host's code.
package net.minecraft.world.level;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.function.Function;
import net.minecraft.server.MinecraftServer;
import org.jetbrains.annotations.Nullable;

/**
 * The game rules of a world. Rule kinds are registered once (vanilla ones here, mods' through
 * {@link #register}); each GameRules holds a value per rule, starting at the rule's default.
 */
public class GameRules {
    private static final Map<Key<?>, Type<?>> GAME_RULE_TYPES = new LinkedHashMap<>();

    public static final Key<BooleanValue> RULE_MOBGRIEFING = register("mobGriefing", Category.MOBS, BooleanValue.create(true));

    private final Map<Key<?>, Value<?>> rules = new HashMap<>();

    /** Registers a rule kind; a name can be registered once. */
    public static synchronized <T extends Value<T>> Key<T> register(String name, Category category, Type<T> type) {
        Key<T> key = new Key<>(name, category);
        if (GAME_RULE_TYPES.containsKey(key)) throw new IllegalStateException("Duplicate game rule registration for " + name);
        GAME_RULE_TYPES.put(key, type);
        return key;
    }

    /** The rule's value in this world (its default until set). */
    @SuppressWarnings("unchecked")
    public <T extends Value<T>> T getRule(Key<T> key) {
        return (T) rules.computeIfAbsent(key, k -> {
            Type<?> type = GAME_RULE_TYPES.get(k);
            if (type == null) throw new IllegalArgumentException("Unknown game rule " + k);
            return type.createRule();
        });
    }

    public boolean getBoolean(Key<BooleanValue> key) { return getRule(key).get(); }

    public enum Category {
        PLAYER, MOBS, SPAWNING, DROPS, UPDATES, CHAT, MISC
    }

    /** The name of a rule. */
    public static final class Key<T extends Value<T>> {
        private final String id;
        private final Category category;

        public Key(String id, Category category) {
            this.id = id;
            this.category = category;
        }

        public String getId() { return id; }

        @Override
        public boolean equals(Object o) { return o instanceof Key<?> other && other.id.equals(id); }

        @Override
        public int hashCode() { return id.hashCode(); }

        @Override
        public String toString() { return id; }
    }

    /** A kind of rule: makes the value a fresh world starts with. */
    public static class Type<T extends Value<T>> {
        private final Function<Type<T>, T> constructor;

        Type(Function<Type<T>, T> constructor) {
            this.constructor = constructor;
        }

        public T createRule() { return constructor.apply(this); }
    }

    public abstract static class Value<T extends Value<T>> {
        protected final Type<T> type;

        protected Value(Type<T> type) {
            this.type = type;
        }
    }

    public static class BooleanValue extends Value<BooleanValue> {
        private boolean value;

        public BooleanValue(Type<BooleanValue> type, boolean value) {
            super(type);
            this.value = value;
        }

        public static Type<BooleanValue> create(boolean defaultValue) {
            return new Type<>(type -> new BooleanValue(type, defaultValue));
        }

        public boolean get() { return value; }

        public void set(boolean value, @Nullable MinecraftServer server) { this.value = value; }

        @Override
        public String toString() { return Boolean.toString(value); }
    }
}
