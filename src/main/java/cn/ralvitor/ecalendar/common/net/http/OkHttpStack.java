/*
 * Makes Volley's HurlStack open each connection through OkHttp's URL factory, so requests use the
 * given OkHttpClient and its settings.
 */
package cn.ralvitor.ecalendar.common.net.http;

import com.android.volley.toolbox.HurlStack;
import com.squareup.okhttp.OkHttpClient;
import com.squareup.okhttp.OkUrlFactory;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;

public class OkHttpStack extends HurlStack {

	private final OkUrlFactory mUrlFactory;
	
	public OkHttpStack() {
		this(new OkHttpClient());
	}

	public OkHttpStack(OkHttpClient client) {
		// Rejected at construction, so a missing client fails here rather than on the first
		// request.
		if (client == null) {
			throw new NullPointerException("Client must not be null.");
		}
		this.mUrlFactory = new OkUrlFactory(client);
	}

	@Override
	protected HttpURLConnection createConnection(URL url) throws IOException {
		return this.mUrlFactory.open(url);
	}
}
