/*
 * Runs one HTTP exchange on a background thread for an HttpCallback: a GET when the callback has
 * no body, otherwise a POST of that body with the callback's headers. A 200 reply has its headers
 * copied into a map and its body read in full. That body can pass through the channel "0" decrypt
 * step, and the result goes to onResponse. Other status codes go to onResponseCode and exceptions
 * to onException, and onResponse is skipped in those cases. The connection is kept in a field so
 * disconnect() can release it in each finally block.
 */
package com.getui.gis.sdk.net;

import android.os.Process;

import com.getui.gis.sdk.util.LogUtil;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class HttpTask implements Runnable {

	public HttpCallback callback;

	/**
	 * Shared between the request method that opens it and disconnect(), which closes it and sets
	 * it back to null.
	 */
	private HttpURLConnection connection;

	public HttpTask(HttpCallback callback) {
		this.callback = callback;
	}

	private void disconnect() {
		if (connection != null) {
			try {
				connection.disconnect();
				connection = null;
			} catch (Exception ignored) {
			}
		}
	}

	@Override
	public final void run() {
		try {
			// 10 is Android's background thread priority, so this worker runs below normal
			// threads.
			Process.setThreadPriority(10);

			// With no callback there is nowhere to report, and with no url there is nothing to
			// request, so the task ends silently.
			if (this.callback == null || callback.url == null) {
				return;
			}

			final Map<String, List<String>> headers = new HashMap<String, List<String>>();
			byte[] result = null;
			// 根据是否有请求体做两种处理
			if (this.callback.body == null) {
				result = doGet(callback.url, headers);
			} else {
				result = doPost(callback.url, callback.body, callback.getHeaders(), headers);
			}
			// A null result covers a non-200 reply, an exception, or a decrypt that produced
			// nothing; onResponse is skipped in all of these.
			if (null != result) {
				// onResponse is guarded on its own so an exception thrown by a subclass is logged
				// here rather than by the outer handler.
				try {
					callback.onResponse(headers, result);
				} catch (Exception e) {
					LogUtil.logError(e);
				}
			}
		}

		catch (Throwable t) {
			// Catching Throwable keeps errors as well as exceptions from propagating out of run().
			LogUtil.logError(t);
		}
	}

	/**
	 * getInputStream is called before the status check, and HttpURLConnection throws from it on
	 * 4xx and 5xx replies, so those replies reach onException.
	 */
	private byte[] doGet(String url, Map<String, List<String>> headers) {
		InputStream in = null;
		ByteArrayOutputStream bOut = null;

		try {
			connection = (HttpURLConnection) new URL(url).openConnection();
			// 20-second connect and read timeouts; a stalled server ends in onException.
			connection.setConnectTimeout(20000);
			connection.setReadTimeout(20000);
			connection.setDoInput(true);
			connection.setRequestMethod("GET");
			connection.setUseCaches(false);
			// 允许 HttpURLConnection 自动执行 HTTP 重定向
			connection.setInstanceFollowRedirects(true);
			connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");

			in = connection.getInputStream();
			bOut = new ByteArrayOutputStream();
			if (connection.getResponseCode() == 200) {
				if (connection.getHeaderFields() != null) {
					// HttpURLConnection also reports the status line under a null key, and that
					// entry is copied too.
					headers.putAll(connection.getHeaderFields());
				}
				// Copies at most 1024 bytes per read until the stream reports -1, so a body of any
				// length ends up whole in bOut.
				byte[] buffer = new byte[1024];
				int l = -1;
				while ((l = in.read(buffer)) != -1) {
					bOut.write(buffer, 0, l);
				}

				return bOut.toByteArray();
			} else {
				if (this.callback != null) {
					this.callback.onResponseCode(connection.getResponseCode());
				}
			}
		} catch (Exception e) {
			if (this.callback != null) {
				this.callback.onException(e);
			}
		} finally {
			// Each close has its own guard, so a failure closing one stream still lets the others
			// close and the connection drop.
			try {
				if (in != null) {
					in.close();
				}
			} catch (Exception ignored) {
			}
			try {
				if (bOut != null) {
					bOut.close();
				}
			} catch (Exception ignored) {
			}
			disconnect();
		}
		return null;
	}

	/**
	 * headMap entries are applied after the default Content-Type, so a header with that name
	 * replaces it.
	 */
	private byte[] doPost(String url, byte[] data, Map<String, String> headMap, Map<String, List<String>> headers) {
		DataOutputStream dos = null;
		InputStream in = null;
		ByteArrayOutputStream bOut = null;

		try {
			connection = (HttpURLConnection) new URL(url).openConnection();
			connection.setConnectTimeout(20000);
			connection.setReadTimeout(20000);
			connection.setDoInput(true);
			connection.setDoOutput(true);
			connection.setRequestMethod("POST");
			connection.setUseCaches(false);
			// 允许 HttpURLConnection 自动执行 HTTP 重定向
			connection.setInstanceFollowRedirects(true);
			connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");

			// 用这个方法来提供多行头
			if (headMap != null) {
				Set<String> keySet = headMap.keySet();
				for (Iterator<String> iter = keySet.iterator(); iter.hasNext();) {
					String key = iter.next();
					connection.setRequestProperty(key, headMap.get(key));
				}
			}

			dos = new DataOutputStream(connection.getOutputStream());
			// data is not null here, because run() calls doPost only when the callback has a body.
			dos.write(data, 0, data.length);
			dos.flush();

			// The status is read before the input stream is opened, so non-200 replies reach
			// onResponseCode.
			int responseCode = connection.getResponseCode();
			if (responseCode == 200) {
				if (connection.getHeaderFields() != null) {
					headers.putAll(connection.getHeaderFields());
				}

				in = connection.getInputStream();
				// 缓存
				bOut = new ByteArrayOutputStream();
				// 以下做加解密码处理
				byte[] buffer = new byte[1024];
				int len = 0;
				while ((len = in.read(buffer)) != -1) {
					bOut.write(buffer, 0, len);
				}
				// callback.decrypt is set by IdBindingManager.uploadBindUser; a decrypt that
				// returns null means onResponse never runs.
				if (callback.decrypt) {
					return decrypt(bOut.toByteArray(), headers);
				}
				return bOut.toByteArray();

			} else {
				if (this.callback != null) {
					this.callback.onResponseCode(connection.getResponseCode());
				}
			}
		} catch (Exception e) {
			if (this.callback != null) {
				this.callback.onException(e);
			}

		} finally {
			try {
				if (dos != null) {
					dos.close();
				}
			} catch (Exception ignored) {
			}
			try {
				if (in != null) {
					in.close();
				}
			} catch (Exception ignored) {
			}
			try {
				if (bOut != null) {
					bOut.close();
				}
			} catch (Exception ignored) {
			}
			disconnect();
		}
		return null;
	}

	/**
	 * Flattens each multi-valued header to its first value, then has channel "0" from
	 * ChannelRegistry decrypt the body with those headers. If the conversion throws, the error is
	 * logged and decryption goes ahead with the entries copied so far.
	 */
	private byte[] decrypt(byte[] data, Map<String, List<String>> headers) {
		// convert headers
		Map<String, String> headers1 = null;
		try {
			headers1 = new HashMap<String, String>();
			for (String key : headers.keySet()) {
				headers1.put(key, headers.get(key).get(0));
			}
		} catch (Exception e) {
			LogUtil.logError(e);
		}

		try {
			// Reaches the registry through the IdBindingManager singleton, which is created on
			// first use if needed.
			byte[] result = IdBindingManager.getInstance().channelRegistry.getChannel("0").decrypt(data, headers1);
			if (null != result) {
				return result;
			}
		} catch (Throwable t) {
			LogUtil.logError(t);
		}
		return null;
	}
}
