/*
 * Paints each frame of the game onto the canvas that GameThread locks and passes to onDraw,
 * reading all state from the shared GeishaHouse. A frame is built in a fixed order: black fill,
 * then the scene (recomposed from sceneObjects or copied from the cached backgroundBitmap), then
 * text rects unless a popup is open, then overlay buttons. After those come dimming over disabled
 * item icons, a red frame around the slot chosen by flag R3, filled rectangles from textRects, and
 * last a message revealed one character per frame. The surface callbacks start the drawing thread
 * and stop it by joining it.
 */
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

final class GameSurfaceView extends SurfaceView
  implements SurfaceHolder.Callback
{
  final GeishaHouse house;
  private int unusedCount = 0;
  /**
   * Counts frames while a message is shown and is reset to 0 on frames without one.
   */
  private int textFrameCount = 0;
  
  public GameSurfaceView(GeishaHouse paramGeishaHouse, Context paramContext)
  {
    super(paramContext);
    this.house = paramGeishaHouse;
    
    GeishaHouse.debugLog("CustomSurfaceView");
    getHolder().addCallback(this);
    // The drawing thread is only created here; surfaceCreated starts it once the surface exists.
    paramGeishaHouse.drawer = new GameThread(paramGeishaHouse, getHolder(), this);
  }
  
  /**
   * Draws the message, flag and regist text lists in that order, each text in opaque RGB at
   * statusBarPadding size. It iterates over copies, so list changes during the pass do not affect
   * it. It returns the canvas it was given so a call can be chained, as the layer 99 case in
   * onDraw does.
   */
  private Canvas drawTextItems(Canvas canvas)
  {
    ArrayList<TextRect> messages = new ArrayList<TextRect>(this.house.messageRects);
    ArrayList<TextRect> flagTexts = new ArrayList<TextRect>(this.house.flagRects);
    ArrayList<TextRect> registTexts = new ArrayList<TextRect>(this.house.registRects);
    for (TextRect rect : messages)
    {
      int red = rect.getRed();
      int green = rect.getGreen();
      int blue = rect.getBlue();
      String text = rect.getText();
      int x = rect.getX();
      int y = rect.getY();
      Paint localPaint = new Paint();
      localPaint.setARGB(255, red, green, blue);
      localPaint.setTextSize(this.house.statusBarPadding);
      localPaint.setTypeface(Typeface.DEFAULT);
      localPaint.setAntiAlias(true);
      canvas.drawText(text, x, y, localPaint);
    }
    for (TextRect rect : flagTexts)
    {
      int red = rect.getRed();
      int green = rect.getGreen();
      int blue = rect.getBlue();
      String text = rect.getText();
      int x = rect.getX();
      int y = rect.getY();
      Paint localPaint = new Paint();
      localPaint.setARGB(255, red, green, blue);
      localPaint.setTextSize(this.house.statusBarPadding);
      localPaint.setTypeface(Typeface.DEFAULT);
      localPaint.setAntiAlias(true);
      canvas.drawText(text, x, y, localPaint);
    }
    for (TextRect rect : registTexts)
    {
      int red = rect.getRed();
      int green = rect.getGreen();
      int blue = rect.getBlue();
      String text = rect.getText();
      int x = rect.getX();
      int y = rect.getY();
      Paint localPaint = new Paint();
      localPaint.setARGB(255, red, green, blue);
      localPaint.setTextSize(this.house.statusBarPadding);
      localPaint.setTypeface(Typeface.DEFAULT);
      localPaint.setAntiAlias(true);
      canvas.drawText(text, x, y, localPaint);
    }
    return canvas;
  }
  
  @Override
  public final void onDraw(Canvas canvas)
  {
    // Clears to black first, so parts not covered by bitmaps, or a frame with no scene at all,
    // show black.
    canvas.drawColor(Color.BLACK);
    Canvas localCanvas = canvas;
    try
    {
      // Copies are sorted by DrawItem ordering (ascending layer, then higher order first), so
      // later items paint over earlier ones.
      TreeSet<DrawItem> sceneItems = new TreeSet<DrawItem>(this.house.sceneObjects);
      TreeSet<DrawItem> overlayItems = new TreeSet<DrawItem>(this.house.overlayObjects);
      int scene = this.house.sceneForRow(this.house.scriptRow);
      int group = GeishaHouse.itemGroupForRowOf(this.house, this.house.scriptRow);

      // The scene is recomposed when composite3 is non-zero: flag R22 is 1 and no wait is active,
      // or scene and item group are both 0 and no wait is active, or a wait is active and
      // hotspotsChanged is set. For example, waiting with hotspotsChanged false and R22 at 1 gives
      // 0, so the cached background is drawn. Missing flags count as 0.
      int composite = (this.house.waiting) && (this.house.hotspotsChanged) ? 1 : 0;
      int composite2 = (scene == 0) && (group == 0) && (!this.house.waiting) ? 1 : composite;
      int composite3 = Integer.parseInt(this.house.flags.get("R22") == null ? "0" : this.house.flags.get("R22")) == 1
          && (!this.house.waiting) ? 1 : composite2;
      int callLayers = 0;
      // A save request skips both recomposing and the cached background for one frame, leaving
      // only the black fill under text and overlays, and clears the request.
      if (this.house.saveRequested) {
        this.house.saveRequested = false;
      }
      else if (composite3 != 0)
      {
        // Each item is drawn to the screen and onto a fresh off-screen bitmap that first receives
        // the previous composite. After the loop, bitmap holds every item in order, or stays null
        // when there are none.
        Iterator<DrawItem> iterator = sceneItems.iterator();
        Bitmap bitmap = null;
        while (iterator.hasNext())
        {
          DrawItem item = iterator.next();
          // Items with order 6 to 9 mark a popup; one or more of them hides the input fields
          // below.
          if ((item.getOrder() == 6) || (item.getOrder() == 7) || (item.getOrder() == 8) || (item.getOrder() == 9)) {
            callLayers++;
          }
          String fileName = item.getFileName();
          Bitmap itemBitmap = item.getBitmap();
          float x = item.getX();
          float y = item.getY();
          GeishaHouse.debugLog("PB " + item.getOrder() + "," + item.getLayer() + ", file_name: " + fileName);
          canvas.drawBitmap(itemBitmap, x, y, null);
          // the scene is also composed off-screen so it can be redrawn as the background later
          Bitmap composed = Bitmap.createBitmap(Math.round(this.house.designWidth * this.house.ratioW),
              Math.round(this.house.designHeight * this.house.ratioH) + Math.round(this.house.barHeight * this.house.ratioH),
              Bitmap.Config.ARGB_8888);
          // Width and height are rounded separately; designHeight 480, barHeight 80 and ratioH 1.5
          // give 720 + 120 = 840 rows.
          Canvas composedCanvas = new Canvas(composed);
          if (bitmap != null)
          {
            composedCanvas.drawBitmap(bitmap, new Matrix(), null);
          }
          (item.getLayer() == 99 ? drawTextItems(composedCanvas) : composedCanvas).drawBitmap(itemBitmap, x, y, null);
          bitmap = composed;
        }
        GeishaHouse.debugLog("PB end count: " + sceneItems.size() + "---");
        // With no popup the input fields are shown again; the change is posted through the handler
        // rather than made on this drawing thread.
        if (callLayers <= 0)
        {
          this.house.popupOpen = false;
          for (Map.Entry<Integer, Integer> entry : this.house.inputFields.getFieldMap().entrySet())
          {
            int viewId = this.house.inputFields.getViewId(entry.getKey());
            this.house.handler.post(new ShowEditTextRunnable(this, viewId));
          }
        }
        else
        {
          this.house.popupOpen = true;
          int callEnabled = Integer.parseInt(this.house.flags.get("R23") == null ? "0" : this.house.flags.get("R23"));
          String popupItem = this.house.flags.get("R4") == null ? "-1" : this.house.flags.get("R4");
          String popupItemFlag = this.house.flags.get("I" + popupItem) == null ? "-1" : this.house.flags.get("I" + popupItem);
          if (callEnabled > 0)
          {
            int itemNo = Integer.parseInt(popupItem);
            int itemFlag = Integer.parseInt(popupItemFlag);
            GeishaHouse.loadItemIconOf(this.house, itemNo, itemFlag);
          }
          for (Map.Entry<Integer, Integer> entry : this.house.inputFields.getFieldMap().entrySet())
          {
            int viewId = this.house.inputFields.getViewId(entry.getKey());
            this.house.handler.post(new HideEditTextRunnable(this, viewId));
          }
        }
        // The composite becomes the background later frames copy. Clearing hotspotsChanged stops
        // waiting frames from recomposing until it is set again.
        this.house.backgroundBitmap = bitmap;
        this.house.hotspotsChanged = false;
      }
      else
      {
        canvas.drawBitmap(this.house.backgroundBitmap, 0.0F, 0.0F, null);
      }
      // Text goes straight onto the screen canvas only while no popup is open; localCanvas is that
      // same canvas in both branches.
      if (!this.house.popupOpen)
      {
        localCanvas = drawTextItems(canvas);
      }
      else
      {
        localCanvas = canvas;
      }
      // Overlays are drawn after the text, in TreeSet order, so buttons appear on top.
      for (DrawItem item : overlayItems)
      {
        Bitmap bitmap = item.getBitmap();
        float x = item.getX();
        float y = item.getY();
        int order = item.getOrder();
        // The left and right arrows hide together under leftDisabled; the back arrow hides under
        // backDisabled.
        if (((order != this.house.leftButtonId && order != this.house.rightButtonId) || !this.house.leftDisabled)
            && (order != this.house.backButtonId || !this.house.backDisabled)) {
          localCanvas.drawBitmap(bitmap, x, y, null);
        }
      }
    }
    catch (Exception e)
    {
      // A failure here is only logged; the icons, frame, rectangles and message below are still
      // drawn.
      GeishaHouse.debugLog("ERROR: unable to draw graphic. " + e.toString());
    }

    HashMap<String, ItemIcon> icons = new HashMap<String, ItemIcon>(this.house.itemIcons);
    for (Integer itemNo : new ArrayList<Integer>(this.house.disabledIcons))
    {
      String flag = "I" + itemNo;
      if (Integer.parseInt(this.house.flags.get(flag) == null ? "0" : this.house.flags.get(flag)) >= 10)
      {
        String key = this.house.itemIconPrefix + itemNo + "_0";
        ItemIcon icon;
        if (icons.containsKey(key)) {
          icon = icons.get(key);
        }
        else {
          icon = null;
        }
        if (icon != null)
        {
          int left = icon.getX();
          int right = this.house.itemIconWidth + left;
          int top = icon.getY();
          int bottom = this.house.itemIconHeight + top;
          Paint localPaint = new Paint();
          localPaint.setColor(Color.BLACK);
          localPaint.setAlpha(128);
          localCanvas.drawRect(new Rect(left, top, right, bottom), localPaint);
        }
      }
    }
    // R3 is a 1-based slot. Slots 1 to 8 frame the first row, higher values use (M - 1) % 8 + 1
    // in the second row. E.g. M = 10 gives m = 2, framing x from itemWidth to 2 * itemWidth
    // between itemHeight and 2 * itemHeight, and M = 16 gives m = 8.
    int M = Integer.parseInt(this.house.flags.get("R3") == null ? "0" : this.house.flags.get("R3"));

    // Zero, a negative value or a missing R3 draws no frame.
    if (M > 0)
    {
      Paint localPaint = new Paint();
      localPaint.setStrokeWidth(this.house.frameStep);
      localPaint.setColor(Color.RED);
      // Four lines form the frame (top, bottom, left and right edges) with stroke width frameStep.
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
    // Each entry parses to left, top, right, height, alpha, red, green and blue. Right is an
    // absolute x but the bottom is top plus height, so 10, 20, 110, 30 gives Rect(10, 20, 110,
    // 50).
    for (String textRect : new ArrayList<String>(this.house.textRects))
    {
      String[] parts = GeishaHouse.parseArgsStatic(textRect);
      int left = Integer.parseInt(parts[0]);
      int top = Integer.parseInt(parts[1]);
      int right = Integer.parseInt(parts[2]);
      int height = Integer.parseInt(parts[3]);
      int alpha = Integer.parseInt(parts[4]);
      int red = Integer.parseInt(parts[5]);
      int green = Integer.parseInt(parts[6]);
      int blue = Integer.parseInt(parts[7]);
      Paint localPaint = new Paint();
      Rect rect = new Rect(left, top, right, height + top);
      localPaint.setARGB(alpha, red, green, blue);
      localCanvas.drawRect(rect, localPaint);
    }
    try
    {
      // A non-null first part starts the reveal. messageOffset grows by one per frame and is
      // capped at the combined length of up to three parts, and each part shows as a prefix of
      // that many characters. With parts of length 5 and 5 and no third part, offset 7 shows all
      // of the first part and 2 characters of the second.
      if (this.house.messageParts[0] != null)
      {
        this.house.messageOffset += 1;
        this.textFrameCount += 1;
        int firstLength;
        if (this.house.messageParts[0] != null) {
          firstLength = this.house.messageParts[0].length();
        }
        else {
          firstLength = 0;
        }
        int secondLength;
        if (this.house.messageParts[1] != null) {
          secondLength = this.house.messageParts[1].length();
        }
        else {
          secondLength = 0;
        }
        int totalLength = firstLength + secondLength + (this.house.messageParts[2] != null ? this.house.messageParts[2].length() : 0);
        this.house.messageOffset = this.house.messageOffset < totalLength ? this.house.messageOffset : totalLength;
        // non-zero while the message is still being revealed
        int revealing;
        if (this.house.messageOffset >= totalLength) {
          revealing = 0;
        }
        else {
          revealing = 1;
        }
        Paint localPaint = new Paint();
        localPaint.setARGB(255, 255, 255, 255);
        localPaint.setTextSize(this.house.statusBarPadding);
        localPaint.setTypeface(Typeface.DEFAULT);
        localPaint.setAntiAlias(true);
        String firstLine;
        if (this.house.messageOffset >= firstLength) {
          firstLine = this.house.messageParts[0].substring(0, firstLength);
        }
        else {
          // A tick plays on each frame while this line is still partly shown and sound is on.
          if ((revealing != 0) && (this.house.soundEnabled)) {
            SoundEngine.playTick();
          }
          firstLine = this.house.messageParts[0].substring(0, this.house.messageOffset);
        }
        int textX = Math.round(5.0F * this.house.ratioW);
        // The first line sits below the scene, at statusBarHeight plus the rounded bar and design
        // heights.
        int textY = Math.round(this.house.statusBarHeight + Math.round(this.house.barHeight * this.house.ratioH) + Math.round(this.house.designHeight * this.house.ratioH));
        localCanvas.drawText(firstLine, textX, textY, localPaint);
        // Stays 0 when the second part is absent or not yet reached; the third line's y is
        // computed from it.
        int secondLineY = 0;
        if ((this.house.messageParts[1] != null) && (this.house.messageOffset > firstLength))
        {
          String secondLine;
          if (this.house.messageOffset >= firstLength + secondLength)
          {
            secondLine = this.house.messageParts[1].substring(0, secondLength);
          }
          else
          {
            int shown = this.house.messageOffset - firstLength;
            if ((revealing != 0) && (this.house.soundEnabled)) {
              SoundEngine.playTick();
            }
            secondLine = this.house.messageParts[1].substring(0, shown);
          }
          // Lines are spaced by the text size plus 5 pixels.
          secondLineY = this.house.statusBarPadding + textY + 5;
          localCanvas.drawText(secondLine, textX, secondLineY, localPaint);
        }
        if (this.house.messageParts[2] != null)
        {
          int shown = this.house.messageOffset - firstLength - secondLength;
          if (shown > 0)
          {
            if ((revealing != 0) && (this.house.soundEnabled)) {
              SoundEngine.playTick();
            }
            localCanvas.drawText(this.house.messageParts[2].substring(0, shown), textX, secondLineY + this.house.statusBarPadding + 5, localPaint);
          }
        }
      }
      else
      {
        this.textFrameCount = 0;
      }
    }
    catch (Exception e)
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

    // A Java thread can be started only once, so a thread that ended in surfaceDestroyed is
    // replaced before starting.
    if (this.house.drawer.getState() == Thread.State.TERMINATED) {
      this.house.drawer = new GameThread(this.house, getHolder(), this);
    }
    this.house.drawer.setRunning(true);
    this.house.drawer.start();
  }
  
  @Override
  public final void surfaceDestroyed(SurfaceHolder paramSurfaceHolder)
  {
    // Clears the running flag, then joins, retrying after each interruption. The method returns
    // only after the drawing thread has left its loop and posted its canvas.
    boolean retry = true;
    this.house.drawer.setRunning(false);
    while (retry) {
      try
      {
        this.house.drawer.join();
        retry = false;
      }
      catch (InterruptedException e)
      {
      }
    }
  }
}
