/*
 * Adds a from string to the base event; it stays null until setFrom is called.
 */
package com.melsatra.insta360air.event;

public class ShowNeedFwDialogEvent extends BaseEvent {
  private String from;

  public ShowNeedFwDialogEvent(int eventId) {
    super(eventId);
  }

  public String getFrom() {
    return from;
  }

  public void setFrom(String from) {
    this.from = from;
  }
}
