/*
 * Makes one blocking form POST to the pay server and turns the JSON answer into a TaskMessage.
 * Subclasses choose the endpoint through path(), which is appended to serverUrl. execute sends
 * params[0] as order_no and maps the outcome to SUCCESS, FAIL, TIMEOUT or UNKNOWN. Because it
 * blocks, TaskRunner runs it off the main thread.
 */
package com.torvovio.mixin.request;

import com.torvovio.core.task.TaskMessage;
import com.torvovio.core.task.TaskMessage.TaskStatus;
import com.torvovio.utils.log.LogUtil;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.net.URLEncoder;

/**
 * Posts the order number to the pay server and reads its answer: a JSON with resp_code, resp_msg
 * and resp_data.
 */
public abstract class Request {
    /** The pay server's address, from the system property torvovio.server; this machine by default. */
    public static String serverUrl = System.getProperty("torvovio.server", "http://localhost:8765/");
    public static final String SUCCESS_CODE = "0000";
    /**
     * The same value is used for both the connect and the read timeout, 15000 ms each, so one call
     * can wait about 30 s in all.
     */
    public static int timeoutMillis = 15000;

    protected abstract String path();

    /**
     * params[0] must be the order number. An empty array throws ArrayIndexOutOfBoundsException,
     * which none of the catches below handle.
     */
    public TaskMessage execute(String... params) {
        HttpURLConnection conn = null;
        try {
            // serverUrl must end with a slash, as the default does, so that path() joins as its
            // own segment.
            conn = (HttpURLConnection) new URL(serverUrl + path()).openConnection();
            conn.setConnectTimeout(timeoutMillis);
            conn.setReadTimeout(timeoutMillis);
            conn.setRequestMethod("POST");
            conn.setDoOutput(true);
            conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
            OutputStream out = conn.getOutputStream();
            out.write(("order_no=" + URLEncoder.encode(params[0], "UTF-8")).getBytes("UTF-8"));
            out.close();
            StringBuilder body = new StringBuilder();
            BufferedReader reader = new BufferedReader(new InputStreamReader(conn.getInputStream(), "UTF-8"));
            String line;
            while ((line = reader.readLine()) != null) {
                body.append(line);
            }
            reader.close();
            JSONObject answer = new JSONObject(body.toString());
            // optString gives an empty string for a missing key, so an answer without resp_code is
            // treated as a FAIL.
            if (SUCCESS_CODE.equals(answer.optString("resp_code"))) {
                return new TaskMessage(TaskStatus.SUCCESS, answer.optString("resp_data"), answer.optString("resp_msg"));
            }
            return new TaskMessage(TaskStatus.FAIL, null, answer.optString("resp_msg"));
        } catch (SocketTimeoutException e) {
            return new TaskMessage(TaskStatus.TIMEOUT, null, "请求超时");
        } catch (IOException | JSONException e) {
            LogUtil.error(e);
            return new TaskMessage(TaskStatus.UNKNOWN, null, "交易结果未知");
        } finally {
            if (conn != null) {
                conn.disconnect();
            }
        }
    }
}
