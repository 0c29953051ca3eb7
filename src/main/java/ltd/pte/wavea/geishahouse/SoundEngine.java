/*
 * Keeps one shared SoundPool for the tick sound. init creates the pool, load queues the tick,
 * start allows playback, and playTick plays it at half volume.
 */
package ltd.pte.wavea.geishahouse;

import android.content.Context;
import android.media.AudioManager;
import android.media.SoundPool;

/**
 * The typewriter's tick, played while a message is revealed.
 */
final class SoundEngine
{
  static SoundPool soundPool;
  private static int tickId;
  private static boolean started;

  private SoundEngine()
  {
  }

  public static void init()
  {
    if (soundPool == null) {
      soundPool = new SoundPool(4, AudioManager.STREAM_MUSIC, 0);
    }
  }

  public static void load(Context context)
  {
    tickId = soundPool.load(context, R.raw.tick, 1);
  }

  public static void start()
  {
    started = true;
  }

  public static void playTick()
  {
    // tickId stays 0 until load runs, so nothing plays before load or start.
    if (started && (tickId != 0)) {
      soundPool.play(tickId, 0.5F, 0.5F, 0, 0, 1.0F);
    }
  }
}
