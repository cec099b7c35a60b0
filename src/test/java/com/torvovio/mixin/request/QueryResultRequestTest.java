/*
 * Checks how QueryResultRequest.execute turns answers from the pay server into TaskMessages. A
 * normal reply gives SUCCESS with the reply's resp_data, a refusal gives FAIL with the server's
 * message, a stopped server gives UNKNOWN and a listener that never replies gives TIMEOUT. Both
 * tests change the static Request.serverUrl, and the second also changes Request.timeoutMillis.
 */
package com.torvovio.mixin.request;

import com.torvovio.core.task.TaskMessage;
import com.torvovio.core.task.TaskMessage.TaskStatus;
import com.torvovio.server.PayServer;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.net.InetAddress;
import java.net.ServerSocket;

import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
public class QueryResultRequestTest {

    @Test
    public void theServersAnswersBecomeTaskMessages() throws Exception {
        PayServer server = new PayServer(0);
        try {
            Request.serverUrl = "http://localhost:" + server.getPort() + "/";
            TaskMessage unpaid = new QueryResultRequest().execute("Q1");
            assertEquals(TaskStatus.SUCCESS, unpaid.taskStatus);
            assertEquals(PayServer.NOT_PAID, new JSONObject(unpaid.resp_data).getString("trade_status"));
            // An empty order number makes PayServer answer resp_code 1001, and its resp_msg
            // becomes the message of the FAIL.
            TaskMessage refused = new QueryResultRequest().execute("");
            assertEquals(TaskStatus.FAIL, refused.taskStatus);
            assertEquals("order_no is missing", refused.resp_msg);
        } finally {
            server.stop();
        }
        // serverUrl still points at the stopped server's port, so the connection fails and the
        // result is UNKNOWN instead of TIMEOUT.
        assertEquals(TaskStatus.UNKNOWN, new QueryResultRequest().execute("Q1").taskStatus);
    }

    @Test
    public void aServerThatDoesNotAnswerTimesOut() throws Exception {
        // The socket is bound with a backlog of 1 but never accepted or answered, so a client can
        // connect and then waits for a reply that never comes. That wait is what runs into the 300
        // ms timeout.
        try (ServerSocket silent = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
            Request.serverUrl = "http://localhost:" + silent.getLocalPort() + "/";
            Request.timeoutMillis = 300;
            assertEquals(TaskStatus.TIMEOUT, new QueryResultRequest().execute("Q1").taskStatus);
        } finally {
            // timeoutMillis is static, so it is set back to 15000 to keep later tests from running
            // with 300 ms.
            Request.timeoutMillis = 15000;
        }
    }
}
