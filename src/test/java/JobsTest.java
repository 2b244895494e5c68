/*
 * Exercises each screen of the game end to end through Game: it builds a state on the sketch
 * thread, resets the stack to it, then sends real key presses, clicks and drags and checks what
 * ends up on top of the stack or in the sketch's fields. Helpers set up a fight, map 1 and a
 * random seed, and turn grid node numbers into screen points so a spell can be drawn as a drag.
 * Positions are in the 528-pixel window, and prompts answer Yes at 229,279 and No at 300,279, as
 * nameEntry and quit show.
 */
import static org.junit.jupiter.api.Assertions.*;

import java.io.File;
import java.util.ArrayList;
import java.util.concurrent.TimeUnit;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import processing.core.PVector;
import processing.event.MouseEvent;

/** One short test for each job of the game, through the sketch as setup() joins it. */
class JobsTest {
  /**
   * Shared with every other test class, so fields set here persist and tests put back what they
   * change.
   */
  static alpha_1_03 s = Game.start();

  @BeforeEach
  void player() {
    // A fresh player named Ada before each test; cutscene expects the name Ada in a line, and
    // saveAndLoad expects it back after loading.
    Game.on(() -> {
      s.player = s.new Player("Ada");
      s.levelPoints = 0;
    });
  }

  /** A random fight as the map starts it, with the first click that starts it already made. */
  static alpha_1_03.Fight fight(String... names) {
    alpha_1_03.Fight f = Game.get(() -> {
      ArrayList<alpha_1_03.Demon> demons = new ArrayList<alpha_1_03.Demon>();
      for (String n : names) {
        // Each demon is taken through copy(), so damage and effects in one test leave the sketch's
        // demon list as it was loaded.
        demons.add(s.getDemon(n).copy());
      }
      return s.new Fight("alleyway.png", demons);
    });
    Game.reset(f);
    // The click at 450,100 starts the fight, so callers can draw or click straight away.
    Game.click(450, 100);
    return f;
  }

  static alpha_1_03.Map map1() {
    // Map 1 is entered at 483,1165, the start point walkingTheMap measures from.
    alpha_1_03.Map m = Game.get(() -> s.loadMap(1, new PVector(483, 1165)));
    Game.reset(m);
    return m;
  }

  /** Presses confirm until the condition holds, as a player reads through a scene. */
  static void confirmUntil(java.util.concurrent.Callable<Boolean> c) {
    // At most 20 presses of c, five frames apart, before the final assertion fails.
    for (int i = 0; i < 20 && !Game.get(c); i++) {
      Game.type('c');
      Game.frames(5);
    }
    assertTrue(Game.get(c));
  }

  // the nodes of the fight grid, as createButtons lays them out
  static float nodeX(int n) {
    // A 3 by 3 grid, 80 pixels apart, around the centre node 4 at 264,404: node 7 is column 1, row
    // 2, so 264,484, and node 0 is 184,324.
    return 264 + 80 * (n % 3 - 1);
  }

  static float nodeY(int n) {
    return 404 + 80 * (n / 3 - 1);
  }

  static void stroke(int... nodes) {
    // The x,y pairs follow node order, so stroke(6, 7) drags from 184,484 to 264,484, the Ember
    // stroke.
    float[] xy = new float[nodes.length * 2];
    for (int i = 0; i < nodes.length; i++) {
      xy[2 * i] = nodeX(nodes[i]);
      xy[2 * i + 1] = nodeY(nodes[i]);
    }
    Game.drag(xy);
  }

  @Test
  void startAndTitle() {
    // Game.start sets these from the first frame's work, before any test resets the stack.
    assertTrue(Game.firstState instanceof alpha_1_03.MainMenu);
    assertEquals("When I Get There", Game.firstSong.name);
    assertTrue(Game.get(() -> s.spells.size() > 9 && s.demonList.size() > 1 && s.songList.size() == 2));
    alpha_1_03.MainMenu title = Game.get(() -> s.new MainMenu());
    Game.reset(title);
    // The fade must begin to fall before q is read; q then empties the stack.
    Game.until(() -> title.fade < 255, 200);
    Game.type('q');
    assertNull(Game.top());
  }

  @Test
  void nameEntry() {
    alpha_1_03.CreatePlayer create = Game.get(() -> s.new CreatePlayer());
    Game.reset(create);
    // Enter with no name typed leaves the screen as it is.
    Game.key('\n', 10);
    assertSame(create, Game.top());
    for (char c : "Bob".toCharArray()) {
      Game.type(c);
    }
    // Backspace, code 8, removes the second b and leaves Bo; the o then makes Boo.
    Game.key((char) 8, 8);
    Game.type('o');
    assertEquals("Boo", Game.get(() -> create.playerName));
    Game.key('\n', 10);
    assertEquals("Do you want to be called 'Boo'?", ((alpha_1_03.Prompt) Game.top()).message);
    // No keeps the name screen; the click at 264,425 asks again, and Yes at 229,279 names the
    // player and pushes the map, the tutorial and its scenes.
    Game.click(300, 279);
    assertSame(create, Game.top());
    Game.click(264, 425);
    Game.click(229, 279);
    assertEquals("Boo", Game.get(() -> s.player.name));
    assertEquals("[Map, Cutscene, TutorialFight, Cutscene]", Game.stack());
  }

  @Test
  void tutorialFight() {
    alpha_1_03.TutorialFight fight = Game.get(() -> s.new TutorialFight("tutorial"));
    Game.reset(fight);
    assertEquals("[TutorialFight, Cutscene]", Game.stack());
    // The opening cutscene sits on top; confirming pops it to reveal the fight.
    confirmUntil(() -> s.stateStack.peek() == fight);
    assertEquals("Ember", fight.targetSpells[0].name);
    Game.click(450, 100);
    // Ember, then the turn ends; the fight is expected to be over with a closing Cutscene above
    // it.
    stroke(6, 7);
    Game.on(() -> fight.turnTimeCounter = 1);
    Game.until(() -> s.stateStack.peek() != fight, 10);
    assertEquals("[TutorialFight, Cutscene]", Game.stack());
    assertTrue(fight.over);
    confirmUntil(() -> s.stateStack.peek() == null);
    // an opening scene closed by the end marker ends the tutorial there
    assertTrue(Game.get(() -> s.new TutorialFight(
        new String[] {"alleyway.png", "Golem weak", "", "text", "null", "Hi", "end", "<END>"})).over);
  }

  @Test
  void cutscene() {
    alpha_1_03.Cutscene scene = Game.get(() -> s.new Cutscene("cutscene"));
    Game.reset(scene);
    // Once letters have begun to appear, one press of c is expected to show all three lines in
    // full.
    Game.until(() -> scene.lineA.length() > 3, 30);
    assertEquals("Guide", scene.speakerName);
    assertNotNull(scene.speakerFace);
    Game.type('c');
    assertEquals("You did well, Ada.", scene.lineA);
    assertEquals("The east gate leads out.", scene.lineB);
    assertEquals("Walk with the arrows or a w d s,", scene.lineC);
    // A later page has no speaker, so the name is empty.
    confirmUntil(() -> scene.lineA.equals("The wind is cold."));
    assertEquals("", scene.speakerName);
    confirmUntil(() -> s.stateStack.peek() == null);
    // PLAYER in a line is replaced by the player's name, Ada.
    alpha_1_03.Cutscene named = Game.get(() -> s.new Cutscene(
        new String[] {"text", "null", "Welcome, PLAYER", "end", "<END>"}));
    Game.reset(named);
    Game.until(() -> named.lineA.equals("Welcome, Ada"), 100);
  }

  @Test
  void castingSpell() {
    alpha_1_03.Fight f = fight("Golem weak", "Fire Imp");
    alpha_1_03.Demon golem = f.demons.get(0);
    alpha_1_03.Demon imp = f.demons.get(1);
    // Clicking a demon's display position makes it the target.
    Game.click(imp.displayPos.x, imp.displayPos.y);
    assertSame(imp, f.target);
    Game.click(golem.displayPos.x, golem.displayPos.y);
    assertSame(golem, f.target);
    // Ember costs 2 of the 3 starting mana, does 6 to the golem, leaves a burn and ends the
    // player's turn.
    stroke(6, 7);
    assertEquals("Ember", f.spell.name);
    assertEquals(14, golem.health);
    assertEquals("burn", golem.effects.get(0).effect);
    assertEquals(1, s.player.mana);
    assertFalse(f.turn);
    alpha_1_03.Fight three = fight("Golem weak", "Fire Imp", "Golem weak");
    alpha_1_03.Demon middle = three.demons.get(1);
    alpha_1_03.Demon right = three.demons.get(2);
    // With three demons, the rightmost ends at the right edge, 528, and no demon overlaps its
    // neighbour.
    assertEquals(528 - right.displaySize.x / 2, right.displayPos.x, 0.01);
    assertTrue(right.displayPos.x - middle.displayPos.x >= middle.displaySize.x);
  }

  @Test
  void demonsTurn() {
    alpha_1_03.Fight f = fight("Fire Imp");
    stroke(6, 7);
    // The counter is set to five seconds of frames plus one, and a few frames later the demon is
    // expected to have hit; a counter of 1 then ends the demons' turn.
    Game.on(() -> f.turnTimeCounter = s.frameRateValue * 5 + 1);
    Game.frames(3);
    assertTrue(s.player.health < 100);
    Game.on(() -> f.turnTimeCounter = 1);
    Game.frames(3);
    assertEquals(2, f.turnNum);
    // The 1 mana left after Ember plus 3 for the new turn; the turn is the player's unless a
    // paralysis landed.
    assertEquals(1 + 3, s.player.mana);
    assertEquals(!s.player.paralysed, f.turn);
  }

  @Test
  void fightEnd() {
    alpha_1_03.Fight f = fight("Golem weak");
    // At 5 health one Ember's 6 ends the fight, and with no state below it the stack empties.
    Game.on(() -> f.demons.get(0).health = 5);
    stroke(6, 7);
    Game.until(() -> s.stateStack.peek() == null, 10);
    // The expected rewards: level 2 with 40 over, 50 money and 2 level points.
    assertEquals(2, s.player.lvl);
    assertEquals(40, s.player.exp);
    assertEquals(50, s.player.money);
    assertEquals(2, s.levelPoints);
  }

  @Test
  void fightButtons() {
    alpha_1_03.Fight f = fight("Golem weak");
    // The items button raises a prompt; the first click at 264,279 answers it with a second prompt
    // and the next one returns to the fight, while 450,460 opens the spell book.
    Game.click(450, 340);
    assertEquals("Items are not yet available", ((alpha_1_03.Prompt) Game.top()).message);
    Game.click(264, 279);
    assertEquals("...sorry, I'll get on it soon...", ((alpha_1_03.Prompt) Game.top()).message);
    Game.click(264, 279);
    assertSame(f, Game.top());
    Game.click(450, 460);
    assertEquals("[Fight, SpellBook]", Game.stack());
  }

  @Test
  void fightMenu() {
    alpha_1_03.Fight f = fight("Golem weak");
    // x opens the fight menu, whose rows at y 115, 175 and 145 open the spell book, ask to quit
    // and lead back to the fight.
    Game.type('x');
    assertEquals("[Fight, FightMenu]", Game.stack());
    Game.click(150, 115);
    assertEquals("[Fight, FightMenu, SpellBook]", Game.stack());
    Game.type('x');
    Game.click(150, 175);
    assertEquals("Do you wish to quit the game?", ((alpha_1_03.Quit) Game.top()).message);
    Game.click(300, 279);
    Game.click(150, 145);
    assertSame(f, Game.top());
  }

  /** A seed for random() whose next value, scaled to 500, starts a fight only if wanted. */
  static int seed(boolean encounter) {
    // A draw below 1 of 500 counts as an encounter, so a seed turns up quickly. With no encounter
    // wanted, the first draw and the 300 after it must all miss, so the long walk below meets no
    // fight; with one wanted, only the first draw counts.
    for (int seed = 0;; seed++) {
      java.util.Random r = new java.util.Random(seed);
      boolean first = r.nextFloat() * 500 < 1;
      boolean later = false;
      for (int i = 0; i < 300; i++) {
        later |= r.nextFloat() * 500 < 1;
      }
      if (encounter ? first : !first && !later) {
        return seed;
      }
    }
  }

  @Test
  void walkingTheMap() {
    alpha_1_03.Map m = map1();
    alpha_1_03.Character c = s.characters.get(0);
    // Seeded so the walking below meets no fight.
    Game.on(() -> s.randomSeed(seed(false)));
    float offset = m.offset.x;
    Game.keyDown('d', 68);
    Game.frames(20);
    Game.keyUp('d', 68);
    // 20 frames of d move the walker more than 40 pixels right and scroll the map left.
    assertTrue(c.pos.x > 483 + 40);
    assertTrue(m.offset.x < offset);
    // 70 frames of s reach the lower bound at 1320; holding d then slides along it without leaving
    // that row.
    Game.keyDown('s', 83);
    Game.frames(70);
    float bottom = c.pos.y;
    assertTrue(bottom + c.hitbox.size.y <= 1320);
    float x = c.pos.x;
    Game.keyDown('d', 68);
    Game.frames(10);
    assertEquals(bottom, c.pos.y);
    assertTrue(c.pos.x > x);
    Game.keyUp('s', 83);
    // Stepping to 985,1165 sets off the exit to a map 800 wide; stepping to 30,500 while a is held
    // leads back to the map 1056 wide.
    Game.on(() -> m.stepQueue.step(985, 1165));
    Game.until(() -> s.stateStack.peek() != m, 30);
    Game.keyUp('d', 68);
    alpha_1_03.Map m2 = (alpha_1_03.Map) Game.top();
    assertEquals(800, m2.size.x);
    Game.on(() -> m2.stepQueue.step(30, 500));
    Game.keyDown('a', 65);
    Game.until(() -> s.stateStack.peek() != m2, 30);
    Game.keyUp('a', 65);
    assertEquals(1056, ((alpha_1_03.Map) Game.top()).size.x);
    // Now seeded so the next encounter roll starts a fight on a single step.
    Game.on(() -> s.randomSeed(seed(true)));
    Game.keyDown('w', 87);
    Game.keyUp('w', 87);
    assertEquals("[Map, Fight]", Game.stack());
  }

  @Test
  void spellMap() {
    alpha_1_03.Map m = map1();
    Game.type('x');
    alpha_1_03.SpellMap map = (alpha_1_03.SpellMap) Game.top();
    Game.mouse(MouseEvent.MOVE, 500, 500);
    // Dark pixels in the node's box with the mouse away, then with it hovered, which must add more
    // than 100.
    int plain = Game.dark(226, 367, 150, 120);
    Game.mouse(MouseEvent.MOVE, 226, 367);
    assertTrue(Game.dark(226, 367, 150, 120) > plain + 100);
    Game.click(226, 367);
    assertEquals("[Map, SpellMap, SimpleViewSpell]", Game.stack());
    Game.type('x');
    // Locked spells: the node at 185,480 needs a parent first, and Fireball at 206,424 needs one
    // level point; with that point, Yes in the buy prompt unlocks it and spends the point.
    Game.click(185, 480);
    assertEquals("You need to unlock a parent spell first", ((alpha_1_03.Prompt) Game.top()).message);
    Game.click(264, 279);
    Game.click(206, 424);
    assertEquals("You need 1 level points to learn Fireball", ((alpha_1_03.Prompt) Game.top()).message);
    Game.click(264, 279);
    Game.on(() -> s.levelPoints = 1);
    Game.click(206, 424);
    assertTrue(Game.top() instanceof alpha_1_03.BuySpellPrompt);
    Game.click(229, 279);
    alpha_1_03.Spell fireball = Game.get(() -> s.getSpellWithName("Fireball"));
    assertFalse(fireball.isLocked());
    assertEquals(0, s.levelPoints);
    // Relocked at once, since spells are shared by every test.
    Game.on(() -> fireball.locked = true);
    Game.keyDown('a', 65);
    Game.keyUp('a', 65);
    // a scrolls the map, and a 40-pixel drag moves it by 20.
    assertTrue(map.offset.x > 264);
    float x = map.offset.x;
    Game.drag(400, 100, 440, 100);
    assertEquals(x + 20, map.offset.x, 0.01);
    Game.click(20, 17);
    assertSame(m, Game.top());
  }

  @Test
  void spellBook() {
    alpha_1_03.Map m = map1();
    Game.type('z');
    alpha_1_03.SpellBook book = (alpha_1_03.SpellBook) Game.top();
    // One page per type, nine in all; d turns one page, and the buttons at 385,517 and 142,517 are
    // expected to go to page 8 and back to 0.
    assertEquals(9, book.pages.size());
    Game.type('d');
    assertEquals(1, book.pageTracker);
    Game.click(385, 517);
    assertEquals(8, book.pageTracker);
    Game.click(142, 517);
    assertEquals(0, book.pageTracker);
    // The first spell on the page opens; 350,475 and 200,475 step to the next and the previous
    // spell.
    Game.click(64, 139);
    assertEquals("Rewind", ((alpha_1_03.ViewSpell) Game.top()).spell.name);
    Game.click(350, 475);
    assertEquals("Mend", ((alpha_1_03.ViewSpell) Game.top()).spell.name);
    Game.click(200, 475);
    assertEquals("Rewind", ((alpha_1_03.ViewSpell) Game.top()).spell.name);
    Game.click(20, 17);
    assertSame(book, Game.top());
    // Hovering and pressing c opens the same spell, and c again closes it.
    Game.mouse(MouseEvent.MOVE, 64, 139);
    Game.type('c');
    assertEquals("Rewind", ((alpha_1_03.ViewSpell) Game.top()).spell.name);
    Game.type('c');
    assertSame(book, Game.top());
    Game.click(20, 17);
    assertSame(m, Game.top());
    // Next and Previous pass over the empty page of a school with no unlocked spell
    alpha_1_03.Spell mend = Game.get(() -> s.getSpellWithName("Mend"));
    // With Mend locked its school's page is empty, so from Rewind next gives Ward and previous
    // gives Rewind again; finally unlocks Mend for the other tests.
    Game.on(() -> mend.locked = true);
    try {
      Game.reset(m, Game.get(() -> s.new SpellBook()));
      Game.click(64, 139);
      Game.click(350, 475);
      assertEquals("Ward", ((alpha_1_03.ViewSpell) Game.top()).spell.name);
      Game.click(200, 475);
      assertEquals("Rewind", ((alpha_1_03.ViewSpell) Game.top()).spell.name);
    } finally {
      Game.on(() -> mend.locked = false);
    }
  }

  @Test
  void quit() throws Exception {
    alpha_1_03.Map m = map1();
    Game.key((char) 27, 27);
    assertTrue(Game.top() instanceof alpha_1_03.Quit);
    // No keeps the map on top.
    Game.click(300, 279);
    assertSame(m, Game.top());
    // Yes ends the process, so QuitYes runs it in a new JVM on this class path; it exits with 3 if
    // still alive 30 seconds after Yes, so exit value 0 and the printed message show that Yes
    // quit.
    Process p = new ProcessBuilder(new File(System.getProperty("java.home"), "bin/java").getPath(),
        "-cp", System.getProperty("java.class.path"), "QuitYes").redirectErrorStream(true).start();
    String out = new String(p.getInputStream().readAllBytes());
    assertTrue(p.waitFor(60, TimeUnit.SECONDS));
    assertEquals(0, p.exitValue());
    assertTrue(out.contains("Do you wish to quit the game? Yes"));
  }

  @Test
  void fullScreen() {
    map1();
    // p toggles full screen: the width becomes the display's, and screenSize scales the 528-pixel
    // layout to the height.
    Game.type('p');
    Game.frames(5);
    assertTrue(s.fullScreen);
    assertEquals(s.displayWidth, s.width);
    assertEquals(s.height / 528f, s.screenSize, 0.01);
    Game.type('p');
    Game.frames(5);
    assertFalse(s.fullScreen);
    assertEquals(528, s.width);
    assertEquals(528, s.height);
  }

  @Test
  void music() {
    alpha_1_03.Song judge = Game.get(() -> s.new Song("The Old Judge excerpt"));
    alpha_1_03.Song intro = Game.get(() -> s.new Song("When I Get There", true));
    // A song made with true gets a following loop part whose name ends in _loop.
    assertEquals("When I Get There_loop", intro.next.name);
    // One frame's work: a song that stops (paused here, however fast the device plays) is handed
    // over or started again by updateSong before the frame ends.
    Game.on(() -> {
      s.currentSong = null;
      s.fadeInSong(judge);
      s.fadeInSong(intro);
      assertSame(judge, s.fadedSong);
      assertSame(intro, s.currentSong);
      intro.song.pause();
      s.updateSong();
      assertSame(intro.next, s.currentSong);
      assertTrue(intro.next.song.isPlaying());
      intro.next.song.pause();
      s.updateSong();
      assertSame(intro.next, s.currentSong);
      assertTrue(intro.next.song.isPlaying());
    });
    // The faded song must finish its fade before the music is stopped.
    Game.until(() -> s.fadedSong == null, 200);
    Game.on(() -> s.stopSong());
  }

  @Test
  void saveAndLoad() {
    Game.on(() -> {
      s.player.health = 77;
      s.player.lvl = 3;
      s.player.exp = 12;
      s.player.mana = 9;
      // The saved values come back into a fresh player, name included, and maxMana is expected to
      // be 40.
      s.player.savePlayer();
      s.player = s.new Player("Other");
      s.player.loadPlayer();
    });
    assertEquals("Ada", s.player.name);
    assertEquals(77, s.player.health);
    assertEquals(3, s.player.lvl);
    assertEquals(12, s.player.exp);
    assertEquals(9, s.player.mana);
    assertEquals(40, s.player.maxMana);
    alpha_1_03.Spell fireball = Game.get(() -> s.getSpellWithName("Fireball"));
    Game.on(() -> {
      // Unlock, save, relock, load: loading brings back the unlocked state.
      fireball.unlock();
      s.saveSpells();
      fireball.locked = true;
      s.loadSpells();
    });
    assertFalse(fireball.isLocked());
    Game.on(() -> {
      // The gate flag is saved false, set true and loaded back false; the last line sets it true
      // again because flags outlive the test.
      fireball.locked = true;
      s.setBooliale("eastGateOpen", false);
      s.saveBooliales();
      s.setBooliale("eastGateOpen", true);
      s.loadBooliales();
    });
    assertFalse(Game.get(() -> s.getBooliale("eastGateOpen")));
    Game.on(() -> s.setBooliale("eastGateOpen", true));
  }
}
