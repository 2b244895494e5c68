/*
 * Checks spell rules against the running sketch: how a drawn stroke becomes an edge string, how
 * type bonuses and shields scale a value, how a spell of two schools sits in the spell tree and is
 * found by its stroke, how the spell book pages unlocked spells, and how a fight treats an empty,
 * unknown or unaffordable stroke. Spells unlocked here are relocked in finally blocks, since the
 * sketch is shared.
 */
import static org.junit.jupiter.api.Assertions.*;

import java.util.ArrayList;

import org.junit.jupiter.api.Test;

/** The rules that casting, the spell tree and the spell book rest on. */
class SpellRulesTest {
  static alpha_1_03 s = Game.start();

  /** What cleanReadSpell makes of a stroke through these nodes. */
  static String read(int... nodes) {
    // Each pair of neighbouring nodes becomes one edge, built on the sketch thread.
    return Game.get(() -> {
      ArrayList<alpha_1_03.Edge> edges = new ArrayList<alpha_1_03.Edge>();
      for (int i = 1; i < nodes.length; i++) {
        edges.add(s.new Edge(nodes[i - 1], nodes[i]));
      }
      return s.cleanReadSpell(edges);
    });
  }

  @Test
  void cleanReadSpellSplitsStraightEdgesDropsDuplicatesAndSorts() {
    // Each edge is written low node first and the edges are sorted, so 2,1,0 gives 01 and 12, that
    // is 0112. A straight edge over a middle node splits, 0 to 8 becoming 04 and 48, and a
    // repeated edge is kept once, so 1,7,8,7 gives 14, 47 and 78.
    assertEquals("0112", read(2, 1, 0));
    assertEquals("0112", read(0, 2));
    assertEquals("0448", read(0, 8));
    assertEquals("01122558", read(0, 2, 8));
    assertEquals("3445", read(3, 5, 3));
    assertEquals("144778", read(1, 7, 8, 7));
  }

  @Test
  void typeBonusTakesTheLargestOrSmallestBonusAndShieldsMakeItZero() {
    float[] bonuses = {1, 1, 1.5f, 1, 1, 0.5f, 1, 1, 1};
    int[] types = {2, 5};
    // Types 2 and 5 carry 1.5 and 0.5: 30 divided by the largest is 20 and by the smallest 60;
    // times the largest it is 45 and times the smallest 15.
    assertEquals(20, s.divLargestTypeBonus(30, types, bonuses), 0.001);
    assertEquals(60, s.divSmallestTypeBonus(30, types, bonuses), 0.001);
    assertEquals(45, s.multLargestTypeBonus(30, types, bonuses), 0.001);
    assertEquals(15, s.multSmallestTypeBonus(30, types, bonuses), 0.001);
    boolean[] shields = new boolean[9];
    shields[2] = true;
    // With type 2 shielded, dividing by the largest uses 0.5 and gives 60, the smallest form gives
    // 0, and a type index of 9, past the nine bonuses, gives 0.
    assertEquals(60, s.divLargestTypeBonusShields(30, types, bonuses, shields), 0.001);
    assertEquals(0, s.divSmallestTypeBonusShields(30, types, bonuses, shields), 0.001);
    assertEquals(0, s.multLargestTypeBonus(30, new int[] {9}, bonuses), 0.001);
  }

  @Test
  void aSpellOfTwoSchoolsHangsUnderBothTreesAndIsCastOnlyOnceUnlocked() {
    alpha_1_03.Spell steam = Game.get(() -> s.getSpellWithName("Steam"));
    alpha_1_03.Node fire = s.spellStructure.getSchool(6);
    alpha_1_03.Node water = s.spellStructure.getSchool(8);
    alpha_1_03.Node node = null;
    // Steam is found among the fire school's children, and the same node must hang under water
    // too, with both schools as its parents.
    for (alpha_1_03.Node n : fire.getChildren()) {
      if (n.getSpell() == steam) {
        node = n;
      }
    }
    assertNotNull(node);
    assertTrue(water.getChildren().contains(node));
    assertEquals(2, node.getParents().size());
    assertTrue(node.getParents().contains(fire) && node.getParents().contains(water));
    assertTrue(node.parentUnlocked());
    // Stroke 4648 finds Steam under water when locked spells are allowed, but under fire only once
    // unlocked; school 9 matches nothing.
    assertNull(Game.get(() -> s.getSpellInStructure(6, "4648", true)));
    assertSame(steam, Game.get(() -> s.getSpellInStructure(8, "4648", false)));
    Game.on(() -> steam.unlock());
    assertSame(steam, Game.get(() -> s.getSpellInStructure(6, "4648", true)));
    // Relocked because spells are shared.
    Game.on(() -> steam.locked = true);
    assertNull(Game.get(() -> s.getSpellInStructure(9, "4648", false)));
    // as the first spell of both its schools, on a branch other than 0, it is both roots
    alpha_1_03.HeadNode tree = Game.get(() -> s.new HeadNode());
    alpha_1_03.Node root = Game.get(() -> tree.addSpell(steam, 1, 8, 1, new processing.core.PVector()));
    assertSame(root, tree.getSchool(6));
    assertSame(root, tree.getSchool(8));
  }

  static ArrayList<String> headers(alpha_1_03.SpellBook book) {
    ArrayList<String> h = new ArrayList<String>();
    for (alpha_1_03.SpellPage p : book.pages) {
      h.add(p.header + " " + p.pageSpells.size());
    }
    return h;
  }

  @Test
  void theSpellBookSortsUnlockedSpellsIntoPages() {
    alpha_1_03.Spell steam = Game.get(() -> s.getSpellWithName("Steam"));
    alpha_1_03.Spell fireball = Game.get(() -> s.getSpellWithName("Fireball"));
    alpha_1_03.Spell inferno = Game.get(() -> s.getSpellWithName("Inferno"));
    Game.on(() -> {
      // Two spells are unlocked for the book; Inferno stays locked and so is absent.
      steam.unlock();
      fireball.unlock();
    });
    alpha_1_03.SpellBook book = Game.get(() -> s.new SpellBook());
    try {
      assertEquals(9, book.pages.size());
      alpha_1_03.SpellPage firePage = book.pages.get(6);
      assertEquals("Type: Fire", firePage.header);
      // Steam shows on both the fire and the water page; fire lists Steam, Fireball and Ember in
      // that order.
      assertEquals("[Steam, Fireball, Ember]", names(firePage));
      assertEquals("[Steam, Chill]", names(book.pages.get(8)));
      assertFalse(book.spellbookSpells.contains(inferno));
      // Mode 1 makes pages by tier and mode 2 by attack in ranges of 10; each header is followed
      // by its page's spell count.
      Game.on(() -> book.sortSpells(1));
      assertEquals("[Tier: 0 9, Tier: 1 1, Tier: 2 1]", headers(book).toString());
      Game.on(() -> book.sortSpells(2));
      assertEquals("[Attack: 0 - 10 9, Attack: 10 - 20 2]", headers(book).toString());
    } finally {
      Game.on(() -> {
        // Back to type pages and locked spells, for the other tests.
        book.sortSpells(0);
        steam.locked = true;
        fireball.locked = true;
      });
    }
  }

  static String names(alpha_1_03.SpellPage page) {
    ArrayList<String> n = new ArrayList<String>();
    for (alpha_1_03.Spell sp : page.pageSpells) {
      n.add(sp.name);
    }
    return n.toString();
  }

  @Test
  void aPressWithNoStrokeCastsNothingAndAnUnknownStrokeFailsButEndsTheTurn() {
    alpha_1_03.Fight f = JobsTest.fight("Golem weak");
    // A press on node 4 alone draws no stroke, so the turn stays.
    Game.click(JobsTest.nodeX(4), JobsTest.nodeY(4));
    assertTrue(f.turn);
    // 0448 matches no spell: nothing is cast and health and mana stay, but the turn still ends.
    JobsTest.stroke(0, 8);
    assertNull(f.spell);
    assertEquals(20, f.demons.get(0).health);
    assertEquals(3, s.player.mana);
    assertFalse(f.turn);
  }

  @Test
  void aSpellWithoutEnoughManaFails() {
    alpha_1_03.Fight f = JobsTest.fight("Golem weak");
    Game.on(() -> s.player.mana = 2);
    // Drain, the stroke from 7 to 8, is read, but 2 mana is too little: no damage is done and no
    // mana is spent.
    JobsTest.stroke(7, 8);
    assertEquals("Drain", f.spell.name);
    assertEquals(20, f.demons.get(0).health);
    assertEquals(2, s.player.mana);
  }
}
