/*
 * Decides whether Apache HttpClient may run a request again after an IOException. Retries are
 * allowed only while fewer than three attempts have run. Within that limit, timeouts and a missing
 * response are retried, and host, connection, SSL and interrupt errors are not. Any other error is
 * retried only when the request carries no entity.
 */
package com.lanberix.funcell.common.sdk.api;

import java.io.IOException;
import java.io.InterruptedIOException;
import java.net.ConnectException;
import java.net.SocketTimeoutException;
import java.net.UnknownHostException;

import javax.net.ssl.SSLException;

import org.apache.http.HttpEntityEnclosingRequest;
import org.apache.http.HttpRequest;
import org.apache.http.NoHttpResponseException;
import org.apache.http.client.HttpRequestRetryHandler;
import org.apache.http.conn.ConnectTimeoutException;
import org.apache.http.conn.ConnectionPoolTimeoutException;
import org.apache.http.protocol.ExecutionContext;
import org.apache.http.protocol.HttpContext;

/**
 * 自定义重连机制
 */
public class CPHttpRequestRetryHandler implements HttpRequestRetryHandler {
	/**
	 * HttpClient passes executionCount starting at 1, so counts 1 and 2 may retry and count 3
	 * stops, giving at most three attempts.
	 */
	private static final int RETRY_TIME = 3;

	@Override
	public boolean retryRequest(IOException exception, int executionCount,
			HttpContext context) {
		if (executionCount < RETRY_TIME) {
			if (exception instanceof UnknownHostException) {
				return false;
			}
			if (exception instanceof NoHttpResponseException) {
				return true;
			}

			if (exception instanceof ConnectionPoolTimeoutException) {
				return true;
			}
			// ConnectionPoolTimeoutException is a subclass of ConnectTimeoutException, so the
			// check above already catches it first; both lead to a retry.
			if (exception instanceof ConnectTimeoutException) {
				return true;
			}

			if (exception instanceof SocketTimeoutException) {
				return true;
			}

			// ConnectTimeoutException and SocketTimeoutException both extend
			// InterruptedIOException, so this check must stay below them or those timeouts would
			// stop being retried.
			if (exception instanceof InterruptedIOException) {
				return false;
			}

			if (exception instanceof ConnectException) {
				return false;
			}

			if (exception instanceof SSLException) {
				return false;
			}

			// If the context holds no request, instanceof fails on null, so the request counts as
			// idempotent and is retried.
			HttpRequest request = (HttpRequest) context
					.getAttribute(ExecutionContext.HTTP_REQUEST);

			// 只重试不带请求体的请求
			boolean idempotent = !(request instanceof HttpEntityEnclosingRequest);
			if (idempotent) {
				return true;
			}
		} else {
			return false;
		}

		return false;
	}
}
