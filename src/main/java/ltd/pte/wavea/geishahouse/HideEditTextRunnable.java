/*
 * Hides the EditText with the given view id when run, and does nothing when no such view exists;
 * GameSurfaceView posts it through the handler while a popup is open.
 */
package ltd.pte.wavea.geishahouse;

import android.view.View;
import android.widget.EditText;

final class HideEditTextRunnable implements Runnable
{
  HideEditTextRunnable(GameSurfaceView surfaceView, int viewId)
  {
    this.surfaceView = surfaceView;
    this.viewId = viewId;
  }
  
  @Override
  public final void run()
  {
    EditText input = this.surfaceView.house.findViewById(this.viewId);
    if (input != null) {
      input.setVisibility(View.GONE);
    }
  }
  
  final GameSurfaceView surfaceView;
  private final int viewId;
}
