package ltd.pte.wavea.geishahouse;

import static org.robolectric.Shadows.shadowOf;

import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;

import java.io.File;
import java.util.TreeMap;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/**
 * Starts the game as a user would and plays the moves in -Dtaps, e.g. "360,700 100,500": "x,y"
 * taps a point seen on the surface; "Close", "Restart" or "Auto" press that control of the option
 * screen; "field1=moon" types into input field 1; "relaunch" leaves the app (onPause) and starts it
 * anew. After the first wait and after each move it writes target/play/NN.png and prints the
 * scene, the message and the flags. Not named *Test, so "mvn test" leaves it out.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class Play
{
  @Test
  public void play() throws Exception
  {
    Harness game = new Harness();
    String moves = System.getProperty("taps", "").trim();
    int shot = 0;
    show(game, shot++, "start");
    for (String move : moves.isEmpty() ? new String[0] : moves.split("\\s+"))
    {
      if (move.matches("\\d+,\\d+"))
      {
        String[] point = move.split(",");
        game.tap(Integer.parseInt(point[0]), Integer.parseInt(point[1]));
      }
      else if (move.startsWith("field"))
      {
        String[] entry = move.substring(5).split("=", 2);
        ((EditText)game.house.findViewById(game.house.inputFields.getViewId(Integer.parseInt(entry[0])))).setText(entry[1]);
      }
      else if (move.equals("relaunch"))
      {
        game.controller.pause();
        game.stop();
        game.controller.stop().destroy();
        game = new Harness();
      }
      else if (move.equals("Auto"))
      {
        ((CheckBox)game.house.findViewById(R.id.option_auto_save)).performClick();
      }
      else
      {
        ((Button)game.house.findViewById(move.equals("Close") ? R.id.option_close : R.id.option_restart)).performClick();
        game.settle();
      }
      show(game, shot++, move);
    }
    game.stop();
  }

  private static void show(Harness game, int shot, String move) throws Exception
  {
    game.revealMessage();
    File file = new File(String.format("target/play/%02d.png", shot));
    game.write(file);
    System.out.println(String.format("%02d %-10s scene %d, message \"%s\", flags %s -> %s", shot, move, game.scene(), game.message(),
        new TreeMap<String, String>(game.house.flags), file));
  }
}
