/*
 * Drives the game's two pay entry points, CallExternalMethod_Alipay and
 * CallExternalMethod_Wechatpay, against a loopback PayServer and checks what the pay screen
 * AlipayH5Activity opens or loads and which result line reaches the log. Before each test a fresh
 * server is started and the static Request.serverUrl is pointed at it, and after each test that
 * server is stopped. The order helper builds the encoded argument, payScreen turns the intent the
 * game started into a running activity, and payResult waits for the result line. Results read as
 * "status,code,message".
 */
package com.talmevan.game.sdk;

import android.content.Intent;
import android.os.Looper;
import android.view.KeyEvent;

import com.talmevan.game.GameTestBase;
import com.torvovio.api.dto.ReqParams;
import com.torvovio.core.activity.AlipayH5Activity;
import com.torvovio.core.task.TaskMessage;
import com.torvovio.core.task.TaskMessage.TaskStatus;
import com.torvovio.mixin.request.Request;
import com.torvovio.server.PayServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.net.URLEncoder;
import java.time.Duration;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class SDKActivityPayTest extends GameTestBase {
    /**
     * A new server is made for every test, so an order marked paid in one test is never seen by
     * another.
     */
    private PayServer server;

    @Before
    public void startPayServer() throws Exception {
        // Port 0 lets the system pick a free port, and getPort reads back the one it chose.
        // Request.serverUrl is static, so it must be set here before any request, or requests
        // would go to whatever URL an earlier test left.
        server = new PayServer(0);
        Request.serverUrl = "http://localhost:" + server.getPort() + "/";
    }

    @After
    public void stopPayServer() {
        // Freeing the port here keeps servers from piling up across tests, each of them on its own
        // port.
        server.stop();
    }

    /**
     * The values are pasted into the JSON without escaping, so they must hold no quote or
     * backslash. For example, order("A1", "2", "x", "16") encodes
     * {"order_no":"A1","pay_data":"x","resp_pay_type":"2"}&channelidOfMTWebService=16 as a whole,
     * so the channel travels after an '&' that follows the JSON.
     */
    private static String order(String orderNo, String payType, String payData, String channel) throws Exception {
        String json = "{\"order_no\":\"" + orderNo + "\",\"pay_data\":\"" + payData + "\",\"resp_pay_type\":\"" + payType + "\"}";
        return URLEncoder.encode(json + "&channelidOfMTWebService=" + channel, "UTF-8");
    }

    /** The pay screen that SDKActivity opened, created as the system would. */
    private ActivityController<AlipayH5Activity> payScreen() {
        idle();
        // getNextStartedActivity removes the intent it returns and gives null when nothing was
        // started, which then fails here with a NullPointerException rather than an assertion.
        Intent intent = shadowOf(game).getNextStartedActivity();
        assertEquals(AlipayH5Activity.class.getName(), intent.getComponent().getClassName());
        // The activity is built with the very intent the game started, so its extras, such as
        // payParams, reach it. setup() takes it through create, start and resume.
        return Robolectric.buildActivity(AlipayH5Activity.class, intent).setup();
    }

    /** What reached SDKActivity.onPayResult, once it arrived. */
    private static String payResult() throws InterruptedException {
        // The loop polls up to 200 times at 50 ms, about 10 s, and runs idle() each round so that
        // posted work can deliver the result. If nothing arrives, the empty trimmed text is
        // returned and the caller's assertEquals fails instead of hanging.
        for (int i = 0; i < 200 && log("支付结果回调").trim().isEmpty(); i++) {
            Thread.sleep(50);
            idle();
        }
        return log("支付结果回调").trim();
    }

    @Test
    public void alipayOrderOnChannel16IsUnknownUntilTheServerHasItPaid() throws Exception {
        game.CallExternalMethod_Alipay(order("A1", "2", "alipays://platformapi/startapp?x=1", "16"));
        ActivityController<AlipayH5Activity> pay = payScreen();
        // With resp_pay_type 2 on channel 16, the pay screen starts an activity whose data is the
        // pay_data URI unchanged.
        assertEquals("alipays://platformapi/startapp?x=1", shadowOf(pay.get()).getNextStartedActivity().getDataString());
        // Back and home don't leave the payment.
        pay.get().onBackPressed();
        // A true return means the screen consumed the home key.
        assertTrue(pay.get().onKeyDown(KeyEvent.KEYCODE_HOME, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_HOME)));
        assertFalse(pay.get().isFinishing());
        // The player comes back from Alipay without paying.
        pay.pause().stop().restart().resume();
        // The server answers every order not marked paid with a trade that is not paid, so coming
        // back gives UNKNOWN with no code. After that the screen finishes itself.
        assertEquals("UNKNOWN,null,交易结果未知", payResult());
        assertTrue(pay.get().isFinishing());
        pay.destroy();
    }

    @Test
    public void paidOrderArrivesAsSuccess() throws Exception {
        // The order is marked paid before the game asks for it, so the query made on the player's
        // return already finds it paid.
        server.markPaid("A2");
        game.CallExternalMethod_Alipay(order("A2", "2", "alipays://platformapi/startapp?x=2", "16"));
        ActivityController<AlipayH5Activity> pay = payScreen();
        pay.pause().stop().restart().resume();
        assertEquals("SUCCESS,null,null", payResult());
        pay.destroy();
    }

    @Test
    public void wechatOrderOnChannel16LoadsTheH5PageWhichHandsAppLinksOn() throws Exception {
        game.CallExternalMethod_Wechatpay(order("W1", "1", "https://pay.example/h5?o=W1", "16"));
        ActivityController<AlipayH5Activity> pay = payScreen();
        // Wechatpay with resp_pay_type 1 is expected to reach the screen as ReqParams whose
        // payChannel is WX.
        ReqParams params = (ReqParams) pay.get().getIntent().getSerializableExtra("payParams");
        assertEquals("WX", params.payChannel);
        // For this type, pay_data is loaded into the WebView instead of being started as an
        // activity.
        assertEquals("https://pay.example/h5?o=W1", shadowOf(pay.get().webView).getLastLoadedUrl());
        android.webkit.WebViewClient client = shadowOf(pay.get().webView).getWebViewClient();
        // False leaves an https page to the WebView itself. True means the screen took over the
        // weixin: link and started an activity with that exact URI.
        assertFalse(client.shouldOverrideUrlLoading(pay.get().webView, "https://pay.example/next"));
        assertTrue(client.shouldOverrideUrlLoading(pay.get().webView, "weixin://wap/pay?p=1"));
        assertEquals("weixin://wap/pay?p=1", shadowOf(pay.get()).getNextStartedActivity().getDataString());
        pay.destroy();
    }

    @Test
    public void unsupportedPayTypeFailsWithE999() throws Exception {
        // resp_pay_type 3 matches neither of the types used above, so the screen reports FAIL with
        // E999 and finishes without opening anything.
        game.CallExternalMethod_Alipay(order("A3", "3", "x", "16"));
        ActivityController<AlipayH5Activity> pay = payScreen();
        assertEquals("FAIL,E999,不匹配的交易类型", payResult());
        assertTrue(pay.get().isFinishing());
        pay.destroy();
    }

    @Test
    public void channel19GoesToIpaynowAndOtherChannelsToAlipayOrTheLog() throws Exception {
        // On channel 19 both entry points hand the order to IpaynowPlugin.pay instead of opening
        // the pay screen. The stub logs one "pay, not paid" line per order, which gives the
        // expected count of 2.
        game.CallExternalMethod_Alipay(order("A4", "2", "x", "19"));
        game.CallExternalMethod_Wechatpay(order("W4", "2", "x", "19"));
        idle();
        assertEquals(2, count(log("Ipaynow"), "pay, not paid: {\"order_no\":\""));
        // An unknown channel such as 7 only leaves a log line, and no screen is opened.
        game.CallExternalMethod_Wechatpay(order("W5", "2", "x", "7"));
        assertTrue(log("Wechatpay").contains("不可知的平台类型：7"));
        // An argument without channelidOfMTWebService is refused and logged as an illegal order.
        game.CallExternalMethod_Alipay(URLEncoder.encode("app_id=1&biz_content=x", "UTF-8"));
        assertTrue(log("Alipay").contains("当前订单非法"));

        // PayTask refuses calls in the first 3 s after boot.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        // With channel 1 the argument goes to the Alipay SDK path. The loop waits up to 600 × 50
        // ms, about 30 s, for the failure line.
        game.CallExternalMethod_Alipay(URLEncoder.encode("app_id=1&biz_content=x&channelidOfMTWebService=1", "UTF-8"));
        for (int i = 0; i < 600 && !log("Alipay").contains("支付失败"); i++) {
            Thread.sleep(50);
            idle();
        }
        // The failure line must carry the same resultStatus number that the msp log shows,
        // whatever that number is.
        Matcher status = Pattern.compile("resultStatus=(\\d+)").matcher(log("msp"));
        assertTrue(status.find());
        assertTrue(log("Alipay").contains("支付失败：" + status.group(1)));
    }

    @Test
    public void queryFailuresReachTheGame() throws Exception {
        game.CallExternalMethod_Alipay(order("A5", "2", "alipays://platformapi/startapp?x=5", "16"));
        AlipayH5Activity pay = payScreen().get();
        // Each status is fed straight into the handler, with no server involved. FAIL maps to E999
        // and TIMEOUT to E000, each with its message. UNKNOWN keeps its message, and a SUCCESS
        // whose resp_data has no trade_status is also reported as UNKNOWN with the same message.
        // The four lines come back joined by newlines, in order.
        pay.handleTaskMessage(new TaskMessage(TaskStatus.FAIL, null, "订单不存在"));
        pay.handleTaskMessage(new TaskMessage(TaskStatus.TIMEOUT, null, "请求超时"));
        pay.handleTaskMessage(new TaskMessage(TaskStatus.UNKNOWN, null, "交易结果未知"));
        pay.handleTaskMessage(new TaskMessage(TaskStatus.SUCCESS, "{\"order_no\":\"A5\"}", "ok"));
        assertEquals("FAIL,E999,订单不存在\nFAIL,E000,请求超时\nUNKNOWN,null,交易结果未知\nUNKNOWN,null,交易结果未知",
                payResult());
        assertTrue(pay.isFinishing());
    }
}
