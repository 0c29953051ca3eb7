package ltd.pte.wavea.geishahouse;

import android.content.Context;
import android.media.AudioManager;
import android.media.SoundPool;

import java.util.HashMap;

/**
 * Plays the sound of a slot from res/raw "sound_<slot>" (slot 7 is the save sound). A sound is
 * loaded at its first play and played once loaded.
 */
final class SoundPlayer
{
  static SoundPool soundPool;
  private static final HashMap<Integer, Integer> loaded = new HashMap<Integer, Integer>();

  private SoundPlayer()
  {
  }

  public static synchronized void play(Context context, int slot)
  {
    if (soundPool == null)
    {
      soundPool = new SoundPool(4, AudioManager.STREAM_MUSIC, 0);
      soundPool.setOnLoadCompleteListener(new SoundPool.OnLoadCompleteListener()
      {
        @Override
        public void onLoadComplete(SoundPool pool, int soundId, int status)
        {
          if (status == 0) {
            pool.play(soundId, 1.0F, 1.0F, 1, 0, 1.0F);
          }
        }
      });
    }
    Integer soundId = loaded.get(Integer.valueOf(slot));
    if (soundId != null)
    {
      soundPool.play(soundId.intValue(), 1.0F, 1.0F, 1, 0, 1.0F);
      return;
    }
    int id = context.getResources().getIdentifier("sound_" + slot, "raw", context.getPackageName());
    if (id != 0) {
      loaded.put(Integer.valueOf(slot), Integer.valueOf(soundPool.load(context, id, 1)));
    }
  }
}
