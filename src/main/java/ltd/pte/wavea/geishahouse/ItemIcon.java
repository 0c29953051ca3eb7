package ltd.pte.wavea.geishahouse;

import android.graphics.Bitmap;

/**
 * One item bar icon, keyed by its name "item_icon_<item>_<state>". loadItemIcon draws it as a
 * DrawItem of layer getDepth and order getId.
 */
final class ItemIcon
{
  public ItemIcon(GeishaHouse house, Bitmap bitmap, int x, int y, String name)
  {
    this.house = house;
    this.bitmap = bitmap;
    this.x = x;
    this.y = y;
    this.name = name;
  }

  public final Bitmap getBitmap()
  {
    return this.bitmap;
  }

  public final int getX()
  {
    return this.x;
  }

  public final int getY()
  {
    return this.y;
  }

  public final String getName()
  {
    return this.name;
  }

  /**
   * Icons lie above the scene's layer 1 overlays.
   */
  public final int getDepth()
  {
    return 2;
  }

  /**
   * The item hotspot base. No removal by id (36, 37, 49, 50, 101 to 103) takes an icon away.
   */
  public final int getId()
  {
    return this.house.hotspotBase;
  }

  final GeishaHouse house;
  private Bitmap bitmap;
  private int x;
  private int y;
  private String name;
}
