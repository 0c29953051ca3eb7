package ltd.pte.wavea.geishahouse;

import android.graphics.Bitmap;

/**
 * One bitmap at a position with a layer and order, sorted for drawing in a TreeSet.
 */
final class DrawItem
  implements Comparable
{
  /**
   * Argument order is layer before order.
   */
  public DrawItem(GeishaHouse paramGeishaHouse, Bitmap paramBitmap, float paramFloat1, float paramFloat2, int paramInt1, int paramInt2, String paramString)
  {
	this.house = paramGeishaHouse;
    this.bitmap = paramBitmap;
    this.x = paramFloat1;
    this.y = paramFloat2;
    this.layer = paramInt1;
    this.order = paramInt2;
    this.fileName = paramString;
  }
  
  public final Bitmap getBitmap()
  {
    return this.bitmap;
  }
  
  public final float getX()
  {
    return this.x;
  }
  
  public final float getY()
  {
    return this.y;
  }
  
  // items of the same layer never compare equal, so a TreeSet keeps all of them
  @Override
  public final int compareTo(Object paramObject)
  {
    DrawItem other = (DrawItem)paramObject;
    // Lower layers sort first and so are drawn underneath.
    int i = new Integer(this.layer).compareTo(new Integer(other.layer));
    // The result is never 0, not even against itself. A TreeSet of these can add and iterate but
    // never finds an item by lookup.
    if (i == 0)
    {
      if (new Integer(this.order).compareTo(new Integer(other.order)) > 0) {
        i = -1;
      }
      else {
        i = 1;
      }
    }
    return i;
  }
  
  public final int getLayer()
  {
    return this.layer;
  }
  
  public final int getOrder()
  {
    return this.order;
  }
  
  public final String getFileName()
  {
    return this.fileName;
  }

    
  final GeishaHouse house;  
  private Bitmap bitmap;  
  private float x;  
  private float y;  
  private int layer;  
  private int order;  
  private String fileName;
}
