/*
 * A plain stand-in for the Umeng analytics SDK (com.umeng.commonsdk.listener.OnGetOaidListener):
 * the callback of UMConfigure.getOaid.
 */
package com.umeng.commonsdk.listener;

public interface OnGetOaidListener {
    void onGetOaid(String oaid);
}
