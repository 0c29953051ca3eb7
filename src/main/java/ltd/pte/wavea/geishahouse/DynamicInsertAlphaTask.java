/*
 * Carries the settings for one on-screen input field from the game thread to the UI thread. The
 * constructor captures them in final fields, and run, once posted, hands them to
 * GeishaHouse.drawEditText, which builds the field. The number variant differs only in its input
 * type.
 */
package ltd.pte.wavea.geishahouse;

/**
 * Puts a text field (DIA) on the screen. Posted to the UI thread, which owns the views.
 */
class DynamicInsertAlphaTask implements Runnable
{
  DynamicInsertAlphaTask(GeishaHouse house, int no, int x, int y, int limit, int red, int green, int blue, int type, boolean reset, int width, int height)
  {
    // Defaults to inputType 1, a text field. DynamicInsertNumberTask uses the longer form with 2.
    this(house, no, x, y, limit, red, green, blue, type, reset, width, height, 1);
  }

  /**
   * inputType 1 takes text, 2 numbers.
   */
  DynamicInsertAlphaTask(GeishaHouse house, int no, int x, int y, int limit, int red, int green, int blue, int type, boolean reset, int width, int height, int inputType)
  {
    this.house = house;
    this.no = no;
    this.x = x;
    this.y = y;
    this.limit = limit;
    this.red = red;
    this.green = green;
    this.blue = blue;
    this.type = type;
    this.reset = reset;
    this.width = width;
    this.height = height;
    this.inputType = inputType;
  }

  @Override
  public final void run()
  {
    // The argument order differs from the constructor's: type comes before x and y.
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
