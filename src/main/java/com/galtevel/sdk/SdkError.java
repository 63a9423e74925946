/*
 * Maps SDK error codes to readable messages. The static block fills a shared map once, when the
 * class loads, and getError looks a code up in it; any code that was never put there gives null.
 */
package com.galtevel.sdk;

import java.util.HashMap;
import java.util.Map;

public class SdkError {

    public final static int ERR_NONE = 0x00100000;
    public final static int ERR_LOGIN_FAIL = 0x00100001;
    public final static int ERR_LOGOUT_FAIL = 0x00100002;
    public final static int ERR_INIT_FAIL = 0x00100003;
    public final static int ERR_HUAWEI_PAY_FAIL = 0x00100004;


    /**
     * Public and mutable, so callers can add or replace messages after init has run.
     */
    public static final Map<Integer, String> mMsgs = new HashMap<Integer, String>();

    static{
        init();
    }

    private static void init(){
        mMsgs.put(ERR_NONE, "GaltevelSdk -> everything is ok!");
        mMsgs.put(ERR_LOGIN_FAIL, "GaltevelSdk -> login fail!");
        mMsgs.put(ERR_LOGOUT_FAIL, "GaltevelSdk -> logout fail!");
        mMsgs.put(ERR_INIT_FAIL, "GaltevelSdk -> init fail!");
        mMsgs.put(ERR_HUAWEI_PAY_FAIL, "GaltevelSdk -> Huawei pay fail!");
    }

    public static String getError(int errorCode){
        return mMsgs.get(errorCode);
    }
}
