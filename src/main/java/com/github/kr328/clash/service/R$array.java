package com.github.kr328.clash.service;

/**
 * Array resource IDs. These fields are not final, so they cannot be used as switch case labels.
 */
public final class R$array {
  public static int bypass_private_route=0x7f030000;
  public static int bypass_private_route6=0x7f030001;
}
