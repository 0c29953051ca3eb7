/*
 * Drives the whole game end to end through Harness, which starts the game thread, feeds taps and
 * captures each posted frame. Each test takes a fresh game, usually reaches the hall with toHall,
 * and then checks scenes, flags, texts, overlays and pixels after each tap. Most taps settle until
 * the script waits again. Helpers chain the shared routes: toHall, takeKey and leave, where leave
 * needs the key that takeKey brings.
 */
package ltd.pte.wavea.geishahouse;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.graphics.Color;
import android.os.Looper;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowSoundPool;

/**
 * Each job of the shipped script, played by taps on the running game. Points are surface pixels.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class GameJobsTest
{
  /**
   * The config gives 360 x 640 dp at xhdpi, a 720 x 1280 pixel surface. Harness.touch adds the
   * status bar height before sending, so these points match what is drawn.
   */
  private static final int[] picture = { 360, 400 };
  private static final int[] newGame = { 360, 495 };
  private static final int[] continueGame = { 360, 615 };
  private static final int[] sound = { 630, 1190 };
  private static final int[] shelf = { 135, 390 };
  private static final int[] scroll = { 330, 270 };
  private static final int[] chest = { 540, 510 };
  private static final int[] nothing = { 600, 650 };
  private static final int[] note = { 45, 45 };
  private static final int[] key = { 135, 45 };
  private static final int[] left = { 30, 450 };
  private static final int[] right = { 690, 450 };
  private static final int[] back = { 360, 690 };
  private static final int[] check = { 510, 630 };
  private static final int[] clear = { 150, 630 };
  private static final int[] gate = { 360, 450 };
  private static final int[] option = { 60, 896 };
  private static final int[] save = { 660, 896 };

  /**
   * Rebuilt before every test. leavingTheAppSavesAndANewStartContinues swaps in a second one.
   */
  private Harness game;

  @Before
  public void start()
  {
    this.game = new Harness();
  }

  @After
  public void stop()
  {
    // Destroying the surface ends the game thread, so it does not run into the next test.
    this.game.stop();
  }

  private void tap(int[] point)
  {
    this.game.tap(point[0], point[1]);
  }

  private void toHall()
  {
    // A tap while the message is still being typed only completes it, so the text is revealed
    // first or the picture tap would not reach the title.
    this.game.revealMessage();
    tap(picture);
    tap(newGame);
    assertEquals(100, this.game.scene());
  }

  private EditText field(int no)
  {
    // InputFieldStore gives field n the view id 300 + n. Null means the field is not on screen.
    return (EditText)this.game.house.findViewById(300 + no);
  }

  private void answer(String word, String number)
  {
    field(1).setText(word);
    field(2).setText(number);
    tap(check);
  }

  /** From the hall: opens the chest and comes back with the key. */
  private void takeKey()
  {
    // The hall's message may still be typing, and the chest tap must not be spent completing it.
    this.game.revealMessage();
    tap(chest);
    answer("moon", "7");
    assertEquals("2", this.game.flag("I1"));
    tap(back);
  }

  /** From the hall: opens the gate with the key and goes through it. */
  private void leave()
  {
    // The first gate tap uses the selected key (I1 goes to 10). The second passes through to scene
    // 70.
    takeKey();
    tap(right);
    tap(key);
    tap(gate);
    tap(gate);
    assertEquals(70, this.game.scene());
  }

  private List<String> overlay()
  {
    List<String> names = new ArrayList<String>();
    // The game thread keeps changing the list, so a copy is iterated.
    for (DrawItem item : new ArrayList<DrawItem>(this.game.house.overlayObjects)) {
      names.add(item.getFileName());
    }
    return names;
  }

  private static List<String> texts(List<TextRect> rects)
  {
    List<String> texts = new ArrayList<String>();
    for (TextRect rect : new ArrayList<TextRect>(rects)) {
      texts.add(rect.getText());
    }
    return texts;
  }

  @Test
  public void startDrawsTheFirstSceneAndWaits()
  {
    assertEquals(0, this.game.scene());
    assertTrue(this.game.house.waiting);
    // Harness.message joins the message parts with "*".
    assertEquals("Welcome to the geisha house.*Find the way out before dawn.", this.game.message());
    // the start picture fills the scene below the item bar
    assertEquals(Color.rgb(120, 20, 40), this.game.pixel(360, 400));
    assertEquals(Color.BLACK, this.game.pixel(360, 100));
  }

  @Test
  public void startMessageIsTypedAndTheNextTapGoesOn()
  {
    assertTrue(this.game.house.messageOffset < this.game.messageLength());
    assertTrue(shadowOf(SoundEngine.soundPool).wasResourcePlayed(R.raw.tick));
    // The first tap only finishes the typing and stays in scene 0. The second moves to the title,
    // scene 50, and clears the message.
    tap(picture);
    assertEquals(0, this.game.scene());
    assertEquals(this.game.messageLength(), this.game.house.messageOffset);
    tap(picture);
    assertEquals(50, this.game.scene());
    assertEquals("", this.game.message());
  }

  @Test
  public void titleContinuesOnlyWithASaveAndNewGameBringsTheButtons()
  {
    this.game.revealMessage();
    tap(picture);
    tap(continueGame);
    // With no save, Continue leaves the title showing.
    assertEquals(50, this.game.scene());
    assertFalse(overlay().contains("btn_option_01"));
    tap(newGame);
    assertEquals(100, this.game.scene());
    assertTrue(overlay().contains("btn_option_01"));
    assertTrue(overlay().contains("btn_save_01"));
  }

  @Test
  public void arrowsJoinTheRoomsAndBackLeavesTheCloseUp()
  {
    toHall();
    tap(right);
    assertEquals(110, this.game.scene());
    tap(left);
    assertEquals(100, this.game.scene());
    tap(chest);
    assertEquals(120, this.game.scene());
    assertTrue(overlay().contains("btn_back_01"));
    assertFalse(overlay().contains("btn_left_01"));
    // The close-up has an input field. The first back removes the fields but stays in 120, and the
    // second returns to 100.
    field(1).clearFocus();
    tap(back);
    tap(back);
    assertEquals(100, this.game.scene());
  }

  @Test
  public void areaWithoutLabelBranchesOnItsIdInR1()
  {
    toHall();
    tap(shelf);
    // The shelf area has no label of its own, so the script branches on the area id, 3, stored in
    // R1.
    assertEquals("3", this.game.flag("R1"));
    assertEquals("You found a note on the shelf.", this.game.message());
    assertEquals(100, this.game.scene());
  }

  @Test
  public void itemIsPickedSelectedAndUsedUp()
  {
    toHall();
    tap(shelf);
    assertEquals(Color.rgb(245, 245, 235), this.game.pixel(45, 45));
    takeKey();
    tap(right);
    // Selecting the key stores its slot in R3 and frames that slot in red.
    tap(key);
    assertEquals("2", this.game.flag("R3"));
    assertEquals(Color.RED, this.game.pixel(90, 45));
    tap(gate);
    assertEquals("10", this.game.flag("I1"));
    assertEquals("0", this.game.flag("R3"));
    // the used key is dimmed by a half black box
    int dimmed = this.game.pixel(135, 45);
    assertTrue(Color.red(dimmed) < 150 && Color.red(dimmed) > 100);
    // the last slot of the second row is framed at the right end of that row
    this.game.house.flags.put("R3", "16");
    this.game.awaitFrames(2);
    assertEquals(Color.RED, this.game.pixel(675, 90));
  }

  @Test
  public void itemGroupAreaOpensAPopupThatATapOutsideCloses()
  {
    toHall();
    tap(scroll);
    // The popup sets R4 to 0 and clears leftLabel, so the left arrow leads nowhere while it is
    // open. Tapping outside sets R4 to -1 and restores N110.
    assertEquals("0", this.game.flag("R4"));
    assertTrue(this.game.house.popupOpen);
    assertEquals(Color.rgb(235, 220, 180), this.game.pixel(360, 450));
    assertNull(this.game.house.leftLabel);
    tap(nothing);
    assertEquals("-1", this.game.flag("R4"));
    assertEquals(Color.rgb(100, 60, 30), this.game.pixel(360, 450));
    assertEquals("N110", this.game.house.leftLabel);
  }

  @Test
  public void passwordFieldsAreCheckedClearedAndClosedByBack()
  {
    toHall();
    tap(chest);
    // Field 2 was created by a DIN, whose EditText takes numbers (input type 2).
    assertEquals(2, field(2).getInputType());
    answer("moon", "5");
    assertTrue(texts(this.game.house.messageRects).contains("Wrong answer."));
    assertNull(this.game.flag("I1"));
    tap(clear);
    assertEquals("", field(1).getText().toString());
    field(2).setText("7");
    // Back with the fields open removes them and stays in the close-up. A second back leaves it.
    tap(back);
    assertNull(field(1));
    assertEquals(120, this.game.scene());
    tap(back);
    assertEquals(100, this.game.scene());
  }

  @Test
  public void textsValuesShapesAndTheirClears()
  {
    toHall();
    // flagRects, registRects and messageRects hold what DF, DR and DM drew. A correct answer
    // clears the register texts and draws over the lock.
    assertEquals("[1]", texts(this.game.house.flagRects).toString());
    tap(chest);
    assertEquals("[7]", texts(this.game.house.registRects).toString());
    assertTrue(texts(this.game.house.messageRects).contains("Check"));
    // the lock, trimmed from its sheet
    assertEquals(Color.rgb(220, 180, 30), this.game.pixel(330, 330));
    answer("moon", "7");
    assertTrue(this.game.house.registRects.isEmpty());
    assertEquals(Color.rgb(20, 40, 100), this.game.pixel(330, 330));
    assertEquals("[Check, Clear, The chest is open.]", texts(this.game.house.messageRects).toString());
  }

  @Test
  public void flagsCountResetAndReturn()
  {
    toHall();
    tap(chest);
    assertEquals("7", this.game.flag("R5"));
    tap(back);
    tap(back);
    // F1 is checked after the close-up has been entered and left.
    assertEquals("2", this.game.flag("F1"));
    tap(shelf);
    this.game.revealMessage();
    tap(option);
    this.game.house.findViewById(R.id.option_restart).performClick();
    // Restart runs the script again from scene 0, so the test settles before checking that I0 and
    // F1 were cleared.
    this.game.settle();
    assertNull(this.game.flag("I0"));
    assertNull(this.game.flag("F1"));
  }

  @Test
  public void soundToggleSwapsItsImageAndSaveSoundsSlotSeven()
  {
    this.game.revealMessage();
    tap(picture);
    // pic_9 shows sound on and pic_10 sound off. Each tap swaps one for the other.
    assertTrue(overlay().contains("pic_9"));
    tap(sound);
    assertFalse(this.game.house.soundEnabled);
    assertTrue(overlay().contains("pic_10"));
    assertFalse(overlay().contains("pic_9"));
    tap(sound);
    assertTrue(this.game.house.soundEnabled);
    tap(newGame);
    tap(save);
    ShadowSoundPool pool = shadowOf(SoundPlayer.soundPool);
    // SoundPlayer loads slot 7 on its first play. Reporting the load as done runs its listener,
    // which plays the sound.
    pool.notifyResourceLoaded(R.raw.sound_7, true);
    assertTrue(pool.wasResourcePlayed(R.raw.sound_7));
  }

  @Test
  public void timedWaitHoldsTheScriptForItsTime()
  {
    toHall();
    // touch, not tap: the loop steps the main looper and frames by hand until field 1 exists and
    // the script sits in its timed wait.
    this.game.touch(chest[0], chest[1]);
    while (field(1) == null || !this.game.house.waiting) {
      shadowOf(Looper.getMainLooper()).idle();
      this.game.awaitFrames(1);
    }
    this.game.awaitFrames(5);
    shadowOf(Looper.getMainLooper()).idle();
    // Frames keep coming, but the main looper clock has not moved, so WaitTimeTask has not run and
    // the script has not gone on to field 2.
    assertNull(field(2));
    // Moving the clock 200 ms runs WaitTimeTask, which ends the wait, and settle lets the script
    // draw field 2.
    shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
    this.game.settle();
    assertNotNull(field(2));
  }

  @Test
  public void optionScreenClosesStoresAutoSaveAndRestarts()
  {
    toHall();
    tap(option);
    assertTrue(this.game.house.optionShown);
    assertEquals(View.VISIBLE, this.game.house.optionView.getVisibility());
    // While the option screen is shown, taps on the game are ignored, so the right arrow leaves
    // the scene at 100.
    tap(right);
    assertEquals(100, this.game.scene());
    this.game.house.findViewById(R.id.option_close).performClick();
    assertFalse(this.game.house.optionShown);
    assertEquals(View.GONE, this.game.house.optionView.getVisibility());
    tap(option);
    CheckBox autoSave = (CheckBox)this.game.house.findViewById(R.id.option_auto_save);
    assertTrue(autoSave.isChecked());
    // Unchecking stores R88 = 2 through OptionListener, so saving is no longer allowed.
    autoSave.performClick();
    assertFalse(GeishaHouse.isSaveAllowed(this.game.house));
    this.game.house.findViewById(R.id.option_restart).performClick();
    this.game.settle();
    assertEquals(0, this.game.scene());
    assertFalse(this.game.house.optionShown);
  }

  @Test
  public void leavingTheAppSavesAndANewStartContinues()
  {
    toHall();
    tap(shelf);
    // Pausing the activity writes the flags to the shared preferences named after the package.
    this.game.controller.pause();
    assertEquals("2", this.game.house.getSharedPreferences(GeishaHouse.packageName, Context.MODE_PRIVATE).getString("I0", null));
    this.game.stop();
    this.game.controller.stop().destroy();
    // A fresh activity and game read that save, so Continue returns to the hall holding the note
    // and with the sound off.
    this.game = new Harness();
    this.game.revealMessage();
    tap(picture);
    tap(continueGame);
    assertEquals(100, this.game.scene());
    assertEquals("2", this.game.flag("I0"));
    assertTrue(overlay().contains("item_icon_0_2"));
    assertFalse(overlay().contains("pic_9"));
    // Tapping the note's bar slot selects it, storing slot 1 in R3.
    tap(note);
    assertEquals("1", this.game.flag("R3"));
  }

  @Test
  public void endingAutosavesDropsTheButtonsAndReturnsToTheTitle()
  {
    toHall();
    leave();
    assertFalse(overlay().contains("btn_option_01"));
    assertFalse(overlay().contains("btn_save_01"));
    // Reaching the ending saved R24 = 1 on its own, without the save button.
    assertEquals("1", this.game.house.getSharedPreferences(GeishaHouse.packageName, Context.MODE_PRIVATE).getString("R24", null));
    assertEquals("0", this.game.flag("R6"));
    this.game.revealMessage();
    assertTrue(this.game.message().endsWith("Thanks for playing."));
    assertNotEquals(Color.BLACK, this.game.pixel(700, 830));
    // Any tap after the ending message returns to the title.
    tap(nothing);
    assertEquals(50, this.game.scene());
  }

  @Test
  public void endingHidesTheAdBanner()
  {
    toHall();
    assertEquals(View.VISIBLE, this.game.house.adView.getVisibility());
    leave();
    // The ending posts AdHideTask, which sets the banner to GONE.
    assertEquals(View.GONE, this.game.house.adView.getVisibility());
  }
}
