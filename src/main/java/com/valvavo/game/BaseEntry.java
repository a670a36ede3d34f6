package com.valvavo.game;

// BaseEntry
public abstract class BaseEntry {}
