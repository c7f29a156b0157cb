/*
 * Entry activity that receives login and share callbacks from the WX SDK and reports their
 * outcome. onCreate shows a blank view, builds an IWXAPI for AppConfig.wxAppId, registers it, and
 * passes the launching intent to handleIntent with this activity as the handler, so the SDK
 * delivers the request or response to onReq or onResp. onResp turns the error code and response
 * type into a toast or a log line, then always finishes. Tapping the blank view also finishes.
 */
package com.welrevex.main.wxapi;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.Toast;

import com.tencent.mm.opensdk.constants.ConstantsAPI;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelmsg.ShowMessageFromWX;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.welrevex.main.BaseApplication;
import com.welrevex.main.AppConfig;

import app.util.LogUtils;

public class WXEntryActivity extends Activity implements IWXAPIEventHandler, View.OnClickListener {
    public View contentView;

    /**
     * Set once when the class loads and shared by every instance; it holds whatever
     * BaseApplication.INSTANCE was at that moment.
     */
    public static BaseApplication app = BaseApplication.INSTANCE;
    public static boolean sdkReady = true;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The empty View fills the window so the click listener set below has a target covering
        // the whole screen.
        contentView = new View(this);
        setContentView(contentView);

        // The API is created and registered before handleIntent, so the intent is parsed against
        // the configured app id.
        IWXAPI wxApi = WXAPIFactory.createWXAPI(this, AppConfig.wxAppId);
        wxApi.registerApp(AppConfig.wxAppId);
        wxApi.handleIntent(getIntent(), this);

        contentView.setOnClickListener(this);
    }

    @Override
    public void onReq(BaseReq req) {
        // Every incoming request is logged at error level with its transaction id, whatever its
        // type.
        LogUtils.error("WELREVEX_BASE", "WXEntryActivity onReq--->transaction:" + req.transaction
        + ",toString:" + req.toString());

        if (req.getType() == ConstantsAPI.COMMAND_SHOWMESSAGE_FROM_WX) {
            // The cast holds only because the type check above guarantees this request class.
            ShowMessageFromWX.Req messageReq = (ShowMessageFromWX.Req)req;
            LogUtils.info("WELREVEX_BASE", "COMMAND_SHOWMESSAGE_FROM_WX--->" + messageReq.message);
        }
    }

    @Override
    public void onResp(BaseResp resp) {
        switch (resp.errCode) {
            case BaseResp.ErrCode.ERR_AUTH_DENIED:
                Toast.makeText(this, "用户拒绝授权", Toast.LENGTH_LONG).show();
                // The toast shows for every response type; only send-message responses also get a
                // log line.
                if (resp.getType() == ConstantsAPI.COMMAND_SENDMESSAGE_TO_WX)
                {
                    LogUtils.error("WELREVEX_BASE", "COMMAND_SENDMESSAGE_TO_WX--->");
                }
                break;
            case BaseResp.ErrCode.ERR_USER_CANCEL:
                // A cancelled login shows a toast, a cancelled send only logs, and any other type
                // does nothing.
                switch (resp.getType())
                {
                    case ConstantsAPI.COMMAND_SENDAUTH:
                    Toast.makeText(this, "取消微信登录", Toast.LENGTH_LONG).show();
                    break;
                    case ConstantsAPI.COMMAND_SENDMESSAGE_TO_WX:
                        LogUtils.error("WELREVEX_BASE", "COMMAND_SENDMESSAGE_TO_WX--->");
                    break;
                };
                break;
            case BaseResp.ErrCode.ERR_OK:
                if (resp.getType() == ConstantsAPI.COMMAND_SENDAUTH)
                {
                    LogUtils.error("WELREVEX_BASE", "COMMAND_SENDAUTH--->");
                }
                break;
            default:
                // Any errCode not matched above shows a generic toast.
                Toast.makeText(this, "返回", Toast.LENGTH_LONG).show();
                break;
        };

        // Reached from every branch, so the activity closes after any response.
        finish();
    }

    @Override
    public void onClick(View v) {
        finish();
    }
}
