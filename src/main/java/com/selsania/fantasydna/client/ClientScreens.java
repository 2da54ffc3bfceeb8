/*
 * Opens each mod screen on the client by passing a new screen instance to Minecraft.setScreen,
 * which replaces any screen already open. Because every call builds a fresh instance, no screen
 * state carries over between openings. All five methods follow this same pattern and differ only
 * in the screen class.
 */
package com.selsania.fantasydna.client;

import com.selsania.fantasydna.client.screen.DnaCombinerScreen;
import com.selsania.fantasydna.client.screen.EyeMachineScreen;
import com.selsania.fantasydna.client.screen.EyeStationScreen;
import com.selsania.fantasydna.client.screen.SkillUpgradeScreen;
import com.selsania.fantasydna.client.screen.WeaponBondScreen;

import net.minecraft.client.Minecraft;

/** Client-only screen openers. */
public final class ClientScreens {
    private ClientScreens() {}

    public static void openDnaCombiner() {
        Minecraft.getInstance().setScreen(new DnaCombinerScreen());
    }

    public static void openEyeStation() {
        Minecraft.getInstance().setScreen(new EyeStationScreen());
    }

    public static void openSkillUpgrade() {
        Minecraft.getInstance().setScreen(new SkillUpgradeScreen());
    }

    public static void openEyeMachine() {
        Minecraft.getInstance().setScreen(new EyeMachineScreen());
    }

    public static void openWeaponBonds() {
        Minecraft.getInstance().setScreen(new WeaponBondScreen());
    }
}
