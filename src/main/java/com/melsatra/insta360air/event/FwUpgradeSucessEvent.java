/*
 * Holds a single int from, set at construction and read by getFrom.
 */
package com.melsatra.insta360air.event;

public class FwUpgradeSucessEvent {

  int from;

  public FwUpgradeSucessEvent(int from) {
    this.from = from;
  }

  public int getFrom() {
    return from;
  }
}
