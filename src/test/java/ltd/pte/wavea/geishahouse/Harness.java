package ltd.pte.wavea.geishahouse;

import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.Surface;
import android.view.SurfaceHolder;
import android.view.View;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.time.Duration;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

/**
 * Does the device's part for the game under Robolectric: a surface that draws into a bitmap, the
 * surface callback that starts GameThread, the main looper and taps. Points are surface pixels.
 */
final class Harness implements SurfaceHolder
{
  final ActivityController<GeishaHouse> controller;
  final GeishaHouse house;
  private final Bitmap surface = Bitmap.createBitmap(720, 1280, Bitmap.Config.ARGB_8888);
  private Bitmap posted = Bitmap.createBitmap(720, 1280, Bitmap.Config.ARGB_8888);
  private volatile int frames;

  Harness()
  {
    this.controller = Robolectric.buildActivity(GeishaHouse.class).setup();
    this.house = this.controller.get();
    this.house.surfaceHolder = this;
    this.house.gameSurface.surfaceCreated(this);
    settle();
  }

  /**
   * Runs the game until it waits for the user. Each round moves the main looper's clock on by
   * 600 ms, so a timed wait (WT) of up to that ends within a round and only a wait for the user
   * lasts three rounds.
   */
  void settle()
  {
    long deadline = System.currentTimeMillis() + 20000;
    int stable = 0;
    while (stable < 3)
    {
      if (System.currentTimeMillis() > deadline) {
        throw new AssertionError("the game did not come to a wait; row " + this.house.scriptRow);
      }
      shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
      awaitFrames(2);
      shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
      stable = this.house.waiting && !this.house.jumpPending ? stable + 1 : 0;
    }
  }

  void awaitFrames(int count)
  {
    int target = this.frames + count;
    while (this.frames < target) {
      try
      {
        Thread.sleep(5);
      }
      catch (InterruptedException e)
      {
        throw new AssertionError(e);
      }
    }
  }

  /** Waits until the shown message is revealed in full. */
  void revealMessage()
  {
    while (this.house.messageParts[0] != null && this.house.messageOffset < messageLength()) {
      awaitFrames(1);
    }
    awaitFrames(2);
  }

  int messageLength()
  {
    int length = 0;
    for (String part : this.house.messageParts) {
      length += part == null ? 0 : part.length();
    }
    return length;
  }

  /** A tap at a point seen at (x, y) on the surface, then the game runs until it waits again. */
  void tap(int x, int y)
  {
    touch(x, y);
    settle();
  }

  void touch(int x, int y)
  {
    long time = SystemClock.uptimeMillis();
    MotionEvent down = MotionEvent.obtain(time, time, MotionEvent.ACTION_DOWN, x, y + this.house.statusBarHeight, 0);
    MotionEvent up = MotionEvent.obtain(time, time + 50, MotionEvent.ACTION_UP, x, y + this.house.statusBarHeight, 0);
    this.house.onTouchEvent(down);
    this.house.onTouchEvent(up);
  }

  int scene()
  {
    return this.house.sceneForRow(this.house.scriptRow);
  }

  String flag(String name)
  {
    return this.house.flags.get(name);
  }

  String message()
  {
    StringBuilder text = new StringBuilder();
    for (String part : this.house.messageParts) {
      if (part != null) {
        text.append(text.length() > 0 ? "*" : "").append(part);
      }
    }
    return text.toString();
  }

  /** The last drawn frame, with the input fields and the option screen over it. */
  synchronized Bitmap screen()
  {
    Bitmap copy = this.posted.copy(Bitmap.Config.ARGB_8888, true);
    Canvas canvas = new Canvas(copy);
    for (int id : new int[] { 222, 224 })
    {
      View layer = this.house.findViewById(id);
      layer.measure(View.MeasureSpec.makeMeasureSpec(720, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1280, View.MeasureSpec.EXACTLY));
      layer.layout(0, 0, 720, 1280);
      layer.draw(canvas);
    }
    return copy;
  }

  int pixel(int x, int y)
  {
    synchronized (this)
    {
      return this.posted.getPixel(x, y);
    }
  }

  void write(File file) throws IOException
  {
    file.getParentFile().mkdirs();
    try (FileOutputStream out = new FileOutputStream(file))
    {
      screen().compress(Bitmap.CompressFormat.PNG, 100, out);
    }
  }

  void stop()
  {
    this.house.gameSurface.surfaceDestroyed(this);
  }

  @Override
  public Canvas lockCanvas(Rect dirty)
  {
    return new Canvas(this.surface);
  }

  @Override
  public Canvas lockCanvas()
  {
    return lockCanvas(null);
  }

  @Override
  public synchronized void unlockCanvasAndPost(Canvas canvas)
  {
    this.posted = this.surface.copy(Bitmap.Config.ARGB_8888, false);
    this.frames++;
  }

  @Override
  public void addCallback(Callback callback)
  {
  }

  @Override
  public void removeCallback(Callback callback)
  {
  }

  @Override
  public boolean isCreating()
  {
    return false;
  }

  @Override
  public void setType(int type)
  {
  }

  @Override
  public void setFixedSize(int width, int height)
  {
  }

  @Override
  public void setSizeFromLayout()
  {
  }

  @Override
  public void setFormat(int format)
  {
  }

  @Override
  public void setKeepScreenOn(boolean screenOn)
  {
  }

  @Override
  public Surface getSurface()
  {
    return null;
  }

  @Override
  public Rect getSurfaceFrame()
  {
    return new Rect(0, 0, 720, 1280);
  }
}
