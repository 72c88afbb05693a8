import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

/**
 * The MIDlet entry point; one instance is published through the static gw so other classes can
 * read sound and reach the display.
 */
public class GW extends MIDlet
{
 public byte sound = 1;
public static GW gw;
   public static Display display;
   public static GameLoop main = null;
   public static int midletState = 0;
   // The MIDlet runs the gameloop in a thread
   private static Thread gameThread;

   public GW()
   {
   gw = this; 
    display = Display.getDisplay(this); 
      
      // Create the gameloop and the thread which runs it
        main = new GameLoop();
      gameThread = new Thread(main);   }

   public void startApp() 
   {
      // Show the game screen
      display.setCurrent(main);
      // If this is the first time being run, start gameLoop
      if(midletState == 0) gameThread.start();
      midletState = 1;
   }   

   public void pauseApp() 
   {
      // State 2 keeps startApp from restarting the thread on resume.
      midletState = 2;
   }
   
   public void destroyApp(boolean unconditional) 
   {
      // Clear all game variables and resources
      gameThread = null;
      main = null;
      display = null;
      midletState = 0;
      // Game over
    notifyDestroyed();
   }
}
