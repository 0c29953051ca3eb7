// Stand-in for the ad SDK's request class, which is not rebuilt here: only the called members.
package com.google.ads;

import java.util.LinkedHashSet;
import java.util.Set;

/**
 * An ad request, with the devices that get test ads.
 */
public final class AdRequest
{
  public static final String TEST_EMULATOR = "TEST_EMULATOR";

  final Set<String> testDevices = new LinkedHashSet<String>();

  public final AdRequest addTestDevice(String device)
  {
    this.testDevices.add(device);
    return this;
  }
}
