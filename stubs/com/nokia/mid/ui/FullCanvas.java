// Stand-in for the Nokia UI API's FullCanvas, which no registry serves: a plain abstract Canvas.
package com.nokia.mid.ui;

import javax.microedition.lcdui.Canvas;

public abstract class FullCanvas extends Canvas {
}
