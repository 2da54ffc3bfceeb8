/*
 * Drives the jinchuriki features end to end: client key presses and DnaScreen clicks, and direct
 * BijuuControlPacket sends, with results read from the server's PlayerDna and often from
 * ClientDnaData as well. The first test unlocks the two scrolls, seals beasts spawned by beast,
 * picks a beast and form on screen, then transforms and reverts. The second waits for a rampage
 * below level 3 and ends it with kills. The third checks the server's refusals. Server-side
 * changes to the level are followed by ModNetwork.sync before the screen reads them, and GAME.tick
 * advances time between steps.
 */
package com.selsania.fantasydna.network;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.selsania.fantasydna.bijuu.BeastGame;
import com.selsania.fantasydna.bijuu.BijuuType;
import com.selsania.fantasydna.bijuu.JinchurikiForm;
import com.selsania.fantasydna.capability.DnaTrait;
import com.selsania.fantasydna.capability.PlayerDna;
import com.selsania.fantasydna.client.ClientDnaData;
import com.selsania.fantasydna.client.ClientEvents;
import com.selsania.fantasydna.entity.BijuuEntity;
import com.selsania.fantasydna.entity.JinchurikiAvatarEntity;
import com.selsania.fantasydna.registry.ModEntities;
import com.selsania.fantasydna.registry.ModItems;

import java.util.List;

import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.monster.warden.Warden;
import net.minecraft.world.item.ItemStack;

import org.junit.jupiter.api.Test;

/** Job 25: sealing beasts, choosing beast and form in DnaScreen, transforming, the forms' buffs, rampage, the avatar. */
class BijuuControlPacketTest extends BeastGame {

    @Test
    void sealSelectFormAndTransformIntoTheAvatar() {
        freshPlayer();
        freshWorld();
        dna().addTrait(DnaTrait.TANRI);
        use(new ItemStack(ModItems.EIGHT_TRIGRAMS_SEALING_SCROLL.get()));
        use(new ItemStack(ModItems.JINCHURIKI_SCROLL.get()));
        PlayerDna data = dna();
        // The sealing scroll's skill lands in loadout slot 0, so SKILL_1 casts it from here on.
        assertEquals("universal_eight_trigrams_seal", data.getLoadoutSkill(0));
        // This one starts at jinchuriki level 3, past the rampages.
        data.setJinchurikiLevel(3);
        // Sync first, so the screen sees level 3 when it builds the row's buttons.
        ModNetwork.sync(player());
        press(ClientEvents.DNA_MENU);
        // Clicking this button of the row puts universal_jinchuriki into loadout slot 1, which
        // SKILL_2 casts later.
        click(row("Jinchuriki Transformation").get(2));
        assertEquals("universal_jinchuriki", data.getLoadoutSkill(1));
        mc().setScreen(null);

        // A beast at full strength cannot be sealed; the cast is refunded and starts no cooldown.
        BijuuEntity shukaku = beast(BijuuType.SHUKAKU, 10);
        // The beast is at full health, 10 blocks along +X.
        press(ClientEvents.SKILL_1);
        assertEquals("The Tailed Beast must be weakened below 10% health.", lastMessage());
        // A mask of 0 means no beast has been sealed.
        assertEquals(0, data.getSealedBijuuMask());
        assertFalse(data.isSkillOnCooldown("universal_eight_trigrams_seal"));

        // At this lowered health the cast succeeds, and this beast counts as number 1.
        shukaku.setHealth(40);
        press(ClientEvents.SKILL_1);
        assertTrue(data.hasBijuu(1));
        // 620 ticks pass before the despawn is checked and the next seal is tried.
        GAME.tick(620);
        assertTrue(shukaku.isRemoved(), "the sealed beast despawns");
        beast(BijuuType.KURAMA, 12).setHealth(60);
        press(ClientEvents.SKILL_1);
        // Kurama is number 9. Checking both sides shows that the seal reached the client.
        assertTrue(data.hasBijuu(9) && ClientDnaData.get().hasBijuu(9));
        // The selection stays on the first beast sealed until the player picks another.
        assertEquals(1, data.getSelectedBijuu());

        // DnaScreen: the beast picker selects Kurama; the Bijuu form waits for level 4.
        press(ClientEvents.DNA_MENU);
        click(row("Jinchuriki Transformation").get(6));
        click(button("Kurama"));
        assertEquals(9, data.getSelectedBijuu());
        click(button("< Geri"));
        // Button 8 of the row is the Bijuu form, which stays inactive at level 3.
        assertFalse(row("Jinchuriki Transformation").get(8).active, "Bijuu form needs level 4");
        mc().setScreen(null);

        // Once the level is raised and synced, the reopened screen enables that button.
        data.setJinchurikiLevel(4);
        ModNetwork.sync(player());
        press(ClientEvents.DNA_MENU);
        click(row("Jinchuriki Transformation").get(8));
        assertEquals(JinchurikiForm.BIJUU, data.getJinchurikiForm());
        mc().setScreen(null);
        press(ClientEvents.SKILL_2);
        assertTrue(data.isJinchurikiActive() && ClientDnaData.get().isJinchurikiActive());
        // 100 + 20 * 9 + 60 = 340, where the 9 matches Kurama's number.
        assertEquals(100 + 20 * 9 + 60, data.getMaxMana());
        GAME.tick(20);
        // Amplifier 3 is Strength IV.
        assertEquals(3, player().getEffect(MobEffects.DAMAGE_BOOST).getAmplifier());
        assertTrue(player().hasEffect(MobEffects.REGENERATION));
        // The form doubles the 20 max health that is restored after the player reverts.
        assertEquals(40.0F, player().getMaxHealth());
        // Only avatars within 8 blocks that belong to this player are counted.
        List<JinchurikiAvatarEntity> avatars = level().getEntitiesOfClass(JinchurikiAvatarEntity.class,
                player().getBoundingBox().inflate(8), avatar -> avatar.isOwner(player()));
        assertEquals(1, avatars.size());
        assertEquals(9, avatars.get(0).getBijuu());
        assertTrue(player().isInvisible());

        GAME.tick(40);
        press(ClientEvents.SKILL_2);
        assertFalse(data.isJinchurikiActive());
        // The avatar is checked one tick after the toggle, so its removal happens on a tick rather
        // than at once.
        GAME.tick();
        assertTrue(avatars.get(0).isRemoved());
        assertFalse(player().isInvisible());
        // Max health returns to 20 only after a further 20 ticks.
        GAME.tick(20);
        assertEquals(20.0F, player().getMaxHealth());
        // Clears the spawned beasts and the avatar before the next test.
        freshWorld();
    }

    @Test
    void belowLevelThreeASealedBeastRampagesInItsCloakThenCalmsDown() {
        freshPlayer();
        freshWorld();
        PlayerDna data = dna();
        // Seals beast 4 directly, without scrolls or Tanri DNA, at the starting jinchuriki level.
        data.sealBijuu(4);
        Warden foe = foe(5.5, 0.5);
        // Up to 40000 ticks for a rampage to break out. The loop stops as soon as one is active.
        for (int i = 0; i < 40000 && !data.isJinchurikiActive(); i++) GAME.tick();
        assertTrue(data.isJinchurikiActive(), "a rampage breaks out");
        assertEquals(JinchurikiForm.CLOAK, data.getJinchurikiForm());
        // 40 ticks plus 210 ticks is 250, just past 240 ticks (12 s), so the rampage must be over
        // by the second check.
        GAME.tick(40);
        assertTrue(foe.getHealth() < foe.getMaxHealth(), "the rampage strikes what is near");
        GAME.tick(210);
        assertFalse(data.isJinchurikiActive(), "the rampage ends after 12 seconds");

        // Kills in the form (8 XP each) raise the jinchuriki level to 3: the rampage ends at once,
        // and from then on the Jinchuriki Transformation cast from its key turns the form on.
        for (int i = 0; i < 40000 && !data.isJinchurikiActive(); i++) GAME.tick();
        // 38 kills at 8 XP each make 304 XP, all earned while the form is active, since the loop
        // above waits for it.
        for (int kill = 0; kill < 38; kill++) {
            foe(30.5, 0.5).hurt(player().damageSources().playerAttack(player()), 1000.0F);
        }
        assertEquals(3, data.getJinchurikiLevel());
        assertTrue(messages().contains("Jinchuriki rose to level 3"), messages().toString());
        // The rampage ends on the next tick rather than at the moment the level rises.
        GAME.tick();
        assertFalse(data.isJinchurikiActive(), "the rampage ends once the level passes 2");
        // From here on, the cast goes through the normal skill path: Tanri DNA, the scroll, the
        // skill in slot 0 and full mana.
        data.addTrait(DnaTrait.TANRI);
        use(new ItemStack(ModItems.JINCHURIKI_SCROLL.get()));
        data.setLoadoutSkill(0, "universal_jinchuriki");
        data.setEnergy(data.getMaxMana());
        press(ClientEvents.SKILL_1);
        assertTrue(data.isJinchurikiActive());
        freshWorld();
    }

    @Test
    void controlPacketRefusesLockedFormsUnheldBeastsAndAMissingGedoMazo() {
        freshPlayer();
        PlayerDna data = dna();
        data.sealBijuu(1);
        data.unlockSkill("universal_jinchuriki");
        data.setJinchurikiLevel(3);
        // FORM packets carry the form's ordinal as their value. Both of these two forms are
        // refused with a message.
        send(new BijuuControlPacket(BijuuControlPacket.FORM, JinchurikiForm.CHAKRA.ordinal()));
        assertEquals("Chakra form needs jinchuriki level 3.", lastMessage());
        send(new BijuuControlPacket(BijuuControlPacket.FORM, JinchurikiForm.BIJUU.ordinal()));
        assertEquals("That form needs jinchuriki level 4.", lastMessage());
        // A FORM value of 3 leaves the form at CLOAK.
        send(new BijuuControlPacket(BijuuControlPacket.FORM, 3));
        assertEquals(JinchurikiForm.CLOAK, data.getJinchurikiForm());
        // Only beast 1 is held, so selecting 5 leaves the selection at 1.
        send(new BijuuControlPacket(BijuuControlPacket.SELECT, 5));
        assertEquals(1, data.getSelectedBijuu());

        send(new BijuuControlPacket(BijuuControlPacket.TOGGLE, 0));
        assertTrue(data.isJinchurikiActive() && ClientDnaData.get().isJinchurikiActive());
        // With no Gedo Mazo within 32 blocks, the transfer is refused and beast 1 stays sealed.
        send(new BijuuControlPacket(BijuuControlPacket.TO_GEDO, 1));
        assertEquals("Gedo Mazo must be within 32 blocks.", lastMessage());
        assertTrue(data.hasBijuu(1));
        freshPlayer();
    }

    private static void send(BijuuControlPacket packet) {
        ModNetwork.sendToServer(packet);
    }

    /**
     * Creates a beast of the given type, distance blocks along +X at the player's height with zero
     * yaw and pitch, and adds it to the level.
     */
    private static BijuuEntity beast(BijuuType type, int distance) {
        BijuuEntity beast = ModEntities.BIJUU.get().create(level());
        beast.setBijuuType(type);
        beast.moveTo(player().getX() + distance, player().getY(), player().getZ(), 0, 0);
        level().addFreshEntity(beast);
        return beast;
    }
}
