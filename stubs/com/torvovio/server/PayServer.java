package com.torvovio.server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.torvovio.core.enums.ServerTradeStatus;
import com.torvovio.mixin.request.Request;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Stand-in for the pay server that com.torvovio queries, a billing service, on loopback. It
 * answers every order with a trade that is not paid; only a test's own call to markPaid makes
 * an order paid. A post without order_no is refused.
 * Start: java -cp target/classes com.torvovio.server.PayServer [port, 8765 by default]
 */
public class PayServer {
    public static final String NOT_PAID = "WAIT_BUYER_PAY";

    private final HttpServer server;
    private final Set<String> paidOrders = ConcurrentHashMap.newKeySet();

    public PayServer(int port) throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/", this::answer);
        server.start();
    }

    public int getPort() {
        return server.getAddress().getPort();
    }

    public void markPaid(String orderNo) {
        paidOrders.add(orderNo);
    }

    public void stop() {
        server.stop(0);
    }

    private void answer(HttpExchange exchange) throws IOException {
        String form = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
        String orderNo = null;
        for (String pair : form.split("&")) {
            if (pair.startsWith("order_no=")) {
                orderNo = URLDecoder.decode(pair.substring("order_no=".length()), StandardCharsets.UTF_8);
            }
        }
        String json;
        if (orderNo == null || orderNo.isEmpty()) {
            json = "{\"resp_code\":\"1001\",\"resp_msg\":\"order_no is missing\"}";
        } else {
            String status = paidOrders.contains(orderNo) ? ServerTradeStatus.SUCCESS.getCode() : NOT_PAID;
            json = "{\"resp_code\":\"" + Request.SUCCESS_CODE + "\",\"resp_msg\":\"ok\",\"resp_data\":"
                    + "{\"order_no\":\"" + orderNo.replace("\"", "") + "\",\"trade_status\":\"" + status + "\"}}";
        }
        byte[] body = json.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json");
        exchange.sendResponseHeaders(200, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    public static void main(String[] args) throws IOException {
        PayServer payServer = new PayServer(args.length > 0 ? Integer.parseInt(args[0]) : 8765);
        System.out.println("pay server on http://localhost:" + payServer.getPort() + "/");
    }
}
