package ltd.pte.wavea.geishahouse;

/**
 * Paces GameThread at a fixed frame rate on the real clock.
 */
final class FrameTimer
{
  private static final long frameMillis = 1000L / 30L;
  private long nextFrame = System.currentTimeMillis();

  /**
   * Sleeps until the next frame is due and returns true. An interrupted sleep returns false, and
   * that frame is skipped.
   */
  public final boolean tick()
  {
    this.nextFrame += frameMillis;
    long delay = this.nextFrame - System.currentTimeMillis();
    if (delay < 0L)
    {
      // A late frame does not make the next ones rush to catch up.
      this.nextFrame = System.currentTimeMillis();
      return true;
    }
    try
    {
      Thread.sleep(delay);
    }
    catch (InterruptedException e)
    {
      return false;
    }
    return true;
  }
}
