package com.valvavo.game;

import java.io.IOException;

// IoTask
public interface IoTask { void run() throws IOException; }
