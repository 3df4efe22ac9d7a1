package net.minecraft.world.level.material;

/** Stand-in for Minecraft's MapColor (host); only what the mod reads. */
public final class MapColor {
    /** Host-internal: no colour (air). */
    public static final MapColor NONE = new MapColor(0);
    /** Host-internal: the grey every solid stand-in block shows. */
    public static final MapColor STONE = new MapColor(0x707070);

    /** col: 0xRRGGBB. */
    public final int f_283871_;

    private MapColor(int color) {
        this.f_283871_ = color;
    }
}
