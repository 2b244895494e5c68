import ddf.minim.AudioPlayer;
import ddf.minim.Minim;

import java.util.ArrayList;

import processing.core.PApplet;
import processing.core.PVector;

public class alpha_1_03 extends PApplet {

  boolean mpress = false;
  boolean epress = false;
  int widthValue = 528;
  int heightValue = 528;
  PVector mouse = new PVector(0, 0);
  boolean[] input = new boolean[7];
  boolean[] menuKeysTriggers = new boolean[7];

  Player player;
  int levelPoints = 0;
  HeadNode spellStructure = new HeadNode();
  ArrayList<Song> songList = new ArrayList<Song>();
  Minim minim;
  StateStack stateStack = new StateStack();

  float musicGain = 0.75F;

  class HeadNode {
    Node[] first;
    Node[][] last;
    Node[][] unlocked;
    int[] typeSize;

    HeadNode() {
      first = new Node[9];
      last = new Node[first.length][1];
      unlocked = new Node[last.length][1];
      typeSize = new int[first.length];
    }

    public Node addSpell(Spell s, PVector p) {
      return addSpell(s, 0, p);
    }

    /**
     * Branch b of a school is a chain whose newest node is last[position][b]. A new branch starts
     * from the current tail of branch 0.
     */
    public Node addSpell(Spell s, int b, PVector p) {
      return addSpell(s, s.getSpellTypes()[0], b, p);
    }

    public Node addSpell(Spell s, int position, int b, PVector p) {
      println("adding spell");
      if (position >= 0 && position < first.length) {
        if (first[position] == null) {
          first[position] = new Node(null, s, p);
          last[position][0] = first[position];
        } else {
          // expand grows the branch array to b+1 slots so index b is valid. Existing tails keep
          // their slots.
          if (last[position].length <= b) {
            last[position] = (Node[])expand(last[position], b+1);
          }
          if (last[position][b] == null) {
            last[position][b] = new Node(last[position][0], s, p);
          } else {
            last[position][b] = new Node(last[position][b], s, p);
          }
        }
        typeSize[position]++;
        return last[position][b];
      } 
      return null;
    }

    /**
     * Creates a spell that belongs to two schools. It is added to both trees, then the node in
     * position2 is replaced by n1: n1 takes n2's parent, and n2 is removed from that parent.
     */
    public Node addSpell(Spell s, int b1, int position2, int b2, PVector p) {
      int position1 = s.getSpellTypes()[0];
      if (position1 >= 0 && position1 < first.length && position2 >= 0 && position2 < first.length) {
        if (b1 == b2 && position1 == position2) {
          return addSpell(s, b1, p);
        } else {
          Node n1 = addSpell(s, b1, p);
          Node n2 = addSpell(s, position2, b2, p);
          n1.addParent(n2.getParent());
          n2.getParent().addChild(n1);
          n2.getParent().removeChild(n2);
          n2.removeParent(n2.getParent());
          if (last[position2].length <= b2) {
            println("too big");
            last[position2] = (Node[])expand(last[position2], b2+1);
          }
          // After the swap, branch b2 of position2 continues from n1, so later spells on that
          // branch chain off the shared node.
          last[position2][b2] = n1;
          return n1;
        }
      }
      return null;
    }

    /**
     * Forks branch bIn from branch bOff. If bIn has no tail yet, the new node hangs off bOff's
     * tail; otherwise it extends bIn. If bOff has no tail, this behaves like a plain addSpell.
     */
    public Node addSpell2(Spell s, int position, int bIn, int bOff, PVector p) {
      println("adding spell");
      if (position >= 0 && position < first.length) {
        if (last[position].length <= bOff || last[position][bOff] == null) {
          return addSpell(s, position, bIn, p);
        } else {
          if (last[position].length <= bIn) {
            last[position] = (Node[])expand(last[position], bIn+1);
          }
          Node parent;
          if (last[position][bIn] == null) {
            parent = last[position][bOff];
          } else {
            parent = last[position][bIn];
          }
          Node n = new Node(parent, s, p);
          last[position][bIn] = n;
          typeSize[position]++;
          return n;
        }
      }
      return null;
    }

    public Node[] getSchools() {
      return first;
    }

    public Node getSchool(int s) {
      return first[s];
    }

    public int[] gettypeSizes() {
      return typeSize;
    }

    public int gettypeSize(int s) {
      return typeSize[s];
    }

    /**
     * Every one of the nine schools must have a root node here, or n.spell is dereferenced on
     * null. The same holds for drawing and updating the tree.
     */
    public void unlockFirstRow() {
      println(first.length);
      for (int i = 0; i < first.length; i++) {
        println(first[i].spell.name);
      }
      for (Node n : first) {
        n.spell.unlock();
      }
    }

    public void drawSpellTree(PVector offset) {
      for (Node n : first) {
        line(offset.x, offset.y, n.center().x + offset.x, n.center().y + offset.y);
        n.drawNode(offset);
      }
      ellipseMode(CENTER);
      ellipse(offset.x, offset.y, 100, 100);
      // Maps each of the nine pie slices to a type colour. Index 3 keeps its default of 0.
      int[] typeOrder = new int[9];
      typeOrder[0] = 6;
      typeOrder[1] = 3;
      typeOrder[2] = 4;
      typeOrder[4] = 1;
      typeOrder[5] = 2;
      typeOrder[6] = 5;
      typeOrder[7] = 8;
      typeOrder[8] = 7;
      int[] loadedColours = typeOrder;
      for (int i = 0; i < 9; i++) {
        fill(typeToColour(loadedColours[i]));
        // Each slice spans TWO_PI/9 (40 degrees). The first slice starts at PI/2, which with
        // Processing's downward y axis is straight down.
        arc(offset.x, offset.y, 100, 100, (i*TWO_PI/9) + PI/2, ((i+1)*TWO_PI/9) + PI/2);
      }
    }

    public void updateSpellTree(PVector offset) {
      for (Node n : first) {
        n.updateNode(offset);
      }
    }
  }

  class SpellMap extends State {
    PVector offset;
    PVector lastGrab;
    boolean grabbed;
    BackButton back;

    SpellMap() {
      super();
      offset = new PVector(widthValue/2, heightValue/2);
      grabbed = false;
      back = new BackButton();
    }

    @Override
      public void updateState() {
      // Node updates pause while the map is being dragged.
      if (!grabbed) {
        spellStructure.updateSpellTree(offset);
      }
      if (back.checkClicked()) {
        stateStack.pop();
      }
      // menuKeysTriggers latches the key so one press pops only one state.
      if (input[1] && !menuKeysTriggers[1]) {
        menuKeysTriggers[1] = true;
        stateStack.pop();
      }
      if (input[3]) {
        offset.add(3, 0);
      }
      if (input[5]) {
        offset.add(-3, 0);
      }
      if (input[4]) {
        offset.add(0, 3);
      }
      if (input[6]) {
        offset.add(0, -3);
      }

      if (mousePressed && !mpress) {
        grabbed = true;
        mpress = true;
        lastGrab = new PVector(mouse.x, mouse.y);
      }
      if (grabbed) {
        // Dragging ends once mpress has been cleared elsewhere.
        if (!mpress) {
          grabbed = false;
        } else {
          // The map moves by half the mouse movement. A 10 px drag to the right shifts it 5 px.
          offset.add((mouse.x-lastGrab.x)/2, (mouse.y-lastGrab.y)/2);
          lastGrab = new PVector(mouse.x, mouse.y);
        }
      }
    }

    @Override
      public void drawState() {
      background(255);
      spellStructure.drawSpellTree(offset);
      back.drawButton();
      setTextSize(20);
      text("Level: "+player.lvl, 10, heightValue-50);
      text("Level Points: "+levelPoints, 10, heightValue-25);
    }
  }

  class BuySpellPrompt extends Prompt {
    Spell spell;

    BuySpellPrompt(Spell s) {
      super(true, "Do you wish to learn "+s.name+" for "+s.tier+" level points?");
      spell = s;
    }

    @Override
      public void yes() {
      // The cost is the spell's tier. The prompt closes whether or not the spell could be
      // afforded.
      if (levelPoints >= spell.tier) {
        spell.unlock();
        levelPoints -= spell.tier;
      }
      stateStack.pop();
    }

    @Override
      public void no() {
      stateStack.pop();
    }
  }

  class CreatePlayer extends State {
    String playerName;
    RectButton finish;

    CreatePlayer() {
      super();
      playerName = "";
      finish = new RectButton("Finish", 214, 400, null, 100, 50, 30);
    }

    @Override
      public void updateState() {
      playerName = textInput(playerName, false, false, 20);
      // epress latches Enter so a held key does not stack repeated prompts.
      if (playerName.length() > 0 && (finish.checkClicked() || (keyPressed && key == '\n' && !epress))) {
        if (keyPressed && key == '\n') {
          epress = true;
        }
        stateStack.addState(new Prompt(true, "Do you want to be called '"+playerName+"'?"));
      }
    }

    @Override
      public void drawState() {
      background(255);
      fill(0);
      setTextSize(20);
      centerText("Remember yourself", 264, 20);
      centerText("Do you remember your name?", 264, 50);
      fill(255);
      setTextSize(25);
      // playerName+10 appends the characters "10", so the box is measured on the name plus that
      // text. It is never narrower than 100 px.
      rect(widthValue/2-(max(50, textWidth(playerName+10)/2)), 100, max(100, textWidth(playerName+10)), 40);
      fill(0);
      jigglyText(playerName, new PVector(widthValue/2, 130), 25, 1, true);
      if (playerName.length() > 0) {
        finish.drawButton();
      }
    }

    @Override
      public boolean message(String m) {
      // This string must match the prompt text built in updateState exactly, followed by " yes".
      if (m.equals("Do you want to be called '"+playerName+"'? yes")) {
        player = new Player(playerName);
        stateStack.pop();
        stateStack.addState(loadMap(1, new PVector(483, 1165)));
        stateStack.addState(new Cutscene("cutscene"));
        stateStack.addState(new TutorialFight("tutorial"));
      }
      return false;
    }
  }

  class Player extends Fighter {
    int lvl = 0;
    int money = 0;
    int maxMana = 40;
    int mana = maxMana;
    int manaIncrease = 3;
    float[] boost = {
      1, 1, 1, 1, 1, 1, 1, 1, 1
    };
    boolean overload = false;
    int speed = 3;

    Player() {
      super();
    }

    Player(String n) {
      super();
      name = n;
      println("name is "+name);
      exp = 0;
      castTime = 500;
      maxHealth = 100;
      health = maxHealth;
    }

    @Override
      public void display(String[] displays) {
      setTextSize(25);
      float maxX = 0;
      for (int i = 0; i < displays.length; i++) {
        if (textWidth(displays[i]) > maxX) {
          maxX = textWidth(displays[i]);
        }
      }
      // The widest line can start at most 250 px past x=200, so it ends by x=450. Lines are placed
      // 25 px apart, starting between y=264 and 364.
      maxX = 250-maxX;
      float maxY = 100;
      int displayX = (int)(200 + random(0, maxX));
      int displayY = (int)(264 + random(0, maxY));
      for (int i = 0; i < displays.length; i++) {
        stateStack.display(displays[i], 50, 35, displayX, displayY+(25*i));
      }
    }

    public void drawPlayer() {
    }

    /**
     * The save file layout is fixed by line index: 0 name, 2 health, 5 lvl, 6 exp, 7 mana, 8
     * maxMana. savePlayer must write the same indices.
     */
    public void loadPlayer() {
      String[] lines = loadStrings("data/saved_files/player_data.txt");
      name = lines[0];
      health = PApplet.parseInt(lines[2]);
      lvl = PApplet.parseInt(lines[5]);
      exp = PApplet.parseInt(lines[6]);
      mana = PApplet.parseInt(lines[7]);
      maxMana = PApplet.parseInt(lines[8]);
    }

    public void savePlayer() {
      String[] newLines = new String[10];
      newLines[0] = name;
      newLines[2] = str(health);
      newLines[5] = str(lvl);
      newLines[6] = str(exp);
      newLines[7] = str(mana);
      newLines[8] = str(maxMana);
      saveStrings("data/saved_files/player_data.txt", newLines);
    }

    public String getPlayerName() {
      return name;
    }

    public int getPlayerHealth() {
      return health;
    }

    public int getPlayerMana() {
      return mana;
    }

    public void setCastTime(float b) {
      castTime *= b;
    }

    public void getHit(String n, int damage) {
      health -= damage;
      if (n.equals("")) {
        n = "hit";
      }
      String[] s = {
        n, str(damage)
      };
      display(s);
    }

    public void getHit(int[] types, int damage) {
      getHit("", types, damage);
    }

    public void getHit(String n, int[] types, int damage) {
      damage = PApplet.parseInt(divLargestTypeBonusShields(damage, types, getTotalDefenceBoosts(), shield));
      getHit(n, damage);
    }

    public void getHit(int type, int damage) {
      getHit("", type, damage);
    }

    /**
     * A shield on the type blocks all damage. Otherwise damage is divided by the defence boost, so
     * 20 damage with a boost of 2.0 deals 10.
     */
    public void getHit(String n, int type, int damage) {
      if (shield[type]) {
        damage = 0;
      } else {
        damage = PApplet.parseInt(damage / getTotalDefenceBoost(type));
      }
      getHit(n, damage);
    }

    @Override
      public void burn(int damage) {
      println("damage is "+damage);
      // Burn is resolved against type 6's shield and defence.
      if (shield[6]) {
        damage = 0;
      } else {
        damage = (int)(damage / getTotalDefenceBoost(6));
      }
      println("burn damage is "+damage);
      health -= damage;
      String[] s = {
        "Burn", str(damage)
      };
      display(s);
    }

    public void heal(int heal, String spellName) {
      health += heal;
      if (health > maxHealth) {
        health = maxHealth;
      }
      String[] s = {
        spellName, str(heal)
      };
      display(s);
    }

    public void restoreMana(int m, String spellName) {
      // Example: mana 35, maxMana 40, m=10 restores and shows 5. A negative m drains mana but
      // never below 0.
      int difference = m;
      // Clamp the change so mana stays between 0 and maxMana
      if (difference+mana > maxMana) {
        difference = maxMana - mana;
      }
      if (difference+mana < 0) {
        difference = 0-mana;
      }
      mana += difference;
      String[] s = {
        spellName, str(difference)
      };
      display(s);
    }

    public void addMana(int m) {
      mana += m;
      if (mana < 0) {
        mana = 0;
      }
    }

    @Override
      public float getTotalAttackBoost(int type) {
      // The two multipliers combine additively. A boost of 1.2 and an attackBoost of 1.3 give 1.5.
      return (boost[type]+attackBoost[type]-1);
    }

    @Override
      public float getTotalDefenceBoost(int type) {
      return (boost[type]+defenceBoost[type]-1);
    }

    @Override
      public float[] getTotalAttackBoosts() {
      float[] boosts = new float[9];
      for (int i = 0; i < boosts.length; i++) {
        boosts[i] = getTotalAttackBoost(i);
      }
      return boosts;
    }

    @Override
      public float[] getTotalDefenceBoosts() {
      float[] boosts = new float[9];
      for (int i = 0; i < boosts.length; i++) {
        boosts[i] = getTotalDefenceBoost(i);
      }
      return boosts;
    }

    @Override
      public void updateEffect(Effect e) {
      super.updateEffect(e);
    }

    @Override
      public void initializeEffect(Effect e) {
      if (e.effect.equals("overload")) {
        overload = true;
      } else {
        super.initializeEffect(e);
      }
      // Effects with no duration left are removed right after being applied.
      if (e.duration <= 0) {
        removeEffect(e);
      }
    }

    @Override
      public void removeEffect(Effect e) {
      println();
      println();
      println("remove effect", e.effect, "from player");
      println();
      println();
      if (e.effect.equals("overload")) {
        // e is still in effects at this point because it is removed only afterwards.
        if (!sameEffects(effects, e)) {
          overload = false;
        }
      } else {
        super.removeEffect(e);
      }
      effects.remove(e);
    }

    public int getPlayerSpeed() {
      return speed;
    }

    public int getPlayerLevel() {
      return lvl;
    }

    public int getPlayerExp() {
      return exp;
    }

    public void addExp(int e) {
      if (e >= 0) {
        exp += e;
        levelUp();
      } else {
        error(5);
      }
    }

    public void levelUp() {
      println(exp, lvl*20+20);
      // Each level needs lvl*20+20 exp and grants one level point. The method recurses for several
      // levels. Example: lvl 0 with 50 exp goes to lvl 1 with 30 exp, which is short of the 40
      // needed next.
      if (exp >= lvl*20+20) {
        exp -= lvl*20+20;
        lvl++;
        levelPoints++;
        levelUp();
      }
    }

    public Player copy() {
      Player p = new Player(name);
      p.maxHealth = maxHealth;
      p.health = health;
      p.lvl = lvl;
      p.exp = exp;
      p.maxMana = maxMana;
      p.mana = mana;
      p.manaIncrease = manaIncrease;
      p.overload = overload;
      p.speed = speed;
      p.castTime = castTime;
      // These four arrays are shared by reference with the copy, so boosts and shields changed on
      // one also change on the other. Effects, by contrast, are copied one by one.
      p.attackBoost = attackBoost;
      p.defenceBoost = defenceBoost;
      p.boost = boost;
      p.shield = shield;
      for (Effect e : effects) {
        Effect newE = new Effect(e.effect, e.type, e.duration, e.amount, e.probability, e.other);
        newE.image = e.image;
        newE.newEffect = e.newEffect;
        p.effects.add(newE);
      }
      return p;
    }
  }

  public void setupMusic() {
    // Each entry is "name" or "name, true/false", where true marks an intro track. The list must
    // end with a "<END>" line.
    String[] lines = loadStrings("music.txt");
    int musicLine = 0;
    musicLine = skipSpaces(musicLine, lines);
    while (!lines[musicLine].equals("<END>")) {
      String[] parts = lines[musicLine].split(", ");
      if (parts.length == 2) {
        songList.add(new Song(parts[0], PApplet.parseBoolean(parts[1])));
      } else {
        songList.add(new Song(parts[0]));
      }
      musicLine++;
      musicLine = skipSpaces(musicLine, lines);
    }
  }

  public void music() {
    // This local Minim shadows the field that Song uses for loading.
    Minim minim = new Minim(this);
    AudioPlayer song = minim.loadFile("The Old Judge excerpt.mp3");
    song.loop();
  }

  class Song {
    String name;
    boolean intro = false;
    AudioPlayer song;
    Song next; //If intro true, next is song it loops (e.g. intro plays once then loops loop)
    boolean shifting = false;
    int duration;
    int startMillis;
    float target;

    Song(String n) {
      name = n;
      song = minim.loadFile(name+".mp3");
    }

    /**
     * An intro song plays name_intro.mp3 once, then hands over to name_loop.mp3.
     */
    Song(String n, boolean i) {
      name = n;
      intro = i;
      if (i) {
        next = new Song(name+"_loop");
        song = minim.loadFile(name+"_intro.mp3");
      } else {
        song = minim.loadFile(name+".mp3");
      }
    }

    public void play() {
      shifting = false;
      println(song == null);
      song.rewind();
      song.play();
    }

    public void setGain() {
      song.setGain(musicGain);
    }

    public void adjustGain(float oldGain, float newGain) {
      // Rescales the gain proportionally. A gain of 0.6 going from 0.75 to 0.5 becomes 0.4.
      song.setGain(song.getGain() * newGain / oldGain);
    }

    public void shiftGain(float t, int d) {
      println(song == null);
      // A target of 0 fades out from the current gain. Any other target fades in from 0.02 up to
      // musicGain.
      if (t == 0) {
        song.shiftGain(song.getGain(), 0, d);
      } else {
        song.shiftGain(0.02F, musicGain, d);
      }
      target = t;
      startMillis = millis();
      duration = d;
    }

    public void update() {
      if (!song.isPlaying()) {
        if (next == null) {
          song.rewind();
          song.play();
        } else {
          // The next song takes the current gain before this one is closed. Any fade still running
          // continues for its remaining time: a 2000 ms fade started 1500 ms ago finishes in 500
          // ms.
          replaceSong(this, next);
          next.play();
          next.song.setGain(song.getGain());
          endSong();
          if (shifting) {
            next.shiftGain(target, duration-(millis()-startMillis));
            shifting = false;
          }
        }
      }
    }

    public void endSong() {
      song.close();
    }
  }

  class BackButton extends RectButton {
    BackButton() {
      super("< back", 10, 10, null, 40, 15, 15);
    }

    @Override
      public boolean checkClicked() {
      // Both click and key activation require the mouse to be over the button. Setting mpress
      // consumes the click.
      if (mouseIn(pos, size)) {
        if (mousePressed && !mpress) {
          drawButtonNegative();
          mpress = true;
          bpress = true;
          return true;
        }
        if (input[0] && !menuKeysTriggers[0]) {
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
}
