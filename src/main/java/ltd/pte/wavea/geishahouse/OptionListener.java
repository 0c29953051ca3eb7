package ltd.pte.wavea.geishahouse;

import android.view.View;
import android.widget.CompoundButton;

/**
 * Acts on the option screen: Close returns to the game, Restart starts over from scene 0, and the
 * Auto save box stores R88 (1 on, 2 off).
 */
final class OptionListener implements View.OnClickListener, CompoundButton.OnCheckedChangeListener
{
  OptionListener(GeishaHouse house)
  {
    this.house = house;
  }

  @Override
  public final void onClick(View view)
  {
    if (view.getId() == R.id.option_restart) {
      this.house.restartGame();
    }
    close();
  }

  @Override
  public final void onCheckedChanged(CompoundButton button, boolean checked)
  {
    GeishaHouse.saveStatusFlag(this.house, checked ? 1 : 2);
  }

  /**
   * Hides the option screen, and the game takes taps again.
   */
  final void close()
  {
    this.house.optionView.setVisibility(View.GONE);
    this.house.optionShown = false;
  }

  final GeishaHouse house;
}
