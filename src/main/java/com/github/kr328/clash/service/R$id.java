package com.github.kr328.clash.service;

/**
 * ID resource values. These are not constants, so compare them with if rather than switch.
 */
public final class R$id {
  public static int nf_clash_status=0x7f0a017c;
  public static int nf_profile_worker=0x7f0a017e;
  public static int nf_vpn_status=0x7f0a017f;
}
