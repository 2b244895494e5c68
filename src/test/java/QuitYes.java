/**
 * Started by JobsTest in a process of its own, since Yes in the quit prompt ends the process:
 * presses Esc, then Yes.
 */
public class QuitYes {
  public static void main(String[] args) {
    Game.start();
    Game.key((char) 27, 27);
    System.out.println(((alpha_1_03.Quit) Game.top()).message + " Yes");
    Game.click(229, 279);
    Game.sleep(30000);
    System.exit(3);
  }
}
