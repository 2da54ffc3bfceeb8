/*
 * Holds no enchantments; the private constructor blocks instantiation.
 */
package com.selsania.fantasydna.registry;

public final class ModEnchantments {

    private ModEnchantments() {
    }
}
