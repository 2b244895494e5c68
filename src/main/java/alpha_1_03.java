import ddf.minim.Minim;

import java.util.ArrayList;
import java.util.Collections;

import processing.core.PApplet;
import processing.core.PFont;
import processing.core.PImage;
import processing.core.PVector;
import processing.opengl.PGraphicsOpenGL;

public class alpha_1_03 extends PApplet {

//effect data shared by spells and items, read from a ", " separated line
class SpellAttackEffect {
  boolean target;
  String effect;
  int type;
  int duration;
  float amount;
  float effectProbability;
  float affectProbability;

  SpellAttackEffect(boolean tar, String ef, int t, int d, float a, float ep, float ap) {
    target = tar;
    effect = ef;
    type = t;
    duration = d;
    amount = a;
    effectProbability = ep;
    affectProbability = ap;
  }

  public boolean getTarget() {
    return target;
  }

  public String getEffect() {
    return effect;
  }

  public int getType() {
    return type;
  }

  public int getDuration() {
    return duration;
  }

  public float getAmount() {
    return amount;
  }

  public float getEffectProbability() {
    return effectProbability;
  }

  public float getAffectProbability() {
    return affectProbability;
  }
}

//keySet class to hold key letter and code for input manager 
class KeySet{    
  char lowerLetter; 
  char upperLetter;
  int code;
  
  /**
   * KeySet('c', 10) stores 'c', 'C' and 10.
   */
  KeySet(char l, int c){
    String letter = str((l));
    letter = letter.toLowerCase();
    lowerLetter = letter.charAt(0);
    letter = letter.toUpperCase();
    upperLetter = letter.charAt(0);
    code = c;
  }
}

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
Booliale[] booliales;

//AttackGroup
class AttackGroup implements Comparable<AttackGroup> {

  ArrayList<Attack> attacks;
  float healthValue;

  AttackGroup(ArrayList<Attack> a, float h) {
    attacks = a;
    healthValue = h;
  }

  /**
   * ascending healthValue, which setAttacks relies on to stop at the first group that is not below
   * the ratio.
   */
  public int compareTo(AttackGroup other) {
    if (healthValue < other.healthValue) {
      return -1;
    } else if (healthValue > other.healthValue) {
      return 1;
    } else {
      return 0;
    }
  }
}

//Boss
class Boss extends Demon {

  ArrayList<AttackGroup> attacksList = new ArrayList<AttackGroup>();

  Boss(String n, int hp, int[] t, String e, int ct) {
    super(n, hp, t, e, ct);
  }

  public void addAttacks(ArrayList<Attack> attacks, float healthValue) { 
    attacksList.add(new AttackGroup(attacks, healthValue));
  }

  /**
   * the current attacks are copied into a new list before clear(), otherwise the stored group
   * would be emptied along with them.
   */
  public void pushAttacks(float h) {
    ArrayList<Attack> copied = new ArrayList<Attack>();
    for (Attack att : attacks) {
      copied.add(att);
    }
    attacks.clear();
    attacksList.add(new AttackGroup(copied, h));
  }

  /**
   * groups are sorted by ascending healthValue, the lowest group is the default, and the walk
   * keeps the last group whose healthValue is strictly below health / maxHealth. With groups at
   * 0.0 and 0.5, a ratio of 0.7 picks 0.5 while exactly 0.5 picks 0.0. attacksList needs at least
   * one group or get(0) throws.
   */
  public void setAttacks() {
    Collections.sort(attacksList);

    attacks = attacksList.get(0).attacks;

    //takes the group with the highest health value still below the current health ratio
    for (AttackGroup group : attacksList) {
      if (!(health / maxHealth > group.healthValue)) {
        break;
      }
      attacks = group.attacks;
    }
  }

  /**
   * attacks and attacksList are shared with the copy, not duplicated, so editing a group's list
   * changes both bosses. Effects are rebuilt one by one so the copy gets its own Effect objects.
   */
  public Boss copy() {
    Boss b = new Boss(name, maxHealth, types, element, castTime);
    b.health = health;
    b.id = id;
    b.doesAttack = doesAttack;
    b.attacks = attacks;
    b.attacksList = attacksList;
    b.attackBoost = attackBoost;
    b.defenceBoost = defenceBoost;
    b.shield = shield;
    for (Effect e : effects) {
      Effect newE = new Effect(e.effect, e.type, e.duration, e.amount, e.probability, e.other);
      newE.image = e.image;
      newE.newEffect = e.newEffect;
      b.effects.add(newE);
    }
    return b;
  }
}

//Edge

class Edge implements Comparable<Edge> {

  int a;
  int b;
  int value;

  /**
   * ends are stored smallest first, so Edge(x, y) and Edge(y, x) get the same value.
   */
  Edge(int first, int second) {
    a = min(first, second);
    b = max(first, second);
    // value packs both ends as a * 10 + b, so it is unique only while both ends are 0 to 9.
    // Edge(5, 3) stores a = 3, b = 5 and value 35, and ordering and equals both go by this value.
    value = a * 10 + b;
  }

  public int compareTo(Edge other) {
    if (value < other.value) {
      return -1;
    } else if (value > other.value) {
      return 1;
    } else {
      return 0;
    }
  }

  public boolean isSame() {
    if (a == b) {
      return true;
    } else {
      return false;
    }
  }

  public boolean equals(Edge e) {
    if (value == e.value) {
      return true;
    } else {
      return false;
    }
  }

  public int value() {
    return value;
  }
}

class Item implements Comparable<Item> {

  String name;
  int type;
  String[] description;
  int quantity;
  int price;

  SpellAttackEffect[] itemEffects;

  /**
   * type and itemEffects are left unset here, so setEffects must run before items are sorted.
   */
  Item(String n, String[] d, int q, int p) {
    name = n;
    description = d;
    quantity = q;
    price = p;
  }

  Item() {
  }

  public void setEffects(String[] effectData){
    println("effect length is:", effectData.length);
    itemEffects = new SpellAttackEffect[effectData.length];
    for (int i = 0; i < min(itemEffects.length, effectData.length); i++) {
      itemEffects[i] = makeEffect(effectData[i]);
    }
  }
  
  public SpellAttackEffect makeEffect(String effectText) {
    // expects exactly ", " between seven fields: flag, effect, type, duration, amount, effect
    // probability and affect probability, e.g. "1, burn, 2, 3, 5.0, 0.5, 1.0". Any nonzero flag
    // becomes true, and fewer than seven fields throws.
    String[] parts = effectText.split(", ");
    SpellAttackEffect effect = new SpellAttackEffect(
    parseBoolean(parseInt(parts[0])), 
    parts[1], 
    parseInt(parts[2]), 
    parseInt(parts[3]), 
    parseFloat(parts[4]), 
    parseFloat(parts[5]), 
    parseFloat(parts[6]));
    return effect;
  }

  /**
   * the mode comes from the global spellSortingMethod. In "type" mode items go by type ascending,
   * then price and quantity descending, then effect count ascending. Both items need itemEffects
   * set, and any other mode makes every pair equal.
   */
  public int compareTo(Item other) {
    if (spellSortingMethod.equals("type")) {
      if (type < other.type) { //by type
        return -1;
      } else if (type > other.type) {
        return 1;
      }
      if (price < other.price) { //by price
        return 1;
      } else if (price > other.price) {
        return -1;
      }
      if (quantity < other.quantity) { //by quantity
        return 1;
      } else if (quantity > other.quantity) {
        return -1;
      }
      if (itemEffects.length < other.itemEffects.length) {
        return -1;
      } else if (itemEffects.length > other.itemEffects.length) {
        return 1;
      }
      return 0;
    } else if (spellSortingMethod.equals("price")) {
      if (price < other.price) { //by price
        return -1;
      } else if (price > other.price) {
        return 1;
      }
      if (type < other.type) { //by type
        return -1;
      } else if (type > other.type) {
        return 1;
      }
      if (quantity < other.quantity) { //by quantity
        return 1;
      } else if (quantity > other.quantity) {
        return -1;
      }

      if (itemEffects.length < other.itemEffects.length) {
        return -1;
      } else if (itemEffects.length > other.itemEffects.length) {
        return 1;
      }
      return 0;
    } else if (spellSortingMethod.equals("attack")) {
      if (quantity < other.quantity) { //by quantity
        return -1;
      } else if (quantity > other.quantity) {
        return 1;
      }

      if (price < other.price) { //by price
        return 1;
      } else if (price > other.price) {
        return -1;
      }
      if (itemEffects.length < other.itemEffects.length) {
        return -1;
      } else if (itemEffects.length > other.itemEffects.length) {
        return 1;
      }

      if (type < other.type) { //by type
        return -1;
      } else if (type > other.type) {
        return 1;
      }
      return 0;
    } else {
      println("you should not be here. CODE : 01");
      return 0;
    }
  }

  public void itemPreview() {
    displayInfo(name + ", " + typeName(), description, parseInt(mouse.x), parseInt(mouse.y));
  }

  public String typeName() {
    if (type == 0) {
      return "healing";
    } else if (type == 1) {
      return "defensive";
    } else if (type == 2) {
      return "offensive";
    } else if (type == 3) {
      return "defensive/offensive";
    } else {
      return "unknown type";
    }
  }

  public Item copy() {
    Item i = new Item(name, description, quantity, price);
    return i;
  }
}

//Object
class Object implements Comparable<Object> {
  String name;
  PVector pos;
  PVector size;
  PImage[][] sprite;
  int spriteCounter = 0;
  int frameCounter = 0;
  int frameTime = 10;
  PVector offset;
  Hitbox hitbox;

  Object(String n, int x, int y, int ox, int oy, int hitWidth, int hitHeight, int spriteWidth, int spriteHeight) {
    makeObject(n, x, y, ox, oy, hitWidth, hitHeight, spriteWidth, spriteHeight);
  }

  public void makeObject(String n, int x, int y, int ox, int oy, int l, int h, int sl, int sh) {
    name = n;
    pos = new PVector(x, y);
    size = new PVector(sl, sh); //used for drawing the sprite
    offset = new PVector(ox, oy);
    hitbox = new Hitbox(x, y, l, h);
  }

  /**
   * frames are cut left to right from one row, so with frameWidth 80 frame 2 starts at x = 160.
   * sprite only ever has one row.
   */
  public void setSprite(String path, int frameCount, int frameWidth, int frameHeight) {
    sprite = new PImage[1][];
    sprite[0] = new PImage[frameCount];
    PImage psheet = loadImage(path);
    for (int i = 0; i < sprite[0].length; i++) {
      sprite[0][i] = psheet.get(frameWidth * i, 0, frameWidth, frameHeight);
    }
  }

  /**
   * the frame advances once every frameTime calls, 10 by default, and wraps to 0 after the last
   * frame. At 60 calls a second that is 6 frames a second. Both overloads keep this same stepping.
   */
  public void drawObject(PVector screenOffset) {
    if (frameCounter >= frameTime) {
      spriteCounter ++;
      frameCounter = 0;
    }
    if (spriteCounter >= sprite[0].length) {
      spriteCounter = 0;
    }
    frameCounter ++;

    image(sprite[0][spriteCounter], pos.x - offset.x + screenOffset.x, pos.y - offset.y + screenOffset.y);
  }

  public void drawObject() { 
    if (frameCounter >= frameTime) {
      spriteCounter ++;
      frameCounter = 0;
    }
    if (spriteCounter >= sprite[0].length) {
      spriteCounter = 0;
    }
    frameCounter ++;

    image(sprite[0][spriteCounter], pos.x - offset.x, pos.y - offset.y);
  }

  public void setTo(PVector newPos) {
    pos = newPos;
    hitbox.changePlace(parseInt(pos.x), parseInt(pos.y));
  }

  /**
   * larger y sorts first.
   */
  public int compareTo(Object other) {
    if (pos.y < other.pos.y) {
      return 1;
    } else {
      return -1;
    }
  }
}


//Spell
class Spell implements Comparable<Spell> {

  String name;
  String number;

  String schoolName;      //name of spell school
  int[] types; 
  int cost;
  int tier;
  boolean locked = true;
  int attackValue;
  float probability;
  String[] description;
  SpellAttackEffect[] spellEffects;

  Spell(String spellName, String school, int[] schoolTypes, String spellNumber, int spellCost, int attack, float spellProbability, int spellTier, String spellDescription) {

    println("building spell: " + spellName);
    name = spellName;
    number = spellNumber;
    schoolName = school;
    types = schoolTypes;
    cost = spellCost;
    tier = spellTier;
    attackValue = attack;
    probability = spellProbability;
    setTextSize(20); //to make sure the next line is as it should be
    description = stringToLines(spellDescription, 200);
  }

  Spell() {
  }

  public void setEffects(String[] effectData) {
    println("effect length is:", effectData.length);
    spellEffects = new SpellAttackEffect[effectData.length];
    for (int i = 0; i < min(spellEffects.length, effectData.length); i++) {
      spellEffects[i] = makeEffect(effectData[i]);
    }
  }

  public SpellAttackEffect makeEffect(String effectText) {
    println("effect is:", effectText);
    // same seven-field format as items; fewer fields throws.
    String[] parts = effectText.split(", ");
    SpellAttackEffect effect = new SpellAttackEffect(
    parseBoolean(parseInt(parts[0])), 
    parts[1], 
    parseInt(parts[2]), 
    parseInt(parts[3]), 
    parseFloat(parts[4]), 
    parseFloat(parts[5]), 
    parseFloat(parts[6]));
    return effect;
  }

  public String getSpellName() {
    return name;
  }

  public String getSpellNumber() {
    return number;
  }

  /**
   * "1234" gives 2.
   */
  public int getSpellNumberLength() { //length of read numbers, and usually half the string length
    return number.length() / 2;
  }

  public int getSpellTier() {
    return tier;
  }

  public String getSpellSchool() {
    return schoolName;
  }

  public int[] getSpellTypes() {
    return types;
  }

  public int getSpellCost() {
    return cost;
  }

  public int getSpellAttack() {
    return attackValue;
  }

  public boolean spellIsRight(String num) {
    return num.equals(number);
  }

  public SpellAttackEffect[] getSpellEffects() {
    return spellEffects;
  }

  public SpellAttackEffect getSpellEffect(int i) {
    return spellEffects[i];
  }

  public int getSpellEffectsLength() {
    return spellEffects.length;
  }

  public boolean isLocked() {
    return locked;
  }

  public void unlock() {
    locked = false;
  }

  /**
   * only types[0] counts. Both spells need spellEffects set before sorting, and an unknown mode
   * makes every pair equal.
   */
  public int compareTo(Spell other) {
    if (spellSortingMethod.equals("type")) {
      if (types[0] < other.getSpellTypes()[0]) { //by type[0] (only the first type)
        return -1;
      } else if (types[0] > other.getSpellTypes()[0]) {
        return 1;
      }
      if (tier < other.getSpellTier()) { //by tier
        return 1;
      } else if (tier > other.getSpellTier()) {
        return -1;
      }
      if (attackValue < other.getSpellAttack()) { //by attack
        return 1;
      } else if (attackValue > other.getSpellAttack()) {
        return -1;
      }
      if (spellEffects.length < other.getSpellEffects().length) {
        return -1;
      } else if (spellEffects.length > other.getSpellEffects().length) {
        return 1;
      }
      return 0;
    } else if (spellSortingMethod.equals("tier")) {
      if (tier < other.getSpellTier()) { //by tier
        return -1;
      } else if (tier > other.getSpellTier()) {
        return 1;
      }
      if (types[0] < other.getSpellTypes()[0]) { //by type[0] (only the first type)
        return -1;
      } else if (types[0] > other.getSpellTypes()[0]) {
        return 1;
      }
      if (attackValue < other.getSpellAttack()) { //by attack
        return 1;
      } else if (attackValue > other.getSpellAttack()) {
        return -1;
      }
      if (spellEffects.length < other.getSpellEffects().length) {
        return -1;
      } else if (spellEffects.length > other.getSpellEffects().length) {
        return 1;
      }
      return 0;
    } else if (spellSortingMethod.equals("attack")) {
      if (attackValue < other.getSpellAttack()) { //by attack
        return -1;
      } else if (attackValue > other.getSpellAttack()) {
        return 1;
      }
      if (tier < other.getSpellTier()) { //by tier
        return 1;
      } else if (tier > other.getSpellTier()) {
        return -1;
      }
      if (spellEffects.length < other.getSpellEffects().length) {
        return -1;
      } else if (spellEffects.length > other.getSpellEffects().length) {
        return 1;
      }
      if (types[0] < other.getSpellTypes()[0]) { //by type[0] (only the first type)
        return -1;
      } else if (types[0] > other.getSpellTypes()[0]) {
        return 1;
      }
      return 0;
    } else {
      println("you should not be here. CODE : 01");
      return 0;
    }
  }

  public void spellPreview() {
    // tier, cost and attack take the first three lines, so description line i goes at index i + 3.
    String[] lines = new String[3 + description.length];
    lines[0] = "tier: " + tier;
    lines[1] = "cost: " + cost;
    lines[2] = "attack: " + attackValue;
    for (int i = 0; i < description.length; i++){
     lines[i + 3] = description[i];
    }
    displayInfo(name, lines, parseInt(mouse.x), parseInt(mouse.y));
  }
}

boolean secondRun = false;
boolean press = false;
boolean mpress = false;
boolean release = false;
boolean kpress = false;
boolean bpress = false;
boolean spress = false;
boolean epress = false;
boolean fullScreen = false;
boolean fullPress = false;
PVector indent = new PVector(0, 0);
float screenSize = 0;
int widthValue = 528;
int heightValue = 528;
boolean drawCursor = true;
PVector mouse = new PVector(0, 0);
boolean refreshCursor = false;
boolean[] input = new boolean[7];
/**
 * seven entries, the same length as input and menuKeysTriggers.
 */
KeySet[] keys = {new KeySet('c', 10), new KeySet('x', 16), new KeySet('z', 17), new KeySet('a', 37), 
  new KeySet('w', 38), new KeySet('d', 39), new KeySet('s', 40)};
boolean[] menuKeysTriggers = new boolean[7];
Player player;
Character playerCharacter;
Character reve;
Character crab;
ArrayList<Character> characters = new ArrayList<Character>();
int levelPoints = 0;
ArrayList<Spell> spells = new ArrayList<Spell>();
HeadNode spellStructure = new HeadNode();
ArrayList<Spell> secretSpells = new ArrayList<Spell>();
String spellSortingMethod = "type";
ArrayList<Item> itemList = new ArrayList<Item>();
String itemSortingMethod = "type";
ArrayList<Demon> demonList = new ArrayList<Demon>();
ArrayList<Boss> bossList = new ArrayList<Boss>();
ArrayList<Attack> attackList = new ArrayList<Attack>();
ArrayList<Song> songList = new ArrayList<Song>();
Minim minim;
StateStack stateStack = new StateStack();
PFont[] fonts;
int[] sizes;
int frameRateValue = 60;
boolean considerImplementingThisLater;
Song currentSong;
Song fadedSong;

public void setup() {
  ((PGraphicsOpenGL) g).textureSampling(3);
  frameRate(frameRateValue);
  //one font per text size from 1 to 100
  sizes = new int[100];
  // fonts[i] has size i + 1, so the font for size s is fonts[s - 1].
  fonts = new PFont[sizes.length];
  for (int i = 0; i < sizes.length; i++) {
    sizes[i] = i + 1;
    fonts[i] = createFont("Arial", sizes[i], true);
  }
  setupSpells();
  setupAttacks();
  setupDemons();
  for (int i = 0; i < input.length; i++) {
    input[i] = false;
  }
  player = new Player("MC");
  playerCharacter = new Character("player", 0, 0, 17, 85, "player_spritesheet_v4.png", 45, 15, 80, 100);
  characters.add(playerCharacter);
  reve = new Character("reve", 0, 0, 0, 0, "player_spritesheet_male_0.png", 10, 10, 20, 20);
  crab = new Character("crab", 0, 0, 0, 0, "player_spritesheet_male_0.png", 10, 10, 20, 20);
  stateStack.addState(new CreatePlayer());
  stateStack.addState(new MainMenu());
  println(getDemon("Golem weak").copy());
  println(getDemon("Golem, weak").copy());
  new ArrayList<>();
  minim = new Minim(this);
  setupMusic();
  fadeInSong(getSong("When I Get There"));
}

@Override
public void text(String s, float x, float y) {
  super.text(s, x, y);
}

public void draw() {
  updateSong();
  println(mouse.x - width / 2, mouse.y - height / 2);
  pushMatrix();
  if (fullScreen) {
    translate(indent.x / 2, indent.y / 2);
    scale(screenSize);
  }
  //mouse position in the scaled game space
  if (fullScreen) {
    // inverse of the translate and scale above. With indent.x 400 and screenSize 2, mouseX 500
    // maps to (500 - 200) / 2 = 150.
    mouse.x = (mouseX - indent.x / 2) / screenSize;
    mouse.y = (mouseY - indent.y / 2) / screenSize;
  } else {
    mouse.x = mouseX;
    mouse.y = mouseY;
  }
  stateStack.run();
  if (drawCursor) {
    fill(0);
    triangle(mouse.x, mouse.y, mouse.x + 20, mouse.y + 10, mouse.x + 10, mouse.y + 20);
  } else if (refreshCursor) {
    drawCursor = true;
    refreshCursor = false;
  }
  popMatrix();
  //black bars around the game area
  if (fullScreen) {
    fill(0);
    if (indent.x != 0) {
      rect(0, 0, indent.x / screenSize, height);
      rect(width - indent.x / screenSize, 0, indent.x / screenSize, height);
    } else if (indent.y != 0) {
      rect(0, 0, width, indent.y / screenSize);
      rect(0, height - indent.y / screenSize, width, indent.y / screenSize);
    }
  }
}

public void switchFullScreen() {
  if (fullScreen) {
    frame.setSize(widthValue, heightValue);
    surface.setLocation((displayWidth - widthValue) / 2, (displayHeight - heightValue) / 2);
    println("set back to 528 by 528 screen");
    // both axes go back to 0 because entering full screen sets only one of them, and the bar
    // drawing checks x before y.
    indent.x = 0;
    indent.y = 0;
    // screenSize 0 is never used while windowed, since draw applies it only in full screen.
    screenSize = 0;
    textMode(4);
    fullScreen = false;
  } else {
    int bar = 45;
    frame.setSize(displayWidth, displayHeight - bar);
    surface.setLocation(0, 0);
    println("set to full screen");
    // indent is the whole leftover span on one axis, and draw shifts by half of it so the game
    // sits centered. With a 1920 by 1035 window, indent.x = 885 and screenSize = 1035 / 528, about
    // 1.96.
    if (width > height) {
      indent.x = width - height;
    } else if (width != height) {
      indent.y = height - width;
    }
    if (width > height) {
      screenSize = parseFloat(height) / parseFloat(heightValue);
    } else {
      screenSize = parseFloat(width) / parseFloat(widthValue);
    }
    textMode(5);
    fullScreen = true;
  }
}
}
