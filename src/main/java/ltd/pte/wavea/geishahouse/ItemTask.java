package ltd.pte.wavea.geishahouse;

/**
 * Removes one input field. Posted to the UI thread, which owns the views.
 */
final class ItemTask implements Runnable
{
  ItemTask(GeishaHouse house, int fieldNo)
  {
    this.house = house;
    this.fieldNo = fieldNo;
  }

  @Override
  public final void run()
  {
    this.house.inputFields.removeInput(this.fieldNo);
  }

  final GeishaHouse house;
  private final int fieldNo;
}
