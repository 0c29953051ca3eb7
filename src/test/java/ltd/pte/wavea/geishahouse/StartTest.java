package ltd.pte.wavea.geishahouse;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.graphics.Color;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class StartTest
{
  private Harness game;

  @Before
  public void start()
  {
    this.game = new Harness();
  }

  @After
  public void stop()
  {
    this.game.stop();
  }

  @Test
  public void firstSceneIsDrawnAndWaits()
  {
    assertEquals(0, this.game.scene());
    assertTrue(this.game.house.waiting);
    assertEquals("Welcome to the geisha house.*Find the way out before dawn.", this.game.message());
    // the start picture fills the scene below the item bar
    assertEquals(Color.rgb(120, 20, 40), this.game.pixel(360, 400));
    assertEquals(Color.BLACK, this.game.pixel(360, 100));
  }
}
