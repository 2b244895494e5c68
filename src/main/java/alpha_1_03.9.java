import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;

import processing.core.PApplet;
import processing.core.PImage;
import processing.core.PVector;

/**
 * Shared state for the whole sketch. The inner classes below read input, menuKeysTriggers, spells,
 * spellStructure and stateStack directly from here.
 */
public class alpha_1_03
	extends PApplet
{

  int widthValue = 528; // the preferred width of the screen

  int heightValue = 528; // the preferred height of the screen

  /**
   * Indexes used by the spell book: 0 is a mouse press, 1 goes back, 3 goes to the previous page
   * and 5 goes to the next page.
   */
  boolean[] input = new boolean[7];

  /**
   * Each flag marks its matching input as already handled, so a held key or button acts once
   * instead of on every frame.
   */
  boolean[] menuKeysTriggers = new boolean[7];

  ArrayList<Spell> spells = new ArrayList(); // a list of all of the spells in the game

  HeadNode spellStructure = new HeadNode(); // a list of all of the spells in the game as a tree structure

  String spellSortingMethod = "type";

  ArrayList<Song> songList = new ArrayList<Song>();
    
  StateStack stateStack = new StateStack();
    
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
      alpha_1_03.this.fill(0);
      alpha_1_03.this.setTextSize(textSize);
      // Centres the label in the button rectangle. For "<<" at x 125 with width 35, the text is
      // centred on x 142.5; the y value puts the baseline half a text size below the vertical
      // centre.
      alpha_1_03.this.text(label, pos.x+size.x/2-alpha_1_03.this.textWidth(label)/2, pos.y+size.y/2+textSize/2);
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
        // Only the first song with a matching name is returned.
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
      // Both slots are ended before the new song starts, so only one song is audible. Passing the
      // song that is already current ends it and then plays it again from this call.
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
      // Only one slot is replaced; the faded slot is checked first.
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
      // A gain at or below 0.01 counts as silent, so a fade that only approaches zero still ends
      // the song.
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
      // The current song is also ended here once it has faded down, for example after fadeOutSong.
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
    // Songs are compared by name, not identity, so a different instance with the same name does
    // not restart or fade anything.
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
      // The old current song moves to the faded slot, where updateSong ends it once its gain drops
      // to 0.01.
      fadedSong = currentSong;
      currentSong = s;
      println(s == null);
      currentSong.play();
      // Fades up to musicGain over dur milliseconds; the one-argument overload uses 1000.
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
    // musicGain must change only after adjustGain has been called, because each song receives the
    // old level and the new one.
    musicGain = g;
  }

  /**
   * Holds one effect of a spell. effectProbability is rolled once per cast, and affectProbability
   * is rolled once per creature reached.
   */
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
    // Returns the first spell whose number matches. If that spell is locked, the result is null
    // even when a later spell also matches.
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
        // Matches by name and ignores whether the spell is locked.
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
        // getSchool may give null for a school with no tree, and s then stays null.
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
    // When unlocked is true, a locked node stops the search, and none of its children are visited.
    // The search is depth-first and returns the first match.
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
    // Writes one line per spell in the order of the spells list: "true" means locked and "false"
    // means unlocked.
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
    // Relies on the file listing spells in the same order as the spells list and having no more
    // lines than that list. Only "false" lines act, and they only unlock spells; nothing is locked
    // here.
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

    /**
     * Five runes per row over four rows fill a page exactly. The rows start at y 94, 194, 294 and
     * 394, so the last row ends at 484, above the page number.
     */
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
        // inSpellbookSpells stops a spell that sits under several schools from being added twice.
        // A locked spell hides its whole subtree.
        addFromSchool(spellStructure.getSchool(i));
      }

      // Pages are built with the current spellSortingMethod. That field belongs to the sketch, so
      // the choice carries over to later spell books.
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
      // Shown as 1-based, while pageTracker is 0-based.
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
        // A button acts either on checkClicked or on hover plus a fresh press that has not yet
        // been handled.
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
            // Reset before sorting, because the new order can produce fewer pages.
            pageTracker = 0;
            sortSpells(i-5);
          }
        }
      }
      // A press is marked as handled even when no button was hit, so holding it while moving onto
      // a button does not trigger that button.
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
          // Sorting by type always yields at least nine pages, one per type, including empty ones.
          // A spell with several types appears in each of their sections.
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
          // The grouping below starts a new page only when the value changes, so it relies on this
          // ordering keeping equal tiers and nearby attacks together.
          Collections.sort(spellbookSpells);

          // if sorting by tier, create the valueTracker and header for the tier
          if (spellSortingMethod.equals("tier"))
          {
            valueTracker = spellbookSpells.get(0).getSpellTier();
            header = "Tier: " + valueTracker;
          } else if (spellSortingMethod.equals("attack"))
          {
            // Rounds down to a multiple of 10. For an attack of 37 the range is 30 and the header
            // reads "Attack: 30 - 40".
            valueTracker = PApplet.parseInt(spellbookSpells.get(0).getSpellAttack()/10)*10;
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
              valueTracker = PApplet.parseInt(s.getSpellAttack()/10) * 10; // gets the attack rounded down to the nearest 10th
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
        // Long lists are split into pages of 20 that share one header, for example 45 spells
        // become pages of 20, 20 and 5. This empties the passed list.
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
        // The list is kept by reference, not copied, so the caller must not add to it afterwards.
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
        // if the next spell is part of the next page and there is a next page, move to the next page
        if(p.spellTracker == p.pageSpells.size()-1 && pageTracker != pages.size()-1)
        {
          pageTracker++;
          pages.get(pageTracker).spellTracker = 0;
        }
        //if the next spell is within the current page, move to that spell
        else if(pages.get(pageTracker).spellTracker < pages.get(pageTracker).pageSpells.size()-1)
        {
          pages.get(pageTracker).spellTracker++;
        }
        // A new ViewSpell is pushed on every message; the return value is always true.
        stateStack.addState(new ViewSpell(pages.get(pageTracker).pageSpells.get(pages.get(pageTracker).spellTracker))); 
      }
      // there is a signal from the view spell page to move to the previous spell
      else if(m.equals("view previous"))
      {
        // reference the current page
        SpellPage p = pages.get(pageTracker);
        // if the previous spell is part of the previous page and there is a previous page, move to the previous page
        if(p.spellTracker == 0 && pageTracker != 0)
        {
          pageTracker--;
          // Lands on the last spell of the previous page.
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

    /**
     * Rune i is placed at x = 100 * (i % 5) + 19 and y = 100 * (i / 5) + 94. For example, i = 7
     * gives (219, 194), and the last column ends at x 509, inside the 528-wide screen.
     */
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
        // Must use the same formula as drawPage so that hovering over a button matches the rune
        // drawn there.
        spellPageButtons.add(new RectButton(pageSpells.get(i).getSpellName(), (int)((runeSize.x+runeSpacing.x) * (i%5) + runeIndent.x), (int)((runeSize.y+runeSpacing.y) * PApplet.parseInt(i/5) + runeIndent.y), 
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
      ellipseMode(3);
      // draws each rune on the page one by one
      for (int i=0; i<pageSpells.size(); i++)
      {
        // gets the types of the spell at the index and sends it to the drawRune function along with
        //  the spell number to be drawn in the center of the rune
        drawRune(pageSpells.get(i).getSpellTypes(), pageSpells.get(i).getSpellNumber(), 
        new PVector((runeSize.x+runeSpacing.x) * (i%5) + runeIndent.x, (runeSize.y+runeSpacing.y) * PApplet.parseInt(i/5) + runeIndent.y), 
        new PVector(runeSize.x, runeSize.y));
      }

      fill(0);
      stroke(0);
      strokeWeight(1);
      // Previews are drawn after all runes so that they appear on top.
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
          // Records the opened spell so that the "view next" and "view previous" messages step
          // from it.
          spellTracker = i;
        }
      }
    }
  }
}
