package com.github.kr328.clash;

/**
 * Layout ids for setContentView or LayoutInflater.inflate. The fields are not final, so they are
 * read at run time, not inlined.
 */
public final class R$layout {

    public static int activity_forgot_password = 2131558428;

    public static int activity_invite = 2131558429;

    public static int activity_login = 2131558431;

    public static int activity_orders = 2131558432;

    public static int activity_register = 2131558433;

    public static int activity_shop = 2131558434;

    public static int activity_traffic_log = 2131558435;

    public static int activity_user_center = 2131558436;

    public static int item_order = 2131558493;

    public static int item_payment_method = 2131558494;

    public static int item_plan = 2131558495;

    public static int item_traffic_log = 2131558498;

}
