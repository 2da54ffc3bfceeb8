// Stand-in for the host (Minecraft): a plain replacement that lets the mod compile and run; not the host's code.
package net.minecraft.world.level.block.state.properties;

import java.util.Collection;
import java.util.List;
import net.minecraft.core.Direction;

public final class DirectionProperty extends Property<Direction> {
    private final List<Direction> values;

    private DirectionProperty(String name, List<Direction> values) {
        super(name);
        this.values = values;
    }

    public static DirectionProperty create(String name, Direction... values) { return new DirectionProperty(name, List.of(values)); }

    @Override
    public Collection<Direction> getPossibleValues() { return values; }
}
