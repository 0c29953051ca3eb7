/*
 * Holds one drawn text's id, position, text and packed colour, and splits the colour into its
 * channels for drawing.
 */
package ltd.pte.wavea.geishahouse;

/**
 * One text drawn by DM, DF or DR: its id, baseline position, size and colour, read as 0xRRGGBB.
 */
final class TextRect
{
  public TextRect(GeishaHouse house, int id, int x, int y, int width, int height, int colour, String text)
  {
    this.house = house;
    this.id = id;
    this.x = x;
    this.y = y;
    this.width = width;
    this.height = height;
    this.colour = colour;
    this.text = text;
  }

  public final int getId()
  {
    return this.id;
  }

  public final int getX()
  {
    return this.x;
  }

  public final int getY()
  {
    return this.y;
  }

  public final String getText()
  {
    return this.text;
  }

  /**
   * Shifts and masks out each byte. For 0x14C8FF, red is 0x14 (20), green 0xC8 (200) and blue 0xFF
   * (255).
   */
  public final int getRed()
  {
    return (this.colour >> 16) & 0xFF;
  }

  public final int getGreen()
  {
    return (this.colour >> 8) & 0xFF;
  }

  public final int getBlue()
  {
    return this.colour & 0xFF;
  }

  final GeishaHouse house;
  private int id;
  private int x;
  private int y;
  private int width;
  private int height;
  /**
   * Any bits above the low 24 are dropped by the channel getters.
   */
  private int colour;
  private String text;
}
