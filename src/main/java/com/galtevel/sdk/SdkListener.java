/*
 * Declares the callback contracts the SDK reports through, one nested interface per feature: init,
 * login, logout, exit, ad formats, billing and Huawei payment. All of them extend the empty
 * BaseListener, so they can be stored together and told apart by type.
 */
package com.galtevel.sdk;

public class SdkListener {
    /**
     * Marker type with no methods; it serves only as the common supertype that registration
     * accepts.
     */
    public static interface BaseListener {}

    public static interface InitListener extends BaseListener {
        public void onInitSuccess();
        public void onInitFail(int errorCode);
    }

    public static interface LoginListener extends BaseListener {
        public void onLoginSuccess(SdkUserInfo info);
        public void onLoginFail(int errorCode);
    }

    public static interface LogoutListener extends BaseListener {
        public void onLogoutSuccess();
        public void onLogoutFail(int errorCode);
    }

    public static interface ExitListener extends BaseListener {
        public void onExitSuccess();
        public void onExitFail(int errorCode);
    }

    public static interface AdmobInterstitialListener extends BaseListener {
        public void onOpened();
        public void onClosed();
        public void onLeftApplication();
        public void onLoadedSuccess();
        public void onLoadedFail(int errCode);
    }

    /**
     * Has the same methods as the interstitial listener but is a distinct type, so
     * SdkListenerCenter's instanceof chain can file banner and interstitial callbacks under
     * separate keys.
     */
    public static interface AdmobBannerListener extends BaseListener {
        public void onOpened();
        public void onClosed();
        public void onLeftApplication();
        public void onLoadedSuccess();
        public void onLoadedFail(int errCode);
    }

    public static interface AdmobRewardedVideoListener extends BaseListener {
        public void onVideoLoadedSuccess();
        public void onVideoLoadedFail(int errCode);
        public void onVideoStarted();
        public void onVideoClosed();
        public void onVideoRewarded(String type, int amount);
    }

    public static interface GooglePayBillingEventListener extends BaseListener {
        public void onQueried(int errCode);
        public void onPurchased(int errCode, String signature);
        public void onConsumed(int errCode, String order_id);
        public void onVerified(int errCode, String order_id);
    }

    //------------Huawei-----------
    public static interface HWOSPayEventListener extends BaseListener {
        public void onPayResult(int errCode, String orderId);
    }

    public static interface HWOSQueryPurchaseEventListener extends BaseListener {
        public void onQueryResult(int errCode, String orderId);
    }
}
