// Stand-in for the host (Minecraft): a plain replacement that lets the mod compile and run; not the host's code.
package net.minecraft.world.item;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Supplier;
import net.minecraft.network.chat.Component;
import net.minecraft.world.level.ItemLike;

/** A creative inventory tab: title, icon and the stacks its generator lists. */
public class CreativeModeTab {
    /**
     * Unlike Minecraft's tab, which also offers its title through getDisplayName and its icon
     * through getIconItem, this stub keeps no getter for either, so the icon supplier is stored
     * but never called.
     */
    private final Component displayName;
    private final Supplier<ItemStack> iconGenerator;
    private final DisplayItemsGenerator displayItemsGenerator;
    private List<ItemStack> displayItems = List.of();

    CreativeModeTab(Component displayName, Supplier<ItemStack> iconGenerator, DisplayItemsGenerator displayItemsGenerator) {
        this.displayName = displayName;
        this.iconGenerator = iconGenerator;
        this.displayItemsGenerator = displayItemsGenerator;
    }

    public static Builder builder() { return new Builder(); }

    /** Runs the generator; a stack equal to one already listed is an error. */
    public void buildContents(ItemDisplayParameters parameters) {
        List<ItemStack> items = new ArrayList<>();
        displayItemsGenerator.accept(parameters, stack -> {
            if (stack.isEmpty()) throw new IllegalArgumentException("Tried to add an empty stack to " + displayName);
            for (ItemStack listed : items) {
                if (ItemStack.isSameItemSameComponents(listed, stack)) {
                    throw new IllegalStateException("Accidentally adding the same item stack twice " + stack + " to " + displayName);
                }
            }
            items.add(stack);
        });
        displayItems = List.copyOf(items);
    }

    public List<ItemStack> getDisplayItems() { return displayItems; }

    /**
     * Minecraft's record also carries the enabled feature flags and a registry lookup; this one
     * holds only the permission flag.
     */
    public record ItemDisplayParameters(boolean hasPermissions) {
    }

    /**
     * Minecraft's Output passes a tab visibility (parent tab, search tab or both) with each stack
     * and keeps a separate search list; here there is no visibility and accepted stacks go into
     * the one display list.
     */
    public interface Output {
        void accept(ItemStack stack);

        default void accept(ItemLike item) { accept(new ItemStack(item)); }
    }

    @FunctionalInterface
    public interface DisplayItemsGenerator {
        void accept(ItemDisplayParameters parameters, Output output);
    }

    public static class Builder {
        private Component displayName = Component.empty();
        private Supplier<ItemStack> iconGenerator = () -> ItemStack.EMPTY;
        private DisplayItemsGenerator displayItemsGenerator = (parameters, output) -> { };

        public Builder title(Component title) {
            this.displayName = title;
            return this;
        }

        public Builder icon(Supplier<ItemStack> icon) {
            this.iconGenerator = icon;
            return this;
        }

        public Builder displayItems(DisplayItemsGenerator generator) {
            this.displayItemsGenerator = generator;
            return this;
        }

        public CreativeModeTab build() { return new CreativeModeTab(displayName, iconGenerator, displayItemsGenerator); }
    }
}
