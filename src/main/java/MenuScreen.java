/*
 * Runs the title menu: on the first run it shows a splash and a logo, then slides a title and six
 * entries on screen and lets the player move a two-frame cursor and pick an entry. It slides
 * everything off before returning the picked index. The constructor computes the layout into
 * static fields that moveCursorTo, render and the slide animations read, so it must run before
 * runMenu. The loop also tracks a hidden key sequence, whose progress render draws as dots.
 */
import javax.microedition.lcdui.Image;

public final class MenuScreen {
    public static Image titleImage;
    public static Image cursorImage;

    public static GameLoop canvas;

    public static int titleX;
    public static int titleY;
    public static int cursorFrameWidth;
    public static int cursorFrameHeight;

    public static int[] itemX;
    public static int[] itemY;
    public static int selectedIndex = 0;

    public static int[] cursorBounds;
    public static int cursorY;
    public static int[][] itemTexts;
    public static int[] hintText;

    public static Image background;
    public static Image dotImage;
    public static int dotWidth;
    public static int dotStartX;
    public static int dotY;

    public static boolean animating = false;

 public MenuScreen()
 {
  canvas = GW.main;

  titleImage = GameLoop.resources.getImage(49);
  cursorImage = GameLoop.resources.getImage(47);
  background = GameCanvas.loadImage("/back.png");
  dotImage = GameLoop.resources.getImage(2);

  dotWidth = dotImage.getWidth();
  dotStartX = dotWidth;
  dotY = canvas.screenHeight - dotImage.getHeight() * 2;

  cursorFrameWidth = cursorImage.getWidth() / 2;
  cursorFrameHeight = cursorImage.getHeight();

  int elementHeight = GameLoop.font.height + 3;    
  // Splits the height left after the title and six entry rows into three gaps. With a screen of
  // 320, a title of 80 and a font of 12, rows are 15 and gaps are 50, so the title sits at 50 and
  // the entries at 180 to 255.
  int titleGap = (canvas.screenHeight - titleImage.getHeight() - elementHeight * 6) / 3;

  titleX = (canvas.screenWidth - titleImage.getWidth()) / 2;
  titleY = titleGap;

  itemTexts = new int[6][];
  itemTexts[0] = GameLoop.texts.lookup(1);
  itemTexts[1] = GameLoop.texts.lookup(2);
  itemTexts[2] = GameLoop.texts.lookup((GW.gw.sound == 1) ? 3 : 13);     
  itemTexts[3] = GameLoop.texts.lookup(4);
  itemTexts[4] = GameLoop.texts.lookup(5);
  itemTexts[5] = GameLoop.texts.lookup(6);
  hintText = GameLoop.texts.lookup(41);

  itemX = new int[6];
  itemY = new int[6];
  cursorBounds = new int[2];

  int currentY = titleGap * 2 + titleImage.getHeight();

  for(int index = 0; index < 6; index++)
  {
   int textWidth = GameLoop.font.width(itemTexts[index]);

   itemX[index] = (canvas.screenWidth - textWidth) / 2;
   itemY[index] = currentY;

   currentY += GameLoop.font.height + 3;
  }	   

  animating = false;
  selectedIndex = 0;

  moveCursorTo(selectedIndex);
 }

 public static final void release()
 {
  itemX = null;
  itemY = null;
  cursorBounds = null;
  itemTexts = null;
  titleImage = null;
  cursorImage = null;
  background = null;
  dotImage = null;
  canvas = null;
 }
   
    /**
     * Places the left frame 2 pixels before the entry's text and the right frame 2 pixels past its
     * end, 2 pixels above the text.
     */
    private static void moveCursorTo(int index)
    {
        cursorBounds[0] = itemX[index] - 2 - cursorFrameWidth;
        cursorBounds[1] = itemX[index] + 2 + GameLoop.font.width(itemTexts[index]);
        cursorY = itemY[index] - 2;
    }

 /**
  * Moves the cursor to selectedIndex over four frames, at 0, 1/4, 2/4 and 3/4 of the way, then
  * snaps it into place. From y 100 to 140 it is drawn at 100, 110, 120 and 130. While animating,
  * no entry is highlighted.
  */
 private static void animateCursor()
 {
  animating = true;

  int startLeft = cursorBounds[0];
  int startRight = cursorBounds[1];
  int startY = cursorY;

  moveCursorTo(selectedIndex);

  int endLeft = cursorBounds[0];
  int endRight = cursorBounds[1];
  int endY = cursorY;

  for(int frame = 0; frame < 4; frame++)
  {
   cursorBounds[0] = startLeft + (endLeft - startLeft) * frame / 4;
   cursorBounds[1] = startRight + (endRight - startRight) * frame / 4;
   cursorY = startY + (endY - startY) * frame / 4;

   render();			
   GameCanvas.pause();
  }

  moveCursorTo(selectedIndex);
  animating = false;
  canvas.waitForKey(false);
 }

 private static void render()
 {    
  canvas.graphics.setClip(0, 0, canvas.screenWidth, canvas.screenHeight);
  canvas.graphics.drawImage(background, 0, 0, 0);

  canvas.graphics.drawImage(titleImage, titleX, titleY, 0);

  // The cursor image holds two frames side by side. Each pass clips to one frame-sized box and
  // shifts the image left by index frame widths, so the left box shows the first frame and the
  // right box the second.
  for(int index = 0; index < 2; index++)
  {
   canvas.graphics.setClip(cursorBounds[index], cursorY, cursorFrameWidth, cursorFrameHeight);
   canvas.graphics.drawImage(cursorImage, cursorBounds[index] - cursorFrameWidth * index, cursorY, 0);
  }

  for(int index = 0; index < 6; index++)
  {
   GameLoop.font.draw(canvas.graphics, itemX[index], itemY[index], (selectedIndex == index && !animating) ? 1 : 0, itemTexts[index]);			
  }    

  canvas.graphics.setClip(0, 0, canvas.screenWidth, canvas.screenHeight);

  // Once the key sequence is complete, a single dot sits near the right edge. Before that, each
  // matched key past the second adds a dot from the left, dotWidth + 1 apart.
  if(GameLoop.cheatUnlocked)
  {	
   canvas.graphics.drawImage(dotImage, canvas.screenWidth - (dotWidth * 2), dotY, 0);
  }
  else
  {
   if(GameLoop.cheatProgress > 2)
   {
    int dotX = dotStartX;

    for(int index = 0; index < (GameLoop.cheatProgress - 2); index++)
    {
     canvas.graphics.drawImage(dotImage, dotX, dotY, 0);
     dotX += dotWidth + 1;
    }
   }
  }

  canvas.presentFrame();
 }

 /**
  * The title starts just above the screen and the entries below it, three font heights apart. Each
  * frame every speed steps by 1 toward the remaining distance, within 9 either way, so pieces
  * speed up and then ease onto their targets until all rest there at zero speed.
  */
 private static void slideIn()
 {
  int titleCurY = -titleImage.getHeight();
  int titleSpeed = 9;

  int[] itemCurY = new int[6];
  int[] itemSpeed = new int[6];

  int ypos = canvas.screenHeight;
  int gap = GameLoop.font.height * 3;

  for(int index = 0; index < 6; index++)
  {
   itemCurY[index] = ypos;
   ypos += gap;
   itemSpeed[index] = -9;
  }

  boolean allDone = true;

  do
  {	
   canvas.graphics.setClip(0, 0, canvas.screenWidth, canvas.screenHeight);
   canvas.graphics.drawImage(background, 0, 0, 0);

   allDone = true;

   if((titleY - titleCurY) < titleSpeed && titleSpeed > -9)
   {
    titleSpeed--;
   }    
   else if((titleY - titleCurY) > titleSpeed && titleSpeed < 9)
   {
    titleSpeed++;	
   }

   if(titleSpeed != 0)
   {
    titleCurY += titleSpeed;
   }

   canvas.graphics.drawImage(titleImage, titleX, titleCurY, 0);

   if(titleCurY != titleY || titleSpeed != 0)
   {
    allDone = false;
   }

   for(int index = 0; index < 6; index++)
   {		
    if((itemY[index] - itemCurY[index]) < itemSpeed[index] && itemSpeed[index] > -9)
    {
     itemSpeed[index]--;
    }    
    else if((itemY[index] - itemCurY[index]) > itemSpeed[index] && itemSpeed[index] < 9)
    {
     itemSpeed[index]++;	
    }	

    itemCurY[index] += itemSpeed[index];

    if((itemSpeed[index] != 0) || (itemCurY[index] != itemY[index]))
    {
     allDone = false;
    }

    GameLoop.font.draw(canvas.graphics, itemX[index], itemCurY[index], 0, itemTexts[index]);
   }

   canvas.presentFrame();

   GameCanvas.pause();
  }
  while((itemCurY[5] != itemY[5]) || !allDone);

  System.gc();
 }

 /**
  * The title's upward speed grows by 2 each frame. Entry k starts at speed 2k, loses 2 a frame and
  * moves only once negative, so entries leave one frame apart. The loop ends when all pieces are
  * fully above the top.
  */
 private static void slideOut()
 {
  int titleCurY = titleY;
  int titleSpeed = 0;

  int[] itemCurY = new int[6];
  int[] itemSpeed = new int[6];

  for(int index = 0; index < 6; index++)
  {
   itemCurY[index] = itemY[index];
   itemSpeed[index] = index * 2;
  }    

  int stopY = -titleImage.getHeight();
  boolean allDone = true;

  do
  {	
   canvas.graphics.setClip(0, 0, canvas.screenWidth, canvas.screenHeight);
   canvas.graphics.drawImage(background, 0, 0, 0);

   allDone = true;

   titleSpeed -= 2;
   titleCurY += titleSpeed;

   if(titleCurY > stopY)
   {
    allDone = false;
   }

   canvas.graphics.drawImage(titleImage, titleX, titleCurY, 0);

   for(int index = 0; index < 6; index++)
   {		
    itemSpeed[index] -= 2;

    if(itemSpeed[index] < 0)
    {
     itemCurY[index] += itemSpeed[index];
    }

    if(itemCurY[index] > -GameLoop.font.height)
    {
     allDone = false;	
    }

    GameLoop.font.draw(canvas.graphics, itemX[index], itemCurY[index], 0, itemTexts[index]);
   }	

   canvas.presentFrame();

   GameCanvas.pause();
  }
  while(!allDone);

 System.gc();
 }

 /**
  * Shows the background alone for half a second, then the logo for three seconds at one frame per
  * 200 ms, then the background for one more second.
  */
 private static void showLogo()
 {
  Image logo = GameCanvas.loadImage("/logo.png");
  int logoX = (canvas.screenWidth - logo.getWidth()) / 2;
  int logoY = (canvas.screenHeight - logo.getHeight()) / 2;
  int phase = 0;
  long startTime = System.currentTimeMillis();

  // Text table 63 is loaded only long enough to wrap its entry 2000 to the screen width.
  SequenceTable captions = new SequenceTable(GameLoop.resources, 63, null);
  GameLoop.font.wrap(captions.lookup(2000), canvas.screenWidth);

  captions.clear();

  do
  {
   canvas.graphics.setClip(0, 0, canvas.screenWidth, canvas.screenHeight);
   canvas.graphics.drawImage(background, 0, 0, 0);

   if(phase == 0)
   {
    if((System.currentTimeMillis() - startTime) > 500)
    {
     phase++;
     startTime = System.currentTimeMillis();
    }
   }		  
   else if(phase == 1)
   {
    canvas.graphics.drawImage(logo, logoX, logoY, 0);

    try
    {
     Thread.sleep(200);
    }
    catch(Exception e)
    {
    }

    if((System.currentTimeMillis() - startTime) > 3000)
    {
     phase++;
     startTime = System.currentTimeMillis();
    }
   }
   else if(phase == 2)
   {
    if((System.currentTimeMillis() - startTime) > 1000)
    {
     phase++;
    }
   }

   canvas.presentFrame();
  }
  while(phase < 3);

  System.gc();
 }

 /**
  * Fills the screen with one colour, centres the splash image on it and holds it for three
  * seconds. If loading or sleeping throws, the exception is dropped and the menu goes on.
  */
 private static void showSplash()
 {
  canvas.graphics.setClip(0, 0, canvas.screenWidth, canvas.screenHeight);
  canvas.graphics.setColor(0x008bff);			
  canvas.graphics.fillRect(0, 0, canvas.screenWidth, canvas.screenHeight);

  try
  {
   Image splashImage = Image.createImage("/oplogo.png");

   canvas.graphics.drawImage(splashImage, (canvas.screenWidth - splashImage.getWidth()) / 2, (canvas.screenHeight - splashImage.getHeight()) / 2, 0);

   canvas.presentFrame();	  	  

   Thread.sleep(3000);
  }
  catch(Exception e)
  {
  }

  System.gc();
 }

 public static final int runMenu()
 {
  int selection = 5;

  // On the first run only, the splash comes before the music loads and the logo comes after it
  // starts.
  if(GameLoop.firstRun)
  {
   showSplash();
  } 

  GameLoop.audio.load(GameLoop.resources, 79);	

  GameLoop.audio.play(0, -1, GW.gw.sound);	

  if(GameLoop.firstRun)
  {
   showLogo();  
   GameLoop.firstRun = false;
  }

  slideIn();	

  boolean doExit = false;  
  int currentKeys = 0;	    
  int previousKeys = 0;

  do
  {
   boolean doBreak = false;

   // Until the sequence is unlocked, each new raw key is checked against its next key. A match
   // advances it and skips menu input this frame, a miss restarts it at zero, and clearing lastKey
   // makes each press count once. Passing the last index unlocks and activates it.
   if(!GameLoop.cheatUnlocked)
   {
    if(canvas.lastKey != -1)
    {
     if(canvas.lastKey == Tables.cheatSequence[GameLoop.cheatProgress])
     {
      doBreak = true;
      GameLoop.cheatProgress++;

      if(GameLoop.cheatProgress > (Tables.cheatSequence.length - 1))
      {
       GameLoop.cheatUnlocked = true; 	
       GameLoop.cheatActivated = true;
      }
     }    
     else
     {
      GameLoop.cheatProgress = 0;   		
     }

     canvas.lastKey = -1;	
    }
   }

   if(doBreak == false)
   {
    currentKeys = canvas.takeActions();

    // Input acts only when the set of held keys changes, so holding a key moves the cursor once.
    if(currentKeys != previousKeys)
    {
     int previousSelectedIndex = selectedIndex;
     previousKeys = currentKeys;

     if((currentKeys & GameCanvas.upMask) != 0)
     {
      selectedIndex--;
      // Up from the first entry wraps to the last, and down from the last wraps to the first.
      if(selectedIndex < 0) selectedIndex += 6;
     }
     else if((currentKeys & GameCanvas.downMask) != 0)
     {
      selectedIndex++;
      if(selectedIndex >= 6) selectedIndex -= 6;
     }	
     else if((currentKeys & GameCanvas.fireMask) != 0 || canvas.softLeftDown || canvas.softRightDown)
     {
      if(selectedIndex == 2)
      {
   // Flips sound between 1 and 0, then relabels and recentres entry 2, restarts the music with the
   // new setting, saves it and refits the cursor to the new label width.
   GW.gw.sound = (byte) (1-GW.gw.sound);
     
       
       itemTexts[2] = GameLoop.texts.lookup((GW.gw.sound == 1) ? 3 : 13);

       itemX[2] = (canvas.screenWidth - GameLoop.font.width(itemTexts[2])) / 2;	

       GameLoop.audio.play(0, -1, GW.gw.sound);

       GameLoop.saveSettings();  

       moveCursorTo(2);
      }

      // Entries 3 and 4 open a screen and return to the menu, and entry 2 stays in it. Every other
      // entry ends the menu and returns its index.
      else if(selectedIndex == 3)
      {
       // The menu slides away while the screen runs and slides back afterwards.
       slideOut();
       new TransitionScreen(3);
       TransitionScreen.run();
       TransitionScreen.dispose(); 
       System.gc();       
       slideIn();      
       canvas.waitForKey(false);
      }
      else if(selectedIndex == 4)
      {    
       slideOut();
       new TransitionScreen(2);
       TransitionScreen.run();
       TransitionScreen.dispose(); 
       System.gc();       
       slideIn();
       canvas.waitForKey(false);
      }
      else
      {
       selection = selectedIndex;
       doExit = true;
      }
     }

     // The cursor animates only when the selection actually changed.
     if(selectedIndex != previousSelectedIndex)
     {
      animateCursor();
     }
    } 
   }

   render();		
   GameCanvas.pause();
  }
  while(!doExit);

  // If screen is about to exit, slide menu off screen
  slideOut();

  GameLoop.audio.playEffect( -1, GW.gw.sound);	
  GameLoop.audio.unload();  

  return selection;
 }    
}
