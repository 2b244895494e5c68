import java.util.ArrayList;
import java.util.Iterator;

import processing.core.PApplet;
import processing.core.PImage;
import processing.core.PVector;
import processing.data.FloatList;

public class alpha_1_03 extends PApplet {

  ArrayList<Demon> demonList = new ArrayList();

  StateStack stateStack = new StateStack();

  /**
   * A fighter loaded from demons.txt, with a sprite animation, a stun image, weighted attacks and
   * health that restore can raise to twice the maximum.
   */
  class Demon extends Fighter {

    int[] types;
    String element;
    String displayName;
    String baseName;

    int id;

    boolean doesAttack = true;

    boolean restored = false;

    ArrayList<Attack> attacks = new ArrayList<Attack>();
    FloatList attackProb = new FloatList();

    PVector displayPos = new PVector(0, 0);
    PVector displaySize = new PVector(0, 0);

    PImage[] sprite = new PImage[3];
    int counter = 0;
    int spriteCounter = 0;

    PImage stun;

    boolean hit = false;
    int hitCounter = 0;


    Demon(String n, int hp, int[] t, String e, int ct) {
      super();

      baseName = n;

      // A base name "A, B" gives displayName "A" and name "A B". getDemon looks demons up by name.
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

      // Spaces in the display name become underscores in the image folder and file names, so "Big
      // Imp" loads demons/Big_Imp/Big_Imp_1.png.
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

      // The sprite is drawn at twice the size of the first frame.
      displaySize = new PVector(sprite[0].width*2, sprite[0].height*2);
    }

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

      // The text block is shifted right by a random amount within the room left by its widest
      // line, and down by up to 25 pixels.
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

    public void drawDemon() {
      counter++;
      // The frame advances every 25 calls, and spriteCounter runs through 0 to 3.
      if (counter==25) {
        spriteCounter++;
        if (spriteCounter==4) {
          spriteCounter = 0;
        }
        counter = 0;
      }

      // A defeated demon keeps showing the stun image.
      if (hit || health<=0) {
        demonHit();
      } else {
        demonDraw();
      }
    }
    public void updateDemon() {
    }

    public void addAttack(Attack a, float prob) {
      if (a==null) println("input attack is null");
      attacks.add(a);
      attackProb.append(prob);
      println("attackProb: "+attackProb);
    }


    // picks an attack at random, weighted by its probability
    public Attack attack() {
      float totalProb = 0;
      for (float a : attackProb) {
        totalProb += a;
      }
      // With whole-number weights 30 and 70, chosen is 0 to 99. The first attack is picked when
      // chosen is below 30, otherwise the second.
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

      // This is reached only when no running sum exceeds chosen, for example with no attacks or
      // all weights 0. It calls error(2) and returns null.
      println();
      println(attacks.size(), attackProb.size());
      println(totalProb, attackProb, chosen, counter);
      error(2);
      return null;
    }


    public void demonDraw() {
      // Frame 3 reuses sprite 1, so the animation goes 0, 1, 2, 1.
      if (spriteCounter==3) {
        image(sprite[1], displayPos.x-displaySize.x/2, displayPos.y-displaySize.y/2, displaySize.x, displaySize.y);
      } else
        image(sprite[spriteCounter], displayPos.x-displaySize.x/2, displayPos.y-displaySize.y/2, displaySize.x, displaySize.y);
    }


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
    public void drawHealthAndEffects() {
      //draw health
      setTextSize(20);
      int nameWidth = PApplet.parseInt(textWidth(displayName));
      setTextSize(17);
      int barWidth = 105+PApplet.parseInt(textWidth(str(health)+"/"+str(maxHealth)));

      int boxWidth = max(nameWidth, barWidth);
      // Each effect adds a 17-pixel row and raises the name by the same amount.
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

    public void getHit(int damage, String spellName) {
      println("getting hit, damage is "+damage);
      Spell s = getSpellWithName(spellName);
      int[] spellTypes = s.getSpellTypes();
      boolean healing = false;
      for (int i=0; i<spellTypes.length; i++) {
        // Sharing any type with the spell turns the hit into healing.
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
        // The stun image shows until hitCounter counts down from 30 to 0, for 31 frames.
        hitCounter = 30;
      }
    }


    // health can be restored up to twice its maximum
    public void restore(int restore, String spellName) {
      println("restoring", spellName);
      println("health is:", health);
      // Healing is capped at twice the maximum. With max 100 and health 180, a restore of 50 adds
      // only 20.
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
     * Only sets the flag. Health is unchanged.
     */
    public void restore() {
      restored = true;
    }

    public void burn(int damage) {

      println("burn damage is "+damage);

      // Type 6 demons are healed by burn. A type 6 shield blocks burn damage, and otherwise type 6
      // defence divides it.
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


    public void demonHit() {

      int randomX = PApplet.parseInt(random(-1, 1));
      int randomY = PApplet.parseInt(random(-1, 1));

      image(stun, displayPos.x-displaySize.x/2+randomX, displayPos.y-displaySize.y/2+randomY, displaySize.x, displaySize.y);

      if (hitCounter==0) {
        hit = false;
      }
      hitCounter--;
    }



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
      // An effect with no duration is applied by super once and then removed at once.
      if (e.duration<=0) {
        removeEffect(e);
      }
    }

    public void removeEffect(Effect e) {

      println();
      println();
      println("remove effect", e.effect, "from demon");
      println();
      println();

      super.removeEffect(e);
      // Also drops e from this demon's own effects list after super has handled it.
      this.effects.remove(e);
    }


    /**
     * The constructor reloads the images. The attack lists, the boost and shield arrays and types
     * are shared with the original. Effects and positions are copied one by one. hit, hitCounter
     * and restored start fresh.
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

  public Demon getDemon(String s) {
    // This turns "A, B" into "A B" to match Demon.name. It returns the listed instance itself, or
    // null if none matches.
    String[] parts = s.split(", ");
    if (parts.length==2)
      s  = parts[0]+" "+parts[1];
    for (Demon d : demonList) {
      if (d.name.equals(s))
        return d;
    }
    return null;
  }

  public void setupDemons() {

    // Each entry is a name, hp, "element, type, ..." and cast time, then "attack, weight" lines up
    // to "end". The list stops at "<END>".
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
      // The loop's i++ steps past the "end" line.
      i++;
      i = skipSpaces(i, lines);

      //attacks
      while (!lines[i].equals("end")) {
        s = lines[i].split(", ");
        Attack a = getAttack(s[0]);
        d.addAttack(a, PApplet.parseFloat(s[1]));
        i++;
        i = skipSpaces(i, lines);
      }
    }
  }
  class Effect {

    String effect;
    int type;
    int duration;
    float amount;
    float probability = 1;
    float other = 0;
    PImage image;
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
  public boolean sameEffects(ArrayList<Effect> effects, Effect e) {
    for (Effect other : effects) {
      // The effect itself is skipped. Shields count as the same only when their types match as
      // well.
      if (other!=e&&other.effect.equals(e.effect)) {
        if ((e.effect.equals("shield"))) {
          if (e.type==other.type) {
            return true;
          }
        } else
          return true;
      }
    }
    return false;
  }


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
}
