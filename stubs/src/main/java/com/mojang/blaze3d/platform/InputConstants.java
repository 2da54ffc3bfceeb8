// Stand-in for the host (Minecraft): a plain replacement that lets the mod compile and run; not the host's code.
package com.mojang.blaze3d.platform;

public class InputConstants {
}
