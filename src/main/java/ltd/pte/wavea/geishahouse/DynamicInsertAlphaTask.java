package ltd.pte.wavea.geishahouse;

/**
 * Puts a text field (DIA) on the screen. Posted to the UI thread, which owns the views.
 */
class DynamicInsertAlphaTask implements Runnable
{
  DynamicInsertAlphaTask(GeishaHouse paramGeishaHouse, int paramNo, int paramX, int paramY, int paramLimit, int paramRed, int paramGreen, int paramBlue, int paramType, boolean paramReset, int paramWidth, int paramHeight)
  {
    this(paramGeishaHouse, paramNo, paramX, paramY, paramLimit, paramRed, paramGreen, paramBlue, paramType, paramReset, paramWidth, paramHeight, 1);
  }

  /**
   * inputType 1 takes text, 2 numbers.
   */
  DynamicInsertAlphaTask(GeishaHouse paramGeishaHouse, int paramNo, int paramX, int paramY, int paramLimit, int paramRed, int paramGreen, int paramBlue, int paramType, boolean paramReset, int paramWidth, int paramHeight, int paramInputType)
  {
    this.house = paramGeishaHouse;
    this.no = paramNo;
    this.x = paramX;
    this.y = paramY;
    this.limit = paramLimit;
    this.red = paramRed;
    this.green = paramGreen;
    this.blue = paramBlue;
    this.type = paramType;
    this.reset = paramReset;
    this.width = paramWidth;
    this.height = paramHeight;
    this.inputType = paramInputType;
  }

  @Override
  public final void run()
  {
    GeishaHouse.drawEditText(this.house, this.no, this.type, this.x, this.y, this.limit, this.red, this.green, this.blue, this.reset, this.width, this.height, this.inputType);
  }

  final GeishaHouse house;
  private final int no;
  private final int x;
  private final int y;
  private final int limit;
  private final int red;
  private final int green;
  private final int blue;
  private final int type;
  private final boolean reset;
  private final int width;
  private final int height;
  private final int inputType;
}
