package cn.ralvitor.eloader.image;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;
import android.util.LruCache;

import cn.ralvitor.eloader.toolbox.Request;
import cn.ralvitor.eloader.toolbox.VolleyError;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Loads images from the network (or a local path) into a file cache and a memory cache, and hands
 * them to an ImageListener on the main thread. Like Volley's ImageLoader, get first answers at
 * once (isImmediate true) with the image held in memory, or with none, then later with the
 * loaded one.
 */
public class ImageLoader
{
	private static final Handler mainHandler = new Handler(Looper.getMainLooper());
	private static final ExecutorService pool = Executors.newFixedThreadPool(4);
	private static final LruCache<String, Bitmap> memoryCache = new LruCache<String, Bitmap>(
			(int) Math.min(Runtime.getRuntime().maxMemory() / 8, Integer.MAX_VALUE))
	{
		@Override
		protected int sizeOf (String key, Bitmap value)
		{
			return value.getByteCount();
		}
	};
	/** On Android java.io.tmpdir is the app's cache folder. */
	private final File cacheDir = new File(System.getProperty("java.io.tmpdir"), "eloader");

	public ImageContainer get (final String url, final ImageListener listener, final int maxWidth,
			Request.LoadResourceType type, final boolean cacheEnabled, final boolean supportGif)
	{
		final String key = maxWidth + "#" + url;
		final ImageContainer container = new ImageContainer(url, cacheFile(url).getAbsolutePath());
		container.bitmap = memoryCache.get(key);
		if (container.bitmap != null || type == Request.LoadResourceType.MEMORY)
		{
			listener.onResponse(container, true);
			return container;
		}
		listener.onResponse(container, true);
		pool.execute(new Runnable()
		{
			@Override
			public void run ()
			{
				VolleyError error = null;
				try
				{
					byte[] data = fetch(url);
					if (supportGif && data.length > 3 && data[0] == 'G' && data[1] == 'I' && data[2] == 'F')
					{
						container.imageType = "gif";
						container.data = data;
					}
					else
					{
						container.bitmap = decode(data, maxWidth);
						if (container.bitmap == null)
							throw new IOException("not an image: " + url);
						if (cacheEnabled)
							memoryCache.put(key, container.bitmap);
					}
				}
				catch (Exception e)
				{
					error = e instanceof VolleyError ? (VolleyError) e : new VolleyError(e);
				}
				final VolleyError failure = error;
				mainHandler.post(new Runnable()
				{
					@Override
					public void run ()
					{
						if (container.cancelled)
							return;
						if (failure != null)
							listener.onErrorResponse(failure);
						else
							listener.onResponse(container, false);
					}
				});
			}
		});
		return container;
	}

	public ImageContainer loadImage (String url, ImageListener listener, int maxWidth, Request.LoadResourceType type,
			boolean cacheEnabled, boolean supportGif)
	{
		return get(url, listener, maxWidth, type, cacheEnabled, supportGif);
	}

	public ImageContainer requestImage (String url, ImageListener listener, int maxWidth, Request.LoadResourceType type,
			boolean cacheEnabled, boolean supportGif)
	{
		return get(url, listener, maxWidth, type, cacheEnabled, supportGif);
	}

	private File cacheFile (String url)
	{
		if (url != null && !url.contains("://"))
			return new File(url);
		return new File(cacheDir, Integer.toHexString(String.valueOf(url).hashCode()) + "_"
				+ Integer.toHexString(String.valueOf(url).length()));
	}

	/** The bytes of the image: from the file cache, else downloaded into it. */
	private byte[] fetch (String url) throws IOException, VolleyError
	{
		if (url == null || url.isEmpty())
			throw new VolleyError("empty url");
		File file = cacheFile(url);
		if (!file.exists())
		{
			HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
			connection.setConnectTimeout(15000);
			connection.setReadTimeout(15000);
			try
			{
				if (connection.getResponseCode() / 100 != 2)
					throw new VolleyError("HTTP " + connection.getResponseCode() + " for " + url);
				byte[] data = readAll(connection.getInputStream());
				cacheDir.mkdirs();
				File part = new File(file.getPath() + ".part");
				FileOutputStream out = new FileOutputStream(part);
				try
				{
					out.write(data);
				}
				finally
				{
					out.close();
				}
				part.renameTo(file);
				return data;
			}
			finally
			{
				connection.disconnect();
			}
		}
		return readAll(new FileInputStream(file));
	}

	private static byte[] readAll (InputStream in) throws IOException
	{
		try
		{
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte[] buffer = new byte[8192];
			for (int n; (n = in.read(buffer)) > 0;)
				out.write(buffer, 0, n);
			return out.toByteArray();
		}
		finally
		{
			in.close();
		}
	}

	/** Decodes at the smallest power-of-two reduction that keeps the width at least maxWidth. */
	private static Bitmap decode (byte[] data, int maxWidth)
	{
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = true;
		BitmapFactory.decodeByteArray(data, 0, data.length, options);
		int sample = 1;
		while (maxWidth > 0 && options.outWidth / (sample * 2) >= maxWidth)
			sample *= 2;
		options.inJustDecodeBounds = false;
		options.inSampleSize = sample;
		return BitmapFactory.decodeByteArray(data, 0, data.length, options);
	}

	/**
	 * One request: its url, the cached file, and the image once loaded.
	 */
	public static class ImageContainer
	{
		private final String requestUrl;
		private final String filePath;
		private Bitmap bitmap;
		private byte[] data;
		private String imageType = "";
		private volatile boolean cancelled;

		ImageContainer (String requestUrl, String filePath)
		{
			this.requestUrl = requestUrl;
			this.filePath = filePath;
		}

		public Bitmap getBitmap ()
		{
			return bitmap;
		}

		/** The raw bytes of a gif image. */
		public byte[] getData ()
		{
			return data;
		}

		/** "gif" for an animated gif, else empty. */
		public String getImageType ()
		{
			return imageType;
		}

		public String getFilePath ()
		{
			return filePath;
		}

		public String getRequestUrl ()
		{
			return requestUrl;
		}

		/** The listener hears nothing more of this request. */
		public void cancelRequest ()
		{
			cancelled = true;
		}
	}

	public interface ImageListener
	{
		void onResponse (ImageContainer response, boolean isImmediate);

		void onErrorResponse (VolleyError error);
	}
}
