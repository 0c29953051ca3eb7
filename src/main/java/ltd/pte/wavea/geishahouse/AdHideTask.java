package ltd.pte.wavea.geishahouse;

import android.view.View;

/**
 * Hides the ad banner so it takes no space. Runs on the UI thread.
 */
final class AdHideTask implements Runnable
{
  AdHideTask(GeishaHouse house)
  {
    this.house = house;
  }

  @Override
  public final void run()
  {
    this.house.adView.setVisibility(View.GONE);
  }

  final GeishaHouse house;
}
