package net.minecraft.world.item;

/** Stand-in for Minecraft's DyeableLeatherItem (host); only what the mod calls. */
public interface DyeableLeatherItem {
    /** setColor: stores the 0xRRGGBB colour under display/color. */
    default void m_41115_(ItemStack stack, int color) {
        var display = stack.m_41784_().m_128469_("display");
        display.m_128405_("color", color);
        stack.m_41784_().m_128365_("display", display);
    }
}
