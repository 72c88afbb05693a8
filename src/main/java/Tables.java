/**
 * Holds constant lookup tables read by other classes. bobCount and jumpCount take the lengths of
 * their arrays. TargetField indexes effectFrames with an impact step from 0 to 2 to choose which
 * column of the three-frame effect sheet to show. For example, step 2 gives frame 1, so the image
 * is shifted one effect width left within its clip.
 */
public final class Tables {
  public static final int[] cheatSequence = {48, 48, 50, 50, 51, 50, 54, 57};

  public static final int[] bobOffsets = {1, 1, 0, -1, -1, -1, -1, 0, 1, 1};
  public static final int bobCount = bobOffsets.length;

  public static final int[] throwOffsetX = {-4, 22};
  public static final int[] sizes = {14, 11, 32, 15, 9, 31};
  public static final int[][] pathSteps = {
      {0, 0, 1, 1, 0, 0, 1, 1},
      {0, 0, 1, 1, 2, 2, 3, 3},
      {0},
      {0, 0, 1, 1},
      {0, 0, 0},
      {0}};
  public static final int[] widths = {8, 8, 1, 5, 3, 1};
  public static final int[] heights = {22, 27, 25, 26, 26, 26};
  public static final int[] speeds = {18, 18, 17, 23, 16, 20};

  public static final int[] jumpOffsets = {-2, -4, -6, -4, -2};
  public static final int jumpCount = jumpOffsets.length;
  public static final int[] phaseA = {1, 12};
  public static final int[] throwOffsetY = {-4, -5};

  public static final int[][] pathOffsets = {
      {0, 1, 2, 3, 3, 3, 2, 1, 0, -1, -2, -3, -3, -3, -2, -1},
      {-2, -3, -3, -2, -1, 0, 1, 2, 3, 2, 1, 0, -1, -2, -3, -3}};
  // effect frame index per impact step
  public static final int[] effectFrames = {0, 0, 1, 1, 1, 2, 2, 2};
}
