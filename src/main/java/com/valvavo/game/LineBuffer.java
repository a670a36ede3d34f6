/*
 * Word-wrap cache of one text block: the source text, its wrapped lines and a builder per line.
 */
package com.valvavo.game;

public final class LineBuffer {
    public String source;
    public String[] lines;
    public StringBuilder[] lineBuilders;
}
