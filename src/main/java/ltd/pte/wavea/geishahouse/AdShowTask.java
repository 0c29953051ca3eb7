package ltd.pte.wavea.geishahouse;

import android.view.View;

/**
 * Shows the ad banner. Runs on the UI thread.
 */
final class AdShowTask implements Runnable
{
  AdShowTask(GeishaHouse house)
  {
    this.house = house;
  }

  @Override
  public final void run()
  {
    this.house.adView.setVisibility(View.VISIBLE);
  }

  final GeishaHouse house;
}
