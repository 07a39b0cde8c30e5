package com.github.kr328.clash;

/**
 * View ids for findViewById. The fields are not final, so a switch on a view id will not compile;
 * compare with if/else.
 */
public final class R$id {

    public static int actionButtons = 2131361840;

    public static int action_logout = 2131361853;

    public static int action_my_invite = 2131361859;

    public static int action_my_orders = 2131361860;

    public static int action_open_website = 2131361861;

    public static int action_traffic_log = 2131361863;

    public static int amountText = 2131361878;

    public static int btnBack = 2131361897;

    public static int btnGenerateCode = 2131361899;

    public static int btnGoRegister = 2131361900;

    public static int btnLogin = 2131361901;

    public static int btnRegister = 2131361902;

    public static int btnResetPassword = 2131361903;

    public static int btnSendCode = 2131361904;

    public static int cancelButton = 2131361906;

    public static int cancelOrderButton = 2131361907;

    public static int cbAgreeTerms = 2131361911;

    public static int cbRemember = 2131361912;

    public static int checkoutButton = 2131361922;

    public static int couponErrorText = 2131361949;

    public static int couponInput = 2131361950;

    public static int createOrderButton = 2131361951;

    public static int dateText = 2131361957;

    public static int emptyLayout = 2131362002;

    /**
     * Distinct from emptyLayout; looking up the one the layout does not declare makes findViewById
     * return null.
     */
    public static int empty_view = 2131362003;

    public static int errorText = 2131362009;

    /**
     * etCode and etEmailCode are separate ids, 2131362010 and 2131362013.
     */
    public static int etCode = 2131362010;

    public static int etConfirmPassword = 2131362011;

    public static int etEmail = 2131362012;

    public static int etEmailCode = 2131362013;

    public static int etInviteCode = 2131362014;

    public static int etNewPassword = 2131362015;

    public static int etPassword = 2131362016;

    public static int featuresContainer = 2131362023;

    public static int goToShopButton = 2131362045;

    public static int inviteCodeListContainer = 2131362072;

    public static int methodName = 2131362127;

    public static int nf_logcat_status = 2131362173;

    public static int orderInfo = 2131362188;

    public static int ordersRecyclerView = 2131362189;

    public static int payButton = 2131362204;

    public static int paymentMethodContainer = 2131362205;

    public static int paymentRecyclerView = 2131362206;

    public static int periodContainer = 2131362212;

    public static int periodText = 2131362213;

    public static int planName = 2131362215;

    public static int planNameText = 2131362216;

    public static int planPrice = 2131362217;

    public static int planType = 2131362218;

    public static int plansRecyclerView = 2131362219;

    public static int priceText = 2131362223;

    public static int progressBar = 2131362224;

    /**
     * Separate from ordersRecyclerView, plansRecyclerView and paymentRecyclerView; each holds its
     * own value.
     */
    public static int recycler_view = 2131362234;

    public static int selectedPlanName = 2131362274;

    public static int spinnerEmailSuffix = 2131362291;

    public static int statusText = 2131362307;

    /**
     * Ids are unique but not contiguous. step1Layout to step3Layout run 2131362308 to 2131362310,
     * yet action_logout 2131361853 and action_my_invite 2131361859 are not adjacent, so never
     * derive one id from another.
     */
    public static int step1Layout = 2131362308;

    public static int step2Layout = 2131362309;

    public static int step3Layout = 2131362310;

    public static int stepContainer = 2131362311;

    public static int text_date = 2131362348;

    public static int text_download = 2131362349;

    public static int text_total = 2131362355;

    public static int text_upload = 2131362356;

    public static int tilInviteCode = 2131362368;

    public static int toolbar = 2131362379;

    public static int tvEmptyHint = 2131362394;

    public static int tvForgotPassword = 2131362395;

    public static int tvGoLogin = 2131362396;

    public static int verifyCouponButton = 2131362421;

}
