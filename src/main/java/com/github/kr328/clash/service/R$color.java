package com.github.kr328.clash.service;

/**
 * This holds a resource ID, not a color value. Resolve it through Resources before drawing.
 */
public final class R$color {
  public static int color_clash=0x7f060033;
}
