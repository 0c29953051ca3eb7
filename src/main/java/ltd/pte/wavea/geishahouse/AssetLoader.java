/*
 * Loads a raw resource, found by its name in the app package, into one byte array. A read failure
 * becomes an IllegalStateException that carries the name.
 */
package ltd.pte.wavea.geishahouse;

import android.content.Context;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * Reads raw resources whole.
 */
final class AssetLoader
{
  private AssetLoader()
  {
  }

  /**
   * All bytes of the raw resource of that name, e.g. "dg_en".
   */
  public static byte[] readBytes(Context context, String name)
  {
    // The name is resolved among this package's raw resources at each call.
    int id = context.getResources().getIdentifier(name, "raw", context.getPackageName());
    ByteArrayOutputStream out = new ByteArrayOutputStream();
    try (InputStream in = context.getResources().openRawResource(id))
    {
      byte[] buffer = new byte[8192];
      int count;
      // read returns -1 at the end of the stream, which ends the loop. A chunk can be shorter than
      // the buffer, so only count bytes are copied.
      while ((count = in.read(buffer)) > 0) {
        out.write(buffer, 0, count);
      }
    }
    catch (IOException e)
    {
      throw new IllegalStateException("unable to read " + name, e);
    }
    return out.toByteArray();
  }
}
