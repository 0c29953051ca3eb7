// Stand-in for the ad SDK's ad size class, which is not rebuilt here: only the called member.
package com.google.ads;

public final class f
{
  /** The banner size. */
  public static final f a = new f();
}
