/*
 * Keeps a fixed pool of thrown balls in parallel arrays, with positions in tenths of a pixel and
 * each slot in state 0 lying, 1 held, 2 flying, or 3 unused or lost. launch sizes the pool and
 * spawn throws a held ball. update flies that ball against terrain, the paddle and enemies, and
 * lets the player pick up lying balls, while draw shows the lying and flying ones. Only one ball
 * flies at a time, marked by activeIndex, and speedX and cooldown are its horizontal and vertical
 * speeds.
 */
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class BallPool
{

 public BallPool(Stage sceneObj)
 {
  stage = sceneObj;
  image = Stage.ballImage;  		      
  width = image.getWidth();
  height = image.getHeight();
  count = 0;     
  xs = null;
  ys = null;
  states = null;
 }

 public static final void dispose()
 {    
  clearArrays();
  image = null;
  stage = null;  
  System.gc();
 }

 public static final void clearArrays()
 {
  xs = null;
  ys = null;
  states = null;
 }

 public static Stage stage;
 
 public static Image image;

 // Positions and speeds are kept in tenths of a pixel
 public static int[] xs;

 public static int[] ys;

 public static int[] states;

 public static int activeIndex = -1;
 
 public static int width;

 public static int height;

 public static int count;

 public static int speedX;
 
 public static int cooldown;

 /**
  * Moves a ball that overlaps an obstacle to one pixel above it, then checks again in case it was
  * lifted into another one. Overlap means the left or right edge lies in the obstacle's columns
  * and the top or bottom edge lies in its rows.
  */
 private static void bounceOffBricks(int index)
 {
  int px = xs[index] / 10;
  int py = ys[index] / 10;
  boolean collision = false;			

  for(int i = 0; i < Obstacles.count; i++)
  {
   if(((px > Obstacles.xs[i] - 1 && px < Obstacles.xs[i] + Obstacles.width) ||
   (px + width > Obstacles.xs[i] - 1 && px + width < Obstacles.xs[i] + Obstacles.width)) &&
   ((py > Obstacles.ys[i] - 1 && py < Obstacles.ys[i] + Obstacles.height) ||
   (py + height > Obstacles.ys[i] - 1 && py + height < Obstacles.ys[i] + Obstacles.height)))		  	   
   {
    collision = true;
    ys[index] = (Obstacles.ys[i] - height - 1) * 10;  	  			   
    break;
   }
  }

  if(collision)
  {
   bounceOffBricks(index);  	  	
  }
 }

 public static final void checkBricks()
 {
  if(count < 1)
  {
   return;
  }  

  for(int index = 0; index < count; index++)
  {
   bounceOffBricks(index);  	  	
  }
 }

 public static final int countActive()
 {
  int count = 0;

  if(BallPool.count > 0)
  {
   for(int index = 0; index < BallPool.count; index++)
   {
    if(states[index] == 1)
    {
     count++;
    }
   }
  }

  return count;
 }

 /**
  * The pool gets the larger count. The first activeCount slots start held and the rest start
  * unused, so launch(2, 5) gives states 1, 1, 3, 3, 3.
  */
 public static final void launch(int activeCount, int cacheCount)
 {        
  count = (cacheCount > activeCount) ? cacheCount : activeCount;

  xs = new int[count];
  ys = new int[count];
  states = new int[count];  	  	   

  for(int index = 0; index < count; index++)
  {
   states[index] = (activeCount > 0) ? 1 : 3;
   activeCount = (activeCount > 0) ? activeCount - 1 : activeCount;		
  }  	   
 }

 public static void update()
 {      
  if(count < 1)
  {
   return;
  }

  for(int index = 0; index < count; index++)
  {	  
   int px = xs[index] / 10;  	  	
   int py = ys[index] / 10;
   boolean usePowerUp = false;

   // A lying ball the player touches is held again and adds one to the shared ball count.
   if(states[index] == 0)
   {   		  		   
    if(Collision.touchesPlayer(px, py, width, height))
    {
     GameLoop.audio.playEffect(1, GW.gw.sound);   	   
     states[index] = 1;
     Collision.ballCount++;
    }   	   
   }
   else if(states[index] == 2)
   {
    usePowerUp = false;

    if((Stage.paddle != null) && (Paddle.state == 1))
    {
     if(Paddle.hits(px, py))
     {
      Paddle.onHit();

      // Any hit halves the horizontal speed and sets a fall of 11 pixels per frame. Enemies are
      // checked only when the paddle was not hit.
      speedX = speedX / 2;
      cooldown = 110;  
      usePowerUp = true;
     }
    }

    if(usePowerUp == false)
    {
     Enemy[] collection = Stage.enemies;
     int count = Enemy.count;

     for(int enemyIndex = 0; enemyIndex < count; enemyIndex++)
     {
      if(collection[enemyIndex] != null)
      {		
       if(collection[enemyIndex].hits(px, py))
       {		    	    
        collection[enemyIndex].onHit();
        speedX = speedX / 2;
        cooldown = 110;					 
        break;
       }
      }				 
     }	    
    }   	   

    // Gravity: vertical speed gains 8 tenths a frame up to 110, so from spawn's -50 the ball rises
    // for six frames. Horizontal speed decays by 2 toward 10 either way.
    if(cooldown < 110)
    {   	    
     cooldown += 8;   	   
    }

    if(speedX > 10)
    {
     speedX -= 2;
    }
    else if(speedX < -10)
    {
     speedX += 2;	   
    }

    // Terrain direction codes follow each speed's sign: 1 or 2 for right or left, and 4 or 8 for
    // down or up, with steps in whole pixels.
    int wallX = (speedX > 0) ? 1 : 2;
    int wallY = (cooldown > 0) ? 4 : 8;
    int mX = (speedX > 0) ? speedX / 10 : -speedX / 10;  

    // If the way is blocked but some room lies in the direction of travel, the ball moves just
    // that far; otherwise it bounces back at half speed.
    if(!Terrain.canMove(xs[index] / 10, ys[index] / 10, width, height, wallX, mX))
    {
     int m = Terrain.freeDistance(xs[index] / 10, ys[index] / 10, width, height, wallX, mX);	  		
     if((wallX == 2 && m < 0) ||
     (wallX == 1 && m > 0))
     {
      speedX = m * 10;
     }
     else
     {
      speedX = -speedX / 2;   	      
     }

    }	 	   		

    xs[index] += speedX;
    int mY = (cooldown > 0) ? cooldown / 10 : -cooldown / 10;	   

    if(!Terrain.canMove(xs[index] / 10, ys[index] / 10, width, height, wallY, mY))
    {
     // Hitting a ceiling reverses vertical speed. Landing snaps the ball to the floor, clears
     // obstacle overlaps, leaves it lying and ends this frame's loop.
     if(wallY == 8)
     {
      cooldown = -cooldown;   	      	   
     }
     else if(wallY == 4)
     {
      int m = Terrain.freeDistance(xs[index] / 10, ys[index] / 10, width, height, wallY, mY);
      ys[index] += (m * 10);   	      	   

      checkBricks();
      states[index] = 0;
      activeIndex = -1;
      break;   	   
     }
    } 

    if(states[index] == 2)
    {   
     ys[index] += cooldown;     	 

     if(xs[index] / 10 < 0 || xs[index] / 10 > Stage.worldWidth || ys[index] / 10 > Stage.worldHeight)
     {
      activeIndex = -1;
      states[index] = 3;
     }
    }
   }   	 
  }
 }

 public static final void draw(Graphics canvas)
 {
  if(count < 1)
  {
   return;
  }

  for(int index = 0; index < count; index++)
  {
   if(states[index] == 0 || states[index] == 2)
   {
    int px = xs[index] / 10 - Stage.scrollX;     	  
    int py = ys[index] / 10 - Stage.scrollY;

    if((px < Stage.viewWidth) || (px + width > 0))
    {
     if((py < Stage.viewHeight) || (py + height > 0))
     {
      canvas.drawImage(image, px, py, Graphics.LEFT | Graphics.TOP);
     }
    }
   }
  }
 }

 /**
  * Fails when the pool is empty, a ball is already flying or none is held. A state of 1 throws
  * left at 10 pixels per frame and any other value throws right, starting upward at 5 pixels per
  * frame.
  */
 public static final boolean spawn(int px, int py, int state)
 {
  if(count < 1 || activeIndex > -1)
  {
   return false;
  }

  boolean result = false;

  for(int index = 0; index < count; index++)
  {
   if(states[index] == 1)
   {
    result = true;
    states[index] = 2;
    activeIndex = index;
    xs[index] = px * 10;
    ys[index] = py * 10;
    speedX = (state == 1) ? -100 : 100;
    cooldown = -50;
    Collision.ballCount--;
    break;
   }
  }

  return result;
 }
}
