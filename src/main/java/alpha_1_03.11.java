import java.util.ArrayList;

import processing.core.PApplet;
import processing.core.PFont;
import processing.core.PImage;
import processing.core.PVector;
import processing.data.StringList;

public class alpha_1_03 extends PApplet {

  Booliale[] booliales;

  public void keyReleased() {
    press = false;
    for (int i = 0; i < 7; i++) {
      // Only the first matching slot is cleared.
      if (key==keys[i].lowerLetter||key==keys[i].upperLetter||keyCode==keys[i].code) {
        input[i] = false;
        menuKeysTriggers[i] = false;
        break;
      }
    }
    kpress = false;
    if (key==8) {
      bpress = false;
    }
    if (key==' ') {
      spress = false;
    }
    if (key==10) {
      epress = false;
    }
    if (key=='p') {
      fullPress = false;
    }
  }

  public void mouseReleased() {
    mpress = false;
    release = true;
  }


  ///////////
  ///GAME///
  /////////

  boolean secondRun = false;

  class KeySet {
    char lowerLetter;
    char upperLetter;
    int code;

    KeySet(char l, int c) {
      String letter = str(l);
      letter = letter.toLowerCase();
      lowerLetter = letter.charAt(0);
      letter = letter.toUpperCase();
      upperLetter = letter.charAt(0);
      code = c;
    }
  }

  boolean press = false;
  boolean mpress = false;
  boolean release = false;
  boolean kpress = false;
  boolean bpress = false;
  boolean spress = false;
  boolean epress = false;
  boolean fullPress = false;

  int widthValue = 528;  //528
  int heightValue = 528; //528

  boolean drawCursor = true;
  PVector mouse = new PVector(0, 0);
  boolean refreshCursor = false;
  boolean[] input = new boolean[7];
  /**
   * These are Java key codes: 10 Enter, 16 Shift, 17 Control, 37-40 the arrows. The index order
   * fixes the slots in input[] and menuKeysTriggers.
   */
  KeySet[] keys = {new KeySet('c', 10), new KeySet('x', 16), new KeySet('z', 17), new KeySet('a', 37),
    new KeySet('w', 38), new KeySet('d', 39), new KeySet('s', 40)};
  boolean[] menuKeysTriggers = new boolean[7];
  StateStack stateStack = new StateStack();
  int frameRateValue = 60;

  public boolean mouseIn(float x, float y, float w, float h) {
    if ((mouse.x>=x)&&(mouse.x<=x+w)&&(mouse.y>=y)&&(mouse.y<=y+h)) {
      return true;
    } else {
      return false;
    }
  }

  public boolean mouseIn(PVector pos, PVector dim) {
    return mouseIn(pos.x, pos.y, dim.x, dim.y);
  }

  public boolean mouseWithin(float x, float y, float d) {
    if (dist(mouse.x, mouse.y, x, y)<=d) {
      return true;
    } else {
      return false;
    }
  }

  public boolean mouseWithin (PVector pos, float d) {
    return mouseWithin(pos.x, pos.y, d);
  }

  public void centerText(String s, float x, float y) {
    // Half the text height is added to y because text() draws from the baseline.
    PVector offset = new PVector(textWidth(s)/2, (textAscent()+textDescent())/2);
    text(s, x-offset.x, y+offset.y);
  }

  public void centerText(String s, PVector pos) {
    centerText(s, pos.x, pos.y);
  }

  public String textInput(String s, boolean space, boolean enter) {
    return textInput(s, space, enter, 0);
  }

  public String textInput(String s) {
    return textInput(s, true, false, 0);
  }

  public String textInput(String s, int limit) {
    return textInput(s, true, false, limit);
  }

  public String textInput(String s, boolean space, boolean enter, int limit) {
    // Packs the two flags into 0-3: space counts 2 and enter counts 1. For example, space=true and
    // enter=false gives mode 2.
    int mode = 2*PApplet.parseInt(space) + PApplet.parseInt(enter);
    if (s==null) {
      s = "";
    }
    if (keyPressed) {
      // One character is removed per press. bpress stays set until keyReleased clears it. On an
      // empty string, backspace falls through to the branch below, where every mode's filter
      // rejects key 8.
      if (key==8&&s.length()>0) {
        if (!bpress) {
          bpress = true;
          s = s.substring(0, s.length()-1);
        }
      } else if (limit==0||(limit!=0&&s.length()<limit)) {
        if (mode==0) { //No Space or Enter
          if ( ((keyCode==0)&&!(key==8||key==9||key==10||key==' '||key==13||key==27||key==127||key==16))) {
            if (s.length()>0) {
              // A held key repeats only while it differs from the last character. So two different
              // keys typed quickly are both kept, but a doubled letter needs a release in between.
              if (!kpress||!str(key).equals(s.substring(s.length()-1))) {
                kpress = true;
                s = s + key;
              }
            } else {
              if (!kpress) {
                kpress = true;
                s = s + key;
              }
            }
          }
        } else if (mode==1) { //No Space
          if ( ((keyCode==0)&&!(key==8||key==9||key==' '||
            key==27||key==127||key==16))||(key==13||key==10)) {
            if (s.length()>0) {
              if (!kpress||!str(key).equals(s.substring(s.length()-1))) {
                kpress = true;
                s = s + key;
              }
            } else {
              if (!kpress) {
                kpress = true;
                s = s + key;
              }
            }
          }
        } else if (mode==2) { //No Enter
          if ( ((keyCode==0)&&!(key==8||key==9||key==10||key==13||
            key==27||key==127||key==16))) {
            if (s.length()>0) {
              if (!kpress||!str(key).equals(s.substring(s.length()-1))) {
                kpress = true;
                s = s + key;
              }
            } else {
              if (!kpress) {
                kpress = true;
                s = s+ key;
              }
            }
          }
        } else if (mode==3) { //Space and Enter allowed
          if ( ((keyCode==0)&&!(key==8||key==9||
            key==27||key==127||key==16))||(key==13||key==10)) {
            if (s.length()>0) {
              if (!kpress||!str(key).equals(s.substring(s.length()-1))) {
                kpress = true;
                s = s + key;
              }
            } else {
              if (!kpress) {
                kpress = true;
                s = s + key;
              }
            }
          }
        }
      }
    }
    return s;
  }

  public String name(ArrayList a) {
    String n = "";
    for (int i=0; i<a.size (); i++) {
      n += a.get(i);
    }
    return n;
  }

  //jiggly text
  public void jigglyText(String text, PVector pos, float size, int rad, boolean centre) {
    setTextSize(size);
    if (text!=null) {
      for (int i=0; i<text.length (); i++) {
        // The jitter is an integer in [-rad, rad-1] on each axis. centre shifts the whole string
        // left by half its width.
        text(text.charAt(i), pos.x+ textWidth(text.substring(0, i)) - PApplet.parseInt(centre)*textWidth(text)/2 + PApplet.parseInt(random(2*rad)) - rad, pos.y + PApplet.parseInt(random(2*rad)) - rad);
      }
    }
  }

  /**
   * Valid codes are 0-8. Anything else gives "".
   */
  public String element(int n) {
    if (n==0) {
      return "Time";
    } else if (n==1) {
      return "Life";
    } else if (n==2) {
      return "Shield";
    } else if (n==3) {
      return "Earth";
    } else if (n==4) {
      return "Basic";
    } else if (n==5) {
      return "Lightning";
    } else if (n==6) {
      return "Fire";
    } else if (n==7) {
      return "Death";
    } else if (n==8) {
      return "Water";
    } else {     
      return "";
    }
  }

  int[] sizes;
  PFont[] fonts;

  public void setTextSize(float size) {
    setTextSize(PApplet.parseInt(size));
  }

  public void setTextSize(int size) {
    // size indexes both fonts and sizes, so it must lie within both arrays. Float sizes are
    // truncated.
    textFont(fonts[size]);
    textSize(sizes[size]);
  }


  /**
   * Skips blank lines and "//" lines. On the first run it also skips "**" lines, and on the second
   * run lines starting with a single "*". A line that is not skipped must follow, or counter runs
   * past the end of lines.
   */
  public int skipSpacesNotIf(int counter, String[] lines ) {
    boolean skip = true;
    while (skip) {
      if (lines[counter].equals("")) {
        counter++;
      } else if (lines[counter].length()>1) {
        if (lines[counter].substring(0, 2).equals("//")) {
          counter++;
        } else if (lines[counter].substring(0, 2).equals("**")&&!secondRun) {
          counter++;
        } else if (lines[counter].charAt(0)=='*'&&lines[counter].charAt(1)!='*'&&secondRun) {
          counter++;
        } else {
          skip = false;
        }
      } else {
        skip = false;
      }
    }
    return counter;
  }
  /**
   * Same as skipSpacesNotIf, but lone "}" lines are also skipped.
   */
  public int skipSpaces(int counter, String[] lines) {
    boolean skip = true;
    while (skip) {
      if (lines[counter].equals("")) {
        counter++;
      } else if (lines[counter].length()==1) {
        if (lines[counter].charAt(0)=='}') {
          counter++;
        } else {
          skip = false;
        }
      } else if (lines[counter].length()>1) {
        if (lines[counter].substring(0, 2).equals("//")) {
          counter++;
        } else if (lines[counter].substring(0, 2).equals("**")&&!secondRun) {
          counter++;
        } else if (lines[counter].charAt(0)=='*'&&lines[counter].charAt(1)!='*'&&secondRun) {
          counter++;
        } else {
          skip = false;
        }
      } else {
        skip = false;
      }
    }
    return counter;
  }

  /**
   * Returns the index of the next line that is exactly "}". If counter already points at one, it
   * is returned unchanged.
   */
  public int skipIf(int counter, String[] lines) {
    while (lines[counter].equals("")) {
      counter++;
    }
    while (!lines[counter].equals("}")) {
      counter++;
      while (lines[counter].equals("")) {
        counter++;
      }
    }
    return counter;
  }

  public boolean justSpaces(String s) {
    // An empty s splits to [""], which is not " ", so it gives false.
    String[] info = s.split("");
    for (String p : info) {
      if (!p.equals(" ")) {
        return false;
      }
    }
    return true;
  }

  /**
   * Pieces are appended to the end and the original is removed, so the loop meets the leftover
   * text on its next pass. The line being split is always the last entry: [s] becomes [s, head,
   * tail], and remove(size-3) drops s. Width comes from the current font, so set the text size
   * first.
   */
  public String[] stringToLines(String s, float max) {
    StringList liness = new StringList();
    liness.append(s);
    int tracker;
    for (int i=0; i<liness.size (); i++) {
      if (textWidth(liness.get(i))>max) {
        tracker = 1;
        // This stops at the first prefix that is too wide. So substring(0, tracker) holds one
        // character more than fits, and substring(0, tracker-1) fits.
        while (textWidth(liness.get(i).substring(0, tracker))<=max) {
          tracker++;
        }
        // split at the last space that still fits
        String temp = liness.get(i).substring(0, tracker);
test:
        for (int j=tracker-1; j>0; j--) {
          if (temp.charAt(j)==' ') {
            liness.append(liness.get(i).substring(0, j));
            liness.append(liness.get(i).substring(j+1));
            // Index size-3 is the entry at i, because i is always the last entry before the two
            // appends.
            liness.remove(liness.size()-3); 
            break test;
          }
        }
        // This is still true only when no space was found. The line is then cut hard at the widest
        // prefix that fits.
        if (textWidth(liness.get(i))>max) {
          liness.append(liness.get(i).substring(0, tracker-1));
          liness.append(liness.get(i).substring(tracker-1));
          liness.remove(liness.size()-3);
        }
      }
    }
    return liness.array();
  }

  public boolean ifCheck(String type, String object, boolean value) {
    if (type.equals("booliale")) {
      if (findBooliale(object).getBooliale()==(value)) {
        return true;
      }
    } else if (type.equals("character")) {
      if (findBooliale(object).getBooliale()==(value)) {
        return true;
      }
    }
    return false;
  }

  public void displayInfo(String title, String[] lines, float x, float y) {
    displayInfo(title, lines, PApplet.parseInt(x), PApplet.parseInt(y));
  }

  public void displayInfo(String title, String[] lines, int x, int y) {
    setTextSize(25);
    float w = textWidth(title);
    setTextSize(15);
    for (int i=0; i<lines.length; i++) {
      if (textWidth(lines[i])>w) {
        w = textWidth(lines[i]);
      }
    }
    w+=10;
    // 35 covers the title band, plus 20 per line. Three lines give 95.
    float h = 35+20*lines.length;
    boolean hideCursor = true;
    // The box is flipped to the left of or above the point if it would leave the window.
    // drawCursor ends true only when the box was moved.
    if (x+w>widthValue) {
      x = (int)(x-w);
      hideCursor = false;
    }
    if (y+h>heightValue) {
      y = (int)(y-h);
      hideCursor = false;
    }
    drawCursor = !hideCursor;
    fill(255);
    rect(x, y, w, h);
    fill(0);
    line(x, y+30, x+w, y+30);
    setTextSize(25);
    centerText(title, x+w/2, y+10);
    setTextSize(15);
    for (int i=0; i<lines.length; i++) {
      text(lines[i], x+5, y+50+20*i);
    }
    refreshCursor = true;
  }

  public void displayInfo(String title, float x, float y) {
    displayInfo(title, PApplet.parseInt(x), PApplet.parseInt(y));
  }

  public void displayInfo (String title, int x, int y) {
    setTextSize(25);
    float w = textWidth(title);
    float h = 35;
    boolean hideCursor = true;
    if (x+w>widthValue) {
      x = (int)(x-w);
      hideCursor = false;
    }
    if (y+h>heightValue) {
      y = (int)(y-h);
      hideCursor = false;
    }
    drawCursor = !hideCursor;
    fill(255);
    rect(x, y, w, h);
    fill(0);
    centerText(title, x+w/2, y+10);
    refreshCursor = true;
  }

  public void drawRune (Spell spell, PVector pos, PVector size) {
    drawRune(spell.getSpellTypes(), spell.getSpellNumber(), pos, size);
  }

  public void drawRune (int[] school, String number, PVector pos, PVector size) {
    fill(0);
    ellipseMode(3);
    PVector mult1;
    PVector mult2;
    int a; 
    int b;
    for (int i=0; i<school.length; i++) {
      // Rune cells 0-8 sit on a 3x3 grid at quarter steps. Cell 5 gives column 1+5%3=3 and row
      // 1+5/3=2, so (3w/4, 2h/4).
      ellipse(pos.x+(1+school[i]%3)*size.x/4, pos.y+(1+PApplet.parseInt(school[i]/3))*size.y/4, size.x/8, size.y/8);
    }
    // number is read as digit pairs, and each pair is a line between two cells. Its length must be
    // even.
    for (int i=0; i<number.length (); i+=2) {
      a = Integer.parseInt(number.substring(i, i+1));
      b = Integer.parseInt(number.substring(i+1, i+2));
      mult1 = new PVector(1 + a%3, 1+PApplet.parseInt(a/3));
      mult2 = new PVector(1 + b%3, 1+PApplet.parseInt(b/3));
      line(pos.x + mult1.x * size.x / 4, pos.y + mult1.y * size.y / 4, pos.x + mult2.x * size.x / 4, pos.y + mult2.y * size.y / 4);
    }
  }

  ////////////////////////////////
  ///boolean-like plot devices///
  ////////////////////////////

  class Booliale {
    String name;
    boolean bool;

    Booliale(String n, boolean b) {
      name = n;
      bool = b;
    }

    public void setBooliale(boolean b) {
      bool = b;
    }

    public boolean getBooliale() {
      return bool;
    }
  }

  /**
   * Returns null for an unknown name. The callers below dereference it directly, so the name must
   * exist.
   */
  public Booliale findBooliale(String n) {
    for (int i=0; i<booliales.length; i++) {
      if (booliales[i].name.equals(n)) {
        return booliales[i];
      }
    }
    return null;
  }

  public void setBooliale(String n, boolean b) {
    findBooliale(n).setBooliale(b);
    if (n.equals("spare1")) {
      println("__________________________________________________________________________________________________________________"
        +str(b));
    }
  }

  public boolean getBooliale(String n) {
    return findBooliale(n).getBooliale();
  }

  public void setupBooliales() {
    String [] linesC;
    linesC = loadStrings("booliales.txt");
    String[] lines = new String[linesC.length];
    for (int i=0; i<linesC.length; i++) {
      lines[i] = linesC[i];
    }

    println(lines[0]);
    println(lines[1]);

    for (int i=0; i<lines.length; i++) {
      println(lines[i]);
    }
    // Line 0 holds the count. Each entry then takes three lines: name at 1+3i, value at 2+3i, and
    // a third line that is not read.
    booliales = new Booliale[PApplet.parseInt(lines[0])];
    for (int i=0; i<booliales.length; i++) {
      println(i);
      booliales[i] = new Booliale(lines[1+3*i], PApplet.parseBoolean(lines[2+3*i]));
    }
  }

  public void saveBooliales() {
    String[] newLines;
    newLines = new String[booliales.length];
    for (int i=0; i<booliales.length; i++) {
      if (booliales[i].getBooliale()) {
        newLines[i] = "true";
      } else {
        newLines[i] = "false";
      }
    }
    // Only the values are written, in array order and without names. Loading relies on the same
    // order and count.
    saveStrings("data/saved_files/booliales_data.txt", newLines);
  }

  public void loadBooliales() {
    String [] lines;
    lines = loadStrings("data/saved_files/booliales_data.txt");
    // The saved file needs at least booliales.length lines.
    for (int i=0; i<booliales.length; i++) {
      booliales[i].setBooliale(PApplet.parseBoolean(lines[i]));
    }
  }

  ////////////////
  /////Menus/////
  //////////////

  class MainMenu extends State {

    PImage logo;

    float widthFactor;

    int fade = 255;
    int delay; 

    MainMenu() {
      super();
      // 1.5 seconds of frames, which is 90 at 60 fps. After that the overlay fades by 1 per frame
      // over 255 frames.
      delay = PApplet.parseInt(1.5f*PApplet.parseFloat(frameRateValue));
      logo = loadImage("logo_final_white_back.png");
      widthFactor = PApplet.parseFloat(widthValue)/PApplet.parseFloat(logo.width);
      println(PApplet.parseFloat(widthValue)/PApplet.parseFloat(logo.width));
    }

    @Override
    public void updateState() {
      if (mousePressed&&!mpress) {
        mpress = true;
        stateStack.pop(this);
      } else if (keyPressed&&!kpress) {
        kpress = true;
        stateStack.pop(this);
      }
    }

    @Override
    public void drawState() {
      background(0);
      // The logo is scaled to full width and centred vertically.
      image(logo, 0, heightValue/2-logo.height*widthFactor/2, widthValue, logo.height*widthFactor);
      if (delay>0) {
        delay--;
      } else if (fade>0) {
        fade--;
      }
      fill(0, fade);
      noStroke();
      rect(-1, -1, widthValue+2, heightValue+2);
      stroke(0);
    }
  }

  //////////////
  ///ERRORS//// 
  ////////////

  public void error (int e) {
    String s = "";
    if (e < 10) {
      // Pads to two digits: 7 becomes "07".
      s = "0" + str(e);
    } else {
      s = str(e);
    }
    println("ERROR : "+s);
    exit(); // Stops the program
  }

  public void settings() {  
    size(528, 528, P2D);
  }

  static public void main(String[] passedArgs) {
    String[] appletArgs = new String[] { "alpha_1_03" };
    if (passedArgs != null) {
      PApplet.main(concat(appletArgs, passedArgs));
    } else {
      PApplet.main(appletArgs);
    }
  }
}
