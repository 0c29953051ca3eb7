/*
 * Makes the EditText with the given view id visible when run, skipping a missing view;
 * GameSurfaceView posts it through the handler when no popup is open.
 */
package ltd.pte.wavea.geishahouse;

import android.view.View;
import android.widget.EditText;

final class ShowEditTextRunnable implements Runnable
{
  ShowEditTextRunnable(GameSurfaceView surfaceView, int viewId)
  {
    this.surfaceView = surfaceView;
    this.viewId = viewId;
  }
  
  @Override
  public final void run()
  {
    EditText input = this.surfaceView.house.findViewById(this.viewId);
    if (input != null) {
      input.setVisibility(View.VISIBLE);
    }
  }
  
	private final int viewId;	
	final GameSurfaceView surfaceView;
}
