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
        target.shopTab = value;
        // Switching tab restarts cachedSentData at 0.
        target.cachedSentData = 0;
        break;
      case 1:
        target.shopTab = value;
        target.cachedSentData = 0;
        break;
      case 2:
        // Steps cachedSentData up by one, capped at value-1: with value 5 and cachedSentData 4, it
        // stays 4.
        target.cachedSentData = Math.min(value - 1, target.cachedSentData + 1);
        break;
      default:
        target.cachedPageRows = value;
        break;
    }
  }
}
