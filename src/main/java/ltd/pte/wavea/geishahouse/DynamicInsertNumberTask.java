package ltd.pte.wavea.geishahouse;

/**
 * Puts a number field (DIN) on the screen. Posted to the UI thread, which owns the views.
 */
final class DynamicInsertNumberTask extends DynamicInsertAlphaTask
{
  DynamicInsertNumberTask(GeishaHouse house, int no, int x, int y, int limit, int red, int green, int blue, int type, boolean reset, int width, int height)
  {
    super(house, no, x, y, limit, red, green, blue, type, reset, width, height, 2);
  }
}
