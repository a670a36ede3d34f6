/*
 * Shared UI colours held as interface constants, each parsed with libGDX Color.valueOf from a hex
 * string; the eight-digit strings also set alpha, and INK_TEAL takes the value createNavy returns.
 */
package com.valvavo.game;

import com.badlogic.gdx.graphics.Color;

/** 界面配色. */
public interface Palette {
  Color GOLD = Color.valueOf("efce82");
  Color NAVY = Color.valueOf("103c42f2");
  Color MINT = Color.valueOf("a8e7d4");
  Color DEEP_GREEN = Color.valueOf("123c3c");
  Color SAGE = Color.valueOf("6da99c");
  Color CREAM = Color.valueOf("e8efe4");
  Color CORAL = Color.valueOf("ef8367");
  Color INK_TEAL = createNavy();

  static Color createNavy() {
    Color baseNavy = Color.valueOf("082f3677");
    return baseNavy;
  }

  Color PINE = Color.valueOf("25675f");
}
