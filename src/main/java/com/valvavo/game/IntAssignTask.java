/*
 * Runnable that writes value into the BuildPanels field chosen by op; the constructor takes its
 * arguments as target, value, op.
 */
package com.valvavo.game;

public final class IntAssignTask implements Runnable {
  public final int op, value;
  public final BuildPanels target;

  public IntAssignTask(BuildPanels target, int value, int op) {
    this.op = op;
    this.target = target;
    this.value = value;
  }

  @Override
  public final void run() {
    switch (op) {
      case 0:
        target.selectedTab = value;
        // Switching the class filter restarts lastIndex (the roster page) at 0.
        target.lastIndex = 0;
        break;
      case 1:
        target.selectedTab = value;
        target.lastIndex = 0;
        break;
      case 2:
        // Steps lastIndex up by one, capped at value-1: with value 5 and lastIndex 4, it
        // stays 4.
        target.lastIndex = Math.min(value - 1, target.lastIndex + 1);
        break;
      default:
        target.pageIndex = value;
        break;
    }
  }
}
