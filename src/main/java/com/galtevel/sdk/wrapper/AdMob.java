/*
 * Wraps the Google Mobile Ads SDK behind one shared instance that an Android activity drives for
 * banner, interstitial and rewarded video ads. init must come first: it stores the activity, sets
 * up the rewarded video instance, builds the first banner and creates the interstitial with its
 * listener, and each load or show entry point checks the init flag before acting. Load and show
 * requests are posted to the UI thread, and SDK events come back through the two inner listener
 * classes. These listeners update the public loaded and showing flags, forward events to the
 * optional SdkListener callbacks and request a new ad after one closes. Test mode changes each
 * request built afterwards to register this device as a test device.
 */
package com.galtevel.sdk.wrapper;

import android.app.Activity;
import android.graphics.Point;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;
import android.util.Log;
import android.view.Display;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.reward.RewardItem;
import com.google.android.gms.ads.reward.RewardedVideoAd;
import com.google.android.gms.ads.reward.RewardedVideoAdListener;
import com.galtevel.sdk.Sdk;
import com.galtevel.sdk.SdkListener;
import com.galtevel.sdk.util.Utils;

import java.util.Timer;
import java.util.TimerTask;

public class AdMob {
    /**
     * Distinct powers of two, so a set of formats fits in one int, e.g. banner plus video is 1 | 8
     * = 9.
     */
    public static final int ADS_FMT_BANNER = 1;
    public static final int ADS_FMT_INTERSTITIAL = 2;
    public static final int ADS_FMT_NATIVE = 4;
    public static final int ADS_FMT_VIDEO = 8;

    private final String TAG = AdMob.class.getName();
    /**
     * Volatile so that the double-checked locking in getInstance hands other threads a fully
     * constructed object.
     */
    private static volatile AdMob singleton = null;

    /**
     * Unit id of the last rewarded video load, reused by the close and failure callbacks to
     * request the same unit again.
     */
    private String curAdMobId="";
    private Activity mContext = null;
    /**
     * Set by init and never cleared; the lifecycle methods and isAdmobInited read it.
     */
    private boolean mbInit = false;
    private boolean mbCurTest = false;
    /**
     * Set true by the load callbacks and cleared before each new load, so a true value means the
     * last request succeeded and has not been shown yet.
     */
    public  boolean mbRewardedVideoLoaded = false;
    public  boolean mbInterstitialAdLoaded = false;
    /**
     * True from the opened callback until close or leaving the app, so resume and pause touch the
     * video only while it is on screen.
     */
    public  boolean mbRewardedVideoShowing = false;
    /**
     * Replaced by each initBannerAdView call, after which it refers to the newest banner.
     */
    private AdView adView = null;  //global, for clean.
    private RelativeLayout adviewLayout = null;
    private RewardedVideoAd mRewardedVideoAd = null;  //video ad
    private InterstitialAd mInterstitialAd = null;
    private SdkListener.AdmobRewardedVideoListener mVideoRewardedListener = null;
    private SdkListener.AdmobInterstitialListener mInterstitialListener = null;

    /**
     * Indexed directly by the SDK error code: 0 internal error, 1 invalid request, 2 network
     * error, 3 no fill.
     */
    private String[] adRequestErrMsg = {
            "Something happened internally; for instance, an invalid response was received from the ad server.",
            "The ad request was invalid; for instance, the ad unit ID was incorrect.",
            "The ad request was unsuccessful due to network connectivity.",
            "The ad request was successful, but no ad was returned due to lack of ad inventory."
    };

    Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 0: {
                    Timer timer = new Timer();
                    TimerTask task = new TimerTask() {
                        @Override
                        public void run() {
                        }
                    };
                    timer.schedule(task, 1000);
                    break;
                }
                default:
                    break;
            }
        }
    };

    private AdMob() {
    }

    /**
     * The first check skips the lock once the instance exists; the second stops two threads that
     * both waited on the lock from each creating one.
     */
    public static AdMob getInstance() {
        if (singleton == null) {
            synchronized (AdMob.class) {
                if (singleton == null) {
                    singleton = new AdMob();
                }
            }
        }
        return singleton;
    }

    /**
     * Call on the UI thread, since it adds the banner layout to the window's decor view.
     */
    public void init(Activity ctx, String app_Id) {
        mbInit = true;
        mContext = ctx;
        MobileAds.initialize(mContext, app_Id);
        //video init
        mRewardedVideoAd = MobileAds.getRewardedVideoAdInstance(mContext);
        mRewardedVideoAd.setRewardedVideoAdListener(new AdRewardedVideoListener());
        // mContext must already be assigned here; with a null activity initBannerAdView returns
        // null.
        adView = initBannerAdView(RelativeLayout.ALIGN_PARENT_BOTTOM);
        mInterstitialAd = new InterstitialAd(mContext);
        mInterstitialAd.setAdListener(new AdListenerExt(AdListenerExt.AD_INTERSTITIAL_TYPE));
    }

    /**
     * The banner is resumed whenever init has run, the rewarded video only while it is showing;
     * pause mirrors this.
     */
    public void resume() {
        if (mbInit) {
            adView.resume();
            if (mbRewardedVideoShowing) {
                mRewardedVideoAd.resume(mContext);
            }
        }
    }

    public void pause() {
        if (mbInit) {
            adView.pause();
            if (mbRewardedVideoShowing) {
                mRewardedVideoAd.pause(mContext);
            }
        }
    }

    public void destroy() {
        if (mbInit) {
            adView.destroy();
            mRewardedVideoAd.destroy(mContext);
        }
    }

    public void enableAdTestDevice(boolean b) {
        mbCurTest = b;
    }

    /**
     * Returns the flag and logs a warning when no video is ready.
     */
    public boolean isRewardedVideoLoaded() {
        if (!mbRewardedVideoLoaded) {
            Log.w(TAG, "No ADs available");
            mContext.runOnUiThread(new Runnable() {
                @Override
                public void run() {

                }
            });
        }
        return mbRewardedVideoLoaded;
    }

    public boolean isInterstitialAdLoaded() {
        return mbInterstitialAdLoaded;
    }
    /**
     * The upper-case MD5 of ANDROID_ID is the id form the ads SDK accepts for addTestDevice.
     */
    public String getDeviceID() {
        String android_id = Settings.Secure.getString(mContext.getContentResolver(), Settings.Secure.ANDROID_ID);
        String deviceId = Utils.md5(android_id).toUpperCase();
        return deviceId;
    }

    //AdView
    public void debugShow(final String msg) {
        // A toast appears only when an integrated Sdk exists and has debug display on; it is
        // posted to the UI thread because the SDK callbacks that call this may arrive elsewhere.
        Sdk sdk = Sdk.getIntegratedSdk();
        if (sdk != null && sdk.isDebugShow()) {
            mContext.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    Toast.makeText(mContext, msg, Toast.LENGTH_SHORT).show();
                }
            });
        }
    }

    public void printAdErrorMsg(int errCode) {
        // errCode is used directly as an index into the message table.
        Log.e(TAG, adRequestErrMsg[errCode]);
    }

    /**
     * Each call detaches the previous wrapper layout from the decor view, destroys the previous
     * AdView and attaches a new layout holding a new AdView. The banner is stretched to the full
     * screen width in pixels.
     */
    public AdView initBannerAdView(int place) {
        // Stays null when there is no activity, so callers get null before init.
        AdView adView = null;
        if (mContext != null) {
            if (this.adView != null) {
                ((FrameLayout) mContext.getWindow().getDecorView()).removeView(adviewLayout);
                this.adView.destroy();
            }
            this.adView = new AdView(mContext);
            this.adView.setAdListener(new AdListenerExt(AdListenerExt.AD_BANNER_TYPE));
            adviewLayout = new RelativeLayout(mContext);
            ((FrameLayout) mContext.getWindow().getDecorView()).addView(adviewLayout);
            Display display = mContext.getWindowManager().getDefaultDisplay();
            Point pt = new Point();
            // pt.x is the display width in pixels, used as the banner width.
            display.getSize(pt);
            // Define layout parameters for our views
            RelativeLayout.LayoutParams adViewParams = new RelativeLayout.LayoutParams(pt.x, RelativeLayout.LayoutParams.WRAP_CONTENT);
            // Any place value other than ALIGN_PARENT_BOTTOM pins the banner to the top.
            if (place == RelativeLayout.ALIGN_PARENT_BOTTOM) {
                adViewParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
            } else {
                adViewParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
            }
            adviewLayout.addView(this.adView, adViewParams);
            adView = this.adView;
        }
        return adView;
    }

    /**
     * Each call builds a fresh AdView (destroying the previous one), then sets unit id and size on
     * it, and only then loads, so the id and size always go to a view that has none yet.
     */
    public void displayBannerAd(String ad_Id, String sizeDesc, String placeDesc) {
        Log.w(TAG, "ad_Id:"+ad_Id+", size:"+sizeDesc+",place;"+placeDesc);
        if (isAdmobInited()) {
            mContext.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // Only the exact text "LAYOUT_BOTTOM" selects the bottom; "LAYOUT_TOP", "" or
                    // anything else gives the top.
                    if (placeDesc.equals("LAYOUT_BOTTOM")) {
                        initBannerAdView(RelativeLayout.ALIGN_PARENT_BOTTOM);
                    } else {
                        initBannerAdView(RelativeLayout.ALIGN_PARENT_TOP);
                    }
                    AdRequest adRequest = null;
                    if (mbCurTest) {
                        String deviceId = getDeviceID();
                        Log.w(TAG, "Device id:" + deviceId);
                        adRequest = new AdRequest.Builder().addTestDevice(deviceId).build();
                    } else {
                        adRequest = new AdRequest.Builder().build();
                    }
                    adView.setAdUnitId(ad_Id);
                    // Names match the AdSize constants; an empty or blank description means
                    // BANNER.
                    if (sizeDesc.trim().equals("") || sizeDesc.equals("BANNER")) {
                        adView.setAdSize(AdSize.BANNER);
                    } else if (sizeDesc.equals("LARGE_BANNER")) {
                        adView.setAdSize(AdSize.LARGE_BANNER);
                    } else if (sizeDesc.equals("MEDIUM_RECTANGLE")) {
                        adView.setAdSize(AdSize.MEDIUM_RECTANGLE);
                    } else if (sizeDesc.equals("FULL_BANNER")) {
                        adView.setAdSize(AdSize.FULL_BANNER);
                    } else if (sizeDesc.equals("LEADERBOARD")) {
                        adView.setAdSize(AdSize.LEADERBOARD);
                    } else if (sizeDesc.equals("SMART_BANNER")) {
                        adView.setAdSize(AdSize.SMART_BANNER);
                    } else if (sizeDesc.equals("FULL_WIDTH")) {//50dp
                        // FULL_WIDTH makes the width follow the container, with a fixed height of
                        // 50 dp.
                        adView.setAdSize(new AdSize(AdSize.FULL_WIDTH, 50));
                    } else {
                        // Anything else is read as "wFraction,hFraction" of the screen size in dp.
                        // For example, 1080x1920 px at density 3 is 360x640 dp, and "1,0.1" gives
                        // a 360x64 ad. Any other text falls back to BANNER.
                        Display display = mContext.getWindowManager().getDefaultDisplay();
                        Point pt = new Point();
                        display.getSize(pt);
                        Log.w(TAG, "w:"+pt.x+",h:"+pt.y);
                        String[] size = sizeDesc.split(",");
                        float scale = mContext.getResources().getDisplayMetrics().density;
                        // Pixels are converted to dp and rounded to nearest: 1080 px at density 3
                        // gives 360.0 + 0.5, cast to 360.
                        int w = (int) (pt.x / scale + 0.5f);
                        int h = (int) (pt.y / scale + 0.5f);
                        Log.w(TAG, "w:"+w+",h:"+h);
                        try {
                            // The cast truncates: "0.5,0.1" on a 360x640 dp screen gives 180x64.
                            w = (int) (Double.valueOf(size[0]) * w);
                            h = (int) (Double.valueOf(size[1]) * h);
                            Log.w(TAG, "w:"+w+",h:"+h);
                            AdSize adSize = new AdSize(w, h);
                            adView.setAdSize(adSize);
                        } catch (NumberFormatException | ArrayIndexOutOfBoundsException e) {
                            adView.setAdSize(AdSize.BANNER);
                        }
                    }
                    // The request was built above, before the size was chosen, and carries the
                    // test device when test mode is on.
                    adView.loadAd(adRequest);
                }
            });
        }
    }

    /**
     * Only the AdView is taken out of the wrapper layout; the layout stays attached and the view
     * is destroyed by the next initBannerAdView.
     */
    public void removeAllBanner() {
        if (adView != null && adviewLayout != null) {
            mContext.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    adviewLayout.removeView(adView);
                }
            });
        }
    }


    //Video Ads
    public void loadRewardedVideoAd(String ad_Id) {
        if (isAdmobInited()) {
            Log.w(TAG,"load ad video "+ad_Id);
            mContext.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // Skipped while a video is already loaded, so repeated calls do not replace a
                    // ready ad; the stored id and cleared flag feed the close and failure reloads.
                    if (!mRewardedVideoAd.isLoaded()) {
                        curAdMobId = ad_Id;
                        AdRequest request = buildAdVideoRequest();
                        mbRewardedVideoLoaded = false;
                        mRewardedVideoAd.loadAd(ad_Id, request);
                    }
                }
            });
        }
    }

    public void showRewardedVideoAd() {
        if (isAdmobInited()) {
            mContext.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // When nothing is loaded this does nothing and no callback is sent.
                    if (mRewardedVideoAd.isLoaded()) {
                        mRewardedVideoAd.show();
                    }
                }
            });
        }
    }

    //Ad listener.
    public class AdRewardedVideoListener implements RewardedVideoAdListener {

        /**
         * Each callback reads the listener field at call time, so setRewardedVideoListener may be
         * called before or after loading.
         */
        @Override
        public void onRewardedVideoAdLoaded() {
            debugShow("onRewardedVideoAdLoaded");
            mbRewardedVideoLoaded = true;
            if (mVideoRewardedListener != null) {
                mVideoRewardedListener.onVideoLoadedSuccess();
            }
        }

        @Override
        public void onRewardedVideoAdOpened() {
            debugShow("onRewardedVideoAdOpened");
            // Marks the video as showing, which makes resume and pause forward to it.
            mbRewardedVideoShowing = true;
        }

        @Override
        public void onRewardedVideoStarted() {
            debugShow("onRewardedVideoStarted");
            if (mVideoRewardedListener != null) {
                mVideoRewardedListener.onVideoStarted();
            }
        }

        @Override
        public void onRewardedVideoAdClosed() {
            debugShow("onRewardedVideoAdClosed");
            mbRewardedVideoLoaded = false;
            mbRewardedVideoShowing = false;
            // Goes through loadRewardedVideoAd, so the next video is requested on the UI thread
            // with the stored unit id and skipped if one is already loaded.
            loadRewardedVideoAd(curAdMobId);
            if (mVideoRewardedListener != null) {
                mVideoRewardedListener.onVideoClosed();
            }
        }

        @Override
        public void onRewardedVideoAdLeftApplication() {
            // Both flags are cleared here with no new request, unlike the close callback.
            mbRewardedVideoLoaded = false;
            mbRewardedVideoShowing = false;
            debugShow("onRewardedVideoAdLeftApplication");
        }

        @Override
        public void onRewardedVideoAdFailedToLoad(int i) {
            debugShow("onRewardedVideoAdFailedToLoad");
            printAdErrorMsg(i);
            // Requests again at once with the same unit id and a fresh request, then reports the
            // error code to the listener.
            AdRequest request = buildAdVideoRequest();
            mbRewardedVideoLoaded = false;
            mRewardedVideoAd.loadAd(curAdMobId, request);
            if (mVideoRewardedListener != null) {
                mVideoRewardedListener.onVideoLoadedFail(i);
            }
        }

        @Override
        public void onRewardedVideoCompleted() {
            debugShow("onRewardedVideoCompleted");
        }

        @Override
        public void onRewarded(RewardItem rewardItem) {
            debugShow("onRewarded! currency: " + rewardItem.getType() + "  amount: " +
                    rewardItem.getAmount());
            if (mVideoRewardedListener != null) {
                // Forwards the reward type and amount as the SDK gave them.
                mVideoRewardedListener.onVideoRewarded(rewardItem.getType(), rewardItem.getAmount());
            }
        }
    }

    //Normal Ads
    public class AdListenerExt extends AdListener {
        /**
         * One listener class serves both formats; for banners, a load failure is logged and the
         * other events are ignored.
         */
        public static final int
            AD_BANNER_TYPE = 1,
            AD_INTERSTITIAL_TYPE = 2;
        /**
         * The no-argument constructor leaves 0, which matches neither type, so such a listener
         * only logs load errors.
         */
        private int mType = 0;

        public AdListenerExt() {
        }

        public AdListenerExt(int type) {
            mType = type;
        }

        @Override
        public void onAdLoaded() {
            if(mType == AD_INTERSTITIAL_TYPE){
                mbInterstitialAdLoaded = true;
                if( mInterstitialListener != null ){
                    mInterstitialListener.onLoadedSuccess();
                }
            }
        }

        @Override
        public void onAdFailedToLoad(int errorCode) {
            printAdErrorMsg(errorCode);
            if(mInterstitialListener!=null && mType == AD_INTERSTITIAL_TYPE){
                mInterstitialListener.onLoadedFail(errorCode);
            }
        }

        @Override
        public void onAdOpened() {
            if(mInterstitialListener!=null && mType == AD_INTERSTITIAL_TYPE){
                mInterstitialListener.onOpened();
            }
        }

        @Override
        public void onAdLeftApplication() {
            if(mInterstitialListener!=null && mType == AD_INTERSTITIAL_TYPE){
                mInterstitialListener.onLeftApplication();
            }
        }

        @Override
        public void onAdClosed() {
            if(mType == AD_INTERSTITIAL_TYPE){
                if(mInterstitialListener!=null){
                    mInterstitialListener.onClosed();
                }
                // The flag is cleared before the reload. The reload uses the unit id set by the
                // last loadInterstitialAd, with this device as a test device in test mode.
                mbInterstitialAdLoaded = false;
                mInterstitialAd.loadAd(buildAdVideoRequest());
            }
        }
    }


    //--------------- Interstitial ------------------//
    public void setRewardedVideoListener( SdkListener.AdmobRewardedVideoListener listener ){
        // One listener at a time; a later call replaces it, and null stops the callbacks since
        // each use checks for null.
        mVideoRewardedListener = listener;
    }
    public void setInterstitialListener(SdkListener.AdmobInterstitialListener listener){
        mInterstitialListener = listener;
    }
    /**
     * The unit id is set on every call, and the loaded flag stays false until onAdLoaded fires.
     */
    public void loadInterstitialAd(String ad_Id) {
        if (isAdmobInited() && mContext != null) {
            mContext.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    mbInterstitialAdLoaded = false;
                    mInterstitialAd.setAdUnitId(ad_Id);
                    mInterstitialAd.loadAd(buildAdVideoRequest());
                }
            });
        }
    }
    public void displayInterstitialAd(){
        if (isAdmobInited() && mContext != null) {
            mContext.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // When no interstitial is loaded, this does nothing and no listener event is
                    // sent.
                    if (mInterstitialAd.isLoaded()) {
                        mInterstitialAd.show();
                    }
                }
            });
        }
    }

    // --------------- Inner function ---------------------//
    private boolean isAdmobInited() {
        // Logs an error on each call made before init, then returns false.
        boolean ret = true;
        if (!mbInit) {
            Log.e(TAG, "Google AdMob is not inited.");
            ret = false;
        }
        return ret;
    }

    /**
     * Builds the requests for both rewarded video and interstitial loads, with the same
     * test-device choice as the banner request.
     */
    private AdRequest buildAdVideoRequest() {
        AdRequest request = null;
        if (mbCurTest) {
            String deviceId = getDeviceID();
            Log.d(TAG, "Device id:" + deviceId);
            request = new AdRequest.Builder().addTestDevice(deviceId).build();
        } else {
            request = new AdRequest.Builder().build();
        }
        return request;
    }
}
