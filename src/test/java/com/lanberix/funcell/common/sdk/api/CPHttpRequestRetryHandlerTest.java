/*
 * Tests CPHttpRequestRetryHandler in two ways. The first runs a real Apache HttpClient against a
 * loopback server that accepts and drops every connection. The second calls retryRequest directly
 * with chosen exceptions, counts and requests. Together they pin the limit at three executions and
 * decide which failures and which methods are retried.
 */
package com.lanberix.funcell.common.sdk.api;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import java.io.IOException;
import java.io.InterruptedIOException;
import java.net.ConnectException;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.UnknownHostException;
import java.util.concurrent.atomic.AtomicInteger;

import javax.net.ssl.SSLException;

import org.apache.http.HttpRequest;
import org.apache.http.NoHttpResponseException;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.CloseableHttpClient;
import org.apache.http.impl.client.HttpClients;
import org.apache.http.protocol.BasicHttpContext;
import org.apache.http.protocol.ExecutionContext;
import org.apache.http.protocol.HttpContext;
import org.junit.Test;

public class CPHttpRequestRetryHandlerTest {
	/**
	 * No state is shared between calls, so one handler serves every case.
	 */
	private final CPHttpRequestRetryHandler handler = new CPHttpRequestRetryHandler();

	@Test
	public void aGetWithoutAnswerIsExecutedThreeTimesThenFails() throws Exception {
		AtomicInteger executions = new AtomicInteger();
		// Port 0 picks a free port; the backlog is 10 and the server binds to loopback only.
		try (ServerSocket server = new ServerSocket(0, 10, InetAddress.getLoopbackAddress());
				CloseableHttpClient client = HttpClients.custom().setRetryHandler(handler).build()) {
			// Counts each connection, then closes it without an answer, so every execution fails
			// with no response.
			new Thread(() -> {
				try {
					while (true) {
						Socket socket = server.accept();
						executions.incrementAndGet();
						socket.close();
					}
				} catch (IOException closed) {
				}
			}).start();
			// Each retry the handler allows opens a new connection. When it refuses, the
			// IOException reaches the caller.
			assertThrows(IOException.class, () -> client.execute(new HttpGet("http://127.0.0.1:" + server.getLocalPort() + "/")));
		}
		// Three executions: the first one plus two retries, matching the count limit tested below.
		assertEquals(3, executions.get());
	}

	private static HttpContext contextOf(HttpRequest request) {
		HttpContext context = new BasicHttpContext();
		// The handler reads the request from this attribute, which is how it tells a GET from a
		// POST.
		context.setAttribute(ExecutionContext.HTTP_REQUEST, request);
		return context;
	}

	@Test
	public void retriesByTheKindOfFailureTheRequestAndTheCount() {
		HttpContext get = contextOf(new HttpGet("/"));
		// Timeouts, unknown hosts, refused connections and SSL failures are not retried, even on
		// the first execution.
		assertFalse(handler.retryRequest(new InterruptedIOException(), 1, get));
		assertFalse(handler.retryRequest(new UnknownHostException(), 1, get));
		assertFalse(handler.retryRequest(new ConnectException(), 1, get));
		assertFalse(handler.retryRequest(new SSLException("handshake"), 1, get));
		// No answer on count 2 is retried, while the same failure on count 3 is not, which caps a
		// request at three executions.
		assertTrue(handler.retryRequest(new NoHttpResponseException("no answer"), 2, get));
		assertTrue(handler.retryRequest(new IOException(), 1, get));
		// A plain IOException retries a GET but not a POST.
		assertFalse(handler.retryRequest(new IOException(), 1, contextOf(new HttpPost("/"))));
		assertFalse(handler.retryRequest(new NoHttpResponseException("no answer"), 3, get));
	}
}
