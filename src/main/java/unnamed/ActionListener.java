package unnamed;

/**
 * Receives widget events. A false return reports the event as not handled.
 */
public interface ActionListener
{
  /**
   * Handles an event caused by a widget.
   *
   * @param source widget that caused the event
   * @param id event ID
   * @param data event data
   *
   * @return boolean whether the event was handled
   */

  public boolean handleCommand(Widget source, int id, Object data);
}
