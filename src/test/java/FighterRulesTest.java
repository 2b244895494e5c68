/*
 * Checks fighter arithmetic on the running sketch: damage through defence boosts and shields, a
 * demon healed by a spell of its own type, mana bounds, levelling, stacking and undoing effects,
 * and the turn loop of a fight with freeze and Rewind. Each step that reads or writes sketch
 * fields runs inside Game.on or Game.get, so it executes on the animation thread between frames.
 * Before each test a plain State sits alone on the stack and a fresh player named Ada replaces the
 * last one.
 */
import static org.junit.jupiter.api.Assertions.*;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/** The rules of fighters, effects and turns that fights rest on. */
class FighterRulesTest {
  /**
   * One sketch serves every test class because Game.start only launches it on the first call, so
   * spells, flags and similar state carry over between tests.
   */
  static alpha_1_03 s = Game.start();

  @BeforeEach
  void screen() {
    // hits show their numbers on the state on top
    Game.reset(Game.get(() -> s.new State()));
    // A new player each time puts health, mana, experience and boosts back to their starting
    // values, so the numbers asserted below start from the same point in every test.
    Game.on(() -> {
      s.player = s.new Player("Ada");
      s.levelPoints = 0;
    });
  }

  /** A copy of a listed demon with boosts and shields of its own, so the list is left as it is. */
  static alpha_1_03.Demon demon(String name) {
    return Game.get(() -> {
      alpha_1_03.Demon d = s.getDemon(name).copy();
      // Nine neutral entries, one per type index 0 to 8, so a test can raise one index or set one
      // shield on this copy alone.
      d.defenceBoost = new float[] {1, 1, 1, 1, 1, 1, 1, 1, 1};
      d.shield = new boolean[9];
      return d;
    });
  }

  @Test
  void demonsPickAttacksByWeight() {
    alpha_1_03.Attack rock = Game.get(() -> s.getAttack("Rock Throw"));
    alpha_1_03.Attack scorch = Game.get(() -> s.getAttack("Scorch"));
    int rocks = Game.get(() -> {
      alpha_1_03.Demon d = s.getDemon("Golem weak").copy();
      // The copy gets new, empty attack and weight lists, so only the two attacks added below can
      // be picked.
      d.attacks = new java.util.ArrayList<alpha_1_03.Attack>();
      d.attackProb = new processing.data.FloatList();
      d.addAttack(rock, 1);
      d.addAttack(scorch, 3);
      int n = 0;
      // Weights 1 and 3 give Rock Throw a quarter of the picks, about 1000 of 4000; the assertion
      // below allows 850 to 1150.
      for (int i = 0; i < 4000; i++) {
        n += d.attack() == rock ? 1 : 0;
      }
      // With Scorch's weight at 0, every one of these picks must be Rock Throw.
      d.attackProb.set(1, 0);
      for (int i = 0; i < 100; i++) {
        assertSame(rock, d.attack());
      }
      return n;
    });
    assertTrue(rocks > 850 && rocks < 1150, "rock throws: " + rocks);
  }

  @Test
  void demonsTakeHitsThroughDefenceAndShieldsAndAreHealedBySpellsOfTheirType() {
    alpha_1_03.Demon golem = demon("Golem weak");
    alpha_1_03.Demon imp = demon("Fire Imp");
    // Ember is type 6. The golem drops from 20 to 14, so one hit does 6; a defence boost of 2
    // halves the next hit to 3 (14 to 11), and a type 6 shield stops the third hit entirely.
    Game.on(() -> {
      golem.getHit(6, "Ember");
      assertEquals(14, golem.health);
      golem.defenceBoost[6] = 2;
      golem.getHit(6, "Ember");
      assertEquals(11, golem.health);
      golem.shield[6] = true;
      golem.getHit(6, "Ember");
      assertEquals(11, golem.health);
      // The imp is expected to gain health from Ember rather than lose it: 21 after the first hit,
      // and from 28 only up to 30.
      imp.getHit(6, "Ember");
      assertEquals(21, imp.health);
      imp.health = 28;
      imp.getHit(6, "Ember");
      assertEquals(30, imp.health);
    });
  }

  @Test
  void thePlayerTakesHitsRestoresManaAndLevelsUp() {
    Game.on(() -> {
      alpha_1_03.Player p = s.player;
      // Scorch of power 20 at type 6 takes 20 of the 100 health; with defence 2 it takes 10, and
      // with the shield it takes nothing.
      p.getHit("Scorch", 6, 20);
      assertEquals(80, p.health);
      p.defenceBoost[6] = 2;
      p.getHit("Scorch", 6, 20);
      assertEquals(70, p.health);
      p.shield[6] = true;
      p.getHit("Scorch", 6, 20);
      assertEquals(70, p.health);
      // Mana stays between 0 and 40 here: 35 plus 10 stops at 40, and minus 50 stops at 0.
      p.mana = 35;
      p.restoreMana(10, "Rest");
      assertEquals(40, p.mana);
      p.restoreMana(-50, "Drain");
      assertEquals(0, p.mana);
      // Leftover experience carries into the next level: 50 leaves level 1 with 30 over, and 70
      // more reach level 3 with none over, giving 3 level points.
      p.addExp(50);
      assertEquals(1, p.lvl);
      assertEquals(30, p.exp);
      p.addExp(70);
      assertEquals(3, p.lvl);
      assertEquals(0, p.exp);
      assertEquals(3, s.levelPoints);
    });
  }

  static alpha_1_03.Effect effect(alpha_1_03.Fighter f, String name, int type, int duration, float amount) {
    // The effect is added to the fighter's list and then applied at once, so its boost or shield
    // shows without waiting for a turn.
    alpha_1_03.Effect e = s.new Effect(name, type, duration, amount, 1);
    f.effects.add(e);
    f.initializeEffect(e);
    return e;
  }

  @Test
  void boostsStackAndUndoAndAShieldStaysWhileAnotherOfItsTypeLasts() {
    Game.on(() -> {
      alpha_1_03.Player p = s.player;
      // Two attack boosts on type 4 multiply, 2 times 1.5 giving 3, and removing each one divides
      // its own factor back out, ending at 1.
      alpha_1_03.Effect twice = effect(p, "boostAtt", 4, 3, 2);
      alpha_1_03.Effect half = effect(p, "boostAtt", 4, 3, 1.5f);
      assertEquals(3, p.attackBoost[4], 0.001);
      p.removeEffect(twice);
      assertEquals(1.5, p.attackBoost[4], 0.001);
      p.removeEffect(half);
      assertEquals(1, p.attackBoost[4], 0.001);
      // Two earth shields of type 3 overlap: removing the shorter one keeps shield[3] set, only
      // removing the last clears it, and the type 5 shield is untouched.
      alpha_1_03.Effect earth = effect(p, "shield", 3, 2, 0);
      alpha_1_03.Effect earth2 = effect(p, "shield", 3, 1, 0);
      effect(p, "shield", 5, 2, 0);
      p.removeEffect(earth2);
      assertTrue(p.shield[3]);
      p.removeEffect(earth);
      assertFalse(p.shield[3]);
      assertTrue(p.shield[5]);
      // With duration 0, neither the heal nor the boost stays: the list still holds only the type
      // 5 shield, and attack on type 4 stays 1.
      effect(p, "heal", 0, 0, 10);
      assertEquals(1, p.effects.size());
      effect(p, "boostAtt", 4, 0, 2);
      assertEquals(1, p.attackBoost[4], 0.001);
    });
  }

  @Test
  void aFrozenPlayerLosesOneTurn() {
    alpha_1_03.Fight f = JobsTest.fight("Golem weak");
    Game.on(() -> {
      // The demons' turn is under way and the player is frozen for one turn; a counter of 1 ends
      // that turn on the next frame.
      f.turn = false;
      effect(s.player, "freeze", 8, 1, 0);
      f.turnTimeCounter = 1;
    });
    Game.frames(3);
    // Turn 2 has begun but stays with the demons and the freeze is still set; after the next turn
    // ends, turn 3 is the player's and the freeze is gone.
    assertEquals(2, f.turnNum);
    assertFalse(f.turn);
    assertTrue(s.player.freeze);
    Game.on(() -> f.turnTimeCounter = 1);
    Game.frames(3);
    assertEquals(3, f.turnNum);
    assertTrue(f.turn);
    assertFalse(s.player.freeze);
  }

  @Test
  void rewindLoadsTheFightAsItWasAnEarlierTurn() {
    alpha_1_03.Fight f = JobsTest.fight("Golem weak");
    // Ember is cast on turn 1, then the demons' turn ends: one saved state per turn, and the golem
    // is at 11.
    JobsTest.stroke(6, 7);
    Game.on(() -> f.turnTimeCounter = 1);
    Game.frames(3);
    assertEquals(2, f.turnNum);
    assertEquals(2, f.fightStates.size());
    assertEquals(11, f.demons.get(0).health);
    // Rewind, drawn from node 0 to node 1, brings back turn 1: one saved state, the golem at 20
    // and targeted again, and mana written as 3 - 1, the first turn's 3 less one.
    JobsTest.stroke(0, 1);
    assertEquals("Rewind", f.spell.name);
    assertEquals(1, f.turnNum);
    assertEquals(1, f.fightStates.size());
    assertEquals(20, f.demons.get(0).health);
    assertSame(f.demons.get(0), f.target);
    assertEquals(3 - 1, s.player.mana);
  }

  @Test
  void rewindOnATutorialsFirstTurnKeepsItsDemonsOrItsLackOfThem() {
    alpha_1_03.TutorialFight tutorial = Game.get(() -> s.new TutorialFight("tutorial"));
    Game.reset(tutorial);
    // The tutorial opens under its scene; confirming reaches the fight, and the click at 450,100
    // starts it, as JobsTest.fight does.
    JobsTest.confirmUntil(() -> s.stateStack.peek() == tutorial);
    Game.click(450, 100);
    JobsTest.stroke(0, 1);
    assertEquals("Rewind", tutorial.spell.name);
    assertEquals(1, tutorial.demons.size());
    assertEquals(20, tutorial.demons.get(0).health);
    // Its demon line is the text null, so this tutorial has no demons; Rewind must leave the
    // target null and the fight on top.
    alpha_1_03.TutorialFight empty = Game.get(() -> s.new TutorialFight(
        new String[] {"alleyway.png", "null", "", "end scene", "Rewind", "end results", "<END>"}));
    Game.reset(empty);
    Game.click(450, 100);
    JobsTest.stroke(0, 1);
    assertEquals("Rewind", empty.spell.name);
    assertNull(empty.target);
    assertSame(empty, Game.top());
  }
}
