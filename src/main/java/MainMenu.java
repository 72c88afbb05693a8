/*
 * Builds and runs the main menu. The constructor loads images and item texts from GameLoop
 * resources and centres the items, then runMenu loops on key polling until an item that ends the
 * menu is chosen and returns its index. The first run shows two splash screens before the loop
 * starts. The loop also follows a key sequence from Tables.cheatSequence, drawing one icon per
 * step matched beyond the second and a single icon once the sequence is complete. All state is
 * static, so the constructor must run before runMenu, and releaseResources drops the references
 * afterwards.
 */
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.GameCanvas;

public final class MainMenu {
  public static final int		ITEM_COUNT				= 5;
	public static final int	  LINE_SPACING			    	= 3;
	/**
	 * The cursor image holds two frames side by side, frame 0 drawn left of the selected item and
	 * frame 1 to its right.
	 */
	public static final int		CURSOR_SPRITE_COUNT	  	= 2;

  public static Image             panelImage;
  public static Image             cursorImage;
  public static GameLoop         canvas;
  public static int               panelX;
  public static int               panelY;
  public static int               cursorHalfWidth;
  public static int               cursorHeight;
  public static int               itemX[];
  public static int               itemY[];
  public static int               cursorX[];
  public static int               cursorY;
  public static int               itemSprites[][];
  public static int               titleSprite[];
  public static int               selectedIndex       = 0;
  public static Image             backgroundImage;
  public static Image             progressImage;
  public static int               progressWidth;
  public static int               progressStartX;
  public static int               progressY;
  /**
   * While true, render draws no item as highlighted.
   */
  public static boolean           isAnimating         = false;

  public MainMenu() {
    canvas        = GW.main;
    panelImage    = GameLoop.resources.getImage( 44 );
    cursorImage   = GameLoop.resources.getImage( 42 );

    backgroundImage = GameScreen.loadImage( "/back.png" );
    // cheat progress indicator
    progressImage  = GameLoop.resources.getImage( 2 );
    progressWidth  = progressImage.getWidth();
    // Progress icons start one icon width from the left edge and sit two icon heights above the
    // bottom.
    progressStartX = progressWidth;
    progressY      = canvas.screenHeight - ( progressImage.getHeight() * 2 );

    cursorHalfWidth = cursorImage.getWidth() / CURSOR_SPRITE_COUNT;
    cursorHeight = cursorImage.getHeight();

    // Splits the leftover height into three gaps: above the panel, between the panel and the
    // items, and below the items; screen 320, panel 100 and font height 17 give (320 - 100 - 5 *
    // 20) / 3 = 40, placing the panel at 40 and the first item at 180.
    int panelSpacing = ( canvas.screenHeight - panelImage.getHeight() -
                         ( ITEM_COUNT * ( GameLoop.font.height + LINE_SPACING ) ) ) /
                         ( ITEM_COUNT - 2 );

    panelX = ( canvas.screenWidth - panelImage.getWidth() ) / 2;
    panelY = panelSpacing;

  	// Entries of GameLoop.texts for the items in menu order; positions 2 and 3 are the items
  	// runMenu handles without leaving the menu.
  	int itemIndices[] = { 1, 2, 4, 5, 6 };

    itemSprites = new int[ ITEM_COUNT ][];

    for( int i = 0; i < ITEM_COUNT; i++ )
    	itemSprites[ i ] = GameLoop.texts.lookup( itemIndices[ i ] );

    titleSprite     = GameLoop.texts.lookup( 41 );

    itemX           = new int[ ITEM_COUNT ];
    itemY           = new int[ ITEM_COUNT ];
    cursorX         = new int[ 2 ];
    int textHeight  = GameLoop.font.height;

    int y = panelY + panelSpacing + panelImage.getHeight();

    // Each item is centred on its own width and placed one font height plus LINE_SPACING below the
    // item before it.
    for( int i = 0; i < ITEM_COUNT; i++ ) {
      int textWidth = GameLoop.font.width( itemSprites[i] );

      itemX[i] = ( canvas.screenWidth  - textWidth ) / 2;
      itemY[i] = y;
      y       += textHeight + LINE_SPACING;
    }
    
    isAnimating   = false;
    selectedIndex = 0;

    // Must follow the layout loop, because it reads itemX and itemY.
    moveCursorTo( selectedIndex );
  }

  /**
   * titleSprite, the layout numbers and selectedIndex keep their values; only the arrays, images
   * and canvas are dropped.
   */
  public static final void	releaseResources() {
  	itemX 						= null;
  	itemY							= null;
  	cursorX						= null;
  	itemSprites 			= null;
    panelImage        = null;
    cursorImage       = null;

    backgroundImage = progressImage = null;

    canvas            = null;
  }

  private static void moveCursorTo( int index ) {
    // Frames the item with a 2-pixel gap: the left cursor ends two pixels before the text, the
    // right one starts two pixels after it, and both sit two pixels above the text top.
    cursorX[0] = itemX[ index ] - 2 - cursorHalfWidth;
    cursorX[1] = itemX[ index ] + 2 + GameLoop.font.width( itemSprites[ index ] );
    cursorY    = itemY[ index ] - 2;
  }

  private static void animateCursor() {
    isAnimating = true;
    int startX0   = cursorX[0];
    int startX1   = cursorX[1];
    int startY    = cursorY;

    moveCursorTo( selectedIndex );

    int endX0     = cursorX[0];
    int endX1     = cursorX[1];
    int endY      = cursorY;

    final int numSteps = 4;

    // Steps i = 0 to 3 give fractions 0, 1/4, 1/2 and 3/4, so a move from 100 to 140 draws 100,
    // 110, 120, 130; the moveCursorTo call after the loop puts the cursor exactly on the end.
    for( int i = 0; i < numSteps; i++ ) {
    	cursorX[0] = startX0 + ( ( endX0 - startX0 ) * i / numSteps );
    	cursorX[1] = startX1 + ( ( endX1 - startX1 ) * i / numSteps );
      cursorY    = startY  + ( ( endY  - startY  ) * i / numSteps );

      render();
      GameScreen.pause();
    }

    moveCursorTo( selectedIndex );

    isAnimating = false;

    canvas.waitForKey( false );
  }


  private static void render() {
    canvas.graphics.setClip( 0, 0, canvas.screenWidth, canvas.screenHeight );
    canvas.graphics.drawImage( backgroundImage, 0, 0, 0 );

    canvas.graphics.drawImage( panelImage, panelX, panelY, 0 );
    
    for( int i = 0; i < CURSOR_SPRITE_COUNT; i++ ) {
    	// Clipping to one frame's width and shifting the image left by that width times i shows
    	// only frame i; with a half-width of 8, the right cursor is drawn from cursorX[1] - 8.
    	canvas.graphics.setClip( cursorX[i], cursorY, cursorHalfWidth, cursorHeight );
    	canvas.graphics.drawImage( cursorImage, cursorX[i] - ( cursorHalfWidth * i ), cursorY, 0 );
    }

    // Style 1 marks the selected item, except while the cursor is animating.
    for( int i = 0; i < ITEM_COUNT; i++ )
      GameLoop.font.draw( canvas.graphics,
                                       itemX[i], itemY[i],
                                       ( i == selectedIndex ) && !isAnimating ?
                                       1 : 0,
                                       itemSprites[i] );
                         
    	            
    // The clip is reset because the cursor loop left it narrowed to one frame.
    canvas.graphics.setClip( 0, 0, canvas.screenWidth, canvas.screenHeight );                   
    
    // if completed then show icon
    if( GameLoop.cheatUnlocked )
    	canvas.graphics.drawImage( progressImage, canvas.screenWidth - ( progressWidth * 2 ), progressY, 0 );
    else if( GameLoop.cheatProgress > 2 ) {
    	// Draws cheatProgress - 2 icons from left to right with a 1-pixel gap; at progress 5 that
    	// is three icons at x = w, 2w + 1 and 3w + 2 for icon width w.
    	int x = progressStartX;
    	for( int i = 0; i < GameLoop.cheatProgress - 2; i++ ) {
    		canvas.graphics.drawImage( progressImage, x, progressY, 0 );
    		x += progressWidth + 1;
    	}
    }
    
    canvas.presentFrame();
  }


  private static void showLogo() {
    Image imgPig = GameScreen.loadImage( "/logo.png" );

    final int pigX        = ( canvas.screenWidth  - imgPig.getWidth()  ) / 2;
    final int pigY        = ( canvas.screenHeight - imgPig.getHeight() ) / 2;

    int       state       = 0;
    long      startTime;

    startTime = System.currentTimeMillis();

    SequenceTable tblImages = new SequenceTable( GameLoop.resources, 53, null );
    // Wraps entry 2000 of sequence table 53 to the screen width through the font, then clears the
    // table before the loop.
    GameLoop.font.wrap( tblImages.lookup( 2000 ), canvas.screenWidth );
    tblImages.clear();

    do {
    	canvas.graphics.setClip( 0, 0, canvas.screenWidth, canvas.screenHeight );
    	canvas.graphics.drawImage( backgroundImage, 0, 0, 0 );

      // Timed states, each redrawing the background every frame: 0 waits 500 ms, 1 shows the logo
      // for 3000 ms and sleeps 200 ms per frame, 2 waits 1000 ms without the logo, and 3 ends the
      // loop.
      switch( state ) {
        case 0: // small delay
        	if( System.currentTimeMillis() - startTime > 500 ) {
        		state++;
        		startTime = System.currentTimeMillis();
        	}
        break;

        case 1: // show logo
        	canvas.graphics.drawImage( imgPig, pigX, pigY, 0 );
        	try {
        		Thread.sleep( 200 );
        	}
        	catch( Exception e ) {
        	}
        if( System.currentTimeMillis() - startTime > 3000 ) {
          state++;
          startTime = System.currentTimeMillis();
        }
        break;

        case 2: // wait a bit and end
        	if( System.currentTimeMillis() - startTime > 1000 ) {
        		state++;
        	}
        break;
      }
      
      	canvas.presentFrame();
    } while( state < 3 );

    System.gc();
  }

  private static void showOpLogo() {
  	
    canvas.graphics.setClip( 0, 0, canvas.screenWidth, canvas.screenHeight );
    canvas.graphics.setColor( 0x8bff );
    canvas.graphics.fillRect( 0, 0, canvas.screenWidth, canvas.screenHeight );
    
    
    // Any exception, such as the image failing to load, skips both the drawing and the 3-second
    // wait.
    try {
	    Image op;
    	op =  Image.createImage( "/oplogo.png" );
  		canvas.graphics.drawImage( op, (canvas.screenWidth-op.getWidth()) /2, (canvas.screenHeight-op.getHeight()) /2, 0);
    		canvas.presentFrame();
    		
        Thread.sleep( 3000 );
     }
     catch( Exception e ) {}
        
   
    System.gc();
  }

  public static final int runMenu() {
    int  result    = ITEM_COUNT;
    int  lastKeys  = 0;
    boolean  finished = false;

    if( GameLoop.firstRun ) showOpLogo();
    // Both splash screens show only while firstRun is set, and it is cleared after the second one.
    if( GameLoop.firstRun ) { showLogo(); GameLoop.firstRun = false; }
    
    do {
      // set when this frame's key press was consumed by the cheat sequence
      int cheatInputCheckCount = 0;

      if( !GameLoop.cheatUnlocked ) {
  			// Each key left in canvas.lastKey is compared with the next sequence entry; a match
  			// advances the progress and marks the key as consumed, any other key restarts from
  			// zero, and lastKey is reset so the same press is not counted twice.
  			if( canvas.lastKey != -1 ) {
  	      if( canvas.lastKey == Tables.cheatSequence[ GameLoop.cheatProgress ] ) {
          	cheatInputCheckCount = 1;
  					GameLoop.cheatProgress++;
  					// Unlocks once every entry of cheatSequence has been matched in order.
  					if( GameLoop.cheatProgress > Tables.cheatSequence.length - 1 ) {
  						GameLoop.cheatUnlocked = true;
  						GameLoop.cheatActivated = true;
  					}
  				}
  				else GameLoop.cheatProgress = 0;
  				canvas.lastKey = -1;
  			}
  		}

      int keyStates;

      // A consumed key skips navigation this frame, and because of short-circuit evaluation
      // takeActions is not even called then; keys act only when the state differs from the
      // previous frame, so holding a key does not repeat it.
      if( cheatInputCheckCount == 0 && ( keyStates = canvas.takeActions() ) != lastKeys ) {
        int previousIndex = selectedIndex;
        lastKeys = keyStates;

        if( ( keyStates & GameCanvas.UP_PRESSED ) != 0 ) {
          selectedIndex--;

          // Wraps around: up from the first item goes to the last, and down from the last goes to
          // the first.
          if( selectedIndex < 0 ) selectedIndex += ITEM_COUNT;
        }
        else if( ( keyStates & GameCanvas.DOWN_PRESSED ) != 0 ) {
          selectedIndex++;

          if( selectedIndex >= ITEM_COUNT ) selectedIndex -= ITEM_COUNT;
        }
        else if( ( keyStates & GameCanvas.FIRE_PRESSED ) != 0 || canvas.softLeftDown || canvas.softRightDown ) {
        	// Items 2 and 3 run a TransitionScreen and keep the menu open; any other item ends the
        	// loop with its own index, so the starting value of result is never returned.
        	if( selectedIndex == 2 ) {
          	new TransitionScreen( 3 );
        		TransitionScreen.run();
        		TransitionScreen.dispose();
        		System.gc();
        		canvas.waitForKey( false );
        	}
        	else if( selectedIndex == 3 ) {
          	new TransitionScreen( 2 );
        		TransitionScreen.run();
        		TransitionScreen.dispose();
        		System.gc();
        		canvas.waitForKey( false );
        	}
        	else {
            result = selectedIndex;
		        finished = true;
		    	}
        }

        // The animation draws its own frames before the normal frame below.
        if( selectedIndex != previousIndex )
          animateCursor();

      }

      render();
      GameScreen.pause();
    } while( !finished );

    return result;
  }
}
