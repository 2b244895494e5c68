import java.util.concurrent.Callable;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.concurrent.FutureTask;
import java.util.concurrent.TimeUnit;

import processing.core.PApplet;
import processing.event.KeyEvent;
import processing.event.MouseEvent;

/**
 * Starts the sketch once for the whole test run, with its own settings() and setup(), and drives
 * it as a player does: Processing key and mouse events, then frames. Work on the sketch's state
 * runs on its animation thread, before draw().
 */
public class Game {
  static alpha_1_03 sketch;
  static Object firstState;
  static alpha_1_03.Song firstSong;
  static volatile int frames;
  static boolean stopped;
  static final ConcurrentLinkedQueue<Runnable> jobs = new ConcurrentLinkedQueue<Runnable>();

  static synchronized alpha_1_03 start() {
    if (sketch == null) {
      sketch = new alpha_1_03();
      sketch.registerMethod("pre", new Game());
      PApplet.runSketch(new String[] {"alpha_1_03"}, sketch);
      on(() -> {
        firstState = sketch.stateStack.peek();
        firstSong = sketch.currentSong;
      });
    }
    return sketch;
  }

  public void pre() {
    frames++;
    Runnable job;
    while ((job = jobs.poll()) != null) {
      job.run();
    }
  }

  static <T> T get(Callable<T> c) {
    FutureTask<T> task = new FutureTask<T>(c);
    jobs.add(task);
    try {
      return task.get(stopped ? 0 : 10, TimeUnit.SECONDS);
    } catch (Exception e) {
      throw new AssertionError(e);
    }
  }

  static void on(Runnable r) {
    get(() -> {
      r.run();
      return null;
    });
  }

  static void frames(int n) {
    int until = frames + n;
    long end = System.currentTimeMillis() + 10000;
    while (frames < until) {
      if (stopped || System.currentTimeMillis() > end) {
        stopped = true;
        throw new AssertionError("the sketch stopped drawing: see its output in target/surefire-reports");
      }
      sleep(5);
    }
  }

  /** Runs frames until the condition holds, checked on the animation thread. */
  static void until(Callable<Boolean> c, int maxFrames) {
    for (int i = 0; i < maxFrames && !get(c); i++) {
      frames(1);
    }
    if (!get(c)) {
      throw new AssertionError("condition not met after " + maxFrames + " frames");
    }
  }

  /** A fresh stack holding the given states, bottom first, and no input held. */
  static void reset(alpha_1_03.State... states) {
    on(() -> {
      sketch.stateStack = sketch.new StateStack();
      for (alpha_1_03.State s : states) {
        sketch.stateStack.addState(s);
      }
      for (int i = 0; i < 7; i++) {
        sketch.input[i] = false;
        sketch.menuKeysTriggers[i] = false;
      }
    });
    frames(2);
  }

  /** The states on the stack, bottom first, by class name. */
  static String stack() {
    return get(() -> {
      java.util.ArrayList<String> names = new java.util.ArrayList<String>();
      for (alpha_1_03.State t = sketch.stateStack.bottom; t != null; t = t.getNext()) {
        names.add(t.getClass().getSimpleName());
      }
      return names.toString();
    });
  }

  /** How many pixels of the last frame drawn are dark within the rectangle. */
  static int dark(int x, int y, int w, int h) {
    return get(() -> {
      sketch.loadPixels();
      int n = 0;
      for (int i = x; i < x + w; i++) {
        for (int j = y; j < y + h; j++) {
          n += sketch.brightness(sketch.pixels[j * sketch.width + i]) < 100 ? 1 : 0;
        }
      }
      return n;
    });
  }

  static Object top() {
    return get(() -> sketch.stateStack.peek());
  }

  static void post(int action, char key, int code) {
    sketch.postEvent(new KeyEvent(null, System.currentTimeMillis(), action, 0, key, code));
  }

  /** A key held for a few frames, as a printable letter arrives: press, typed, release. */
  static void type(char k) {
    post(KeyEvent.PRESS, k, Character.toUpperCase(k));
    post(KeyEvent.TYPE, k, 0);
    frames(3);
    post(KeyEvent.RELEASE, k, Character.toUpperCase(k));
    frames(3);
  }

  /** A key that Processing reports by its code (Enter 10, Backspace 8, Esc 27, Shift 16, arrows). */
  static void key(char k, int code) {
    keyDown(k, code);
    frames(3);
    keyUp(k, code);
    frames(3);
  }

  static void keyDown(char k, int code) {
    post(KeyEvent.PRESS, k, code);
    frames(2);
  }

  static void keyUp(char k, int code) {
    post(KeyEvent.RELEASE, k, code);
    frames(2);
  }

  static void mouse(int action, float x, float y) {
    sketch.postEvent(new MouseEvent(null, System.currentTimeMillis(), action, 0, (int) x, (int) y,
        PApplet.LEFT, 1));
    frames(3);
  }

  static void click(float x, float y) {
    mouse(MouseEvent.MOVE, x, y);
    mouse(MouseEvent.PRESS, x, y);
    mouse(MouseEvent.RELEASE, x, y);
  }

  /** Presses at the first point, drags through the others and lets go at the last. */
  static void drag(float... xy) {
    mouse(MouseEvent.MOVE, xy[0], xy[1]);
    mouse(MouseEvent.PRESS, xy[0], xy[1]);
    for (int i = 2; i < xy.length; i += 2) {
      mouse(MouseEvent.DRAG, xy[i], xy[i + 1]);
    }
    mouse(MouseEvent.RELEASE, xy[xy.length - 2], xy[xy.length - 1]);
  }

  static void sleep(long ms) {
    try {
      Thread.sleep(ms);
    } catch (InterruptedException e) {
      throw new AssertionError(e);
    }
  }
}
