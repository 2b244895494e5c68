import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;

import processing.core.PApplet;
import processing.core.PImage;
import processing.core.PVector;

public class alpha_1_03 extends PApplet{

	boolean mpress = false;
	int widthValue = 528;
	int heightValue = 528;

	PVector mouse = new PVector(0,0);
	boolean[] input = new boolean[7];
	boolean[] menuKeysTriggers = new boolean[7];

	Player player;
	ArrayList<Character> characters = new ArrayList<Character>();
	int levelPoints = 0;
	ArrayList<Demon> demonList = new ArrayList<Demon>();

	StateStack stateStack = new StateStack();

	class Fight extends SuperFight{
		Fight(String bImage, ArrayList<Demon> d){
			super(bImage,d);
			
			if(d == null){
				error(6);
			}
		}

		public void updateState(){
			super.updateState();
			// The fight ends when every demon is gone or the player is dead.
			if(demons.size() == 0 || alpha_1_03.this.player.dead()){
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

	class BuySpellPrompt extends Prompt{
		Spell spell;
		BuySpellPrompt(Spell s){
			super(true,"Do you wish to learn "+s.name+" for "+s.tier+" level points?");
			spell = s;
		}
		public void yes(){
			// Points are checked again here so a purchase never takes levelPoints below zero. The
			// prompt is popped either way.
			if(levelPoints >= spell.tier){
				spell.unlock();
				levelPoints -= spell.tier;
			}
			stateStack.pop();
		}
		public void no(){
			stateStack.pop();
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

		Map(PVector s, PVector intitalStep){
			size = s;
			stepQueue = new StepQueue(parseInt(intitalStep.x),parseInt(intitalStep.y));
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
			
			// The trigger flag makes a held key open the screen only once until the flag is
			// cleared.
			if(input[1] && !menuKeysTriggers[1]){
				menuKeysTriggers[1] = true;

				stateStack.addState(new SpellMap());
			}
			if(input[2] && !menuKeysTriggers[2]){
				menuKeysTriggers[2] = true;

				stateStack.addState(new SpellBook());
			}
			
			for (Trigger t : triggers){
				// Only map-changing triggers (type false) are handled here. The current map is
				// popped and the new one is pushed in its place.
				if(t.checkTrigger(characters.get(0).hitbox) && !t.type){
					stateStack.pop();
					stateStack.addState(loadMap(t.value, t.position));
				}
			}

			if (moving){
				// parseInt of random(0,500) gives 0 to 499, so a fight starts on average once in
				// 500 moving frames. demonList must not be empty.
				int guess = parseInt(random(0,500));
				println("moving",guess);
				if(guess == 0){
					// random(1,3) truncated gives 1 or 2 enemies.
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
					// A diagonal move that is blocked is retried one axis at a time. Each axis
					// backs off one pixel at a time toward zero, using x/abs(x) as the sign, until
					// the hitbox is clear. This lets the player slide along a wall.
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


					// If both axes were backed off to zero, the player only turns to face the
					// intended direction.
					if(x==0 && y==0){
						if(x==0 && y==0){
							characters.get(0).adjustDirection(ox,oy);
						}
					}else{
						stepQueue.step(parseInt(newHitbox.pos.x),parseInt(newHitbox.pos.y));
					}


					
				}
			
				

				// No net movement means no random encounter roll on this frame.
				if(x==0 && y==0){
					moving = false;
				}
			}



			


			// Each character is placed on its own step, so followers trail the leader by 20 and 40
			// steps.
			for (int i = 0; i < characters.size(); i++){
				characters.get(i).moveTo(stepQueue.getStep(i));
			}


			
		}

		public void correctOffset(){
			int indentLength = widthValue/2;
			int indentHeight = heightValue/2;
			
			// The camera moves one pixel per loop until the leader is within half a screen of the
			// edge. It stops at the map borders, where abs(offset) reaches 0 or size minus the
			// screen size. The offset is negative because it is passed to translate.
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

			for(Character c : characters){
				c.drawObject();
				c.hitbox.drawHitbox();
			}

			
			drawTop();

			// The translate is undone so later drawing is in screen coordinates.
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

			for(Object o : objects){
				o.drawObject(offset);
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
			// A width of 0, as left by the shorter constructor, means the image is drawn at its
			// own size.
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
			// Every slot starts at the start position so followers stand on the leader before it
			// has moved.
			for (int i = 0; i < space*2+1; i++){
				steps.add(new PVector(x,y));
			}
		}

		public void step(int x, int y){
			PVector s = new PVector(x,y);
			// Adding one and removing the oldest keeps the queue at exactly space*2+1 entries.
			steps.add(s);
			steps.remove(0);
		}

		public PVector getStep(int s){
			// Step 0 is the newest position, step 1 is 20 steps older and step 2 (index 0) is the
			// oldest of the 41. Any index above 2 gives a negative list index, so at most three
			// characters can follow the queue.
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
			// A trigger marked enter fires only while the confirm input (index 0) is held.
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
			// Inputs 3 and 4 select the previous button and 5 and 6 the next one, wrapping at both
			// ends.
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

			// The mouse changes the selection only after it has moved, so a still cursor does not
			// override keyboard choices.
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

			// mpress makes one mouse press activate a button only once.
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
			// buttons must be non-empty before drawing, since the selected button is indexed
			// directly.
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
			// The parent is added even when null, so a root node holds a null first parent.
			parents.add(n);
			if(n!=null){
				n.addChild(this);
			}
			// pos is the top-left corner centred on p. For example, p=(100,100) with size 30 gives
			// (85,85).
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
			// Each connecting line is drawn before this node's square, so the square covers the
			// line end.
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
						// Unlocking needs an unlocked parent and at least tier level points.
						// Otherwise a message prompt is pushed.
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

}
