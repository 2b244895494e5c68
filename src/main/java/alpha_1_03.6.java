import java.util.ArrayList;

import processing.core.PApplet;
import processing.core.PImage;
import processing.core.PVector;
import processing.data.StringList;

public class alpha_1_03 extends PApplet {
	
	boolean mpress = false;
	int widthValue = 528, heightValue = 528;
	
	PVector mouse = new PVector(0,0);
	
	Player player;
	ArrayList<Spell> spells = new ArrayList<Spell>();
	
	StateStack stateStack = new StateStack();
	
	class Quit extends Prompt {
		
		Quit() {
			super(true, "Do you wish to quit the game?");
		}
		
		public void yes() {
			exit();
		}
		
		public void no() {
			// Declining pops this prompt off the stack.
			stateStack.pop();
			println("exiting");
		}
	}
	
	class MapImage {
		String name;
		PImage image;
		PVector pos = new PVector(), size = new PVector(0,0);
		boolean top;
		
		MapImage(String imageName, String fileName, float imagePosX, float imagePosY, boolean top_) {
			name = imageName;
			image = loadImage(fileName);
			pos.x = imagePosX;
			pos.y = imagePosY;
			top = top_;
		}
		
		MapImage(String imageName, String fileName, float imagePosX, float imagePosY, float imageSizeX, float imageSizeY, boolean top_) {
			name = imageName;
			image = loadImage(fileName);
			pos.x = imagePosX;
			pos.y = imagePosY;
			size.x = imageSizeX;
			size.y = imageSizeY;
			top = top_;
		}
		
		public void drawMapImage() {
			// a zero width means the image is drawn at its own size
			if(size.x == 0) {
				image(image, pos.x, pos.y);
			} else {
				image(image, pos.x, pos.y, size.x, size.y);
			}
		}
		
		public boolean top() {
			return top;
		}
		
		public String getImageName() {
			return name;
		}
	}
	
	class Fight extends SuperFight {
		
		Fight(String bImage, ArrayList<Demon> d) {
			super(bImage, d);
			if(d == null) {
				error(6);
			}
			
			
		}
		
		public void updateState() {
			super.updateState();
			// The fight ends when no demons are left or the player is dead.
			if(demons.size() == 0 || player.dead()) {
				setTextSize(30);
				fill(0);
				fightEnd();
			}
		}
		
		public void drawState() {
			super.drawState();
			drawSpell(buttons, edges, oldNumber, schoolNum);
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
			// "null" means the fight has no demons; otherwise names are split on ", " and each
			// demon is copied.
			if(!lines[lineTracker].equals("null")) {
				d = new ArrayList<Demon>();
				String[] dParts = lines[lineTracker].split(", ");
				for(String demonName: dParts) {
					d.add(getDemon(demonName).copy());
				}
			}
			
			setupFight(back, d);
			
			// With the increment at the start of loadOpeningScene, the line after the demon line
			// is passed over unread.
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
			// Runs once; an empty opening scene pushes no cutscene.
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
		
		/**
		 * result is the 1-based index of the cast spell in targetSpells, or 0 if it is none of
		 * them. With targets [A, B], casting B gives 2 and plays the scene with value 2; any other
		 * spell gives 0. Matching is by reference.
		 */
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
			
			// Scenes are looked up before loadSpell replaces spellResults with the next block.
			if(next) {
				loadSpell();
				next = false;
			}
		}
			

		
		/**
		 * A killed demon gives its full exp and half as money; a saved one gives half exp and a
		 * quarter as money. With exp 10: killed gives 10 and 5, saved gives 5 and 2.
		 */
		public void fightEnd() {
			for(Demon d: demonsKilled) {
				player.addExp(d.exp);
				player.money += parseInt(d.exp/2);
			}
			for(Demon d: demonsSaved) {
				player.addExp(parseInt(d.exp/2));
				player.money += parseInt(d.exp/4);
			}
			stateStack.pop();
		}
		
		public void releaseSpell() {
			super.releaseSpell();
		}
		
		public void drawSpellGuides(FightButton buttons[]) {
			for(Spell s: targetSpells) {
				// Names that matched no spell leave null entries, which draw no guides.
				if(s != null) {
					stroke(typeToColour(s.types[0]), 150);
					strokeWeight(4);
					// number is read in digit pairs, each digit a button index, so it must have
					// even length. "0314" draws 0 to 3 and 1 to 4.
					for(int j = 0; j < s.number.length(); j+=2) {
						int ax = parseInt(buttons[parseInt(str(s.number.charAt(j)))].getPos().x),
								ay = parseInt(buttons[parseInt(str(s.number.charAt(j)))].getPos().y),
								bx = parseInt(buttons[parseInt(str(s.number.charAt(j+1)))].getPos().x),
								by = parseInt(buttons[parseInt(str(s.number.charAt(j+1)))].getPos().y);
						line(ax, ay, bx, by);
						
					}
					ellipseMode(CENTER);
					noStroke();
					// Each type is also used as a button index.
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
		
		/**
		 * A block is a line of spell names, then result scenes, each opened by its index line and
		 * closed by "end scene", then "end results". "<END>" in place of the names ends the
		 * tutorial.
		 */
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
					// The lines appended include the closing "end scene" line.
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
			// The scene stops at "end scene" or at "<END>".
			while(!lines[lineTracker].equals("end scene") && !lines[lineTracker].equals("<END>")) {
				sceneLines.append(lines[lineTracker]);
				lineTracker++;
			}
			if(sceneLines.size() > 0) {
				// Cutscene lines are given a closing "<END>" marker.
				sceneLines.append("<END>");
				openingLines = sceneLines;
			}
			lineTracker = skipSpaces(++lineTracker, lines);
		}
		
		
		
		class SpellResult {
			Cutscene result;
			int value;
			
			SpellResult(int v, String[] scene) {
				value = v;
				// expand grows the array by one slot for the "<END>" marker.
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
	
		public void updateState() {
			println("MENU");
			fill(0, 50);
			// The overlay runs one pixel past each edge so it covers the whole window.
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
			// mpress stops a held button from acting again while it stays true.
			if(mousePressed && !mpress) {
				mpress = true;
				// The three 30-pixel rows start at y 100, 130 and 160; only the first includes its
				// top edge.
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
		// function only ever holds "bounds" or a name accepted by mapTrigger, so one branch below
		// always matches.
		String function = "bounds";
		println("Here");
		// Every branch must advance counter or the loop never ends; the file has to reach a
		// "<END>" line or the index runs past the array.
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
					// The part count picks the Trigger form: 7, 9 or 11 fields.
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
								new Hitbox(parseInt(parts[2]), parseInt(parts[3]),
								parseInt(parts[4]), parseInt(parts[5])), parseInt(parts[6])));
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
				// A four-part condition that fails has skipIf move counter past the lines it
				// guards.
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
	
	/**
	 * True only for the five section header names that loadMap switches on.
	 */
	public boolean mapTrigger(String t) {
		if(!t.equals("top images") && !t.equals("bottom images") && !t.equals("bounds") && !t.equals("triggers")
				&& !t.equals("npcs")) {
			return false;
		}
		return true;
	}
}
