package net.minecraftforge.api.distmarker;

/** Stand-in for Forge's physical side (host). The stand-in host is a combined client and server: CLIENT. */
public enum Dist {
    CLIENT, DEDICATED_SERVER
}
