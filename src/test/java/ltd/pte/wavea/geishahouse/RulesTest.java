/*
 * Tests the interpreter's rules on a fresh GeishaHouse activity built before each test, so no
 * state carries between tests. Each test feeds script text to analyzeScript or calls the static
 * helpers. It then checks what the rules leave behind: flags, message parts, overlay objects,
 * disabled icons and the saved preferences.
 */
package ltd.pte.wavea.geishahouse;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.Arrays;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

/**
 * The interpreter's rules, on an activity whose script is loaded but whose thread does not run.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class RulesTest
{
  /**
   * Kept so a test can drive pause and resume through the activity's lifecycle.
   */
  private ActivityController<GeishaHouse> controller;
  private GeishaHouse house;

  @Before
  public void load()
  {
    // setup() takes the activity through create, start and resume.
    this.controller = Robolectric.buildActivity(GeishaHouse.class).setup();
    this.house = this.controller.get();
    this.house.loadScript();
    // A clone, so sorting leaves labelRows in label order; the tests index it by label number, as
    // in labelRows[120] for N120.
    this.house.sceneStartRows = this.house.labelRows.clone();
    Arrays.sort(this.house.sceneStartRows);
  }

  private String row(int row)
  {
    // The two bounds from scriptRowIndex select the row's text. Trimming lets it compare equal to
    // a bare label such as "g3".
    return GeishaHouse.readScriptStringOf(this.house, this.house.scriptRowIndex[row][0], this.house.scriptRowIndex[row][1]).trim();
  }

  private SharedPreferences saved()
  {
    // The save lives in these private preferences named after the package, so tests read them to
    // see what was written.
    return this.house.getSharedPreferences(GeishaHouse.packageName, Context.MODE_PRIVATE);
  }

  @Test
  public void parseArgsSplitsTrimsAndCutsComments()
  {
    // A leading comma yields no empty first argument, and a "/" cuts off a trailing note.
    assertArrayEquals(new String[] { "1", "2", "a b" }, GeishaHouse.parseArgsStatic(",1, 2 ,a b"));
    assertArrayEquals(new String[] { "1", "2" }, GeishaHouse.parseArgsStatic("1,2/note"));
    // With seven arguments, the slash in the last one stays.
    assertArrayEquals(new String[] { "1", "2", "3", "4", "5", "6", "a/b" }, GeishaHouse.parseArgsStatic("1,2,3,4,5,6,a/b"));
    // A lone comma or an empty line gives null rather than an empty array.
    assertNull(GeishaHouse.parseArgsStatic(","));
    assertNull(GeishaHouse.parseArgsStatic(""));
  }

  @Test
  public void chainedFlagArithmetic()
  {
    // R5 becomes 2, then 8, then 7, while R6 ends at 3.
    this.house.analyzeScript("SR5=2,SR5=*4,SR5=-1,SR6=+3");
    assertEquals("7", this.house.flags.get("R5"));
    assertEquals("3", this.house.flags.get("R6"));
  }

  @Test
  public void ifAndIfnCompareStringsAndWriteMissingFlags()
  {
    this.house.flags.remove("R1");
    this.house.analyzeScript("ifR1=2,SR9=1");
    // Comparing a missing flag writes "-1" for it, so the "if" fails and R9 stays unset.
    assertEquals("-1", this.house.flags.get("R1"));
    assertNull(this.house.flags.get("R9"));
    this.house.analyzeScript("ifnR1=2,SR9=1");
    assertEquals("1", this.house.flags.get("R9"));
    this.house.flags.put("R8", "03");
    // "03" is not "3" as a string, so SR9=2 is skipped and R9 keeps 1.
    this.house.analyzeScript("ifR8=3,SR9=2");
    assertEquals("1", this.house.flags.get("R9"));
  }

  @Test
  public void itemFlagsDriveIconsAndTheSelection()
  {
    this.house.analyzeScript("PI0,0,2,0,0,45,45,40,40,0,0,0");
    // Value 1 shows no icon, while value 2 shows icon file item_icon_0_2.
    this.house.analyzeScript("SI0=1");
    assertTrue(this.house.overlayObjects.isEmpty());
    this.house.analyzeScript("SI0=2");
    assertEquals("item_icon_0_2", this.house.overlayObjects.first().getFileName());
    // Value 10 zeroes R3 and disables icon 0, and setting the value back to 2 enables it again.
    this.house.analyzeScript("SR3=1,SI0=10");
    assertEquals("0", this.house.flags.get("R3"));
    assertTrue(this.house.disabledIcons.contains(0));
    this.house.analyzeScript("SI0=2");
    assertFalse(this.house.disabledIcons.contains(0));
  }

  @Test
  public void messagesSplitIntoThreeLinesAndClear()
  {
    // Only the first two '*' split the text, so "c*d" stays whole.
    this.house.analyzeScript("Ta*b*c*d");
    assertArrayEquals(new String[] { "a", "b", "c*d" }, this.house.messageParts);
    this.house.analyzeScript("T");
    assertArrayEquals(new String[3], this.house.messageParts);
    assertEquals(0, this.house.messageOffset);
    // a drawn message keeps its commas and runs none of its parts
    this.house.analyzeScript("DM1,10,165,200,12,16777215,Tea,Cakes");
    assertEquals("Tea,Cakes", this.house.messageRects.get(this.house.messageRects.size() - 1).getText());
  }

  @Test
  public void loadScriptIndexesLabelsScenesAndBlocks()
  {
    assertEquals("N000", row(this.house.labelRows[0]));
    assertEquals("N120", row(this.house.labelRows[120]));
    int g3 = this.house.jumpRows[3];
    assertEquals("g3", row(g3));
    assertEquals("g149", row(this.house.jumpRows[149]));
    // A row inside a g block counts as scene 0, and itemGroupForRowOf gives the block's number
    // there but 0 under a label.
    assertEquals(100, this.house.sceneForRow(this.house.labelRows[100] + 3));
    assertEquals(0, this.house.sceneForRow(this.house.labelRows[0] + 3));
    assertEquals(0, this.house.sceneForRow(g3 + 1));
    assertEquals(3, GeishaHouse.itemGroupForRowOf(this.house, g3 + 1));
    assertEquals(149, GeishaHouse.itemGroupForRowOf(this.house, this.house.jumpRows[149] + 1));
    assertEquals(0, GeishaHouse.itemGroupForRowOf(this.house, this.house.labelRows[100] + 3));
  }

  @Test
  public void saveLeavesOutTransientFlagsAndAutoSaveCanBeTurnedOff()
  {
    assertTrue(GeishaHouse.isSaveAllowed(this.house));
    // Jumping to the S label saves R24 and R7 but leaves out R38 and R22.
    this.house.analyzeScript("SR38=5,SR22=1,SR39=1,SR7=2");
    GeishaHouse.jumpToLabelOf(this.house, "S", 0);
    assertEquals("1", saved().getString("R24", null));
    assertEquals("2", saved().getString("R7", null));
    assertNull(saved().getString("R38", null));
    assertNull(saved().getString("R22", null));
    // Status 2 turns auto save off, and it turns up as R88 in the next save.
    GeishaHouse.saveStatusFlag(this.house, 2);
    assertFalse(GeishaHouse.isSaveAllowed(this.house));
    GeishaHouse.jumpToLabelOf(this.house, "S", 0);
    assertEquals("2", saved().getString("R88", null));
  }

  @Test
  public void leavingTheTitleWithR38RestoresTheSave()
  {
    this.house.analyzeScript("PI0,0,2,0,0,45,45,40,40,0,0,0");
    saved().edit().putString("I0", "12").putString("R7", "4").commit();
    // Placing the row after label 50 lets the jump to N100, with R38 set, count as leaving the
    // title.
    this.house.scriptRow = this.house.labelRows[50] + 1;
    this.house.analyzeScript("SR38=5");
    // The jump loads the saved I0 and R7, so item value 12 disables icon 0.
    GeishaHouse.runJumpLabelOf(this.house, "N100");
    assertEquals("12", this.house.flags.get("I0"));
    assertEquals("4", this.house.flags.get("R7"));
    assertTrue(this.house.disabledIcons.contains(0));
    assertEquals(this.house.labelRows[100], this.house.scriptRow);
  }

  @Test
  public void pauseSavesOutsideTheStartAndTheTitleOnly()
  {
    this.house.analyzeScript("SR9=1");
    // Pausing after label 50 writes nothing, but pausing after label 110 saves R9.
    this.house.scriptRow = this.house.labelRows[50] + 1;
    this.controller.pause().resume();
    assertNull(saved().getString("R9", null));
    this.house.scriptRow = this.house.labelRows[110] + 1;
    this.controller.pause();
    assertEquals("1", saved().getString("R9", null));
  }
}
