package com.selsania.fantasydna.dna;

/**
 * Balanceamento do mastery maximizado — helpers puros (sem Minecraft). O tier MASTER concede
 * uma versão escalável no lugar do jutsu fixo: mais dano e áreas maiores.
 */
public final class JutsuBalance {
    private JutsuBalance() {}

    /** Tiers escaláveis: as técnicas de mão (rasengan/chidori/rasenshuriken/kirin). */
    public static boolean scalable(String jutsuId) {
        // Matching is exact and case-sensitive. A null id throws.
        return jutsuId.equals("universal_rasengan") || jutsuId.equals("universal_chidori")
                || jutsuId.equals("universal_rasenshuriken") || jutsuId.equals("universal_kirin");
    }

    /** Técnica (2=chidori, 3=rasenshuriken, 4=kirin, demais=rasengan) → id da skill master equivalente. */
    public static String skill(int technique) {
        // Every other value, including 0, 1 and negatives, maps to rasengan.
        return technique == 2 ? "universal_chidori"
                : technique == 3 ? "universal_rasenshuriken"
                : technique == 4 ? "universal_kirin" : "universal_rasengan";
    }

    /** Nível de escala 1..5. Clamp defensivo. */
    public static int clamp(int level) {
        // For example, 0 becomes 1 and 9 becomes 5.
        return Math.max(1, Math.min(5, level));
    }

    /** Multiplicador de ÁREA (esfera/raio) por nível: +25% por passo. */
    public static float size(int level) {
        // The multiplier runs from 1.0 at level 1 to 2.0 at level 5.
        return 1.0f + 0.25f * (clamp(level) - 1);
    }

    /** Dano escalado por nível: base mais um acréscimo fixo por passo. Base maior pros "killer jutsu". */
    public static float damage(boolean devastating, int level) {
        float base = devastating ? 34f : 18f;
        float punch = devastating ? 9f : 5f;
        // For example, a devastating jutsu at level 5 deals 34 + 9 × 4 = 70, and a normal one
        // deals 18 + 5 × 4 = 38.
        return base + punch * (clamp(level) - 1);
    }

    /** Raio escalado por nível pelo multiplicador de área. */
    public static float radius(boolean devastating, int level) {
        float base = devastating ? 6f : 2.5f;
        // For example, a devastating jutsu at level 3 has radius 6 × 1.5 = 9, and a normal one has
        // 2.5 × 1.5 = 3.75.
        return base * size(level);
    }
}
