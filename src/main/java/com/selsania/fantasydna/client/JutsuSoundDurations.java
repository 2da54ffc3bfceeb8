/*
 * Length in ticks of each kind's cast sample: 128 for kind 2, 35 for kind 3, and 98 otherwise.
 */
package com.selsania.fantasydna.client;

final class JutsuSoundDurations {
    static int ticks(int kind) { return kind == 2 ? 128
            : kind == 3 ? 35 : 98; }
}
