package ltd.pte.wavea.geishahouse;

import android.content.Context;
import android.view.GestureDetector;
import android.view.MotionEvent;

/**
 * The GestureDetector's listener: a tap's ACTION_UP goes to the game. The second form keeps the
 * detector that the activity feeds its touch events.
 */
final class TouchHandler implements GestureDetector.OnGestureListener
{
  public TouchHandler(GeishaHouse house)
  {
    this.house = house;
  }

  public TouchHandler(GeishaHouse house, Context context, GestureDetector gestureDetector)
  {
    this.house = house;
    this.gestureDetector = gestureDetector;
  }

  public final GestureDetector getGestureDetector()
  {
    return this.gestureDetector;
  }

  @Override
  public final boolean onSingleTapUp(MotionEvent event)
  {
    return this.house.handleSurfaceTouch(event);
  }

  // A tap starts with ACTION_DOWN, which must be taken for the rest of the gesture to follow.
  @Override
  public final boolean onDown(MotionEvent event)
  {
    return true;
  }

  @Override
  public final void onShowPress(MotionEvent event)
  {
  }

  @Override
  public final boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY)
  {
    return false;
  }

  @Override
  public final void onLongPress(MotionEvent event)
  {
  }

  @Override
  public final boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY)
  {
    return false;
  }

  final GeishaHouse house;
  private GestureDetector gestureDetector;
}
