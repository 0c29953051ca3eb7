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
  public TouchHandler(GeishaHouse paramGeishaHouse)
  {
    this.house = paramGeishaHouse;
  }

  public TouchHandler(GeishaHouse paramGeishaHouse, Context paramContext, GestureDetector paramGestureDetector)
  {
    this.house = paramGeishaHouse;
    this.gestureDetector = paramGestureDetector;
  }

  public final GestureDetector getGestureDetector()
  {
    return this.gestureDetector;
  }

  @Override
  public final boolean onSingleTapUp(MotionEvent paramMotionEvent)
  {
    return this.house.handleSurfaceTouch(paramMotionEvent);
  }

  // A tap starts with ACTION_DOWN, which must be taken for the rest of the gesture to follow.
  @Override
  public final boolean onDown(MotionEvent paramMotionEvent)
  {
    return true;
  }

  @Override
  public final void onShowPress(MotionEvent paramMotionEvent)
  {
  }

  @Override
  public final boolean onScroll(MotionEvent paramMotionEvent1, MotionEvent paramMotionEvent2, float paramFloat1, float paramFloat2)
  {
    return false;
  }

  @Override
  public final void onLongPress(MotionEvent paramMotionEvent)
  {
  }

  @Override
  public final boolean onFling(MotionEvent paramMotionEvent1, MotionEvent paramMotionEvent2, float paramFloat1, float paramFloat2)
  {
    return false;
  }

  final GeishaHouse house;
  private GestureDetector gestureDetector;
}
