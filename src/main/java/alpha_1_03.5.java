import java.util.ArrayList;

import processing.core.PApplet;
import processing.core.PImage;
import processing.core.PVector;

public class alpha_1_03 extends PApplet {
  
  
  class Edge implements Comparable<Edge> {
    int low, high, value;
    
    Edge(int one, int two) {
      low = min(one, two);        //edge has that structure so that its is not noted as being differant depending on which way it is traced
      high = max(one, two);
      // Node indices are 0 to 8, single digits, so low*10+high is unique per pair; Edge(5,2) and
      // Edge(2,5) both give low 2, high 5, value 25.
      value = low*10 + high;      //used for ordering
    }
    
    public int compareTo(Edge other) {
      if(this.value<other.value) {
        return -1;
      }
      if(this.value>other.value) {
        return 1;
      }
      return 0;
    }
    
    public boolean isSame() {
      if(low == high) {
        return true;
      }
      return false;
    }
    
    public boolean equals(Edge e) {
      if(this.value == e.value) {
        return true;
      }
      return false;
    }
    
    public int value() {
      return value;
    }
  }
  
  boolean mpress = false;
  boolean release = false;
  boolean bpress = false;
  
  
  int widthValue = 528;
  int heightValue = 528;
  boolean input[] = new boolean[7];
  boolean menuKeysTriggers[] = new boolean[7];
  
  Player player;
  
  StateStack stateStack = new StateStack();
  
  
 int frameRateValue = 60;
  
  
  class SpellAttackEffect {
    boolean target; //true if the effect is applied to the party that cast it, false if it is applied to the opposite party
    String effect;
    int type;
    int duration;
    float amount;
    float effectProbability;
    float affectProbability;
    
    SpellAttackEffect(boolean targets, String effect, int type, int duration, float amount, float pChance, float affectChance) {
      this.target = targets;
      this.effect = effect;
      this.type = type;
      this.duration = duration;
      this.amount = amount;
      this.effectProbability = pChance;
      this.affectProbability = affectChance;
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
  
 class SuperFight extends State {
  ArrayList<Edge> edges = new ArrayList<Edge>();
  Integer schoolNum = null, oldNumber = null;
  Spell spell;
  String spellNumber, spellName = "unkown spell", type = "";
  boolean failedSpell = false;
  
  FightButton[] buttons;
  int buttonSize = 80;
  
  RectButton items;
  RectButton spellBook;
  
  
  ArrayList<Demon> demons = new ArrayList<Demon>();
  Demon target; //the one targeted by spells.
  ArrayList<Demon> demonsKilled = new ArrayList<Demon>();
  ArrayList<Demon> demonsSaved = new ArrayList<Demon>(); //demons not technically killed as opposed to demonsKilled
  
  PImage fightBackground;
  
  boolean start = false;
  
  
  int turnNum = 1;
  boolean turn = true;
  int turnTimeCounter = 0;
  
  ArrayList<FightState> fightStates = new ArrayList<FightState>();
  
  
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
        demons.get(0).setDisplayPos(new PVector(528/2.0f, 150));
      }
      else if (d.size()==2) {
        demons.get(0).setDisplayPos(new PVector(demons.get(1).displaySize.x/2.0f,150));
        demons.get(1).setDisplayPos(new PVector(widthValue - demons.get(1).displaySize.x/2.0f,150)); 
      }
      else if (d.size()==3) {
        demons.get(0).setDisplayPos(new PVector(demons.get(1).displaySize.x/2.0f,150));
        demons.get(1).setDisplayPos(new PVector(528/2.0f,150));
        demons.get(2).setDisplayPos(new PVector(100+demons.get(1).displaySize.x,150));
      }
      else {
        error(13);
      }
      setTarget(demons.get(0));
    }
    
    player.mana = player.manaIncrease;
    player.health = player.maxHealth;
    player.effects = new ArrayList<Effect>();
    // Resets all nine per-type boost multipliers so nothing carries over from an earlier fight.
    for (int i = 0; i<9; i++) {
      player.attackBoost[i] = 1.0f;
      player.defenceBoost[i] = 1.0f;
    }
    
    addFightState();
  }
  
  public void createButtons() {
    buttons = new FightButton[9];
    for(int i = 0; i < 3; i++) {
      for(int j = 0; j < 3; j++) {
        // Row i, column j gives index i*3+j. With size 80 the grid centres on (264, 404): button 4
        // sits there and button 0 at (184, 324).
        buttons[i*3+j] = new FightButton(buttonSize*(j-1) + widthValue/2, buttonSize*(i-1) + heightValue/2 + 140, buttonSize);
      }
    }
    items = new RectButton("", 395, 285, null, 160, 112, 1.0f);
    items.setDisplay("Items");
    spellBook = new RectButton("Spell Book", 395, 407, null, 160, 112, 1.0f);
    spellBook.setDisplay("Spell Book");
  }

  public void updateState() {
    for(Demon d : demons) {
      d.updateDemon();
    }
    
    boolean changeTarget = false;
    // Restored is checked before health, so a restored demon at 0 health counts as saved. The i--
    // keeps the index on the element that slid into the removed slot.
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
    // A removed target is replaced by the first survivor. If none survive, target keeps pointing
    // at the removed demon.
    if(changeTarget && demons.size()>0) {
      setTarget(demons.get(0));
    }
    
    

    if (start) { //there is a slight pause until the player starts the actual fight

      if (turn) { //if it is the player's turn
        for (int buttonIndex = 0; buttonIndex<9; buttonIndex++) {
          
          if (buttons[buttonIndex].checkOver()) {
            if (oldNumber!=null) {
              println("number is "+oldNumber+" "+buttonIndex);
              // The hovered button is seen every frame, so an edge is only added on moving to a
              // different button. Going back and forth adds duplicate edges to the list.
              if (oldNumber!=buttonIndex) {
                edges.add(new Edge(oldNumber, buttonIndex));
              }
              oldNumber = buttonIndex;
            }
            else if (schoolNum==null) {
              // A stroke only begins on a fresh press. Setting mpress stops a held press from
              // starting another.
              if (mousePressed&&!mpress) {
                schoolNum = buttonIndex;
                oldNumber = buttonIndex;
                mpress = true;
              }
            }
            break;
          }
        }
        
        if (release) {
          if (edges.size()==0) {
            oldNumber = null;
            schoolNum = null;
            release = false;
          }
          else {
            releaseSpell(); //this code is for when the spell is actually cast
            
            for(int i = 0; i < 9; i++) {
              buttons[i].bpress = false;
            }
            
            player.updateEffects();
            
            println("SWITCHING TO DEMON TURN");
            turn = false; //alternates between turns
            // Three seconds of frames. It is replaced by ten seconds whenever any demon remains.
            turnTimeCounter = parseInt(frameRateValue)*3;             //takes a while for the demon to act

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

              turnTimeCounter = parseInt(frameRateValue)*10;
            }
          }
        }
      }
      else {                                  //demon's turn

        // Counts down in frames. At 60 fps the attack fires at 300, five seconds into a 600-frame
        // demon turn. With no demons the counter starts at 180, so this is never reached and only
        // turn() runs.
        if (turnTimeCounter == parseInt(frameRateValue)*5) {                   //the demons attack partway through their turn
          for (Demon d : demons) {
            if (!d.freeze&&!d.paralysed) {
              println("getting attack");
              Attack attack = d.attack();
              if(attack == null) {
                error(7);
              }
              // Damage is scaled by the demon's boost for the attack type and truncated to an int.
              int amount = parseInt(attack.amount*d.attackBoost[attack.type]);
              player.getHit(attack.displayName, attack.type, amount);
              initializeEffects(attack.getAttackEffects(), d);
            }
          }
        }
        if (turnTimeCounter == 0) {
          println("HERE");
          turn(); //calls the turn function (increases turn number etc.), and then switches turns
        }
        turnTimeCounter--;
      }


      // The trigger flag stops a held key from pushing a new FightMenu every frame.
      if (input[1]&&!menuKeysTriggers[1]) {                   //determines whether the menu is to be called. This bypasses the fight and calles the menu state.
        menuKeysTriggers[1] = true;
        stateStack.addState(new FightMenu());
      }

      if (!mpress&&mousePressed) {
        for (Demon d : demons) {
          if (mouseIn(new PVector(d.displayPos.x - d.displaySize.x/2.0f,d.displayPos.y - d.displaySize.y/2.0f),d.displaySize)) {
            setTarget(d);
          }
        }
      }
    }
    else if (mousePressed) {
      // The press that starts the fight is not handled as input until the next frame.
      start = true;
    }
    if (start) {
      items.display();
      spellBook.display();
      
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
   * The target is drawn 20 px lower. The old target is moved back first, so calling this with the
   * current target leaves it where it is.
   */
  public void setTarget(Demon d) {
    if(target != null) {
      target.setDisplayPos(new PVector(target.displayPos.x, target.displayPos.y-targetIncrement));
    }
    target = d;
    target.setDisplayPos(new PVector(target.displayPos.x, target.displayPos.y+targetIncrement));
  }
  
  
  
  public void drawState() {
    image(fightBackground, 0, 0);
    for (Demon d : demons) {
      if(d != target) {
        d.drawDemon();
        d.drawHealth();
      }
    }

    // The target is drawn last so it sits on top, and only it shows its effects.
    if(target != null) {
      target.drawDemon();
      target.drawHealthAndEffects();
    }

    if (turn) {
      // In Processing, 3 is CENTER and 0 is CORNER; buttons are drawn from their centres, then the
      // mode is restored.
      ellipseMode(3);
      for (int i = 0; i < 9; i++) {
        buttons[i].drawButton();
      }
      ellipseMode(0);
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
    // At most six effects fit in the stats panel.
    for(int i = 0; i < min(player.effects.size(),6); i++) {
      Effect shown = player.effects.get(i);
      text(shown.effect + " " + shown.duration, 10, 415 + i*20);
    }
    
    fill(255,0,0);
    rect(5,348,120,10);
    fill(0,255,0);
    rect(5,348,120*player.health/player.maxHealth,10);
    
    fill(0);
    rect(5,388,120,10);
    fill(0,0,255);
    rect(5,388,120*player.mana/player.maxMana,10);
    
    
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
  

  
  public void resetSpell() {
    println("RESETTING NOW!");
    spellNumber = "";
    spellName = "";
    edges = new ArrayList<Edge>();
    schoolNum = null;
    oldNumber = null;
  }
  
  public void initializeEffects(SpellAttackEffect[] saes, Fighter caster) {
    println("initializing new effects");
    for (int i = 0; i < saes.length; i ++) {
      println("initializing effect:", saes[i].effect);
      SpellAttackEffect sae = saes[i];
      // The effect applies when the roll is at or below its probability, so 0.25 applies about a
      // quarter of the time.
      if (sae.getEffectProbability()>=random(1)) {        
        Effect effect = new Effect(sae.getEffect(), sae.getType(), sae.getDuration(), sae.getAmount(), sae.getEffectProbability());
        if (effect.getEffect().equals("rewind")) {
          println("rewinding time: "+effect.getAmount());
          // The clamped index is the fightStates slot. Slot k holds turn k+1, so at turnNum 5 an
          // amount of 2 loads slot 2, which is turn 3.
          load(max(0,turnNum-parseInt(effect.getAmount()+1)));
        }
        else if (((sae.getTarget()&&caster==player)||(!sae.getTarget()&&caster!=player))) {
          player.effects.add(effect);
          player.initializeEffect(effect);
        }
        else {
          if(target != null) {
            if((!sae.getTarget()&&caster==player)) {
              target.effects.add(effect);
              target.initializeEffect(effect);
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
  
  public void load(int t) {
    println("rewinding to turn: "+str(t+1));
    println(t, fightStates.size());
    if (t<0||t>=fightStates.size()) {
      return;
    }
    println("attempting load");
    fightStates.get(t).load();
    // Later snapshots are discarded, so play continues from the loaded turn.
    while(t+1<fightStates.size()) {
      fightStates.remove(fightStates.size()-1);
    }
    println("remaining fightStates:", fightStates.size());
  }
  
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
    
    public void load() {
      println("loading");
      turnNum = turnNumber;
      // The snapshot is copied again, so the same FightState can be loaded more than once.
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
      // also falls back to the first demon.
      if(targetDemon<demons.size()) {
        target = demons.get(targetDemon);
      }
      else {
        target = demons.get(0);
      }
    }
    
  }
  
  
  public void turn() {
    turnNum++;
    // A frozen or paralysed player still has effects ticked but loses the turn. The demons get
    // another 10-second turn.
    if(player.freeze || player.paralysed) {
      player.updateEffects();
    }
    if(!player.freeze && !player.paralysed) {
      turn = true;
    }
    else {
      turnTimeCounter = parseInt(frameRateValue)*10;
    }
    player.addMana(player.manaIncrease);
    for(Demon d : demons) {
      d.updateEffects();
    }
    
    // Saved after turnNum is incremented, so slot k always holds turn k+1. Slot 0 is added during
    // setup.
    addFightState();
  }
  
  public void fightEnd() {
    // Killed demons give full exp and half as money; saved ones give half exp and a quarter as
    // money. With exp 10 that is 10/5 and 5/2.
    for (Demon d :demonsKilled) {
      player.addExp(d.exp);
      player.money += parseInt(d.exp/2);
    }
    for (Demon d :demonsSaved) {
      player.addExp(parseInt(d.exp/2));
      player.money += parseInt(d.exp/4);
    }
    stateStack.pop();
  }
  
  
  public void releaseSpell() {
    release = false;
    spell = null;
    println("THOU HAST BEEN RELEASED...");
    println(spellNumber);
    spellNumber = (String)cleanReadSpell(edges); //sets spellNumber to the set of edges that has been produced by the nodes
    println(spellNumber);
    println("School number: "+schoolNum);
    spell = getSpellInStructure(parseInt(schoolNum.intValue()), spellNumber, true); //connects to spell manager, and determines the spell that has been cast
    // A spell that is not recognised and one the player cannot afford both fail. The stroke is
    // reset either way.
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
      target.getHit(attackValue, (String)s.getSpellName());                 //calls getHit on the target demon
    }
    initializeEffects(spell.getSpellEffects(), player);
    // Mana is taken after the hit and the effects are applied.
    player.addMana(-s.getSpellCost());
  }
  
  
}
  
  

}
