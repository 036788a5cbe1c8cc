/*
 * Loads one page on its own thread and reports the outcome to a PageListener, while a watchdog
 * thread reports failure after timeout milliseconds. The constructor builds the URL, using up any
 * pending form query, and starts both threads, so creating the object begins the load. When the
 * load ends the loader interrupts the watchdog, which still calls pageFailed; finish() makes that
 * call do nothing because the load has already ended.
 */
package forum;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

import javax.microedition.io.Connector;
import javax.microedition.io.HttpConnection;

/**
 * 在自己的线程里载入一页（HTTP GET，UTF-8），结果交给 PageListener；超时算失败
 */
public class PageLoader implements Runnable {

	// 超时（毫秒）
	static int timeout = 20000;

	PageListener listener;

	String url;

	Thread watchdog;

	public PageLoader(String first, PageListener listener, String url) {
		this.listener = listener;
		if (url.indexOf("://") == -1) {
			url = "http://" + url;
		}
		String query = QueryStore.query;
		QueryStore.query = "";
		if (query != null && query.length() > 0) {
			if (url.indexOf('?') == -1) {
				query = "?" + query.substring(1);
			}
			url += query;
		}
		this.url = url;
		watchdog = new Thread(new Runnable() {
			public void run() {
				try {
					Thread.sleep(timeout);
				} catch (InterruptedException e) {
				}
				PageLoader.this.listener.pageFailed();
			}
		});
		watchdog.start();
		new Thread(this).start();
	}

	public void run() {
		HttpConnection connection = null;
		InputStream in = null;
		try {
			connection = (HttpConnection) Connector.open(url);
			// Any status other than 200 goes through the catch and is reported as a failure.
			if (connection.getResponseCode() != HttpConnection.HTTP_OK) {
				throw new IOException("HTTP " + connection.getResponseCode());
			}
			in = connection.openInputStream();
			ByteArrayOutputStream bytes = new ByteArrayOutputStream();
			byte[] chunk = new byte[1024];
			int read;
			while ((read = in.read(chunk)) != -1) {
				bytes.write(chunk, 0, read);
			}
			listener.pageArrived(new String(bytes.toByteArray(), "UTF-8"));
		} catch (Throwable e) {
			listener.pageFailed();
		} finally {
			try {
				if (in != null) {
					in.close();
				}
				if (connection != null) {
					connection.close();
				}
			} catch (IOException e) {
			}
			watchdog.interrupt();
		}
	}

	// 表单的名与值按 UTF-8 百分号编码
	static String encode(String text) {
		StringBuffer out = new StringBuffer();
		byte[] bytes;
		try {
			bytes = text.getBytes("UTF-8");
		} catch (IOException e) {
			bytes = text.getBytes();
		}
		for (int i = 0; i < bytes.length; i++) {
			// Masking with 0xff turns negative bytes into 128..255, so both nibble lookups stay in
			// range. Only RFC 3986 unreserved characters are kept, and every other byte becomes
			// %XX in upper-case hex; a space gives %20.
			int b = bytes[i] & 0xff;
			if ((b >= 'a' && b <= 'z') || (b >= 'A' && b <= 'Z') || (b >= '0' && b <= '9') || b == '-' || b == '_'
					|| b == '.' || b == '~') {
				out.append((char) b);
			} else {
				out.append('%').append("0123456789ABCDEF".charAt(b >> 4)).append("0123456789ABCDEF".charAt(b & 15));
			}
		}
		return out.toString();
	}
}
