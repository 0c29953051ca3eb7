package ltd.pte.wavea.geishahouse;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.TreeSet;

/**
 * SurfaceView drawn by a GameThread rather than by the view system. The view creates the thread
 * and starts or stops it through its surface callbacks.
 */
final class GameSurfaceView extends SurfaceView
  implements SurfaceHolder.Callback
{
  final GeishaHouse house;
  private int unusedCount = 0;
  private int textFrameCount = 0;
  
  public GameSurfaceView(GeishaHouse paramGeishaHouse, Context paramContext)
  {
    super(paramContext);
    this.house = paramGeishaHouse;
    
    GeishaHouse.debugLog("CustomSurfaceView");
    getHolder().addCallback(this);
    // The thread is only created here. It starts in surfaceCreated, once a surface exists that can
    // be locked.
    paramGeishaHouse.drawer = new GameThread(paramGeishaHouse, getHolder(), this);
  }
  
  /**
   * Draws message, flag and registration texts in that order, all fully opaque at text size
   * statusBarPadding. Returns the same canvas so a call can be chained.
   */
  private Canvas drawTextItems(Canvas paramCanvas)
  {
    // Iterates copies, so the house lists may change while a frame is drawn.
    ArrayList<TextRect> localArrayList1 = new ArrayList<TextRect>(this.house.messageRects);
    ArrayList<TextRect> localArrayList2 = new ArrayList<TextRect>(this.house.flagRects);
    ArrayList<TextRect> localArrayList3 = new ArrayList<TextRect>(this.house.registRects);
    for (TextRect localTextRect : localArrayList1)
    {
      int i = localTextRect.getRed();
      int j = localTextRect.getGreen();
      int k = localTextRect.getBlue();
      String str = localTextRect.getText();
      localTextRect.getId();
      int n = localTextRect.getX();
      int i1 = localTextRect.getY();
      Paint localPaint = new Paint();
      localPaint.setARGB(255, i, j, k);
      localPaint.setTextSize(this.house.statusBarPadding);
      localPaint.setTypeface(Typeface.DEFAULT);
      localPaint.setAntiAlias(true);
      paramCanvas.drawText(str, n, i1, localPaint);
    }
    for (TextRect localTextRect : localArrayList2)
    {
      int i = localTextRect.getRed();
      int j = localTextRect.getGreen();
      int k = localTextRect.getBlue();
      String str = localTextRect.getText();
      localTextRect.getId();
      int i2 = localTextRect.getX();
      int n = localTextRect.getY();
      Paint localPaint = new Paint();
      localPaint.setARGB(255, i, j, k);
      localPaint.setTextSize(this.house.statusBarPadding);
      localPaint.setTypeface(Typeface.DEFAULT);
      localPaint.setAntiAlias(true);
      paramCanvas.drawText(str, i2, n, localPaint);
    }
    for (TextRect localTextRect : localArrayList3)
    {
      int i = localTextRect.getRed();
      int j = localTextRect.getGreen();
      int k = localTextRect.getBlue();
      String str = localTextRect.getText();
      localTextRect.getId();
      int n = localTextRect.getX();
      int i3 = localTextRect.getY();
      Paint localPaint = new Paint();
      localPaint.setARGB(255, i, j, k);
      localPaint.setTextSize(this.house.statusBarPadding);
      localPaint.setTypeface(Typeface.DEFAULT);
      localPaint.setAntiAlias(true);
      paramCanvas.drawText(str, n, i3, localPaint);
    }
    return paramCanvas;
  }
  
  /**
   * Called by GameThread with the locked canvas every frame. Draw order: black clear, scene or
   * cached background, text items, overlays, dimmed icons, slot frame, filled rectangles, typed
   * message.
   */
  @Override
  public final void onDraw(Canvas canvas)
  {
    canvas.drawColor(Color.BLACK);
    Canvas localCanvas = canvas;
    try
    {
      // TreeSet order comes from DrawItem.compareTo: lower layer first, then higher order first
      // within a layer.
      TreeSet<DrawItem> sceneItems = new TreeSet<DrawItem>(this.house.sceneObjects);
      TreeSet<DrawItem> overlayItems = new TreeSet<DrawItem>(this.house.overlayObjects);
      int i = this.house.sceneForRow(this.house.scriptRow);
      int j = GeishaHouse.itemGroupForRowOf(this.house, this.house.scriptRow);

      // The scene is recomposed when waiting with changed hotspots, or when not waiting and either
      // both row values are 0 or flag R22 is "1". Otherwise the cached background is drawn. A
      // missing flag counts as 0.
      int composite = (this.house.waiting) && (this.house.hotspotsChanged) ? 1 : 0;
      int composite2 = (i == 0) && (j == 0) && (!this.house.waiting) ? 1 : composite;
      int composite3 = Integer.parseInt((String)(this.house.flags.get("R22") == null ? "0" : this.house.flags.get("R22"))) == 1
          && (!this.house.waiting) ? 1 : composite2;
      int n = 0;
      // A save request skips one frame's scene. The flag is only cleared, and neither scene nor
      // background is drawn.
      if (this.house.saveRequested) {
        this.house.saveRequested = false;
      }
      else if (composite3 != 0)
      {
        Iterator<DrawItem> iterator = sceneItems.iterator();
        Bitmap bitmap = null;
        while (iterator.hasNext())
        {
          DrawItem item = iterator.next();
          // Orders 6 to 9 mark call layers. Any one of them puts the screen into call mode below.
          if ((item.getOrder() == 6) || (item.getOrder() == 7) || (item.getOrder() == 8) || (item.getOrder() == 9)) {
            n++;
          }
          String str3 = item.getFileName();
          Bitmap localBitmap = item.getBitmap();
          float f1 = item.getX();
          float f2 = item.getY();
          GeishaHouse.debugLog("PB " + item.getOrder() + "," + item.getLayer() + ", file_name: " + str3);
          canvas.drawBitmap(localBitmap, f1, f2, null);
          // the scene is also composed off-screen so it can be redrawn as the background later
          Bitmap composed = Bitmap.createBitmap(Math.round(this.house.designWidth * this.house.ratioW),
              Math.round(this.house.designHeight * this.house.ratioH) + Math.round(120.0F * this.house.ratioH),
              Bitmap.Config.ARGB_8888);
          Bitmap layerBitmap = item.getBitmap();
          float x = item.getX();
          float y = item.getY();
          Canvas composedCanvas = new Canvas(composed);
          if (bitmap != null)
          {
            Math.round(120.0F * this.house.ratioH);
            composedCanvas.drawBitmap(bitmap, new Matrix(), null);
          }
          (item.getLayer() == 99 ? drawTextItems(composedCanvas) : composedCanvas).drawBitmap(layerBitmap, x, y, null);
          bitmap = composed;
        }
        GeishaHouse.debugLog("PB end count: " + sceneItems.size() + "---");
        // Edit fields are shown without a call layer and hidden with one. Visibility changes go
        // through handler rather than being made on this drawing thread.
        if (n <= 0)
        {
          this.house.popupOpen = false;
          for (Object entryObject : this.house.inputFields.getFieldMap().entrySet())
          {
            Map.Entry localEntry = (Map.Entry) entryObject;
            int n2 = Integer.parseInt(localEntry.getKey().toString());
            int n3 = this.house.inputFields.getViewId(n2);
            this.house.handler.post(new ShowEditTextRunnable(this, n3));
          }
        }
        else
        {
          this.house.popupOpen = true;
          // With R23 above 0, R4 and flag "I" + R4 are passed on, each defaulting to -1 when
          // missing. A non-numeric value throws and ends this try block.
          int callEnabled = Integer.parseInt((String)(this.house.flags.get("R23") == null ? "0" : this.house.flags.get("R23")));
          String str1 = (String)(this.house.flags.get("R4") == null ? "-1" : this.house.flags.get("R4"));
          String str2 = (String)(this.house.flags.get("I" + str1) == null ? "-1" : this.house.flags.get("I" + str1));
          if (callEnabled > 0)
          {
            int n1 = Integer.parseInt(str1);
            int n4 = Integer.parseInt(str2);
            GeishaHouse.loadItemIconOf(this.house, n1, n4);
          }
          for (Object entryObject : this.house.inputFields.getFieldMap().entrySet())
          {
            Map.Entry localEntry = (Map.Entry) entryObject;
            int n2 = Integer.parseInt(localEntry.getKey().toString());
            int n3 = this.house.inputFields.getViewId(n2);
            this.house.handler.post(new HideEditTextRunnable(this, n3));
          }
        }
        this.house.backgroundBitmap = bitmap;
        this.house.hotspotsChanged = false;
      }
      else
      {
        canvas.drawBitmap(this.house.backgroundBitmap, 0.0F, 0.0F, null);
      }
      // In call mode the text items are left off the screen.
      if (!this.house.popupOpen)
      {
        localCanvas = drawTextItems(canvas);
      }
      else
      {
        localCanvas = canvas;
      }
      for (DrawItem item : overlayItems)
      {
        item.getFileName();
        Bitmap localBitmap = item.getBitmap();
        float f1 = item.getX();
        float f2 = item.getY();
        int order = item.getOrder();
        // Orders 101 and 102 hide together under leftDisabled; order 103 hides under
        // backDisabled.
        if (((order != 101 && order != 102) || !this.house.leftDisabled) && (order != 103 || !this.house.backDisabled)) {
          localCanvas.drawBitmap(localBitmap, f1, f2, null);
        }
      }
    }
    catch (Exception e)
    {
      GeishaHouse.debugLog("ERROR: unable to draw graphic. " + e.toString());
    }

    // Icons whose "I" + n flag is 10 or more get a half-transparent black box over their
    // itemIconWidth by itemIconHeight bounds. The icon key is itemIconPrefix + n + "_0".
    HashMap localHashMap = new HashMap(this.house.itemIcons);
    for (Integer localInteger : new ArrayList<Integer>(this.house.disabledIcons))
    {
      String str2 = "I" + localInteger;
      if (Integer.parseInt((String)(this.house.flags.get(str2) == null ? "0" : this.house.flags.get(str2))) >= 10)
      {
        String str3 = this.house.itemIconPrefix + localInteger + "_0";
        ItemIcon localItemIcon;
        if (localHashMap.containsKey(str3)) {
          localItemIcon = (ItemIcon)localHashMap.get(str3);
        }
        else {
          localItemIcon = null;
        }
        if (localItemIcon != null)
        {
          int l = localItemIcon.getX();
          int i5 = this.house.itemIconWidth + l;
          int i4 = localItemIcon.getY();
          int i6 = this.house.itemIconHeight + i4;
          Paint localPaint = new Paint();
          localPaint.setColor(Color.BLACK);
          localPaint.setAlpha(128);
          localCanvas.drawRect(new Rect(l, i4, i5, i6), localPaint);
        }
      }
    }
    // R3 is a 1-based slot. Slots 1 to 8 frame the first row, higher values use (M - 1) % 8 + 1
    // in the second row. E.g. M = 10 gives m = 2, framing x from itemWidth to 2 * itemWidth
    // between itemHeight and 2 * itemHeight, and M = 16 gives m = 8.
    int M = Integer.parseInt((String)(this.house.flags.get("R3") == null ? "0" : this.house.flags.get("R3")));

    if (M > 0)
    {
      Paint localPaint = new Paint();
      localPaint.setStrokeWidth(this.house.frameStep);
      localPaint.setColor(Color.RED);
      if (M <= 8)
      {
        localCanvas.drawLine(M == 1 ? 0 : Math.round(this.house.itemWidth * (M - 1)), 0.0F,
            Math.round(this.house.itemWidth * M), 0.0F, localPaint);
        localCanvas.drawLine(M == 1 ? 0 : Math.round(this.house.itemWidth * (M - 1)), this.house.itemHeight,
            Math.round(this.house.itemWidth * M), this.house.itemHeight, localPaint);
        int startX;
        if (M == 1) {
          startX = 0;
        }
        else {
          startX = Math.round(this.house.itemWidth * (M - 1));
        }
        localCanvas.drawLine(startX, 0.0F, startX, this.house.itemHeight, localPaint);
        int stopX = Math.round(this.house.itemWidth * M);
        localCanvas.drawLine(stopX, 0.0F, stopX, this.house.itemHeight, localPaint);
      }
      else
      {
        int m = (M - 1) % 8 + 1;
        localCanvas.drawLine(m == 1 ? 0 : Math.round(this.house.itemWidth * (m - 1)), this.house.itemHeight,
            Math.round(this.house.itemWidth * m), this.house.itemHeight, localPaint);
        localCanvas.drawLine(m == 1 ? 0 : Math.round(this.house.itemWidth * (m - 1)), this.house.itemHeight * 2,
            Math.round(this.house.itemWidth * m), this.house.itemHeight * 2, localPaint);
        int lineX;
        if (m == 1) {
          lineX = 0;
        }
        else {
          lineX = Math.round(this.house.itemWidth * (m - 1));
        }
        localCanvas.drawLine(lineX, this.house.itemHeight, lineX, this.house.itemHeight * 2, localPaint);
        int lineStopX;
        if (m == 1) {
          lineStopX = this.house.itemWidth;
        }
        else {
          lineStopX = Math.round(this.house.itemWidth * m);
        }
        localCanvas.drawLine(lineStopX, this.house.itemHeight, lineStopX, this.house.itemHeight * 2, localPaint);
      }
    }
    // Each entry splits into left, top, right, height, alpha, red, green, blue. Bottom is top plus
    // height, e.g. top 20 and height 30 give bottom 50.
    for (String str1 : new ArrayList<String>(this.house.textRects))
    {
      String[] parts = GeishaHouse.parseArgsStatic(str1);
      int k = Integer.parseInt(parts[0]);
      int i1 = Integer.parseInt(parts[1]);
      int i2 = Integer.parseInt(parts[2]);
      int n = Integer.parseInt(parts[3]);
      int alpha = Integer.parseInt(parts[4]);
      int red = Integer.parseInt(parts[5]);
      int green = Integer.parseInt(parts[6]);
      int blue = Integer.parseInt(parts[7]);
      Paint localPaint = new Paint();
      Rect localRect = new Rect(k, i1, i2, n + i1);
      localPaint.setARGB(alpha, red, green, blue);
      localCanvas.drawRect(localRect, localPaint);
    }
    try
    {
      // Typewriter effect. messageOffset grows by one character per frame, capped at the combined
      // length of the three parts, and spills from part 0 into parts 1 and 2.
      if (this.house.messageParts[0] != null)
      {
        this.house.messageOffset += 1;
        this.textFrameCount += 1;
        int i2;
        if (this.house.messageParts[0] != null) {
          i2 = this.house.messageParts[0].length();
        }
        else {
          i2 = 0;
        }
        int i3;
        if (this.house.messageParts[1] != null) {
          i3 = this.house.messageParts[1].length();
        }
        else {
          i3 = 0;
        }
        int n = i2 + i3 + (this.house.messageParts[2] != null ? this.house.messageParts[2].length() : 0);
        this.house.messageOffset = this.house.messageOffset < n ? this.house.messageOffset : n;
        // non-zero while the message is still being revealed
        int k;
        if (this.house.messageOffset >= n) {
          k = 0;
        }
        else {
          k = 1;
        }
        Paint localPaint = new Paint();
        localPaint.setARGB(255, 255, 255, 255);
        localPaint.setTextSize(this.house.statusBarPadding);
        localPaint.setTypeface(Typeface.DEFAULT);
        localPaint.setAntiAlias(true);
        String str1;
        if (this.house.messageOffset >= i2) {
          str1 = this.house.messageParts[0].substring(0, i2);
        }
        else {
          // The tick sounds only while characters are still being revealed and sound is on.
          if ((k != 0) && (this.house.soundEnabled)) {
            SoundEngine.playTick();
          }
          str1 = this.house.messageParts[0].substring(0, this.house.messageOffset);
        }
        int textX = Math.round(5.0F * this.house.ratioW);
        // Baseline sits below the status bar, the scaled scene and the scaled 120-unit strip.
        int textY = Math.round(this.house.statusBarHeight + Math.round(120.0F * this.house.ratioH) + Math.round(this.house.designHeight * this.house.ratioH));
        localCanvas.drawText(str1, textX, textY, localPaint);
        int secondLineY = 0;
        if ((this.house.messageParts[1] != null) && (this.house.messageOffset > i2))
        {
          String str2;
          if (this.house.messageOffset >= i2 + i3)
          {
            str2 = this.house.messageParts[1].substring(0, i3);
          }
          else
          {
            int m = this.house.messageOffset - i2;
            if ((k != 0) && (this.house.soundEnabled)) {
              SoundEngine.playTick();
            }
            str2 = this.house.messageParts[1].substring(0, m);
          }
          // Each further line is one text size plus 5 px lower.
          secondLineY = this.house.statusBarPadding + textY + 5;
          localCanvas.drawText(str2, textX, secondLineY, localPaint);
        }
        if (this.house.messageParts[2] != null)
        {
          // Part 2 appears only once the offset has passed parts 0 and 1.
          int m = this.house.messageOffset - i2 - i3;
          if (m > 0)
          {
            if ((k != 0) && (this.house.soundEnabled)) {
              SoundEngine.playTick();
            }
            localCanvas.drawText(this.house.messageParts[2].substring(0, m), textX, secondLineY + this.house.statusBarPadding + 5, localPaint);
          }
        }
      }
      else
      {
        this.textFrameCount = 0;
      }
    }
    catch (Exception localException)
    {
      GeishaHouse.debugLog("ERROR: unable to display text.");
    }
  }

  @Override
  public final void surfaceChanged(SurfaceHolder paramSurfaceHolder, int paramInt1, int paramInt2, int paramInt3)
  {
    GeishaHouse.debugLog("surfaceChanged");
  }
  
  @Override
  public final void surfaceCreated(SurfaceHolder paramSurfaceHolder)
  {
    GeishaHouse.debugLog("surfaceCreated");

    // A Thread can be started only once. After surfaceDestroyed has joined it, it is TERMINATED
    // and must be replaced.
    if (this.house.drawer.getState() == Thread.State.TERMINATED) {
      this.house.drawer = new GameThread(this.house, getHolder(), this);
    }
    this.house.drawer.setRunning(true);
    this.house.drawer.start();
  }
  
  @Override
  public final void surfaceDestroyed(SurfaceHolder paramSurfaceHolder)
  {
    // Stops the loop and blocks until the thread ends, retrying on interrupt, so no frame is drawn
    // after the surface is gone.
    boolean bool = true;
    this.house.drawer.setRunning(false);
    while (bool) {
      try
      {
        this.house.drawer.join();
        bool = false;
      }
      catch (InterruptedException localInterruptedException)
      {
      }
    }
  }
}
