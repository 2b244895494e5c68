/*
 * Runs a Processing game sketch. setup loads spells, attacks, demons, story flags and songs from
 * text files into global lists, builds the spell tree and pushes the opening states. draw then
 * runs every frame through a stack of states (menus, map, fights, cutscenes, spell book); each
 * state is drawn from bottom to top, but only the top one is updated. Keyboard input lands in
 * input[] through keyPressed and keyReleased, and menuKeysTriggers[] together with the mpress,
 * kpress, bpress and epress flags mark a press as already handled so it acts once. In a fight the
 * player drags across a 3x3 grid of buttons; the edges are normalised into a digit string, looked
 * up among unlocked spells of the starting school and applied as damage and effects, with a
 * snapshot saved each turn so rewind effects can restore it. Music lives in currentSong and
 * fadedSong, which updateSong advances every frame.
 */
import ddf.minim.AudioPlayer;
import ddf.minim.Minim;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;

import processing.core.PApplet;
import processing.core.PFont;
import processing.core.PImage;
import processing.core.PVector;
import processing.data.FloatList;
import processing.data.StringList;
import processing.opengl.PGraphicsOpenGL;

/**
 * Every game class below is a non-static inner class of this applet, so it calls drawing functions
 * such as rect and text directly and reads shared fields like player, stateStack and input; its
 * instances belong to the running sketch.
 */
public class alpha_1_03 extends PApplet {

//keySet class to hold key letter and code for input manager 
class KeySet{    
  char lowerLetter; 
  char upperLetter;
  int code;
  
  /**
   * Both case forms of the letter are stored so keyPressed and keyReleased match it with or
   * without shift. c is compared with keyCode, so a coded key such as ENTER or LEFT triggers the
   * same slot as the letter.
   */
  KeySet(char l, int c){
    String letter = str(l);
    letter = letter.toLowerCase();
    lowerLetter = letter.charAt(0);
    letter = letter.toUpperCase();
    upperLetter = letter.charAt(0);
    code = c;
  }
}

/**
 * A named story flag. setupBooliales reads the names and starting values, map files test them
 * through ifCheck to include or skip blocks, and setBooliale changes them by name.
 */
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
 * Filled by setupBooliales in file order. saveBooliales and loadBooliales write and read one value
 * per entry in that same order, so the order is the save format.
 */
Booliale[] booliales;

//AttackGroup
class AttackGroup implements Comparable<AttackGroup> {

  ArrayList<Attack> attacks;
  /**
   * A fraction of maximum health; Boss.setAttacks compares it with health / maxHealth to pick
   * which group of attacks is active.
   */
  float healthValue;

  AttackGroup(ArrayList<Attack> a, float h) {
    attacks = a;
    healthValue = h;
  }

  /**
   * Orders groups by ascending healthValue, which Boss.setAttacks relies on when it sorts
   * attacksList before walking it from the lowest threshold.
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

  /**
   * Each entry pairs a set of attacks with the health threshold at which it becomes active;
   * setAttacks chooses among them and points the inherited attacks list at the chosen set.
   */
  ArrayList<AttackGroup> attacksList = new ArrayList<AttackGroup>();

  Boss(String n, int hp, int[] t, String e, int ct) {
    super(n, hp, t, e, ct);
  }

  /**
   * Adds a ready-made group; the list stays unsorted until setAttacks sorts it.
   */
  public void addAttacks(ArrayList<Attack> attacks, float healthValue) { 
    attacksList.add(new AttackGroup(attacks, healthValue));
  }

  /**
   * Seals whatever was added with addAttack into a new group with threshold h, then empties the
   * live list so the next group can be built the same way. The group holds a new list containing
   * the same Attack objects.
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
   * Needs at least one group, since get(0) is read first. Both health and maxHealth are ints, so
   * the ratio compared is a whole number: 0 below full health, 1 from full health to just under
   * double. With groups at 0.0 and 0.5, full health gives 1, which passes both thresholds and
   * selects the 0.5 group. At 60 of 100 the ratio is 0, the first group fails the test at once,
   * and its attacks stay selected.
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
   * Builds a fresh Boss, which reloads the sprites through the Demon constructor, then copies the
   * counters. attacks, attacksList and the boost and shield arrays are the same objects as in this
   * boss, so changing them in one changes both. Each Effect is rebuilt, so durations count down
   * separately.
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
   * Endpoints are stored smaller first, so dragging from 5 to 2 and from 2 to 5 give the same
   * edge: a = 2, b = 5 and value 25. The two-digit code works for single-digit endpoints, which
   * the nine fight buttons 0 to 8 provide.
   */
  Edge(int first, int second) {
    a = min(first, second);
    b = max(first, second);
    value = a * 10 + b;
  }

  /**
   * Sorting by value orders edges by smaller endpoint, then by larger. cleanReadSpell relies on
   * this to build a spell number in a fixed order whatever the drawing order.
   */
  public int compareTo(Edge other) {
    if (value < other.value) {
      return -1;
    } else if (value > other.value) {
      return 1;
    } else {
      return 0;
    }
  }

  /**
   * True for an edge from a node to itself; cleanReadSpell drops these when other edges exist.
   */
  public boolean isSame() {
    if (a == b) {
      return true;
    } else {
      return false;
    }
  }

  /**
   * The parameter is Edge, so this overloads equality rather than overriding it; library calls
   * such as ArrayList.contains or remove(Object) do not use it and compare references instead.
   */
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

/**
 * A shop or inventory item. Its ordering depends on the global itemSortingMethod, and its effects
 * are parsed from the same seven-field text format that Spell uses.
 */
class Item implements Comparable<Item> {

  String name;
  int type;
  String[] description;
  int quantity;
  int price;

  /**
   * Null until setEffects runs; compareTo reads its length, so both items being compared need
   * effects set.
   */
  SpellAttackEffect[] itemEffects;

  /**
   * Leaves type at 0, which typeName reports as healing, until the caller sets it.
   */
  Item(String n, String[] d, int q, int p) {
    name = n;
    description = d;
    quantity = q;
    price = p;
  }

  Item() {
  }

  /**
   * Allocates one effect per text line and parses each with makeEffect; an empty array gives an
   * item with no effects.
   */
  public void setEffects(String[] effectData){
    println("effect length is:", effectData.length);
    itemEffects = new SpellAttackEffect[effectData.length];
    for (int i = 0; i < min(itemEffects.length, effectData.length); i++) {
      itemEffects[i] = makeEffect(effectData[i]);
    }
  }
  
  /**
   * Fields are separated by a comma and a space: target as 0 or 1, effect name, type, duration,
   * amount, effect probability, affect probability. For example "1, heal, 0, 3, 10, 1, 1" gives
   * target true, effect heal, type 0, duration 3, amount 10 and both probabilities 1. Fewer than
   * seven fields throws an index error.
   */
  public SpellAttackEffect makeEffect(String effectText) {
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
   * the mode comes from the global itemSortingMethod. In "type" mode items go by type ascending,
   * then price and quantity descending, then effect count ascending. Both items need itemEffects
   * set, and any other mode makes every pair equal.
   */
  public int compareTo(Item other) {
    if (itemSortingMethod.equals("type")) {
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
    } else if (itemSortingMethod.equals("price")) {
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
    } else if (itemSortingMethod.equals("attack")) {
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
      // Any other sorting string makes every pair compare equal, so a stable sort such as
      // Collections.sort keeps the existing order.
      println("you should not be here. CODE : 01");
      return 0;
    }
  }

  /**
   * Shows the name, category and description as a tooltip at the mouse position in game
   * coordinates.
   */
  public void itemPreview() {
    displayInfo(name + ", " + typeName(), description, parseInt(mouse.x), parseInt(mouse.y));
  }

  /**
   * Categories are numbered 0 to 3; any other value gives "unknown type".
   */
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

  /**
   * The copy has its own quantity and price but shares the description and effects arrays with
   * this item.
   */
  public Item copy() {
    Item i = new Item(name, description, quantity, price);
    i.type = type;
    i.itemEffects = itemEffects;
    return i;
  }
}

//Object
class Object implements Comparable<Object> {
  /**
   * Inside the sketch the name Object means this class, not java.lang.Object: an animated sprite
   * with a position and a collision box. Character extends it, and Map sorts lists of it by y
   * before drawing them.
   */
  String name;
  PVector pos;
  PVector size;
  /**
   * Indexed by direction and frame. setSprite here fills only row 0, while Character fills four
   * direction rows.
   */
  PImage[][] sprite;
  /**
   * spriteCounter is the frame shown and frameCounter counts draws since the last frame change.
   * With frameTime 10, each frame is drawn ten times, about a sixth of a second at 60 frames per
   * second.
   */
  int spriteCounter = 0;
  int frameCounter = 0;
  int frameTime = 10;
  /**
   * Subtracted from pos when drawing, so the sprite can sit above and to the left of the hitbox
   * corner that pos and the hitbox share.
   */
  PVector offset;
  Hitbox hitbox;

  Object(String n, int x, int y, int ox, int oy, int hitWidth, int hitHeight, int spriteWidth, int spriteHeight) {
    makeObject(n, x, y, ox, oy, hitWidth, hitHeight, spriteWidth, spriteHeight);
  }

  /**
   * The hitbox starts at the same corner as pos but has its own size l by h, separate from the
   * sprite size sl by sh kept in size.
   */
  public void makeObject(String n, int x, int y, int ox, int oy, int l, int h, int sl, int sh) {
    name = n;
    pos = new PVector(x, y);
    size = new PVector(sl, sh); //used for drawing the sprite
    offset = new PVector(ox, oy);
    hitbox = new Hitbox(x, y, l, h);
  }

  /**
   * Cuts frameCount frames of frameWidth by frameHeight from the top row of a horizontal strip;
   * four frames 32 pixels wide come from x 0, 32, 64 and 96.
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
   * The counter check happens before the increment, so frame 0 is drawn on calls 1 to 10 and the
   * switch happens on call 11. The wrap check also resets a counter left out of range after sprite
   * was replaced. screenOffset shifts the sprite by the map scroll.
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

  /**
   * Same animation step as the overload above, but drawn without a scroll offset for callers that
   * have already translated the canvas.
   */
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

  /**
   * Keeps the hitbox corner in step with the new position. pos becomes the given vector itself, so
   * later changes to that vector also move the drawn sprite.
   */
  public void setTo(PVector newPos) {
    pos = newPos;
    hitbox.changePlace(parseInt(pos.x), parseInt(pos.y));
  }

  /**
   * Larger y sorts first, so after Collections.sort the objects lower on screen are drawn first
   * and objects higher up are painted over them.
   */
  public int compareTo(Object other) {
    if (pos.y < other.pos.y) {
      return 1;
    } else if (pos.y == other.pos.y) {
      return 0;
    } else {
      return -1;
    }
  }
}


//Spell
class Spell implements Comparable<Spell> {

  String name;
  /**
   * The spell's digit string, two digits per edge between fight buttons, in the sorted form
   * cleanReadSpell produces; a cast matches only if its normalised string is equal.
   */
  String number;

  String schoolName;      //name of spell school
  /**
   * School indices 0 to 8. The first entry places the spell in the tree and decides type sorting,
   * and a Demon of any listed type is healed by the spell.
   */
  int[] types; 
  int cost;
  int tier;
  /**
   * Starts locked. setupSpells unlocks each school's root through unlockFirstRow, and
   * BuySpellPrompt or loadSpells unlock others.
   */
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
    // stringToLines measures with textWidth in the current font, so the size is set first to make
    // the 200-pixel wrap match the size-20 text.
    setTextSize(20); //to make sure the next line is as it should be
    description = stringToLines(spellDescription, 200);
  }

  Spell() {
  }

  /**
   * Same parsing as Item.setEffects. setupSpells passes the lines between the spell header and
   * "end spell", so a spell with none gets an empty array, which compareTo needs.
   */
  public void setEffects(String[] effectData) {
    println("effect length is:", effectData.length);
    spellEffects = new SpellAttackEffect[effectData.length];
    for (int i = 0; i < min(spellEffects.length, effectData.length); i++) {
      spellEffects[i] = makeEffect(effectData[i]);
    }
  }

  /**
   * Same seven-field format as Item.makeEffect, with the target given as 0 or 1 rather than the
   * words true or false that setupAttacks expects.
   */
  public SpellAttackEffect makeEffect(String effectText) {
    println("effect is:", effectText);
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
   * Each edge takes two digits, so "011214" gives 3.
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

  /**
   * Exact string comparison, so the digit order must match the sorted form.
   */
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

  public int compareTo(Spell other) {
    // Type mode: first type ascending, then tier descending, attack descending and effect count
    // ascending.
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
      // Tier mode: tier ascending, then first type ascending, attack descending and effect count
      // ascending.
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
      // Attack mode: attack ascending, then tier descending, effect count ascending and first type
      // ascending.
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

  /**
   * Builds three stat lines followed by the wrapped description and shows them as a tooltip titled
   * with the spell name.
   */
  public void spellPreview() {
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

///////////
///GAME///
/////////
// sketch specific variables
boolean secondRun = false;
/**
 * Cleared in keyReleased on every key release.
 */
boolean press = false;
boolean mpress = false;											// set once a mouse click has been handled
/**
 * Set by mouseReleased; SuperFight reads it to know the drag has ended and the drawn spell should
 * be cast or discarded.
 */
boolean release = false;
/**
 * Set when a typed character or a key press has been handled, and cleared on every key release, so
 * a held key acts once.
 */
boolean kpress = false;
/**
 * Set when textInput has removed a character for the current backspace press; cleared when
 * backspace is released.
 */
boolean bpress = false;
boolean spress = false;
boolean epress = false;											// set once enter has been handled
/**
 * True while the window fills the display; draw then scales the 528 by 528 game area and adds
 * black bars.
 */
boolean fullScreen = false;
/**
 * Keeps a held p key from toggling the screen mode again until it is released.
 */
boolean fullPress = false;
/**
 * Extra window length along the longer side in full screen; draw shifts the game area by half of
 * it and fills the two halves with bars.
 */
PVector indent = new PVector(0, 0);
/**
 * Scale from game space to window pixels, used only while fullScreen is set.
 */
float screenSize = 0;
int widthValue = 528; // the preferred width of the screen
int heightValue = 528; // the preferred height of the screen
/**
 * drawCursor hides the drawn arrow while displayInfo shows a tooltip under it. refreshCursor makes
 * draw turn the arrow back on in the frame after, unless displayInfo hides it again.
 */
boolean drawCursor = true;
PVector mouse = new PVector (0, 0);								// used to save the mouse position
boolean refreshCursor = false;
/**
 * True while the key in the same slot of keys is held.
 */
boolean[] input = new boolean[7];
/**
 * seven entries, the same length as input and menuKeysTriggers.
 * The index order fixes the slots in input[] and menuKeysTriggers.
 */
KeySet[] keys = {new KeySet('c', ENTER), new KeySet('x', SHIFT), new KeySet('z', CONTROL), new KeySet('a', LEFT), 
  new KeySet('w', UP), new KeySet('d', RIGHT), new KeySet('s', DOWN)};
/**
 * Set by whichever state acts on a press and cleared only when that key is released, so a held key
 * triggers a menu action once. States check input[i] && !menuKeysTriggers[i] and then set the
 * trigger.
 */
boolean[] menuKeysTriggers = new boolean[7];
/**
 * Replaced when a name is chosen in CreatePlayer and when a fight rewinds, so a reference kept
 * elsewhere can go stale after either.
 */
Player player;
/**
 * The first entry of characters, which Map moves, collides with bounds and uses to scroll the
 * view.
 */
Character playerCharacter;
Character reve;
Character crab;
// characters
ArrayList<Character> characters = new ArrayList<Character>();	// ArrayList which stores characters
/**
 * Earned one per level by Player.levelUp and spent in the spell tree at a cost equal to the
 * spell's tier.
 */
int levelPoints = 0;
ArrayList<Spell> spells = new ArrayList(); // a list of all of the spells in the game
/**
 * Nine school trees built by setupSpells. Fights look cast spells up here, and the spell map and
 * spell book walk it.
 */
HeadNode spellStructure = new HeadNode(); // a list of all of the spells in the game as a tree structure
ArrayList<Spell> secretSpells = new ArrayList<Spell>();
/**
 * Read by Spell.compareTo; SpellBook changes it before re-sorting.
 */
String spellSortingMethod = "type";
ArrayList<Item> itemList = new ArrayList<Item>();
String itemSortingMethod = "type";
/**
 * Templates loaded from demons.txt; fights use copies so the templates keep full health.
 */
ArrayList<Demon> demonList = new ArrayList<Demon>();
ArrayList<Boss> bossList = new ArrayList<Boss>();
// items and attack system
// attack attributes
ArrayList<Attack> attackList = new ArrayList<Attack>();			// store attacks
ArrayList<Song> songList = new ArrayList<Song>();
/**
 * Song constructors load their files through this, so it must exist before setupMusic.
 */
Minim minim;
// state
StateStack stateStack = new StateStack();
/**
 * fonts[i] is made at size i + 1 and sizes[i] equals i + 1; setTextSize indexes both with the
 * requested size.
 */
PFont[] fonts;
int[] sizes;
/**
 * Fight timers convert seconds to frames with this; 5 seconds at 60 fps is 300 frames.
 */
int frameRateValue = 60;

/**
 * The order matters: fonts exist before Spell constructors measure text, attacks are loaded before
 * demons refer to them, the spell tree is complete before setupSpells unlocks its roots, and minim
 * is created before setupMusic loads files. MainMenu is pushed after CreatePlayer, so the logo
 * shows first and popping it reveals the name entry.
 */
public void setup() {
  ((PGraphicsOpenGL) g).textureSampling(3);
  frameRate(frameRateValue);
  //one font per text size from 1 to 100
  sizes = new int[100];
  fonts = new PFont[sizes.length];
  for (int i = 0; i < sizes.length; i++) {
    sizes[i] = i + 1;
    fonts[i] = createFont("Arial", sizes[i], true);
  }
  setupSpells();
  setupAttacks();
  setupDemons();
  setupBooliales();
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
  // Both lookups name the same demon, since getDemon turns a comma-space pair into a space-joined
  // name. If the name is missing, getDemon returns null and copy() throws during setup.
  println(getDemon("Golem weak").copy());
  println(getDemon("Golem, weak").copy());
  minim = new Minim(this);
  setupMusic();
  // Starts the title music with the default one-second fade; getSong returns null for an unknown
  // name.
  fadeInSong(getSong("When I Get There"));
}

@Override
public void text(String s, float x, float y) {
  super.text(s, x, y);
}

/**
 * Each frame advances the music, maps the mouse into game space, runs the state stack inside the
 * scaled transform, draws the cursor arrow and, in full screen, covers the margins with bars.
 */
public void draw() {
  updateSong();
  println(mouse.x - width / 2, mouse.y - height / 2);
  // The bars are drawn after popMatrix, so they use window pixels rather than the scaled game
  // space.
  pushMatrix();
  if (fullScreen) {
    translate(indent.x / 2, indent.y / 2);
    scale(screenSize);
  }
  //mouse position in the scaled game space
  if (fullScreen) {
    // With indent.x 885 and screenSize about 1.96, a mouseX of 1000 gives (1000 - 442.5) / 1.96,
    // about 284 in game space. States read mouse, not mouseX, so hit tests match what they drew.
    mouse.x = (mouseX - indent.x / 2) / screenSize;
    mouse.y = (mouseY - indent.y / 2) / screenSize;
  } else {
    mouse.x = mouseX;
    mouse.y = mouseY;
  }
  // Draws every state from bottom to top, then updates only the top one.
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
    // Only one pair is drawn: left and right bars for a wide window, top and bottom bars for a
    // tall one.
    fill(0);
    if (indent.x != 0) {
      rect(0, 0, indent.x / 2, height);
      rect(width - indent.x / 2, 0, indent.x / 2, height);
    } else if (indent.y != 0) {
      rect(0, 0, width, indent.y / 2);
      rect(0, height - indent.y / 2, width, indent.y / 2);
    }
  }
}

/**
 * Called through thread() from keyPressed, so it runs beside the draw loop. Windowed mode returns
 * to 528 by 528, centred on the display and unscaled.
 */
public void switchFullScreen() {
  if (fullScreen) {
    surface.setSize(widthValue, heightValue);
    surface.setLocation((displayWidth - widthValue) / 2, (displayHeight - heightValue) / 2);
    println("set back to 528 by 528 screen");
    indent.x = 0;
    indent.y = 0;
    screenSize = 0;
    // MODEL is Processing's default text mode; SHAPE, set for full screen, draws glyphs as shapes
    // rather than textures.
    textMode(MODEL);
    fullScreen = false;
  } else {
    // The height is reduced by 45 pixels of the display.
    int bar = 45;
    surface.setSize(displayWidth, displayHeight - bar);
    surface.setLocation(0, 0);
    println("set to full screen");
    // For a window reported as 1920 by 1035, indent.x is 885 and screenSize is 1035 / 528, about
    // 1.96, so the square game area fills the height.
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
    textMode(SHAPE);
    fullScreen = true;
  }
}

  	
	
	// get_attack: get attack
	// use with attacks.txt; select specific attack
	// finds and returns the first attack with the given name
	public Attack getAttack(String name) {
		for (Attack a : attackList) {
			if (a.name.equals(name)) {
				return a;
			}
		}
		// error prints a two-digit code and stops the sketch, so an unknown attack name in
		// demons.txt ends the program during setup.
		error(8);
		return null;
	}
	
	/**
	 * attacks.txt holds blocks of a header "name, type, amount, probability", effect lines of
	 * seven fields and a line "end"; "<END>" stops reading. Effect targets here are the words true
	 * or false, parsed from the string.
	 */
	public void setupAttacks () {
	// use with attacks.txt to create attacks and assign them values
		String lines[] = loadStrings("attacks.txt");
		for (int attackLine = 0; attackLine < lines.length; attackLine ++) {
			// Skips blank lines, single "}" lines and comment lines, so the file can be annotated.
			attackLine = skipSpaces(attackLine, lines);
			if (lines[attackLine].equals("<END>")) {break;}
			String data[] = lines[attackLine].split(", ");
			println(lines[attackLine], data.length);
			// assign values to a variable
			Attack a = new Attack (data[0], parseInt(data[1]), parseInt(data[2]), parseFloat(data[3]));	// attack
			// Moves to the first effect line or the "end" line; the for loop's increment later
			// steps past "end" to the next attack.
			attackLine ++;
			attackLine = skipSpaces(attackLine, lines);
			while (!lines[attackLine].equals("end")) {
				data = lines[attackLine].split(", ");
				println(lines[attackLine]);
				a.addEffect(new SpellAttackEffect(parseBoolean(data[0]), data[1], parseInt(data[2]), parseInt(data[3]), parseFloat(data[4]), parseFloat(data[5]), parseFloat(data[6])));
				attackLine ++;
				attackLine = skipSpaces(attackLine, lines);
			}
			attackList.add(a);
		}
	}
	
	// is a character on the characters arraylist?
	// "Crab" needs at least two characters, "Reve" at least one
    public boolean inCharacters(String name) {
    	if (name.equals("Crab") || name.equals("crab")) {
    		if (characters.size() >= 2) {return true;}
    		return false;
		} else if (name.equals("Reve") || name.equals("reve")) {
			if (characters.size() >= 1) {return true;}
			return false;
		} else {
			return false;
    	}
    }
	
	/**
	 * An enemy attack: element type, base damage and optional effects applied when a demon uses
	 * it.
	 */
	class Attack {
		String name;
		String displayName;
		int type;
		int amount;
		float probability;
		SpellAttackEffect[] attackEffects = new SpellAttackEffect[0];
		
		/**
		 * The display name is the part before the first underscore, so "Bite_2" shows as "Bite";
		 * the full name stays the lookup key for getAttack.
		 */
		Attack (String n, int t, int a, float p) {
			name = n;
			String[] n2 = name.split("_");
			displayName = n2[0];
			type = t;
			amount = a;
			probability = p;
		}
		
		public String getName () {return name;}
		public int getType () {return type;}
		public int getAmount () {return amount;}
		/**
		 * Grows the array by one slot per call, keeping earlier effects in order.
		 */
		public void addEffect (SpellAttackEffect e) {
			SpellAttackEffect[] newAttackEffects = new SpellAttackEffect [attackEffects.length + 1];
			for (int i = 0; i < attackEffects.length; i ++) {
				newAttackEffects[i] = attackEffects[i];
			}
			newAttackEffects[attackEffects.length] = e;
			attackEffects = newAttackEffects;
		}
		public SpellAttackEffect[] getAttackEffects () {return attackEffects;}
		/**
		 * Returns null for an index past the end instead of throwing.
		 */
		public SpellAttackEffect getAttackEffect (int i) {if (i < attackEffects.length) {return attackEffects[i];} return null;}
		public int getAttackEffectsLength () {return attackEffects.length;}
		
		/**
		 * The copy shares the effects array with this attack.
		 */
		public Attack copy () {
			Attack a = new Attack (name, type, amount, probability);
			a.attackEffects = attackEffects;
			return a;
		}
	}
	
	/**
	 * Base for clickable elements; each subclass decides how it is drawn and what counts as a
	 * click.
	 */
	class Button {
	// parent button class
		PVector pos = new PVector (0, 0);
		/**
		 * Shadows the global bpress inside button classes; here it tracks whether this particular
		 * button is being held.
		 */
		boolean bpress = false;				// is the button held down?
		Button () {}						// constructor
		public void drawButton () {}		// generate button graphics
		public boolean checkClicked () { return false; }
		public boolean checkOver () { return false; }
		public PVector getPos () {return pos;}
	}
	/**
	 * One of the nine circular nodes in the fight spell grid.
	 */
	class FightButton extends Button {
	// Fighting menu buttons
		int size;									// button size
		FightButton (int x, int y, int s) {			// constructor			
			pos.x = x;
			pos.y = y;
			size = s;
			println(pos);
		}
		// draw this button's graphics
		public void drawButton () {
			// With size 80 the filled ring and centre have diameters 60 and 40, and the open outer
			// ring 80; SuperFight sets ellipseMode CENTER before calling this.
			fill(150);								// fill the area around the button with dark gray
			ellipse (pos.x, pos.y, 75 * size / 100, 75 * size / 100);		// clickable area
			ellipse (pos.x, pos.y, 50 * size / 100, 50 * size / 100);		// inner midsection
			noFill();								// it is now transparent
			ellipse (pos.x, pos.y, 100 * size / 100, 100 * size / 100);		// outer ring
		}
		
		// did the user click the button? if true, make the button pushed
		public boolean checkClicked () {
			// The hit radius is 0.75 * size / 2, 30 pixels for size 80, matching the filled
			// circle. A click counts once, since both the global mpress and this button's bpress
			// must be clear.
			if (mouseWithin(pos, 0.75f * size / 2)) {
				if (mousePressed && !bpress && !mpress) {		// if mouse is pressed and not already handled
					fill (255);									// make the inside white
					ellipse (pos.x, pos.y,								// re-draw the inside of the button
							50 * size / 100, 50 * size / 100);
					mpress = true;								// mouse click handled
					bpress = true;								// button held down
					return true;								// return true
				}
			} else {
				bpress = false;									// button released
			}
			return false;
		}
		
		// is the mouse pressed over the button? true only on the first frame of the press
		public boolean checkOver () {
			// Reports entry into the button while the mouse is held. It fires once, then stays
			// false until the mouse leaves or is released, which resets bpress; the fight grid
			// uses this to record each node a drag passes into.
			if (mouseWithin(pos, 0.75f * size / 2) && mousePressed) {
				if (!bpress) {
					bpress = true;
					return true;
				}
			} else {
				bpress = false;
			}
			return false;
		}
	}
	/**
	 * A rectangle with a centred label or an image, optionally with hover text shown by display().
	 */
	class RectButton extends Button {
	// rectangular button; can be used for many elements including scroll box labels
		String label;										// label of the button
		PImage image;										// button image
		PVector size = new PVector();						// button size vector
		float textSize;										// text size where label is placed on button
		String display = null;								// the text to display if the user hovers over the button
		/**
		 * x and y are the top-left corner, l and h the size, t the label text size.
		 */
		RectButton (String lab, int x, int y, PImage i, int l, int h, float t) {
			label = lab;									// assign label value
			pos.x = x;										// assign x variable value
			pos.y = y;										// assign y variable value
			image = i;										// assign image variable value
			size.x = l;										// width of the button
			size.y = h;										// height of the button
			textSize = t;									// size of text
		}
		public void setDisplay (String d) {
			display = d;
		}
		public String getLabel () {return label;}
		/**
		 * The label is centred horizontally, and its baseline sits half the text size below the
		 * middle.
		 */
		public void drawButton () {
			fill (255);										// button inside white
			rect (pos.x, pos.y, size.x, size.y);			// rectangular shaped button
			if (image == null) {							// if we don't want to use an image
				fill(0);									// black color
				setTextSize(textSize);						// text size
				text(label, pos.x + size.x/2 - textWidth(label)/2, pos.y + size.y/2 + textSize/2);	// draw the option text
			} else {
				image(image, pos.x, pos.y, size.x, size.y);	// draw the button image
			}

		}
		/**
		 * The inverted look marks a pressed or selected button. The previous font and size are put
		 * back afterwards so the caller's text settings are unchanged.
		 */
		public void drawButtonNegative () {
			fill (0);										// background is black
			rect (pos.x, pos.y, size.x, size.y);			// rectangular shaped button
			fill(255);										// text is white
			PFont currentFont = g.textFont;
			float currentSize = g.textSize;
			setTextSize(textSize);							// new text size
			text(label, pos.x + size.x/2 - textWidth(label)/2, pos.y + size.y/2 + textSize/2);	// draw the option text
			textFont(currentFont, currentSize);
		}
		/**
		 * Counts one click per mouse press through the global mpress; leaving the button clears
		 * this button's bpress.
		 */
		public boolean checkClicked () {		
			if (mouseIn(pos, size)) {							// if the mouse is inside this button
				if (mousePressed && !mpress) {					// the mouse is pressed
					drawButtonNegative();						// re-draw button
					mpress = true;								// mouse click handled
					bpress = true;								// button held down
					return true;								// user has clicked the button
				}
			} else if (bpress) {
				bpress = false;
			}
			return false;
		}
		/**
		 * Plain hover test; keyboard confirms combine it with input[0].
		 */
		public boolean checkOver () {
			return mouseIn(pos, size);
		}
		/**
		 * Shows the hover text at the mouse position when one was set with setDisplay.
		 */
		public void display () {
			if (display != null && mouseIn(pos, size)) {		// if this is a button that can display its label, and the mouse is over the button
				displayInfo (display, PApplet.parseInt(mouse.x), PApplet.parseInt(mouse.y));		// show the info text at the mouse position
			}
		}
	}
	/**
	 * Fixed small button at the top-left corner labelled "< back".
	 */
	class BackButton extends RectButton {
	// back button; allows user to exit an area
		BackButton () {
			super ("< back", 10, 10, null, 40, 15, 15);
		}
		/**
		 * Besides a mouse click, pressing the confirm key while the mouse is over it counts once,
		 * through menuKeysTriggers[0].
		 */
		public boolean checkClicked () {
			if (mouseIn(pos, size)) {							// if the mouse is inside this button
				if (mousePressed && !mpress) {					// the mouse is pressed
					drawButtonNegative();						// re-draw button
					mpress = true;								// mouse click handled
					bpress = true;								// button held down
					return true;								// user has clicked the button
				} else if (input[0] && !menuKeysTriggers[0]) {
					drawButtonNegative();						// re-draw button
					menuKeysTriggers[0] = true;					// key press handled
					bpress = true;
					return true;								// user has clicked the button
				}
			} else if (bpress) {
				bpress = false;
			}
			return false;
		}
	}

	
	/**
	 * A modal dialog pushed on the state stack. The overlay dims the states below, and the answer
	 * goes back to the state underneath as a message.
	 */
	class Prompt extends State {
		// A prompt which allows for yes and no buttons. If a confirm action, then only yes.
		boolean type;					// false = confirm, true = yes&no
		String message;					// prompt message
		PVector pos, dim;				// prompt bounding box
		/**
		 * The box is at least 150 pixels wide for a confirm prompt and 200 for yes/no, or 110% of
		 * the message width at size 20 if that is wider.
		 */
		Prompt (boolean t, String m) {
			type = t;
			message = m;
			
			setTextSize(20);
			if (!type) {
				dim = new PVector (max(150, textWidth(message) * 1.1f), 100);
			} else {
				dim = new PVector (max(200, textWidth(message) * 1.1f), 100);
			}
			
			// Centred in the 528 by 528 game space.
			pos = new PVector (widthValue/2 - dim.x/2, heightValue/2 - dim.y/2);
		}

		public void drawState () {						// generate button graphics
			
			// A 100-alpha grey overlay reaching one pixel past each edge, so nothing below shows
			// unshaded at the borders.
			fill(100, 100);								// darken the color of elements in the background
			rect (-1, -1, widthValue + 2, heightValue + 2);
			// create the menu rectangle
			fill(255);
			rect(pos.x, pos.y, dim.x, dim.y);			// draw the menu area
			// text
			fill(0);
			setTextSize(20);
			text(message, widthValue/2 - textWidth(message)/2, heightValue/2 - 20);
			if (!type) {
				// confirm; single button
				fill(255);
				rect(widthValue/2 - 50, heightValue/2, 100, 30);

				// text; confirm button
				fill(0);
				setTextSize(20);
				text("Confirm", widthValue/2 - 40, heightValue/2 + 22);
			} else {
			// yes or no
			
				// yes button
				fill(255);
				rect(widthValue/2 - 85, heightValue/2, 70, 30);
				fill(0);
				setTextSize(20);
				text("Yes", widthValue/2 - 65, heightValue/2 + 22);
				// no button
				fill(255);
				rect(widthValue/2 + 15, heightValue/2, 70, 30);
				fill(0);
				setTextSize(20);
				text("No", widthValue/2 + 38, heightValue/2 + 22);
			}
		}
		
		/**
		 * Button highlights are drawn here because run draws all states before updating the top
		 * one, so these draws land over drawState's plain buttons. The Enter key answers yes in
		 * both modes.
		 */
		public void updateState () {
			// update the buttons in case of a click
			if (keyPressed && key == '\n' && !epress) {
				// Enter stays handled until keyReleased clears epress, so holding it answers one
				// prompt only.
				epress = true;
				yes();
			} 
			// Confirm mode has one button; both modes check clicks through the global mpress, so
			// one press answers once.
			if (!type) {
				if (mouseIn(widthValue/2 - 50, heightValue/2, 100, 30)) {			// confirm button
					fill(0);
					rect(widthValue/2 - 50, heightValue/2, 100, 30);
					// text; confirm button
					fill(255);
					setTextSize(20);
					text("Confirm", widthValue/2 - 40, heightValue/2 + 22);	
				
					if (mousePressed && !mpress) {
						mpress = true;
						yes();
					}
				}
			} else {
				if (mouseIn(widthValue/2 - 85, heightValue/2, 70, 30)) {			// yes button
					fill(0);
					rect(widthValue/2 - 85, heightValue/2, 70, 30);
					// text; yes button
					fill(255);
					setTextSize(20);
					text("Yes", widthValue/2 - 65, heightValue/2 + 22);	
				
					if (mousePressed && !mpress) {
						mpress = true;
						yes();
					}
				}
			
				if (mouseIn(widthValue/2 + 15, heightValue/2, 70, 30)) {			// no button
					fill (0);
					rect(widthValue/2 + 15, heightValue/2, 70, 30);
					
					// text; no button
					fill(255);
					setTextSize(20);
					text("No", widthValue/2 + 38, heightValue/2 + 22);
				
					if (mousePressed && !mpress) {
						mpress = true;
						no();
					}
				}
			}
		}
		
		/**
		 * Pops itself first so the message reaches the state that opened the prompt; CreatePlayer,
		 * for example, receives "Do you want to be called 'X'? yes".
		 */
		public void yes () {
			stateStack.pop();
			stateStack.message(message + " yes");
		}
		public void no () {
			stateStack.pop();
			stateStack.message(message + " no");
		}
	}
	/**
	 * Yes/no prompt pushed on ESC; it overrides both answers and sends no message.
	 */
	class Quit extends Prompt {
		Quit () {
			super (true, "Do you wish to quit the game?");
		}
		
		/**
		 * Ends the sketch through Processing's exit.
		 */
		public void yes() {
			exit();
		}

		/**
		 * Closes the prompt and returns to the state below.
		 */
		public void no () {
			stateStack.pop();
			println("exiting");
		}
	}
	
	/**
	 * An animated figure on the map with idle and walk animations for four facing directions and
	 * an optional special animation.
	 */
	class Character extends Object {
		/**
		 * Each array is indexed [direction][frame]; the inherited sprite points at whichever set
		 * is playing.
		 */
		PImage[][] idle, walk, special;
		int direction = 0;
		
		/**
		 * setSprite is overridden below, so this call loads the four-direction sheet rather than
		 * the single strip used by Object; sl and sh give the frame size.
		 */
		Character (String n, int x, int y, int ox, int oy, String s, int l, int h, int sl, int sh) {
			super (n, x, y, ox, oy, l, h, sl, sh);
			setSprite (s, 0, sl, sh);
		}
		Character (String n, int x, int y, int ox, int oy, String s, int l, int h, int sl, int sh, int dir) {
			super (n, x, y, ox, oy, l, h, sl, sh);
			direction = dir;
			setSprite (s, 0, sl, sh);
		}
		/**
		 * Sheet layout: rows 0 to 3 hold the idle frames for directions 0 to 3 and rows 4 to 7 the
		 * walk frames, each row being four frames of l by h. For 80 by 100 frames, walk direction
		 * 2 frame 1 is cut at x 80, y 600.
		 */
		public void setSprite (String s, int sLength, int l, int h) {
			idle = new PImage [4][];
			walk = new PImage [4][];
			PImage psheet = loadImage(s);
			for (int d = 0; d < 4; d ++) {
				idle[d] = new PImage[4];
				walk[d] = new PImage[4];
				for (int i = 0; i < 4; i ++) {
					idle[d][i] = psheet.get(l * i, h * d, l, h);
					walk[d][i] = psheet.get(l * i, h * d + h * 4, l, h);
					println(d, i, idle[d][i].width);
				}
			}
			sprite = idle;
		}
		
		/**
		 * Loads sLength frames per direction from rows 0 to 3 of a separate sheet; special()
		 * starts it.
		 */
		public void setSpecialSprite (String s, int sLength, int l, int h) {
			special = new PImage [4][];
			PImage psheet = loadImage(s);
			for (int d = 0; d < 4; d++) {
				special[d] = new PImage [sLength];
				for (int i = 0; i < sLength; i ++) {
					special[d][i] = psheet.get(l * i, h * d, l, h);
				}
			}
		}
		
		/**
		 * The wrap after four frames applies to the idle and walk sets; the special set is
		 * excluded from that check.
		 */
		public void drawObject (PVector screenOffset) {
			if (frameCounter >= frameTime) { spriteCounter ++; frameCounter = 0; }		// NEXT FRAME
			if (spriteCounter >= 4 && sprite != special) {spriteCounter = 0;}			// LAST FRAME, GO BACK TO FRAME 0
			frameCounter ++;															// update the frame counter
			image(sprite[direction][spriteCounter], pos.x - offset.x + screenOffset.x, pos.y - offset.y + screenOffset.y);
		}
		public void drawObject () {
			if (frameCounter >= frameTime) { spriteCounter ++; frameCounter = 0; }		// NEXT FRAME
			if (spriteCounter >= 4 && sprite != special) {spriteCounter = 0;}			// LAST FRAME, GO BACK TO FRAME 0	
			frameCounter ++;															// update the frame counter
			image(sprite[direction][spriteCounter], pos.x - offset.x, pos.y - offset.y);
		}
		/**
		 * Standing still switches to idle; a move updates facing, position and hitbox and switches
		 * to walk. newSprite runs only when the set changes, so an ongoing walk keeps its frame
		 * count.
		 */
		public void moveTo (PVector newPos) {
			if (newPos.x == pos.x && newPos.y == pos.y) {
				if (sprite != idle) {
					newSprite(idle);
				}
			} else {
				adjustDirection (PApplet.parseInt(newPos.x - pos.x), PApplet.parseInt(newPos.y - pos.y));
				pos = newPos;
				hitbox.changePlace(PApplet.parseInt(pos.x), PApplet.parseInt(pos.y));	// move the Character hitbox
				if (sprite != walk) {
					newSprite(walk);
				}
			}
		}
		/**
		 * Directions are 0 up, 1 right, 2 down, 3 left. Facing right and moving down-right keeps
		 * 1, since that direction is among those tried; facing up and moving down-right picks 2,
		 * since vertical wins.
		 */
		public void adjustDirection (int x, int y) {
			boolean[] dirCheck = new boolean[4];					// direction change attempt array
			if (x > 0) {
				dirCheck[1] = true;									// to the right
			} else if (x < 0) {
				dirCheck[3] = true;									// to the left
			}
			if (y > 0) {
				dirCheck[2] = true;									// down
			} else if (y < 0) {
				dirCheck[0] = true;									// up
			}
			// only change direction if the current direction has not been tried, to prevent stuttering
			// vertical directions get priority over horizontal ones
			if (!dirCheck[direction]) {									
				if (dirCheck[0]) {
					direction = 0;
				} else if (dirCheck[2]) {
					direction = 2;
				} else if (dirCheck[1]) {
					direction = 1;
				} else if (dirCheck[3]) {
					direction = 3;
				}
			}
		}
		
		public void special () {
			newSprite(special);
		}
		/**
		 * Resets both counters so the new set starts at its first frame.
		 */
		public void newSprite (PImage[][] s) {
			sprite = s;
			spriteCounter = 0;
			frameCounter = 0;
		}
		/**
		 * Unlike newSprite, this keeps the counters.
		 */
		public void beStill () {
			sprite = idle;
		}
	}
	/**
	 * Rectangles are axis-aligned and given by top-left corner and size in map pixels.
	 */
	class Hitbox {
	// Hitbox class: used to calculate collisions for an area
		PVector pos;					// top-left corner position of the hitbox
		PVector size;					// size of the hitbox
		
		/**
		 * Keeps the given vectors rather than copying them.
		 */
		Hitbox (PVector p, PVector s) {
			pos = p;
			size = s;
		}
		Hitbox (int x, int y, int l, int h) {
			pos = new PVector (x, y);
			size = new PVector (l, h);
		}
		
		/**
		 * Touching edges count as overlapping because the separation tests are strict: a box at x
		 * 0 width 10 and one at x 10 overlap. A null other box gives false.
		 */
		public boolean overlapping (Hitbox other) {
			if (other != null && other.pos != null) {		// stop if the other hitbox is null 
				if (!(other.pos.x + other.size.x < pos.x || other.pos.x > pos.x + size.x ||
					other.pos.y + other.size.y < pos.y || other.pos.y > pos.y + size.y)) {
					return true;
				}
			}
			return false;
		}
		
		/**
		 * Translucent green fill, shifted by the scroll offset.
		 */
		public void drawHitbox (PVector screenOffset) {
			fill(0, 255, 0, 100);
			rect(pos.x + screenOffset.x, pos.y + screenOffset.y, size.x, size.y);
		}
		public void drawHitbox () {
			fill(0, 255, 0, 100);
			rect(pos.x, pos.y, size.x, size.y);
		}
		public void changePlace (int x, int y) {
			pos.x = x;
			pos.y = y;
		}
		public void changeSize (int x, int y) {
			size.x = x;
			size.y = y;
		}
		/**
		 * Scales both dimensions about the top-left corner.
		 */
		public void size (float f) {
			size.x *= f;
			size.y *= f;
		}
		public void move (PVector m) {
			pos.x += m.x;
			pos.y += m.y;
		}
		/**
		 * The result is built from this hitbox's own pos and size vectors, so it shares them with
		 * this one.
		 */
		public Hitbox copy () {
			return new Hitbox(pos, size);
		}
	}




	/**
	 * Plays a scripted sequence. "text" blocks show a speaker and lines three at a time in a typed
	 * box, "remove text" hides the box, and "<END>" pops the state; unrecognised lines are printed
	 * and skipped.
	 */
	class Cutscene extends State{
		String[] lines;
		/**
		 * Index of the next script line to read.
		 */
		int cutsceneLine = 0;
		boolean screen = false;
		int s;
		/**
		 * True when the next command should be read; it stays false while a text block is being
		 * shown.
		 */
		boolean moveOn = true;
		boolean showTextbox = false;
		/**
		 * Queue of lines still to show in the current block; each row takes its line from the
		 * front.
		 */
		ArrayList<String> textLines;
		/**
		 * The three visible rows; each grows one character at a time as the text is typed out.
		 */
		String lineA = "";
		String lineB = "";
		String lineC = "";
		String speakerName;
		PImage speakerFace;
		/**
		 * Set when the matching row holds its whole line or there is nothing left for it.
		 */
		boolean lineFinishedA = false;
		boolean lineFinishedB = false;
		boolean lineFinishedC = false;
		String displayLine = "";
		/**
		 * After each character the counter is set to 3 and counts down, so a character is added
		 * every fourth update, about 15 per second at 60 fps.
		 */
		int textSpeed = 3;
		int textSpeedCounter = 0;
		/**
		 * Loads the script from the named text file; ".txt" is added here.
		 */
		Cutscene(String fileName){
			this.lines = loadStrings(fileName + ".txt");

		}

		Cutscene(String[] newLines){
			this.lines = newLines;

		}


		/**
		 * Reading commands and showing text alternate: when moveOn is set one command is read,
		 * otherwise the text box is advanced.
		 */
		public void updateState(){
			if(moveOn){
				moveOn = false;
				cutsceneLine = skipSpaces(cutsceneLine, lines);
				// Pops only if this cutscene is on top.
				if(lines[cutsceneLine].equals("<END>")){
					stateStack.pop(this);
					return;
				}
				else if(lines[cutsceneLine].equals("text")){
					showTextbox = true;
					textLines = new ArrayList<String>();
					// Steps past "text" to the speaker line: "null" for no speaker, otherwise
					// "name, face image file", where either part may be null.
					cutsceneLine = skipSpaces(++cutsceneLine, lines);

					//Get the face for the textbox
					if(lines[cutsceneLine].equals("null")){
						speakerName = "";
						speakerFace = null;
					}
					else{
						// parts[1] must exist, so a speaker line without a comma-space separator
						// throws.
						String[] parts = lines[cutsceneLine].split(", ");//the parts[0] will be the name, the parts[1] will be the face file name
						if(!parts[0].equals(null) && !parts[0].equals("null"))
							speakerName = parts[0];
						else
							speakerName = "";

						if(!parts[1].equals(null) && !parts[1].equals("null"))
							speakerFace = loadImage(parts[1]);
						else
							speakerFace = null;
					}

					cutsceneLine = skipSpaces(++cutsceneLine, lines);

					showTextbox = true;
					lineA = "";
					lineB = "";
					lineC = "";
					lineFinishedA = false;
					lineFinishedB = false;
					lineFinishedC = false;
					// Collects lines up to "end" and stops on that line without stepping past it;
					// when the next command is read, that "end" falls to the final branch, which
					// prints it and moves on.
					while(!lines[cutsceneLine].equals("end")){//Adds more text to the textbox 
						//until end is found

						String[] parts = lines[cutsceneLine].split("PLAYER", -1);

						// split with limit -1 keeps a trailing empty piece. "Hello PLAYER!"
						// becomes "Hello ", "!" and is rebuilt as "Hello " + name + "!", and a
						// line ending in PLAYER still gets the name. A line without PLAYER yields
						// one piece as long as the line and is added unchanged.
						if(parts[0].length() < lines[cutsceneLine].length()){
							String newLine = parts[0];
							for(int i = 1;i < parts.length;i++){
								newLine += (player.name + parts[i]);
							}
							textLines.add(newLine);
						}
						else{
							textLines.add(lines[cutsceneLine]);
						}



						cutsceneLine = skipSpaces(++cutsceneLine, lines);
					}
				}
				else if(lines[cutsceneLine].equals("remove text")){
					showTextbox = false;
					cutsceneLine = skipSpaces(++cutsceneLine, lines);
					moveOn = true;
				}

				else{
					println("FAIL: " + lines[cutsceneLine]);
					cutsceneLine = skipSpaces(++cutsceneLine, lines);

					moveOn = true;
				}
			}
			else{
				// Rows fill in order A, B, C. Row A needs a queued line; B and C finish at once
				// when the queue is empty. When all three are done, the confirm key clears them
				// for the next three lines or, if none remain, lets the next command be read.
				if(showTextbox){
					if(!lineFinishedA){
						if(textSpeedCounter == 0){
							// Appends the next character of the front line, found at the index
							// equal to the length typed so far.
							lineA += textLines.get(0).charAt(lineA.length());
							textSpeedCounter = textSpeed;
						}
						else
							textSpeedCounter--;
						if(lineA.equals(textLines.get(0))){
							lineFinishedA = true;
							textLines.remove(0);
						}
					}

					else if(!lineFinishedB){
						if(textLines.size() == 0)
							lineFinishedB = true;
						else{
							if(textSpeedCounter == 0){
								lineB += textLines.get(0).charAt(lineB.length());
								textSpeedCounter = textSpeed;
							}
							else
								textSpeedCounter--;
							if(lineB.equals(textLines.get(0))){
								lineFinishedB = true;
								textLines.remove(0);
							}
						}
					}

					else if(!lineFinishedC){
						if(textLines.size() == 0)
							lineFinishedC = true;
						else{
							if(textSpeedCounter == 0){
								lineC += textLines.get(0).charAt(lineC.length());
								textSpeedCounter = textSpeed;
							}
							else
								textSpeedCounter--;
							if(lineC.equals(textLines.get(0))){
								lineFinishedC = true;
								textLines.remove(0);
							}
						}
					}

					else if(input[0] && !menuKeysTriggers[0]){
						// This branch sets the trigger, so the fast-forward check below does not
						// also fire on the same press.
						menuKeysTriggers[0] = true;

						if(textLines.size() == 0)
							moveOn = true;
						lineA = "";
						lineB = "";
						lineC = "";
						lineFinishedA = false;
						lineFinishedB = false;
						lineFinishedC = false;
					}

					// Confirm while typing fills every unfinished row at once with the queued
					// lines.
					if(input[0] && !menuKeysTriggers[0]){
						menuKeysTriggers[0] = true;

						if(!lineFinishedA){
							lineFinishedA = true;
							lineA = textLines.get(0);
							textLines.remove(0);
						}
						if(!lineFinishedB){
							lineFinishedB = true;
							if(textLines.size() > 0){
								lineB = textLines.get(0);
								textLines.remove(0);
							}
						}
						if(!lineFinishedC){
							lineFinishedC = true;
							if(textLines.size() > 0){
								lineC = textLines.get(0);
								textLines.remove(0);
							}
						}
					}
				}

			}
		}
		/**
		 * The box is 95 pixels tall near the bottom. The name tab is drawn behind it only when a
		 * speaker is named, and a face image of 85 by 85 sits at the left.
		 */
		public void drawState(){
			if(showTextbox){
				fill(0);
				rect(10, heightValue-95-10, widthValue-20, 95, 15);
				if(!speakerName.equals("")){//Only draw the name place if there is a speaker defined in cutscene
					setTextSize(25);
					rect(25, heightValue-95-10-30, textWidth(speakerName)
							+ 10, 95, 15);
					fill(255);
					text(speakerName, 30, heightValue-110);
				}
				if(speakerFace != null)
					image(speakerFace, 15, heightValue-95-10, 85, 85);
				fill(255);
				setTextSize(25);

				// Text starts right of the face, or near the box edge without one.
				int x = 100;


				if(speakerFace == null)
					x = 20;


				text(lineA, x, heightValue - 80);
				text(lineB, x, heightValue - 50);
				text(lineC, x, heightValue - 20);
	

			}


		}
		/**
		 * True for the script command words listed.
		 */
		public boolean trigger(String s){
			if(s.equals("text")){
				return true;
			}
			else if(s.equals("choice")){
				return true;
			}
			else if(s.equals("move")){
				return true;
			}
			else if(s.equals("cinematic")){
				return true;
			}
			else if(s.equals("<END>")){
				return true;
			}
			else
				return false;
		}
	}




	/**
	 * Null-safe entry for a single pair; the second box is checked inside Hitbox.overlapping.
	 */
	public boolean overlapping(Hitbox h, Hitbox b){
		if(h == null || h.pos == null)//Making sure they aren't null objects to prevent errors
			return false;
		return h.overlapping(b);
	}
	/**
	 * Argument order does not matter for overlap, so this delegates with the single box first.
	 */
	public boolean overlapping(Hitbox[] h, Hitbox b){
		return overlapping(b, h);
	}
	/**
	 * True if any box in the array overlaps a, stopping at the first hit; an empty array gives
	 * false.
	 */
	public boolean overlapping(Hitbox a, Hitbox[] h){
		if(a == null || a.pos == null)//Making sure they aren't null objects to prevent errors
			return false;
		boolean overlapping = false;
		for(Hitbox b:h){
			if(a.overlapping(b)){
				overlapping = true;
				break;
			}
		}
		return overlapping;
	}
	/**
	 * True if any box of h overlaps any box of b.
	 */
	public boolean overlapping(Hitbox[] h, Hitbox[] b){
		if(h == null)
			return false;

		boolean overlapping = false;
		for(Hitbox a:h){
			if(overlapping(a, b)){
				overlapping = true;
				break;
			}
		}
		return overlapping;
	}

	public boolean overlapping(Hitbox h, PVector pos, float r){
		return overlapping(h, pos.x, pos.y, r);
	}
	/**
	 * Tests a circle of diameter r against the box: the box widened by r/2 vertically within its x
	 * span, or horizontally within its y span, or any corner within r/2 of the centre. A box at
	 * 0,0 sized 10 by 10 and a circle at 12,5 with r 6 overlap by the second test.
	 */
	public boolean overlapping(Hitbox h, float x, float y, float r){
		if(h == null)//Making sure they aren't null objects to prevent errors
			return false;

		if(x > h.pos.x && x < (h.pos.x + h.size.x) && y + r/2 > h.pos.y && y - r/2 < h.pos.y + h.size.y)
			return true;
		else if(x + r/2 > h.pos.x && x - r/2 < h.pos.x + h.size.x && y > h.pos.y && y < h.pos.y + h.size.y)
			return true;
		else if(dist(x, y, h.pos.x, h.pos.y) <= r/2)
			return true;
		else if(dist(x, y, h.pos.x + h.size.x, h.pos.y) <= r/2)
			return true;
		else if(dist(x, y, h.pos.x, h.pos.y + h.size.y) <= r/2)
			return true;
		else if(dist(x, y, h.pos.x + h.size.x, h.pos.y + h.size.y) <= r/2)
			return true;
		else
			return false;
	}

	/**
	 * True when a lies entirely inside b; shared edges still count as inside.
	 */
	public boolean within(Hitbox a, Hitbox b){
		if(b.pos.x <= a.pos.x && b.pos.y <= a.pos.y 
				&& b.pos.x + b.size.x >= a.pos.x + a.size.x 
				&& b.pos.y + b.size.y >= a.pos.y + a.size.y )
			return true;
		else
			return false;
	}

	/**
	 * Builds a fixed array from the list, in order, for the array overlap functions.
	 */
	public Hitbox[] listToArray(ArrayList<Hitbox> list){
		Hitbox[] hitboxes = new Hitbox[list.size()];
		for(int i = 0;i < hitboxes.length;i++)
			hitboxes[i] = list.get(i);
		return hitboxes;
	}

	/**
	 * These wrappers pick typeBonus flags from their names: Largest or Smallest chooses max or min
	 * over the types, div or mult chooses the operation, and Shields lets shields zero a type's
	 * bonus.
	 */
	public float divLargestTypeBonusShields(int amount, int[] type, float[] bonuses, boolean[] shields){
		return typeBonus(amount, type, bonuses, shields, true, true, true);
	}
	public float divSmallestTypeBonusShields(int amount, int[] type, float[] bonuses, boolean[] shields){
		return typeBonus(amount, type, bonuses, shields, true, false, true);
	}
	public float multSmallestTypeBonusShields(int amount, int[] type, float[] bonuses, boolean[] shields){
		return typeBonus(amount, type, bonuses, shields, true, false, false);
	}
	public float multLargestTypeBonusShields(int amount, int[] type, float[] bonuses, boolean[] shields){
		return typeBonus(amount, type, bonuses, shields, true, true, false);
	}	



	/**
	 * Same wrappers without shields.
	 */
	public float divLargestTypeBonus(int amount, int[] type, float[] bonuses){
		return typeBonus(amount, type, bonuses, null, false, true, true);
	}
	public float divSmallestTypeBonus(int amount, int[] type, float[] bonuses){
		return typeBonus(amount, type, bonuses, null, false, false, true);
	}
	public float multSmallestTypeBonus(int amount, int[] type, float[] bonuses){
		return typeBonus(amount, type, bonuses, null, false, false, false);
	}
	public float multLargestTypeBonus(int amount, int[] type, float[] bonuses){
		return typeBonus(amount, type, bonuses, null, false, true, false);
	}	
	/**
	 * For each of the attack's types the matching bonus is collected; it is zero if that type is
	 * shielded or is 9 or more. The largest or smallest is then taken and the amount divided or
	 * multiplied by it. Damage 20 of types 6 and 8 with bonuses 1.5 and 0.5, smallest and divide,
	 * gives 20 / 0.5 = 40. With a shield on 8 the smallest is 0, and dividing by zero returns 0.
	 */
	public float typeBonus(int amount, int[] type, float[] bonuses, boolean[] shields, boolean useShield,
			boolean largestOrSmallest, boolean divOrMult){
		float[] bonusesInOrder = new float[type.length];
		for(int i = 0;i < bonusesInOrder.length;i++){
			bonusesInOrder[i] = 0;
			if(type[i] < 9){
				bonusesInOrder[i] = bonuses[type[i]];//set the bonuses to equal the fighters boosts
				if(useShield && shields[type[i]])//if there is a shield for the type, set its bonus to 0
					bonusesInOrder[i] = 0;
			}
		}

		float factor;
		if(largestOrSmallest)
			factor = max(bonusesInOrder);
		else
			factor = min(bonusesInOrder);

		if(divOrMult){
			if(factor == 0)
				return 0;
			return amount / factor;
		}
		return amount * factor;
	}

	/**
	 * Shared state for the player and demons: health, per-element attack and defence multipliers,
	 * shields, and a list of timed effects that boost, shield, stun or heal.
	 */
	class Fighter{
		String name;
		int health;
		int maxHealth;
		int castTime;
		/**
		 * A demon's reward value; Player sets it to 0 and uses it as experience collected.
		 */
		int exp = 100;
		/**
		 * One multiplier per element 0 to 8, 1 being neutral. Boost effects multiply into them,
		 * and removing the effect divides them back out.
		 */
		float[] attackBoost = new float[]{1,1,1,1,1,1,1,1,1};
		float[] defenceBoost = new float[]{1,1,1,1,1,1,1,1,1};
		
		/**
		 * One flag per element; a shielded element takes no damage from that type.
		 */
		boolean[] shield = new boolean[9];
		ArrayList<Effect> effects = new ArrayList<Effect>();
		/**
		 * Set by paralyse and freeze effects; fight code skips the turn of a fighter with either
		 * flag.
		 */
		boolean paralysed = false;
		boolean freeze = false;
		
		/**
		 * The base version stops the sketch with error 1, so Player and Demon override it; heal
		 * and the damage methods call display.
		 */
		public void display(String[] message){
			error(1);
		}

		/**
		 * Caps at maxHealth: at 90 of 100, a heal of 20 adds 10, and 10 is displayed. If health is
		 * already above maxHealth, which Demon.restore allows, the computed amount is negative and
		 * health returns to maxHealth.
		 */
		public void heal(int amount){
			if(amount + health <= maxHealth)
				health += amount;
			else{//if the amount of healing will take the character over the limit, keep it at max health
				amount = maxHealth -  health;
				health += amount;
			}
			String[] s = {"heal", str(amount)};
			display(s);

		}
		/**
		 * The base does nothing; Player and Demon override it with their own burn damage.
		 */
		public void burn(int damage){

		}
		public void multiplyAttackBoost(int i, float m){
			attackBoost[i] *= m;
		}
		
		public void multiplyDefenceBoost(int i, float m){
			defenceBoost[i] *= m;
		}
		
		public void setShield(int i, boolean value){
			shield[i] = value;
		}		
		
		public float getAttackBoost(int i){
			return attackBoost[i];
		}
		
		public float getDefenceBoost(int i){
			return defenceBoost[i];
		}
		public float[] getAttackBoost(){
			return attackBoost;
		}
		
		public float[] getDefenceBoost(){
			return defenceBoost;
		}
		
		/**
		 * Returns the multiplier minus 1, so a neutral boost gives 0.
		 */
		public float getTotalAttackBoost(int i){
			return attackBoost[i] - 1;
		}
		public float getTotalDefenceBoost(int i){
			return defenceBoost[i] - 1;
		}	
		/**
		 * Returns the live arrays themselves; Player overrides these to build new arrays of summed
		 * totals.
		 */
		public float[] getTotalAttackBoosts(){
			return attackBoost;
		}
		public float[] getTotalDefenceBoosts(){
			return defenceBoost;
		}
		
		public boolean getShield(int i){
			return shield[i];
		}
		
		/**
		 * Called once per turn. Each effect's per-turn action runs, its duration drops except on
		 * its first pass, and it is removed at 0. An effect with duration 2 stays at 2 on the
		 * first call, becomes 1 on the second and is removed on the third. The i-- relies on the
		 * Player and Demon removeEffect overrides taking the effect out of the list.
		 */
		public void updateEffects(){
			for(int i = 0;i < effects.size();i++){
				Effect e = effects.get(i);
				updateEffect(e);
				if(!e.newEffect)
				e.duration--;
				
				if(e.duration <= 0){
					removeEffect(e);
					i--;
				}
				if(e.newEffect)
					e.newEffect = false;
				
			}
		}

		/**
		 * The per-turn action happens with chance e.probability. conHeal heals by the average of
		 * the two totals for its type times the amount: totals 0.5 and 0.3 with amount 50 heal 20.
		 */
		public void updateEffect(Effect e){
			float r = random(1);
			println("probability test",e.probability,r,e.probability >= r);
			if(e.probability >= r){
					if(e.effect.equals("conHeal")){//conditional heal
						heal(PApplet.parseInt((this.getTotalDefenceBoost(e.type) + this.getTotalAttackBoost(e.type))/2 * e.amount));
					}

					if(e.effect.equals("burn")){
						burn(PApplet.parseInt(e.amount));
					}
			}
		}
		
		/**
		 * Applies an effect once, when it is added. Boosts multiply, shields and stuns set flags,
		 * and heal takes effect at once; an effect with duration 0 is undone straight away at the
		 * end.
		 */
		public void initializeEffect(Effect e){
			if(e.effect.equals("boostAtt")){
				attackBoost[e.type] *= e.amount;
			}
			else if(e.effect.equals("boostDef")){
				defenceBoost[e.type] *= e.amount;
			}
			else if(e.effect.equals("boostAttFull")){
				for(int i = 0; i < attackBoost.length;i++)
					attackBoost[i] *= e.amount;
			}
			else if(e.effect.equals("boostDefFull")){
				for(int i = 0; i < attackBoost.length;i++)
					defenceBoost[i] *= e.amount;
			}
			//SHIELDS		
			else if(e.effect.equals("shield")){
				shield[e.type] = true;
			}
			else if(e.effect.equals("shieldFull")){
				for(int i = 0;i < shield.length;i++)
					shield[i] = true;
			}

			else if(e.effect.equals("heal")){
				heal(PApplet.parseInt(e.amount));
			}
			else if(e.effect.equals("paralyse")){
				paralysed = true;
			}
			else if(e.effect.equals("freeze")){
				freeze = true;
			}
			if(e.duration <= 0)//Keep this at the bottom because otherwise if duration is initialised as 0 then the attackBoost won't be removed
				removeEffect(e);			
		}
		
		/**
		 * Undoes initializeEffect. Boosts divide out the same amount, while shields, paralyse and
		 * freeze are cleared only when no other active effect of the same kind keeps them on.
		 */
		public void removeEffect(Effect e){
			if(e.effect.equals("boostAtt"))
				attackBoost[e.type] /= e.amount;
			else if(e.effect.equals("boostDef"))
				defenceBoost[e.type] /= e.amount;
			
			else if(e.effect.equals("boostAttFull")){
				for(int i = 0; i < attackBoost.length;i++)
					attackBoost[i] /= e.amount;					
			}
			else if(e.effect.equals("boostDefFull")){
				for(int i = 0; i < attackBoost.length;i++)
					defenceBoost[i] /= e.amount;					
			}
			

			else if(e.effect.equals("shield")){
					if(!sameEffects(effects, e))
						shield[e.type] = false;
			}
			
			else if(e.effect.equals("shieldFull")){
				if(!sameEffects(effects, e)){
					for(int i = 0;i < shield.length;i++)
						shield[i] = false;
				}
			}
			else if(e.effect.equals("paralyse")){
				if(!sameEffects(effects, e))
					paralysed = false;
			}
			
			else if(e.effect.equals("freeze")){
				println("removing freeze", sameEffects(effects, e));
				if(!sameEffects(effects, e))
					freeze = false;
			}
		}
		/**
		 * Zero or negative health counts as dead.
		 */
		public boolean dead(){
			if(health <= 0)
				return true;
			else
				return false;
		}
	}







  /**
   * An enemy in a fight. It loads three animation frames and a stun frame from a folder named
   * after it, chooses attacks by weight, and heals from spells of its own types.
   */
  class Demon extends Fighter {

    /**
     * Elements the demon belongs to; spells and burns of these types restore it instead of harming
     * it.
     */
    int[] types;
    String element;
    String displayName;
    /**
     * The unsplit name line from demons.txt, kept so copy can rebuild the demon with the same
     * files.
     */
    String baseName;

    /**
     * Position in the current fight's demon list, set when the fight copies it.
     */
    int id;

    boolean doesAttack = true;

    /**
     * Set by restore(); the fight then moves the demon to demonsSaved, which pays less than
     * killing it.
     */
    boolean restored = false;

    /**
     * Parallel lists: attackProb[i] is the weight of attacks[i].
     */
    ArrayList<Attack> attacks = new ArrayList<Attack>();
    FloatList attackProb = new FloatList();

    /**
     * Centre of the drawn sprite; setTarget shifts it down 20 pixels while the demon is targeted.
     */
    PVector displayPos = new PVector(0, 0);
    PVector displaySize = new PVector(0, 0);

    PImage[] sprite = new PImage[3];
    /**
     * counter counts draws, and every 25 draws spriteCounter steps through 0 to 3. Step 3 reuses
     * image 1, giving the cycle 1, 2, 3, 2.
     */
    int counter = 0;
    int spriteCounter = 0;

    PImage stun;

    /**
     * While hit is set, the stun image shakes for hitCounter draws.
     */
    boolean hit = false;
    int hitCounter = 0;


    /**
     * "Fire Imp, weak" gives displayName "Fire Imp", name "Fire Imp weak" and image files
     * demons/Fire_Imp/Fire_Imp_1.png to _3.png plus Fire_Imp_stun.png; spaces in the display name
     * become underscores in the file names.
     */
    Demon(String n, int hp, int[] t, String e, int ct) {
      super();

      baseName = n;

      String[] nameParts = n.split(", ");
      displayName = nameParts[0];

      name = nameParts[0];
      if (nameParts.length == 2) {
        name += " "+nameParts[1];
      }

      health = hp;
      maxHealth = hp;
      types = t;
      element = e;
      castTime = ct;

      String[] displayNameParts = displayName.split(" ");
      String fileName = displayNameParts[0];
      for (int i=1; i<displayNameParts.length; i++) {
        fileName += "_";
        fileName += displayNameParts[i];
      }

      for (int i=0; i<3; i++) {
        sprite[i] = loadImage("demons/"+fileName+"/"+fileName+"_"+str(i+1)+".png");
      }
      stun = loadImage("demons/"+fileName+"/"+fileName+"_stun.png");

      // Drawn at twice the size of the first image.
      displaySize = new PVector(sprite[0].width*2, sprite[0].height*2);
    }

    /**
     * Places the lines at a random point inside the sprite's box, leaving room for the widest one,
     * within 25 pixels of its top and 25 pixels apart. Each shows for 50 updates at size 35 on the
     * top state.
     */
    public void display(String[] displays) {

      setTextSize(25);
      float maxX = 0;
      for (int i=0; i<displays.length; i++) {
        if (textWidth(displays[i])>maxX) {
          maxX = textWidth(displays[i]);
        }
      }

      println("set up display");
      println("maxX", maxX);
      maxX = displaySize.x - maxX;
      float maxY = 25;

      int displayX = PApplet.parseInt(displayPos.x-displaySize.x/2 + random(0, maxX));
      int displayY = PApplet.parseInt(displayPos.y-displaySize.y/2 + random(0, maxY));
      println(displayPos.x, displaySize.x/2);
      println(displayX, displayY);
      for (int i=0; i<displays.length; i++) {
        stateStack.display(displays[i], 50, 35, displayX, displayY+25*i);
      }
    }


    public void setID(int i) {
      id = i;
    }
    public void setDisplayPos(PVector dp) {
      displayPos = dp;
    }

    /**
     * While the demon is hit or dead, the shaking stun image replaces the animation.
     */
    public void drawDemon() {
      counter++;
      if (counter==25) {
        spriteCounter++;
        if (spriteCounter==4) {
          spriteCounter = 0;
        }
        counter = 0;
      }

      if (hit || health<=0) {
        demonHit();
      } else {
        demonDraw();
      }
    }
    public void updateDemon() {
    }

    /**
     * Keeps the two lists aligned by appending the weight at the same position as the attack.
     */
    public void addAttack(Attack a, float prob) {
      if (a==null) println("input attack is null");
      attacks.add(a);
      attackProb.append(prob);
      println("attackProb: "+attackProb);
    }


    // picks an attack at random, weighted by its probability
    public Attack attack() {
      // Two passes: sum the weights, draw a whole number below the sum, then return the first
      // attack whose running total exceeds it. Weights 2 and 1 give draws 0, 1 or 2; 0 and 1 pick
      // the first attack and 2 the second. With no attacks the sum is 0, nothing is found, and
      // error(2) stops the sketch.
      float totalProb = 0;
      for (float a : attackProb) {
        totalProb += a;
      }
      int chosen = PApplet.parseInt(random(totalProb));

      totalProb = 0;
      int counter = -1;
      for (float a : attackProb) {
        totalProb += a;
        counter++;
        if (totalProb>chosen) {
          println(attacks.size(), attackProb.size());
          println(totalProb, attackProb, chosen, counter);
          println(attacks.get(counter)==null);
          return attacks.get(counter);
        }
      }

      println();
      println(attacks.size(), attackProb.size());
      println(totalProb, attackProb, chosen, counter);
      error(2);
      return null;
    }


    /**
     * spriteCounter 3 reuses the middle image, so the animation rocks back and forth.
     */
    public void demonDraw() {
      if (spriteCounter==3) {
        image(sprite[1], displayPos.x-displaySize.x/2, displayPos.y-displaySize.y/2, displaySize.x, displaySize.y);
      } else
        image(sprite[spriteCounter], displayPos.x-displaySize.x/2, displayPos.y-displaySize.y/2, displaySize.x, displaySize.y);
    }


    /**
     * The bar is 100 pixels wide. Above maximum, the overflow shows in blue from the left and
     * green fills the rest: 150 of 100 gives 50 pixels of blue and 50 of green.
     */
    public void drawHealth() {
      //draw health
      fill(0, 150);
      rect(displayPos.x-50, displayPos.y+displaySize.y/2-40, 100, 15);
      if (health<=maxHealth) {
        fill(0, 255, 0, 150);
        rect(displayPos.x-50, displayPos.y+displaySize.y/2-40, 100*(PApplet.parseFloat(health)/PApplet.parseFloat(maxHealth)), 15);
      } else if (health>maxHealth) {

        fill(0, 255, 0, 150);
        rect(displayPos.x-50+100*(PApplet.parseFloat(health-maxHealth)/PApplet.parseFloat(maxHealth)), displayPos.y+displaySize.y/2-40, 100-100*(PApplet.parseFloat(health-maxHealth)/PApplet.parseFloat(maxHealth)), 15);
        fill(0, 0, 255, 150);
        rect(displayPos.x-50, displayPos.y+displaySize.y/2-40, 100*(PApplet.parseFloat(health-maxHealth)/PApplet.parseFloat(maxHealth)), 15);
      }
    }
    /**
     * The box width fits the longer of the name and the bar with its numbers. It grows 17 pixels
     * per active effect, each listed above the bar with its remaining duration.
     */
    public void drawHealthAndEffects() {
      //draw health
      setTextSize(20);
      int nameWidth = PApplet.parseInt(textWidth(displayName));
      setTextSize(17);
      int barWidth = 105+PApplet.parseInt(textWidth(str(health)+"/"+str(maxHealth)));

      int boxWidth = max(nameWidth, barWidth);
      int boxHeight = 35 + effects.size()*17;

      //white box
      fill(255, 100);
      noStroke();
      rect(displayPos.x-boxWidth/2-5, displayPos.y+displaySize.y/2-25-boxHeight-5, boxWidth+10, boxHeight+10, 10);      
      stroke(0);

      fill(0, 150);
      rect(displayPos.x-boxWidth/2, displayPos.y+displaySize.y/2-40, 100, 15);
      if (health<=maxHealth) {
        fill(0, 255, 0, 150);
        rect(displayPos.x-boxWidth/2, displayPos.y+displaySize.y/2-40, 100*(PApplet.parseFloat(health)/PApplet.parseFloat(maxHealth)), 15);
      } else if (health>maxHealth) {

        fill(0, 255, 0, 150);
        rect(displayPos.x-boxWidth/2+100*(PApplet.parseFloat(health-maxHealth)/PApplet.parseFloat(maxHealth)), displayPos.y+displaySize.y/2-40, 100-100*(PApplet.parseFloat(health-maxHealth)/PApplet.parseFloat(maxHealth)), 15);
        fill(0, 0, 255, 150);
        rect(displayPos.x-boxWidth/2, displayPos.y+displaySize.y/2-40, 100*(PApplet.parseFloat(health-maxHealth)/PApplet.parseFloat(maxHealth)), 15);
      }

      //draw name
      fill(0);
      setTextSize(20);
      centerText(displayName, displayPos.x, displayPos.y+displaySize.y/2-60-effects.size()*17);

      setTextSize(17);
      for (int i=0; i<effects.size(); i++) {
        text(effects.get(i).effect+" "+effects.get(i).duration, displayPos.x-boxWidth/2, displayPos.y+displaySize.y/2-48-i*17);
      }
      setTextSize(17);
      text(str(health)+"/"+str(maxHealth), displayPos.x-boxWidth/2+105, displayPos.y+displaySize.y/2-24);
    }

    /**
     * spellName must name a loaded spell. If any of its types is one of this demon's types, the
     * damage heals instead. Otherwise it is divided by the smallest defence multiplier among the
     * spell's types, and a shield on any of them makes it 0; damage 20 of type 6 against a defence
     * of 2 does 10.
     */
    public void getHit(int damage, String spellName) {
      println("getting hit, damage is "+damage);
      Spell s = getSpellWithName(spellName);
      int[] spellTypes = s.getSpellTypes();
      boolean healing = false;
      for (int i=0; i<spellTypes.length; i++) {
        if (isType(spellTypes[i])) {
          healing = true;
          break;
        }
      }
      if (healing) {
        restore(damage, spellName);
      } else {
        damage = PApplet.parseInt(divSmallestTypeBonusShields(damage, spellTypes, defenceBoost, shield));
        println("recalculated damage is "+damage);
        health -= damage;
        if (health<0) {
          health = 0;
        }

        String[] s2 = {spellName, str(damage)};
        display(s2);

        hit = true;
        hitCounter = 30;
      }
    }


    // health can be restored up to twice its maximum
    public void restore(int restore, String spellName) {
      println("restoring", spellName);
      println("health is:", health);
      // Capped at twice maxHealth: with maxHealth 50 and health 90, a restore of 20 becomes 10.
      if (restore+health>maxHealth*2) {
        restore = maxHealth*2-health;
      }
      health += restore;
      println("restoring:", restore);
      println("health is:", health);
      String[] s = {spellName, "restore", str(restore)};
      display(s);
    }

    /**
     * Marks the demon as won over without killing it; the fight removes it on its next update.
     */
    public void restore() {
      restored = true;
    }

    /**
     * Fire-type demons (6) heal from burns. Otherwise a fire shield blocks the burn, or the damage
     * is divided by the fire defence multiplier; health does not go below 0.
     */
    public void burn(int damage) {

      println("burn damage is "+damage);

      if (isType(6)) {
        restore(damage, "Burn");
      } else {
        if (shield[6]) {
          damage = 0;
        } else
          damage = PApplet.parseInt(damage/defenceBoost[6]);

        health -= damage;
        if (health<0) {
          health = 0;
        }
        String[] s = {"Burn", str(damage)};
        display(s);
      }
    }


    /**
     * Shakes by up to one pixel each way. hit clears when hitCounter reaches 0, and while health
     * is 0 drawDemon keeps showing the stun image.
     */
    public void demonHit() {

      int randomX = round(random(-1, 1));
      int randomY = round(random(-1, 1));

      image(stun, displayPos.x-displaySize.x/2+randomX, displayPos.y-displaySize.y/2+randomY, displaySize.x, displaySize.y);

      if (hitCounter==0) {
        hit = false;
      }
      hitCounter--;
    }



    /**
     * True if t is one of this demon's types.
     */
    public boolean isType(int t) {
      for (int i : types) {
        if (i==t) {
          return true;
        }
      }
      return false;
    }


    public void initializeEffect(Effect e) {
      super.initializeEffect(e);
      // An effect with no duration is applied by super once and then removed at once, by super.
      if (e.duration<=0 && effects.contains(e)) {
        removeEffect(e);
      }
    }

    /**
     * Besides undoing the effect, this removes it from the list, which updateEffects' index step
     * relies on.
     */
    public void removeEffect(Effect e) {

      println();
      println();
      println("remove effect", e.effect, "from demon");
      println();
      println();

      super.removeEffect(e);
      this.effects.remove(e);
    }


    /**
     * Builds a new demon from baseName, which reloads images. attacks, weights and the boost and
     * shield arrays are the same objects as this demon's; display vectors are copied and effects
     * rebuilt one by one. Fight snapshots use this.
     */
    public Demon copy() {
      Demon d = new Demon(baseName, maxHealth, types, element, castTime);
      d.health = health;
      d.id = id;
      d.doesAttack = doesAttack;

      d.attacks = attacks;
      d.attackProb = attackProb;

      d.attackBoost = attackBoost;
      d.defenceBoost = defenceBoost;
      d.shield = shield;

      d.displayPos = displayPos.copy();
      d.displaySize = displaySize.copy();

      for (Effect e : effects) {
        Effect newE = new Effect(e.effect, e.type, e.duration, e.amount, e.probability, e.other);
        newE.image = e.image;
        newE.newEffect = e.newEffect;
        d.effects.add(newE);
      }

      return d;
    }
  }

  /**
   * Accepts either "Golem, weak" or "Golem weak", turning the first into the second, and returns
   * the template itself, not a copy; null if none matches.
   */
  public Demon getDemon(String s) {
    String[] parts = s.split(", ");
    if (parts.length==2)
      s  = parts[0]+" "+parts[1];
    for (Demon d : demonList) {
      if (d.name.equals(s))
        return d;
    }
    return null;
  }

  /**
   * demons.txt blocks: name line, health, "element, type, type ..." with any number of types, cast
   * time, then "attack name, weight" lines up to "end"; "<END>" stops reading. The for loop's
   * increment steps past "end".
   */
  public void setupDemons() {

    String[] lines = loadStrings("demons.txt");

    for (int i=0; i<lines.length; i++) {
      i = skipSpaces(i, lines);
      if (lines[i].equals("<END>")) {
        break;
      }
      String n = lines[i];
      i++;
      i = skipSpaces(i, lines);
      int hp = PApplet.parseInt(lines[i]);
      i++;
      i = skipSpaces(i, lines);
      String[] s = lines[i].split(", ");
      String e = s[0];
      int[] t = new int[s.length-1];
      for (int ii=0; ii<t.length; ii++) {
        t[ii] = PApplet.parseInt(s[ii+1]);
      }
      i++;
      i = skipSpaces(i, lines);
      int cd = PApplet.parseInt(lines[i]);
      Demon d = new Demon(n, hp, t, e, cd);
      demonList.add(d);
      i++;
      i = skipSpaces(i, lines);

      //attacks
      while (!lines[i].equals("end")) {
        // getAttack stops the sketch if the name is not in attacks.txt.
        s = lines[i].split(", ");
        Attack a = getAttack(s[0]);
        d.addAttack(a, PApplet.parseFloat(s[1]));
        i++;
        i = skipSpaces(i, lines);
      }
    }
  }
  /**
   * An active effect on a fighter, created from a SpellAttackEffect once its chance succeeds.
   */
  class Effect {

    String effect;
    int type;
    int duration;
    float amount;
    /**
     * Chance per turn that updateEffect applies the per-turn action.
     */
    float probability = 1;
    float other = 0;
    PImage image;
    /**
     * Skips the duration decrement on the effect's first updateEffects pass, so it lasts its full
     * duration counted from the turn it was added.
     */
    boolean newEffect = true;

    Effect(String e, int s, int d, float a, float p) {
      effect = e;
      type = s;
      duration = d;
      amount = a;
      probability = p;

      println("NEW EFFECT", e, "probability", p);
    }
    Effect(String e, float p) {
      effect = e;
      type = 0;
      duration = 0;
      amount = 0;
      probability = p;
    }
    Effect(String e, int s, int d, float a, float p, float o) {
      effect = e;
      type = s;
      duration = d;
      amount = a;
      probability = p;
      other = o;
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
    public float getProbability() {
      return probability;
    }
    public float getOther() {
      return other;
    }
  }
  /**
   * True if some other effect object with the same name is in the list; for shields the element
   * must match too. removeEffect uses this so a flag stays on while another copy is still active.
   * The effect being tested is skipped by identity, so it may still be in the list.
   */
  public boolean sameEffects(ArrayList<Effect> effects, Effect e) {
    for (Effect other : effects) {
      if (other!=e&&other.effect.equals(e.effect)) {
        if (e.effect.equals("shield")) {
          if (e.type==other.type) {
            return true;
          }
        } else
          return true;
      }
    }
    return false;
  }


  /**
   * True for the nine names that set boosts, shields or flags rather than acting on health.
   */
  public boolean statusEffect(Effect e) {
    if (e.effect.equals("boostAtt")||
      e.effect.equals("boostDef")||
      e.effect.equals("boostAttFull")||
      e.effect.equals("boostDefFull")||
      e.effect.equals("shield")||
      e.effect.equals("shieldFull")||
      e.effect.equals("paralyse")||
      e.effect.equals("freeze")||
      e.effect.equals("overload")) {
      return true;
    } else
      return false;
  }

  
  
  
  
  
  
  
  
 /**
  * Base fight state. The player casts by dragging across a 3x3 grid of buttons on their turn, then
  * each able demon attacks partway through a timed demon turn. A snapshot is stored for each turn
  * so a rewind effect can restore it.
  */
 class SuperFight extends State {
  ArrayList<Edge> edges = new ArrayList<Edge>();
  /**
   * schoolNum is the button where the drag began, used as the spell's school; oldNumber is the
   * last button entered. Both are null when no drag is in progress.
   */
  Integer schoolNum = null, oldNumber = null;
  Spell spell;
  String spellNumber, spellName = "unkown spell", type = "";
  boolean failedSpell = false;
  
  FightButton[] buttons;
  int buttonSize = 80;
  
  RectButton items;
  RectButton spellBook;
  
  
  ArrayList<Demon> demons = new ArrayList<Demon>();
  /**
   * The demon that receives spells and spell effects; it is drawn lower and with full details.
   */
  Demon target; //the one targeted by spells.
  ArrayList<Demon> demonsKilled = new ArrayList<Demon>();
  ArrayList<Demon> demonsSaved = new ArrayList<Demon>(); //demons not technically killed as opposed to demonsKilled
  
  PImage fightBackground;
  
  /**
   * Becomes true on the first mouse press; until then the grid, menu and buttons are not handled.
   */
  boolean start = false;
  
  
  int turnNum = 1;
  /**
   * True on the player's turn. turnTimeCounter counts frames of the demons' turn down to 0.
   */
  boolean turn = true;
  int turnTimeCounter = 0;
  
  /**
   * Entry t holds the state at the start of turn t + 1, since setupFight stores turn 1 at index 0
   * and turn() adds one per turn.
   */
  ArrayList<FightState> fightStates = new ArrayList<FightState>();
  
  
  /**
   * Stores a snapshot with no demons; TutorialFight calls setupFight afterwards, which clears it.
   */
  SuperFight() {
    addFightState();
  }
  
  SuperFight(PImage bImage, ArrayList<Demon> d) {
    setupFight(bImage,d);
  }
  
  SuperFight(String bImage, ArrayList<Demon> d) {
    setupFight(loadImage(bImage),d);
  }
  
  SuperFight(PImage bImage) {
    setupFight(bImage,null);
  }
  
  SuperFight(String bImage) {
    setupFight(loadImage(bImage),null);
  }
  
  
  
  
  /**
   * Fights use copies of the given demons, so the templates stay unchanged. One demon is centred,
   * two sit at the edges, three at the edges and centre, all 150 pixels down; any other count
   * stops the sketch with error 13. The player's mana, health, effects and boosts are reset before
   * the first snapshot.
   */
  public void setupFight(PImage bImage, ArrayList<Demon> d) {
    createButtons();
    
    fightBackground = bImage;
    if (d!=null) {
      for (int i = 0; i<d.size(); i ++) {  
        println(i); 
        println( d.size());
        demons.add(d.get(i).copy());
        demons.get(i).setID(i);
      }
      
      
      if (d.size()==1) {
        demons.get(0).setDisplayPos(new PVector(widthValue/2.0f, 150));
      }
      else if (d.size()==2) {
        demons.get(0).setDisplayPos(new PVector(demons.get(1).displaySize.x/2.0f,150));
        demons.get(1).setDisplayPos(new PVector(widthValue - demons.get(1).displaySize.x/2.0f,150)); 
      }
      else if (d.size()==3) {
        demons.get(0).setDisplayPos(new PVector(demons.get(1).displaySize.x/2.0f,150));
        demons.get(1).setDisplayPos(new PVector(widthValue/2.0f,150));
        demons.get(2).setDisplayPos(new PVector(widthValue - demons.get(2).displaySize.x/2.0f,150));
      }
      else {
        error(13);
      }
      setTarget(demons.get(0));
    }
    
    // Mana starts at the per-turn increase, not at maxMana.
    player.mana = player.manaIncrease;
    player.health = player.maxHealth;
    player.effects = new ArrayList<Effect>();
    for (int i = 0; i<9; i++) {
      player.attackBoost[i] = 1.0f;
      player.defenceBoost[i] = 1.0f;
    }
    
    // Slot 0 holds this fight's first turn, so a snapshot taken before the setup is dropped.
    fightStates.clear();
    addFightState();
  }
  
  /**
   * Buttons are numbered row by row 0 to 8, 80 pixels apart. With a 528-wide area the columns are
   * at x 184, 264 and 344 and the rows at y 324, 404 and 484.
   */
  public void createButtons() {
    buttons = new FightButton[9];
    for(int i = 0; i < 3; i++) {
      for(int j = 0; j < 3; j++) {
        buttons[i*3+j] = new FightButton(buttonSize*(j-1) + widthValue/2, buttonSize*(i-1) + heightValue/2 + 140, buttonSize);
      }
    }
    items = new RectButton("", 395, 285, null, 160, 112, 1.0f);
    items.setDisplay("Items");
    spellBook = new RectButton("Spell Book", 395, 407, null, 160, 112, 1.0f);
    spellBook.setDisplay("Spell Book");
  }

  /**
   * Order per frame: remove dead or saved demons, run the player's drag or the demon timer, open
   * the menu, retarget by click, then handle the item and spell book buttons.
   */
  public void updateState() {
    for(Demon d : demons) {
      d.updateDemon();
    }
    
    boolean changeTarget = false;
    // Removing while walking forwards needs i-- so the next demon is not skipped; the target is
    // replaced afterwards if it was removed.
    for(int i = 0; i < demons.size(); i++) { //checks if each demon is dead or restored, and removes it from the array.
      Demon d = demons.get(i);
      if(d.restored) {
        if(d == target) {
          changeTarget = true;
        }
        demonsSaved.add(d);
        demons.remove(d);
        i--;
      }
      else if(d.health<=0) {
        if(d == target) {
          changeTarget =  true;
        }
        demonsKilled.add(d);
        demons.remove(d);
        i--;
      }
    }
    if(changeTarget && demons.size()>0) {
      setTarget(demons.get(0));
    }
    
    

    if (start) { //there is a slight pause until the player starts the actual fight

      if (turn) { //if it is the player's turn
        // At most one button is handled per frame. During a drag, entering a different button adds
        // an edge from the last one, and entering the same one only updates oldNumber. A drag
        // starts with a fresh click on a button, which also sets mpress.
        for (int buttonIndex = 0; buttonIndex<9; buttonIndex++) {
          
          if (buttons[buttonIndex].checkOver()) {
            if (oldNumber!=null) {
              println("number is "+oldNumber+" "+buttonIndex);
              if (oldNumber!=buttonIndex) {
                edges.add(new Edge(oldNumber, buttonIndex));
              }
              oldNumber = buttonIndex;
            }
            else if (schoolNum==null) {
              if (mousePressed&&!mpress) {
                schoolNum = buttonIndex;
                oldNumber = buttonIndex;
                mpress = true;
              }
            }
            break;
          }
        }
        
        // A release with no edges, such as a click without a drag, just clears the drag.
        if (release) {
          if (edges.size()==0) {
            oldNumber = null;
            schoolNum = null;
            release = false;
          }
          else {
            releaseSpell(); //this code is for when the spell is actually cast
            
            // Clears each button's held flag so the next drag can enter any button again.
            for(int i = 0; i < 9; i++) {
              buttons[i].bpress = false;
            }
            
            // The player's effects tick at the end of the player's turn.
            player.updateEffects();
            
            println("SWITCHING TO DEMON TURN");
            turn = false; //alternates between turns
            // Three seconds of frames by default. With demons present it is set to ten seconds
            // below, so at 60 fps the demons act at 300 and the turn ends at 0.
            turnTimeCounter = frameRateValue*3;             //takes a while for the demon to act

            boolean allDemonsAble = false;
            if (demons.size()>0) {              
              
              for (Demon d : demons) {
                boolean ableToHit = true;
                for (Effect demonEffect : d.effects) {
                  if (demonEffect.effect.equals("paralyse") || demonEffect.effect.equals("freeze")) {
                    ableToHit = false;
                  }
                }
                if (ableToHit) {
                  allDemonsAble = true;
                }
              }

              turnTimeCounter = frameRateValue*10;
            }
          }
        }
      }
      else {                                  //demon's turn

        // Demons act once, when the counter reaches five seconds of frames.
        if (turnTimeCounter == frameRateValue*5) {                   //the demons attack partway through their turn
          for (Demon d : demons) {
            if (!d.freeze&&!d.paralysed) {
              println("getting attack");
              Attack attack = d.attack();
              if(attack == null) {
                error(7);
              }
              // Base damage times the demon's attack multiplier for the attack's element; 10 at
              // 1.5 is 15. The player's getHit then applies shields and defence.
              int amount = parseInt(attack.amount*d.attackBoost[attack.type]);
              player.getHit(attack.displayName, attack.type, amount);
              // The demon is the caster, so its effects are routed by the target flags in
              // initializeEffects.
              initializeEffects(attack.getAttackEffects(), d);
            }
          }
        }
        // The counter goes below 0 after turn() unless turn() restarted it.
        if (turnTimeCounter == 0) {
          println("HERE");
          turn(); //calls the turn function (increases turn number etc.), and then switches turns
        }
        turnTimeCounter--;
      }


      // The cancel key opens the fight menu on top, which pauses this fight because only the top
      // state is updated.
      if (input[1]&&!menuKeysTriggers[1]) {                   //determines whether the menu is to be called. This bypasses the fight and calles the menu state.
        menuKeysTriggers[1] = true;
        stateStack.addState(new FightMenu());
      }

      // Clicking inside a demon's sprite box retargets; this check does not set mpress.
      if (!mpress&&mousePressed) {
        for (Demon d : demons) {
          if (mouseIn(new PVector(d.displayPos.x - d.displaySize.x/2.0f,d.displayPos.y - d.displaySize.y/2.0f),d.displaySize)) {
            setTarget(d);
          }
        }
      }
    }
    else if (mousePressed) {
      start = true;
    }
    if (start) {
      items.display();
      spellBook.display();
      
      // Pushes two prompts; the second is on top, so it shows first.
      if(items.checkClicked()) {
       stateStack.addState(new Prompt(false, "...sorry, I'll get on it soon...")); 
       stateStack.addState(new Prompt(false, "Items are not yet available")); 
      }
      
      if(spellBook.checkClicked()) {
        stateStack.addState(new SpellBook()); 
      }
    }
  }
  
  
  int targetIncrement = 20;
  
  /**
   * Moves the old target back up and the new one down by 20 pixels; d must not be null.
   */
  public void setTarget(Demon d) {
    if(target != null) {
      target.setDisplayPos(new PVector(target.displayPos.x, target.displayPos.y-targetIncrement));
    }
    target = d;
    target.setDisplayPos(new PVector(target.displayPos.x, target.displayPos.y+targetIncrement));
  }
  
  
  
  /**
   * The target is drawn after the others, so it and its detail box sit on top.
   */
  public void drawState() {
    image(fightBackground, 0, 0);
    for (Demon d : demons) {
      if(d != target) {
        d.drawDemon();
        d.drawHealth();
      }
    }

    if(target != null) {
      target.drawDemon();
      target.drawHealthAndEffects();
    }

    if (turn) {
      // Buttons are drawn from their centres, then the mode is restored.
      ellipseMode(CENTER);
      for (int i = 0; i < 9; i++) {
        buttons[i].drawButton();
      }
      ellipseMode(CORNER);
    }
    
    //draws stats for fight
    fill(255, 150);
    noStroke();
    rect(-25,285,160,234,30);
    stroke(0);
    
    
    setTextSize(25);
    fill(0);
    centerText(player.getPlayerName()+":", 60, 295);
    fill(0);
    setTextSize(20);
    text("hp:", 5, 340);
    text(player.health+"/"+player.maxHealth, 125-textWidth(player.health+"/"+player.maxHealth), 340);
    
    text("mana:", 5, 380);
    text(player.mana+"/"+player.maxMana, 125-textWidth(player.mana+"/"+player.maxMana), 380);
    
    setTextSize(17);
    for(int i = 0; i < min(player.effects.size(),6); i++) {
      Effect shown = player.effects.get(i);
      text(shown.effect + " " + shown.duration, 10, 415 + i*20);
    }
    
    fill(255,0,0);
    rect(5,348,120,10);
    fill(0,255,0);
    // Integer arithmetic rounds down: 120 * 57 / 100 gives 68 pixels at 57 health out of 100.
    rect(5,348,120*player.health/player.maxHealth,10);
    
    fill(0);
    rect(5,388,120,10);
    fill(0,0,255);
    rect(5,388,120*player.mana/player.maxMana,10);
    
    
    // Draws the current drag: the edges so far and a live line to the mouse.
    drawSpell(buttons, edges, oldNumber, schoolNum);
    
    fill(255, 150);
    noStroke();
    rect(395, 285, 160, 112, 30);
    stroke(0);
    items.display();
    
    fill(255, 150);
    noStroke();
    rect(395, 407, 160, 112, 30);
    stroke(0);
    spellBook.display();
    
    setTextSize(20);
    fill(0);
    text("TURN: "+turnNum, 440, 50);
  }
  

  
  /**
   * Leaves spell as it is; TutorialFight compares it after the turn.
   */
  public void resetSpell() {
    println("RESETTING NOW!");
    spellNumber = "";
    spellName = "";
    edges = new ArrayList<Edge>();
    schoolNum = null;
    oldNumber = null;
  }
  
  /**
   * Each effect is rolled once against its effect probability, and rewind reloads an earlier turn.
   * The player receives an effect when its flag is true and the player cast it, or false and a
   * demon cast it. A player-cast effect with the flag false goes to the target demon, and a
   * demon-cast one with the flag true goes to that demon. These two routes need a current target.
   */
  public void initializeEffects(SpellAttackEffect[] saes, Fighter caster) {
    println("initializing new effects");
    for (int i = 0; i < saes.length; i ++) {
      println("initializing effect:", saes[i].effect);
      SpellAttackEffect sae = saes[i];
      if (sae.getEffectProbability()>=random(1)) {        
        Effect effect = new Effect(sae.getEffect(), sae.getType(), sae.getDuration(), sae.getAmount(), sae.getEffectProbability());
        if (effect.getEffect().equals("rewind")) {
          println("rewinding time: "+effect.getAmount());
          // The amount plus one is subtracted from the turn number: during turn 5, an amount of 1
          // loads index 3, the start of turn 4. Results below 0 become 0.
          load(max(0,turnNum-parseInt(effect.getAmount()+1)));
        }
        else if ((sae.getTarget()&&caster==player)||(!sae.getTarget()&&caster!=player)) {
          player.effects.add(effect);
          player.initializeEffect(effect);
        }
        else {
          if(target != null) {
            if(!sae.getTarget()&&caster==player) {
              target.effects.add(effect);
              target.initializeEffect(effect);
              // Cleared so the target's duration starts counting at the next demon updateEffects
              // instead of skipping a pass.
              effect.newEffect = false;
            }
            else {
              caster.effects.add(effect);
              caster.initializeEffect(effect);
            }
          }
        }
        
        
      }
    }
  }
  
  
  public void addFightState() {
    fightStates.add(new FightState());
  }
  
  /**
   * Restores snapshot t and drops every later one, so the next turn() appends after it; an index
   * out of range does nothing.
   */
  public void load(int t) {
    println("rewinding to turn: "+str(t+1));
    println(t, fightStates.size());
    if (t<0||t>=fightStates.size()) {
      return;
    }
    println("attempting load");
    fightStates.get(t).load();
    while(t+1<fightStates.size()) {
      fightStates.remove(fightStates.size()-1);
    }
    println("remaining fightStates:", fightStates.size());
  }
  
  /**
   * Records the turn number, copies of all demons, the target's index and a copy of the player.
   */
  class FightState {
    int turnNumber;
    ArrayList<Demon> demonCopies = new ArrayList<Demon>();
    int targetDemon;
    Player playerCopy;
    FightState() {
      turnNumber = turnNum;
      for(int i = 0; i < demons.size(); i++) {
        demonCopies.add(demons.get(i).copy());
        if(target == demons.get(i)) {
          targetDemon = i;
        }
      }
      playerCopy = player.copy();
    }
    
    /**
     * Copies again on load so the snapshot can be loaded more than once; the global player is
     * replaced.
     */
    public void load() {
      println("loading");
      turnNum = turnNumber;
      player = playerCopy.copy();
      
      println("clearing demons");
      demons.clear();
      println("demons:", demons.size());
      println("copying demons");
      for(Demon d : demonCopies) {
        demons.add(d.copy());
      }
      println("demons:", demons.size());
      println("setting target");
      println("target:", targetDemon);
      // targetDemon stays 0 when no demon was the target at capture time. Any out-of-range index
      // also falls back to the first demon, if there is one.
      if(targetDemon<demons.size()) {
        target = demons.get(targetDemon);
      }
      else if(demons.size()>0) {
        target = demons.get(0);
      }
    }
    
  }
  
  
  public void turn() {
    turnNum++;
    if(player.freeze || player.paralysed) {
      player.updateEffects();
    }
    if(!player.freeze && !player.paralysed) {
      turn = true;
    }
    else {
      turnTimeCounter = frameRateValue*10;
    }
    player.addMana(player.manaIncrease);
    for(Demon d : demons) {
      d.updateEffects();
    }
    
    addFightState();
  }
  
  public void fightEnd() {
    for (Demon d :demonsKilled) {
      player.addExp(d.exp);
      player.money += d.exp/2;
    }
    for (Demon d :demonsSaved) {
      player.addExp(d.exp/2);
      player.money += d.exp/4;
    }
    stateStack.pop();
  }
  
  
  public void releaseSpell() {
    release = false;
    spell = null;
    println("THOU HAST BEEN RELEASED...");
    println(spellNumber);
    spellNumber = cleanReadSpell(edges); //sets spellNumber to the set of edges that has been produced by the nodes
    println(spellNumber);
    println("School number: "+schoolNum);
    spell = getSpellInStructure(schoolNum, spellNumber, true); //connects to spell manager, and determines the spell that has been cast
    if (spell==null) {
      spellFailed();
    }
    else if (spell.getSpellCost() > player.getPlayerMana()) {
      spellFailed(spell.getSpellName());
    }
    else {

      spellName = spell.getSpellName();
      type = spell.getSpellSchool();
      executeSpell(spell);
    }
    resetSpell(); //clears spell so it is ready for new spell

    println( spellNumber);
  }
  
  public void executeSpell(Spell s) {
    println("HERE 2");
    println(s.getSpellName(), s.getSpellAttack(), multLargestTypeBonus(s.getSpellAttack(), s.getSpellTypes(), player.getTotalAttackBoosts()));
    int attackValue = parseInt(multLargestTypeBonus(s.getSpellAttack(), s.getSpellTypes(), player.getTotalAttackBoosts())); //multiplies attack value by the player's boosts in the relevant elements
    if(target != null) {
      target.getHit(attackValue, s.getSpellName());                 //calls getHit on the target demon
    }
    initializeEffects(spell.getSpellEffects(), player);
    player.addMana(-s.getSpellCost());
  }
  
  
}
  
  


	
	
	
	
	
	class TutorialFight extends SuperFight {
		String[] lines;
		int lineTracker = 0;
		Spell[] targetSpells;
		ArrayList<SpellResult> spellResults = new ArrayList<SpellResult>();
		
		boolean next = false, over = false, openingSceneDone = false;
		
		StringList openingLines = new StringList();
		
		TutorialFight(String[] scriptLines) {
			super();
			lines = scriptLines;
			lineTracker = skipSpaces(lineTracker, lines);
			
			PImage back = loadImage(lines[lineTracker]);
			lineTracker = skipSpaces(++lineTracker, lines);
			
			ArrayList<Demon> d = null;
			if(!lines[lineTracker].equals("null")) {
				d = new ArrayList<Demon>();
				String[] dParts = lines[lineTracker].split(", ");
				for(String demonName: dParts) {
					d.add(getDemon(demonName).copy());
				}
			}
			
			setupFight(back, d);
			
			lineTracker++;
			
			loadOpeningScene();
			
			loadSpell();
		}
		
		TutorialFight(String fileName) {
			super();
			lines = loadStrings(fileName + ".txt");
			lineTracker = skipSpaces(lineTracker, lines);
			
			PImage back = loadImage(lines[lineTracker]);
			lineTracker = skipSpaces(++lineTracker, lines);
			
			ArrayList<Demon> d = null;
			if(!lines[lineTracker].equals("null")) {
				d = new ArrayList<Demon>();
				String[] dParts = lines[lineTracker].split(", ");
				for(String demonName: dParts) {
					d.add(getDemon(demonName).copy());
				}
			}
			
			setupFight(back, d);
			
			lineTracker++;
			
			loadOpeningScene();
			
			loadSpell();
		}
		
		public void updateState() {
			if(!openingSceneDone) {
				openingSceneDone = true;
				if(openingLines.size() > 0) {
					Cutscene scene = new Cutscene(openingLines.array());
					stateStack.addState(scene);
				}
			}
			
			if(over) {
				setTextSize(30);
				fill(0);
				fightEnd();
			} else {
				
				super.updateState();
			}
		}
		
		public void drawState() {
			super.drawState();
			if(turn && targetSpells.length > 0) {
				drawSpellGuides(buttons);
			}
			drawSpell(buttons, edges, oldNumber, schoolNum);
		}
		
		public void turn() {
			super.turn();
			int result = 0;
			for(int i = 0; i < targetSpells.length; i++) {
				if(spell == targetSpells[i]) {
					result = i + 1;
				}
			}
			if(result > 0) {
				next = true;
			}
			
			println();
			println();
			
			println("Scene size:", spellResults.size());
			for(SpellResult r: spellResults) {
				println(result, r.value);
				if(result == r.value) {
					stateStack.addState(r.result);
					println("FOUND SCENE");
				}
			}
			
			println();
			println();
			
			if(next) {
				loadSpell();
				next = false;
			}
		}
			

		
		public void fightEnd() {
			for(Demon d: demonsKilled) {
				player.addExp(d.exp);
				player.money += d.exp/2;
			}
			for(Demon d: demonsSaved) {
				player.addExp(d.exp/2);
				player.money += d.exp/4;
			}
			stateStack.pop();
		}
		
		public void releaseSpell() {
			super.releaseSpell();
		}
		
		public void drawSpellGuides(FightButton buttons[]) {
			for(Spell s: targetSpells) {
				if(s != null) {
					stroke(typeToColour(s.types[0]), 150);
					strokeWeight(4);
					for(int j = 0; j < s.number.length(); j+=2) {
						int ax = parseInt(buttons[parseInt(str(s.number.charAt(j)))].getPos().x),
								ay = parseInt(buttons[parseInt(str(s.number.charAt(j)))].getPos().y),
								bx = parseInt(buttons[parseInt(str(s.number.charAt(j+1)))].getPos().x),
								by = parseInt(buttons[parseInt(str(s.number.charAt(j+1)))].getPos().y);
						line(ax, ay, bx, by);
						
					}
					ellipseMode(CENTER);
					noStroke();
					for(int t: s.types) {
						fill(typeToColour(t), 100);
						ellipse(buttons[t].getPos().x,
								buttons[t].getPos().y,
								buttons[t].size/2.2f,
								buttons[t].size/2.2f);
					}
					
				}
				stroke(0);
				strokeWeight(1);
			}
		}
		
		public void loadSpell() {
			println("Called loadSpell function");
			spellResults = new ArrayList<SpellResult>();
			lineTracker = skipSpaces (lineTracker, lines);
			if(lines[lineTracker].equals("<END>")) {
				over = true;
			} else {
				
				String[] snames = lines[lineTracker].split(", ");
				targetSpells = new Spell[snames.length];
				for(int i = 0; i < snames.length; i++) {
					for(Spell s: spells) {
						if(snames[i].equals(s.name)) {
							targetSpells[i] = s;
						}
					}
				}
				println("Finished loading spells");
				
				lineTracker = skipSpaces(++lineTracker, lines);
				
				println("Loading results");
				println(lineTracker, lines[lineTracker]);
				while(!lines[lineTracker].equals("end results")) {
					//load scene
					int index = parseInt(lines[lineTracker]);
					StringList sceneLines = new StringList();
					while(!lines[lineTracker].equals("end scene")) {
						lineTracker = skipSpaces(++lineTracker, lines);
						sceneLines.append(lines[lineTracker]);
					}
					
					println(index, sceneLines.size(), sceneLines.array()[0]);
					
					spellResults.add(new SpellResult(index, sceneLines.array()));
					
					lineTracker = skipSpaces(++lineTracker, lines);
				}
				
				lineTracker = skipSpaces(++lineTracker, lines);
				println("final line:", lines[lineTracker]);
			}
		}
		
		public void loadOpeningScene() {
			StringList sceneLines = new StringList();
			lineTracker = skipSpaces(++lineTracker, lines);
			while(!lines[lineTracker].equals("end scene") && !lines[lineTracker].equals("<END>")) {
				sceneLines.append(lines[lineTracker]);
				lineTracker++;
			}
			if(sceneLines.size() > 0) {
				sceneLines.append("<END>");
				openingLines = sceneLines;
			}
			// "<END>" is left for loadSpell, which ends the tutorial on it.
			if(!lines[lineTracker].equals("<END>"))
				lineTracker = skipSpaces(++lineTracker, lines);
		}
		
		
		
		class SpellResult {
			Cutscene result;
			int value;
			
			SpellResult(int v, String[] scene) {
				value = v;
				scene = expand(scene, scene.length + 1);
				scene[scene.length - 1] = "<END>";
				result = new Cutscene(scene);
			}
			
			public int value() {
				return value;
			}
			
			public void playScene() {
				stateStack.addState(result);
			}
		}
	}
	
	
	
	class FightMenu extends Menu {
	
		FightMenu() {
			super();
			buttons = new RectButton[4];
		}
	
		// updateState draws the three rows itself, so the empty buttons are not drawn.
		public void drawState() {
		}
	
		public void updateState() {
			println("MENU");
			fill(0, 50);
			rect(-1,-1,widthValue+2,heightValue+2);
			fill(255);
			for(int i = 0; i < 3; i++) {
				rect(100, 100+(30*i), 100, 30);
			}
			fill(0);
			setTextSize(20);
			text ( "Spellbook", 105, 125 );
			text ( "Resume", 105, 155 );
			text ( "Quit", 105, 185 );
			if(mousePressed && !mpress) {
				mpress = true;
				if(100 <= mouse.x && mouse.x <= 200 && 100 <= mouse.y && mouse.y <= 130) {
					stateStack.addState(new SpellBook());
				}
				if(100 <= mouse.x && mouse.x <= 200 && 130 < mouse.y && mouse.y <= 160) {
					stateStack.pop(this);
				}
				if(100 <= mouse.x && mouse.x <= 200 && 160 < mouse.y && mouse.y <= 190) {
					stateStack.addState(new Quit());
				}
			}
		}
	}
	
	class ShopInventory {
		int id;
		ArrayList<Item> inventory = new ArrayList<Item>();
		
		ShopInventory(int shopId) {
		}
		
		public void addItem(Item item) {
		}
	}
	
	public Map loadMap(int m, PVector pos) {
		int counter = 0;
		String[] lines = loadStrings("maps/map_" + str(m) + ".txt");
		counter = skipSpaces(counter, lines);
		// the first line holds the map size
		String[] parts = lines[counter].split(", ");
		PVector size = new PVector(parseInt(parts[0]), parseInt(parts[1]));
		Map newMap = new Map(size, pos);
		String function = "bounds";
		println("Here");
		for(; !lines[counter].equals("<END>"); counter = skipSpaces(counter, lines)) {
			println(counter, lines[counter]);
			parts = lines[counter].split(", ");
			if(mapTrigger(lines[counter])) {
				// a section header switches what the following lines describe
				function = lines[counter];
				counter++;
			} else if(!parts[0].equals("if") && !parts[0].equals("and")) {
				if(function.equals("bounds")) {
					if(parts.length == 4) {
						newMap.addBound(new Hitbox(parseInt(parts[0]), parseInt(parts[1]),
								parseInt(parts[2]), parseInt(parts[3])));
					}
					counter++;
				} else if(function.equals("top images")) {
					if(parts.length == 4) {
						newMap.addImage(new MapImage(parts[0], parts[1], parseFloat(parts[2]),
								parseFloat(parts[3]), true));
					} else if(parts.length == 6) {
						newMap.addImage(new MapImage(parts[0], parts[1], parseFloat(parts[2]),
								parseFloat(parts[3]), parseFloat(parts[4]),
								parseFloat(parts[5]), true));
					}
					counter++;
				} else if(function.equals("bottom images")) {
					if(parts.length == 4) {
						newMap.addImage(new MapImage(parts[0], parts[1], parseFloat(parts[2]),
								parseFloat(parts[3]), false));
					} else if(parts.length == 6) {
						newMap.addImage(new MapImage(parts[0], parts[1], parseFloat(parts[2]),
								parseFloat(parts[3]), parseFloat(parts[4]),
								parseFloat(parts[5]), false));
					}
					counter++;
				} else if(function.equals("triggers")) {
					if(parts.length == 7) {
						newMap.addTrigger(new Trigger(parseBoolean(parts[0]), parseBoolean(parts[1]),
								new Hitbox(parseInt(parts[2]), parseInt(parts[3]),
								parseInt(parts[4]), parseInt(parts[5])), parseInt(parts[6])));
					}
					if(parts.length == 11) {
						boolean[] directions = new boolean[4];
						for(int i = 0; i < 4; i++) {
							directions[i] = parseBoolean(parts[2 + i]);
						}
						newMap.addTrigger(new Trigger(parseBoolean(parts[0]), parseBoolean(parts[1]),
								directions,
								new Hitbox(parseInt(parts[6]), parseInt(parts[7]),
								parseInt(parts[8]), parseInt(parts[9])), parseInt(parts[10])));
					} else if(parts.length == 9) {
						newMap.addTrigger(new Trigger(parseBoolean(parts[0]), parseBoolean(parts[1]),
								new Hitbox(parseInt(parts[2]), parseInt(parts[3]),
								parseInt(parts[4]), parseInt(parts[5])), parseInt(parts[6]),
								new PVector(parseInt(parts[7]), parseInt(parts[8]))));
					}
					counter++;
				} else if(function.equals("npcs")) {
					if(parts.length == 11) {
						newMap.addNPC(new Character(parts[0], parseInt(parts[1]), parseInt(parts[2]),
								parseInt(parts[3]), parseInt(parts[4]), parts[5],
								parseInt(parts[6]), parseInt(parts[7]), parseInt(parts[8]),
								parseInt(parts[9]), parseInt(parts[10])));
					}
					counter++;
				}
			} else if(parts.length == 4) {
				if(!ifCheck(parts[1], parts[2], parseBoolean(parts[3]))) {
					counter = skipIf(counter, lines);
				} else {
					counter++;
				}
			} else {
				counter++;
			}
		}
		return newMap;
	}
	
	public boolean mapTrigger(String t) {
		if(!t.equals("top images") && !t.equals("bottom images") && !t.equals("bounds") && !t.equals("triggers")
				&& !t.equals("npcs")) {
			return false;
		}
		return true;
	}






	class Fight extends SuperFight{
		Fight(String bImage, ArrayList<Demon> d){
			super(bImage,d);
			
			if(d == null){
				error(6);
			}
		}

		public void updateState(){
			super.updateState();
			if(demons.size() == 0 || player.dead()){
				setTextSize(30);
				fill(0);
				fightEnd();
			}
		}

		public void drawState(){
			super.drawState();

			drawSpell(buttons,edges,oldNumber,schoolNum);
		}
	}



	class Map extends State{
		PVector size = new PVector();
		ArrayList<MapImage> images = new ArrayList<MapImage>();
		PImage fightBackground;
		PVector offset = new PVector(0,0);
		StepQueue stepQueue;
		boolean moving = false;
		ArrayList<Hitbox> bounds = new ArrayList<Hitbox>();
		ArrayList<Character> npcs = new ArrayList<Character>();
		ArrayList<Object> objects = new ArrayList<Object>();
		ArrayList<Trigger> triggers = new ArrayList<Trigger>();

		Map(PVector s, PVector initialStep){
			size = s;
			stepQueue = new StepQueue(parseInt(initialStep.x),parseInt(initialStep.y));
			fadeInSong(getSong("The Old Judge excerpt"),2000);
		}

		public void addBound(Hitbox b){
			bounds.add(b);
		}
		public void addTrigger(Trigger t){
			triggers.add(t);
		}
		public void addImage(MapImage m){
			images.add(m);
		}
		public void addNPC(Character npc){
			npcs.add(npc);
		}

		public void updateState(){
			moveInput();
			correctOffset();
			
			if(input[1] && !menuKeysTriggers[1]){
				menuKeysTriggers[1] = true;

				stateStack.addState(new SpellMap());
			}
			if(input[2] && !menuKeysTriggers[2]){
				menuKeysTriggers[2] = true;

				stateStack.addState(new SpellBook());
			}
			
			for (Trigger t : triggers){
				if(t.checkTrigger(characters.get(0).hitbox) && !t.type){
					stateStack.pop();
					stateStack.addState(loadMap(t.value, t.position));
				}
			}

			if (moving){
				int guess = parseInt(random(0,500));
				println("moving",guess);
				if(guess == 0){
					int numberOfEnemies = parseInt(random(1,3));
					ArrayList<Demon> fighters = new ArrayList<Demon>();
					fighters.add(demonList.get(parseInt(random(0,demonList.size()))).copy());
					if(numberOfEnemies == 2){
						fighters.add(demonList.get(parseInt(random(0,demonList.size()))).copy());
					}
					stateStack.addState(new Fight("alleyway.png",fighters));
					
				}
			}
		}

		public void moveInput(){
			float horizontalMovement = 0;
			float verticalMovement = 0;
			if(input[3]){
				horizontalMovement -= 1;
			}
			if(input[5]){
				horizontalMovement += 1;
			}
			if(input[4]){
				verticalMovement -= 1;
			}
			if(input[6]){
				verticalMovement += 1;
			}

			if(horizontalMovement!=0 || verticalMovement!=0){
				moving = true;
			}else{
				moving = false;
			}
			
			if(abs(verticalMovement) == abs(horizontalMovement)){
				// scale diagonal movement by about 1/sqrt(2)
				horizontalMovement *= 0.7071068f;
				verticalMovement *= 0.7071068f;
				move(parseInt(horizontalMovement*player.speed),parseInt(verticalMovement*player.speed));
			}else{
				move(parseInt(horizontalMovement*player.speed),parseInt(verticalMovement*player.speed));
			}

			
		}

		public void move(int ox, int oy){
			int x = ox;
			int y = oy;

			if(x!=0 || y!=0){
				Hitbox newHitbox = new Hitbox(new PVector(stepQueue.getStep(0).x,stepQueue.getStep(0).y),characters.get(0).hitbox.size);
				
				newHitbox.move(new PVector(x,y));

				boolean inBounds = !overlapping(newHitbox,listToArray(bounds));

				if(inBounds){
					stepQueue.step(parseInt(stepQueue.getStep(0).x + x), parseInt( stepQueue.getStep(0).y + y));
				}else{
					if(x!=0 && y!=0){
						newHitbox = characters.get(0).hitbox.copy();
						newHitbox.move(new PVector(x,0));
						if(overlapping(newHitbox,listToArray(bounds))){
							while(overlapping(newHitbox,listToArray(bounds))){
								newHitbox.move(new PVector(-x/abs(x), 0));
								x -= x/abs(x);
							}
						}
						newHitbox.move(new PVector(0,y));
						if(overlapping(newHitbox,listToArray(bounds))){
							while(overlapping(newHitbox,listToArray(bounds))){
								newHitbox.move(new PVector(0, -y/abs(y)));
								y -= y/abs(y);
							}
						}
					}else if(x!=0){
						newHitbox = characters.get(0).hitbox.copy();
						newHitbox.move(new PVector(x,0));

						while(overlapping(newHitbox,listToArray(bounds))){
							newHitbox.move(new PVector(-x/abs(x), 0));
							x -= x/abs(x);
						}

					}else if(y!=0){
						newHitbox = characters.get(0).hitbox.copy();
						newHitbox.move(new PVector(0,y));

						while(overlapping(newHitbox,listToArray(bounds))){
							newHitbox.move(new PVector(0, -y/abs(y)));
							y -= y/abs(y);
						}
					}


					if(x==0 && y==0){
						characters.get(0).adjustDirection(ox,oy);
					}else{
						stepQueue.step(parseInt(newHitbox.pos.x),parseInt(newHitbox.pos.y));
					}


					
				}
			
				

				if(x==0 && y==0){
					moving = false;
				}
			}



			


			for (int i = 0; i < characters.size(); i++){
				characters.get(i).moveTo(stepQueue.getStep(i));
			}


			
		}

		public void correctOffset(){
			int indentLength = widthValue/2;
			int indentHeight = heightValue/2;
			
			while(characters.get(0).pos.x+characters.get(0).size.x - widthValue + indentLength > abs(offset.x) && abs(offset.x) + widthValue<size.x){
				offset.x -= 1;
			}
			while(characters.get(0).pos.x - indentLength < abs(offset.x) && abs(offset.x) > 0){
				offset.x += 1;
			}

			while(characters.get(0).pos.y+characters.get(0).size.y - heightValue + indentHeight > abs(offset.y) && abs(offset.y) + heightValue<size.y){
				offset.y -= 1;
			}
			while(characters.get(0).pos.y - indentHeight < abs(offset.y) && abs(offset.y) > 0){
				offset.y += 1;
			}
		}
		
		public void drawState(){
			background(255);
			
			


			translate(offset.x,offset.y);

			

			drawBottom();
			drawCharacters();
			ellipse(characters.get(0).pos.x,characters.get(0).pos.y,20,20);

			// the characters are drawn by drawCharacters, in order with the npcs
			for(Character c : characters){
				c.hitbox.drawHitbox();
			}

			
			drawTop();

			translate(-offset.x,-offset.y);



		}

		public void drawCharacters(){
			ArrayList<Object> allObjects = new ArrayList<Object>();
			for(Character npc : npcs){
				allObjects.add(npc);
			}
			for(Character c : characters){
				allObjects.add(c);
			}
			for(Object o : objects){
				allObjects.add(o);
			}

			Collections.sort(allObjects);

			// drawState has already translated by the offset
			for(Object o : allObjects){
				o.drawObject();
			}
		}

		public void drawBottom(){
			for(int i = 0; i < images.size(); i+=1){
				MapImage image = images.get(i);
				if (!image.top()){
					image.drawMapImage();
				}
				
			}
		}

		public void drawTop(){
			for(int i = 0; i < images.size(); i+=1){
				MapImage image = images.get(i);
				if (image.top()){
					image.drawMapImage();
				}
			}
		}

		public PImage getFightBackground(){
			return fightBackground;
		}
	}



	class MapImage{
		String name;
		PImage image;
		PVector pos = new PVector();
		PVector size = new PVector(0,0);
		boolean top;

		MapImage(String n, 
			String i, 
			float x, 
			float y, 
			boolean t){
			name = n;
			image = loadImage(i);
			pos.x = x;
			pos.y = y;
			top = t;

		}

		MapImage(String n, 
			String i, 
			float x, 
			float y, 
			float l,
			float h,  
			boolean t){
			name = n;
			image = loadImage(i);
			pos.x = x;
			pos.y = y;
			size.x = l;
			size.y = h;
			top = t;

		}

		public void drawMapImage(){
			if(size.x == 0){
				image(image,pos.x,pos.y);
			}else{
				image(image,pos.x,pos.y,size.x,size.y);
			}
		}

		public boolean top(){
			return top;
		}

		public String getImageName(){
			return name;
		}
		
	}

	class StepQueue{
		ArrayList<PVector> steps = new ArrayList<PVector>();
		int space = 20;

		StepQueue(int x, int y){
			for (int i = 0; i < space*2+1; i++){
				steps.add(new PVector(x,y));
			}
		}

		public void step(int x, int y){
			PVector s = new PVector(x,y);
			steps.add(s);
			steps.remove(0);
		}

		public PVector getStep(int s){
			return steps.get(steps.size()-1-s*space);
		}

		

	}

	class Trigger{
		boolean type;// a value of 'false' means it changes the map
		boolean enter;
		boolean within;
		boolean[] direction;
		Hitbox hitbox;
		int value; // if it is map changing trigger, this represents the map to change to
		PVector position; //this is the position of the player on the new map

		Trigger(boolean e, boolean w, Hitbox h, int v){
			type = true;
			enter = e;
			within = w;
			direction = new boolean[4];
			for (int i = 0; i < 4 ; i++){
				direction[i] = true;
			}
			hitbox = h;
			value = v;
		}

		Trigger(boolean e, boolean w, boolean[] dir, Hitbox h, int v){
			type = true;
			enter = e;
			within = w;
			direction = dir;
			hitbox = h;
			value = v;

		}

		Trigger(boolean e, boolean w, Hitbox h, int v, PVector p){
			type = false;
			enter = e;
			within = w;
			direction = new boolean[4];
			for (int i = 0; i < 4 ; i++){
				direction[i] = true;
			}
			hitbox = h;
			value = v;
			position = p;

		}

		public boolean checkTrigger(Hitbox h){
			boolean check = false;
			if((within && within(h,hitbox)) || (!within && overlapping(h,hitbox))){
				check = true;
			}
			if(enter && !input[0]){
				check =  false;
			}
			return check;
		}


	}

	class Menu extends State{

		int menuTracker = 0;

		RectButton[] buttons;

		PVector oldMousePos;

		Menu(){
			super();
			oldMousePos = new PVector(mouse.x,mouse.y);
			buttons = new RectButton[0];

			
		}

		public void updateState(){
			if ((input[3] && !menuKeysTriggers[3]) || (input[4] && !menuKeysTriggers[4])){
				if(input[3] && !menuKeysTriggers[3]) {
					menuKeysTriggers[3] = true;
				}else if(input[4] && !menuKeysTriggers[4]){ 
					menuKeysTriggers[4] = true;
				}
				if(menuTracker > 0){
					menuTracker --;
				}else{
					menuTracker = buttons.length-1;
				}
			}else if ((input[5] && !menuKeysTriggers[5]) || (input[6] && !menuKeysTriggers[6])){
				if(input[5] && !menuKeysTriggers[5]) {
					menuKeysTriggers[5] = true;
				}else if(input[6] && !menuKeysTriggers[6]){ 
					menuKeysTriggers[6] = true;
				}
				if(menuTracker < buttons.length-1){
					menuTracker ++;
				}else{
					menuTracker = 0;
				}
			}

			if(mouse.x != oldMousePos.x || mouse.y != oldMousePos.y){
				for(int i = 0; i < buttons.length; i++){
					if(mouseIn(buttons[i].pos,buttons[i].size)){
						menuTracker = i;
						oldMousePos = new PVector(mouse.x,mouse.y);
						break;
					}
				}
			}

			if(input[0] && !menuKeysTriggers[0]){
				menuKeysTriggers[0] = true;
				activateButton(menuTracker);
			}

			if(mousePressed && !mpress){
				mpress = true;

				for(int i = 0; i < buttons.length; i++){
					if(mouseIn(buttons[i].pos,buttons[i].size)){
						activateButton(i);
					}
				}
			}

		}

		public void activateButton(int i){

		}

		public void drawState(){
			drawMenu();
			for(RectButton b : buttons){
				b.drawButton();
			}
			buttons[menuTracker].drawButtonNegative();
		}

		public void drawMenu(){

		}
		public boolean message(String m){
			return false;
		}
	}

	class Node{
		Spell spell;
		String branch = "";
		PVector pos ;
		PVector size = new PVector(30,30);
		ArrayList<Node> parents = new ArrayList<Node>();
		ArrayList<Node> children = new ArrayList<Node>();



		Node(Node n,PVector p){
			parents.add(n);
			if(n!=null){
				n.addChild(this);
			}
			pos = new PVector(p.x-size.x/2,p.y-size.y/2);

		}

		Node(Node n, Spell s, PVector p){
			parents.add(n);
			spell = s;
			if (n!=null){
				n.addChild(this);
			}
			pos = new PVector(p.x-size.x/2,p.y-size.y/2);

		}

		public void setBranch(String s){
			branch = s;
		}
		public String getBranch(){
			return branch;
		}
		public Node addChild(Node n){
			children.add(n);
			return children.get(children.size()-1);
		}
		public Node removeChild(Node n){
			children.remove(n);
			return n;
		}
		public ArrayList<Node> getChildren(){
			return children;
		}
		public Node addParent(Node n){
			parents.add(n);
			return parents.get(parents.size()-1);
		}
		public Node removeParent(Node n){
			parents.remove(n);
			return n;
		}
		public Node getParent(){
			return parents.get(0);
		}
		public ArrayList<Node> getParents(){
			return parents;
		}
		public void setSpell(Spell s){
			spell = s;
		}
		public Spell getSpell(){
			return spell;
		}

		public boolean unlocked(){
			return !spell.isLocked();
		}
		public boolean parentUnlocked(){
			for (Node n : parents){
				if(n.unlocked()){
					return true;
				}
			}
			return false;
		}

		public PVector center(){
			return new PVector(pos.x+size.x/2,pos.y+size.x/2);
		}



		public void drawNode(PVector offset){
			for(Node n : children){
				line(center().x+offset.x,center().y+offset.y,n.center().x+offset.x,n.center().y+offset.y);
				n.drawNode(offset);
			}
			fill(255);
			rect(pos.x+offset.x,pos.y+offset.y,size.x,size.x);
			
		}

		public void updateNode(PVector offset){
			if(mouseIn(pos.x + offset.x,pos.y + offset.y,size.x,size.x)){
				spell.spellPreview();
				if(mousePressed && !mpress){
					mpress = true;
					if(unlocked()){
						stateStack.addState(new SimpleViewSpell(spell));								
					}else if(parentUnlocked()){
						if(levelPoints >= spell.tier){
							stateStack.addState(new BuySpellPrompt(spell));
						}else{
							stateStack.addState(new Prompt(false,"You need "+spell.tier+" level points to learn "+spell.name));
						}

					}else{
						stateStack.addState(new Prompt(false,"You need to unlock a parent spell first"));
					}
					
				}
			}
			for(Node n : children){
				n.updateNode(offset);
			}
		}
	}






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

    public Node addSpell(Spell s, int b, PVector p) {
      return addSpell(s, s.getSpellTypes()[0], b, p);
    }

    public Node addSpell(Spell s, int position, int b, PVector p) {
      println("adding spell");
      if (position >= 0 && position < first.length) {
        if (first[position] == null) {
          first[position] = new Node(null, s, p);
          last[position][0] = first[position];
          // the root is the tail of branch 0, which any new branch starts from
          b = 0;
        } else {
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

    public Node addSpell(Spell s, int b1, int position2, int b2, PVector p) {
      int position1 = s.getSpellTypes()[0];
      if (position1 >= 0 && position1 < first.length && position2 >= 0 && position2 < first.length) {
        if (b1 == b2 && position1 == position2) {
          return addSpell(s, b1, p);
        } else {
          Node n1 = addSpell(s, b1, p);
          Node n2 = addSpell(s, position2, b2, p);
          // n2 is the root of a school that had no spells yet, so n1 becomes that root
          if (n2.getParent() == null) {
            first[position2] = n1;
            last[position2][0] = n1;
          } else {
            n1.addParent(n2.getParent());
            n2.getParent().addChild(n1);
            n2.getParent().removeChild(n2);
            n2.removeParent(n2.getParent());
          }
          if (last[position2].length <= b2) {
            println("too big");
            last[position2] = (Node[])expand(last[position2], b2+1);
          }
          last[position2][b2] = n1;
          return n1;
        }
      }
      return null;
    }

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
      int[] typeOrder = new int[9];
      typeOrder[0] = 6;
      typeOrder[1] = 3;
      typeOrder[2] = 4;
      typeOrder[4] = 1;
      typeOrder[5] = 2;
      typeOrder[6] = 5;
      typeOrder[7] = 8;
      typeOrder[8] = 7;
      for (int i = 0; i < 9; i++) {
        fill(typeToColour(typeOrder[i]));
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
      if (!grabbed) {
        spellStructure.updateSpellTree(offset);
      }
      if (back.checkClicked()) {
        stateStack.pop();
      }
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
        if (!mpress) {
          grabbed = false;
        } else {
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
      rect(widthValue/2-(max(50, textWidth(playerName+10)/2)), 100, max(100, textWidth(playerName+10)), 40);
      fill(0);
      jigglyText(playerName, new PVector(widthValue/2, 130), 25, 1, true);
      if (playerName.length() > 0) {
        finish.drawButton();
      }
    }

    @Override
      public boolean message(String m) {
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
      // Effects with no duration left are removed right after being applied, once: super removes
      // all but overload.
      if (e.duration <= 0 && effects.contains(e)) {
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
    // Sets the field that Song uses for loading.
    minim = new Minim(this);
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
      song.setGain(song.getGain() * newGain / oldGain);
    }

    public void shiftGain(float t, int d) {
      println(song == null);
      if (t == 0) {
        song.shiftGain(song.getGain(), 0, d);
      } else {
        song.shiftGain(0.02F, musicGain, d);
      }
      target = t;
      startMillis = millis();
      duration = d;
      shifting = true;
    }

    public void update() {
      if (!song.isPlaying()) {
        if (next == null) {
          song.rewind();
          song.play();
        } else {
          replaceSong(this, next);
          next.play();
          next.song.setGain(song.getGain());
          endSong();
          if (shifting && millis()-startMillis < duration) {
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







    
    
  /* a button that only draws its label */
  class InvisibleButton extends RectButton
  {
    InvisibleButton(String lab, int x, int y, PImage i, int l, int h, float t)
    {
      super(lab, x, y, i, l, h, t);
    }
    InvisibleButton(String lab, int x, int y, int l, int h, float t)
    {
      super(lab, x, y, null, l, h, t);
    }
    public void drawButton()
    {
      fill(0);
      setTextSize(textSize);
      text(label, pos.x+size.x/2-textWidth(label)/2, pos.y+size.y/2+textSize/2);
    }
  }

  Song currentSong, // the song that is currently playing
  fadedSong; // the song that was playing before this one, and is being faded out

  /* gets a instance of a song with a particular name */
  public Song getSong(String n)
  {
    // iterates through all of the songs in the song list
    for (Song s : songList)
    {
      println(s.name);
      // if the song name matches the parameter, return it
      if (n.equals(s.name))
      {
        return s;
      }
    }
    return null;
  }

  float musicGain = 0.75f; // the default gain of the songs as they are being played

  /* plays a song with the specified name */
  public void playSong(String s)
  {
    if (getSong(s) != null)
    {
      playSong(getSong(s));
    }
  }

  /* plays the Song s */
  public void playSong(Song s)
  {
    // if any song is being faded, finish playing it instantly
    if (fadedSong != null)
    {
      fadedSong.endSong();
    }
    // if any song is playing, finish playing it instantly
    if (currentSong != null)
    {
      currentSong.endSong();
    }
    // make the specified song the currentSong, and play it
    currentSong = s;
    currentSong.setGain();
    currentSong.play();
  }

  /* replaces the oldSong with the newSong in the fadeSong and currentSong variables */
  public void replaceSong(Song oldSong, Song newSong)
  {
    // if oldSong is faded, replace it with newSong
    if (fadedSong == oldSong)
    {
      fadedSong = newSong;
    }
    // if oldSong is current, replace it with newSong
    else if (currentSong == oldSong)
    {
      currentSong = newSong;
    }
  }

  /* stops playing any songs that are playing */
  public void stopSong()
  {
    // ends the fadedSong instantly
    if (fadedSong != null)
    {
      fadedSong.endSong();
    }
    fadedSong = null;
    // ends the currentSong instantly
    if (currentSong != null)
    {
      currentSong.endSong();
    }
    currentSong = null;
  }

  /* stops playing the specified song instantly, if the specified song is playing */
  public void stopSong(Song s)
  {
    // ends the fadeSong instantly
    if (fadedSong == s)
    {
      fadedSong.endSong();
      fadedSong = null;
    }
    // ends the currentSong instantly
    else if (currentSong == s)
    {
      currentSong.endSong();
      currentSong = null;
    }
  }
    
  /* updates any songs that are playing */
  public void updateSong()
  {
    // updates fadeSong and ends it if it is fully faded out
    if (fadedSong != null)
    {
      fadedSong.update();
      if (fadedSong.song.getGain() <= 0.01f)
      {
        fadedSong.endSong();
        fadedSong = null;
      }
    }
    // updates currentSong and ends it if it is fully faded out
    if (currentSong != null)
    {
      currentSong.update();
      if (currentSong.song.getGain() <= 0.01f)
      {
        currentSong.endSong();
        currentSong = null;
      }
    }
  }

  /* fades in a song, and fades out the song that is playing */
  public void fadeInSong(Song s)
  {
    fadeInSong(s, 1000);
  }

  /* fades in a song, and fades out the song that is playing */
  public void fadeInSong(Song s, int dur)
  {
    boolean change = false; // the flag for if the song to be faded in is different from the current song
    // if there is no currentSong, then there is a change
    if (currentSong == null)
    {
      change = true;
    } 
    // if there is a currentSong and it is different from the specified song, then there is a change
    else if (!currentSong.name.equals(s.name))
    {
      change = true;
    }
    // if there is a change, then fade in the new song and fade out the old one
    if (change)
    {
      fadedSong = currentSong;
      currentSong = s;
      println(s == null);
      currentSong.play();
      currentSong.shiftGain(musicGain, dur);
      if (fadedSong != null)
      {
        fadedSong.shiftGain(0, dur);
      }
    }
  }

  /* fades out the song that is playing */
  public void fadeOutSong()
  {
    fadeOutSong(1000);
  }

  /* fades out the song that is playing 
   takes in the number of milli-seconds for the the fading to last */
  public void fadeOutSong(int dur)
  {
    if (fadedSong != null)
    {
      fadedSong.shiftGain(0, dur);
    }
    if (currentSong != null)
    {
      currentSong.shiftGain(0, dur);
    }
  }

  /* adjusts the gain of all songs that are playing to the new level */
  public void setGain(float g)
  {
    if (fadedSong != null)
    {
      fadedSong.adjustGain(musicGain, g);
    }
    if (currentSong != null)
    {
      currentSong.adjustGain(musicGain, g);
    }
    musicGain = g;
  }

  class SpellAttackEffect
  {
    /* if true, then the effect applies to the spell's target, if false then the effect applies to the owner */
    boolean target;

    /* describes the effect */
    String effect;

    /* a value to determine what the specific effect is */
    int type;

    /* how long the effect lasts */
    int duration;

    /* the strength of the effect */
    float amount;

    /* the probability that the casting of spell will cause the effect */
    float effectProbability;

    /* an chance between 0 and 1 that each creature affected by the spell gets affected */
    float affectProbability;

    SpellAttackEffect(boolean tar, String ef, int t, int d, float a, float ep, float ap)
    {
      target = tar;
      effect = ef;
      type = t;
      duration = d;
      amount = a;
      effectProbability = ep;
      affectProbability = ap;
    }

    public boolean getTarget()
    {
      return target;
    }

    public String getEffect()
    {
      return effect;
    }

    public int getType()
    {
      return type;
    }

    public int getDuration()
    {
      return duration;
    }

    public float getAmount()
    {
      return amount;
    }

    public float getEffectProbability()
    {
      return effectProbability;
    }

    public float getAffectProbability()
    {
      return affectProbability;
    }
  }
  
    /* gets a spell from a string holding its number */
  public Spell getSpell(String number)
  {
    Spell spell = null;
    // iterates through the spells list
    for (int i=0; i<spells.size(); i++)
    {
      // checks id the spell has a matching spellNumber to the number String and assigns it to spell
      if (spells.get(i).spellIsRight(number))
      {
        spell = spells.get(i);
        if(spell.isLocked())
          spell = null;
        return spell;
      }
    }
    //returns the resulting spell which will be null if no matching spell was found
    return spell;
  }

  /* gets a spell from a string holding its name */
  public Spell getSpellWithName(String name)
  {
    // iterates through the spells list
    for (int i=0; i<spells.size(); i++)
    {
      // checks if the spell has a name matching the name String and returns it
      if (spells.get(i).getSpellName().equals(name))
      {
        return spells.get(i);
      }
    }
    //returns null if no matching spell was found
    return null;
  }

  /* gets the spell with the specified spellNumber within the specified school
   * or returns null if no such spell exists */
  public Spell getSpellInStructure(int type, String number, boolean unlocked)
  {
    // if the type is valid
    if(type>=0 && type<9)
    {
      // the resulting spell
      Spell s = null;
      // the spellTree node containing the part of the spell tree featuring only spells of the specified type
      Node n = spellStructure.getSchool(type);
      // if the node is not null, find the Spell in the tree matching the spellNumber
      if(n!=null)
      {
        s = getSpellInStructureRecursive(n, number, unlocked);
      }
      // if the spell should be unlocked and it is locked, return null, thus indicating that there is no such unlocked spell to return
      if(s!=null && unlocked && s.isLocked())
        s = null;
      return s;
    }
    // the specified type is not valid, return null, indicating no such spell exists under that type
    else
    { return null; }
  }
  
  /* a recursive helper method that searches the spell tree for the Spell with the specified spellNumber */
  public Spell getSpellInStructureRecursive(Node n, String number, boolean unlocked)
  {
    Spell s = n.getSpell();
    if(!unlocked || (unlocked && !s.isLocked()))
    {
      if(s.getSpellNumber().equals(number))
      {
        return s;
      }
      else
      {
        for(Node nn : n.getChildren())
        {
          s = getSpellInStructureRecursive(nn, number, unlocked);
          if(s != null)
          {
            return s;
          }
        }
      }
      return null;
    }
    else
    {
      return null;
    }
  }
  
  public void saveSpells()
  {
    String[] newLines = new String[spells.size()];
    for(int i=0 ; i<newLines.length ; i++)
    {
      if(spells.get(i).isLocked())
      {
        newLines[i]="true";
      }
      else
      {
        newLines[i]="false";
      }
    }
    saveStrings("data/saved_files/spells_data.txt", newLines);
  }
  
  public void loadSpells()
  {
    String[] newLines = loadStrings("data/saved_files/spells_data.txt");
    for(int i=0 ; i<newLines.length ; i++)
    {
      if(newLines[i].equals("false"))
      {
        spells.get(i).unlock();
      }
    }
  }

  class SpellBook
    extends State
  {

    ArrayList<Spell> spellbookSpells = new ArrayList(); // a list of all of the unlocked spells shown in the book

    ArrayList<SpellPage> pages = new ArrayList(); // the pages representing the spells within the book

    final int maxPageSize = 20; // the maximum number of spells that should appear on a single page

    int pageTracker = 0; // the index premsenting which page is currently being viewed

    RectButton[] spellPageButtons = new RectButton[8]; // the buttons on the page itsself

    RectButton backButton;

    PImage pageImage;

    SpellBook()
    {
      pageImage = loadImage("spellBook_page.png");

      // generates a list of all of the unlocked spells in the game sorted by school
      for (int i=0; i<9; i++)
      {
        addFromSchool(spellStructure.getSchool(i));
      }

      sortSpells();

      // creates the invisible buttons on the page
      spellPageButtons[0] = new InvisibleButton("<<", 125, 510, null, 35, 15, 12);
      spellPageButtons[1] = new InvisibleButton("<", 195, 510, null, 20, 15, 12);
      spellPageButtons[2] = new InvisibleButton(">", 313, 510, null, 20, 15, 12);
      spellPageButtons[3] = new InvisibleButton(">>", 368, 510, null, 35, 15, 12);
      spellPageButtons[4] = new InvisibleButton("< back", 10, 10, null, 40, 15, 15);
      spellPageButtons[5] = new InvisibleButton("type", 40, 50, null, 60, 25, 15);
      spellPageButtons[6] = new InvisibleButton("tier", 234, 50, null, 60, 25, 15);
      spellPageButtons[7] = new InvisibleButton("attack", 428, 50, null, 60, 25, 15);

      fill(0);
      centerText("page "+pageTracker, width/2, 500);
    }

    /* adds the spells from a specific school to a list of spell excluding the spells that are locked */
    public void addFromSchool(Node n)
    {
      // it the spell is not locked, adds the spell to the spellbookSpells list
      if (!n.getSpell().isLocked() && !inSpellbookSpells(n.getSpell()))
      {
        spellbookSpells.add(n.getSpell());
        // loops through all of the spell's children and adds them as well
        for (Node c : n.getChildren ())
        {
          addFromSchool(c);
        }
      }
    }

    /* returns true if a spell is contained within the spellbookSpells list */
    public boolean inSpellbookSpells(Spell s)
    {
      for (Spell spell : spellbookSpells)
      {
        if (spell == s)
        {
          return true;
        }
      }
      return false;
    }

    // draws the state
    public void drawState()
    {
      // draws the bookpage
      image(pageImage, 0, 0);

      // draws the content of the current page
      pages.get(pageTracker).drawPage();

      // draws the buttons
      fill(0, 50);
      for (RectButton b : spellPageButtons)
      {
        b.drawButton();
      }
      fill(0, 150);
      setTextSize(20);
      centerText("#" + str(pageTracker+1), widthValue/2, heightValue - 15);
      fill(0);
    }

    // updates input
    public void updateState()
    {
      pages.get(pageTracker).updatePage();
      if (input[5] && !menuKeysTriggers[5])
      {
        menuKeysTriggers[5] = true;
        // moves to the next page if it not beyond the bounds of the size of the pages array list
        if (pageTracker < pages.size()-1)
        {
          pageTracker++;
        }
      }
      if (input[3] && !menuKeysTriggers[3])
      {
        menuKeysTriggers[3] = true;
        // moves to the previous page if it not already the first page
        if (pageTracker > 0)
        {
          pageTracker--;
        }
      }
      if (input[1] && !menuKeysTriggers[1])
      {
        menuKeysTriggers[1] = true;
        stateStack.pop();
      }

      // checks for clicked page buttons
      for (int i = 0; i < spellPageButtons.length; i++)
      {
        if (spellPageButtons[i].checkClicked() || (spellPageButtons[i].checkOver() && input[0] && !menuKeysTriggers[0]))
        {
          // if the mousePressed input variable has not already been triggered, set it to true, 
          //  this prevents the procedure from being repeated multiple times every time the program runs through its draw function
          if (input[0] && !menuKeysTriggers[0])
          {
            menuKeysTriggers[0] = true;
          }

          // calls a certain procedure depending on which button was clicked by testing the number of the button against the index of the button it represents
          if (i==0) // moves to the first page
          {
            pageTracker = 0;
          } else if (i==1) // moves back by one page if it possible
          {
            if (pageTracker > 0)
            {
              pageTracker--;
            }
          } else if (i==2) // moves forward by one page if it is possible
          {
            if (pageTracker < pages.size()-1)
            {
              pageTracker++;
            }
          } else if (i==3) // moves to the last page
          {
            pageTracker = pages.size()-1;
          } else if (i==4) // returns to the previous state
          {
            stateStack.pop();
          } else if ((i==5 && !spellSortingMethod.equals("type")) ||
            (i==6 && !spellSortingMethod.equals("tier")) ||
              (i==7 && !spellSortingMethod.equals("attack")))
          {
            pageTracker = 0;
            sortSpells(i-5);
          }
        }
      }
      if (input[0] && !menuKeysTriggers[0])
      {
        menuKeysTriggers[0] = true;
      }
    }

    /* sorts the spells by a method represented by an int value */
    public void sortSpells(int method)
    {
      if (method == 0)
      {
        spellSortingMethod = "type";
      } else if (method == 1)
      {
        spellSortingMethod = "tier";
      } else if (method == 2)
      {
        spellSortingMethod = "attack";
      }
      sortSpells();
    }

    /* sorts the spells into pages by the current sorting method */
    public void sortSpells()
    {
      pages = new ArrayList();

      // if there are no spells in the spell book, then there is nothing to sort
      if (spellbookSpells.size ()>0)
      {
        // tracks the current value being checked for the next page
        int valueTracker=0;
        String header="";

        // sets the header and the valueTracker perperly depening on the method of sorting
        if (spellSortingMethod.equals("type"))
        {
          valueTracker = spellbookSpells.get(0).getSpellTypes()[0];
          header = "Type: " + element(spellbookSpells.get(0).getSpellTypes()[0]);
        } else if (spellSortingMethod.equals("tier"))
        {
          valueTracker = 0;
          header = "Tier: " + valueTracker;
        } else if (spellSortingMethod.equals("attack"))
        {
          valueTracker = 0;
          header = "Attack: " + valueTracker + " - " + str(valueTracker+10);
        }

        // if sorting by type, then sort the spells into sections for each type
        if (spellSortingMethod.equals("type"))
        {
          ArrayList<ArrayList<Spell>> spellbookSpellsSectioned = new ArrayList();
          // rifles throught the different types
          for (int i = 0; i < 9; i++)
          {
            header = "Type: " + element(i);

            // adds a new array of spells for the new type
            spellbookSpellsSectioned.add(new ArrayList<Spell>());
            // add all the spells with the current type to this array list
            for (Spell s : spellbookSpells)
            {
              for (int t : s.getSpellTypes ())
              {
                if (t == i)
                {
                  spellbookSpellsSectioned.get(spellbookSpellsSectioned.size()-1).add(s);
                }
              }
            }

            // sorts the type array list
            Collections.sort(spellbookSpellsSectioned.get(spellbookSpellsSectioned.size()-1));

            // adds the page for the section
            addPage(spellbookSpellsSectioned.get(spellbookSpellsSectioned.size()-1), header);
          }
        }
        // it not sorting by type, sort by the other methods
        else
        {
          Collections.sort(spellbookSpells);

          // if sorting by tier, create the valueTracker and header for the tier
          if (spellSortingMethod.equals("tier"))
          {
            valueTracker = spellbookSpells.get(0).getSpellTier();
            header = "Tier: " + valueTracker;
          } else if (spellSortingMethod.equals("attack"))
          {
            valueTracker = spellbookSpells.get(0).getSpellAttack()/10*10;
            header = "Attack: " + valueTracker + " - " + str(valueTracker+10);
          }

          // creates a new array to hold all of the spells on each page
          ArrayList<Spell> spellbookSpellsSectioned = new ArrayList();
          for (Spell s : spellbookSpells)
          {
            // if the current spell is of a different tier than the previous one, or it has a value too great to fit with in its attack range
            //  then create an enw page
            if (spellSortingMethod.equals("tier") && s.getSpellTier() != valueTracker)
            {
              addPage(spellbookSpellsSectioned, header);
              // clears the array list so that it can begin holding the spells for the next page
              spellbookSpellsSectioned = new ArrayList();
              header = "Tier: " + s.getSpellTier();
              valueTracker = s.getSpellTier();
            } else if (spellSortingMethod.equals("attack") && s.getSpellAttack() > valueTracker + 10)
            {
              addPage(spellbookSpellsSectioned, header);
              spellbookSpellsSectioned = new ArrayList();
              valueTracker = s.getSpellAttack()/10 * 10; // gets the attack rounded down to the nearest 10th
              header = "Attack: " + valueTracker + " - " + str(valueTracker+10);
            }
            // adds the spell to the array for the page
            spellbookSpellsSectioned.add(s);
          }
          // if there are any spells left, add a final page containing them all
          if (spellbookSpellsSectioned.size ()>0)
          {
            addPage(spellbookSpellsSectioned, header);
          }
        }
      }
    }

    /* creates a page and a header give a list of spells */
    public void addPage(ArrayList<Spell> s, String header)
    {
      // if there are more spells than can fit on one page, creates extra pages
      if (s.size() > maxPageSize)
      {
        ArrayList<Spell> temp = new ArrayList();
        while (s.size () > 0)
        {
          temp.add(s.get(0));
          s.remove(0);
          // if the tempoarary array list has reached the size for a page begins a new page
          if (temp.size() == maxPageSize)
          {
            pages.add(new SpellPage(temp, header));
            temp = new ArrayList();
          }
        }
        // if there are any spells left, create ant final page with them
        if (temp.size() > 0)
        {
          pages.add(new SpellPage(temp, header));
          temp = new ArrayList();
        }
      } else
      {
        pages.add(new SpellPage(s, header));
      }
    }
    
    /* recieves a message - used to communicate between states */
    public boolean message(String m)
    {
      // there is a signal from the view spell page to move to the next spell
      if(m.equals("view next"))
      {
        // reference the current page
        SpellPage p = pages.get(pageTracker);
        // the next page that holds a spell; a type with no spells has an empty page
        int nextPage = pageTracker+1;
        while(nextPage < pages.size() && pages.get(nextPage).pageSpells.size() == 0) nextPage++;
        // if the next spell is part of the next page and there is a next page, move to the next page
        if(p.spellTracker == p.pageSpells.size()-1 && nextPage < pages.size())
        {
          pageTracker = nextPage;
          pages.get(pageTracker).spellTracker = 0;
        }
        //if the next spell is within the current page, move to that spell
        else if(pages.get(pageTracker).spellTracker < pages.get(pageTracker).pageSpells.size()-1)
        {
          pages.get(pageTracker).spellTracker++;
        }
        stateStack.addState(new ViewSpell(pages.get(pageTracker).pageSpells.get(pages.get(pageTracker).spellTracker))); 
      }
      // there is a signal from the view spell page to move to the previous spell
      else if(m.equals("view previous"))
      {
        // reference the current page
        SpellPage p = pages.get(pageTracker);
        int previousPage = pageTracker-1;
        while(previousPage >= 0 && pages.get(previousPage).pageSpells.size() == 0) previousPage--;
        // if the previous spell is part of the previous page and there is a previous page, move to the previous page
        if(p.spellTracker == 0 && previousPage >= 0)
        {
          pageTracker = previousPage;
          pages.get(pageTracker).spellTracker = pages.get(pageTracker).pageSpells.size()-1;
        }
        //if the previous spell is within the current page, move to that spell
        else if(pages.get(pageTracker).spellTracker > 0)
        {
          pages.get(pageTracker).spellTracker--;
        }
        stateStack.addState(new ViewSpell(pages.get(pageTracker).pageSpells.get(pages.get(pageTracker).spellTracker))); 
      }
      return true;
    }
  }

  /* represents a page in the SpellBook contains a number of spells */
  class SpellPage
  {
    ArrayList<Spell> pageSpells; // all of the spells within the pages

    String header; // the category header for the page

    ArrayList<RectButton> spellPageButtons = new ArrayList(); // all of the rune buttons for the page

    PVector runeSpacing = new PVector(10, 10), // the spacing in between the runes in the x and y
    runeSize = new PVector(90, 90), // the size of the runes
    runeIndent = new PVector(19, 94);

    int spellTracker = 0;

    SpellPage(ArrayList<Spell> ps, String h)
    {
      pageSpells = ps;
      header = h;

      // adds all of the spells on the page to the buttons array list
      for (int i = 0; i < pageSpells.size(); i++)
      {
        spellPageButtons.add(new RectButton(pageSpells.get(i).getSpellName(), (int)((runeSize.x+runeSpacing.x) * (i%5) + runeIndent.x), (int)((runeSize.y+runeSpacing.y) * (i/5) + runeIndent.y), 
        null, (int)runeSize.x, (int)runeSize.y, 10));
      }
    }

    // draws the page to the screen
    public void drawPage()
    {
      fill(0);
      centerText(header, widthValue / 2, 20);
      fill(50, 200);
      stroke(50, 200);
      strokeWeight(2);
      ellipseMode(CENTER);
      // draws each rune on the page one by one
      for (int i=0; i<pageSpells.size(); i++)
      {
        // gets the types of the spell at the index and sends it to the drawRune function along with
        //  the spell number to be drawn in the center of the rune
        drawRune(pageSpells.get(i).getSpellTypes(), pageSpells.get(i).getSpellNumber(), 
        new PVector((runeSize.x+runeSpacing.x) * (i%5) + runeIndent.x, (runeSize.y+runeSpacing.y) * (i/5) + runeIndent.y), 
        new PVector(runeSize.x, runeSize.y));
      }

      fill(0);
      stroke(0);
      strokeWeight(1);
      for (int i = 0; i < pageSpells.size(); i++)
      {
        if (spellPageButtons.get(i).checkOver())
        {
          pageSpells.get(i).spellPreview();
        }
      }
    }

    /* updates the page */
    public void updatePage()
    {
      // checks for clicked spell buttons
      for (int i = 0; i < pageSpells.size(); i++)
      {
        if (spellPageButtons.get(i).checkClicked() || (spellPageButtons.get(i).checkOver() && input[0] && !menuKeysTriggers[0]))
        {
          if (input[0] && !menuKeysTriggers[0])
          {
            menuKeysTriggers[0] = true;
          }
          stateStack.addState(new ViewSpell(pageSpells.get(i)));
          spellTracker = i;
        }
      }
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
        if (input[0] && ! menuKeysTriggers[0]) menuKeysTriggers[0] = true;
        stateStack.pop();
        stateStack.message("view next");
      }
      if (backward.checkClicked() || backward.checkOver() && input[0] && ! menuKeysTriggers[0]) {
        if (input[0] && ! menuKeysTriggers[0]) menuKeysTriggers[0] = true;
        stateStack.pop();
        stateStack.message("view previous");
      }
      if (back.checkClicked()) stateStack.pop();
      if (input[0] && !menuKeysTriggers[0]) {
        menuKeysTriggers[0] = true;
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
        ax = (int) buttons[edges.get(i).value() / 10].getPos().x;
        ay = (int) buttons[edges.get(i).value() / 10].getPos().y;
        bx = (int) buttons[edges.get(i).value() % 10].getPos().x;
        by = (int) buttons[edges.get(i).value() % 10].getPos().y;
        line(ax, ay, bx, by);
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
          line(ax + (bx-ax)*(j-1)/segments + oldRandX, ay + (by-ay)*(j-1)/segments + oldRandY, ax + (bx-ax)*(j)/segments + randX, ay + (by-ay)*(j)/segments + randY);
          oldRandX = randX;
          oldRandY = randY;
        }
        line(ax + (bx-ax)*(segments-1)/segments + randX, ay + (by-ay)*(segments-1)/segments + randY, bx, by);
      }
    }
    if (old != null) {
      ax = (int) buttons[old].getPos().x;
      ay = (int) buttons[old].getPos().y;
      line(ax, ay, mouse.x, mouse.y);
      float dist = buttons[1].getPos().x - buttons[0].getPos().x;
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
      ax = (int) buttons[parseInt(str(spell.number.charAt(2*i)))].getPos().x;
      ay = (int) buttons[parseInt(str(spell.number.charAt(2*i)))].getPos().y;
      bx = (int) buttons[parseInt(str(spell.number.charAt(2*i+1)))].getPos().x;
      by = (int) buttons[parseInt(str(spell.number.charAt(2*i+1)))].getPos().y;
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

  public String cleanReadSpell(ArrayList<Edge> e) {
    printSpell(e);
    for (int i = 0; i < e.size(); i++) {
      if (e.get(i).isSame() && e.size() > 1) {
        e.remove(i);
        i--;
      }
    }
    // straight edges passing through a middle node are split into their two halves
    for (int i = e.size() - 1; i >= 0; i--) {
      // The values assume a 3x3 grid numbered row by row: 2 is 0-2 through 1, 35 and 68 are the
      // other rows, 6, 17 and 28 are columns, 8 and 26 are diagonals through 4. The loop walks
      // from the end, so a removal moves only edges already read, and the replacement halves,
      // appended behind it, never match these values.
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
        top.resume();
        return s;
      }
    }

    public void pop(State s) {
      if (s != null) {
        if (s == top) pop();
      }
    }

    public void popSecond() {
      State s = pop();
      pop();
      addState(s);
    }

    public boolean message(String m) {
      return top.message(m);
    }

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
      // from the end, since a display that expires removes itself
      for (int i = displays.size()-1;i >= 0;i--) {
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

      public void updateDisplay() {
        duration--;
        if (duration <= 0) deleteDisplay(this);
      }

      public void drawDisplay() {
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
    String lines[] = loadStrings("spells.txt");
    int spellLine = 0;
    spellLine = skipSpaces(spellLine, lines);
    while (! lines[spellLine ].equals("<END>")) {
      String name = lines[spellLine];
      String schoolBase = lines[spellLine + 1];
      String[] schoolBaseParts = schoolBase.split(", ");
      String school = schoolBaseParts[0];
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
      if (branchType == 1) {
        spellStructure.addSpell(newSpell, position);
      }
      if (branchType == 2) {
        spellStructure.addSpell(newSpell, parseInt(parts[1]), position);
      }
      if (branchType == 3) {
        spellStructure.addSpell(newSpell, parseInt(parts[1]), parseInt(parts[2]), position);
      }
      if (branchType == 4) {
        spellStructure.addSpell(newSpell, parseInt(parts[1]), parseInt(parts[2]), parseInt(parts[3]), position);
      }
      if (branchType == 5) {
        spellStructure.addSpell2(newSpell, parseInt(parts[1]), parseInt(parts[2]), parseInt(parts[3]), position);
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
    spellStructure.unlockFirstRow();
  }





  public void keyPressed() {
    for (int i =0; i < keys.length; i++) {
      if (key == keys[i].lowerLetter || key == keys[i].upperLetter || keyCode == keys[i].code) {
        input[i] = true;
        break;
      }
    }
    if (key == 'p' && !fullPress) {
      thread("switchFullScreen");
      fullPress = true;
    }
    if (key == ESC) {
      key = 0;
      if (!(stateStack.peek() instanceof Quit))
        stateStack.addState(new Quit());
    }
  }



  public void keyReleased() {
    press = false;
    for (int i = 0; i < keys.length; i++) {
      if (key==keys[i].lowerLetter||key==keys[i].upperLetter||keyCode==keys[i].code) {
        input[i] = false;
        menuKeysTriggers[i] = false;
        break;
      }
    }
    kpress = false;
    if (key==BACKSPACE) {
      bpress = false;
    }
    if (key==' ') {
      spress = false;
    }
    if (key==ENTER) {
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
    int mode = 2*PApplet.parseInt(space) + PApplet.parseInt(enter);
    if (s==null) {
      s = "";
    }
    if (keyPressed) {
      // One character is removed per press. bpress stays set until keyReleased clears it. On an
      // empty string, backspace falls through to the branch below, where every mode's filter
      // rejects BACKSPACE.
      if (key==BACKSPACE&&s.length()>0) {
        if (!bpress) {
          bpress = true;
          s = s.substring(0, s.length()-1);
        }
      } else if (limit==0||(limit!=0&&s.length()<limit)) {
        if (mode==0) { //No Space or Enter
          if ( ((keyCode==0)&&!(key==BACKSPACE||key==TAB||key==ENTER||key==' '||key==RETURN||key==ESC||key==DELETE||key==SHIFT))) {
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
        } else if (mode==1) { //No Space
          if ( ((keyCode==0)&&!(key==BACKSPACE||key==TAB||key==' '||
            key==ESC||key==DELETE||key==SHIFT))||(key==RETURN||key==ENTER)) {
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
          if ( ((keyCode==0)&&!(key==BACKSPACE||key==TAB||key==ENTER||key==RETURN||
            key==ESC||key==DELETE||key==SHIFT))) {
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
          if ( ((keyCode==0)&&!(key==BACKSPACE||key==TAB||
            key==ESC||key==DELETE||key==SHIFT))||(key==RETURN||key==ENTER)) {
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
        text(text.charAt(i), pos.x+ textWidth(text.substring(0, i)) - PApplet.parseInt(centre)*textWidth(text)/2 + PApplet.parseInt(random(2*rad)) - rad, pos.y + PApplet.parseInt(random(2*rad)) - rad);
      }
    }
  }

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


  public void setTextSize(float size) {
    setTextSize(PApplet.parseInt(size));
  }

  public void setTextSize(int size) {
    textFont(fonts[size]);
    textSize(sizes[size]);
  }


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
    String[] info = s.split("");
    for (String p : info) {
      if (!p.equals(" ")) {
        return false;
      }
    }
    return true;
  }

  public String[] stringToLines(String s, float max) {
    StringList liness = new StringList();
    liness.append(s);
    int tracker;
    for (int i=0; i<liness.size (); i++) {
      if (textWidth(liness.get(i))>max) {
        tracker = 1;
        while (textWidth(liness.get(i).substring(0, tracker))<=max) {
          tracker++;
        }
        // split at the last space that still fits
        String temp = liness.get(i).substring(0, tracker);
        for (int j=tracker-1; j>0; j--) {
          if (temp.charAt(j)==' ') {
            liness.append(liness.get(i).substring(0, j));
            liness.append(liness.get(i).substring(j+1));
            liness.remove(liness.size()-3); 
            break;
          }
        }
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
      if (findBooliale(object).getBooliale()==value) {
        return true;
      }
    } else if (type.equals("character")) {
      if (findBooliale(object).getBooliale()==value) {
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
    float h = 35+20*lines.length;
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
    ellipseMode(CENTER);
    PVector mult1;
    PVector mult2;
    int a; 
    int b;
    for (int i=0; i<school.length; i++) {
      ellipse(pos.x+(1+school[i]%3)*size.x/4, pos.y+(1+school[i]/3)*size.y/4, size.x/8, size.y/8);
    }
    for (int i=0; i<number.length (); i+=2) {
      a = Integer.parseInt(number.substring(i, i+1));
      b = Integer.parseInt(number.substring(i+1, i+2));
      mult1 = new PVector(1 + a%3, 1+a/3);
      mult2 = new PVector(1 + b%3, 1+b/3);
      line(pos.x + mult1.x * size.x / 4, pos.y + mult1.y * size.y / 4, pos.x + mult2.x * size.x / 4, pos.y + mult2.y * size.y / 4);
    }
  }

  ////////////////////////////////
  ///boolean-like plot devices///
  ////////////////////////////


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
    String[] lines = loadStrings("booliales.txt");

    println(lines[0]);
    println(lines[1]);

    for (int i=0; i<lines.length; i++) {
      println(lines[i]);
    }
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
    saveStrings("data/saved_files/booliales_data.txt", newLines);
  }

  public void loadBooliales() {
    String [] lines;
    lines = loadStrings("data/saved_files/booliales_data.txt");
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
      delay = PApplet.parseInt(1.5f*frameRateValue);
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
      s = "0" + str(e);
    } else {
      s = str(e);
    }
    println("ERROR : "+s);
    exit(); // Stops the program
  }

  public void settings() {  
    size(widthValue, heightValue, P2D);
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
