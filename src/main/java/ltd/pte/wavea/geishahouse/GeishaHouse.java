/*
 * Interprets a comma-chained, row-based game script inside an Android activity and turns it into
 * bitmaps, tap rectangles, text boxes and string flags. onCreate chooses the locale and computes
 * ratioW, ratioH, density and the status-bar sizes that loadScript and the drawing code depend on,
 * so it runs first. loadScript then indexes the script's rows and labels. analyzeScript runs one
 * row, filling sceneObjects, overlayObjects, areaHotspots and imageRects, while handleSurfaceTouch
 * maps a released tap to the first matching rectangle and acts through jumpToLabel, runJumpLabel
 * or setFlag. Game state lives as decimal strings in flags, which saveGame writes to
 * SharedPreferences and restoreSavedFlags replays.
 */
package ltd.pte.wavea.geishahouse;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.media.AudioManager;
import android.os.Bundle;
import android.os.Handler;
import android.text.InputFilter;
import android.text.InputType;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.TypedValue;
import android.view.Display;
import android.view.GestureDetector;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import com.google.ads.AdRequest;
import com.google.ads.AdSize;
import com.google.ads.AdView;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Locale;
import java.util.Map;
import java.util.Random;
import java.util.Set;
import java.util.TreeSet;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class GeishaHouse extends Activity {
	/**
	 * Set to the package name in onCreate and used as the SharedPreferences file name by the
	 * static save helpers, so those helpers use an empty name if they are called before onCreate
	 * has run.
	 */
	public static String packageName = "";
	GameThread drawer;
	GameSurfaceView gameSurface;
	SurfaceHolder surfaceHolder;
	/**
	 * The whole script asset as read by loadScript. Rows are never copied out; readScriptString
	 * decodes a slice each time, using the offsets in scriptRowIndex.
	 */
	private byte[] scriptBytes;
	private GestureDetector gestureDetector;
	private TouchHandler touchHandler;
	OptionView optionView;
	AdView adView;
	/**
	 * Index into scriptRowIndex of the row being interpreted. Jumps overwrite it with a row from
	 * labelRows, jumpRows or savedRows, and rectangle registration records it as the row that
	 * created each rectangle.
	 */
	int scriptRow;
	/**
	 * Row to go back to when a subroutine started by a 'g' label reaches '@'. A value of 0 means
	 * no return is pending, and searchSeen keeps scanning past 'g' rows while it is positive.
	 */
	int prevScriptRow;
	/**
	 * Row of the last bare WL command; an L command sends scriptRow back here unless the scene has
	 * a recorded loop-end row.
	 */
	int loopStartRow;
	/**
	 * One entry per script row: [0] is the byte offset of its first non-tab character in
	 * scriptBytes and [1] its length up to the CRLF. A script may therefore index at most 8191
	 * rows.
	 */
	int[][] scriptRowIndex = new int[8191][2];
	/**
	 * Row of each N label, indexed by the label's number, so label numbers must stay below 255.
	 * Unset entries stay 0, and sceneForRow ignores entries of 0.
	 */
	int[] labelRows = new int[255];
	/**
	 * Scanned by sceneForRow as scene start rows; entries of 0 are skipped.
	 */
	int[] sceneStartRows = new int[255];
	int[] loopRows = new int[255];
	/**
	 * Filled by the MC command with the number after the first character of each argument, in
	 * argument order, so it holds at most four values.
	 */
	int[] musicSlots = new int[4];
	int flagCounter = 0;
	boolean leftDisabled = true;
	boolean backDisabled = true;
	String leftLabel = null;
	String rightLabel = null;
	String backLabel = null;
	/**
	 * Per scene number, the row of a WL command that carried labels. A nonzero entry makes L skip
	 * its loop back and makes a tap on a plain area resume at that row.
	 */
	int[] loopEndFlags = new int[255];
	int frameStep = 2;
	int sceneCount = 0;
	/**
	 * Copy of savedRows taken when a 'g' jump starts and copied back by '@', so 'z' rows found
	 * inside the subroutine do not outlive it.
	 */
	int[] savedRegisters = new int[255];
	/**
	 * Row of each 'g' label by number, filled by loadScript; unset entries stay 0.
	 */
	int[] jumpRows = new int[255];
	/**
	 * Ascending copy of jumpRows made at the end of loadScript, so all zero entries come first.
	 * itemGroupForRow and sceneForRow walk it to find the label rows around a given row.
	 */
	int[] sortedRows = new int[255];
	boolean unusedFlag = false;
	/**
	 * Set by waitTap and when an L command loops back.
	 */
	boolean tapPending = false;
	/**
	 * Set by jumps to N and 'g' labels, whichever method performs them.
	 */
	boolean jumpPending = false;
	/**
	 * While true, handleSurfaceTouch treats a tap outside every rectangle as a hit with no label,
	 * which ends the wait. It is set by waitTap and cleared on any hit.
	 */
	boolean hotspotPending = false;
	int unusedCounter = 0;
	/**
	 * True while the script is paused for a tap, a timer or a title. handleSurfaceTouch ignores
	 * taps while it is false, and jumps and successful hits clear it.
	 */
	boolean waiting = false;
	/**
	 * Raised by jumps and by the '@', 'N' and 'g' commands to mark that the row sequence has
	 * changed; the last log line of analyzeScript reports it.
	 */
	boolean exitLoop = false;
	int renderMode = 1;
	private final int stateOne = 1;
	private final int stateTwo = 2;
	private final int stateThree = 3;
	/**
	 * Height of the top bar in design pixels (the doubled 240 by 180 space). Multiplied by ratioH,
	 * it gives the screen offset added to every game-area y coordinate.
	 */
	public final int barHeight = 60*2;
	public final int maxWidth = 125*2;
	public final int aboutItemRow = 100*2;
	public final int panelHeight = 60*2;
	public final int tipHeight = 38*2;
	/**
	 * Game area size in design pixels. Script coordinates use a 240-wide space, so designWidth /
	 * scaleBase is the integer 2 that drawTrimmedImage multiplies them by.
	 */
	int designWidth = 240*2;
	int designHeight = 180*2;
	int scaleBase = 240;
	/**
	 * Screen pixels per design pixel, set in onCreate to screen width / designWidth. For example,
	 * a 720-pixel-wide screen gives 720 / 480 = 1.5. ratioH is set to the same value, so scaling
	 * keeps the aspect ratio.
	 */
	public float ratioW = 2.0F;
	public float ratioH = 2.0F;
	/**
	 * Display density from the resources, set in onCreate. scaleBitmap divides by it, and
	 * drawTrimmedImage multiplies crop values by it.
	 */
	public float density = 1.0F;
	public int labelSpacing = 7*2;
	/**
	 * Screens at least this many pixels tall put the option and save buttons just below the game
	 * area and load a top-anchored banner under them, instead of placing the buttons at the bottom
	 * edge.
	 */
	public int tallScreenHeight = 800;
	/**
	 * Item grid sizes in pixels. drawItemIcons computes each one only while it is still 0, so the
	 * first PI command fixes them from then on.
	 */
	int itemIconWidth = 0;
	int itemIconHeight = 0;
	int itemLeftPad = 0;
	int itemWidth = 0;
	int itemHeight = 0;
	/**
	 * Drawable name prefix of item icons. A full name is the prefix, the item number, an
	 * underscore and a state number, for example item_icon_3_2.
	 */
	String itemIconPrefix = "item_icon_";
	/**
	 * When true, drawItemIcons adds the about_item icon and its hotspot, once.
	 */
	boolean aboutItemEnabled = false;
	/**
	 * Item n gets the hotspot id hotspotBase + n, so ids 150 to hotspotTop (199) belong to item
	 * icons, and handleSurfaceTouch recovers n by subtraction.
	 */
	public final int hotspotBase = 150;
	public final int hotspotTop = 200 - 1;
	public final int aboutItemId = 200;
	/**
	 * Each of these ids serves both as a button's DrawItem order and as its imageRects key, so
	 * removeOverlayObject and imageRects.remove take the same number.
	 */
	public final int optionButtonId = 49;
	public final int saveButtonId = 50;
	public final int leftButtonId = 101;
	public final int rightButtonId = 102;
	public final int backButtonId = 103;
	/**
	 * Areas with id hotspotOverlayId or an id from itemGroupMin to itemGroupMax are tested before
	 * other areas, and they are among the ids that still respond while R4 is 0 or more.
	 */
	public final int hotspotOverlayId = 17;
	public final int itemGroupMin = 18;
	public final int itemGroupMax = 24;
	public final String dialogLabel = "g148";
	/**
	 * Label jumped to when the about item is tapped or when a miss closes an open popup.
	 */
	public final String returnLabel = "g149";
	public final int countA = 3;
	public final int countB = 3;
	/**
	 * Status-bar height and padding in pixels for each density bucket; onCreate copies one pair
	 * into statusBarHeight and statusBarPadding.
	 */
	private final int statusBarLdpi = 19;
	private final int statusBarMdpi = 25;
	private final int statusBarHdpi = 38;
	private final int statusBarXhdpi = 50;
	private final int paddingLdpi = 12;
	private final int paddingMdpi = 16;
	private final int paddingHdpi = 24;
	private final int paddingXhdpi = 32;
	String locale = "en";
	int statusBarHeight = 0;
	int statusBarPadding = 0;
	private final int hotspotLimit = 50*3;
	private final int hotspotMin = 50*2;
	int pendingRow = -1;
	/**
	 * A tap that finds this smaller than the total length of the message parts sets it to that
	 * length. The next tap, finding it equal or larger, clears the message. drawText resets it to
	 * 0 when clearing.
	 */
	int messageOffset = 0;
	/**
	 * Current message split at '*' into at most three lines. messageParts[0] being null means no
	 * message is shown.
	 */
	String[] messageParts = new String[3];
	/**
	 * Toggled by the M label; while it is false, playMusic does nothing.
	 */
	boolean soundEnabled = true;
	/**
	 * Set whenever an object is removed from either draw set or added to sceneObjects.
	 */
	boolean hotspotsChanged = false;
	public Bitmap backgroundBitmap = null;
	/**
	 * Read by setFlag and handleSurfaceTouch to decide whether item icons appear at once and
	 * whether a miss closes the popup.
	 */
	boolean popupOpen = false;
	boolean saveRequested = false;
	/**
	 * All script variables by name, such as R<n>, I<n> and F<n>, with values stored as decimal
	 * strings. Readers parse them with Integer.parseInt, so a non-numeric value breaks those
	 * reads. The I<n> entries hold item states.
	 */
	public HashMap<String, String> flags = new HashMap<String, String>();
	/**
	 * Script areas keyed by id string. Each value is [x, width, y, height, next label, creating
	 * row] in screen pixels, with the bar offset already in y. clearScene empties it.
	 */
	public HashMap<String, String[]> areaHotspots = new HashMap<String, String[]>();
	/**
	 * Image and button hotspots in the same six-slot layout as areaHotspots, filled by
	 * registerHotspotRect. It survives clearScene and is emptied by clearGraphics.
	 */
	public HashMap<String, String[]> imageRects = new HashMap<String, String[]>();
	/**
	 * File name prefix per image type number, set by the C command.
	 */
	public HashMap<Integer, String> imagePrefixes = new HashMap<Integer, String>();
	/**
	 * Scene-local image registrations from PL, mapping a file number to [prefix, zero-based image
	 * number]; clearScene empties it. Drawing looks here before globalImages, so a plain entry
	 * hides a global one with the same number.
	 */
	public HashMap<Integer, String[]> plainImages = new HashMap<Integer, String[]>();
	/**
	 * Image registrations from PG keyed by index, in the same layout. clearScene does not touch
	 * them, and objects drawn from them go to overlayObjects.
	 */
	public HashMap<Integer, String[]> globalImages = new HashMap<Integer, String[]>();
	public HashMap<Integer, String[]> pendingImages = new HashMap<Integer, String[]>();
	int zoomLevel = 1;
	Paint paint = null;
	final Handler handler = new Handler();
	/**
	 * Decoded, scaled item icons keyed by drawable name including the state number, so each state
	 * of an item is cached separately.
	 */
	public HashMap<String, ItemIcon> itemIcons = new HashMap<String, ItemIcon>();
	/**
	 * Numbers of items whose flag was assigned a value of 10 or more; removeDisabledIcon takes an
	 * item out when its flag is assigned a value below 10.
	 */
	public ArrayList<Integer> disabledIcons = new ArrayList<Integer>();
	/**
	 * Objects of the current scene, emptied by clearScene. Ordering and duplicate handling follow
	 * DrawItem's comparison.
	 */
	public TreeSet<DrawItem> sceneObjects = new TreeSet<DrawItem>();
	/**
	 * Buttons, icons and global images drawn over the scene. It survives clearScene and is emptied
	 * by clearGraphics.
	 */
	public TreeSet<DrawItem> overlayObjects = new TreeSet<DrawItem>();
	/**
	 * Text boxes added by the DM, DF and DR commands and cleared by DMC, DFC, DRC or clearScene.
	 */
	public ArrayList<TextRect> messageRects = new ArrayList<TextRect>();
	public ArrayList<TextRect> flagRects = new ArrayList<TextRect>();
	public ArrayList<TextRect> registRects = new ArrayList<TextRect>();
	/**
	 * Each entry is "x1,x2,y1,y2,id" in screen pixels for an area set by the A command; areaLabels
	 * gets the same format from registerHotspotRect. Entries are appended, never replaced.
	 */
	public ArrayList<String> areaRects = new ArrayList<String>();
	public ArrayList<String> areaLabels = new ArrayList<String>();
	/**
	 * Holds at most one highlight, stored as "x,y,w,h,alpha,r,g,b" by HM, which clears it first.
	 */
	public ArrayList<String> textRects = new ArrayList<String>();
	/**
	 * Expected answers and EditText view ids of the input fields, keyed by field number.
	 */
	public InputFieldStore inputFields = new InputFieldStore(this);
	/**
	 * True while the option view is visible. Arrow and back labels and all surface taps are
	 * ignored while it is set.
	 */
	boolean optionShown = false;
	private AdRequest adRequest = new AdRequest();
	/**
	 * 50 dp in pixels on tall screens and 0 otherwise. It is subtracted from the y of the option
	 * and save buttons, and onDestroy uses it to decide whether to destroy the banner.
	 */
	int adOffset = 0;
	String adId = "YOUR_AD_UNIT_ID";
	/**
	 * Row of each 'z' marker by number, filled by searchSeen; 'z' labels jump to these rows.
	 */
	int[] savedRows = new int[255];

	/***
	 * @brief Scales a Bitmap from the current density to the device density.
	 * @param srcImage
	 *            Image to scale. It is recycled.
	 * @return The new (scaled) image.
	 */
	private Bitmap scaleBitmap(Bitmap srcImage) {
		// Width and height become round(ratio × size / density). For example, a 100-pixel bitmap
		// with ratioW 1.5 and density 2 becomes 75 pixels.
		Bitmap scaledImage = Bitmap.createScaledBitmap(srcImage,
				Math.round(ratioW * srcImage.getWidth() / density),
				Math.round(ratioH * srcImage.getHeight() / density), true);
		srcImage.recycle();

		return scaledImage;
	}

	/***
	 * @brief Scales a Bitmap to the given size.
	 * @param scaleX
	 *            The target width.
	 * @param scaleY
	 *            The target height.
	 * @param srcImage
	 *            Image to scale.
	 * @return The new (scaled) image.
	 */
	private static Bitmap scaleBitmapTo(Bitmap srcImage, int scaleX, int scaleY) {
		return Bitmap.createScaledBitmap(srcImage, scaleX, scaleY, true);
	}

	/**
	 * Decodes charCount bytes starting at offset rowCount with the platform default charset; the
	 * range must lie inside scriptBytes.
	 */
	private String readScriptString(int rowCount, int charCount) {
		byte[] temp = new byte[charCount];
		for (int count = 0; count < charCount; count++)
			temp[count] = scriptBytes[rowCount + count];

		return new String(temp);
	}

	/**
	 * Joins the elements from index start onward with commas, so ["a","b","c"] from 1 gives "b,c".
	 * A null array, or a start at or past the end, gives null. That null is how analyzeScript
	 * learns a chain has no command left, so a start of 255 ends it.
	 */
	private static String joinFrom(String[] array, int start) {
		if (array == null || array.length <= start) {
			return null;
		}
		String tmpStr = "";
		int i = 0;
		for (String str : array) {
			if (i >= start) {
				tmpStr += "," + str;
			}
			i++;
		}
		if (tmpStr.equals("")) {
			return null;
		} else {
			// drop first ","
			return tmpStr.substring(1);
		}
	}

	/**
	 * Appends the connector after every element and then cuts the last one off. So ["a","b"] with
	 * "," gives "a,b", and an empty array gives "".
	 */
	private static String joinWith(String[] array, String connector) {
		StringBuilder builder = new StringBuilder();
		for (String s : array) {
			builder.append(s);
			builder.append(connector);
		}
		int length = builder.length();
		if (length > 0) {
			builder.setLength(length - connector.length());
		}
		return builder.toString();
	}

	/**
	 * Stores imageNo - 1 because script image numbers count from 1 while drawable suffixes count
	 * from 0. For example, prefix "bg" for fileNo 3, image 2 and index 5 puts ["bg","1"] under key
	 * 5, which is later drawn from bg_1. An unknown fileNo leaves the prefix empty.
	 */
	private void registerGlobalImage(int fileNo, int imageNo, int imageIndex) {

		logDebug("ImageLoadGlobal: " + fileNo + ", " + imageNo + ", "
				+ imageIndex);

		String tmpFile = "";
		if (imagePrefixes.get(fileNo) != null) {
			tmpFile = imagePrefixes.get(fileNo);
		}

		logDebug("depth, prefix, imageNo: " + imageIndex + ", " + tmpFile
				+ ", " + Integer.toString(imageNo - 1));
		globalImages.put(imageIndex, new String[] { tmpFile,
				Integer.toString(imageNo - 1) });
	}

	/**
	 * Looks the file number up in plainImages, then in globalImages; if it is in neither, the
	 * drawable named _0 is loaded. Coordinates are used as screen pixels without scaling. A scene
	 * copy replaces any scene object with the same sceneId, while a global copy is added to
	 * overlayObjects next to any older one.
	 */
	private void drawImageObject(int sceneId, int fileNo, int originX,
			int originY) {
		float posX = originX;
		float posY = originY;
		String prefix = "";
		int imageNo = 0;
		boolean global = false;
		if (plainImages.get(fileNo) != null) {
			logDebug("IN PL");
			String[] arr = plainImages.get(fileNo);
			prefix = arr[0];
			imageNo = Integer.parseInt(arr[1]);
		} else if (globalImages.get(fileNo) != null) {
			logDebug("IN PG");
			String[] arr = globalImages.get(fileNo);
			prefix = arr[0];
			imageNo = Integer.parseInt(arr[1]);
			global = true;
		}
		String file_name = prefix + "_" + imageNo;
		Bitmap image = loadImage(prefix + "_", imageNo);
		Bitmap scaled = scaleBitmap(image);
		image.recycle();
		DrawItem newObject = new DrawItem(this, scaled, posX, posY, 1, sceneId,
				file_name);
		if (global == false) {
			removeSceneObject(sceneId);
			sceneObjects.add(newObject);
			hotspotsChanged = true;
		} else {
			overlayObjects.add(newObject);
		}
	}

	/**
	 * Builds up to count item icons in an eight-column grid, starting at item startNo. Each icon
	 * is cached in itemIcons, and its hotspot is registered at id hotspotBase + item number. Sizes
	 * are dp values multiplied by density and kept in the item fields once set.
	 */
	private void drawItemIcons(int startNo, int count, int anchor, int width,
			int height, int iconWidth, int iconHeight) {
		float density = getResources().getDisplayMetrics().density;
		itemIconWidth = itemIconWidth > 0 ? itemIconWidth : Math.round(iconWidth
				* density);
		itemIconHeight = itemIconHeight > 0 ? itemIconHeight : Math
				.round(iconHeight * density);
		itemLeftPad = itemLeftPad > 0 ? itemLeftPad : Math.round((width
				* density - itemIconWidth) / 2.0F);
		itemWidth = itemWidth > 0 ? itemWidth : Math.round(width * density);
		itemHeight = itemHeight > 0 ? itemHeight : Math.round(height * density);
		boolean found_about_item = false;
		for (DrawItem temp_obj : overlayObjects) {
			if (temp_obj.getFileName().compareTo("about_item") == 0) {
				found_about_item = true;
				break;
			}
		}
		// The about icon sits in column 7 of the second row and is added once; whether it is
		// already there is checked by file name in overlayObjects.
		if ((found_about_item == false) && (aboutItemEnabled == true)) {
			int id = getResources().getIdentifier("about_item", "drawable",
					getPackageName());
			BitmapFactory.Options opt = new BitmapFactory.Options();
			Bitmap img = scaleBitmapTo(
					BitmapFactory.decodeResource(getResources(), id, opt),
					itemIconWidth, itemIconHeight);
			int posX = itemWidth * 7;
			int posY = itemHeight;
			DrawItem newObject = new DrawItem(this, img, posX, posY, 1, 1,
					"about_item");
			overlayObjects.add(newObject);
			registerHotspotRect(aboutItemId, posX, posY, itemWidth, itemHeight,
					null);
		}
		int posX;
		// The column is the item number mod 8. With itemWidth 60 and itemLeftPad 10, item 10 lands
		// in column 2 at x 120 + 10 = 130.
		int remainder = startNo % 8;
		if (remainder == 0) {
			posX = 0;
		} else {
			posX = Math.round(remainder * itemWidth);
		}
		// The anchor is in dp. The first icon adds the padding to both x and y; later icons
		// recompute x from their own column and move down one row only when they are item 8.
		int posY = anchor > 0 ? Math.round(anchor * density) : 0;
		for (int count_built = 0; count_built < count; count_built++) {
			if (count_built == 0) {
				posX += itemLeftPad;
				posY += itemLeftPad;
			} else {
				posX = itemLeftPad + Math.round((startNo % 8) * itemWidth);
				if (startNo == 8) {
					posY += itemHeight;
				}
			}
			// Maps the item's flag to a drawable state: 1 or less gives 0; 7, 8 and 9 give 2, 3
			// and 4; 10 or more has 9 subtracted (12 gives 3); and 2 to 6 stay as they are.
			// findItemIcon uses the same mapping, so both must change together.
			String flag = "I" + startNo;
			int itemCurrentFlag = Integer.parseInt(flags.get(flag) == null ? "0"
					: flags.get(flag));
			if (itemCurrentFlag <= 1) {
				itemCurrentFlag = 0;
			}
			if (itemCurrentFlag == 7) {
				itemCurrentFlag = 2;
			} else if (itemCurrentFlag == 8) {
				itemCurrentFlag = 3;
			} else if (itemCurrentFlag == 9) {
				itemCurrentFlag = 4;
			} else if (itemCurrentFlag >= 10) {
				itemCurrentFlag -= 9;
			}
			String item_id = itemIconPrefix + startNo + "_" + itemCurrentFlag;
			String resource_name = itemIconPrefix + startNo + "_"
					+ itemCurrentFlag;
			int itemResourceId = getResources().getIdentifier(resource_name,
					"drawable", getPackageName());
			Bitmap img;
			if (itemResourceId == 0) {
				img = null;
			} else {
				BitmapFactory.Options opt = new BitmapFactory.Options();
				img = BitmapFactory.decodeResource(getResources(),
						itemResourceId, opt);
			}
			// A state without a drawable skips the item: it gets no icon and no hotspot, but the
			// item number still advances.
			if (img == null) {
				startNo += 1;
				continue;
			}

			img = scaleBitmapTo(img, itemIconWidth, itemIconHeight);
			ItemIcon item = new ItemIcon(this, img, posX, posY, item_id);
			itemIcons.put(item.getName(), item);
			int itemCol = startNo % 8;
			// The hotspot covers the whole grid cell without the padding. Its x is column ×
			// itemWidth, and its y is one itemHeight for items 8 and up and 0 otherwise, whatever
			// the anchor.
			registerHotspotRect(startNo + hotspotBase,
					(itemCol == 0) ? 0 : Math.round(itemCol * itemWidth),
					startNo >= 8 ? itemHeight : 0, itemWidth, itemHeight, null);
			startNo += 1;
		}
	}

	/**
	 * Crops part of a registered image and places it at script coordinates. x is 2 × originX ×
	 * ratioW, and y adds the bar height unless isItem is 1. With ratioW 1.5, originX 10 gives x
	 * 30, and originY 20 gives y 60 + 180 = 240.
	 */
	private void drawTrimmedImage(int sceneNo, int fileNo, int originX,
			int originY, int trimX, int trimY, int trimWidth, int trimHeight,
			int meta, int isItem) {

		logDebug("ImageTrimmingDraw: " + sceneNo + ", " + fileNo + ", x:"
				+ originX + ", y:" + originY + ", u:" + trimX + ", v:" + trimY
				+ ", width:" + trimWidth + ", height:" + trimHeight + ", type:"
				+ meta + ", isItem:" + isItem);
		float posX = designWidth / scaleBase * originX * ratioW;
		float posY = designWidth / scaleBase * originY * ratioH + barHeight
				* ratioH;
		if (isItem == 1) {
			posY = designWidth / scaleBase * originY * ratioH;
		}
		logDebug("x:" + originX + ",y:" + originY + "pos_x:" + posX + ", pos_y:"
				+ posY);
		int imageNo = 0;
		boolean global = false;
		String prefix;
		if (plainImages.get(fileNo) != null) {
			logDebug("PL, NOT GLOBAL");
			String[] arr = plainImages.get(fileNo);
			prefix = arr[0];
			imageNo = Integer.parseInt(arr[1]);
		} else if (globalImages.get(fileNo) != null) {
			String[] arr = globalImages.get(fileNo);
			prefix = arr[0];
			imageNo = Integer.parseInt(arr[1]);
			logDebug("GLOBAL");
			global = true;
		} else {
			prefix = "";
		}
		String file_name = prefix + "_" + imageNo;
		logDebug("111 file_name: " + file_name);
		Bitmap image = loadImage(prefix + "_", imageNo);
		// Crop values are in dp of the decoded bitmap and are converted to pixels here; the crop
		// must fit inside the bitmap, or createBitmap throws.
		int cropX = Math.round(trimX * density);
		int cropY = Math.round(trimY * density);
		int cropWidth = Math.round(trimWidth * density);
		int cropHeight = Math.round(trimHeight * density);
		Bitmap scaled = Bitmap.createScaledBitmap(image, image.getWidth(),
				image.getHeight(), true);
		// the scaled bitmap may be the same object as the source
		if (scaled != image) {
			image.recycle();
		}

		Bitmap trimmed = Bitmap.createBitmap(scaled, cropX, cropY,
				cropWidth, cropHeight, new Matrix(), true);

		logDebug("bi ps_overlay: width n height: " + trimmed.getWidth() + ", "
				+ trimmed.getHeight());
		scaled.recycle();
		image.recycle();

		DrawItem newObject = new DrawItem(this, trimmed, posX, posY, meta,
				sceneNo, file_name);
		// Unlike drawImageObject, a global crop replaces any overlay object with the same id.
		if (global == false) {
			removeSceneObject(sceneNo);
			sceneObjects.add(newObject);
			hotspotsChanged = true;
		} else {
			removeOverlayObject(sceneNo);
			overlayObjects.add(newObject);
		}
	}

	/**
	 * Stores the rectangle as [x, width, y, height, next label, current scriptRow] under the id,
	 * replacing any earlier one, then appends "x1,x2,y1,y2,id" to areaLabels. For example, id 50
	 * at 10,20 sized 30 by 40 appends "10,40,20,60,50". handleSurfaceTouch later reads the stored
	 * row as the rectangle's creating row.
	 */
	private void registerHotspotRect(int r_id, int r_x, int r_y, int r_w,
			int r_h, String next) {
		String id = Integer.toString(r_id);
		String[] r = new String[6];
		r[0] = Integer.toString(r_x);
		r[1] = Integer.toString(r_w);
		r[2] = Integer.toString(r_y);
		r[3] = Integer.toString(r_h);
		r[4] = next;
		r[5] = Integer.toString(scriptRow);
		imageRects.put(id, r);
		r = imageRects.get(id);
		float r_x1 = Float.parseFloat(r[0]);
		float r_y1 = Float.parseFloat(r[2]);
		float position1 = Float.parseFloat(r[1]);
		float position2 = Float.parseFloat(r[3]);
		String tmpStr = Integer.toString((int) r_x1) + ","
				+ ((int) (position1 + r_x1)) + "," + ((int) r_y1) + ","
				+ ((int) (position2 + r_y1)) + "," + r_id;
		areaLabels.add(tmpStr);
	}

	/**
	 * Writes R88 straight to the preferences file without touching flags; isSaveAllowed reads the
	 * same key.
	 */
	public static void saveStatusFlag(Context context, int p_status_value) {
		String value = Integer.toString(p_status_value);
		final SharedPreferences prefs = context.getSharedPreferences(
				packageName, MODE_PRIVATE);
		SharedPreferences.Editor editor = prefs.edit();
		editor.putString("R88", value);
		editor.commit();
	}

	/**
	 * Handles a label reached from a tap. isGlobal tells a 'g' jump to return to hotspotRowNo
	 * instead of the current row; handleSurfaceTouch sets it for buttons and item hotspots.
	 */
	private void jumpToLabel(String label, int hotspotRowNo, boolean isGlobal) {

		logDebug("HotspotJumpLabel label: " + label + ", script_row: "
				+ hotspotRowNo + ", is_global: " + isGlobal);
		char prefix = label.charAt(0);
		switch (prefix) {
		// The scene number computed here is discarded; runJumpLabel recomputes it from scriptRow.
		case 'N':
			sceneForRow(hotspotRowNo);
			runJumpLabel(label);
			break;
		case 'z':
			scriptRow = savedRows[Integer.parseInt(label.substring(1))];
			waiting = false;
			break;
		case 'g':
			// Unlike the 'g' case of runJumpLabel, this also clears waiting, so the paused script
			// resumes at the subroutine row.
			prevScriptRow = isGlobal == false ? scriptRow : hotspotRowNo;
			savedRegisters = savedRows.clone();
			scriptRow = jumpRows[Integer.parseInt(label.substring(1))];
			jumpPending = true;
			exitLoop = true;
			waiting = false;
			break;
		case 'M':
			// Swaps the sound icon before soundEnabled flips. While sound is on, object 37 from
			// file 104 replaces 36; while it is off, object 36 from file 103 replaces 37.
			boolean soundToggle = (soundEnabled == false);
			WindowManager wm = (WindowManager) this
					.getSystemService(Context.WINDOW_SERVICE);
			Display display = wm.getDefaultDisplay();
			int sw = display.getWidth();
			int sh = display.getHeight();
			// The icon's top-left corner is 99 by 39 design pixels in from the bottom-right screen
			// corner, raised further by the status-bar height.
			int posX = sw - Math.round(99.0F * ratioW);
			int posY = sh - Math.round(39.0F * ratioH) - statusBarHeight;
			if (soundEnabled) {
				logDebug("sound is enable, need to disable it now.");
				drawImageObject(37, 104, posX, posY);
				removeOverlayObject(36);
			} else {
				logDebug("sound is disable, need to enable it now.");
				drawImageObject(36, 103, posX, posY);
				removeOverlayObject(37);
			}
			soundEnabled = soundToggle;
			logDebug("click on music toggle btn.");
			break;
		case 'O':
			logDebug("click on option btn.");
			LinearLayout optionLayout = this.findViewById(224);
			// The option view is inflated once into the LinearLayout with id 224 from onCreate;
			// after that it is only made visible again.
			if (optionView == null) {
				optionView = (OptionView) getLayoutInflater().inflate(
						R.layout.option_view, null);

				optionView.setOptionListener(new OptionListener(this));
				optionLayout.addView(optionView);
			}

			optionShown = true;
			optionView.setVisibility(View.VISIBLE);
			break;
		case 'R':
			// Both arrows are gated by leftDisabled, which refreshButtons derives from leftLabel
			// alone, so rightLabel must also be set for the right arrow to act.
			if ((!leftDisabled) && (rightLabel != null) && (!optionShown)) {
				hideInputs();
				runJumpLabel(rightLabel);
				waiting = false;
			}
			break;
		case 'L':
			if ((!leftDisabled) && (leftLabel != null) && (!optionShown)) {
				hideInputs();
				runJumpLabel(leftLabel);
				waiting = false;
			}
			break;
		case 'B':
			// hideInputs is evaluated last, so the first Back tap while an input field is open
			// only closes the keyboard and the field; the jump happens on a later tap.
			if ((!backDisabled) && (backLabel != null) && (!optionShown)
					&& (!hideInputs())) {
				runJumpLabel(backLabel);
				waiting = false;
			}
			break;
		case 'P':
			logDebug("click on pop up bg, do nothing.");
			break;
		case 'S':
			logDebug("click on save game btn.");
			// saveGame commits synchronously on the calling thread before sound 7 is played.
			saveGame();
			playMusic(7);
			saveRequested = true;
			break;
		default:
			break;
		}
	}

	/**
	 * Applies an operation to flagName: meta 0 sets the flag to value, 1 adds value to the stored
	 * number, 2 subtracts it and 3 multiplies by it. A missing flag counts as 0, and value must
	 * parse as an integer. For example, R5 holding 4 with value "3" and meta 2 becomes "1".
	 */
	private void setFlag(String flagName, String value, int meta) {
		int target = Integer.parseInt(value);
		int previous = 0;
		if (flags.get(flagName) != null) {
			previous = Integer.parseInt(flags.get(flagName));
		}
		switch (meta) {
		case 0:
			flags.put(flagName, Integer.toString(target));
			logDebug("setFlag =: " + flagName + "="
					+ Integer.toString(target) + ", on_draw_is_pop_up:"
					+ popupOpen);
			// Assigning an item flag also updates its icon. A value of 10 or more disables the
			// item. Other values call loadItemIcon, which ignores 0 and below, except that a value
			// of 1 shows nothing while no popup is open. Add, subtract and multiply never touch
			// icons.
			if (flagName.charAt(0) == 'I') {
				if ((target != 1) || popupOpen) {
					if (target >= 10) {
						logDebug("disable icon");

						String tmp_key = "R3";
						String regi_3_value = flags.get(tmp_key) == null ? "0"
								: flags.get(tmp_key);
						int regi_3 = Integer.parseInt(regi_3_value);
						int item_id = Integer.parseInt(flagName.substring(1));
						// R3 holds the selected item number plus one, so disabling the selected
						// item also clears the selection. For example, disabling I4 while R3 is
						// "5" sets R3 to 0.
						if (item_id == regi_3 - 1) {
							setFlag("R3", "0", 0);
						}
						disabledIcons.add(Integer.parseInt(flagName
								.substring(1)));
					} else {
						loadItemIcon(Integer.parseInt(flagName.substring(1)),
								target);
					}
				} else {
					logDebug("dont display icon first, need to come out together with popup item.");
				}
				// A value below 10 re-enables the item by taking it out of disabledIcons.
				if (target < 10) {
					removeDisabledIcon(Integer.parseInt(flagName.substring(1)));
				}
			}
			break;
		case 1:
			flags.put(flagName, Integer.toString(previous + target));
			logDebug("setFlag +: " + flagName + "="
					+ Integer.toString(previous + target));
			break;
		case 2:
			flags.put(flagName, Integer.toString(previous - target));
			logDebug("setFlag -: " + flagName + "="
					+ Integer.toString(previous - target));
			break;
		case 3:
			flags.put(flagName, Integer.toString(previous * target));
			logDebug("setFlag *: " + flagName + "="
					+ Integer.toString(previous * target));
			break;
		default:
			break;
		}
	}

	/**
	 * These static bridges give classes that hold a GeishaHouse access to its private members,
	 * with unchanged behaviour.
	 */
	static void loadItemIconOf(GeishaHouse house, int itemNo, int type) {
		house.loadItemIcon(itemNo, type);
	}

	/**
	 * Places a single-line EditText over the game area; it changes views, so it must run on the UI
	 * thread. The field is chosen by flag R19 (0 when unset), not by no, and any view already
	 * holding that field's id is removed first. Script coordinates are multiplied by screen width
	 * / 240, so on a 720-pixel screen x 20 becomes 60; y also gets the bar height added.
	 */
	static void drawEditText(GeishaHouse house, int no, int type, int x,
			int y, int limit, int r, int g, int b, boolean reset, int width,
			int height, int inputType) {
		logDebug("drawEditText no:" + no + ", type:" + type + ", x:" + x
				+ ", y:" + y + ", limit:" + limit + ", r:" + r + ", g:" + g
				+ ", b:" + b + ", reset:" + reset + ", width: " + width
				+ ", height: " + height);
		float r_ratio_w = (float) ((WindowManager) house
				.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay()
				.getWidth() / house.scaleBase;
		FrameLayout layout = house.findViewById(222);
		int fieldNo = Integer.parseInt(house.flags.get("R19") == null ? "0"
				: house.flags.get("R19"));
		int viewId = house.inputFields.getViewId(fieldNo);
		EditText oldInput = house.findViewById(viewId);
		if (oldInput != null) {
			layout.removeView(oldInput);
		}
		EditText input = new EditText(house.getApplicationContext());
		input.setId(viewId);
		input.setSingleLine();
		// inputType 1 gives text and 2 gives numbers; other values keep the EditText default.
		if (inputType == 1) {
			input.setInputType(InputType.TYPE_CLASS_TEXT);
		} else if (inputType == 2) {
			input.setInputType(InputType.TYPE_CLASS_NUMBER);
		}
		input.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 15.0F);
		// limit is the maximum number of characters the field accepts.
		input.setFilters(new InputFilter[] { new InputFilter.LengthFilter(limit) });
		int left = Math.round(x * r_ratio_w);
		int top = Math.round(house.barHeight * house.ratioH)
				+ Math.round(y * r_ratio_w);
		int w = Math.round(width * r_ratio_w);
		int h = Math.round(r_ratio_w * height);
		FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(w, h);
		params.gravity = Gravity.TOP;
		params.setMargins(left, top, 0, 0);
		input.setBackgroundColor(Color.TRANSPARENT);
		input.setTextColor(Color.rgb(r, g, b));
		input.setPadding(1, 1, 1, 1);
		input.setLayoutParams(params);
		layout.addView(input);
		input.requestFocus();
		((InputMethodManager) house
				.getSystemService(Context.INPUT_METHOD_SERVICE)).showSoftInput(
				input, 0);
		logDebug("drawEditText x:" + left + ", y:" + top + ", width:" + w
				+ ", height" + h);
	}

	static void runJumpLabelOf(GeishaHouse house, String label) {
		house.runJumpLabel(label);
	}

	/**
	 * Passes isGlobal true, so a 'g' label reached this way returns to rowNo rather than to the
	 * current row.
	 */
	static void jumpToLabelOf(GeishaHouse house, String label, int rowNo) {
		house.jumpToLabel(label, rowNo, true);
	}

	/**
	 * Always assigns (meta 0), so item flags set this way also update their icons.
	 */
	static void setFlagOf(GeishaHouse house, String flagName, String value) {
		house.setFlag(flagName, value, 0);
	}

	/**
	 * Removes the listed ids from areaHotspots and ignores ids that are not present. The
	 * coordinates are converted back to script units, by dividing by designWidth / scaleBase, only
	 * for the log line.
	 */
	private void clearAreas(int[] clearIds) {
		String[] r;
		int area_x;
		int area_y;
		int area_w;
		int area_h;
		for (int cnt = 0; cnt < clearIds.length; cnt++) {
			if (areaHotspots.get(Integer.toString(clearIds[cnt])) != null) {
				r = areaHotspots.get(Integer.toString(clearIds[cnt]));
				area_x = Integer.parseInt(r[0]);
				area_y = Integer.parseInt(r[2]) - barHeight;
				area_w = Integer.parseInt(r[1]);
				area_h = Integer.parseInt(r[3]);
				float r_ratio_w = (float) designWidth / scaleBase;
				area_x = Math.round(area_x / r_ratio_w);
				area_y = Math.round(area_y / r_ratio_w);
				area_w = Math.round(area_w / r_ratio_w);
				area_h = Math.round(area_h / r_ratio_w);
				logDebug("clear A" + clearIds[cnt] + "," + area_x + ","
						+ area_y + "," + area_w + "," + area_h);
				areaHotspots.remove(Integer.toString(clearIds[cnt]));
			}
		}
	}

	/**
	 * Pauses the script and replaces the left, right and back labels with the arguments starting
	 * with '1', '2' or '3'; the rest of each argument is the label. ["1N012","3N010"] sets left to
	 * N012 and back to N010 and leaves right null. While R4 is 0 or more (unset counts as -1), all
	 * three stay null.
	 */
	private void setSceneLabels(String[] arr) {
		logDebug("waitGame");
		waiting = true;
		leftLabel = null;
		rightLabel = null;
		backLabel = null;
		String tmp_key = "R4";
		String str_regist4 = flags.get(tmp_key) == null ? "-1" : flags
				.get(tmp_key);
		int regist4 = Integer.parseInt(str_regist4);
		boolean in_popup = regist4 >= 0;
		if (!in_popup) {
			for (int i = 0; i < arr.length; i++) {
				char prefix = arr[i].charAt(0);
				String text = arr[i].substring(1);
				switch (prefix) {
				case '1':
					leftLabel = text;
					break;
				case '2':
					rightLabel = text;
					break;
				case '3':
					backLabel = text;
					break;
				default:
					break;
				}
				logDebug("waitGame scene: " + text);
				logDebug("waitGame scene_left: " + leftLabel
						+ ", scene_right: " + leftLabel + ", scene_back: "
						+ backLabel);
			}
		}
	}

	/**
	 * Returns false when a stored R88 is greater than 1, and true otherwise, including when
	 * nothing is stored. Every stored value up to R88 is parsed as an integer along the way, so
	 * stored values must be numeric strings.
	 */
	public static boolean isSaveAllowed(Context context) {
		final SharedPreferences prefs = context.getSharedPreferences(
				packageName, MODE_PRIVATE);
		Map<String, ?> all = prefs.getAll();
		boolean isAuto = true;
		for (String key : all.keySet()) {
			String str_value = prefs.getString(key, null);
			int value = Integer.parseInt(str_value);
			if (key.compareTo("R88") == 0 && value > 1) {
				isAuto = false;
				break;
			}
		}

		return isAuto;
	}

	static int itemGroupForRowOf(GeishaHouse house, int rowNo) {
		return house.itemGroupForRow(rowNo);
	}

	static String readScriptStringOf(GeishaHouse house, int offset, int length) {
		return house.readScriptString(offset, length);
	}

	public static void doNothing() {

	}

	/**
	 * Posts an ItemTask for itemId to the handler instead of running it now, so it runs later on
	 * the handler's thread rather than inside this call.
	 */
	private void postItemTask(int itemId) {
		ItemTask task = new ItemTask(this, itemId);
		handler.post(task);
	}

	/**
	 * Shows item itemNo for state type. A type of 0 or less does nothing; 10 or more removes the
	 * item's hotspot; 1 re-adds the cached icon as an overlay; and 2 to 9 first builds the icon
	 * with drawItemIcons if it is not cached. The cached icon is found through the item's current
	 * flag, which is why setFlag stores the flag before calling this.
	 */
	private void loadItemIcon(int itemNo, int type) {
		logDebug("itemIconLoad: no:" + itemNo + ", value:" + type + ", type:1");
		if (type > 0) {
			if (type >= 10) {
				imageRects.remove(Integer.toString(itemNo + hotspotBase));
			} else if (type == 1) {
				ItemIcon item = findItemIcon(itemNo);
				if (item == null) {
					logDebug("itemIconLoad: item icon cannot be found and value is 1. bug!");
				} else {
					Bitmap image = item.getBitmap();
					int posX = item.getX();
					int posY = item.getY();
					int depth = item.getDepth();
					int id = item.getId();
					String file_name = item.getName();
					logDebug("itemIconLoad: show file_name: " + file_name
							+ ", pos_x: " + posX + " , pos_y: " + posY);
					DrawItem newObject = new DrawItem(this, image, posX, posY,
							depth, id, file_name);
					overlayObjects.add(newObject);
				}
			} else {
				ItemIcon item = findItemIcon(itemNo);
				if (item == null) {
					logDebug("itemIconLoad: item icon resource is not loaded yet.");
					logDebug("ItemImageLoadSingle: startNo: " + itemNo);
					String tmp_key = "I" + itemNo;
					String item_num = flags.get(tmp_key) == null ? "0" : flags
							.get(tmp_key);
					Integer.parseInt(item_num);
					int view_y;
					// Items 8 and up sit in the second grid row. The pixel height is turned back
					// into dp because drawItemIcons multiplies the anchor by density again.
					if (itemNo >= 8) {
						view_y = Math.round(itemHeight / density);
					} else {
						view_y = 0;
					}
					logDebug("ItemImageLoadSingle: viewX:" + 0 + ", viewY:"
							+ view_y + ", itemWidth:" + itemWidth
							+ ", itemHeight:" + itemHeight
							+ ", itemIconWidth: " + itemIconWidth
							+ ", itemIconHeight: " + itemIconHeight);
					drawItemIcons(itemNo, 1, view_y, itemWidth, itemHeight,
							itemIconWidth, itemIconHeight);

					item = findItemIcon(itemNo);
				}
				if (item != null) {
					Bitmap image = item.getBitmap();
					int posX = item.getX();
					int posY = item.getY();
					int depth = item.getDepth();
					int id = item.getId();
					String file_name = item.getName();
					logDebug("itemIconLoad: update item icon. no: " + itemNo
							+ ", file_name: " + file_name + ", pos_x: " + posX
							+ " , pos_y: " + posY);
					DrawItem newObject = new DrawItem(this, image, posX, posY,
							depth, id, file_name);
					overlayObjects.add(newObject);
				}
			}
		}
		logDebug("itemIconLoad: end");
	}

	/**
	 * Replays saved preferences into flags through setFlag, so icons are rebuilt as well. R38, R22
	 * and R39 are skipped, matching what saveGame leaves out.
	 */
	private void restoreSavedFlags(Context context) {
		logDebug("loadContinueGame");
		final SharedPreferences prefs = context.getSharedPreferences(
				packageName, MODE_PRIVATE);
		Map<String, ?> all = prefs.getAll();
		for (String key : all.keySet()) {
			String value = prefs.getString(key, null);
			if ((key.compareTo("R38") != 0) && (key.compareTo("R22") != 0)
					&& (key.compareTo("R39") != 0)) {
				// An item flag is stepped through states 1 to v, where v is the saved value, less
				// 10 when above 10; the icon is loaded at state 1. The flag is then set to the
				// saved value, so a value of 10 or more disables the item again. Saved I3 = 12
				// gives v = 2, so I3 is set to 1, then 2, and finally 12.
				if (key.substring(0, 1).equals("I")) {
					int no = Integer.parseInt(key.substring(1));
					int value_int = Integer.parseInt(value);
					if (value_int > 10) {
						value_int -= 10;
					}
					if (value_int > 0) {
						for (int i = 1; i <= value_int; i++) {
							setFlag(key, Integer.toString(i), 0);
							if (i == 1) {
								loadItemIcon(no, i);
							}
						}
						setFlag(key, Integer.toString(Integer.parseInt(value)),
								0);
					}
				} else {
					setFlag(key, value, 0);
				}
				logDebug("loadContinueGame assign " + key + ": " + value);
			}
		}
		logDebug("loadContinueGame: loop hm_flag:");
		Set<String> keys = flags.keySet();
		logDebug("hm_flag size: " + keys.size());
		for (String key : keys) {
			logDebug("loadContinueGame value: " + key + ": "
					+ flags.get(key));
		}
		logDebug("loadContinueGame: end");
	}

	static void debugLog(String message) {
		logDebug(message);
	}

	/**
	 * Overwrites the last slots of array with the comma-separated parts of rest, or the last slot
	 * with rest itself when rest has no comma from index 2 on. ["R1=2","x","y"] with "T1,T2"
	 * becomes ["R1=2","T1","T2"]. The array keeps its length, so rest must not have more parts
	 * than the array has slots.
	 */
	private static String[] appendSplitParts(String[] array, String rest) {
		int commaCount = 0;
		int pos = 1;
		do {
			pos++;
			pos = rest.indexOf(",", pos);
			if (pos > 0) {
				commaCount++;
			}
		} while (pos >= 0);
		if (commaCount > 0) {
			String[] append = rest.split(",");
			int idx = array.length - append.length;
			for (int i = 0; i < append.length; i++) {
				array[idx] = append[i];
				idx++;
			}
		} else {
			array[array.length - 1] = rest;
		}
		return array;
	}

	/**
	 * Walks sceneStartRows for a positive start whose range, up to the next entry, holds rowNo.
	 * When an entry equals the next one, its range ends one row before the first positive
	 * sortedRows entry. It returns the N label number whose row equals that start (the last one if
	 * several match), or 0 when no range matches.
	 */
	final int sceneForRow(int rowNo) {

		int sceneNo = 0;
		int start = 0;
		int end = 0;
		int i = 0;
		while (true) {
			if (i >= sceneStartRows.length) {
				start = 0;
				break;
			}
			start = sceneStartRows[i];
			end = i + 1 < labelRows.length ? sceneStartRows[i + 1]
					: sceneStartRows[i];
			if (start > 0) {
				if (start == end) {
					end = 0;
					for (int j = 0; j < sortedRows.length; j++) {
						int tmp = sortedRows[j];
						if (tmp > 0) {
							end = tmp - 1;
							break;
						}
					}
				}
				if (rowNo >= start && rowNo <= end) {
					break;
				}
			}
			i++;
		}
		if (start > 0) {
			sceneNo = 0;
			for (int j = 0; j < labelRows.length; j++) {
				if ((labelRows[j] > 0) && (start == labelRows[j])) {
					sceneNo = j;
				}
			}
		}

		return sceneNo;
	}

	/**
	 * Stores a uniform random integer from 0 to range - 1 in R<registNo>, so Q3,6 puts 0 to 5 in
	 * R3. range must be positive, or nextInt throws.
	 */
	private void setRandomRegister(int registNo, int range) {
		logDebug("setRandomRegister: R" + registNo + ", max: " + range);
		Random rand = new Random();
		int result = rand.nextInt(range);
		setFlag("R" + registNo, Integer.toString(result), 0);
	}

	static String[] parseArgsStatic(String script) {
		return parseArgs(script);
	}

	/**
	 * Returns the number of the 'g' label whose block holds rowNo. It walks sortedRows in
	 * ascending order, skipping zeros, and takes the entry with start <= row < next entry; the
	 * last entry is open-ended. It then finds which jumpRows index holds that row. With g5 at row
	 * 100 and g9 at row 140, row 120 gives 5, row 150 gives 9, and row 50 gives 0.
	 */
	private int itemGroupForRow(int rowNo) {
		int itemIndex = 0;
		int start = 0;
		int end = 0;
		int i = 0;
		while (true) {
			if (i >= sortedRows.length) {
				start = 0;
				break;
			}
			start = sortedRows[i];
			end = i + 1 < jumpRows.length ? sortedRows[i + 1] : sortedRows[i];
			if (start > 0) {
				if (rowNo >= start && rowNo < end || start == end
						&& rowNo >= start) {
					break;
				}
			}
			i++;
		}
		if (start > 0) {
			itemIndex = 0;
			for (int j = 0; j < jumpRows.length; j++) {
				if ((jumpRows[j] > 0) && (start == jumpRows[j])) {
					itemIndex = j;
				}
			}
		}
		return itemIndex;
	}

	/**
	 * Returns the text from the first ",T" to the end, without the comma; "SR1=2,Thello" gives
	 * "Thello". With no ",T" it returns the literal "". Callers test the result with != "", which
	 * works because the no-tail case returns that same interned literal and any found tail starts
	 * with T.
	 */
	private static String extractTail(String script) {
		String tail = "";
		if (!script.contains(",T")) {
			return "";
		}
		tail = script.substring(script.indexOf(",T") + 1, script.length());
		return tail;
	}

	static void drawMainView() {
		logDebug("drawMainView");
	}

	/**
	 * Plays the slot through SoundPlayer only while soundEnabled is true.
	 */
	private void playMusic(int slot) {
		logDebug("MusicPlay: " + slot + ", enable_sound: " + soundEnabled);
		if (soundEnabled) {
			SoundPlayer.play(getApplicationContext(), slot);
		}
	}

	/**
	 * Turns the argument text of a command into an array. A leading comma is dropped, and
	 * everything from the first '/' is cut off unless the text had 7 or more comma parts, counted
	 * before that drop. Whitespace is removed unless a letter, '.', ':' or a double quote follows
	 * it, and tabs are removed, so ",1, 2/x" gives ["1","2"]. Empty text or a lone comma gives
	 * null.
	 */
	private static String[] parseArgs(String script) {

		String[] array = null;
		String temp_string = script;
		int arg_count = temp_string.split(",").length;
		boolean keep_slash = arg_count >= 7;
		if ((temp_string != null) && (!temp_string.equals(""))) {
			if (temp_string.substring(0, 1).equals(",")) {
				temp_string = temp_string.substring(1);
				if (temp_string.length() == 0) {
					return array;
				}
			}
			if (keep_slash == false) {
				String[] t_ar = temp_string.split("/");
				temp_string = t_ar[0];
			}
			temp_string = temp_string.replaceAll("\\s(?![a-zA-Z.:\"]+)", "");
			temp_string = temp_string.replaceAll("\t", "");
			array = temp_string.split(",");
		}
		return array;
	}

	/**
	 * Looks up the cached icon for the item's current state, mapping the flag the same way as
	 * drawItemIcons. It returns null when that state has not been built.
	 */
	private ItemIcon findItemIcon(int itemNo) {
		String flag = "I" + itemNo;
		String item_flag = "0";
		if (flags.get(flag) != null) {
			item_flag = flags.get(flag);
		}

		int item_current_flag = Integer.parseInt(item_flag);

		if (item_current_flag <= 1) {
			item_current_flag = 0;
		}

		if (item_current_flag == 7) {
			item_current_flag = 2;
		} else if (item_current_flag == 8) {
			item_current_flag = 3;
		} else if (item_current_flag == 9) {
			item_current_flag = 4;
		} else if (item_current_flag >= 10) {
			item_current_flag -= 9;
		}
		String item_id = itemIconPrefix + itemNo + "_" + item_current_flag;
		return itemIcons.containsKey(item_id) ? itemIcons.get(item_id) : null;
	}

	/**
	 * Sets R24 to 1, and sets R88 to 2 when isSaveAllowed already says no, or to 1 otherwise. It
	 * then replaces the whole preferences file with the current flags, minus R38, R22 and R39.
	 * isSaveAllowed reads the file before it is cleared.
	 */
	private void saveGame() {
		logDebug("saveGame");
		setFlag("R24", "1", 0);

		if (!isSaveAllowed(this.getApplicationContext())) {
			setFlag("R88", "2", 0);
		} else {
			setFlag("R88", "1", 0);
		}

		final SharedPreferences prefs = this.getSharedPreferences(packageName,
				MODE_PRIVATE);
		SharedPreferences.Editor editor = prefs.edit();
		editor.clear();
		Set<String> keys = flags.keySet();
		for (String key : keys) {
			if ((key.compareTo("R38") != 0) && (key.compareTo("R22") != 0)
					&& (key.compareTo("R39") != 0)) {
				editor.putString(key, flags.get(key));
			}
		}
		editor.commit();
		logDebug("saveGame end");
	}

	/**
	 * Moves scriptRow to the row of a script label. N jumps to a scene and clears it; g starts a
	 * subroutine and remembers the current row; z goes to a row recorded by searchSeen. Other
	 * prefixes are ignored.
	 */
	private void runJumpLabel(String label) {
		logDebug("JumpLabel");
		int jumpIndex;
		char prefix = label.charAt(0);
		switch (prefix) {
		case 'N':
			// The scene is computed before scriptRow changes, so it names the scene being left.
			int prevScene = sceneForRow(scriptRow);
			int number = Integer.parseInt(label.substring(1));
			logDebug("p_scene_back: (jump label) jump scene from - to: "
					+ prevScene + ", " + number + ", scriptAnalysisRow: "
					+ scriptRow);
			String tmp_key = "R38";
			String regist_38_value = flags.get(tmp_key) == null ? "0" : flags
					.get(tmp_key);
			int regist38 = Integer.parseInt(regist_38_value);
			// Jumping to scene 0 copies a stored R24 of 1 back into flags.
			if (number == 0) {
				Context context = this.getApplicationContext();
				logDebug("allowContinueGame");
				final SharedPreferences prefs = context.getSharedPreferences(
						packageName, MODE_PRIVATE);
				String str_r24_value = prefs.getString("R24", null);
				int r24_value = str_r24_value == null ? 0 : Integer
						.parseInt(str_r24_value);

				boolean is_allow = r24_value == 1;
				logDebug("allowContinueGame str_r24_value: " + str_r24_value
						+ ", R24: " + r24_value);
				logDebug("allowContinueGame end ");
				if (is_allow) {
					setFlag("R24", "1", 0);
				}
			}
			// Leaving scene 50 for another scene restores saved flags when R38 is 5. It also
			// places the option button at the left and the save button at the right, with hotspots
			// labelled O and S.
			if (prevScene != number && prevScene == 50) {
				// restore user data
				if (regist38 == 5) {
					restoreSavedFlags(this.getApplicationContext());
				}

				WindowManager wm = (WindowManager) this
						.getSystemService(Context.WINDOW_SERVICE);
				Display display = wm.getDefaultDisplay();
				int sw = display.getWidth();
				int sh = display.getHeight();
				int fileNo = getResources().getIdentifier("btn_option_01",
						"drawable", getPackageName());
				BitmapFactory.Options opt = new BitmapFactory.Options();
				Bitmap img = BitmapFactory.decodeResource(getResources(),
						fileNo, opt);

				// The buttons sit above the bottom edge, raised by the status-bar height and the
				// banner offset. On tall screens both sit statusBarPadding × 3 below the game area
				// instead; with ratioH 1.5 and the mdpi values, that y is 25 + 180 + 540 + 48 =
				// 793.
				int posY = sh - img.getHeight() - statusBarHeight - adOffset;
				if (sh >= tallScreenHeight) {
					posY = statusBarHeight + Math.round(barHeight * ratioH)
							+ Math.round(designHeight * ratioH)
							+ statusBarPadding * 3;
				}
				DrawItem newObject = new DrawItem(this, img, 0.0F, posY, 1,
						optionButtonId, "btn_option_01");
				overlayObjects.add(newObject);
				registerHotspotRect(optionButtonId, 0, posY, img.getWidth(),
						img.getHeight(), "O");

				int fileNo2 = getResources().getIdentifier("btn_save_01",
						"drawable", getPackageName());
				BitmapFactory.Options opt2 = new BitmapFactory.Options();
				Bitmap img2 = BitmapFactory.decodeResource(getResources(),
						fileNo2, opt2);

				int posX2 = sw - img2.getWidth();
				int posY2 = sh - img2.getHeight() - statusBarHeight - adOffset;
				if (sh >= tallScreenHeight) {
					posY2 = statusBarHeight + Math.round(barHeight * ratioH)
							+ Math.round(designHeight * ratioH)
							+ statusBarPadding * 3;
				}
				DrawItem newObject2 = new DrawItem(this, img2, posX2, posY2,
						1, saveButtonId, "btn_save_01");
				overlayObjects.add(newObject2);
				registerHotspotRect(saveButtonId, posX2, posY2,
						img2.getWidth(), img2.getHeight(), "S");
			}
			// Entering scene 70 from another scene clears the arrow labels, saves when allowed,
			// and removes the option and save buttons together with their hotspots.
			if ((prevScene != number) && (number == 70)) {
				leftLabel = null;
				rightLabel = null;
				backLabel = null;
				if (isSaveAllowed(this.getApplicationContext())) {
					saveGame();
				}
				removeOverlayObject(optionButtonId);
				imageRects.remove(Integer.toString(optionButtonId));
				removeOverlayObject(saveButtonId);
				imageRects.remove(Integer.toString(saveButtonId));
			}
			// The label number indexes labelRows, so "N012" resumes at the row of label 12.
			// clearScene then drops the old scene's objects, areas and message.
			scriptRow = labelRows[Integer.parseInt(label.substring(1))];
			jumpPending = true;
			exitLoop = true;
			waiting = false;
			clearScene();
			break;
		// Unlike jumpToLabel, the 'g' and 'z' cases here leave waiting unchanged.
		case 'g':
			prevScriptRow = scriptRow;
			savedRegisters = savedRows.clone();
			jumpIndex = Integer.parseInt(label.substring(1));
			scriptRow = jumpRows[jumpIndex];
			jumpPending = true;
			exitLoop = true;
			break;
		case 'z':
			scriptRow = savedRows[Integer.parseInt(label.substring(1))];
			break;
		default:
			break;
		}
		logDebug("JumpLabel: " + label + ", scriptAnalysisRow: " + scriptRow
				+ ", prevScriptAnalysisRow: " + prevScriptRow);
	}

	private static ArrayList<String> listLocales() {
		ArrayList<String> localeList = new ArrayList<String>();
		// Each public field named "dg_<code>" on R.raw adds one code. That code names the raw
		// script "dg_<code>".
		for (Field field : R.raw.class.getFields()) {
			try {
				if (field.getName().length() > 3
						&& field.getName().substring(0, 3).compareTo("dg_") == 0) {
					localeList.add(field.getName().substring(3));
				}
			} catch (IllegalArgumentException e) {
			}
		}
		return localeList;
	}

	/**
	 * Removes every scene object whose order equals id. Removal goes through the iterator, so the
	 * set can change while it is being walked.
	 */
	private void removeSceneObject(int id) {
		for (Iterator<DrawItem> iterator = sceneObjects.iterator(); iterator
				.hasNext();) {
			DrawItem temp_obj = iterator.next();
			if (temp_obj.getOrder() == id) {
				hotspotsChanged = true;
				iterator.remove();
			}
		}
	}

	/**
	 * Matches by drawable file name, not by id.
	 */
	private boolean hasOverlay(String name) {
		for (DrawItem temp_obj : overlayObjects) {
			if (temp_obj.getFileName().compareTo(name) == 0) {
				return true;
			}
		}
		return false;
	}

	/**
	 * Queues AdShowTask and then AdHideTask on the UI thread, in that order.
	 */
	final void refreshUi() {
		runOnUiThread(new AdShowTask(this));
		runOnUiThread(new AdHideTask(this));
	}

	/**
	 * Works like removeSceneObject but on overlayObjects; hotspots in imageRects are left in
	 * place.
	 */
	private void removeOverlayObject(int id) {
		for (Iterator<DrawItem> iterator = overlayObjects.iterator(); iterator
				.hasNext();) {
			DrawItem temp_obj = iterator.next();
			if (temp_obj.getOrder() == id) {
				hotspotsChanged = true;
				iterator.remove();
			}
		}
	}

	/**
	 * Shows text as the current message. Blank text clears all three parts and the offset.
	 * Otherwise the text is split at up to two '*' marks, so "A*B*C" gives three lines; the second
	 * part is trimmed and the third is kept as it is.
	 */
	private void drawText(String text) {
		while (true) {
			logDebug("drawText: " + text);
			text = text.trim();
			if (text.length() <= 0) {
				messageParts = new String[messageParts.length];
				messageOffset = 0;
				return;
			}
			if (messageParts[0] == null) {
				break;
			}
			// wait until the current message has been cleared
			logDebug("drawText delay because current_msg is not empty yet.");
		}
		int return_index = text.indexOf("*");
		boolean return_flag = return_index != -1;
		if (return_flag) {
			String str1 = text.substring(0, return_index);
			String str2 = text.substring(return_index + 1).trim();
			messageParts[0] = str1;

			return_index = str2.indexOf("*");

			return_flag = return_index != -1;

			if (return_flag) {
				String str3 = str2.substring(return_index + 1);
				str2 = str2.substring(0, return_index);

				messageParts[1] = str2;
				messageParts[2] = str3;
			} else {
				messageParts[1] = str2;
			}
		} else {
			messageParts[0] = text;
		}
	}

	/**
	 * Removes the first matching entry and stops at once, because continuing the for-each loop
	 * after a removal would throw ConcurrentModificationException. remove with an int argument
	 * removes by position, not by value.
	 */
	private void removeDisabledIcon(int targetNo) {
		int index = 0;

		for (Integer no : disabledIcons) {
			if (targetNo == no.intValue()) {
				disabledIcons.remove(index);
				break;
			}
			index++;
		}
	}

	private static void logDebug(String message) {
		Log.v("debug", "debug: " + message);
	}

	/**
	 * For every input field whose EditText exists, hides the keyboard and has inputFields drop the
	 * field. It walks a copy of the answers, because removeInput may change them, and returns true
	 * when at least one field was found.
	 */
	final boolean hideInputs() {
		int hidden = 0;
		for (Map.Entry<Object, Object> entry : new HashMap<Object, Object>(
				inputFields.getAnswers()).entrySet()) {

			int fieldNo = Integer.parseInt(entry.getKey().toString());

			EditText input = this.findViewById(inputFields.getViewId(fieldNo));
			if (input != null) {
				inputFields.removeInput(fieldNo);
				InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
				imm.hideSoftInputFromWindow(input.getWindowToken(), 0);
				hidden++;
			}
		}

		return hidden > 0;
	}

	/**
	 * Pauses the script and posts a WaitTimeTask to run after value milliseconds.
	 */
	private void waitTime(int value) {
		logDebug("waitTime");
		waiting = true;
		WaitTimeTask task = new WaitTimeTask(this);
		handler.postDelayed(task, value);
	}

	/**
	 * Compares each field's current text with its expected answer; a missing view counts as empty
	 * text. When every field matches and there is at least one field, an ItemTask is posted for
	 * each and false is returned. Otherwise it returns true, meaning the answer must be tried
	 * again.
	 */
	private boolean checkInputs() {
		boolean tryAgain = true;
		int mismatchCount = 0;
		HashMap<Object, Object> copy = new HashMap<Object, Object>(
				inputFields.getAnswers());

		for (Map.Entry<Object, Object> entry : copy.entrySet()) {
			int fieldNo = Integer.parseInt(entry.getKey().toString());

			EditText input = findViewById(inputFields.getViewId(fieldNo));

			String value = "";
			if (input != null) {
				value = input.getText().toString();
			}

			if (!inputFields.checkAnswer(fieldNo, value)) {
				mismatchCount++;
			}
		}

		if ((mismatchCount <= 0) && (copy.size() > 0)) {
			for (Map.Entry<Object, Object> entry : copy.entrySet()) {
				postItemTask(Integer.parseInt(entry.getKey().toString()));
			}

			tryAgain = false;
		}

		return tryAgain;
	}

	private static void clearDynamicInserts() {
		logDebug("DynamicInsertClear");
	}

	/**
	 * Resets only what belongs to the current scene: areas, plain image registrations, scene
	 * objects, text boxes and the message. It also sets R1 to -1. Overlays, global images and
	 * imageRects stay.
	 */
	private void clearScene() {
		logDebug("clearScene");
		areaHotspots.clear();
		plainImages.clear();
		sceneObjects.clear();
		areaRects.clear();
		messageRects.clear();
		flagRects.clear();
		registRects.clear();
		drawText("");
		setFlag("R1", "-1", 0);
	}

	/**
	 * Drops overlays, image hotspots, the highlight and the disabled-icon list. freeMemory only
	 * reports a number and frees nothing.
	 */
	private void clearGraphics() {
		imageRects.clear();
		overlayObjects.clear();
		textRects.clear();
		disabledIcons.clear();
		Runtime.getRuntime().freeMemory();
	}

	/**
	 * Clears every flag, then all overlay graphics and input answers.
	 */
	private void resetFlags() {
		logDebug("resetFlag");
		flags.clear();
		clearGraphics();
		inputFields.clearAll();
	}

	/**
	 * Besides pausing, sets hotspotPending, so the next tap anywhere on the surface resumes the
	 * script.
	 */
	private void waitTap() {
		logDebug("waitTap");
		waiting = true;
		tapPending = true;
		hotspotPending = true;
	}

	/**
	 * Pauses without hotspotPending, so a tap that misses every rectangle does not resume.
	 */
	private void waitTitle() {
		logDebug("waitTitle");
		waiting = true;
	}

	private void markLoopStart() {
		loopStartRow = scriptRow;
		logDebug("loopStart: " + loopStartRow);
	}

	/**
	 * Decodes the drawable prefix + imageNo, trying a locale-suffixed name first when the locale
	 * is not ja. For prefix "bg_", image 3 and locale en, it tries bg_3_en and falls back to bg_3.
	 */
	public final Bitmap loadImage(String prefix, int imageNo) {
		String fname = prefix + imageNo;
		if (!locale.equals("ja")) {
			fname = fname + "_" + locale;
		}
		int id = getResources().getIdentifier(fname, "drawable",
				getPackageName());
		if (id == 0) {
			fname = prefix + imageNo;
			id = getResources().getIdentifier(fname, "drawable",
					getPackageName());
		}
		BitmapFactory.Options opt = new BitmapFactory.Options();

		return BitmapFactory.decodeResource(getResources(), id, opt);
	}

	/**
	 * Adds or removes the arrow and back buttons to match the current labels. Hotspots are added
	 * with the buttons but not removed with them; handleSurfaceTouch skips them while leftDisabled
	 * or backDisabled is set.
	 */
	public final void refreshButtons() {
		leftDisabled = leftLabel == null;
		backDisabled = backLabel == null;
		if (!leftDisabled) {
			if (!hasOverlay("btn_left_01")) {
				int fileNo = getResources().getIdentifier("btn_left_01",
						"drawable", getPackageName());
				BitmapFactory.Options opt = new BitmapFactory.Options();
				Bitmap img = BitmapFactory.decodeResource(getResources(),
						fileNo, opt);
				logDebug("beforeOnDraw show left btn width: " + img.getWidth()
						+ ", height: " + img.getHeight());
				// Arrows are centred vertically on the game area. With ratioH 1.5 and an 80-pixel
				// image, y is 180 + 270 - 40 = 410.
				int posY = Math.round(barHeight * ratioH + designHeight
						* ratioH / 2.0F - img.getHeight() / 2);
				logDebug("beforeOnDraw btn_left_pos_y: " + posY
						+ ", BAR_HEIGHT: " + (120.0F * ratioH)
						+ ", device_density: " + density);
				DrawItem newObject = new DrawItem(this, img, 0.0F, posY, 1,
						leftButtonId, "btn_left_01");
				overlayObjects.add(newObject);
				registerHotspotRect(leftButtonId, 0, posY, img.getWidth(),
						img.getHeight(), "L");
			}
			if (!hasOverlay("btn_right_01")) {
				int fileNo1 = getResources().getIdentifier("btn_right_01",
						"drawable", getPackageName());
				BitmapFactory.Options opt1 = new BitmapFactory.Options();
				Bitmap img1 = BitmapFactory.decodeResource(getResources(),
						fileNo1, opt1);
				logDebug("beforeOnDraw show right btn width: " + img1.getWidth()
						+ ", height: " + img1.getHeight());
				int posX1 = Math.round((designWidth * ratioW) - img1.getWidth());
				int posY1 = Math.round(barHeight * ratioH + designHeight
						* ratioH / 2.0F - img1.getHeight() / 2);
				logDebug("beforeOnDraw btn_right_pos_y: " + posY1
						+ ", BAR_HEIGHT: " + (120.0F * ratioH)
						+ ", device_density: " + density);
				DrawItem newObject1 = new DrawItem(this, img1, posX1, posY1, 1,
						rightButtonId, "btn_right_01");
				overlayObjects.add(newObject1);
				registerHotspotRect(rightButtonId, posX1, posY1,
						img1.getWidth(), img1.getHeight(), "R");
			}
		} else {
			removeOverlayObject(leftButtonId);
			removeOverlayObject(rightButtonId);
		}
		if (!backDisabled) {
			if (!hasOverlay("btn_back_01")) {
				int fileNo2 = getResources().getIdentifier("btn_back_01",
						"drawable", getPackageName());
				BitmapFactory.Options opt2 = new BitmapFactory.Options();
				Bitmap img2 = BitmapFactory.decodeResource(getResources(),
						fileNo2, opt2);
				logDebug("beforeOnDraw show back btn width: " + img2.getWidth()
						+ ", height: " + img2.getHeight());
				int posX2 = Math.round((designWidth * ratioW / 2.0F)
						- (img2.getWidth() / 2));
				// The back button is centred horizontally, with its bottom edge on the bottom of
				// the game area.
				int posY2 = Math.round((barHeight * ratioH + ((designHeight * ratioH) - img2
						.getHeight())));
				logDebug("beforeOnDraw btn_back_pos_y: " + posY2
						+ ", BAR_HEIGHT: " + (120.0F * ratioH)
						+ ", device_density: " + density + ", btn_back_level: "
						+ backButtonId);
				DrawItem newObject2 = new DrawItem(this, img2, posX2, posY2, 1,
						backButtonId, "btn_back_01");
				overlayObjects.add(newObject2);
				registerHotspotRect(backButtonId, posX2, posY2,
						img2.getWidth(), img2.getHeight(), "B");
			}
		} else {
			removeOverlayObject(backButtonId);
		}
	}

	/**
	 * Scans forward from the row after rowNo and records the row of every z<n> marker in
	 * savedRows[n]. It stops at a row starting with '@', 'E' or 'N', or at a 'g' row unless a
	 * return row is pending. Blank rows are skipped, and a stop row must exist before the end of
	 * the indexed rows.
	 */
	public final void searchSeen(int rowNo) {
		logDebug("searchSeenz: " + rowNo + ", prevScriptAnalysisRow:"
				+ prevScriptRow);
		boolean needMore = true;
		int i = rowNo + 1;
		do {
			String script = readScriptString(scriptRowIndex[i][0],
					scriptRowIndex[i][1]).trim();
			if (!script.equals("")) {
				switch (script.charAt(0)) {
				case '@':
				case 'E':
				case 'N':
					needMore = false;
					break;
				case 'g':
					needMore = prevScriptRow > 0;
					break;
				case 'z':
					String[] arr = parseArgs(script.substring(1));
					logDebug("searchSeenz: value[0]:" + arr[0]);
					savedRows[Integer.parseInt(arr[0])] = i;
					break;
				default:
					break;
				}
			}
			i++;
		} while (needMore);
	}

	/**
	 * Runs one script row. Each pass dispatches on the first character of str, and the arguments
	 * the command did not consume, rejoined with commas, become the next command. "SR1=2,M3" sets
	 * R1 to 2, then plays sound 3, and ends because joinFrom finds no argument left. A nextRow of
	 * 0 rejoins all of the command's arguments, so its first argument runs as the next command.
	 */
	public final void analyzeScript(String commandLine) {
		String str = commandLine.trim();
		logDebug("###Analysis str = " + str);
		if (str.equals("")) {
			return;
		}
		// nextRow is the index of the first argument of the next chained
		// command; 255 ends the analysis
		String[] args = null;
		do {
			int nextRow;
			switch (str.charAt(0)) {
			case '@':
				logDebug("@@@@@@@@@@: " + prevScriptRow);
				// Returns from a 'g' subroutine. scriptRow goes back to prevScriptRow, one row
				// earlier when that row is a "W," command, and savedRows is restored from the
				// snapshot.
				exitLoop = true;
				if (prevScriptRow > 0) {
					scriptRow = prevScriptRow;
					String script = readScriptString(
							scriptRowIndex[scriptRow][0],
							scriptRowIndex[scriptRow][1]);
					if ((script.charAt(0) == 'W') && (script.charAt(1) == ',')) {
						scriptRow--;
					}
					prevScriptRow = 0;
					savedRows = savedRegisters.clone();
					logDebug("after g, back to parent row. scriptAnalysisRow: "
							+ scriptRow);
				}
				nextRow = 255;
				break;
			case 'A':
				// The first non-numeric argument starts the next command; with no arguments at
				// all, every area is cleared.
				if (str.substring(1, 2).equals("C")) {
					args = parseArgs(str.substring(2));
					if (args == null) {
						logDebug("AreaClear no param");
						areaHotspots.clear();
						nextRow = 255;
						break;
					}
					// count the leading numeric arguments
					nextRow = 0;
					for (int i = 0; i < args.length; i++) {
						try {
							Integer.parseInt(args[i]);
						} catch (Exception e) {
							break;
						}
						nextRow++;
					}
					int[] clearIds = new int[nextRow];
					for (int i = 0; i < nextRow; i++) {
						clearIds[i] = Integer.parseInt(args[i]);
					}
					clearAreas(clearIds);
					break;
				}
				// Registers an image hotspot with raw pixel values and a label, without scaling.
				if (str.substring(1, 2).equals("G")) {
					args = parseArgs(str.substring(2));
					registerHotspotRect(Integer.parseInt(args[0]),
							Integer.parseInt(args[1]),
							Integer.parseInt(args[2]),
							Integer.parseInt(args[3]),
							Integer.parseInt(args[4]), args[5]);
					nextRow = 255;
					break;
				}
				// The area is given in 240-wide script units, scaled by screen width / 240 and
				// shifted down by the bar; on a 720-pixel screen, x 10 becomes 30. Without a sixth
				// argument, the area's label is "0", so a tap on it is handled without a jump.
				args = parseArgs(str.substring(1));
				int area_no = Integer.parseInt(args[0]);
				int a_x = Integer.parseInt(args[1]);
				int a_y = Integer.parseInt(args[2]);
				int a_w = Integer.parseInt(args[3]);
				int a_h = Integer.parseInt(args[4]);
				String area_next;
				if (args.length == 5) {
					logDebug("AreaSet no scene. scriptAnalysisRow: " + scriptRow);
					area_next = Integer.toString(0);
				} else {
					area_next = args[5];
				}
				WindowManager wm3 = (WindowManager) this
						.getSystemService(Context.WINDOW_SERVICE);
				float r_ratio_w3 = (float) wm3.getDefaultDisplay().getWidth()
						/ scaleBase;
				int area_x = Math.round(a_x * r_ratio_w3);
				int area_y = Math.round(a_y * r_ratio_w3);
				int area_w = Math.round(a_w * r_ratio_w3);
				int area_h = Math.round(r_ratio_w3 * a_h);
				int bar_y = Math.round(barHeight * ratioH);
				String areaKey = Integer.toString(area_no);
				areaHotspots.put(areaKey, new String[] {
						Integer.toString(area_x), Integer.toString(area_w),
						Integer.toString(area_y + bar_y),
						Integer.toString(area_h), area_next,
						Integer.toString(scriptRow) });
				String[] area_r = areaHotspots.get(areaKey);
				float area_r_x = Float.parseFloat(area_r[0]);
				float r_y1 = Float.parseFloat(area_r[2]);
				float position1 = Float.parseFloat(area_r[1]);
				float position2 = Float.parseFloat(area_r[3]);
				int x = Math.round(area_r_x);
				int x2 = Math.round(position1 + x);
				int y = Math.round(r_y1);
				int y2 = Math.round(position2 + y);
				areaRects.add(x + "," + x2 + "," + y + "," + y2 + "," + area_no);
				nextRow = 255;
				break;
			case 'C':
				// Maps an image type number to a file prefix and consumes two arguments.
				args = parseArgs(str.substring(1));
				int imageType = Integer.parseInt(args[0]);
				String file_prefix = args[1];
				imagePrefixes.put(imageType, file_prefix);
				nextRow = 2;
				break;
			case 'D':
				// Flag and register boxes receive the current F<n> or R<n> value, or empty text,
				// when they are created.
				if (str.substring(1, 2).equals("F")) {
					if (str.substring(2, 3).equals("C")) {
						args = parseArgs(str.substring(3));
						Integer.parseInt(args[0]);
						logDebug("DrawFlagClear");
						flagRects.clear();
						nextRow = 1;
					} else {
						args = parseArgs(str.substring(2));
						int f_no = Integer.parseInt(args[0]);
						int f_x = Integer.parseInt(args[1]);
						int f_y = Integer.parseInt(args[2]);
						int f_w = Integer.parseInt(args[3]);
						int f_h = Integer.parseInt(args[4]);
						int f_c = Integer.parseInt(args[5]);
						logDebug("DrawFlag");
						logDebug("DrawFlag b4: " + f_no + ", " + f_x + ", "
								+ f_y + ", " + f_w + ", " + f_h + ", " + f_c);
						WindowManager wm = (WindowManager) this
								.getSystemService(Context.WINDOW_SERVICE);
						Display display = wm.getDefaultDisplay();
						int sw = display.getWidth();
						float r_ratio_w = (float) sw / scaleBase;
						int offset_y = Math.round(barHeight * ratioH);
						f_x = Math.round(f_x * r_ratio_w);
						// y = ratio × y + statusBarHeight + bar - statusBarPadding / 2, where the
						// halving is integer division. On a 720-pixel mdpi screen, y 10 gives 30 +
						// 25 + 180 - 8 = 227.
						f_y = Math.round((r_ratio_w * f_y) + (statusBarHeight + offset_y) - statusBarPadding / 2);
						String tmp = flags.get("F" + f_no) == null ? ""
								: flags.get("F" + f_no);
						logDebug("DrawFlag after: " + f_no + ", " + f_x + ", "
								+ f_y + ", " + f_w + ", " + f_h + ", " + f_c
								+ ", flag:" + tmp);
						TextRect new_rect = new TextRect(this, f_no, f_x, f_y,
								f_w, f_h, f_c, tmp);
						flagRects.add(new_rect);
						nextRow = 6;
					}
				} else if (str.substring(1, 2).equals("R")) {
					if (str.substring(2, 3).equals("C")) {
						args = parseArgs(str.substring(3));
						Integer.parseInt(args[0]);
						logDebug("DrawRegistClear");
						registRects.clear();
						nextRow = 1;
					} else {
						args = parseArgs(str.substring(2));
						int r_no = Integer.parseInt(args[0]);
						int r_x = Integer.parseInt(args[1]);
						int r_y = Integer.parseInt(args[2]);
						int r_w = Integer.parseInt(args[3]);
						int r_h = Integer.parseInt(args[4]);
						int r_c = Integer.parseInt(args[5]);
						logDebug("DrawRegist");
						logDebug("DrawRegist b4: " + r_no + ", " + r_x + ", "
								+ r_y + ", " + r_w + ", " + r_h + ", " + r_c);
						WindowManager wm = (WindowManager) this
								.getSystemService(Context.WINDOW_SERVICE);
						Display display = wm.getDefaultDisplay();
						int sw = display.getWidth();
						float r_ratio_w = (float) sw / scaleBase;
						int offset_y = Math.round(barHeight * ratioH);
						r_x = Math.round(r_x * r_ratio_w);
						r_y = Math.round((r_ratio_w * r_y) + (statusBarHeight + offset_y) - statusBarPadding / 2);
						String tmp = flags.get("R" + r_no) == null ? ""
								: flags.get("R" + r_no);
						logDebug("DrawRegist after: " + r_no + ", " + r_x + ", "
								+ r_y + ", " + r_w + ", " + r_h + ", " + r_c
								+ ", regist:" + tmp);
						TextRect new_rect = new TextRect(this, r_no, r_x, r_y,
								r_w, r_h, r_c, tmp);
						registRects.add(new_rect);
						nextRow = 6;
					}
				} else if (str.substring(1, 2).equals("I")) {
					// DIA and DIN post a task with eleven arguments instead of creating the field
					// now. DIC only logs. Other DI forms validate nine arguments and consume them,
					// and DIJ ends the chain.
					String temp_str = str.substring(2, 3);

					if (temp_str.equals("A")) {
						args = parseArgs(str.substring(3));
						int i_no = Integer.parseInt(args[0]);
						int i_x = Integer.parseInt(args[1]);
						int i_y = Integer.parseInt(args[2]);
						int i_limit = Integer.parseInt(args[3]);
						int i_r = Integer.parseInt(args[4]);
						int i_g = Integer.parseInt(args[5]);
						int i_b = Integer.parseInt(args[6]);
						int i_type = Integer.parseInt(args[7]);
						boolean i_reset = args[8].equals("1");
						int i_width = Integer.parseInt(args[9]);
						int i_height = Integer.parseInt(args[10]);
						logDebug("DynamicInsertAlpha");
						handler.post(new DynamicInsertAlphaTask(this, i_no, i_x,
								i_y, i_limit, i_r, i_g, i_b, i_type, i_reset,
								i_width, i_height));
						nextRow = 11;
					} else if (temp_str.equals("C")) {
						args = parseArgs(str.substring(3));
						clearDynamicInserts();
						nextRow = 0;
					} else if (temp_str.equals("N")) {
						args = parseArgs(str.substring(3));
						int i_no = Integer.parseInt(args[0]);
						int i_x = Integer.parseInt(args[1]);
						int i_y = Integer.parseInt(args[2]);
						int i_limit = Integer.parseInt(args[3]);
						int i_r = Integer.parseInt(args[4]);
						int i_g = Integer.parseInt(args[5]);
						int i_b = Integer.parseInt(args[6]);
						int i_type = Integer.parseInt(args[7]);
						boolean i_reset = args[8].equals("1");
						int i_width = Integer.parseInt(args[9]);
						int i_height = Integer.parseInt(args[10]);
						logDebug("DynamicInsertNumber: " + i_no + "," + i_x
								+ "," + i_y + "," + i_limit + "," + i_r + ","
								+ i_g + "," + i_b + "," + i_type + ","
								+ i_reset + "," + i_width + "," + i_height);
						handler.post(new DynamicInsertNumberTask(this, i_no,
								i_x, i_y, i_limit, i_r, i_g, i_b, i_type,
								i_reset, i_width, i_height));
						nextRow = 11;
					} else if (!temp_str.equals("J")) {
						args = parseArgs(str.substring(2));
						Integer.parseInt(args[0]);
						Integer.parseInt(args[1]);
						Integer.parseInt(args[2]);
						Integer.parseInt(args[3]);
						Integer.parseInt(args[4]);
						Integer.parseInt(args[5]);
						Integer.parseInt(args[6]);
						Integer.parseInt(args[7]);
						args[8].equals("1");
						logDebug("DynamicInsert");
						nextRow = 9;
					} else {
						nextRow = 255;
					}
				} else if (str.substring(1, 2).equals("M")) {
					// Clears the message boxes and runs any arguments as the next command; if
					// parsing throws, nextRow stays 255.
					if (str.substring(2, 3).equals("C")) {
						logDebug("DrawMessageClear");
						messageRects.clear();
						nextRow = 255;
						try {
							args = parseArgs(str.substring(3));
							nextRow = 0;
						} catch (Exception e) {
						}
					} else {
						logDebug("DM str: " + str);
						boolean return_line = false;
						// A trailing comma is remembered separately because split drops trailing
						// empty strings.
						if (str.charAt(str.length() - 1) == ',') {
							return_line = true;
						}
						args = parseArgs(str.substring(2));
						int m_no = Integer.parseInt(args[0]);
						int m_x = Integer.parseInt(args[1]);
						int m_y = Integer.parseInt(args[2]);
						int m_w = Integer.parseInt(args[3]);
						int m_h = Integer.parseInt(args[4]);
						int m_c = Integer.parseInt(args[5]);
						// The text is taken from the raw row rather than from args, so spaces and
						// '/' survive; its part count still comes from args. "DM1,0,0,10,10,1,Hi,
						// there," yields "Hi, there,".
						String[] t_ar = new String[args.length - 6];
						System.arraycopy(str.split(","), 6, t_ar, 0, args.length - 6);
						String m_text = joinWith(t_ar, ",");
						m_text = m_text + (return_line ? "," : "");
						logDebug("DrawMessage raw: " + m_text + " length: "
								+ args.length);
						logDebug("DrawMessage b4: " + m_no + ", " + m_x + ", "
								+ m_y + ", " + m_w + ", " + m_h + ", " + m_c
								+ ", " + m_text);
						WindowManager wm = (WindowManager) this
								.getSystemService(Context.WINDOW_SERVICE);
						Display display = wm.getDefaultDisplay();
						int sw = display.getWidth();
						float r_ratio_w = (float) sw / scaleBase;
						int offset_y = Math.round(barHeight * ratioH);
						m_x = Math.round(m_x * r_ratio_w);
						m_y = Math.round((r_ratio_w * m_y) + (statusBarHeight + offset_y) - statusBarPadding / 2);
						logDebug("DrawMessage after: " + m_no + ", " + m_x
								+ ", " + m_y + ", " + m_w + ", " + m_h + ", "
								+ m_c + ", " + m_text);
						TextRect new_rect = new TextRect(this, m_no, m_x, m_y,
								m_w, m_h, m_c, m_text);
						messageRects.add(new_rect);
						nextRow = 255;
					}
				} else if (str.substring(1, 2).equals("N")) {
					// DNC clears only when its first argument is "0"; DN validates six arguments
					// and consumes them.
					if (str.substring(2, 3).equals("C")) {
						args = parseArgs(str.substring(3));
						if (args[0].equals("0")) {
							clearDynamicInserts();
						}
						nextRow = 1;
					} else {
						args = parseArgs(str.substring(2));
						Integer.parseInt(args[0]);
						Integer.parseInt(args[1]);
						Integer.parseInt(args[2]);
						Integer.parseInt(args[3]);
						Integer.parseInt(args[4]);
						Integer.parseInt(args[5]);
						logDebug("DrawMessageChange");
						nextRow = 6;
					}
				} else {
					nextRow = 255;
				}
				break;
			case 'E':
				nextRow = 255;
				break;
			case 'G':
				nextRow = 255;
				// Clears graphics and runs any arguments as the next command.
				if (str.substring(1, 2).equals("C")) {
					logDebug("GraphicClear");
					clearGraphics();
					try {
						args = parseArgs(str.substring(2));
						nextRow = 0;
					} catch (Exception e) {
					}
				}
				break;
			case 'H':
				// The highlight is stored as a string with alpha before red, green and blue. HTP
				// refreshes the banner views instead.
				if (str.substring(1, 2).equals("M")) {
					args = parseArgs(str.substring(2));
					int pos_x = Integer.parseInt(args[0]);
					int pos_y = Integer.parseInt(args[1]);
					int w = Integer.parseInt(args[2]);
					int h = Integer.parseInt(args[3]);
					int h_red = Integer.parseInt(args[4]);
					int h_green = Integer.parseInt(args[5]);
					int h_blue = Integer.parseInt(args[6]);
					int h_alpha = Integer.parseInt(args[7]);
					textRects.clear();
					WindowManager wm = (WindowManager) this
							.getSystemService(Context.WINDOW_SERVICE);
					Display display = wm.getDefaultDisplay();
					int sw = display.getWidth();
					float r_ratio_w = (float) sw / scaleBase;
					int offset_y = Math.round(barHeight * ratioH);
					int r_w = Math.round(w * r_ratio_w);
					int r_h = Math.round(h * r_ratio_w);
					int r_x = Math.round(pos_x * r_ratio_w);
					int r_y = Math.round(r_ratio_w * pos_y + offset_y);
					textRects.add(r_x + "," + r_y + "," + r_w + "," + r_h + ","
							+ h_alpha + "," + h_red + "," + h_green + "," + h_blue);
					nextRow = 8;
				} else if (str.substring(1, 2).equals("T")
						&& str.substring(2, 3).equals("P")) {
					logDebug("IN HTP!!!");
					refreshUi();
					nextRow = 255;
				} else {
					nextRow = 255;
				}
				break;
			case 'J':
				args = parseArgs(str.substring(1));
				String target_label = args[0];
				// The character class also accepts '|'. Only the first character and its digits
				// are kept, so "N012abc" becomes "N012".
				Pattern pattern = Pattern.compile("[N|z|g](\\d+).*");
				Matcher matcher = pattern.matcher(target_label);
				if (matcher.find()) {
					target_label = target_label.substring(0, 1)
							+ matcher.group(1);
				}
				runJumpLabel(target_label);
				nextRow = 255;
				break;
			case 'L':
				// Loops back to loopStartRow and waits for a tap, unless a labelled WL row was
				// recorded for this scene.
				int sceneNo4LoopEnd = sceneForRow(scriptRow);
				if (loopEndFlags[sceneNo4LoopEnd] == 0) {
					logDebug("loopEnd. scriptAnalysisRow: " + scriptRow
							+ ", loopStartRow: " + loopStartRow);
					scriptRow = loopStartRow;
					tapPending = true;
				} else {
					logDebug("bypass loopEnd.");
				}
				nextRow = 255;
				break;
			case 'M':
				// MC records sound numbers from the arguments; ML and MS only validate their
				// arguments; a bare M plays a sound.
				if (str.substring(1, 2).equals("C")) {
					args = parseArgs(str.substring(2));
					for (int i = 0; i < args.length; i++) {
						int no = Integer.parseInt(args[i].substring(1));
						musicSlots[i] = no;
					}
					nextRow = 255;
				} else if (str.substring(1, 2).equals("L")) {
					args = parseArgs(str.substring(2));
					args[0].equals("0");
					Integer.parseInt(args[1]);
					Integer.parseInt(args[2]);
					logDebug("MusicLoad");
					nextRow = 3;
				} else if (str.substring(1, 2).equals("S")) {
					args = parseArgs(str.substring(2));
					Integer.parseInt(args[0]);
					logDebug("MusicStop");
					nextRow = 1;
				} else {
					args = parseArgs(str.substring(1));
					int no = Integer.parseInt(args[0]);
					playMusic(no);
					nextRow = 1;
				}
				break;
			case 'N':
				exitLoop = true;
				nextRow = 255;
				break;
			case 'P':
				// PB places an image at design-pixel coordinates, (x × ratioW, (y + bar) ×
				// ratioH), unlike the 240-unit coordinates of A and the D commands.
				if (str.substring(1, 2).equals("B")) {
					args = parseArgs(str.substring(2));
					int id = Integer.parseInt(args[0]);
					int img_id = Integer.parseInt(args[1]);
					int img_x = Integer.parseInt(args[2]);
					int img_y = Integer.parseInt(args[3]);
					int depth = Integer.parseInt(args[4]);
					float img_pos_x = ratioW * img_x;
					float img_pos_y = (img_y + barHeight) * ratioH;

					int img_No;
					String pb_prefix;
					boolean global;
					if (plainImages.get(img_id) != null) {
						String[] arr = plainImages.get(img_id);
						pb_prefix = arr[0];
						img_No = Integer.parseInt(arr[1]);
						global = false;
					} else if (globalImages.get(img_id) != null) {
						String[] arr = globalImages.get(img_id);
						pb_prefix = arr[0];
						img_No = Integer.parseInt(arr[1]);
						global = true;
					} else {
						img_No = 0;
						pb_prefix = "";
						global = false;
					}

					String file_name = pb_prefix + "_" + img_No;
					Bitmap image = loadImage(pb_prefix + "_", img_No);
					Bitmap scaled = scaleBitmap(image);
					image.recycle();
					DrawItem newObject = new DrawItem(this, scaled, img_pos_x,
							img_pos_y, depth, id, file_name);
					if (global == false) {
						removeSceneObject(id);
						sceneObjects.add(newObject);
						hotspotsChanged = true;
					} else {
						overlayObjects.add(newObject);
					}

					logDebug("-- pb resource file: " + pb_prefix + "_"
							+ img_No);
					nextRow = 5;
				} else if (str.substring(1, 2).equals("C")) {
					args = parseArgs(str.substring(2));
					removeSceneObject(Integer.parseInt(args[0]));
					nextRow = 1;
				} else if (str.substring(1, 2).equals("D")) {
					args = parseArgs(str.substring(2));
					Integer.parseInt(args[0]);
					Integer.parseInt(args[1]);
					logDebug("DrawCursor");
					nextRow = 2;
				} else if (str.substring(1, 2).equals("I")) {
					// PI uses arguments 0, 2 and 4 to 8 and only validates the rest; all twelve
					// are consumed.
					args = parseArgs(str.substring(2));
					int ITEM_startNo = Integer.parseInt(args[0]);
					Integer.parseInt(args[1]);
					int ITEM_count = Integer.parseInt(args[2]);
					Integer.parseInt(args[3]);
					int ITEM_anchor = Integer.parseInt(args[4]);
					int ITEM_item_w = Integer.parseInt(args[5]);
					int ITEM_item_h = Integer.parseInt(args[6]);
					int ITEM_item_icon_w = Integer.parseInt(args[7]);
					int ITEM_item_icon_h = Integer.parseInt(args[8]);
					Integer.parseInt(args[9]);
					Integer.parseInt(args[10]);
					Integer.parseInt(args[11]);

					drawItemIcons(ITEM_startNo, ITEM_count, ITEM_anchor,
							ITEM_item_w, ITEM_item_h, ITEM_item_icon_w,
							ITEM_item_icon_h);
					nextRow = 12;
				} else if (str.substring(1, 2).equals("L")) {
					// Registers a scene image with the prefix of type prefixNo and imageNo - 1,
					// the same offset registerGlobalImage applies.
					args = parseArgs(str.substring(2));
					int prefixNo = Integer.parseInt(args[0]);
					int imageNo = Integer.parseInt(args[1]);
					int fileNo = Integer.parseInt(args[2]);
					logDebug("ImageLoad: " + prefixNo + ", " + imageNo + ", "
							+ fileNo + ", c_scene: " + sceneForRow(scriptRow));
					String pl_prefix = "";
					if (imagePrefixes.get(prefixNo) != null) {
						pl_prefix = imagePrefixes.get(prefixNo);
					}
					logDebug("image prefix: " + pl_prefix);
					plainImages.put(fileNo, new String[] { pl_prefix,
							Integer.toString(imageNo - 1) });
					nextRow = 3;
				} else if (str.substring(1, 2).equals("G")) {
					args = parseArgs(str.substring(2));
					registerGlobalImage(Integer.parseInt(args[0]),
							Integer.parseInt(args[1]),
							Integer.parseInt(args[2]));
					nextRow = 3;
				} else if (str.substring(1, 2).equals("S")) {
					args = parseArgs(str.substring(2));
					int sceneId = Integer.parseInt(args[0]);
					int srcFileNo = Integer.parseInt(args[1]);
					int originX = Integer.parseInt(args[2]);
					int originY = Integer.parseInt(args[3]);
					int trimX = Integer.parseInt(args[4]);
					int trimY = Integer.parseInt(args[5]);
					int trimWidth = Integer.parseInt(args[6]);
					int trimHeight = Integer.parseInt(args[7]);
					int meta = Integer.parseInt(args[8]);
					int isItem = 0;
					// The tenth argument is optional and defaults to 0.
					try {
						isItem = Integer.parseInt(args[9]);
					} catch (Exception e) {
					}
					drawTrimmedImage(sceneId, srcFileNo, originX, originY,
							trimX, trimY, trimWidth, trimHeight, meta, isItem);
					nextRow = 9;
				} else if (str.substring(1, 2).equals("W")
						&& str.substring(2, 3).equals("D")) {
					// The character after PWD is skipped. The answer is every argument after the
					// field number, rejoined with commas, and all arguments are consumed.
					args = parseArgs(str.substring(4));
					logDebug("PWD str: " + str + ". 4:" + str.substring(4)
							+ ", length:" + args.length);
					int pwd_no = Integer.parseInt(args[0]);
					String pwd_text = joinFrom(args, 1);
					logDebug("SetPasswordAnswer: id:" + pwd_no + ". answer:"
							+ pwd_text);
					inputFields.setAnswer(pwd_no, pwd_text);
					nextRow = args.length;
				} else if (str.substring(1, 2).equals("W")
						&& str.substring(2, 3).equals("C")) {
					args = parseArgs(str.substring(4));
					postItemTask(Integer.parseInt(args[0]));
					nextRow = 1;
				} else if (str.substring(1, 2).equals("W")
						&& str.substring(2, 3).equals("N")) {
					args = parseArgs(str.substring(4));
					// A wrong or missing answer rejoins all arguments, so the first one runs as
					// the next command; a correct set skips the first argument.
					if (checkInputs()) {
						nextRow = 0;
					} else {
						nextRow = 1;
					}
				} else {
					nextRow = 255;
				}
				break;
			case 'Q':
				args = parseArgs(str.substring(1));
				int random_no = Integer.parseInt(args[0]);
				int max_number = Integer.parseInt(args[1]);
				setRandomRegister(random_no, max_number);
				nextRow = 2;
				break;
			case 'S': {
				// SS resets all flags and runs its arguments as the next command. In both forms,
				// the raw text after ",T" overwrites the last argument slots, so its spaces are
				// kept.
				String tail = extractTail(str);
				if (str.substring(1, 2).equals("S")) {
					resetFlags();
					nextRow = 255;
					try {
						args = parseArgs(str.substring(2));
						nextRow = 0;
						if (tail != "") {
							args = appendSplitParts(args, tail);
						}
					} catch (Exception e) {
					}
				} else {
					args = parseArgs(str.substring(1));
					if (tail != "") {
						args = appendSplitParts(args, tail);
					}
					// The argument has the form name=value, and a leading '*', '+' or '-' on the
					// value picks multiply, add or subtract; "R5=+3" adds 3 to R5.
					String[] r_tmp = args[0].split("=");
					String flag_name = r_tmp[0];
					int meta;
					switch (r_tmp[1].charAt(0)) {
					case '*':
						meta = 3;
						break;
					case '+':
						meta = 1;
						break;
					case '-':
						meta = 2;
						break;
					default:
						meta = 0;
						break;
					}
					String flag_data = meta > 0 ? r_tmp[1].substring(1) : r_tmp[1];
					setFlag(flag_name, flag_data, meta);
					nextRow = 1;
				}
				break;
			}
			case 'T':
				drawText(str.substring(1));
				nextRow = 255;
				break;
			case 'W':
				if (str.substring(1, 2).equals("K")) {
					args = parseArgs(str.substring(2));
					// Argument 14 waits for any tap and 20 waits for a rectangle; other values do
					// not pause.
					if (args[0].equals("14")) {
						waitTap();
					} else if (args[0].equals("20")) {
						waitTitle();
					}
					nextRow = 255;
				} else if (str.substring(1, 2).equals("L")) {
					// WL with labels records this row as the scene's loop end, sets the arrow
					// labels and keeps running. A bare WL marks the loop start.
					String tmp_str = str.substring(2).trim();
					if (tmp_str.length() > 0) {
						int scene = sceneForRow(scriptRow);
						if (scene > 0) {
							loopEndFlags[scene] = scriptRow;
						}
						setSceneLabels(parseArgs(tmp_str.substring(1)));
						logDebug("bypass loopStart");
						waiting = false;
					} else {
						markLoopStart();
					}
					nextRow = 255;
				} else if (str.substring(1, 2).equals("T")) {
					args = parseArgs(str.substring(2));
					int time = Integer.parseInt(args[0]);
					waitTime(time);
					nextRow = 1;
				} else {
					args = parseArgs(str.substring(1));
					setSceneLabels(args);
					nextRow = 255;
				}
				break;
			case 'g':
				exitLoop = true;
				nextRow = 255;
				break;
			// ifn runs the rest of the row when the flag's string differs from the value, and if
			// runs it when they are equal; otherwise the chain ends. An unset R1 or R4 is first
			// stored as -1 and any other unset flag as 0. The comparison is textual, so "03" does
			// not equal "3". "ifR2=3,JN005" jumps to N005 only when R2 is "3".
			case 'i': {
				String tail = extractTail(str);
				nextRow = 255;
				if (str.substring(1, 2).equals("f")) {
					if (str.substring(2, 3).equals("n")) {
						args = parseArgs(str.substring(3));
						String[] v_tmp = args[0].split("=");
						String var_name = v_tmp[0];
						String var_value = v_tmp[1];
						logDebug("CompareNot: " + var_name + ", " + var_value);
						if (var_name.equals("R1") && flags.get(var_name) == null) {
							flags.put(var_name, Integer.toString(-1));
						}
						if (var_name.equals("R4") && flags.get(var_name) == null) {
							flags.put(var_name, Integer.toString(-1));
						}
						if (flags.get(var_name) == null) {
							logDebug("--hm_flag is null, set to 0.");
							flags.put(var_name, Integer.toString(0));
						}
						String cmp_value = flags.get(var_name);
						boolean compare_flag;
						if (!(cmp_value.equals(var_value))) {
							logDebug("--hm_flag compare is true: " + cmp_value);
							compare_flag = true;
						} else {
							logDebug("--hm_flag compare return false: "
									+ cmp_value);
							compare_flag = false;
						}

						if (compare_flag) {
							logDebug("CompareNot True");
							nextRow = 1;
							if (tail != "") {
								args = appendSplitParts(args, tail);
							}
						}
					} else {
						args = parseArgs(str.substring(2));
						String[] v_tmp = args[0].split("=");
						String var_name = v_tmp[0];
						String var_value = v_tmp[1];
						logDebug("Compare: " + var_name + ", " + var_value);
						if (var_name.equals("R1") && flags.get(var_name) == null) {
							flags.put(var_name, Integer.toString(-1));
						}
						if (var_name.equals("R4") && flags.get(var_name) == null) {
							flags.put(var_name, Integer.toString(-1));
						}
						if (flags.get(var_name) == null) {
							logDebug("--hm_flag is null, set to 0.");
							flags.put(var_name, Integer.toString(0));
						}
						String cmp_value = flags.get(var_name);
						boolean compare_flag;
						if (cmp_value.equals(var_value)) {
							logDebug("--hm_flag compare is true: " + cmp_value);
							compare_flag = true;
						} else {
							logDebug("--hm_flag compare return false: "
									+ cmp_value);
							compare_flag = false;
						}

						if (compare_flag) {
							logDebug("Compare True. length:" + args.length);
							nextRow = 1;
							if (tail != "") {
								args = appendSplitParts(args, tail);
							}
						}
					}
				}
				break;
			}
			default:
				nextRow = 255;
				break;
			}
			str = joinFrom(args, nextRow);
		} while (str != null);

		logDebug("###End of Analysis exitloop: " + exitLoop);
	}

	/**
	 * Handles a finished tap. It acts only while waiting is true and the option view is hidden,
	 * and it returns true only when the tap hit no rectangle; every hit returns false.
	 */
	public final boolean handleSurfaceTouch(MotionEvent event) {
		if (event.getAction() != MotionEvent.ACTION_UP) {
			return false;
		}
		logDebug("----in customSurfaceViewTouch------");

		float x = event.getX();
		float y = event.getY() - statusBarHeight;
		HashMap<String, String[]> obj_source = new HashMap<String, String[]>();

		if ((waiting == true) && (!optionShown)) {
			int regist_39value = Integer.parseInt(flags.get("R39") == null ? "0"
					: flags.get("R39"));
			String str_regist23_value = flags.get("R23") == null ? "0" : flags
					.get("R23");
			boolean lanuchPopUp = Integer.parseInt(flags.get("R4") == null ? "-1"
					: flags.get("R4")) >= 0;

			ArrayList<Integer> obj_sort = new ArrayList<Integer>();
			ArrayList<Integer> image_sort = new ArrayList<Integer>();
			ArrayList<Integer> overlay_area_ids = new ArrayList<Integer>();
			ArrayList<Integer> area_ids = new ArrayList<Integer>();
			obj_source.putAll(areaHotspots);
			obj_source.putAll(imageRects);
			// Areas 17 to 24 go to the popup list. Arrow and back ids are left out of the area
			// list, since those buttons are registered in imageRects.
			for (String key : areaHotspots.keySet()) {
				if ((Integer.parseInt(key) == hotspotOverlayId)
						|| (Integer.parseInt(key) >= itemGroupMin)
						&& (Integer.parseInt(key) <= itemGroupMax)) {
					overlay_area_ids.add(Integer.parseInt(key));
				} else if ((Integer.parseInt(key) != leftButtonId)
						&& (Integer.parseInt(key) != rightButtonId)
						&& (Integer.parseInt(key) != backButtonId)) {
					area_ids.add(Integer.parseInt(key));
				}
			}
			Collections.sort(overlay_area_ids);
			Collections.sort(area_ids);
			for (String key : imageRects.keySet()) {
				// Disabled arrow or back buttons are not tested, and neither are any of them while
				// R39 is 1.
				if ((Integer.parseInt(key) == backButtonId)
						&& (backDisabled || regist_39value == 1)) {
					continue;
				}
				if (((Integer.parseInt(key) == leftButtonId) || (Integer
						.parseInt(key) == rightButtonId))
						&& (leftDisabled || regist_39value == 1)) {
					continue;
				}
				image_sort.add(Integer.parseInt(key));
			}
			Collections.sort(image_sort);
			// Image hotspots are tested first in ascending id order, then areas 17 to 24, then the
			// other areas. The first rectangle that contains the point wins.
			obj_sort.addAll(image_sort);
			obj_sort.addAll(overlay_area_ids);
			obj_sort.addAll(area_ids);
			String area_next = "0";
			int area_row = 0;
			int action_row = 0;
			int area_id = 0;
			boolean area_hit = false;
			for (Integer area : obj_sort) {
				String key = area.toString();
				String[] r = obj_source.get(key);
				float area_x = Float.parseFloat(r[0]);
				float area_y = Float.parseFloat(r[2]);
				float area_w = Float.parseFloat(r[1]);
				float area_h = Float.parseFloat(r[3]);
				area_next = r[4] == null ? "0" : r[4];
				area_row = Integer.parseInt(r[5]);
				int id = Integer.parseInt(key);
				// Rectangles other than buttons, item hotspots, the about item and areas 18 to 24
				// jump relative to the row that created them; those others use the row before the
				// current one.
				if (id != leftButtonId && id != rightButtonId
						&& id != backButtonId
						&& (id < hotspotBase || id > hotspotTop)
						&& id != aboutItemId
						&& (id < itemGroupMin || id > itemGroupMax)) {
					action_row = Integer.parseInt(r[5]);
				} else {
					action_row = scriptRow - 1;
				}
				float area_x2 = area_x + area_w;
				float area_y2 = area_y + area_h;
				boolean inside = x >= area_x && x <= area_x2 && y >= area_y
						&& y <= area_y2;

				// While R4 is 0 or more, only ids 17 to 24, 150 to 198 and 200 respond. If a
				// message is shown, the first tap reveals it fully by setting messageOffset and
				// stops; a later tap clears it and goes on. Area 17, and any hit while R23 is
				// above 0, count as no hit.
				if (lanuchPopUp) {
					if (inside
							&& (id >= itemGroupMin && id <= itemGroupMax
									|| id == hotspotOverlayId
									|| id >= hotspotBase && id < hotspotTop
									|| id == aboutItemId)) {
						if (messageParts[0] != null) {
							int len = (messageParts[0] != null ? messageParts[0]
									.length() : 0)
									+ (messageParts[1] != null ? messageParts[1]
											.length() : 0)
									+ (messageParts[2] != null ? messageParts[2]
											.length() : 0);
							if (messageOffset != len) {
								if (messageOffset > len) {
									drawText("");
									return false;
								}
								messageOffset = len;
								return false;
							}
							drawText("");
						}
						area_id = id;
						area_hit = area_id != hotspotOverlayId;
						if (Integer.parseInt(str_regist23_value) > 0) {
							area_hit = false;
						}
						break;
					}
				} else if (inside) {
					area_id = id;
					area_hit = true;
					break;
				}
			}
			logDebug("AREA HIT click on hotspot? " + area_hit);
			// After waitTap, a tap anywhere counts as a hit with no jump label and no area row, so
			// it only ends the wait.
			if (!area_hit && hotspotPending) {
				area_hit = true;
				area_next = "0";
				area_row = 0;
			}
			if (area_hit) {
				// A label other than 0, L, R or B holds back for the message in the same way
				// before it acts.
				if ((messageParts[0] != null) && !area_next.equals("0")
						&& area_next.charAt(0) != 'L'
						&& area_next.charAt(0) != 'R'
						&& area_next.charAt(0) != 'B') {
					int len = (messageParts[0] != null ? messageParts[0]
							.length() : 0)
							+ (messageParts[1] != null ? messageParts[1]
									.length() : 0)
							+ (messageParts[2] != null ? messageParts[2]
									.length() : 0);
					if (messageOffset != len) {
						if (messageOffset > len) {
							drawText("");
							return false;
						}
						messageOffset = len;
						return false;
					}
					drawText("");
				}
				hotspotPending = false;
				// The about item clears R23, sets R4 to R3 - 1 when R3 is above 0, and jumps to
				// returnLabel.
				if (area_id == aboutItemId) {
					setFlag("R23", "0", 0);
					String regist_3_value = flags.get("R3") == null ? "0"
							: flags.get("R3");
					if (Integer.parseInt(regist_3_value) > 0) {
						setFlag("R4", Integer.toString(Integer
								.parseInt(regist_3_value) - 1), 0);
					}
					jumpToLabel(returnLabel, action_row, true);
					return false;
				}
				if (!area_next.equals("0")) {
					logDebug("manual jump: " + area_next);
					// A leading J is stripped, so a label stored as JN005 acts as N005.
					switch (area_next.charAt(0)) {
					case 'J':
						area_next = area_next.substring(1);
						break;
					default:
						break;
					}
					jumpToLabel(area_next, action_row,
							area_id >= hotspotBase && area_id <= hotspotTop
									|| area_id == aboutItemId
									|| area_id == leftButtonId
									|| area_id == rightButtonId
									|| area_id == backButtonId
									|| area_id == optionButtonId
									|| area_id == saveButtonId);
				} else if ((area_id >= hotspotBase) && (area_id <= hotspotTop)) {
					// An item hotspot without a label selects the item by storing its number plus
					// one in R3 when its state is 1 to 9. A tap on id 153 with I3 at 2 sets R3 to
					// 4.
					int itemNo = area_id - hotspotBase;
					String str_item_flag;
					if (flags.get("I" + itemNo) == null) {
						str_item_flag = "0";
					} else {
						str_item_flag = flags.get("I" + itemNo);
					}
					if (Integer.parseInt(str_item_flag) > 0
							&& Integer.parseInt(str_item_flag) < 10) {
						setFlag("R3", Integer.toString(itemNo + 1), 0);
					}
				} else {
					if ((area_id >= itemGroupMin) && (area_id <= itemGroupMax)) {
						// A popup area jumps into the 'g' block that contains the row that created
						// it, with R1 set to the area id. If there is no such block, the script
						// keeps waiting.
						int group_no = itemGroupForRow(area_row);
						logDebug("item popup hotspot: " + area_row
								+ ", group: " + group_no
								+ ", current_row: " + action_row);
						if (group_no <= 0) {
							waiting = true;
							return false;
						}
						setFlag("R1", Integer.toString(area_id), 0);
						jumpToLabel("g" + group_no, action_row, true);
					} else if ((area_id >= 0 && area_id < itemGroupMin
							|| area_id > itemGroupMax && area_id < hotspotBase)
							&& area_id != hotspotOverlayId) {
						// Other areas set R1 to their id and then either resume at the scene's
						// recorded loop-end row, with scriptRow set one before it, or restart the
						// scene by jumping to N<scene>. In scene 0 the script resumes without R1
						// being set.
						int c_scene = sceneForRow(area_row);
						if (loopEndFlags[c_scene] > 0) {
							int row_no = loopEndFlags[c_scene];
							setFlag("R1", Integer.toString(area_id), 0);
							logDebug("jump to WL");
							scriptRow = row_no - 1;
						} else {
							if (c_scene <= 0) {
								waiting = false;
								return false;
							}
							setFlag("R1", Integer.toString(area_id), 0);
							jumpToLabel("N" + c_scene, action_row, false);
						}
					}
					waiting = false;
				}
				return false;
			}
			// A miss with an open popup closes it: R4 goes back to -1, R1 and R23 to 0, the
			// message is cleared, and the script jumps to returnLabel. Otherwise a miss first
			// reveals a shown message and then clears it.
			if (lanuchPopUp && popupOpen) {
				logDebug("close popup window now " + popupOpen);
				setFlag("R4", "-1", 0);
				setFlag("R1", "0", 0);
				setFlag("R23", "0", 0);
				drawText("");
				jumpToLabel(returnLabel, scriptRow - 1, true);
			} else if (messageParts[0] != null) {
				int len = (messageParts[0] != null ? messageParts[0].length()
						: 0)
						+ (messageParts[1] != null ? messageParts[1].length()
								: 0)
						+ (messageParts[2] != null ? messageParts[2].length()
								: 0);
				if (messageOffset >= len) {
					drawText("");
				} else {
					messageOffset = len;
				}
			}
			return true;
		}

		return false;
	}

	/**
	 * Saves the current game when allowed before wiping flags and graphics, then starts over at
	 * label N000.
	 */
	public final void restartGame() {
		leftLabel = null;
		rightLabel = null;
		backLabel = null;
		if (isSaveAllowed(this.getApplicationContext())) {
			saveGame();
		}
		resetFlags();
		optionShown = false;
		runJumpLabel("N000");
	}

	/**
	 * Reads the raw script named dg_<locale>, or dg when locale is empty, and indexes it. Only
	 * CRLF ends a row. Blank CRLF lines and leading tabs are skipped, and a row starting with E
	 * ends indexing without being indexed itself.
	 */
	public final void loadScript() {
		String lang = (locale.length() > 0 ? "_" + locale : "");
		String file = "dg" + lang;
		scriptBytes = AssetLoader.readBytes(this.getApplicationContext(), file);
		int fileSize = scriptBytes.length;
		int pos = 0;
		int rowCnt = 0;
		int i = 0;
		int loopMarker = 0;
		boolean marker = false;
		boolean lineStart = true;
		boolean BOM;
		// A leading UTF-8 byte-order mark is skipped.
		BOM = ((scriptBytes[0] & 0xFF) == 239)
				&& ((scriptBytes[1] & 0xFF) == 187)
				&& ((scriptBytes[2] & 0xFF) == 191);
		pos = BOM ? 3 : 0;
		for (i = pos; i < fileSize; i++) {
			if (lineStart) {
				if (scriptBytes[i] == '\r' && scriptBytes[i + 1] == '\n') {
					i++;
					continue;
				} else if (scriptBytes[i] != '\t') {
					if (scriptBytes[i] == 'E')
						break;
					scriptRowIndex[rowCnt][0] = i;
					// N and g rows are marked here so that their numbers can be stored once the
					// row's end is found.
					if (scriptBytes[i] == 'N') {
						marker = true;
					} else if (scriptBytes[i] == 'g') {
						loopMarker = 1;
					}
					lineStart = false;
				}
			} else {
				if (scriptBytes[i] == '\r' && scriptBytes[i + 1] == '\n') {
					scriptRowIndex[rowCnt][1] = i - scriptRowIndex[rowCnt][0];
					String labelStr;
					int labelNo;
					// An N row's number is the up to three characters after N, and all of them
					// must be digits; N012 fills labelRows[12].
					if (marker) {
						labelStr = readScriptString(
								scriptRowIndex[rowCnt][0] + 1,
								scriptRowIndex[rowCnt][1] - 1);
						String tmp_labelStr = (labelStr.length() < 3 ? labelStr
								: labelStr.substring(0, 3));
						labelNo = Integer.parseInt(tmp_labelStr);
						labelRows[labelNo] = rowCnt;
						marker = false;
					} else if (loopMarker != 0) {
						labelStr = readScriptString(
								scriptRowIndex[rowCnt][0] + 1,
								scriptRowIndex[rowCnt][1] - 1);
						// A g row uses only the leading digits of the next three characters, so
						// g7a fills jumpRows[7].
						String tmp_labelStr = (labelStr.length() < 3 ? labelStr
								: labelStr.substring(0, 3));
						Pattern pattern = Pattern.compile("^(\\d+).*");
						Matcher matcher = pattern.matcher(tmp_labelStr);
						if (matcher.find()) {
							tmp_labelStr = matcher.group(1);
						}
						labelNo = Integer.parseInt(tmp_labelStr);
						jumpRows[labelNo] = rowCnt;
						loopMarker = 0;
					}
					rowCnt++;
					i++;
					lineStart = true;
				}
			}
		}
		// A last row without CRLF still gets its length.
		if (!lineStart) {
			scriptRowIndex[rowCnt][1] = i - scriptRowIndex[rowCnt][0];
		}
		// sortedRows is rebuilt here because itemGroupForRow and sceneForRow rely on its ascending
		// order.
		sortedRows = jumpRows.clone();
		Arrays.sort(sortedRows);
		logDebug("loadScriptEnd");
	}

	/**
	 * Sets up the locale, sound, scaling and views. It does not load the script, so loadScript is
	 * called afterwards, once locale is final.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		logDebug("onCreate");
		logDebug("getSupportLocale");
		ArrayList<String> local_list = listLocales();
		String current_device_locale = Locale.getDefault().toString();
		logDebug("getSupportLocale device Locale: " + current_device_locale);
		// The first raw script whose code plus '_' equals the first three characters of the device
		// locale is chosen, so fr_FR picks fr. Without a match, the locale stays en.
		for (String sub_locale : local_list) {
			if ((current_device_locale.substring(0, 3).compareTo(sub_locale
					+ "_") == 0)) {
				locale = sub_locale;
				break;
			}
		}
		logDebug("defaultLocale: " + locale);
		packageName = getPackageName();
		setVolumeControlStream(AudioManager.STREAM_MUSIC);
		SoundEngine.init();
		SoundEngine.load(this.getApplicationContext());
		SoundEngine.start();
		clearGraphics();
		// clearScene also sets R1 to -1 through setFlag.
		clearScene();
		density = getResources().getDisplayMetrics().density;
		WindowManager wm = (WindowManager) this
				.getSystemService(Context.WINDOW_SERVICE);
		Display display = wm.getDefaultDisplay();
		int sw = display.getWidth();
		int sh = display.getHeight();

		// Both ratios come from the width, so the 480 by 360 design space is scaled uniformly.
		ratioW = (float) sw / designWidth;
		ratioH = ratioW;

		logDebug("sw: " + sw + ", sh:" + sh + ", device_density: " + density
				+ ", ratio_w: " + ratioW + ", ratio_h: " + ratioH + ", name: "
				+ getPackageName());
		DisplayMetrics displaymetrics = new DisplayMetrics();
		((WindowManager) getSystemService(WINDOW_SERVICE))
				.getDefaultDisplay().getMetrics(displaymetrics);
		// The ldpi to xhdpi buckets have their own values. Any other density uses the mdpi values.
		switch (displaymetrics.densityDpi) {
		case DisplayMetrics.DENSITY_LOW:
			statusBarHeight = statusBarLdpi;
			statusBarPadding = paddingLdpi;
			break;
		case DisplayMetrics.DENSITY_MEDIUM:
			statusBarHeight = statusBarMdpi;
			statusBarPadding = paddingMdpi;
			break;
		case DisplayMetrics.DENSITY_HIGH:
			statusBarHeight = statusBarHdpi;
			statusBarPadding = paddingHdpi;
			break;
		case DisplayMetrics.DENSITY_XHIGH:
			statusBarHeight = statusBarXhdpi;
			statusBarPadding = paddingXhdpi;
			break;
		default:
			statusBarHeight = statusBarMdpi;
			statusBarPadding = paddingMdpi;
			break;
		}
		// The FrameLayout with id 222 over the surface hosts the EditTexts from drawEditText, and
		// the LinearLayout with id 224 hosts the option view; both are found by id later.
		FrameLayout surfaceLayout = new FrameLayout(getApplicationContext());
		surfaceLayout.setId(111);
		gameSurface = new GameSurfaceView(this, getApplicationContext());
		FrameLayout touchLayout = new FrameLayout(getApplicationContext());
		touchLayout.setId(222);
		touchLayout.setBackgroundColor(Color.argb(0, 255, 0, 0));
		surfaceLayout.addView(gameSurface);
		surfaceLayout.addView(touchLayout);

		LinearLayout option_view_layout = new LinearLayout(getApplicationContext());
		option_view_layout.setOrientation(LinearLayout.VERTICAL);
		option_view_layout.setId(224);
		surfaceLayout.addView(option_view_layout);

		setContentView(surfaceLayout);
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

		LinearLayout hotspot_view_layout = new LinearLayout(getApplicationContext());
		hotspot_view_layout.setOrientation(LinearLayout.VERTICAL);
		hotspot_view_layout.setId(223);
		surfaceLayout.addView(hotspot_view_layout);

		adView = new AdView(this, AdSize.BANNER, adId);
		adRequest.addTestDevice(AdRequest.TEST_EMULATOR);
		adRequest.addTestDevice("YOUR_TEST_DEVICE_ID");
		// On tall screens the banner is placed below the option-button row and an ad is requested.
		// Otherwise it is aligned to the bottom and no ad is requested.
		if (sh >= tallScreenHeight) {
			int option_btn_id = getResources().getIdentifier(
					"btn_option_01", "drawable", getPackageName());
			BitmapFactory.Options opt = new BitmapFactory.Options();
			Bitmap img = BitmapFactory.decodeResource(getResources(),
					option_btn_id, opt);
			int buttonY = statusBarHeight + Math.round(barHeight * ratioH)
					+ Math.round(designHeight * ratioH) + statusBarPadding * 3;
			int posY = img.getHeight() + buttonY;
			FrameLayout.LayoutParams coords = new FrameLayout.LayoutParams(
					FrameLayout.LayoutParams.WRAP_CONTENT,
					FrameLayout.LayoutParams.WRAP_CONTENT);
			coords.gravity = Gravity.TOP;
			coords.setMargins(0, posY, 0, 0);
			adView.setLayoutParams(coords);
			adView.loadAd(adRequest);
		} else {
			FrameLayout.LayoutParams coords = new FrameLayout.LayoutParams(
					FrameLayout.LayoutParams.WRAP_CONTENT,
					FrameLayout.LayoutParams.WRAP_CONTENT);
			coords.gravity = Gravity.BOTTOM;
			adView.setLayoutParams(coords);
		}
		surfaceLayout.addView(adView);
		if (sh >= tallScreenHeight) {
			adOffset = Math.round(50.0F * density);
		}

		// One TouchHandler receives gestures, a second one holds the detector, and onTouchEvent
		// feeds every event to that detector.
		gestureDetector = new GestureDetector(getApplicationContext(),
				new TouchHandler(this));

		touchHandler = new TouchHandler(this, getApplicationContext(),
				gestureDetector);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		logDebug("onDestroy");
		// adOffset is positive only on tall screens, which is also the only case in which an ad
		// was requested.
		if (adOffset > 0) {
			adView.destroy();
		}

		// Thread.interrupted clears the interrupt status of the calling thread and returns whether
		// it was set; the result is discarded here.
		Thread.interrupted();
	}

	@Override
	protected void onPause() {
		super.onPause();
		logDebug("onPause scriptAnalysisRow: " + scriptRow);
		// Saves on pause unless the row lies outside every 'g' block while in scene 0 or 50, or a
		// stored R88 above 1 blocks saving.
		int scene = sceneForRow(scriptRow);
		int groupIndex = itemGroupForRow(scriptRow);
		boolean isAuto = isSaveAllowed(this.getApplicationContext());
		if (((groupIndex == 0) && ((scene == 0) || (scene == 50)))
				|| (isAuto == false)) {
			logDebug("do not save game when exit at N000, N050 or is_auto=false. is_auto: " + isAuto);
		} else {
			saveGame();
		}
		if (optionView != null) {
			optionView.onActivityPause();
		}
	}

	@Override
	protected void onResume() {
		logDebug("onResume");
		super.onResume();
	}

	@Override
	protected void onStop() {
		super.onStop();
		logDebug("onStop");
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		return touchHandler.getGestureDetector().onTouchEvent(event);
	}

}
