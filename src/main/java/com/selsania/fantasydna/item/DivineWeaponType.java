/*
 * Per-weapon attack bonus and attack speed fed to DivineWeaponItem's attribute builder; the
 * constant also selects each weapon's hit and flight behaviour.
 */
package com.selsania.fantasydna.item;

public enum DivineWeaponType {
    MJOLNIR(12, -3.0F),
    STORMBREAKER(13, -3.1F),
    LEVIATHAN_AXE(10, -3.1F);

    private final int attackBonus;
    private final float attackSpeed;

    DivineWeaponType(int attackBonus, float attackSpeed) {
        this.attackBonus = attackBonus;
        this.attackSpeed = attackSpeed;
    }

    public int attackBonus() {
        return attackBonus;
    }

    public float attackSpeed() {
        return attackSpeed;
    }
}
