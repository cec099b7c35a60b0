/*
 * Connects a Unity game to several analytics and payment libraries from one activity. The game
 * calls public methods with JSON or URL-encoded order text, and the activity parses it and
 * forwards it to MobclickAgent, Tracking, AppLog/GameReportHelper, PayTask, IpaynowPlugin or
 * PayApi. Analytics libraries start only in InitAnalysisSDK, which reads keys from a packaged
 * asset and sets one flag per library; SetUmengEventEx, SetJuliangEvent and the lifecycle hooks
 * check the matching flag before calling that library. RequestPermission reads preferences opened
 * in onCreate and the state stored by OnAgreementFinish, so it runs after both, and it starts
 * analytics either at once or from the permission result callback. Payments are routed by a
 * channel id appended to the order text, and work that must leave the calling thread goes through
 * mHandler on the main looper or a new worker thread.
 */
package com.talmevan.game.sdk;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.res.AssetManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.util.Log;

import com.alipay.sdk.app.PayTask;
import com.bytedance.ads.convert.BDConvert;
import com.bytedance.applog.AppLog;
import com.bytedance.applog.IOaidObserver;
import com.bytedance.applog.InitConfig;
import com.bytedance.applog.game.GameReportHelper;
import com.bytedance.hume.readapk.HumeSDK;
import com.ipaynow.plugin.api.IpaynowPlugin;
import com.ipaynow.plugin.view.IpaynowLoading;
import com.reyun.game.sdk.Tracking;
import com.talmevan.game.CustomUnityPlayerActivity;
import com.torvovio.api.PayApi;
import com.torvovio.api.dto.ReqParams;
import com.torvovio.api.dto.RespParams;
import com.torvovio.api.listener.PayResultListener;
import com.umeng.analytics.MobclickAgent;
import com.umeng.commonsdk.UMConfigure;
import com.unity3d.player.UnityPlayer;
import com.unity3d.player.UnityPlayerActivity;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

/**
 * Implements PayResultListener so PayApi can report outcomes to onPayResult; the activity
 * registers itself as that listener just before each PayApi payment.
 */
public class SDKActivity extends UnityPlayerActivity  implements PayResultListener
{
    /**
     * Name of the Unity GameObject that sendCallback targets; only an object with this name and an
     * SDKCallback method receives the messages.
     */
    private String gameObjName = "SDKListener";
    /**
     * Starts true, so the first onResume does not start a heartbeat; onStop clears it, and
     * onResume sets it again after restarting the heartbeat.
     */
    private boolean isActive = true;
    /**
     * Seeded in onCreate from CustomApplication.IsReyunActive, so when the application already
     * started Tracking, InitAnalysisSDK skips a second init; it also gates exitGame, onResume and
     * onStop.
     */
    private boolean isReyunSDKActive = false; //是否激活了热云sdk
    /**
     * Set once by InitAnalysisSDK after AppLog.init; it guards SetJuliangEvent and the AppLog
     * lifecycle calls and keeps repeated InitAnalysisSDK calls from initializing AppLog twice.
     */
    private boolean isJuLiangInit = false; //是否激活了巨量sdk
    /**
     * Set once by InitAnalysisSDK after UMConfigure.init; it guards SetUmengEventEx, the
     * MobclickAgent lifecycle calls and the shutdown call in exitGame.
     */
    private boolean isUmengInit = false; //是否激活了友盟sdk

    /**
     * Makes OnAgreementFinish take effect only once; later calls leave m_AgreementState as first
     * set.
     */
    private boolean m_IsInit = false;
    /**
     * Holds the argument of the latest RequestPermission call.
     */
    public String PopApplyPermission = "0";
    /**
     * Message codes for mHandler: SDK_PAY_FLAG carries a PayTask result map, SDK_AUTH_FLAG an auth
     * result map, and QI_YAO_FLAG the order JSON for PayApi.
     */
    private static final int SDK_PAY_FLAG = 1;
    private static final int SDK_AUTH_FLAG = 2;
    private static final int QI_YAO_FLAG = 3;
    /**
     * Request code matched in onRequestPermissionsResult; it has the same value as SDK_PAY_FLAG,
     * but the two travel on separate paths and are never compared with each other.
     */
    private static final int MY_PERMISSIONS_READ_PHONE_STATE = 1;
    /**
     * Created in onCreate and released in onDestroy; both payment methods use it for orders on
     * channel 19.
     */
    private IpaynowPlugin mIpaynowplugin;// Ipaynow支付控件
    private IpaynowLoading mLoadingDialog;// loading框
    /**
     * Opened in onCreate; its PermissionState entry makes the permission prompt path run only once
     * while the stored value persists.
     */
    private SharedPreferences sharedPreferences;

    /**
     * Returns the channel that HumeSDK reads from the installed package, or an empty string when
     * it is null or equals the literal below, so the game sees both cases the same way.
     */
    public String GetSDKPackID(String datas){
        String channel = HumeSDK.getChannel(this);
        Log.d("htsy", "GetSDKPackID:" + channel);

        if (channel == null || channel.equals("bytedance_hume"))
            return "";

        return channel;
    }

    /**
     * Expects {"eventId": ..., "data": {...}}; every data value is sent in string form, e.g.
     * {"eventId":"lv","data":{"n":3,"ok":true}} sends the map {n="3", ok="true"}. Calls made
     * before InitAnalysisSDK started the library are dropped after a log line.
     */
    public void SetUmengEventEx(String jsonStr){
        Log.d("htsy", "SetUmengEventEx:" + jsonStr);
        if(!isUmengInit){
            Log.d("htsy", "友盟还未初始化");
            return;
        }

        try {
            JSONObject jsonObject = new JSONObject(jsonStr);
            String eventId = jsonObject.getString("eventId");
            JSONObject data = jsonObject.getJSONObject("data");
            Map<String, String> eventMap = new HashMap<String, String>();
            Iterator<String> iterator = data.keys();
            while (iterator.hasNext()) {
                String key = iterator.next();
                // toString is needed because onEvent takes a String map; a nested object or array
                // becomes its JSON text.
                String value = data.get(key).toString();
                eventMap.put(key, value);
            }
            MobclickAgent.onEvent(this, eventId, eventMap);
        }
        catch (JSONException e) {
            e.printStackTrace();
            Log.d("htsy", "友盟参数异常");
        }
    }

    /**
     * Dispatches on the func field to one Tracking call; a func value matching no branch does
     * nothing. Every field the chosen branch reads must be present.
     */
    public void SetReyunEvent(String jsonStr){
        Log.d("htsy", "SetReyunEvent:" + jsonStr);
        try {
            JSONObject jsonObject = new JSONObject(jsonStr);
            String func = jsonObject.getString("func");
            if(func.equals("setEvent")){
                String eventId = jsonObject.getString("eventId");
                JSONObject data = jsonObject.getJSONObject("data");
                // Values keep their JSON types here (Integer, Boolean, JSONObject and so on),
                // unlike SetUmengEventEx, which turns them into strings.
                Map<String, Object> eventMap = new HashMap<>();
                Iterator<String> iterator = data.keys();
                while (iterator.hasNext()) {
                    String key = iterator.next();
                    Object value = data.get(key);
                    eventMap.put(key, value);
                }
                Tracking.setEvent(eventId, eventMap);
                Log.d("htsy", "上报自定义事件：" + eventId);
            }else if(func.equals("setQuest")){
                String questId = jsonObject.getString("questId");
                String questStatusStr = jsonObject.getString("questStatus");
                String questType = jsonObject.getString("questType");
                String levelStr = jsonObject.getString("level");
                // QuestStatus.f and level 0 are the fallbacks kept when conversion throws; valueOf
                // needs the exact constant name, case included.
                Tracking.QuestStatus questStatus = Tracking.QuestStatus.f;
                int level = 0;
                try {
                    level = Integer.parseInt(levelStr);
                    questStatus = Tracking.QuestStatus.valueOf(questStatusStr);
                }
                catch (IllegalArgumentException e) {
                    e.printStackTrace();
                }

                Tracking.setQuest(questId, questStatus, questType, level);
                Log.d("htsy", "上报任务：" + questId);
            }else if(func.equals("setEconomy")){
                String itemName = jsonObject.getString("itemName");
                String itemAmountStr = jsonObject.getString("itemAmount");
                String totalPriceStr = jsonObject.getString("itemTotalPrice");
                String levelStr = jsonObject.getString("level");
                float totalPrice = 0.0f;//按需传入购买该物品包含的游戏币总金额
                int itemAmount = 1;//购买物品的数量
                int level = 0;
                // Conversion stops at the first bad number, so later fields keep their defaults:
                // an itemAmount of "x" leaves totalPrice at 0.0 and level at 0 even when those
                // strings are valid.
                try {
                    itemAmount = Integer.parseInt(itemAmountStr);
                    totalPrice = Float.parseFloat(totalPriceStr);
                    level = Integer.parseInt(levelStr);
                }
                catch (NumberFormatException e) {
                    e.printStackTrace();
                }

                Tracking.setEconomy(itemName, itemAmount, totalPrice, level);
                Log.d("htsy", "上报游戏内消费：" + itemName);
            }else if(func.equals("setPayment")){
                String transactionId = jsonObject.getString("transactionId");
                String paymentType = jsonObject.getString("paymentType");
                String currencyType = jsonObject.getString("currencyType");
                String currencyAmountStr = jsonObject.getString("currencyAmount");
                String virtualCoinAmountStr = jsonObject.getString("virtualCoinAmount");
                String iapName = jsonObject.getString("iapName");
                String levelStr = jsonObject.getString("level");
                String iapAmountStr = jsonObject.getString("iapAmount");
                float currencyAmount = 0.0f;
                float virtualCoinAmount = 0.0f;
                int level = 0;
                int iapAmount = 0;
                // Same fallback pattern: the first NumberFormatException leaves that amount and
                // every later one at 0.
                try {
                    currencyAmount = Float.parseFloat(currencyAmountStr);
                    virtualCoinAmount = Float.parseFloat(virtualCoinAmountStr);
                    level = Integer.parseInt(levelStr);
                    iapAmount = Integer.parseInt(iapAmountStr);
                }
                catch (NumberFormatException e) {
                    e.printStackTrace();
                }

                Tracking.setPayment(transactionId, paymentType, currencyType, currencyAmount, virtualCoinAmount, iapName, level, iapAmount);
                Log.d("htsy", "上报充值：" + iapName);
            }else if(func.equals("setRegisterWithAccountID")){
                String accountId = jsonObject.getString("accountId");
                String accountType = jsonObject.getString("accountType");
                String genderStr = jsonObject.getString("gender");
                String age = jsonObject.getString("age");
                String serverName = jsonObject.getString("serverName");
                String roleName = jsonObject.getString("roleName");
                // UNKNOWN is kept when gender does not match a Gender constant name exactly; age
                // goes to Tracking as the raw string.
                Tracking.Gender gender = Tracking.Gender.UNKNOWN;
                try {
                    gender = Tracking.Gender.valueOf(genderStr);
                }
                catch (IllegalArgumentException e) {
                    e.printStackTrace();
                }

                Tracking.setRegisterWithAccountID(accountId, accountType, gender, age, serverName, roleName);
                Log.d("htsy", "上报注册事件：" + accountId);
            }else if(func.equals("setLoginWithAccountID")) {
                String accountId = jsonObject.getString("accountId");
                String levelStr = jsonObject.getString("level");
                String genderStr = jsonObject.getString("gender");
                String serverName = jsonObject.getString("serverName");
                String roleName = jsonObject.getString("roleName");
                String age = jsonObject.getString("age");
                int level = 0;
                // level 0 and UNKNOWN are the fallbacks; the catch below also covers
                // NumberFormatException, so a bad level leaves gender at UNKNOWN because parseInt
                // runs first.
                Tracking.Gender gender = Tracking.Gender.UNKNOWN;
                try {
                    level = Integer.parseInt(levelStr);
                    gender = Tracking.Gender.valueOf(genderStr);
                }
                catch (IllegalArgumentException e) {
                    e.printStackTrace();
                }

                Tracking.setLoginWithAccountID(accountId, level, serverName, roleName, gender, age);
                Log.d("htsy", "上报登录事件：" + accountId);
            }

        }
        catch (JSONException e) {
            e.printStackTrace();
            Log.d("htsy", "热云参数异常");
        }
    }

    /**
     * Expects a func field and the fields its branch reads; calls made before AppLog is
     * initialized are dropped after a log line.
     */
    public void SetJuliangEvent(String jsonStr){
        Log.d("htsy", "SetJuliangEvent:" + jsonStr);

        if(!isJuLiangInit){
            Log.d("htsy", "巨量SDK还未初始化");
            return;
        }

        try {
            JSONObject jsonObject = new JSONObject(jsonStr);
            String func = jsonObject.getString("func");
            // onEventV3 and onEventRegister are tested in separate if statements, and from
            // onEventPurchase on the tests form one else-if chain; func has a single value, so one
            // branch runs at most.
            if(func.equals("onEventV3")){
                String eventId = jsonObject.getString("eventId");
                JSONObject data = jsonObject.getJSONObject("data");
                // The data object is passed through unchanged as the event parameters.
                AppLog.onEventV3(eventId, data);
                Log.d("htsy", "巨量上报自定义事件：" + eventId);
            }
            if(func.equals("onEventRegister")){
                String registerType = jsonObject.getString("registerType");
                // The registration is always reported as successful.
                GameReportHelper.onEventRegister(registerType,true);
                Log.d("htsy", "巨量上报注册：" + registerType);
            }
            if(func.equals("onEventPurchase")){
                String itemType = jsonObject.getString("itemType");
                String item = jsonObject.getString("item");
                String itemID = jsonObject.getString("itemID");
                String itemNumberStr = jsonObject.getString("itemNumber");
                String payType = jsonObject.getString("payType");
                String currencyType = jsonObject.getString("currencyType");
                // Only the text "1" counts as success; a JSON number 1 also reads as "1", while
                // "true" or "0" gives false.
                boolean isSuccess = jsonObject.getString("success").equals("1");
                String currencyNumStr = jsonObject.getString("currencyNum");
                int itemNumber = 1;
                int currencyNum = 0;
                // itemNumber falls back to 1 and currencyNum to 0; a bad itemNumber also leaves
                // currencyNum at 0 because parsing stops there.
                try {
                    itemNumber = Integer.parseInt(itemNumberStr);
                    currencyNum = Integer.parseInt(currencyNumStr);
                }
                catch (NumberFormatException e) {
                    e.printStackTrace();
                }
                Log.d("htsy", "巨量上报购买物品：" + item + " 金额: " + currencyNum);
                //上报购买物品的行为
                GameReportHelper.onEventPurchase(itemType, item, itemID, itemNumber, payType, currencyType, isSuccess, currencyNum);
            }else if(func.equals("levelUp")){
                String level = jsonObject.getString("level");
                GameReportHelper.onEventUpdateLevel(Integer.parseInt(level));
                Log.d("htsy", "巨量上报升级：" + level);
            }else if(func.equals("gameInitInfo")){
                String name = jsonObject.getString("name");
                // Uses the name field as AppLog's user unique id.
                AppLog.setUserUniqueID(name);
                Log.d("htsy", "巨量上报初始化：" + name);
            }
        }
        catch (JSONException e) {
            e.printStackTrace();
            Log.d("htsy", "巨量参数异常");
        }
    }

    /**
     * On the first call (stored PermissionState "0") it asks for phone and storage permissions
     * only when the agreement state is "1" and permissionStr is "1"; every other case starts the
     * analytics libraries at once. When the prompt is shown because the permission is not yet
     * granted, starting waits for onRequestPermissionsResult.
     */
    public void RequestPermission(String permissionStr){
        PopApplyPermission = permissionStr;
        String permissionState = sharedPreferences.getString("PermissionState", "0");
        if(permissionState.equals("0")){
            if(m_AgreementState.equals("1")){
                if(permissionStr.equals("1")){
                    String[] permissions = {
                            Manifest.permission.READ_PHONE_STATE,
                            Manifest.permission.WRITE_EXTERNAL_STORAGE,
                            Manifest.permission.READ_EXTERNAL_STORAGE};
                    // true means the first permission was already granted and no request was made,
                    // so no callback will arrive and initialization must happen here.
                    if(requestPermission(permissions, MY_PERMISSIONS_READ_PHONE_STATE)){
                        InitAnalysisSDK();
                    }
                }else{
                    InitAnalysisSDK();
                }
            }else{
                InitAnalysisSDK();
            }

            // Marked done whether or not the prompt appeared, so later calls go straight to
            // InitAnalysisSDK; apply writes the value asynchronously.
            SharedPreferences.Editor editor = sharedPreferences.edit();
            editor.putString("PermissionState", "1");
            editor.apply();
        }else{
            InitAnalysisSDK();
        }
    }

    private String m_AgreementState;
    /**
     * Only the first call is stored; RequestPermission compares the stored value with "1".
     */
    public void OnAgreementFinish(String state){
        if(m_IsInit)
            return;

        m_IsInit = true;
        m_AgreementState = state;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The payment plugin and preferences are set up here because RequestPermission, both
        // payment methods and onDestroy use them.
        super.onCreate(savedInstanceState);

        isReyunSDKActive = CustomApplication.IsReyunActive;
        mIpaynowplugin = IpaynowPlugin.getInstance().init(this);
        sharedPreferences = getSharedPreferences("PermissionSharedPreferences", Activity.MODE_PRIVATE);
    }

    /**
     * Checks only permission[0]; when it is granted it returns true without asking for the rest.
     * Otherwise it requests the whole array and returns false, and the answer arrives in
     * onRequestPermissionsResult under code. Both rationale branches make the same request, and an
     * empty array returns true.
     */
    private boolean requestPermission(String[] permission, int code){
        Log.i("htsy", "requestPermission");
        if(permission.length <= 0){
            return true;
        }

        int result = ContextCompat.checkSelfPermission(this, permission[0]);
        if(result != PackageManager.PERMISSION_GRANTED){
            Log.i("htsy", "checkSelfPermission");
            if(ActivityCompat.shouldShowRequestPermissionRationale(this, permission[0])){
                Log.i("htsy", "shouldShowRequestPermissionRationale");
                ActivityCompat.requestPermissions(this, permission, code);
            }else{
                Log.i("htsy", "requestPermissions");
                ActivityCompat.requestPermissions(this, permission, code);
            }
        }else{
            return true;
        }
        return false;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           String[] permissions,
                                           int[] grantResults) {
        // Initialization runs whether the permission was granted or denied; only the log differs,
        // and an empty grantResults takes the denied branch.
        switch (requestCode){
            case MY_PERMISSIONS_READ_PHONE_STATE:
                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    Log.i("htsy", "onRequestPermissionsResult granted");
                    InitAnalysisSDK();
                } else {
                    InitAnalysisSDK();
                    Log.i("htsy", "onRequestPermissionsResult denied");
                }
                break;

            default:
                break;
        }
    }

    /**
     * Reads an asset as text with lines joined without separators, so a two-line file of "{" and
     * "}" becomes "{}". On any read error it logs and returns what was read so far, possibly an
     * empty string.
     */
    public String getJson(String fileName) {
        StringBuilder stringBuilder = new StringBuilder();
        AssetManager assetManager = getAssets();
        try (BufferedReader bf = new BufferedReader(new InputStreamReader(assetManager.open(fileName)))) { //jsonPath: Config/Setting/PackageInfo.json
            String line;
            while ((line = bf.readLine()) != null) {
                stringBuilder.append(line);
            }
        } catch (Exception e) {
            Log.i("htsy", "getJson error: ");
            e.printStackTrace();
        }
        return stringBuilder.toString();
    }

    /**
     * Starts each of three libraries whose key in the packaged config is non-empty and which is
     * not yet started, so repeated calls start nothing twice. The steps run in order, so an
     * exception at any step, such as bad JSON or a missing key, skips every later library while
     * earlier ones stay started.
     */
    public void InitAnalysisSDK()
    {
        try {
            String jsonStr = getJson("Config/Setting/PackageInfo.json");
            Log.d("htsy", "InitAnalysisSDK: jsonStr: " + jsonStr);
            // The cast expects the file to hold a JSON object; anything else throws and is caught
            // below.
            JSONObject jsonObject = (JSONObject)new JSONTokener(jsonStr).nextValue();

            String appKey = jsonObject.getString("umKey");
            String channel = jsonObject.getString("umChannel");
            if(!isUmengInit && appKey != null && !appKey.equals("")) {
                Log.d("htsy", "InitUmeng: appKey: " + appKey + "  channel: " + channel);
                UMConfigure.init(this, appKey, channel, UMConfigure.DEVICE_TYPE_PHONE, "");
                UMConfigure.setProcessEvent(true);//支持多进程打点
                isUmengInit = true;
            }

            appKey = jsonObject.getString("reyunKey");
            channel = jsonObject.getString("reyunChannel");
            // Skipped when the application had already started Tracking before this activity, as
            // copied in onCreate.
            if(!isReyunSDKActive && appKey != null && !appKey.equals("")) {
                isReyunSDKActive = true;
                Tracking.initWithKeyAndChannelId(getApplication(), appKey, channel);
                Log.d("htsy", "InitReyun: appKey: " + appKey + "  channel: " + channel);
            }

            //巨量SDK的初始化，还需要转化监测的接入和设置，获取oaid
            appKey = jsonObject.getString("byteDanceAppId");
            String byteDanceChannel = jsonObject.getString("byteDanceAppChannel");
            String byteDanceAppName = jsonObject.getString("byteDanceAppName");
            if(!isJuLiangInit && appKey != null && !appKey.equals("")) {
                Log.d("htsy", "InitJuliang: appKey: " + appKey + "  channel: " + byteDanceChannel);
                final InitConfig config = new InitConfig(appKey, byteDanceChannel);
                config.setUriConfig(0);
                config.setAppName(byteDanceAppName);
                config.setLogger((msg, t) -> Log.d("巨量日志：", msg, t));
                config.setEnablePlay(true);
                config.setAbEnable(true);
                config.setAutoStart(true);

                // The observer only logs the OAID once AppLog reports it.
                final IOaidObserver oaidObserver = oaid -> Log.i("htsy", "巨量获取到的oaid：" + oaid.id);
                AppLog.setOaidObserver(oaidObserver);

                //转化监测代码
                BDConvert.getInstance().init(getApplicationContext(), AppLog.getInstance());

                // AppLog.init runs last, after the observer and the conversion tracker are
                // registered, and receives this activity as its third argument.
                AppLog.init(this.getApplicationContext(), config, this);
                isJuLiangInit = true;
            }
        }
        catch (Exception e) {
            e.printStackTrace();
        }
    }

    //删除双引号
    private String removeBrackets(String string, boolean isWithBrackets) {
        // Strips one leading and one trailing double quote: "\"abc\"" becomes "abc", "\"abc"
        // becomes "abc" and "a\"b" is unchanged; an empty string or a false flag returns the input
        // as is.
        if (!isWithBrackets || string.isEmpty()) {
            return string;
        }
        if (string.startsWith("\"")) {
            string = string.replaceFirst("\"", "");
        }
        if (string.endsWith("\"")) {
            string = string.substring(0, string.length() - 1);
        }
        return string;
    }

    /**
     * Drops the first start.length() characters without checking the prefix, e.g.
     * getValue("auth_code=", "auth_code=A1") gives "A1"; the caller tests startsWith first.
     */
    private String getValue(String start, String str) {
        return str.substring(start.length());
    }

    public void InitUmengConfig(String jsonStr){
    }

    @Override
    protected void onDestroy() {
        // Releases the payment plugin that onCreate created, after the normal destroy steps.
        super.onDestroy();
        if (null != mIpaynowplugin) {
            mIpaynowplugin.onActivityDestroy();
        }
    }

    /**
     * @param orderString 支付宝支付参数
     * 调用支付
     */
    public void CallExternalMethod_Alipay(String orderString){
        // Expects URL-encoded order text ending in "&channelidOfMTWebService=<id>"; id 16 goes to
        // qiyaoPay with "ALI", id 19 to the Ipaynow plugin on the UI thread, and any other id to
        // PayTask on a new thread.
        Log.i("Alipay", "调用Java支付宝程序");
        try {

            Runnable payRunnable;

            //解码
            String orderInfo = java.net.URLDecoder.decode(orderString, "UTF-8");
            // Example: "a=1&b=2&channelidOfMTWebService=19" splits into "a=1&b=2" and "19". Text
            // with no marker, with the marker twice, or with nothing after it (split drops
            // trailing empty strings) does not give two parts and is rejected.
            String[] orderData = orderInfo.split("&channelidOfMTWebService=");

            if(orderData.length != 2){
                Log.i("Alipay", "当前订单非法，orderInfo ： " + orderInfo);
                return;
            }

            final String postOrderInfo = orderData[0];
            String channelidOfMTWebService = orderData[1];

            // For id 16 the first part must be JSON object text, since qiyaoPay parses it.
            if(channelidOfMTWebService.equals("16")){
                qiyaoPay(postOrderInfo, "ALI");
            }else if(channelidOfMTWebService.equals("19")){
                // The plugin call is posted to the UI thread, so this method returns before the
                // payment screen starts.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        mIpaynowplugin.pay(postOrderInfo);
                    }
                });
            } else{
                payRunnable = new Runnable() {

                    @Override
                    public void run() {
                        // PayTask gets CustomUnityPlayerActivity.GetMainActivity() as its
                        // activity, not this instance.
                        PayTask alipay = new PayTask(CustomUnityPlayerActivity.GetMainActivity());
                        // payV2 runs on this worker thread; the result map goes to mHandler, which
                        // reads it on the main looper.
                        Map<String, String> result = alipay.payV2(postOrderInfo, true);
                        Log.i("msp", result.toString());

                        Message msg = new Message();
                        msg.what = SDK_PAY_FLAG;
                        msg.obj = result;
                        mHandler.sendMessage(msg);
                    }
                };
                Thread payThread = new Thread(payRunnable);
                payThread.start();
            }
        }catch (Exception e) {
            Log.i("Alipay", e.toString());
        }
    }

    public void CallExternalMethod_Wechatpay(String orderString){
        // Uses the same decoding and channel split as CallExternalMethod_Alipay, but id 16 passes
        // "WX" and any id other than 16 or 19 is only logged.
        Log.i("Wechatpay", "调用Java微信程序");

        try {
            //解码
            String orderInfo = java.net.URLDecoder.decode(orderString, "UTF-8");
            String[] orderData = orderInfo.split("&channelidOfMTWebService=");

            if(orderData.length != 2){
                Log.i("Wechatpay", "当前订单非法，orderInfo ： " + orderInfo);
                return;
            }

            final String postOrderInfo = orderData[0];
            String channelidOfMTWebService = orderData[1];

            if(channelidOfMTWebService.equals("16")){
                qiyaoPay(postOrderInfo, "WX");
            }else if(channelidOfMTWebService.equals("19")){
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        mIpaynowplugin.pay(postOrderInfo);
                    }
                });
            } else{
                Log.i("Wechatpay", "调起支付失败！不可知的平台类型：" + channelidOfMTWebService);
            }
        }catch (Exception e) {
            Log.i("Wechatpay", e.toString());
        }
    }

    /**
     * Bound to the main looper, so each case runs on the UI thread whichever thread sent the
     * message.
     */
    @SuppressLint("HandlerLeak")
    private Handler mHandler = new Handler(Looper.getMainLooper()) {
        @Override
        @SuppressWarnings("unused")
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case SDK_PAY_FLAG: {
                    @SuppressWarnings("unchecked")
                    Map<String, String> result = (Map<String, String>) msg.obj;
                    // Both start empty, so a map without resultStatus compares unequal to "9000"
                    // and is logged as a failure.
                    String resultStatus = "";
                    String resultInfo = "";
                    for (String key : result.keySet()) {
                        if (key.equals("resultStatus")) {
                            resultStatus = result.get(key);
                        } else if (key.equals("result")) {
                            resultInfo = result.get(key);
                        }
                    }
                    // 判断resultStatus 为9000则代表支付成功
                    if (resultStatus.equals("9000")) {
                        Log.i("Alipay", "支付成功");
                    } else {
                        Log.i("Alipay", "支付失败：" + resultStatus);
                    }
                    break;
                }
                case SDK_AUTH_FLAG: {
                    @SuppressWarnings("unchecked")
                    Map<String, String> result = (Map<String, String>) msg.obj;
                    String resultStatus = "";
                    String resultInfo = "";
                    for (String key : result.keySet()) {
                        if (key.equals("resultStatus")) {
                            resultStatus = result.get(key);
                        } else if(key.equals("result")){
                            resultInfo = result.get(key);
                        }
                    }
                    String resultCode = "";
                    String authCode = "";

                    // The result text is split on "&" into key=value items; e.g.
                    // result_code="200"&auth_code="A1" yields resultCode "200" and authCode "A1"
                    // once the quotes are removed.
                    String[] array = resultInfo.split("&");
                    for (String item : array) {
                        if (item.startsWith("auth_code")) {
                            authCode = getValue("auth_code=", item);
                            authCode = removeBrackets(authCode, true);
                        } else if (item.startsWith("result_code")) {
                            resultCode = getValue("result_code=", item);
                            resultCode = removeBrackets(resultCode, true);
                        }
                    }

                    // 判断resultStatus 为“9000”且result_code
                    // 为“200”则代表授权成功
                    if (resultStatus.equals("9000") && resultCode.equals("200")) {
                        Log.i("Alipay", "授权成功：" + authCode);
                    } else {
                        // 其他状态值则为授权失败
                        Log.i("Alipay", "授权失败：" + authCode);
                    }
                    break;
                }
                case QI_YAO_FLAG: {
                    try {
                        Log.i("qiyaoPay", "开始QI_YAO_FLAG");
                        // msg.obj is the JSONObject that qiyaoPay built; a missing field throws
                        // and is caught below, so no payment starts.
                        JSONObject jsonObj = (JSONObject) msg.obj;
                        String payChannel = jsonObj.getString("payChannel");
                        String orderNo = jsonObj.getString("order_no");
                        String payData = jsonObj.getString("pay_data");
                        String payType = jsonObj.getString("resp_pay_type");
                        ReqParams reqParams = new ReqParams();
                        reqParams.payData = payData;
                        reqParams.payType = payType;
                        reqParams.orderNo = orderNo;
                        reqParams.payChannel = payChannel;

                        // The listener is set before toPay so the result arrives at onPayResult.
                        PayApi.getInstance().setPayResultListener(SDKActivity.this);

                        PayApi.getInstance().toPay(reqParams);
                        Log.i("qiyaoPay", "调用QI_YAO_FLAG");
                    }
                    catch (Exception except){
                        Log.i("qiyaoPay", except.toString());
                    }
                    break;
                }
                default:
                    break;
            }
        };
    };

    /**
     * qiyaoPay 乾颐盾支付
     * @param orderInfo 支付参数
     * payChannel：支付渠道
     */
    public void qiyaoPay(String orderInfo, String payChannel) {
        // Parses the order JSON, adds payChannel ("ALI" or "WX" from the callers) and hands it to
        // mHandler, so PayApi runs on the main looper. Text that is not a JSON object makes the
        // parser or the cast throw, and the error is only logged.
        try {
            //解析
            JSONObject jsonObj = (JSONObject) new JSONTokener(orderInfo).nextValue();
            jsonObj.put("payChannel", payChannel);//增加支付渠道放入参数中

            Message msg = mHandler.obtainMessage(QI_YAO_FLAG);
            msg.obj = jsonObj;
            msg.sendToTarget();
            Log.i("qiyaoPay",orderInfo);
            Log.i("qiyaoPay","开始调用支付");
        } catch (Exception except) {
            Log.i("qiyaoPay", except.toString());
        }
    }

    @Override
    public void onPayResult(RespParams params) {
        // Only logs the outcome; nothing reaches the game from here.
        Log.d("支付结果回调", params.payStatus + "," + params.errorCode + "," + params.errorMsg);
    }

    @Override
    public void finish() {
        // After the normal finish the libraries are shut down and System.exit ends the whole
        // process.
        super.finish();
        exitGame();
        System.exit(0);
    }

    /**
     * Shuts down only the libraries whose flags show they were started.
     */
    private void exitGame(){
        if(isUmengInit){
            MobclickAgent.onKillProcess(this);
        }
        //退出SDK
        if (isReyunSDKActive){
            Tracking.exitSdk();
        }
    }

    /**
     * Sends "functionName:param" to SDKCallback on gameObjName; a null param becomes empty, e.g.
     * ("pay", null) sends "pay:".
     */
    public void sendCallback(String functionName, String param){
        if(param == null)
            param = "";
        UnityPlayer.UnitySendMessage(gameObjName, "SDKCallback", functionName+":"+param);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Each library is told about the resume only when its flag shows it started; a library
        // started later by InitAnalysisSDK misses the resumes that came before.
        if(isUmengInit){
            MobclickAgent.onResume(this);
        }
        // Restarts the Tracking heartbeat only after onStop cleared isActive.
        if (isReyunSDKActive && !isActive){
            //开启心跳
            Tracking.startHeartBeat(this);
            isActive = true;
        }
        if(isJuLiangInit){
            AppLog.onResume(this);
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Pauses are forwarded under the same flags as resumes, so each library sees matching
        // calls once started.
        if(isUmengInit){
            MobclickAgent.onPause(this);
        }
        if(isJuLiangInit){
            AppLog.onPause(this);
        }
    }

    @Override
    protected void onStop() {
        // Clears isActive only when Tracking.isAppOnForeground returns false, so the next onResume
        // restarts the heartbeat.
        super.onStop();
        if (isReyunSDKActive){
            if (!Tracking.isAppOnForeground()){
                isActive = false;
            }
        }
    }
}
