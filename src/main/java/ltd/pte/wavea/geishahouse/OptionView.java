package ltd.pte.wavea.geishahouse;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.CheckBox;
import android.widget.LinearLayout;

/**
 * The option screen, the root of res/layout/option_view.xml: a Close and a Restart button and the
 * Auto save check box, all handled by its OptionListener.
 */
public class OptionView extends LinearLayout
{
  private OptionListener optionListener;

  public OptionView(Context context, AttributeSet attrs)
  {
    super(context, attrs);
  }

  public final void setOptionListener(OptionListener listener)
  {
    this.optionListener = listener;
    findViewById(R.id.option_close).setOnClickListener(listener);
    findViewById(R.id.option_restart).setOnClickListener(listener);
    CheckBox autoSave = findViewById(R.id.option_auto_save);
    autoSave.setChecked(GeishaHouse.isSaveAllowed(getContext()));
    autoSave.setOnCheckedChangeListener(listener);
  }

  /**
   * Leaving the app closes the option screen.
   */
  public final void onActivityPause()
  {
    if (this.optionListener != null) {
      this.optionListener.close();
    }
  }
}
