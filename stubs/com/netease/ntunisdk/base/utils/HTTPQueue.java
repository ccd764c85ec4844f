/*
 * Stand-in for the UniSDK core's HTTP queue (the host program), not this project's code. Each named
 * queue sends its items one after another on its own worker thread, never on the caller's, with
 * HttpURLConnection, and hands the reply body to the item's callback.
 */
package com.netease.ntunisdk.base.utils;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class HTTPQueue {
    private static final Map<String, HTTPQueue> queues = new HashMap<>();

    private final ExecutorService worker = Executors.newSingleThreadExecutor();

    public static class QueueItem {
        public String method = "GET";
        public String url;
        public String transParam;
        public boolean bSync;
        public int leftRetry;
        public HTTPCallback callback;
        private String body;
        private Map<String, String> headers = new HashMap<>();

        public void setBody(String body) {
            this.body = body;
        }

        public void setHeaders(Map<String, String> headers) {
            this.headers = headers;
        }
    }

    public static QueueItem NewQueueItem() {
        return new QueueItem();
    }

    public static synchronized HTTPQueue getInstance(String name) {
        HTTPQueue queue = queues.get(name);
        if (queue == null) {
            queue = new HTTPQueue();
            queues.put(name, queue);
        }
        return queue;
    }

    public void addItem(final QueueItem item) {
        worker.execute(new Runnable() {
            @Override
            public void run() {
                boolean again = item.callback.processResult(send(item), item.transParam);
                if (again && item.leftRetry > 0) {
                    item.leftRetry--;
                    addItem(item);
                }
            }
        });
    }

    private static String send(QueueItem item) {
        HttpURLConnection conn = null;
        try {
            conn = (HttpURLConnection) new URL(item.url).openConnection();
            conn.setRequestMethod(item.method);
            conn.setConnectTimeout(10000);
            conn.setReadTimeout(10000);
            for (Map.Entry<String, String> header : item.headers.entrySet()) {
                conn.setRequestProperty(header.getKey(), header.getValue());
            }
            if (item.body != null) {
                conn.setDoOutput(true);
                conn.setRequestProperty("Content-Type", "application/json");
                try (OutputStream out = conn.getOutputStream()) {
                    out.write(item.body.getBytes(StandardCharsets.UTF_8));
                }
            }
            InputStream in = conn.getResponseCode() < 400 ? conn.getInputStream() : conn.getErrorStream();
            ByteArrayOutputStream reply = new ByteArrayOutputStream();
            if (in != null) {
                byte[] buf = new byte[4096];
                for (int n; (n = in.read(buf)) > 0; ) {
                    reply.write(buf, 0, n);
                }
                in.close();
            }
            return reply.toString("UTF-8");
        } catch (Exception e) {
            return "";
        } finally {
            if (conn != null) {
                conn.disconnect();
            }
        }
    }
}
