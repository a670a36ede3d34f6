/*
 * Task that may throw IOException. GameActionTask2 kind 1 runs such tasks and reports any failure.
 */
package com.valvavo.game;

import java.io.IOException;

/** 可抛出 IOException 的任务。 */
public interface IoRunnable {
    void run() throws IOException;
}
