/*
 * Checks the machinery shared by every screen, directly on the running sketch: the state stack's
 * push, pop, insert-below-top and message passing; map file parsing with its conditional blocks
 * and line skipping; text wrapping; and per-press text entry. Each check runs inside Game.on or
 * Game.get on the animation thread.
 */
import static org.junit.jupiter.api.Assertions.*;

import org.junit.jupiter.api.Test;

import processing.core.PVector;

/** The state stack, the file readers and text input that every screen rests on. */
class SketchRulesTest {
  static alpha_1_03 s = Game.start();

  @Test
  void theStateStackPushesPopsAndTellsTheTop() {
    // Records, in order, what state a is told; only a overrides message and resume.
    StringBuilder told = new StringBuilder();
    Game.on(() -> {
      alpha_1_03.StateStack stack = s.new StateStack();
      alpha_1_03.State a = s.new State() {
        public boolean message(String m) {
          told.append("a:" + m + " ");
          return true;
        }

        public void resume() {
          told.append("a:resume ");
        }
      };
      alpha_1_03.State b = s.new State();
      alpha_1_03.State c = s.new State();
      stack.addState(a);
      stack.addState(b);
      assertSame(b, stack.peek());
      // pop(a) while b is on top leaves b there.
      stack.pop(a);
      assertSame(b, stack.peek());
      // addStateSecond puts c just below the top, so c follows a; popSecond takes it out again.
      stack.addStateSecond(c);
      assertSame(b, stack.peek());
      assertSame(c, a.getNext());
      stack.popSecond();
      assertSame(b, a.getNext());
      assertSame(b, stack.pop());
      assertSame(a, stack.peek());
      assertTrue(stack.message("hi"));
      assertSame(a, stack.pop());
      assertNull(stack.pop());
    });
    // a is told resume three times and then the message hi once, in this order.
    assertEquals("a:resume a:resume a:resume a:hi ", told.toString());
  }

  @Test
  void mapsFollowTheirIfBlocksAndFilesSkipBlankCommentAndBraceLines() {
    // Map 1 loaded with the gate flag false and then true: the open gate has one trigger, of value
    // 2, and one bound fewer.
    Game.on(() -> s.setBooliale("eastGateOpen", false));
    alpha_1_03.Map shut = Game.get(() -> s.loadMap(1, new PVector(483, 1165)));
    Game.on(() -> s.setBooliale("eastGateOpen", true));
    alpha_1_03.Map open = Game.get(() -> s.loadMap(1, new PVector(483, 1165)));
    assertEquals(0, shut.triggers.size());
    assertEquals(6, shut.bounds.size());
    assertEquals(1, open.triggers.size());
    assertEquals(5, open.bounds.size());
    assertEquals(2, open.triggers.get(0).value);
    assertEquals(3, open.images.size());
    // test data: maps/map_9.txt, a trigger with directions and a character
    alpha_1_03.Map nine = Game.get(() -> s.loadMap(9, new PVector(100, 100)));
    alpha_1_03.Trigger t = nine.triggers.get(0);
    assertEquals("[true, false, true, false] 300.0 200.0 30.0 40.0 2", java.util.Arrays.toString(t.direction)
        + " " + t.hitbox.pos.x + " " + t.hitbox.pos.y + " " + t.hitbox.size.x + " " + t.hitbox.size.y + " " + t.value);
    Game.reset(nine);
    assertTrue(nine.npcs.get(0).frameCounter > 0);
    // From 0, skipSpaces passes the blank, comment, brace and ** lines to reach index 4, while
    // skipSpacesNotIf stops at the brace, index 2; skipIf from index 5 reaches the closing brace
    // at 7.
    String[] lines = {"", "// note", "}", "**first run only", "line", "x", "", "}"};
    assertEquals(4, s.skipSpaces(0, lines));
    assertEquals(2, s.skipSpacesNotIf(0, lines));
    assertEquals(7, s.skipIf(5, lines));
  }

  @Test
  void stringToLinesBreaksAtSpacesThatFitOrCutsALongWord() {
    Game.on(() -> {
      s.setTextSize(20);
      // The limit is the width of the first three words, so four goes to a second line; a word
      // longer than the limit is cut, and the pieces join back into the whole word.
      float max = s.textWidth("one two three");
      String[] lines = s.stringToLines("one two three four", max);
      assertEquals("[one two three, four]", java.util.Arrays.toString(lines));
      String[] cut = s.stringToLines("abcdefghijklmnopqrstuvwxyz", s.textWidth("abcdefgh"));
      assertEquals("abcdefgh", cut[0]);
      assertEquals("abcdefghijklmnopqrstuvwxyz", String.join("", cut));
    });
  }

  @Test
  void textInputAddsOneLetterAPressRemovesOneOnBackspaceAndStopsAtItsLimit() {
    Game.on(() -> {
      // Key state is set by hand. kpress false lets the next call take the key, and a call without
      // that reset adds nothing. The limit of 3 stops a fourth letter, a space is not added with
      // these arguments, and bpress does the same for Backspace. The fields are cleared at the end
      // because the sketch is shared.
      s.keyPressed = true;
      s.keyCode = 0;
      s.key = 'a';
      s.kpress = false;
      assertEquals("ba", s.textInput("b", false, false, 3));
      assertEquals("ba", s.textInput("ba", false, false, 3));
      s.kpress = false;
      assertEquals("baa", s.textInput("ba", false, false, 3));
      s.kpress = false;
      assertEquals("baa", s.textInput("baa", false, false, 3));
      s.key = ' ';
      s.kpress = false;
      assertEquals("b", s.textInput("b", false, false, 3));
      s.key = 8;
      s.bpress = false;
      assertEquals("b", s.textInput("ba", false, false, 3));
      assertEquals("ba", s.textInput("ba", false, false, 3));
      s.keyPressed = false;
      s.kpress = false;
      s.bpress = false;
      s.key = 0;
    });
  }
}
