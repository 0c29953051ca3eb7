/*
 * Runs the drawing and script loop on its own thread. Each pass with draw set locks the surface
 * canvas, draws a frame through GameSurfaceView.onDraw while synchronized on the holder, and steps
 * a small start-up state machine. It then executes script rows until the script waits, asks for a
 * redraw or leaves the loop. The canvas is posted in a finally block, and FrameTimer decides
 * whether the next pass draws.
 */
package ltd.pte.wavea.geishahouse;

import android.graphics.Canvas;
import android.view.SurfaceHolder;

import java.util.Arrays;

final class GameThread extends Thread
{
  final GeishaHouse house;
  private GameSurfaceView surfaceView;
  /**
   * Volatile so a setRunning(false) from surfaceDestroyed is seen by the loop.
   */
  private volatile boolean running = false;
  
  public GameThread(GeishaHouse paramGeishaHouse, SurfaceHolder paramSurfaceHolder, GameSurfaceView paramGameSurfaceView)
  {
    this.house = paramGeishaHouse;
    
    paramGeishaHouse.surfaceHolder = paramSurfaceHolder;
    this.surfaceView = paramGameSurfaceView;
  }
  
  public final void setRunning(boolean running)
  {
    this.running = running;
  }
  
  @Override
  public final void run()
  {
    boolean draw = true;
    FrameTimer frameTimer = new FrameTimer();
    while (this.running)
    {
      // Cleared each pass, so a loop exit set by the script lasts for one pass only.
      this.house.exitLoop = false;
      if (draw)
      {
        Canvas canvas = null;
        try
        {
          canvas = this.house.surfaceHolder.lockCanvas(null);
          synchronized (this.house.surfaceHolder)
          {
            this.house.refreshButtons();
            this.surfaceView.onDraw(canvas);
            GeishaHouse.doNothing();
            // Mode 1 loads the script, keeps a sorted copy of labelRows as sceneStartRows and
            // moves to mode 2. Mode 2 jumps to the first label and runs it at once in mode 3.
            switch (this.house.renderMode)
            {
            case 1:
              GeishaHouse.debugLog("MODE_APP_START");
              this.house.loadScript();
              this.house.sceneStartRows = this.house.labelRows.clone();
              Arrays.sort(this.house.sceneStartRows);
              this.house.scriptRow = -1;
              this.house.renderMode = 2;
              break;
            case 2:
              GeishaHouse.debugLog("MODE_GAME_START");
              this.house.jumpPending = true;
              this.house.scriptRow = this.house.labelRows[0];
              GeishaHouse.debugLog("SCENE = " + this.house.labelRows[0]);
              this.house.renderMode = 3;
              // falls through to run the first scene at once
            case 3:
              if (this.house.jumpPending)
              {
                GeishaHouse.debugLog("#####seenChange looo");
                this.house.jumpPending = false;
                this.house.searchSeen(this.house.scriptRow);
              }
              break;
            default:
              break;
            }
            if (!this.house.waiting)
            {
              this.house.unusedFlag = true;
              GeishaHouse.debugLog("keyWait: " + this.house.waiting + " drawImageFlag: " + this.house.tapPending + " exitloop: " + this.house.exitLoop);
              // Each step moves to the next row and runs the script text found through that row's
              // two scriptRowIndex values. The loop ends only when analyzeScript sets waiting,
              // tapPending or exitLoop.
              while ((!this.house.waiting) && (!this.house.tapPending) && (!this.house.exitLoop))
              {
                this.house.scriptRow += 1;
                this.house.analyzeScript(GeishaHouse.readScriptStringOf(this.house, this.house.scriptRowIndex[this.house.scriptRow][0], this.house.scriptRowIndex[this.house.scriptRow][1]));
              }
              if (this.house.tapPending)
              {
                this.house.tapPending = false;
                GeishaHouse.drawMainView();
                this.house.unusedCounter += 1;
              }
            }
          }
        }
        finally
        {
          if (canvas != null) {
            this.house.surfaceHolder.unlockCanvasAndPost(canvas);
          }
        }
      }
      draw = frameTimer.tick();
    }
  }
}
