/*
 * Runs one payment, either in a hidden WebView or by handing a URL to the Alipay app, then asks
 * the server for the trade result and reports it to PayResultDispatcher's callback. onCreate
 * builds the shared loading dialog and then calls register, which parses the ReqParams extra
 * before building the views. That order means the dialog exists before initViews uses it. When the
 * user comes back, onResume starts a QUERY_RESULT task, and handleTaskMessage maps its outcome to
 * success, failure or unknown before closing every registered activity.
 */
package com.torvovio.core.activity;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.webkit.WebView;

import com.torvovio.api.dto.ReqParams;
import com.torvovio.api.enums.ErrorCode;
import com.torvovio.core.enums.ExceptionType;
import com.torvovio.core.enums.FunctionType;
import com.torvovio.core.enums.ServerTradeStatus;
import com.torvovio.core.task.TaskMessage;
import com.torvovio.mixin.callback.PayWebViewClient;
import com.torvovio.mixin.pay.PayResultDispatcher;
import com.torvovio.mixin.util.ExceptionReporter;
import com.torvovio.mixin.util.TextUtil;
import com.torvovio.mixin.widget.LoadingDialog;
import com.torvovio.utils.log.LogUtil;
import com.torvovio.view.LoadingStyle;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * H5和app支付都用这个界面
 */
public class AlipayH5Activity extends BaseActivity {
	/**
	 * payType, payData and orderNo come from the payParams extra in parseParams. payType selects
	 * the flow, and orderNo is sent with the result query and with error reports.
	 */
	public String payType;
	public String payData;
	public String orderNo;
	/**
	 * Counts onResume calls; each even count triggers a result query.
	 */
	public int resumeCount = 0;
	public WebView webView = null;
	/**
	 * Static dialog shared across instances, created in onCreate only when null and set to null in
	 * onDestroy.
	 */
	public static LoadingDialog loadingDialog;

	@Override
	public void parseParams() {
		ReqParams reqParams = (ReqParams) this.getIntent().getExtras().getSerializable("payParams");
		payType = reqParams.payType;
		payData = reqParams.payData;
		orderNo = reqParams.orderNo;
		LogUtil.debug("\npayType:" + payType + "\npayData:" + payData + "\norderNo:" + orderNo);
	}

	@Override
	public void initViews() {
		setTheme(android.R.style.Theme_Holo_InputMethod);
		webView = new WebView(this);
		webView.getSettings().setJavaScriptEnabled(true);
		webView.setVisibility(View.GONE);
		setContentView(webView);

		// Type "1" loads payData as a page in the WebView, which stays hidden, and type "2" treats
		// payData as a URL for Alipay. Any other value reports an error, fails the payment and
		// closes all activities.
		if ("1".equals(payType)) {
			loadingDialog.setMessage("加载中...");
			loadingDialog.show();
			webView.loadUrl(payData);
			webView.setWebViewClient(new PayWebViewClient(this));
		} else if ("2".equals(payType)) {
			jumpToAlipay(payData);
		} else {
			ExceptionReporter.report(orderNo, ExceptionType.NotSupportTransType, null, "不匹配的交易类型");
			PayResultDispatcher.instance.callback.onFail(ErrorCode.E999, "不匹配的交易类型");
			this.finishAll();
			return;
		}

	}

	/**
	 * 【APP】跳转支付宝
	 * 
	 * @param alipayUrl
	 */
	public final void jumpToAlipay(String alipayUrl) {
		LogUtil.info("跳转支付宝url:" + alipayUrl);
		// An empty URL fails at once, before the loading dialog is shown.
		if (TextUtil.isEmpty(alipayUrl)) {
			PayResultDispatcher.instance.callback.onFail(ErrorCode.E999, "跳转支付宝链接不能为空");
			this.finishAll();
			return;
		}
		loadingDialog.setMessage("正在跳转支付宝...");
		loadingDialog.show();
		Uri uri = Uri.parse(alipayUrl);
		Intent intent = new Intent(Intent.ACTION_VIEW, uri);
		// If no app can handle the URL, the payment fails with E999 and every registered activity
		// finishes.
		try {
			this.startActivity(intent);
		} catch (ActivityNotFoundException e) {
			ExceptionReporter.report(orderNo, ExceptionType.ActivityNotFound, e, "跳转支付宝失败");
			PayResultDispatcher.instance.callback.onFail(ErrorCode.E999, "跳转支付宝失败");
			this.finishAll();
		}
	}

	public void closeLoading() {
		LogUtil.debug(this.getClass().getSimpleName() + "：closeLoading");
		if (loadingDialog != null)
			loadingDialog.dismiss();
	}

	@Override
	public void onBackPressed() {
		// super is not called, so the back key does not close the payment screen.
		LogUtil.info("点击了后退键");
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		LogUtil.info(newConfig);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		if (loadingDialog == null)
			loadingDialog = new LoadingDialog(this, LoadingStyle.SPIN_INDETERMINATE);
		this.register();
	}

	@Override
	public void onDestroy() {
		if (webView != null) {
			webView.destroy();
		}
		webView = null;
		closeLoading();
		// Clearing the static dialog lets the next instance create a new one bound to itself.
		loadingDialog = null;
		super.onDestroy();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The home key is consumed here; all other keys fall through to the default handling.
		if (keyCode == KeyEvent.KEYCODE_HOME) {
			LogUtil.info("点击了HOME");
			return true;
		} else {
			return super.onKeyDown(keyCode, event);
		}
	}

	@Override
	public void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);
	}

	@Override
	public void onResume() {
		super.onResume();
		resumeCount++;
		// 从支付宝返回后（每第二次onResume）查询交易结果
		if (resumeCount % 2 == 0) {
			LogUtil.info("开始查询，flag：" + resumeCount);
			if (webView != null) {
				webView.stopLoading();// 停止加载webView的数据
			}
			if (loadingDialog != null) {
				loadingDialog.setMessage("正在查询交易结果...");
				loadingDialog.show();
			}
			executeTask(FunctionType.QUERY_RESULT, orderNo);
		}
	}

	@Override
	public void onStop() {
		super.onStop();
	}

	@Override
	public void handleTaskMessage(TaskMessage tm) {
		switch (tm.taskStatus) {
		case SUCCESS:
			LogUtil.info("交易结果查询成功:" + tm);
			try {
				// Only a trade_status equal to the server's success code counts as paid, and any
				// other status is reported as unknown. A missing field throws JSONException, which
				// is also reported as unknown.
				JSONObject jsonObject = new JSONObject(tm.resp_data);
				String tradeStatus = (String) jsonObject.get("trade_status");
				if (ServerTradeStatus.SUCCESS.getCode().equals(tradeStatus)) {
					closeLoading();
					PayResultDispatcher.instance.callback.onSuccess();
				} else {
					closeLoading();
					PayResultDispatcher.instance.callback.onUnknown("交易结果未知");
				}
				this.finishAll();
			} catch (JSONException e) {
				ExceptionReporter.report(orderNo, ExceptionType.JSONException, e, "JSON转换失败");
				PayResultDispatcher.instance.callback.onUnknown("交易结果未知");
				this.finishAll();
			}
			break;
		case UNKNOWN:
			PayResultDispatcher.instance.callback.onUnknown(tm.resp_msg);
			this.finishAll();
			break;
		case FAIL:
			PayResultDispatcher.instance.callback.onFail(ErrorCode.E999, tm.resp_msg);
			this.finishAll();
			break;
		case TIMEOUT:
			// A timeout is reported as a failure with E000 rather than E999.
			PayResultDispatcher.instance.callback.onFail(ErrorCode.E000, tm.resp_msg);
			this.finishAll();
			break;
		default:
			LogUtil.error("未知任务状态" + tm);
			PayResultDispatcher.instance.callback.onUnknown(tm.resp_msg);
			this.finishAll();
			break;
		}
	}

}
