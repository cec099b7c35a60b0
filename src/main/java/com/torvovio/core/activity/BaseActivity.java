/*
 * Base class for the payment activities: it records each one in a shared map, runs its parameter
 * parsing and view building, and removes transition animations. It also starts background requests
 * whose results return through the TaskCallback interface. Subclasses call register after
 * super.onCreate. finishAll closes every registered activity and empties the map.
 */
package com.torvovio.core.activity;

import android.app.Activity;
import android.content.pm.ActivityInfo;
import android.os.Build;
import android.os.Bundle;

import com.torvovio.api.enums.ErrorCode;
import com.torvovio.core.enums.FunctionType;
import com.torvovio.mixin.callback.TaskCallback;
import com.torvovio.mixin.pay.PayResultDispatcher;
import com.torvovio.mixin.request.OrderRequest;
import com.torvovio.mixin.request.QueryResultRequest;
import com.torvovio.mixin.request.Request;
import com.torvovio.mixin.task.TaskRunner;
import com.torvovio.mixin.util.ActivityUtil;
import com.torvovio.utils.log.LogUtil;

import java.lang.reflect.Field;
import java.util.HashMap;
import java.util.Map;

/**
 * 重写 {@link Activity#finish()}，在 {@link BaseActivity#onCreate} 和 {@link BaseActivity#finish()}
 * 中使用透明的 no_anim 图片去掉过渡动画
 */
public abstract class BaseActivity extends Activity implements TaskCallback {

    public abstract void parseParams();

    public abstract void initViews();

    /**
     * Keyed by class, so it holds at most one instance per activity type. Registering another
     * instance of the same class replaces the earlier one.
     */
    public static HashMap<Class<? extends BaseActivity>, BaseActivity> activityStack = new HashMap<Class<? extends BaseActivity>, BaseActivity>(
            3);

    /**
     * 执行业务请求
     *
     * @param functionType
     * @param params
     */
    public void executeTask(FunctionType functionType, String... params) {
        // With no type or no parameters, the payment fails with E999, all activities close and no
        // request starts.
        if (functionType == null || params.length == 0) {
            LogUtil.debug("任务参数为空！params：" + params);
            PayResultDispatcher.instance.callback.onFail(ErrorCode.E999, "SDK任务参数为空，请联系SDK开发者");
            this.finishAll();
            return;
        }

        Request task = null;
        switch (functionType) {
            case ORDER:
                task = new OrderRequest();
                break;
            case QUERY_RESULT:
                task = new QueryResultRequest();
                break;
            default:
                LogUtil.error("未知功能");
                break;
        }
        // This activity is passed as the TaskCallback, so the runner's outcome arrives in its
        // handleTaskMessage.
        TaskRunner asyncTask = new TaskRunner(task, this);
        asyncTask.execute(params);

    }

    @Override
    public void finish() {
        super.finish();// 结束动画，带有过渡动画
        // The no_anim drawable is looked up by name. getIdentifier returns 0 when no such drawable
        // exists, and a zero resource means no animation, so either way the transition is
        // suppressed.
        int resId = this.getResources().getIdentifier("no_anim", "drawable", this.getPackageName());
        this.overridePendingTransition(resId, resId);// 去掉过渡动画
    }

    public void finishAll() {
        // Every registered activity is finished first, and only then is the map emptied.
        for (Map.Entry<Class<? extends BaseActivity>, BaseActivity> entry : activityStack.entrySet()) {
            LogUtil.debug("结束Activity：" + entry.getValue().getLocalClassName());
            entry.getValue().finish();
        }
        activityStack.clear();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // 修复Android O版本透明主题Activity固定屏幕方向导致的崩溃
        if (Build.VERSION.SDK_INT == Build.VERSION_CODES.O && ActivityUtil.isTranslucentOrFloating(this)) {// 仅修复8.0版本(APILevel 26);
            // result only feeds the log line below.
            boolean result = false;
            try {
                Field field = Activity.class.getDeclaredField("mActivityInfo");
                field.setAccessible(true);
                ActivityInfo activityInfo = (ActivityInfo) field.get(this);
                // Set before super.onCreate so the orientation check made there no longer sees a
                // fixed orientation. If reflection fails, this is only logged.
                activityInfo.screenOrientation = ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED;// 设置为不固定
                field.setAccessible(false);

                result = true;
            } catch (Exception e) {
                e.printStackTrace();
                result = false;
            }

            LogUtil.info("pay:onCreate fixOrientation when Oreo, result = " + result);
        }

        // Applied before super.onCreate, matching finish(), so the activity opens with no visible
        // transition.
        int resId = this.getResources().getIdentifier("no_anim", "drawable", this.getPackageName());
        this.overridePendingTransition(resId, resId);// 去掉过渡动画

        super.onCreate(savedInstanceState);
    }

    @Override
    public void onDestroy() {
        LogUtil.debug(this.getClass().getSimpleName() + "执行 onDestroy");
        // The entry is removed only if it still points to this instance, so destroying an older
        // instance does not drop a newer one of the same class.
        if (activityStack.get(this.getClass()) == this) activityStack.remove(this.getClass());
        super.onDestroy();
    }

    @Override
    public void onResume() {
        super.onResume();
        LogUtil.debug(this.getClass().getSimpleName() + "执行 onResume");
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onStop() {
        LogUtil.debug(this.getClass().getSimpleName() + "执行 onStop");
        super.onStop();
    }

    public void register() {
        // Order matters: parameters are parsed before initViews reads them.
        activityStack.put(this.getClass(), this);// 存入栈
        this.parseParams();// 解析参数
        this.initViews();// 构建界面
    }

}
