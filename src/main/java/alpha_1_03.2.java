import java.util.ArrayList;

import processing.core.PApplet;
import processing.core.PImage;
import processing.core.PVector;

public class alpha_1_03 extends PApplet {
  	
  	// sketch specific variables
  	boolean mpress = false;											// set once a mouse click has been handled
  	boolean bpress = false;
  	boolean epress = false;											// set once enter has been handled
  	int widthValue = 528, heightValue = 528;							// width and height values
  	PVector mouse = new PVector (0, 0);								// used to save the mouse position
  	boolean[] input = new boolean[7];								// input
  	boolean[] menuKeysTriggers = new boolean[7];					// stores input state
  	// characters
  	ArrayList<Character> characters = new ArrayList<Character>();	// ArrayList which stores characters
	
	// items and attack system
  	// attack attributes
	ArrayList<Attack> attackList = new ArrayList<Attack>();			// store attacks
	// state
	StateStack stateStack = new StateStack();
	
	// get_attack: get attack
	// use with attacks.txt; select specific attack
	// finds and returns the first attack with the given name
	public Attack getAttack(String name) {
		for (Attack a : attackList) {
			if (a.name.equals(name)) {
				return a;
			}
		}
		error(8);
		return null;
	}
	
	/**
	 * The file holds blocks of one attack line "name, type, amount, probability" followed by
	 * effect lines of seven fields, each block closed by "end". Fields must be separated by
	 * exactly a comma and a space. "<END>" stops reading.
	 */
	public void setupAttacks () {
	// use with attacks.txt to create attacks and assign them values
		String lines[] = loadStrings("attacks.txt");
		for (int attackLine = 0; attackLine < lines.length; attackLine ++) {
			attackLine = skipSpaces(attackLine, lines);
			if (lines[attackLine].equals("<END>")) {break;}
			String data[] = lines[attackLine].split(", ");
			println(lines[attackLine], data.length);
			// assign values to a variable
			Attack a = new Attack (data[0], parseInt(data[1]), parseInt(data[2]), parseFloat(data[3]));	// attack
			// Steps past the attack line. The loop's own increment later steps past the block's
			// "end" line.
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
    	// Only these exact spellings are recognised. Any other name, or other capitalisation,
    	// gives false.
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
	
	class Attack {
		String name;
		String displayName;
		int type;
		int amount;
		float probability;
		SpellAttackEffect[] attackEffects = new SpellAttackEffect[0];
		
		Attack (String n, int t, int a, float p) {
			name = n;
			// The display name is the text before the first underscore, so "bolt_2" shows as
			// "bolt". A name without an underscore is shown whole.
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
		 * Grows the array by one on each call, copying the old effects first and keeping their
		 * order.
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
		 * Returns null for an index past the end. A negative index throws.
		 */
		public SpellAttackEffect getAttackEffect (int i) {if (i < attackEffects.length) {return attackEffects[i];} return null;}
		public int getAttackEffectsLength () {return attackEffects.length;}
		
		/**
		 * The copy starts with the same effects array as this attack. addEffect replaces the array
		 * rather than writing into it, so effects added afterwards to one attack do not appear in
		 * the other.
		 */
		public Attack copy () {
			Attack a = new Attack (name, type, amount, probability);
			a.attackEffects = attackEffects;
			return a;
		}
	}
	
	class SpellAttackEffect {
	// Attack effect class
		boolean target;
		String effect;
		int type;
		int duration;
		float amount;
		float effectProbability;
		float affectProbability;
		
		SpellAttackEffect (boolean tar, String ef, int t, int d, float a, float ep, float ap) {
			target = tar;
			effect = ef;
			type = t;
			duration = d;
			amount = a;
			effectProbability = ep;
			affectProbability = ap;
		}
		
		public boolean getTarget () {return target;}
		public String getEffect () {return effect;}
		public int getType () {return type;}
		public int getDuration () {return duration;}
		public float getAmount () {return amount;}
		public float getEffectProbability () {return effectProbability;}
		public float getAffectProbability () {return affectProbability;}
	}
	
	class Button {
	// parent button class
		PVector pos = new PVector (0, 0);
		boolean bpress = false;				// is the button held down?
		Button () {}						// constructor
		public void drawButton () {}		// generate button graphics
		public boolean checkClicked () { return false; }
		public boolean checkOver () { return false; }
		public PVector getPos () {return pos;}
	}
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
			fill(150);								// fill the area around the button with dark gray
			// Integer arithmetic truncates the result, so a size of 50 gives a diameter of 37.
			ellipse (pos.x, pos.y, 75 * size / 100, 75 * size / 100);		// clickable area
			ellipse (pos.x, pos.y, 50 * size / 100, 50 * size / 100);		// inner midsection
			noFill();								// it is now transparent
			ellipse (pos.x, pos.y, 100 * size / 100, 100 * size / 100);		// outer ring
		}
		
		// did the user click the button? if true, make the button pushed
		public boolean checkClicked () {
			if (checkOver()) {
				// Every click handler requires mpress to be false and then sets it, so one press
				// fires at most one handler until mpress is cleared.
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
			// A radius of 0.75 times size over 2 matches the clickable ellipse. For a size of 100
			// the ellipse is 75 across, giving a radius of 37.5.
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
	class RectButton extends Button {
	// rectangular button; can be used for many elements including scroll box labels
		String label;										// label of the button
		PImage image;										// button image
		PVector size = new PVector();						// button size vector
		float textSize;										// text size where label is placed on button
		String display = null;								// the text to display if the user hovers over the button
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
		public void drawButton () {
			fill (255);										// button inside white
			rect (pos.x, pos.y, size.x, size.y);			// rectangular shaped button
			if (image == null) {							// if we don't want to use an image
				fill(0);									// black color
				setTextSize(textSize);						// text size
				// The label is centered horizontally. The baseline sits half a text size below the
				// vertical middle.
				text(label, pos.x + size.x/2 - textWidth(label)/2, pos.y + size.y/2 + textSize/2);	// draw the option text
			} else {
				image(image, pos.x, pos.y, size.x, size.y);	// draw the button image
			}

		}
		public void drawButtonNegative () {
			fill (0);										// background is black
			rect (pos.x, pos.y, size.x, size.y);			// rectangular shaped button
			fill(255);										// text is white
			int currentSize = PApplet.parseInt(textAscent());
			setTextSize(textSize);							// new text size
			text(label, pos.x + size.x/2 - textWidth(label)/2, pos.y + size.y/2 + textSize/2);	// draw the option text
			setTextSize(currentSize);
		}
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
		public boolean checkOver () {
			return mouseIn(pos, size);
		}
		public void display () {
			if (display != null && mouseIn(pos, size)) {		// if this is a button that can display its label, and the mouse is over the button
				displayInfo (display, PApplet.parseInt(mouse.x), PApplet.parseInt(mouse.y));		// show the info text at the mouse position
			}
		}
	}
	class InvisibleButton extends RectButton {
		InvisibleButton (String lab, int x, int y, PImage i, int l, int h, float t) {
			super (lab, x, y, i, l, h, t);
		}
		InvisibleButton (String lab, int x, int y, int l, int h, float t) {
			super (lab, x, y, null, l, h, t);
		}
		public void drawButton () {
			fill(0);									// black color
			setTextSize(textSize);						// text size
			text(label, pos.x + size.x/2 - textWidth(label)/2, pos.y + size.y/2 + textSize/2);	// draw the option text
		}
	}
	class BackButton extends RectButton {
	// back button; allows user to exit an area
		BackButton () {
			super ("< back", 10, 10, null, 40, 15, 15);
		}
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

	
	class Prompt extends State {
		// A prompt which allows for yes and no buttons. If a confirm action, then only yes.
		boolean type;					// false = confirm, true = yes&no
		String message;					// prompt message
		PVector pos, dim;				// prompt bounding box
		Prompt (boolean t, String m) {
			type = t;
			message = m;
			
			// The size is set before measuring, because textWidth depends on the current text
			// size.
			setTextSize(20);
			if (!type) {
				// The box is 10% wider than the message, but at least 150 wide for confirm and 200
				// for yes and no. A message 300 wide gives a box 330 wide.
				dim = new PVector (max(150, textWidth(message) * 1.1f), 100);
			} else {
				dim = new PVector (max(200, textWidth(message) * 1.1f), 100);
			}
			
			// Centers the box. With a width of 528 and a box 330 wide, x is 264 - 165 = 99.
			pos = new PVector (widthValue/2 - dim.x/2, heightValue/2 - dim.y/2);
		}

		public void drawState () {						// generate button graphics
			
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
		
		public void updateState () {
			// update the buttons in case of a click
			if (keyPressed && key == '\n' && !epress) {
				epress = true;
				yes();
			} 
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
		 * The reply carries the full prompt text followed by " yes" or " no", so the receiving
		 * state has to compare against the same message.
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
	class Quit extends Prompt {
		Quit () {
			super (true, "Do you wish to quit the game?");
		}
		
		/**
		 * Exits without popping the prompt or sending a reply.
		 */
		public void yes() {
			exit();
		}

		/**
		 * Pops the prompt without sending a reply.
		 */
		public void no () {
			stateStack.pop();
			println("exiting");
		}
	}
	
	class Character extends Object {
		PImage[][] idle, walk, special;
		int direction = 0;
		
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
		 * The sheet has four frames per row. Rows 0 to 3 hold idle frames for directions 0 to 3,
		 * and rows 4 to 7 hold walk frames. With 32 by 48 frames, walk frame 2 facing right is cut
		 * at (64, 240).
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
		 * This sheet has sLength frames per row, one row per direction.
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
		 * Only idle and walk are wrapped back to frame 0. While special is shown, the sprite must
		 * be changed before spriteCounter reaches that sheet's frame count.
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
		public void moveTo (PVector newPos) {
			if (newPos.x == pos.x && newPos.y == pos.y) {
				if (sprite != idle) {
					newSprite(idle);
				}
			} else {
				// The deltas are truncated to int, so a move of less than one pixel, such as 0.6,
				// leaves the facing unchanged.
				adjustDirection (PApplet.parseInt(newPos.x - pos.x), PApplet.parseInt(newPos.y - pos.y));
				// Keeps the caller's vector rather than copying it.
				pos = newPos;
				hitbox.changePlace(PApplet.parseInt(pos.x), PApplet.parseInt(pos.y));	// move the Character hitbox
				if (sprite != walk) {
					newSprite(walk);
				}
			}
		}
		/**
		 * Directions are 0 up, 1 right, 2 down, 3 left. Facing right while moving down and right
		 * keeps facing right. Facing left while making the same move turns to face down.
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
		 * Restarting both counters makes every new animation begin at frame 0.
		 */
		public void newSprite (PImage[][] s) {
			sprite = s;
			spriteCounter = 0;
			frameCounter = 0;
		}
		/**
		 * The counters are not reset here. Idle also has four frames per direction, so the current
		 * frame index stays in range.
		 */
		public void beStill () {
			sprite = idle;
		}
	}
	class Hitbox {
	// Hitbox class: used to calculate collisions for an area
		PVector pos;					// top-left corner position of the hitbox
		PVector size;					// size of the hitbox
		
		Hitbox (PVector p, PVector s) {
			pos = p;
			size = s;
		}
		Hitbox (int x, int y, int l, int h) {
			pos = new PVector (x, y);
			size = new PVector (l, h);
		}
		
		/**
		 * Boxes whose edges only touch count as overlapping, because the tests are strict. A box
		 * at x 0 with width 10 overlaps one at x 10.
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
		 * Scales the box from its top-left corner; pos is unchanged.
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
		 * The copy shares the same pos and size vectors, so changePlace, move or size on either
		 * hitbox also moves or resizes the other.
		 */
		public Hitbox copy () {
			return new Hitbox(pos, size);
		}
	}
}
