// Stand-in for the ad SDK's ad size class, which is not rebuilt here: only the called member.
package com.google.ads;

public final class AdSize
{
  /** The banner size. */
  public static final AdSize BANNER = new AdSize();
}
