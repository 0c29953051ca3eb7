package ltd.pte.wavea.geishahouse;

/**
 * Puts a number field (DIN) on the screen. Posted to the UI thread, which owns the views.
 */
final class DynamicInsertNumberTask extends DynamicInsertAlphaTask
{
  DynamicInsertNumberTask(GeishaHouse paramGeishaHouse, int paramNo, int paramX, int paramY, int paramLimit, int paramRed, int paramGreen, int paramBlue, int paramType, boolean paramReset, int paramWidth, int paramHeight)
  {
    super(paramGeishaHouse, paramNo, paramX, paramY, paramLimit, paramRed, paramGreen, paramBlue, paramType, paramReset, paramWidth, paramHeight, 2);
  }
}
