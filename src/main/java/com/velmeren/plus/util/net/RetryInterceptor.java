/*
 * Rewrites each request onto a host from TkClientApI.hosts() and retries on IOException, advancing
 * to the next host each time. With maxRetries 2 a request gets at most three attempts; with two
 * hosts it uses index 0, then 1, then 0. currentDomainIndex is not reset after success, so later
 * requests start on the host that last worked.
 */
package com.velmeren.plus.util.net;

import java.io.IOException;

import okhttp3.Interceptor;
import okhttp3.Request;
import okhttp3.Response;

// 自定义重试拦截器
public class RetryInterceptor implements Interceptor {
    /**
     * Message of the IOException thrown after the last retry, with the final failure as its cause.
     */
    public static final String MAX_RETRIES = "所有重试均失败";
    private int maxRetries = 2; // 最大重试次数，默认为2次
    private int retryCount = 0; // 已重试次数

    /**
     * Read once when the interceptor is built, so a later change to the setting does not affect
     * it.
     */
    private String[] urls = TkClientApI.hosts(); // 初始域名列表

    private int currentDomainIndex = 0; // 当前使用的域名索引

    @Override
    public Response intercept(Chain chain) throws IOException {
        Request request = chain.request();

        // 从原始请求的url中提取path部分
        String url = request.url().toString();
        String apiPath = getApiPath(url);

        while (true) {
            try {
                String newUrl = buildNewUrl(url, apiPath);
                Response response = chain.proceed(request.newBuilder().url(newUrl).build());
                retryCount = 0; // 重置重试计数
                return response;
            } catch (IOException e) {
                if (retryCount < maxRetries) {
                    retryCount++;
                    // 切换域名但不打印日志
                    currentDomainIndex = (currentDomainIndex + 1) % (urls.length);
                } else {
                    retryCount = 0; // 放弃后重置，下一个请求重新计数
                    throw new IOException(MAX_RETRIES, e);
                }
            }
        }
    }

    private String getApiPath(String url) {
        return url.substring(url.indexOf("/", url.indexOf("//") + 2));
    }

    private String buildNewUrl(String originalUrl, String apiPath) {
        return urls[currentDomainIndex] + apiPath;
    }
}
