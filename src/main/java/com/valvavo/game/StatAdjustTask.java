/*
 * Adjusts the selection or scroll of a SupportTicket: op 0 sets current and selected to -1, op 1
 * scrolls back 8, any other op scrolls forward 8.
 */
package com.valvavo.game;

/** Clears the selection or shifts the offset of a support ticket view by one step. */
public final class StatAdjustTask implements Runnable {
  public final int op;
  public final SupportTicket target;
  public StatAdjustTask(SupportTicket target, int op) { this.op = op; this.target = target; }

  @Override public final void run() {
    switch (op) {
      case 0 -> { target.current = -1; target.selected = -1; }
      case 1 -> target.scrollOffset -= 8;
      default -> target.scrollOffset += 8;
    }
  }
}
