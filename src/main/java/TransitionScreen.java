/*
 * Builds a list of Transition steps for one mode and plays them as a paged sequence, with back and
 * next hints along the bottom edge. The constructor wraps text to the screen and splits it into
 * pages with buildSteps; each page is an anonymous Transition that animates its rows in and out,
 * and image and title steps are inserted between pages. run starts the mode's music and shows the
 * first step. It then loops: each soft-left press or soft-right/fire press calls exit on the
 * current step and enter on its neighbour, and every idle frame redraws the step with drawStatic
 * plus the hints. dispose releases every step and drops the shared background.
 */
import java.util.Enumeration;
import java.util.Vector;

import javax.microedition.lcdui.Image;

/**
 * A sequence of full-screen pages stepped through with the soft keys or fire. The pages can be
 * text pages, images or a centred title line. All state is static, so constructing a new instance
 * replaces the previous sequence. run() needs at least one step.
 */
public final class TransitionScreen {
   
    /**
     * The constructor stores the mode, and run reads it again to choose whether to start music.
     */
    public static int mode;
    public static GameLoop canvas;
    public static Image background = null;

    /**
     * steps holds the steps in display order; stepCount caches its size and index is the step now
     * shown.
     */
    public static Vector steps;
    public static int stepCount;
    public static int index;
    /**
     * itemX is the x of the back hint; textX and textY, set in run, place the next hint and the
     * baseline row of both hints.
     */
    public static int itemX;
    public static int textX;
    public static int textY;
    

    /**
     * Mode picks the content. Mode 1 alternates five text blocks with four images, 2 and 3 build
     * centred text only, and 4 adds an image and one centred title line. Any other mode leaves
     * steps empty.
     */
    public TransitionScreen(int mode) {
        TransitionScreen.mode = mode;
        canvas = GW.main;
  
        // The three characters are encoded with the game font so that a wrapped row can be
        // compared with the result. A row equal to this separator marks a preferred page break and
        // is never shown.
        byte[] buf = "---".getBytes();
        int[] dashes = new int[3];
        for (int i = 0; i < 3; i++) {
            dashes[i] = buf[i];
        }
        int[] separator = GameLoop.font.encode(dashes);
        
        steps = new Vector();
        if (TransitionScreen.mode == 1) {
            
            SequenceTable texts = new SequenceTable(GameLoop.resources, 57, null);
            
            // Wrapping to screenWidth - 40 leaves 20 px each side, matching the left offset of 20
            // used by align 0 pages.
            buildSteps(GameLoop.font.wrap(texts.lookup(1), canvas.screenWidth - 40), 0, separator);
            steps.addElement(new ImageSlideTransition(this, GameLoop.resources.getImage(58)));
            
            buildSteps(GameLoop.font.wrap(texts.lookup(2), canvas.screenWidth - 40), 0, separator);
            steps.addElement(new ImageSlideTransition(this, GameLoop.resources.getImage(59)));
            
            buildSteps(GameLoop.font.wrap(texts.lookup(3), canvas.screenWidth - 40), 0, separator);
            steps.addElement(new ImageSlideTransition(this, GameLoop.resources.getImage(60)));
            
            buildSteps(GameLoop.font.wrap(texts.lookup(4), canvas.screenWidth - 40), 0, separator);
            steps.addElement(new ImageSlideTransition(this, GameLoop.resources.getImage(61)));
            
            buildSteps(GameLoop.font.wrap(texts.lookup(5), canvas.screenWidth - 40), 0, separator);
            
            texts.clear();
        } else if (TransitionScreen.mode == 2) {
            
            SequenceTable texts = new SequenceTable(GameLoop.resources, 64, null);
            // Align 1 centres every row of these pages horizontally.
            buildSteps(GameLoop.font.wrap(texts.lookup(1), canvas.screenWidth - 40), 1, separator);
            texts.clear();
            
        } else if (TransitionScreen.mode == 3) {
            
            SequenceTable texts = new SequenceTable(GameLoop.resources, 64, null);
            buildSteps(GameLoop.font.wrap(texts.lookup(3), canvas.screenWidth - 40), 1, separator);
            buildSteps(GameLoop.font.wrap(texts.lookup(4), canvas.screenWidth - 40), 1, separator);
            texts.clear();
            
        } else if (TransitionScreen.mode == 4) {
            
            SequenceTable texts = new SequenceTable(GameLoop.resources, 57, null);
            buildSteps(GameLoop.font.wrap(texts.lookup(10), canvas.screenWidth - 40), 0, separator);
            steps.addElement(new ImageSlideTransition(this, GameLoop.resources.getImage(65)));
            // Only the first wrapped row, lines[0], is shown; further rows are not used.
            int[][] lines = GameLoop.titleFont.wrap(texts.lookup(11), canvas.screenWidth);
            steps.addElement(new CenteredSpriteTransition(this, GameLoop.titleFont, lines[0]));
            texts.clear();
            
        }
        // The background loads after the steps are built; the steps only read it later, when run
        // calls enter, drawStatic and exit.
        System.gc();

        background = GameCanvas.loadImage("/back.png");

        // stepCount is fixed here; run uses it to know when the last step is reached.
        stepCount = steps.size();
        index = 0;
        // The back hint sits 20 px from the left edge.
        itemX = 20;
    }

    /**
     * Every step is released before the list is cleared. steps is null afterwards, so run must not
     * be called again until a new instance is built.
     */
    public static void dispose() {
        for (Enumeration e = steps.elements(); e.hasMoreElements();) {
            ((Transition) e.nextElement()).release();
        }
        steps.removeAllElements();
        steps = null;
        background = null;
    }

    /**
     * The length check comes first, so the element loop never reads past the shorter array.
     */
    private static boolean arraysEqual(int[] a, int[] b) {
        if (a.length != b.length) {
            return false;
        }
        for (int i = 0; i < a.length; i++) {
            if (a[i] != b[i]) {
                return false;
            }
        }
        return true;
    }

    // Splits the lines into pages, breaking at separator lines or when a page is full.
    private void buildSteps(int[][] lines, int align, int[] separator) {
        // Example: if screenHeight were 320 and the font height 12, capacity would be 280 / 14 =
        // 20 rows per page.
        int capacity = (canvas.screenHeight - 40) / (GameLoop.font.height + 2);
        
        Vector chunk = new Vector();

        // skipped is true while no separator has been seen since the page began; breakAt is the
        // chunk size at the latest separator and resumeAt the index just after it.
        boolean skipped = true;
        boolean overflowed = false;
        int breakAt = 0;
        int resumeAt = 0;

        // Worked example with capacity 5 and rows A B --- C D E F: the separator sets breakAt 2
        // and resumeAt 3. Adding E fills the page, so the page holds A B and reading restarts at
        // C. At the end, C D E F form the last page.
        for (int i = 0; i < lines.length; i++) {
            
            if (arraysEqual(lines[i], separator)) {
                breakAt = chunk.size();
                resumeAt = i + 1;
                skipped = false;
                continue;
            }
           
            chunk.addElement(lines[i]);
            // The condition is true once the chunk holds capacity rows.
            if (chunk.size() > capacity - 1) {
                // A separator with nothing before it on the page would give an empty page, so this
                // case breaks at the full page instead.
                if (breakAt < 1) {
                    overflowed = true;
                }
                if (overflowed || skipped) {                   
                    breakAt = chunk.size();
                    resumeAt = i;
                }
               
                // The page takes the first breakAt rows; rows already added after the separator
                // are dropped here and read again from resumeAt.
                final int[][] chunkR = new int[breakAt][];
                for (int k = 0; k < breakAt; k++) {
                    chunkR[k] = (int[]) chunk.elementAt(k);
                }
                
                // Each page is its own step, holding its rows and the align chosen by the caller.
                steps.addElement(new Transition(this) {
                    public int[][] rows;
                    public int count;
                    public int baseY;
                    public int[] offsets;
                    public int spacing;

                    {
                        rows = chunkR;
                        
                        count = rows.length;
                        offsets = new int[count];
                        for (int k = 0; k < count; k++) {
                            // Align 0 puts every row at x 20 and align 1 centres each row on its
                            // own width; any other value leaves the offsets at 0.
                            if (align == 0) {
                                offsets[k] = 20;
                            } else if (align == 1) {
                                offsets[k] = (canvas.screenWidth
                                        - GameLoop.font.width(chunkR[k])) / 2;
                            }
                        }
                        // The first row sits 20 px from the top, and rows are spaced by font
                        // height + 2, the same pitch used to compute capacity.
                        baseY =  20;
                        spacing = GameLoop.font.height + 2;
                    }

                   
                    public final void release() {
                        super.release();
                        rows = null;
                        offsets = null;
                    }

                 
                    // Rows drop in from above: rowY is each row's position and targetY its target.
                    public final void enter() {
                        int[] rowY = new int[count];
                        int[] targetY = new int[count];
                        // Every row starts one font height above the screen and falls at 9 px per
                        // frame.
                        int[] vel = new int[count];
                        for (int k = 0; k < count; k++) {
                            rowY[k] = -GameLoop.font.height;
                            targetY[k] = baseY + (k * spacing);
                            vel[k] = 9;
                        }
                        boolean done;
                        do {
                            done = true;
                            canvas.graphics.setClip(0, 0, 
                                    canvas.screenWidth,
                                    canvas.screenHeight);
                            canvas.graphics.drawImage(background, 0, 0, 0);
                            for (int k = 0; k < count; k++) {
                                // Each row's speed drops by 1 (down to -9) while the remaining
                                // distance is below twice the speed and rises by 1 (up to 9) while
                                // it is above, so a row brakes before its target and may overshoot
                                // and come back.
                                if (targetY[k] - rowY[k] < vel[k] * 2) {
                                    if (vel[k] > -9) {
                                        vel[k]--;
                                    }
                                } else if (targetY[k] - rowY[k] > vel[k] * 2) {
                                    if (vel[k] < 9) {
                                        vel[k]++;
                                    }
                                }
                                rowY[k] += vel[k];

                                // The loop ends only when every row is at rest exactly on its
                                // target.
                                if (vel[k] != 0 || rowY[k] != targetY[k]) {
                                    done = false;
                                }

                                GameLoop.font.draw(canvas.graphics, offsets[k], rowY[k], 0,
                                        rows[k]);
                            }
                            canvas.presentFrame();
                            GameCanvas.pause();
                        } while (!done);
                    }

                    
                    public final void exit() {
                        int[] rowX = new int[count];
                        int[] speed = new int[count];
                        
                        for (int k = 0; k < count; k++) {
                            // speed starts as a per-row delay. Row k first moves on frame k + 1,
                            // then its leftward speed grows 1 px per frame up to 9.
                            speed[k] = k;
                            rowX[k] = offsets[k];
                        }
                        boolean done;
                        do {
                            done = true;
                            canvas.graphics.setClip(0, 0, 
                                    canvas.screenWidth,
                                    canvas.screenHeight);
                            canvas.graphics.drawImage(background, 0, 0, 0);
                            for (int k = 0; k < count; k++) {
                                if (speed[k] > -9) {
                                    speed[k]--;
                                }
                                // Speeds above 0 are still counting down the delay; from 0
                                // downward they move the row left.
                                if (speed[k] < 1) {
                                    rowX[k] += speed[k];
                                }
                                // The loop ends once every row is at least a full screen width
                                // left of x 0.
                                if (rowX[k] > -canvas.screenWidth) {
                                    done = false;
                                }
                                GameLoop.font.draw(canvas.graphics, rowX[k], baseY + (k * spacing), 0,
                                        rows[k]);
                            }
                            canvas.presentFrame();
                            GameCanvas.pause();
                        } while (!done);
                    }

                   
                    // The rows are drawn at their resting positions, with no clip change; run sets
                    // the clip before calling this.
                    public final void drawStatic() {
                        canvas.graphics.drawImage(background, 0, 0, 0);
                        for (int k = 0; k < count; k++) {
                            GameLoop.font.draw(canvas.graphics, offsets[k], baseY + (k * spacing), 0,
                                    rows[k]);
                        }
                    }
                });
                // The cleared chunk then receives the first row of the next page.
                chunk.removeAllElements();

                // The loop increment follows, so reading continues at resumeAt + 1. For a
                // separator break, lines[resumeAt] is added here to start the next page. For a
                // full-page break, resumeAt is the line just placed, so nothing repeats.
                i = resumeAt;
                if (!overflowed && !skipped) {
                    chunk.addElement(lines[i]);
                }

                // After a full-page break, the next page starts with no pending separator. After a
                // separator break, breakAt keeps its value, but skipped is set back to true, so
                // the next full page breaks at its end unless a new separator sets breakAt again.
                if (overflowed || skipped) {
                    breakAt = 0;
                }
                overflowed = false;
                skipped = true;
            }
        }
        // Remaining lines become the last page. No lines or a trailing separator adds no empty
        // page.
        if (chunk.size() > 0) {
            final int[][] chunkR = new int[chunk.size()][];
            for (int k = 0; k < chunk.size(); k++) {
                chunkR[k] = (int[]) chunk.elementAt(k);
            }
            // The last page animates and draws exactly like the pages built in the loop above.
            steps.addElement(new Transition(this) {
                public int[][] rows;
                public int count;
                public int baseY;
                public int[] offsets;
                public int spacing;

                {
                    rows = chunkR;
                    count = rows.length;
                    offsets = new int[count];
                    for (int k = 0; k < count; k++) {
                        if (align == 0) {
                            offsets[k] = 20;
                        } else if (align == 1) {
                            offsets[k] = (canvas.screenWidth
                                    - GameLoop.font.width(chunkR[k])) / 2;
                        }
                    }
                    baseY =  20;
                    spacing =  GameLoop.font.height + 2;
                }

                public final void release() {
                    super.release();

                    rows = null;
                    offsets = null;
                }

                public final void enter() {
                    int[] rowY = new int[count];
                    int[] targetY = new int[count];
                    int[] vel = new int[count];
                    for (int k = 0; k < count; k++) {
                        rowY[k] = -GameLoop.font.height;
                        targetY[k] = baseY + (k * spacing);
                        vel[k] = 9;
                    }
                    boolean done;
                    do {
                        done = true;
                        canvas.graphics.setClip(0, 0, canvas.screenWidth,
                                canvas.screenHeight);
                        canvas.graphics.drawImage(background, 0, 0, 0);
                        for (int k = 0; k < count; k++) {
                            // Same easing as the pages built in the loop: brake when closer than
                            // twice the speed, and stop when every row rests on its target.
                            if (targetY[k] - rowY[k] < vel[k] * 2) {
                                if (vel[k] > -9) {
                                    vel[k]--;
                                }
                            } else if (targetY[k] - rowY[k] > vel[k] * 2) {
                                if (vel[k] < 9) {
                                    vel[k]++;
                                }
                            }
                            rowY[k] += vel[k];

                            if (vel[k] != 0 || rowY[k] != targetY[k]) {
                                done = false;
                            }

                            GameLoop.font.draw(canvas.graphics, offsets[k], 
                                    rowY[k], 0, rows[k]);
                        }
                        canvas.presentFrame();
                        GameCanvas.pause();
                    } while (!done);
                }

                public final void exit() {
                    int[] rowX = new int[count];
                    int[] speed = new int[count];
                    for (int k = 0; k < count; k++) {
                        // Row k waits k frames before it starts moving left.
                        speed[k] = k;
                        rowX[k] = offsets[k];
                    }
                    boolean done;
                    do {
                        done = true;
                        canvas.graphics.setClip(0, 0, canvas.screenWidth,
                                canvas.screenHeight);
                        canvas.graphics.drawImage(background, 0, 0, 0);
                        for (int k = 0; k < count; k++) {
                            if (speed[k] > -9) {
                                speed[k]--;
                            }
                            if (speed[k] < 1) {
                                rowX[k] += speed[k];
                            }
                            if (rowX[k] > -canvas.screenWidth) {
                                done = false;
                            }
                            GameLoop.font.draw(canvas.graphics, rowX[k], 
                                    baseY + (k * spacing), 0, rows[k]);
                        }
                        canvas.presentFrame();
                        GameCanvas.pause();
                    } while (!done);
                }

                public final void drawStatic() {
                    canvas.graphics.drawImage(background, 0, 0, 0);
                    for (int k = 0; k < count; k++) {
                        GameLoop.font.draw(canvas.graphics, offsets[k], 
                                baseY + (k * spacing), 0, rows[k]);
                    }
                }
            });
        }
        // The chunk is emptied after its rows have been copied into the page step.
        chunk.removeAllElements();
       
        System.gc();
    }

    public static void run() {
        
        // Modes 1 and 4 load their own audio resource and start track 0; the other modes play no
        // music.
        if (mode == 1) {
            GameLoop.audio.load(GameLoop.resources, 80);
           
            GameLoop.audio.play(0, 0, GW.gw.sound);
        } else if (mode == 4) {
            GameLoop.audio.load(GameLoop.resources, 83);
           
            GameLoop.audio.play(0, 0, GW.gw.sound);
        }
        boolean quit = false;
        Transition curStep = (Transition) steps.elementAt(index);
        curStep.enter();

        // The hints are centred in a 20-px band at the bottom; for example, with font height 12,
        // marginY is 4 and textY = 320 - 4 - 12 = 304.
        int marginY = (20 - GameLoop.font.height) / 2;
        textY = canvas.screenHeight - marginY - GameLoop.font.height;

        // The back and next hint strings are looked up and encoded once, before the loop starts.
        SequenceTable texts = new SequenceTable(GameLoop.resources, 56, null);
        int[] backHint = GameLoop.font.encode(texts.lookup(20));
        int[] nextHint = GameLoop.font.encode(texts.lookup(21));
        texts.clear();
        
        // The right end of the next hint lies 20 px from the right edge, mirroring itemX.
        textX = canvas.screenWidth - 20 - GameLoop.font.width(nextHint);
        do {         
            // Only the fire bit is read from the bitmask here; the soft keys come from the canvas
            // flags.
            int keyStates = canvas.takeActions();

            if (canvas.softLeftDown) {
               
                // On the first step, soft-left does nothing.
                if (index > 0) {
                    curStep.exit();                  
                    index--;
                    curStep = (Transition) steps.elementAt(index);
                    
                    curStep.enter();                   
                    // waitForKey(false) blocks until no direction or fire bit is set, so a held
                    // fire key does not advance again; soft keys set no bits, so it does not wait
                    // for them.
                    canvas.waitForKey(false);
                }
            } else if (canvas.softRightDown || ((keyStates & GameCanvas.fireMask) != 0)) {
               
                if (index < stepCount - 1) {
                    curStep.exit();                   
                    index++;
                    curStep = (Transition) steps.elementAt(index);
                    
                    curStep.enter();                    
                    canvas.waitForKey(false);
                } else {                  
                    curStep.exit();
                    
                    quit = true;
                }                
                // This wait runs after either branch, so it also runs a second time after an
                // advance.
                canvas.waitForKey(false);
            }
            if (!quit) {
                // The clip is reset each idle frame because the steps draw without setting it.
                canvas.graphics.setClip(0, 0, canvas.screenWidth,
                        canvas.screenHeight);               
                curStep.drawStatic();               
                if (index > 0) {                    
                    GameLoop.font.draw(canvas.graphics, itemX, textY, 0, backHint);//previous
                }               
                GameLoop.font.draw(canvas.graphics, textX, textY, 0, nextHint);// next               
                canvas.presentFrame();              
                GameCanvas.pause();
            }
           
        } while (!quit);
        // The effect call runs only for the modes that started music.
        if (mode == 1 || mode == 4) {
            
            GameLoop.audio.playEffect(-1, GW.gw.sound);
        }
    }
}
