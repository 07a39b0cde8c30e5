package com.github.kr328.clash.service;

/**
 * Drawable resource ID. The field is not final, so its value is read at runtime.
 */
public final class R$drawable {
  public static int ic_logo_service=0x7f0800c1;
}
