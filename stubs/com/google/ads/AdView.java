// Stand-in for the ad SDK's banner view. Ad services are not rebuilt: this view loads and shows
// no ad; it keeps the request and takes the banner's place in the layout.
package com.google.ads;

import android.app.Activity;
import android.widget.FrameLayout;

public class AdView extends FrameLayout
{
  private AdRequest request;

  public AdView(Activity activity, AdSize size, String adUnitId)
  {
    super(activity);
  }

  /** Loads a request. No ad server is asked. */
  public void loadAd(AdRequest request)
  {
    this.request = request;
  }

  /** Destroys the view: the request is dropped. */
  public void destroy()
  {
    this.request = null;
  }
}
