import java.util.ArrayList;
import java.util.Collections;

import processing.core.PApplet;
import processing.core.PVector;
import processing.data.StringList;

public class alpha_1_03 extends PApplet {



  boolean fullPress = false;
  
  PVector mouse = new PVector(0, 0);
  boolean[] input = new boolean [7];
  KeySet[] keys = {new KeySet('c', (int) '\n'), new KeySet('x', 16), new KeySet('z', 17), new KeySet('a', LEFT), new KeySet('w', UP), new KeySet('d', RIGHT), new KeySet('s', DOWN) };
  boolean[] menuKeysTriggers = new boolean[7];


  ArrayList<Spell> spells = new ArrayList<Spell>();
  HeadNode spellStructure = new HeadNode();

  StateStack stateStack = new StateStack();




  class BackButton extends RectButton {
    BackButton() {
      super("< back", 10, 10, null, 40, 15, 15);
    }

    public boolean checkClicked() {
      if (mouseIn(pos, size)) {
        // mpress latches the mouse so that a held button clicks only once.
        if (mousePressed && ! mpress) {
          drawButtonNegative();
          mpress = true;
          bpress = true;
          return true;
        } else if (input[0] && !menuKeysTriggers[0]) {
          drawButtonNegative();
          menuKeysTriggers[0] = true;
          bpress = true;
          return true;
        }
      } else if (bpress) {
        bpress = false;
      }
      return false;
    }
  }

  class Quit extends Prompt {

    Quit() {
      super(true, "Do you wish to quit the game?");
    }

    public void yes() {
      exit();
    }

    public void no() {
      stateStack.pop();
      println("exiting");
    }
  }



  class SimpleViewSpell extends State {
    Spell spell;
    PVector pos = new PVector(10, 50);
    PVector size = new PVector(200, 200);
    BackButton back;

    SimpleViewSpell(Spell s) {
      super();
      back = new BackButton();
      spell = s;
    }

    public void drawState() {
      background(255);
      strokeWeight(5);
      drawRune(spell, pos, size);
      strokeWeight(1);
      setTextSize(30);
      fill(0);
      text(spell.getSpellName(), 200, 100);
      setTextSize(20);
      text("Type: " + spell.getSpellSchool(), 200, 130);
      text("Tier: " + spell.getSpellTier(), 200, 160);
      text("Cost: " + spell.getSpellCost(), 200, 190);
      text("Attack: " + spell.getSpellAttack(), 200, 220);
      String[] des = spell.description;
      for (int i = 0;i < des.length;i++) {
        text(des[i], 200, 250 + 30*i);
      }
      back.drawButton();
    }
    
    public void updateState() {
      if (back.checkClicked()) stateStack.pop();
      if(input[1] && ! menuKeysTriggers[1]) {
        menuKeysTriggers[1] = true;
        stateStack.pop();
      }
    }
  }

  class ViewSpell extends SimpleViewSpell {
    RectButton forward;
    RectButton backward;

    ViewSpell(Spell s) {
      super(s);
      forward = new RectButton("Next >", 300, 450, null, 100, 50, 30);
      backward = new RectButton("< Previous", 150, 450, null, 100, 50, 30);
    }

    public void drawState() {
      super.drawState();
      forward.drawButton();
      backward.drawButton();
    }

    public void updateState() {
      if (forward.checkClicked() || forward.checkOver() && input[0] && ! menuKeysTriggers[0]) {
        // Latches confirm so that holding the key acts only once. Without it, the next button or
        // the new top state would also fire on the same press.
        if (input[0] && ! menuKeysTriggers[0]) menuKeysTriggers[0] = true;
        // Pops first, so the message goes to the state beneath this view.
        stateStack.pop();
        stateStack.message("view next");
      }
      if (backward.checkClicked() || backward.checkOver() && input[0] && ! menuKeysTriggers[0]) {
        if (input[0] && ! menuKeysTriggers[0]) menuKeysTriggers[0] = true;
        stateStack.pop();
        stateStack.message("view previous");
      }
      if (back.checkClicked()) stateStack.pop();
      if (input[0] && !menuKeysTriggers[1]) {
        menuKeysTriggers[1] = true;
        stateStack.pop();
      }
      if (input[5] && !menuKeysTriggers[5]) {
        menuKeysTriggers[5] = true;
        stateStack.pop();
        stateStack.message("view next");
      }
      if (input[3] && !menuKeysTriggers[3]) {
        menuKeysTriggers[3] = true;
        stateStack.pop();
        stateStack.message("view previous");
      }
      if(input[1] && ! menuKeysTriggers[1]) {
        menuKeysTriggers[1] = true;
        stateStack.pop();
      }
    }
  }



  public void drawSpell(FightButton[] buttons, ArrayList<Edge> edges, Integer old, Integer school) {
    int ax = 0, ay = 0, bx = 0, by = 0;
    stroke(typeToColour(school));
    strokeWeight(3);
    for (int i = 0; i < edges.size(); i++) {
      if (! edges.get(i).isSame()) {
        ax = (int) buttons[(int) (edges.get(i).value() / 10)].getPos().x;
        ay = (int) buttons[(int) (edges.get(i).value() / 10)].getPos().y;
        bx = (int) buttons[(int) ((int) edges.get(i).value() % 10)].getPos().x;
        by = (int) buttons[(int) ((int) edges.get(i).value() % 10)].getPos().y;
        line(ax, ay, bx, by);
        // Jitter thresholds are taken from the layout: the gap between buttons 0 and 1, and the
        // distance from 0 to 3. Longer edges get 3 or 4 segments instead of 2.
        float dist = buttons[1].getPos().x - buttons[0].getPos().x;
        float distLong = sqrt(sq(buttons[3].getPos().x - buttons[0].getPos().x)+ sq(buttons[3].getPos().y - buttons[0].getPos().y));
        // longer edges are drawn with more jittered segments
        int segments = 2;
        if (sqrt(sq(ax - bx) + sq(ay - by)) > dist) {
          segments = 3;
        } 
        if (sqrt(sq(ax - bx) + sq(ay - by)) > distLong) {
          segments = 4;
        } 
        float randX = random(-10, 10);
        float randY = random(-10, 10); 
        float oldRandX = 0;
        float oldRandY = 0; 
        for (int j = 1;j < segments;j++) {
          randX = random(-10, 10);
          randY = random(-10, 10);
          // Each segment starts at the previous segment's jittered end, so the zigzag stays one
          // connected line. The first segment starts exactly at a.
          line(ax + (bx-ax)*(j-1)/segments + oldRandX, ay + (by-ay)*(j-1)/segments + oldRandY, ax + (bx-ax)*(j)/segments + randX, ay + (by-ay)*(j)/segments + randY);
          oldRandX = randX;
          oldRandY = randY;
        }
        // The last segment runs from the final jitter point to exactly b, so the ends stay on the
        // buttons.
        line(ax + (bx-ax)*(segments-1)/segments + randX, ay + (by-ay)*(segments-1)/segments + randY, bx, by);
      }
    }
    if (old != null) {
      ax = (int) buttons[old].getPos().x;
      ay = (int) buttons[old].getPos().y;
      line(ax, ay, mouse.x, mouse.y);
      float dist = buttons[1].getPos().x - buttons[0].getPos().x;
      // The trailing line to the mouse gets one segment per button gap, at least 2. For example,
      // 250 px with a 100 px gap gives 3.
      int segments = (int) (sqrt(sq(ax - mouse.x) + sq(ay - mouse.y))/dist) + 1;
      if (segments < 2) segments = 2;
      if (segments >= 2) {
        float randX = random(-10, 10);
        float randY = random(-10, 10); 
        float oldRandX = 0;
        float oldRandY = 0; 
        for (int j = 1;j < segments;j++) {
          randX = random(-10, 10);
          randY = random(-10, 10);
          line(ax + (mouse.x-ax)*(j-1)/segments + oldRandX, ay + (mouse.y-ay)*(j-1)/segments + oldRandY, ax + (mouse.x-ax)*(j)/segments + randX, ay + (mouse.y-ay)*(j)/segments + randY);
          oldRandX = randX;
          oldRandY = randY;
        }
        line(ax + (mouse.x-ax)*(segments-1)/segments + randX, ay + (mouse.y-ay)*(segments-1)/segments + randY, mouse.x, mouse.y);
      }
    }
    stroke(0);
    strokeWeight(1);
  }

  public void drawSpell(FightButton[] buttons, Spell spell) {
    int ax = 0, ay = 0, bx = 0, by = 0;
    stroke(220, 200, 50);
    strokeWeight(3);
    for (int i = 0; i < spell.number.length()/2; i++) {
      ax = (int) buttons[(int) spell.number.charAt(i)].getPos().x;
      ay = (int) buttons[(int) spell.number.charAt(i)].getPos().y;
      bx = (int) buttons[(int) spell.number.charAt(i+1)].getPos().x;
      by = (int) buttons[(int) spell.number.charAt(i+1)].getPos().y;
      line(ax, ay, bx, by);
    }
    stroke(0);
    strokeWeight(1);
  }





  public void printSpell(ArrayList<Edge> edges) {
    println();
    println("Spell:");
    for (int i = 0; i < edges.size(); i++) {
      print(edges.get(i).a +""+ edges.get(i).b + ", ");
    }
    println();
    println();
  }

  /**
   * Reduces the edges to a canonical string: self-loops dropped, long straight edges split,
   * sorted, duplicates removed. Edges 12 and 01 in any order give "0112". The list passed in is
   * changed in place.
   */
  public String cleanReadSpell(ArrayList<Edge> e) {
    printSpell(e);
    for (int i = 0; i < e.size(); i++) {
      // A lone self-loop is kept, so a single tap still yields a non-empty string such as "44".
      if (e.get(i).isSame() && e.size() > 1) {
        e.remove(i);
        i--;
      }
    }
    // straight edges passing through a middle node are split into their two halves
    for (int i = 0; i < e.size(); i++) {
      // The values assume a 3x3 grid numbered row by row: 2 is 0-2 through 1, 35 and 68 are the
      // other rows, 6, 17 and 28 are columns, 8 and 26 are diagonals through 4. The replacement
      // halves are appended and never match these values, so the loop ends.
      int v = e.get(i).value();
      if (v == 2) {
        e.remove(i);
        e.add(new Edge(0, 1));
        e.add(new Edge(1, 2));
      } else if (v == 35) {
        e.remove(i);
        e.add(new Edge(3, 4));
        e.add(new Edge(4, 5));
      } else if (v == 68) {
        e.remove(i);
        e.add(new Edge(6, 7));
        e.add(new Edge(7, 8));
      } else if (v == 6) {
        e.remove(i);
        e.add(new Edge(0, 3));
        e.add(new Edge(3, 6));
      } else if (v == 17) {
        e.remove(i);
        e.add(new Edge(1, 4));
        e.add(new Edge(4, 7));
      } else if (v == 28) {
        e.remove(i);
        e.add(new Edge(2, 5));
        e.add(new Edge(5, 8));
      } else if (v == 8) {
        e.remove(i);
        e.add(new Edge(0, 4));
        e.add(new Edge(4, 8));
      } else if (v == 26) {
        e.remove(i);            
        e.add(new Edge(2, 4));
        e.add(new Edge(4, 6));
      }  
    }
    Collections.sort(e);
    // Only works after the sort, because it compares neighbours only.
    for (int i = 0; i < e.size()-1; i++) {
      if (e.get(i).value() == e.get(i+1).value()) {
        e.remove(i);
        i--;
      }
    }
    String sn = "";
    for (int i = 0; i< e.size(); i++) {
      sn += str(e.get(i).a);
      sn += str(e.get(i).b);
    }
    println("sn");
    println(sn);
    return sn;
  }




  public void spellFailed() {
    println("unknown spell");
    println("failed spell");
  }

  public void spellFailed(String name) {
    println("not enough mana");
    println("spell " + name+ "failed");
  }

  public int typeToColour(Integer t) {
    // Null and unknown types are drawn black.
    if (t == null) return color(0);
    if (t == 0) return color(235, 245, 45);
    if (t == 1) return color(255);
    if (t == 2) return color(150);
    if (t == 3) return color(200, 160, 75);
    if (t == 4) return color(100, 50, 100);
    if (t == 5) return color(220, 215, 30);
    if (t == 6) return color(200, 0, 0);
    if (t == 7) return color(0);
    if (t == 8) return color(0, 0, 255);
    return color(0);
  }


  /**
   * A singly linked list from bottom to top. Pop walks from the bottom to find the new top, so it
   * costs one step per state.
   */
  class StateStack {
    State bottom = null;
    State top = null;

    public void addState(State s) {
      if (bottom == null) {
        bottom = s;
        top = s;
      } else {
        top.setNext(s);
        top = s;
      }
    }

    /**
     * Puts s directly beneath the current top, which stays on top.
     */
    public void addStateSecond(State s) {
      if (bottom == null) {
        bottom = s;
        top = s;
      } else {
        State t = pop();
        addState(s);
        addState(t);
      }
    }

    /**
     * Every state is drawn bottom to top, so lower screens stay visible under prompts. Only the
     * top state receives updates.
     */
    public void run() {
      if (bottom != null) {
        State tracker = bottom;
        while (tracker != null) {
          tracker.superDrawState();
          tracker = tracker.getNext();
        }
        if (bottom != null) top.superUpdateState();
      }
    }

    public State peek() {
      return top;
    }

    public State pop() {
      if (bottom == null) return null;
      else if (bottom == top) {
        State s = top;
        top = null;
        bottom = null;
        return s;
      } else {
        State s = top;
        State tracker = bottom;
        while (tracker.getNext() != top) {
          tracker = tracker.getNext();
        }
        tracker.setNext(null);
        top = tracker;
        // The revealed state is told that it is on top again.
        top.resume();
        return s;
      }
    }

    /**
     * Does nothing unless s is the current top.
     */
    public void pop(State s) {
      if (s != null) {
        if (s == top) pop();
      }
    }

    /**
     * Removes the state beneath the top and keeps the top.
     */
    public void popSecond() {
      State s = pop();
      pop();
      addState(s);
    }

    public boolean message(String m) {
      return top.message(m);
    }

    /**
     * Requires at least two states on the stack.
     */
    public boolean messageNext(String m) {
      State tracker = bottom;
      while (tracker.getNext() != top) {
        tracker = tracker.getNext();
      }
      return tracker.message(m);
    }

    public void trace() {
      State s = bottom;
      while (s != null) {
        print(s.getClass().getName() + ", ");
        s = s.getNext();
      }
      println();
    }

    public void display(String t, int d, float s, float x, float y) {
      top.display(t, d, s, x, y);
    }
  }


  class State {
    State next;
    ArrayList<Display> displays = new ArrayList<Display>();

    public void drawState() {
    }

    public void superDrawState() {
      drawState();
      for (int i =0;i < displays.size();i++) {
        displays.get(i).drawDisplay();
      }
    }

    public void updateState() {
    }

    public void superUpdateState() {
      updateState();
      for (int i =0;i < displays.size();i++) {
        displays.get(i).updateDisplay();
      }
    }

    public void resume() {
    }

    public void setNext(State s) {
      next = s;
    }

    public State getNext() {
      return next;
    }

    public boolean message(String m) {
      return false;
    }

    public void display(String t, int d, float s, float x, float y) {
      println("display:");
      println(t);
      PVector p = new PVector(x, y);
      displays.add(new Display(t, d, s, p));
    }

    class Display {
      String text;
      float size;
      PVector pos;
      int duration;

      Display(String t, int d, float s, PVector p) {
        text = t;
        duration = d;
        size = s;
        pos = p;
        println("new display: " + pos, size, text, duration);
      }

      /**
       * Duration counts update calls. The display removes itself when it reaches zero.
       */
      public void updateDisplay() {
        duration--;
        if (duration <= 0) deleteDisplay(this);
      }

      public void drawDisplay() {
        // Offsets 0..3 minus 2 shake the text by -2..1 px each frame.
        int offX = (int) random(4);
        int offY = (int) random(4); 
        setTextSize(size);
        fill(0);
        text(text, pos.x + offX - 2, pos.y + offY - 2);
      }
    }

    public void deleteDisplay(Display d) {
      displays.remove(d);
    }
  }
  public void setupSpells() {
    // Each record has ten fixed lines: name, "school, n[, m]", number, cost, attack, probability,
    // tier, description, "branchType[, parents]", and "x, y". Effect lines follow up to "end
    // spell". The file ends with "<END>".
    String lines[] = loadStrings("spells.txt");
    int spellLine = 0;
    spellLine = skipSpaces(spellLine, lines);
    while (! lines[spellLine ].equals("<END>")) {
      String name = lines[spellLine];
      String schoolBase = lines[spellLine + 1];
      String[] schoolBaseParts = schoolBase.split(", ");
      String school = schoolBaseParts[0];
      // The school line needs at least one number after the school. Only the first two numbers are
      // read.
      int[] schools = new int[schoolBaseParts.length - 1];
      println("name: " + name);
      println("schoolBase: " + schoolBase);
      schools[0] = parseInt(schoolBaseParts[1]);
      if (schools.length == 2) {
        schools[1] = parseInt(schoolBaseParts[2]);
      }
      String number = lines[spellLine + 2];
      int cost = parseInt(lines[spellLine + 3]);
      int attack = parseInt(lines[spellLine + 4]);
      float probability = parseFloat(lines[spellLine + 5]);
      int tier = parseInt(lines[spellLine + 6]);
      String description = lines[spellLine + 7];
      Spell newSpell = new Spell (name, school, schools, number, cost, attack, probability, tier, description);
      spells.add(newSpell);
      String structureBase = lines[spellLine + 8];
      String parts[] = structureBase.split(", ");
      int branchType = parseInt(parts[0]);
      String positionString = lines[spellLine + 9];
      String posParts[] = positionString.split(", ");
      PVector position = new PVector(parseInt(posParts[0]), parseInt(posParts[1]));
      // Types 1-4 pass 0-3 parent indices. Any other type leaves the spell out of the structure
      // but keeps it in the list.
      if (branchType == 1) {
        spellStructure.addSpell(newSpell, position);
      }
      if (branchType == 2) {
        spellStructure.addSpell(newSpell, (int) parseInt(parts[1]), position);
      }
      if (branchType == 3) {
        spellStructure.addSpell(newSpell, (int) parseInt(parts[1]), (int) parseInt(parts[2]), position);
      }
      if (branchType == 4) {
        spellStructure.addSpell(newSpell, (int) parseInt(parts[1]), (int) parseInt(parts[2]), (int) parseInt(parts[3]), position);
      }
      if (branchType == 5) {
        spellStructure.addSpell2(newSpell, (int) parseInt(parts[1]), (int) parseInt(parts[2]), (int) parseInt(parts[3]), position);
      }
      println(branchType);

      spellLine += 10;
      spellLine = skipSpaces(spellLine, lines);
      StringList effects = new StringList();
      while (! lines[spellLine].equals("end spell")) {
        effects.append(lines[spellLine]);
        spellLine++;
        spellLine = skipSpaces(spellLine, lines);
      }
      String[] effectsArray = effects.array();
      newSpell.setEffects(effectsArray);
      spellLine++;
      spellLine = skipSpaces(spellLine, lines);
    }
    // Runs only after every spell has been placed in the structure.
    spellStructure.unlockFirstRow();
  }





  public void keyPressed() {
    // The input index follows the order of keys. Only the first matching entry is set.
    for (int i =0; i < keys.length; i++) {
      if (key == keys[i].lowerLetter || key == keys[i].upperLetter || keyCode == keys[i].code) {
        input[i] = true;
        break;
      }
    }
    if (key == 'p' && !fullPress) {
      switchFullScreen();
      fullPress = true;
    }
    if (key == ESC) {
      // Clearing key stops Processing's default ESC exit. A Quit prompt is added only when one is
      // not already on top.
      key = 0;
      if (!(stateStack.peek() instanceof Quit))
        stateStack.addState(new Quit());
    }
  }
  
  /**
   * Edges are undirected: the endpoints are stored smallest first, so Edge(5, 3) and Edge(3, 5)
   * both give a=3, b=5, value 35. The value packs both node indices into one int and is decoded
   * with /10 and %10, so node indices must stay within 0-9.
   */
  class Edge implements Comparable<Edge> {
    int a, b, value;
    Edge(int n1, int n2) {
      // Sorting by value later relies on this order of a and b, so that duplicates become
      // neighbours whichever way the edge was drawn.
      a = min(n1, n2);
      b = max(n1, n2);
      value = a*10 + b;
    }

    public int compareTo(Edge other) {
      if (value < other.value) return -1;
      if (value > other.value) return 1;
      return 0;
    }

    public boolean isSame() {
      if (a == b) return true;
      return false;
    }

    public boolean equals(Edge e) {
      if (value == e.value) return true;
      return false;
    }

    public int value() {
      return value;
    }
  }
}
