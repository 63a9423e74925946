/*
 * Wraps HMS game login and in-app payment behind the shared Sdk base as a lazily created
 * singleton. init must run first: it stores the activity and reads the ids and signing keys from
 * manifest meta-data, which every later request signs with or verifies against. It then connects
 * to HMS and starts a recovery pass. Each payment's request id is cached with its product in
 * SharedPreferences. checkPay replays those entries through getPayDetail, which reports verified
 * orders and updates or drops entries. getPurchaseInfo pages through purchase history into
 * purchaseInfoList, which isProductPurchased reads once the last page has arrived.
 */
package com.galtevel.sdk.wrapper;

import android.app.Activity;
import android.content.SharedPreferences;
import android.support.v4.util.ArraySet;
import android.util.Log;
import android.widget.Toast;

import com.huawei.android.hms.agent.HMSAgent;
import com.huawei.android.hms.agent.common.handler.CheckUpdateHandler;
import com.huawei.android.hms.agent.common.handler.ConnectHandler;
import com.huawei.android.hms.agent.game.GameLoginSignUtil;
import com.huawei.android.hms.agent.game.handler.ICheckLoginSignHandler;
import com.huawei.android.hms.agent.game.handler.LoginHandler;
import com.huawei.android.hms.agent.pay.PaySignUtil;
import com.huawei.android.hms.agent.pay.handler.GetOrderHandler;
import com.huawei.android.hms.agent.pay.handler.GetPurchaseInfoHandler;
import com.huawei.android.hms.agent.pay.handler.ProductPayHandler;
import com.huawei.hms.support.api.entity.game.GameUserData;
import com.huawei.hms.support.api.entity.pay.OrderRequest;
import com.huawei.hms.support.api.entity.pay.ProductPayRequest;
import com.huawei.hms.support.api.entity.pay.PurchaseInfo;
import com.huawei.hms.support.api.entity.pay.PurchaseInfoRequest;
import com.huawei.hms.support.api.pay.OrderResult;
import com.huawei.hms.support.api.pay.ProductPayResultInfo;
import com.huawei.hms.support.api.pay.PurchaseInfoResult;
import com.galtevel.sdk.Sdk;
import com.galtevel.sdk.SdkConstant;
import com.galtevel.sdk.SdkError;
import com.galtevel.sdk.SdkListener;
import com.galtevel.sdk.SdkListenerCenter;
import com.galtevel.sdk.SdkMetaData;
import com.galtevel.sdk.SdkPreference;
import com.galtevel.sdk.SdkUserDefault;
import com.galtevel.sdk.SdkUserInfo;

import java.security.SecureRandom;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.json.JSONException;
import org.json.JSONObject;

import galtevel.kitchen.huawei.R;

public class HuaweiSdk extends Sdk {
    private static HuaweiSdk singleton;

    private final String TAG = HuaweiSdk.class.getName();
    /**
     * Set only by init. checkPay and the cache helpers dereference it without a check, so they
     * need init to have run; pay and checkHistoryPay instead do nothing while it is null.
     */
    private Activity activity = null;

    /**
     * Filled by init from meta-data. The pay private key signs every pay, order-detail and
     * purchase-history request, and the pay public key verifies their responses. The two game keys
     * are used only by the login signature check.
     */
    private static String pay_priv_key;
    private static String pay_pub_key;
    private static String game_priv_key;
    private static String game_public_key;
    private static String cpId;
    private static String appId;


    /**
     * The second null check inside the lock stops two threads that both passed the first check
     * from each creating an instance.
     */
    public static HuaweiSdk getInstance() {
        if (singleton == null) {
            synchronized (HuaweiSdk.class) {
                if (singleton == null) {
                    singleton = new HuaweiSdk();
                }
            }
        }

        return singleton;
    }

    private HuaweiSdk() {
    }

    /**
     * Becomes true only after the login signature check passes, and is cleared by logout; isLogged
     * just reads it.
     */
    private boolean isLogin = false;

    /**
     * Init game and pay.
     */
    public void init(final Activity cxt) {
        activity = cxt;
        Log.w(TAG, "activity:" + activity);
        pay_priv_key = SdkMetaData.getMetaStringData(cxt, "com.rgtechsdk.huawei.hms.pay_pri_key");
        pay_pub_key = SdkMetaData.getMetaStringData(cxt, "com.rgtechsdk.huawei.hms.pay_pub_key");
        game_priv_key = SdkMetaData.getMetaStringData(cxt, SdkMetaData.HUAWEI_GAME_PRI_KEY);
        game_public_key = SdkMetaData.getMetaStringData(cxt, SdkMetaData.HUAWEI_GAME_PUB_KEY);
        appId = SdkMetaData.getMetaStringData(cxt, "com.rgtechsdk.huawei.hms.appid");
        cpId = SdkMetaData.getMetaStringData(cxt, "com.rgtechsdk.huawei.hms.cpid");

        // The connect and update-check callbacks only log their codes, and nothing waits for them,
        // so checkPay and getPurchaseInfo start straight away.
        HMSAgent.connect(cxt, new ConnectHandler() {
            public void onConnect(int rst) {
                Log.d(TAG, "HMS connect end:" + rst);
            }
        });

        HMSAgent.checkUpdate(cxt, new CheckUpdateHandler() {
            public void onResult(int rst) {
                Log.d(TAG, "check app update end:" + rst);
            }
        });

        // Replays any cached payment request ids, then starts the history walk at page 1, which
        // also resets purchaseInfoList.
        checkPay();
        getPurchaseInfo(1L);
    }

    /**
     * Game login.
     */
    public void login() {
        Log.d(TAG, "game login: begin");
        HMSAgent.Game.login(new LoginHandler() {

            @Override
            public void onResult(int retCode, GameUserData userData) {
                // The listener is looked up when the result arrives, not when login() was called,
                // so a listener registered in between is still used.
                final SdkListener.LoginListener listener = (SdkListener.LoginListener) SdkListenerCenter.fetchListener(SdkListenerCenter.USER_LOGIN);
                if (retCode == HMSAgent.AgentResultCode.HMSAGENT_SUCCESS && userData != null) {

                    Log.d(TAG, "game login: onResult: retCode=" + retCode + "  user=" + userData.getDisplayName() + "|" + userData.getPlayerId() + "|" + userData.getIsAuth() + "|" + userData.getPlayerLevel());
                    // Only an auth flag of 1 goes on to the signature check. Any other value on a
                    // successful result ends here with no listener call, and isLogin stays
                    // unchanged.
                    if (userData.getIsAuth() == 1) {

                        // The success path runs only inside this callback, after the signature is
                        // checked with appId, cpId and both game keys.
                        GameLoginSignUtil.checkLoginSign(appId, cpId, game_priv_key, game_public_key,
                                userData, new ICheckLoginSignHandler() {

                                    @Override
                                    public void onCheckResult(String retCode, String resultDesc, boolean isCheckSuccess) {
                                        Log.d(TAG, "game login check sign: onResult: retCode="
                                                + retCode + "  resultDesc=" + resultDesc + "  isCheckSuccess="
                                                + isCheckSuccess);

                                        if (!isCheckSuccess) {
                                            if (listener != null) {
                                                listener.onLoginFail(SdkError.ERR_LOGIN_FAIL);
                                            }

                                            // Toast needs the UI thread, and this callback is not
                                            // posted there by this code, so it is wrapped in
                                            // runOnUiThread.
                                            activity.runOnUiThread(new Runnable() {
                                                @Override
                                                public void run() {
                                                    Toast.makeText(activity, activity.getString(R.string.login_fail), Toast.LENGTH_SHORT).show();
                                                }
                                            });
                                            return;
                                        }

                                        // After a verified login, pending payments are re-queried
                                        // and the purchase history is refreshed before the user is
                                        // reported.
                                        checkPay();
                                        getPurchaseInfo(1L);
                                        Log.d(TAG, "signIn successful=========");

                                        Log.d(TAG, "displayname:" + userData.getDisplayName());
                                        Log.d(TAG, "unionID:" + userData.getPlayerId());
                                        // Logs only whether an auth sign is present, never its
                                        // value.
                                        Log.d(TAG, "authSign:" + (userData.getGameAuthSign() != null ? "<hidden>" : "null"));

                                        //更新login状态
                                        isLogin = true;
                                        // The login type is always saved. The SdkUserInfo is built
                                        // and stored in SdkUserDefault only when a listener
                                        // exists, with the auth sign as token and the player id as
                                        // userid.
                                        SdkPreference.shared().saveLoginType(SdkConstant.HUAWEI_PLATFORM);

                                        if (listener != null) {
                                            SdkUserInfo user = new SdkUserInfo();
                                            user.setPlatform(SdkConstant.HUAWEI_PLATFORM);
                                            user.setToken(userData.getGameAuthSign());
                                            user.setUserid(userData.getPlayerId());
                                            user.setUsername(userData.getDisplayName());
                                            SdkUserDefault.shared().setUser(user);
                                            listener.onLoginSuccess(user);
                                        }
                                    }
                                });
                    }

                } else {
                    // Reached both on a failing code and on a success code that came with null
                    // user data.
                    Log.d(TAG, "game login: onResult: retCode=" + retCode);
                    if (listener != null) {
                        listener.onLoginFail(SdkError.ERR_LOGIN_FAIL);
                    }

                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            Toast.makeText(activity, activity.getString(R.string.login_fail), Toast.LENGTH_SHORT).show();
                        }
                    });
                }
            }

            //切换用户的回调
            public void onChange() {
                Log.d(TAG, "game login: login changed!");
                // A change of account restarts the whole login flow, including the signature
                // check, for the new player.
                login();
            }
        }, 1);
    }

    /**
     * Only clears the local flag and notifies the listener; no HMS call is made here.
     */
    public void logout() {
        isLogin = false;
        SdkListener.LogoutListener listener = (SdkListener.LogoutListener) SdkListenerCenter.fetchListener(SdkListenerCenter.USER_LOGOUT);
        if (listener != null) {
            listener.onLogoutSuccess();
        }
    }

    public boolean isLogged() {
        return this.isLogin;
    }

    /**
     * Generate payment signatures and payment parameters.
     */
    private ProductPayRequest createProductPayReq(String productNo) {
        // The request id is a millisecond-resolution timestamp followed by a five-digit random
        // suffix, e.g. num 42 is formatted as "00042".
        ProductPayRequest payReq = new ProductPayRequest();

        SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMddhhmmssSSS");
        SecureRandom rand = new SecureRandom();
        // Java's remainder keeps the sign of nextInt, so num lies in -99999..99999; after the
        // negation it is 0..99999, which always fits the %05d field.
        int num = rand.nextInt() % 100000;
        if (num < 0) {
            num = -num;
        }

        String requestid = sdf.format(new Date());
        String merchantName, serviceCatalog;

        payReq.merchantId = cpId;
        payReq.applicationID = appId;
        payReq.productNo = productNo;
        payReq.requestId = String.format("%s%05d", requestid, num);
        payReq.sdkChannel = 1;//渠道商编号
        payReq.urlVer = "2";//固定值2
        merchantName = "Example Studio Ltd.";
        serviceCatalog = "X6";
        payReq.merchantName = merchantName;
        payReq.serviceCatalog = serviceCatalog;
        payReq.extReserved = "Here to fill in the Merchant reservation information";
        // The signature covers the string built from the fields set above, so it must stay the
        // last assignment; changing any field afterwards would leave the signature stale.
        payReq.sign = PaySignUtil.rsaSign(PaySignUtil.getStringForSign(payReq), pay_priv_key);


        return payReq;
    }


    public void pay(final String productId, final String payload) {
        Log.d(TAG, "PMS pay: begin");

        if (activity != null) {
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // The request is built and submitted on the UI thread. The request id is then
                    // cached with the product, so checkPay can query it later if this callback's
                    // result is never handled.
                    final ProductPayRequest req = createProductPayReq(productId);

                    Log.w(TAG, "payReq.productId:" + req.productNo);
                    Log.w(TAG, "payReq.merchantId:" + req.merchantId);
                    Log.w(TAG, "payReq.applicationID:" + req.applicationID);
                    HMSAgent.Pay.productPay(req, new ProductPayHandler() {
                        public void onResult(int retCode, ProductPayResultInfo payInfo) {

                            if (payInfo == null) {
                                Log.w(TAG, "payInfo IS NULL");
                            }

                            Log.w(TAG, "Get ProductPayResultInfo:" + payInfo.toString());

                            // This JSON, built from the raw result, is what the pay listener
                            // receives in every branch below.
                            String jsonstr = getJsonPayInfo(payInfo);
                            Log.w(TAG, "Get ProductPayResultInfo:" + jsonstr);

                            // A verified success reports 1048576 and marks the cache entry true. A
                            // success whose signature fails, and codes -1005, 30002 and 30005,
                            // trigger order-detail and history queries and report 1048580. Any
                            // other code reruns checkPay and history and reports 1048580.
                            if (retCode == HMSAgent.AgentResultCode.HMSAGENT_SUCCESS && payInfo != null) {
                                //支付成功，需要验签
                                boolean rst = PaySignUtil.checkSign(payInfo, pay_pub_key);
                                Log.d(TAG, "PMS pay: onResult: pay success and checksign=" + rst + "\n");
                                if (rst) {
                                    if (payListener != null) {
                                        payListener.onPayResult(1048576, jsonstr);
                                    }
                                    // Marking the entry true does not remove it; checkPay replays
                                    // every Boolean entry, true or false, and only
                                    // removeCacheRequestId drops one.
                                    changeRequestIdCache(payInfo.getRequestId(), productId, true);
                                } else {
                                    //调用验签服务接口，按照流水号，查询该次交易的结果真伪
                                    getPayDetail(payInfo.getRequestId(), productId);
                                    getPurchaseInfo(1L);
                                    if (payListener != null) {
                                        payListener.onPayResult(1048580, jsonstr);
                                    }


                                }
                            } else if (retCode == -1005 ||
                                    retCode == 30002 ||
                                    retCode == 30005) {
                                //需要调用查询接口，查询处于等待支付中的支付结果
                                Log.d(TAG, "PMS pay: onResult: need wait for result, rstcode=" + retCode + ", msg:" + payInfo.getErrMsg() + "\n");
                                checkPay();
                                getPurchaseInfo(1L);
                                if (payListener != null) {
                                    payListener.onPayResult(1048580, jsonstr);
                                }
                                getPayDetail(payInfo.getRequestId(), productId);
                            } else {
                                Log.d(TAG, "PMS pay: onResult: pay fail=" + retCode + ", msg:" + payInfo.getErrMsg() + "\n");
                                checkPay();
                                getPurchaseInfo(1L);
                                if (payListener != null) {
                                    payListener.onPayResult(1048580, jsonstr);
                                }
                            }
                        }
                    });

                    // The stored key is requestId@productId with a false value; checkPay and the
                    // other cache helpers rely on this format.
                    addRequestIdToCache(req.getRequestId(), productId);
                }
            });
        }

        return;
    }

    /**
     * Issues one order-detail query for each cached entry with a Boolean value; entries with other
     * value types are skipped. Results arrive later in getPayDetail's callback.
     */
    private void checkPay() {
        Log.w(TAG, "checkPay.activity:" + activity);
        boolean hasUnConfirmedPayRecorder = false;
        // Mode 0 is Context.MODE_PRIVATE.
        SharedPreferences sp = activity.getSharedPreferences(UNCHECK_PAYREQUESTID_FILE, 0);
        Map<String, ?> allUnCheckedPays = sp.getAll();
        Set<? extends Map.Entry<String, ?>> setAllUnChecked = allUnCheckedPays.entrySet();
        for (Map.Entry<String, ?> ele : setAllUnChecked) {
            if (ele != null) {
                Object valueObj = ele.getValue();
                if (valueObj != null && valueObj instanceof Boolean) {
                    Boolean b = (Boolean) valueObj;
                    String key = ele.getKey();
                    // Splits at the first '@', e.g. "12345@gold" gives reqId "12345" and productId
                    // "gold"; request ids are digits, so a product id containing '@' still
                    // survives whole.
                    int tag = key.indexOf('@');
                    //productID
                    String productId = key.substring(tag + 1, key.length());
                    //requestID
                    final String reqId = key.substring(0, tag);
                    Log.w(TAG, "Get productID:" + productId);
                    Log.w(TAG, "Get requestID:" + reqId);
                    getPayDetail(reqId, productId);
                    hasUnConfirmedPayRecorder = true;
                }
            }
        }

        if (!hasUnConfirmedPayRecorder) {
            Log.d(TAG, "checkPay: no pay to check");
        }

        // The flag is set once the queries are issued, not when they answer, so
        // isProductPurchasedEx can return false until each getPayDetail callback has added its
        // product.
        bGetPurchaseProductIdListCompleted = true;
    }

    private void getPayDetail(final String reqId, final String productId) {
        // Builds an order-detail request for one cached payment and signs it last, after the
        // current time, key type "1" and merchant id are set.
        OrderRequest or = new OrderRequest();

        Log.d(TAG, "checkPay: begin=" + reqId);
        or.setRequestId(reqId);
        or.setTime(String.valueOf(System.currentTimeMillis()));
        or.setKeyType("1");
        or.setMerchantId(cpId);
        or.sign = PaySignUtil.rsaSign(PaySignUtil.getStringForSign(or), pay_priv_key);
        HMSAgent.Pay.getOrderDetail(or, new GetOrderHandler() {
            public void onResult(int retCode, OrderResult checkPayResult) {
                Log.d(TAG, "checkPay: requId=" + reqId + "  retCode=" + retCode);
                // Acts only when a result exists and its own return code equals the callback code;
                // otherwise the cache entry is kept for the next checkPay.
                if (checkPayResult != null && checkPayResult.getReturnCode() == retCode) {
                    if (retCode == HMSAgent.AgentResultCode.HMSAGENT_SUCCESS) {
                        boolean checkRst = PaySignUtil.checkSign(checkPayResult, pay_pub_key);
                        if (checkRst) {
                            Log.d(TAG, "checkPay: Pay successfully, distribution of goods");
                            String jsonstr = getJsonPayInfo(checkPayResult, productId);
                            Log.w(TAG, "1. checkPay json:" + jsonstr);
                            if (payListener != null) {
                                Log.w(TAG, "2. checkPay json:" + jsonstr);
                                payListener.onPayResult(1048576, getJsonPayInfo(checkPayResult, productId));
                            }

                            // Only a signature-verified order adds its product here, and the set's
                            // add ignores duplicates when the same order is replayed.
                            purchasedProductIds.add(productId);
                            changeRequestIdCache(checkPayResult.getRequestId(), productId, true);
                        } else {
                            Log.d(TAG, "checkPay: Failed to verify signature, pay failed");
                            removeCacheRequestId(checkPayResult.getRequestId(), productId);
                        }
                    } else {
                        // For these codes and for 30005 the cache entry is kept, so the next
                        // checkPay asks again; any other code drops it below.
                        if (retCode == 30012 ||
                                retCode == 30013 ||
                                retCode == 30002) {
                            Log.d(TAG, "checkPay: Pay failed. errorCode=" + retCode + "  errMsg=" + checkPayResult.getReturnDesc());
                            //相应的商品并未发货
                        } else if (retCode == 30005) {
                            //网络问题
                            Log.d(TAG, "checkPay: A network problem caused the payment to fail. errorCode=" + retCode + "  errMsg=" + checkPayResult.getReturnDesc());
                        } else {
                            Log.d(TAG, "checkPay: Pay failed. errorCode=" + retCode + "  errMsg=" + checkPayResult.getReturnDesc());
                            removeCacheRequestId(reqId, productId);
                        }
                    }
                } else {
                    Log.d(TAG, "checkPay: Pay failed. errorCode=" + retCode);
                }
            }
        });
    }

    /**
     * Set true when the last history page has been received and verified, and nothing in this
     * class sets it back to false.
     */
    private boolean bGetPurchaseListCompleted = false;
    private boolean bGetPurchaseProductIdListCompleted = false;
    /**
     * Filled only by getPayDetail after a verified order, and read by isProductPurchasedEx.
     */
    private Set<String> purchasedProductIds = new ArraySet<String>();

    /**
     * Requests one signed page of purchase history, with price type "3" and the current time as
     * timestamp. Each verified page asks for the next until pageNo reaches pageCount; e.g. with
     * pageCount 3, pages 1, 2 and 3 are fetched and the completion flag is set after page 3. A
     * failed or unverified page stops the chain and leaves the flag unchanged.
     */
    private void getPurchaseInfo(final long pageNo) {
        PurchaseInfoRequest req = new PurchaseInfoRequest();
        req.setAppId(appId);
        req.setMerchantId(cpId);
        req.setPriceType("3");
        req.setPageNo(pageNo);
        req.setTs(System.currentTimeMillis());
        req.setSign(PaySignUtil.rsaSign(PaySignUtil.getStringForSign(req), pay_priv_key));
        HMSAgent.Pay.getPurchaseInfo(req, new GetPurchaseInfoHandler() {
            @Override
            public void onResult(int rst, PurchaseInfoResult result) {
                if (result != null) {
                    if (rst == HMSAgent.AgentResultCode.HMSAGENT_SUCCESS) {
                        //订单验签
                        boolean checkSign = PaySignUtil.checkSign(result, pay_pub_key);
                        Log.d(TAG, "getPurchaseInfo: pageNo=" + pageNo + " checkSign=" + checkSign);
                        if (checkSign) {
                            List<PurchaseInfo> page = result.getPurchaseInfoList();
                            // Page 1 starts a fresh list so a repeated walk does not double
                            // entries; the null check covers a later page arriving before any list
                            // exists.
                            if (pageNo == 1 || purchaseInfoList == null) {
                                purchaseInfoList = new ArrayList<PurchaseInfo>();
                            }
                            if (page != null) {
                                purchaseInfoList.addAll(page);
                                for (PurchaseInfo info : page) {
                                    String requestId = info.getRequestId();
                                    String appid = info.getAppId();
                                    String cpid = info.getMerchantId();
                                    String productId = info.getProductId();
                                    String tradeTime = info.getTradeTime();
                                    Log.d(TAG, "getPurchaseInfo: tradeTime=" + tradeTime
                                            + "\n\t productId=" + productId
                                            + "\n\t cpid=" + cpid
                                            + "\n\t appid=" + appid
                                            + "\n\t requestId=" + requestId);
                                    JSONObject jsonObject = new JSONObject();
                                    try {
                                        jsonObject.put("productId", productId);
                                        jsonObject.put("cpid", cpid);
                                        jsonObject.put("appid", appid);
                                        jsonObject.put("requestId", requestId);
                                        jsonObject.put("tradeTime", tradeTime);

                                        // The query listener is called once for each purchase, not
                                        // once for each page, each time with a small JSON object
                                        // describing that purchase.
                                        if (queryPurchaseListener != null) {
                                            queryPurchaseListener.onQueryResult(1048576, jsonObject.toString());
                                        }

                                    } catch (JSONException e) {
                                        e.printStackTrace();
                                    }
                                }
                            }
                            long pageCount = result.getPageCount();
                            // A pageCount of 0 or 1 ends the walk after page 1.
                            if (pageNo < pageCount) {
                                getPurchaseInfo(pageNo + 1);
                            } else {
                                bGetPurchaseListCompleted = true;
                            }
                        } else {
                            Log.d(TAG, "PaySignUtil.checkSign fail");
                        }
                    } else {
                        Log.d(TAG, "getPurchaseInfo: pageNo=" + pageNo + " result=null" + " code=" + rst + " errMsg=" + result.getStatus().getStatusMessage());
                    }
                } else {
                    Log.d(TAG, "getPurchaseInfo: pageNo=" + pageNo + " result=null" + " code=" + rst);
                }
            }
        });
    }

    /**
     * Holds the history gathered by getPurchaseInfo; it is rebuilt from page 1 on each new walk.
     */
    private List<PurchaseInfo> purchaseInfoList = null;//Already paid product information

    /**
     * Returns false until at least one history walk has finished, then does a linear scan by
     * product id; productId must not be null since equals is called on it.
     */
    public boolean isProductPurchased(String productId) {
        boolean ret = false;

        if (bGetPurchaseListCompleted && purchaseInfoList != null) {
            for (PurchaseInfo info : purchaseInfoList) {
                if (productId.equals(info.getProductId())) {
                    ret = true;
                    break;
                }
            }
        }

        return ret;
    }

    /**
     * Same answer shape as isProductPurchased, but built from products confirmed by order-detail
     * queries rather than from the history list.
     */
    public boolean isProductPurchasedEx(String productId) {
        boolean ret = false;

        if (bGetPurchaseProductIdListCompleted) {
            for (String id : purchasedProductIds) {
                if (productId.equals(id)) {
                    ret = true;
                    break;
                }
            }
        }

        return ret;
    }

    /**
     * Each key is requestId@productId with a Boolean value; an entry stays until
     * removeCacheRequestId drops it.
     */
    private static final String UNCHECK_PAYREQUESTID_FILE = "pay_request_ids";

    private void addRequestIdToCache(String requestId, String productId) {
        SharedPreferences sp = activity.getSharedPreferences(UNCHECK_PAYREQUESTID_FILE, 0);
        // commit writes synchronously, so the entry is on disk before the method returns.
        sp.edit().putBoolean(requestId + "@" + productId, false).commit();
    }

    /**
     * Writes the same composite key, so this overwrites the entry that addRequestIdToCache
     * created.
     */
    private void changeRequestIdCache(String requestId, String productId, boolean bool) {
        SharedPreferences sp = activity.getSharedPreferences(UNCHECK_PAYREQUESTID_FILE, 0);
        sp.edit().putBoolean(requestId + "@" + productId, bool).commit();
    }

    private void removeCacheRequestId(String requestId, String productId) {
        SharedPreferences sp = activity.getSharedPreferences(UNCHECK_PAYREQUESTID_FILE, 0);
        sp.edit().remove(requestId + "@" + productId).commit();
    }

    /**
     * Takes the whole stored key, so a caller must pass requestId@productId itself.
     */
    private void removeCacheRequestId(String requestId) {
        SharedPreferences sp = activity.getSharedPreferences(UNCHECK_PAYREQUESTID_FILE, 0);
        sp.edit().remove(requestId).commit();
    }

    /**
     * While this is null, payment results are only logged; setPayListener replaces any earlier
     * listener.
     */
    private SdkListener.HWOSPayEventListener payListener = null;

    public void setPayListener(SdkListener.HWOSPayEventListener listener) {
        payListener = listener;
    }

    /**
     * While this is null, purchase-history entries are only logged.
     */
    private SdkListener.HWOSQueryPurchaseEventListener queryPurchaseListener = null;

    public void setQueryPurchaseListener(
            SdkListener.HWOSQueryPurchaseEventListener queryPurchaseListener) {
        this.queryPurchaseListener = queryPurchaseListener;
    }

    /**
     * Runs the same recovery pair as init, on the UI thread; it does nothing before init has set
     * the activity.
     */
    public void checkHistoryPay() {
        Log.w(TAG, "checkHistoryPay");
        if (activity != null) {
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    Log.w(TAG, "checkHistoryPay->checkPay()");
                    checkPay();
                    Log.w(TAG, "checkHistoryPay->getPurchaseInfo()");
                    getPurchaseInfo(1);
                }
            });
        }
    }

    /**
     * Packs orderId, productId, the result's sign as token, the result's own merchant id as cpId,
     * and retCode. org.json leaves out any key whose value is null.
     */
    public String getJsonPayInfo(ProductPayResultInfo payInfo) {
        String orderId = payInfo.getOrderID();
        String productId = payInfo.getProductNo();
        String token = payInfo.getSign();
        String cpId = payInfo.getMerchantId();
        int retCode = payInfo.getReturnCode();

        // 组装json返回数据
        JSONObject json = new JSONObject();
        try {
            json.put("orderId", orderId);
            json.put("productId", productId);
            json.put("token", token);
            json.put("cpId", cpId);
            json.put("retCode", retCode);

        } catch (JSONException e) {
            e.printStackTrace();
        }

        return json.toString();
    }

    /**
     * Differs from the overload above: productId comes from the caller, order status goes under
     * the key "statuas", and cpId is taken from the static field, not from the result.
     */
    public String getJsonPayInfo(OrderResult payInfo, String productId) {
        String orderId = payInfo.getOrderID();
        String token = payInfo.getSign();
        String statuas = payInfo.getOrderStatus();
        int retCode = payInfo.getReturnCode();

        // 组装json返回数据
        JSONObject json = new JSONObject();
        try {
            json.put("orderId", orderId);
            json.put("productId", productId);
            json.put("token", token);
            json.put("statuas", statuas);
            json.put("cpId", cpId);
            json.put("retCode", retCode);

        } catch (JSONException e) {
            e.printStackTrace();
        }
        return json.toString();
    }
}
