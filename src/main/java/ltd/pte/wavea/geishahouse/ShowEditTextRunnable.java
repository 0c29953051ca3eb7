package ltd.pte.wavea.geishahouse;

import android.view.View;
import android.widget.EditText;

/**
 * Makes the EditText with viewId visible. Does nothing when no view has that id.
 */
final class ShowEditTextRunnable implements Runnable
{
  ShowEditTextRunnable(GameSurfaceView surfaceView, int paramInt)
  {
    this.surfaceView = surfaceView;
    this.viewId = paramInt;
  }
  
  @Override
  public final void run()
  {
    EditText localEditText = (EditText)this.surfaceView.house.findViewById(this.viewId);
    if (localEditText != null) {
      localEditText.setVisibility(View.VISIBLE);
    }
  }
  
	private final int viewId;	
	final GameSurfaceView surfaceView;
}
