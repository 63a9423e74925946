// Stand-in for an HMS entity of Huawei's sign-in and billing services, which can't be had here
// (see com.huawei.android.hms.agent.HMSAgent).
package com.huawei.hms.support.api.pay;

import com.huawei.hms.support.api.client.Status;
import com.huawei.hms.support.api.entity.pay.PurchaseInfo;

import java.util.List;

public class PurchaseInfoResult {
    private final Status status;
    private final List<PurchaseInfo> purchaseInfoList;
    private final long pageCount;
    private String sign;

    public PurchaseInfoResult(Status status, List<PurchaseInfo> purchaseInfoList, long pageCount) {
        this.status = status;
        this.purchaseInfoList = purchaseInfoList;
        this.pageCount = pageCount;
    }

    public Status getStatus() {
        return status;
    }

    public List<PurchaseInfo> getPurchaseInfoList() {
        return purchaseInfoList;
    }

    public long getPageCount() {
        return pageCount;
    }

    public void setSign(String sign) {
        this.sign = sign;
    }
}
