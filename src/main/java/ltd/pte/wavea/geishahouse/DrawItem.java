/*
 * Holds one bitmap to be drawn at a fixed x, y position, together with its layer, its order number
 * and the name of the file it came from. It also gives the sort order used by the TreeSet copies
 * in GameSurfaceView.
 */
package ltd.pte.wavea.geishahouse;

import android.graphics.Bitmap;

final class DrawItem
  implements Comparable<DrawItem>
{
  public DrawItem(GeishaHouse house, Bitmap bitmap, float x, float y, int layer, int order, String fileName)
  {
	this.house = house;
    this.bitmap = bitmap;
    this.x = x;
    this.y = y;
    this.layer = layer;
    this.order = order;
    this.fileName = fileName;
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
  public final int compareTo(DrawItem other)
  {
    int i = Integer.compare(this.layer, other.layer);
    // Layers sort ascending. Within a layer a higher order comes first, and equal orders still
    // return 1.
    if (i == 0)
    {
      if (this.order > other.order) {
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
