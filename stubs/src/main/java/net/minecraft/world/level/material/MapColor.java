// Stand-in for the host (Minecraft): a plain replacement that lets the mod compile and run; not the host's code.
package net.minecraft.world.level.material;

/** The color a block shows on maps (the stand-in draws no maps, so only the names matter). */
public final class MapColor {
    public static final MapColor NONE = new MapColor("none");
    public static final MapColor PLANT = new MapColor("plant");
    public static final MapColor DIRT = new MapColor("dirt");
    public static final MapColor STONE = new MapColor("stone");
    public static final MapColor WATER = new MapColor("water");
    public static final MapColor WOOD = new MapColor("wood");
    public static final MapColor QUARTZ = new MapColor("quartz");
    public static final MapColor COLOR_RED = new MapColor("color_red");
    public static final MapColor COLOR_PINK = new MapColor("color_pink");
    public static final MapColor COLOR_GRAY = new MapColor("color_gray");
    public static final MapColor COLOR_CYAN = new MapColor("color_cyan");
    public static final MapColor COLOR_PURPLE = new MapColor("color_purple");
    public static final MapColor COLOR_GREEN = new MapColor("color_green");
    public static final MapColor COLOR_BLACK = new MapColor("color_black");
    public static final MapColor COLOR_LIGHT_BLUE = new MapColor("color_light_blue");
    public static final MapColor COLOR_YELLOW = new MapColor("color_yellow");
    public static final MapColor GOLD = new MapColor("gold");
    public static final MapColor DIAMOND = new MapColor("diamond");
    public static final MapColor NETHER = new MapColor("nether");
    public static final MapColor DEEPSLATE = new MapColor("deepslate");

    private final String name;

    private MapColor(String name) {
        this.name = name;
    }

    @Override
    public String toString() { return name; }
}
