// Stand-in for the ad SDK's request class, which is not rebuilt here: only the called members.
package com.google.ads;

import java.util.LinkedHashSet;
import java.util.Set;

/**
 * An ad request. b adds a test device; a names the emulator.
 */
public final class c
{
  public static final String a = "TEST_EMULATOR";

  final Set<String> testDevices = new LinkedHashSet<String>();

  public final c b(String device)
  {
    this.testDevices.add(device);
    return this;
  }
}
