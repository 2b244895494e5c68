import java.util.ArrayList;

import processing.core.PApplet;
import processing.core.PImage;
import processing.core.PVector;

public class alpha_1_03 extends PApplet {


	int widthValue = 528;
	int heightValue = 528;
	boolean[] input = new boolean[7];
	boolean[] menuKeysTriggers = new boolean[7];
	Player player;
	StateStack stateStack = new StateStack();

	class Cutscene extends State{
		String[] lines;
		int cutsceneLine = 0;
		boolean screen = false;
		int s;
		boolean moveOn = true;
		boolean showTextbox = false;
		ArrayList<String> textLines;
		String lineA = "";
		String lineB = "";
		String lineC = "";
		String speakerName;
		PImage speakerFace;
		boolean lineFinishedA = false;
		boolean lineFinishedB = false;
		boolean lineFinishedC = false;
		String displayLine = "";
		int textSpeed = 3;
		int textSpeedCounter = 0;
		Cutscene(String fileName){
			// ".txt" is appended, so the name is given without an extension.
			this.lines = loadStrings(fileName + ".txt");

		}

		Cutscene(String[] newLines){
			this.lines = newLines;

		}


		public void updateState(){
			// Script commands are parsed only on frames where moveOn is set. On other frames the
			// textbox animates.
			if(moveOn){
				moveOn = false;
				skipSpaces(cutsceneLine, lines);
				if(lines[cutsceneLine].equals("<END>")){
					stateStack.pop(this);
					return;
				}
				else if(lines[cutsceneLine].equals("text")){
					showTextbox = true;
					textLines = new ArrayList<String>();
					skipSpaces(++cutsceneLine, lines);

					//Get the face for the textbox
					if(lines[cutsceneLine].equals("null")){
						speakerName = "";
						speakerFace = null;
					}
					else{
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

					skipSpaces(++cutsceneLine, lines);

					showTextbox = true;
					lineA = "";
					lineB = "";
					lineC = "";
					lineFinishedA = false;
					lineFinishedB = false;
					lineFinishedC = false;
					// Every line up to "end" becomes one row of text, shown three rows at a time.
					while(!lines[cutsceneLine].equals("end")){//Adds more text to the textbox 
						//until end is found

						String[] parts = lines[cutsceneLine].split("PLAYER");

						// A shorter first part means the line contained PLAYER. Each occurrence is
						// replaced with the player's name, e.g. "Hi PLAYER!" becomes "Hi " + name
						// + "!".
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



						skipSpaces(++cutsceneLine, lines);
					}
				}
				else if(lines[cutsceneLine].equals("remove text")){
					showTextbox = false;
				}

				else{
					// An unrecognised line is printed and skipped, and moveOn stays set so parsing
					// continues on the next frame.
					println("FAIL: " + lines[cutsceneLine]);
					skipSpaces(++cutsceneLine, lines);

					moveOn = true;
				}
			}
			else{
				if(showTextbox){
					if(!lineFinishedA){
						// One character is added every textSpeed + 1 frames. With textSpeed 3, the
						// counter runs 0, 3, 2, 1, 0, so a character appears every 4 frames.
						if(textSpeedCounter == 0){
							// Each text line must be non-empty, since charAt reads one past what
							// has been typed so far.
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
						// When fewer than three lines remain, the empty slots are marked finished
						// at once so the box can wait for confirm.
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

					// This runs after the chain above, so a press on a frame where that branch
					// already set the latch is not handled twice. A press while lines are still
					// typing fills every unfinished line at once.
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

				int x = 100;


				// The face is drawn at x 15 with width 85 and so ends at 100. Without a face the
				// text starts at 20.
				if(speakerFace == null)
					x = 20;


				text(lineA, x, heightValue - 80);
				text(lineB, x, heightValue - 50);
				text(lineC, x, heightValue - 20);
	

			}


		}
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




	public boolean overlapping(Hitbox h, Hitbox b){
		if(h == null || h.pos == null)//Making sure they aren't null objects to prevent errors
			return false;
		return h.overlapping(b);
	}
	public boolean overlapping(Hitbox[] h, Hitbox b){
		// The arguments are swapped so the null check applies to the single hitbox.
		return overlapping(b, h);
	}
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
	public boolean overlapping(Hitbox h, float x, float y, float r){
		if(h == null)//Making sure they aren't null objects to prevent errors
			return false;

		// r is a diameter. The first two tests cover the box's edges widened by r/2, and the four
		// dist tests cover its rounded corners.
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

	public boolean within(Hitbox a, Hitbox b){
		// True when a lies entirely inside b. Shared edges count as inside.
		if(b.pos.x <= a.pos.x && b.pos.y <= a.pos.y 
				&& b.pos.x + b.size.x >= a.pos.x + a.size.x 
				&& b.pos.y + b.size.y >= a.pos.y + a.size.y )
			return true;
		else
			return false;
	}

	public Hitbox[] listToArray(ArrayList<Hitbox> list){
		Hitbox[] hitboxes = new Hitbox[list.size()];
		for(int i = 0;i < hitboxes.length;i++)
			hitboxes[i] = list.get(i);
		return hitboxes;
	}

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
	 * Each entry of type picks a bonus. Types 9 and above, and shielded types when useShield is
	 * set, count as 0. The largest or smallest bonus then divides or multiplies amount. For
	 * example, with bonuses[2] = 1.5 and bonuses[5] = 0.5, type {2, 5} gives 30 / 1.5 = 20 from
	 * divLargestTypeBonus.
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
			// A zero factor returns 0 instead of dividing.
			if(factor == 0)
				return 0;
			return amount / factor;
		}
		return amount * factor;
	}

	class Fighter{
		String name;
		int health;
		int maxHealth;
		int castTime;
		int exp = 100;
		float[] attackBoost = new float[]{1,1,1,1,1,1,1,1,1};
		float[] defenceBoost = new float[]{1,1,1,1,1,1,1,1,1};
		
		boolean[] shield = new boolean[9];
		ArrayList<Effect> effects = new ArrayList<Effect>();
		boolean paralysed = false;
		boolean freeze = false;
		
		public void display(String[] message){
			error(1);
		}

		public void heal(int amount){
			// Healing is capped at maxHealth, and the amount displayed is what was actually
			// restored. For example, 25 at 90/100 shows 10.
			if(amount + health <= maxHealth)
				health += amount;
			else{//if the amount of healing will take the character over the limit, keep it at max health
				amount = maxHealth -  health;
				health += amount;
			}
			String[] s = {"heal", str(amount)};
			display(s);

		}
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
		 * Boosts start at 1, so this gives the change from neutral: 1.5 becomes 0.5.
		 */
		public float getTotalAttackBoost(int i){
			return attackBoost[i] - 1;
		}
		public float getTotalDefenceBoost(int i){
			return defenceBoost[i] - 1;
		}	
		public float[] getTotalAttackBoosts(){
			return attackBoost;
		}
		public float[] getTotalDefenceBoosts(){
			return defenceBoost;
		}
		
		public boolean getShield(int i){
			return shield[i];
		}
		
		public void updateEffects(){
			for(int i = 0;i < effects.size();i++){
				Effect e = effects.get(i);
				updateEffect(e);
				// An effect added this turn keeps its full duration on its first update.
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

		public void updateEffect(Effect e){
			float r = random(1);
			println("probability test",e.probability,r,e.probability >= r);
			if(e.probability >= r){
					if(e.effect.equals("conHeal")){//conditional heal
						// Heals by the mean of the two boost changes times amount. For example,
						// attack 1.5, defence 1.3 and amount 50 give (0.5 + 0.3) / 2 * 50 = 20.
						heal(PApplet.parseInt((this.getTotalDefenceBoost(e.type) + this.getTotalAttackBoost(e.type))/2 * e.amount));
					}

					if(e.effect.equals("burn")){
						burn(PApplet.parseInt(e.amount));
					}
			}
		}
		
		/**
		 * Boosts are multiplied here and divided by the same amount in removeEffect, so several
		 * boosts can stack and be undone in any order.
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
					attackBoost[i] *= (e.amount);
			}
			else if(e.effect.equals("boostDefFull")){
				for(int i = 0; i < attackBoost.length;i++)
					defenceBoost[i] *= (e.amount);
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
		
		public void removeEffect(Effect e){
			if(e.effect.equals("boostAtt"))
				attackBoost[e.type] /= e.amount;
			else if(e.effect.equals("boostDef"))
				defenceBoost[e.type] /= e.amount;
			
			else if(e.effect.equals("boostAttFull")){
				for(int i = 0; i < attackBoost.length;i++)
					attackBoost[i] /= (e.amount);					
			}
			else if(e.effect.equals("boostDefFull")){
				for(int i = 0; i < attackBoost.length;i++)
					defenceBoost[i] /= (e.amount);					
			}
			

			else if(e.effect.equals("shield")){
					// The flag is cleared only when sameEffects returns false for this effect.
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
		public boolean dead(){
			if(health <= 0)
				return true;
			else
				return false;
		}
	}



}
