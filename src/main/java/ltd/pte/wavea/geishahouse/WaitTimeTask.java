package ltd.pte.wavea.geishahouse;

/**
 * Ends the wait that waitTime began, once its delay has passed.
 */
final class WaitTimeTask implements Runnable
{
  WaitTimeTask(GeishaHouse house)
  {
    this.house = house;
  }

  @Override
  public final void run()
  {
    this.house.waiting = false;
  }

  final GeishaHouse house;
}
