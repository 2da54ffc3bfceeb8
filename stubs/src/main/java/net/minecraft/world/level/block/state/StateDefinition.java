// Stand-in for the host (Minecraft): a plain replacement that lets the mod compile and run; not the host's code.
package net.minecraft.world.level.block.state;

import java.util.ArrayList;
import java.util.List;
import net.minecraft.world.level.block.state.properties.Property;

/** The properties the states of an owner (a block) have. */
public class StateDefinition<O, S> {
    private final List<Property<?>> properties;

    private StateDefinition(List<Property<?>> properties) {
        this.properties = properties;
    }

    public List<Property<?>> getProperties() { return properties; }

    public static class Builder<O, S> {
        private final O owner;
        private final List<Property<?>> properties = new ArrayList<>();

        public Builder(O owner) {
            this.owner = owner;
        }

        public Builder<O, S> add(Property<?>... added) {
            for (Property<?> property : added) {
                if (properties.contains(property)) throw new IllegalArgumentException("Duplicate property " + property + " on " + owner);
                properties.add(property);
            }
            return this;
        }

        public StateDefinition<O, S> create() { return new StateDefinition<>(List.copyOf(properties)); }
    }
}
