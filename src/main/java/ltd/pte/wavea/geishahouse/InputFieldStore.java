package ltd.pte.wavea.geishahouse;

import android.widget.EditText;
import android.widget.FrameLayout;

import java.util.HashMap;

/**
 * The password and number fields: the view id of each field number, and the answer each must
 * match.
 */
final class InputFieldStore
{
  /**
   * Field n has view id 300 + n, clear of the layout ids 111 and 222 to 224.
   */
  private static final int viewIdBase = 300;

  public InputFieldStore(GeishaHouse house)
  {
    this.house = house;
  }

  /**
   * Returns field n's view id and records the field.
   */
  public final int getViewId(int fieldNo)
  {
    int viewId = viewIdBase + fieldNo;
    this.fieldMap.put(Integer.valueOf(fieldNo), Integer.valueOf(viewId));
    return viewId;
  }

  /**
   * Field number to view id, for every field that has been given a view.
   */
  public final HashMap<Integer, Integer> getFieldMap()
  {
    return this.fieldMap;
  }

  public final void setAnswer(int fieldNo, String answer)
  {
    this.answers.put(Integer.valueOf(fieldNo), answer);
  }

  /**
   * Field number to answer.
   */
  public final HashMap<Integer, String> getAnswers()
  {
    return this.answers;
  }

  public final boolean checkAnswer(int fieldNo, String value)
  {
    String answer = this.answers.get(Integer.valueOf(fieldNo));
    return answer != null && answer.equals(value);
  }

  /**
   * Removes field n's EditText from layout 222 and forgets the field. Runs on the UI thread.
   */
  public final void removeInput(int fieldNo)
  {
    FrameLayout layout = this.house.findViewById(222);
    EditText input = this.house.findViewById(viewIdBase + fieldNo);
    if ((layout != null) && (input != null)) {
      layout.removeView(input);
    }
    this.answers.remove(Integer.valueOf(fieldNo));
    this.fieldMap.remove(Integer.valueOf(fieldNo));
  }

  /**
   * Forgets every field. The views go on the UI thread.
   */
  public final void clearAll()
  {
    for (Integer fieldNo : new HashMap<Integer, Integer>(this.fieldMap).keySet()) {
      this.house.handler.post(new ItemTask(this.house, fieldNo.intValue()));
    }
    this.answers.clear();
    this.fieldMap.clear();
  }

  final GeishaHouse house;
  private final HashMap<Integer, Integer> fieldMap = new HashMap<Integer, Integer>();
  private final HashMap<Integer, String> answers = new HashMap<Integer, String>();
}
