package com.github.kr328.clash.service;

/**
 * These are string resource IDs, not the text itself. Load them with getString or getText. The
 * fields are non-final statics, so they are read at runtime and cannot be switch labels.
 */
public final class R$string {
  public static int clash_meta_for_android=0x7f110059;
  public static int clash_notification_content=0x7f11005c;
  public static int clash_service_status_channel=0x7f11005d;
  public static int configuration_yaml=0x7f110077;
  public static int format_update_complete=0x7f1100cb;
  public static int format_update_failure=0x7f1100cc;
  public static int launch_name=0x7f110112;
  public static int loading=0x7f110135;
  public static int profile_process_result=0x7f1101bd;
  public static int profile_process_status=0x7f1101be;
  public static int profile_service_status=0x7f1101bf;
  public static int profile_updater=0x7f1101c0;
  public static int profile_updating=0x7f1101c1;
  public static int profiles_and_providers=0x7f1101c4;
  public static int provider_files=0x7f1101c6;
  public static int running=0x7f1101e1;
  public static int update_failure=0x7f110225;
  public static int update_successfully=0x7f110228;
}
