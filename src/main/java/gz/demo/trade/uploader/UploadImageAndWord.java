/*
 * Blocking HTTP helpers plus a queue for them. postForm, postImage and get each open a connection,
 * send their body and read the whole reply as UTF-8 text, so callers must run them off the main
 * thread. The two upLoad…Certify methods wrap these calls in tasks on the singleton's one-thread
 * executor. Tasks therefore run in submission order, and an image queued after a form goes out
 * only when the form call has returned. The form task reports to CertifyActivity's static handler.
 */
package gz.demo.trade.uploader;

import android.os.Message;
import android.util.Log;

import gz.demo.trade.CertifyActivity;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * 上传表单和图片，也做GET请求。同一个子线程按顺序执行，图片在表单之后到达
 */
public class UploadImageAndWord {
	/**
	 * Marks the start and the end of the single multipart part that postImage writes.
	 */
	private static final String BOUNDARY = "----TradeFormBoundary";
	private static UploadImageAndWord instance;
	/**
	 * One worker thread, so queued tasks never overlap.
	 */
	private ExecutorService worker = Executors.newSingleThreadExecutor();

	/**
	 * Synchronized so two threads cannot each create an instance with its own executor.
	 */
	public static synchronized UploadImageAndWord getInstance() {
		if (instance == null) {
			instance = new UploadImageAndWord();
		}
		return instance;
	}

	/**
	 * 提交表单，返回服务器的回复，须在子线程调用
	 */
	public String postForm(String actionUrl, Map<String, String> params) throws IOException {
		StringBuilder body = new StringBuilder();
		// Keys go in as-is and only values are URL-encoded, e.g. title "a b" becomes title=a+b;
		// pairs follow the map's iteration order.
		for (Map.Entry<String, String> entry : params.entrySet()) {
			if (body.length() > 0) {
				body.append('&');
			}
			body.append(entry.getKey()).append('=')
					.append(URLEncoder.encode(entry.getValue(), "UTF-8"));
		}
		HttpURLConnection conn = open(actionUrl, "application/x-www-form-urlencoded");
		// Fetching the output stream opens the connection; the reply is read straight after the
		// body is written.
		conn.getOutputStream().write(body.toString().getBytes("UTF-8"));
		return read(conn);
	}

	/**
	 * 上传一张图片，返回服务器的回复，须在子线程调用
	 */
	public String postImage(String path, String actionUrl) throws IOException {
		HttpURLConnection conn = open(actionUrl, "multipart/form-data; boundary=" + BOUNDARY);
		DataOutputStream out = new DataOutputStream(conn.getOutputStream());
		// The part header names the field "file", uses only the file's base name, and declares
		// image/jpeg whatever the real format.
		out.write(("--" + BOUNDARY + "\r\nContent-Disposition: form-data; name=\"file\"; filename=\""
				+ new File(path).getName() + "\"\r\nContent-Type: image/jpeg\r\n\r\n").getBytes("UTF-8"));
		InputStream is = new FileInputStream(path);
		byte[] buffer = new byte[4096];
		int len;
		while ((len = is.read(buffer)) != -1) {
			out.write(buffer, 0, len);
		}
		is.close();
		// The closing boundary carries two trailing dashes, which ends the multipart body.
		out.write(("\r\n--" + BOUNDARY + "--\r\n").getBytes("UTF-8"));
		return read(conn);
	}

	/**
	 * GET请求，返回服务器的回复，须在子线程调用
	 */
	public String get(String actionUrl) throws IOException {
		// Plain GET with 3-second timeouts, shorter than the 5 seconds used for posts.
		HttpURLConnection conn = (HttpURLConnection) new URL(actionUrl).openConnection();
		conn.setConnectTimeout(3000);
		conn.setReadTimeout(3000);
		return read(conn);
	}

	private HttpURLConnection open(String actionUrl, String contentType) throws IOException {
		HttpURLConnection conn = (HttpURLConnection) new URL(actionUrl).openConnection();
		conn.setConnectTimeout(5000);
		conn.setReadTimeout(5000);
		// Needed so that getOutputStream can be called for the request body.
		conn.setDoOutput(true);
		conn.setRequestMethod("POST");
		conn.setRequestProperty("Content-Type", contentType);
		return conn;
	}

	/**
	 * For an error status getInputStream throws, so callers see a failed request as an IOException
	 * rather than as reply text.
	 */
	private String read(HttpURLConnection conn) throws IOException {
		InputStream is = conn.getInputStream();
		ByteArrayOutputStream bos = new ByteArrayOutputStream();
		byte[] buffer = new byte[1024];
		int len;
		while ((len = is.read(buffer)) != -1) {
			bos.write(buffer, 0, len);
		}
		is.close();
		// Decoding once, after all bytes are collected, keeps a multi-byte UTF-8 character from
		// being split at a 1024-byte buffer boundary.
		return bos.toString("UTF-8");
	}

	public void upLoadPramCertify(final String actionUrl, String name, String studentNum,
			String school, String major, String interTime, String leaveTime) {
		// Insertion order is kept, so the encoded body lists fields in the order they are put.
		final Map<String, String> params = new LinkedHashMap<String, String>();
		params.put("name", name);
		params.put("studentNum", studentNum);
		params.put("school", school);
		params.put("major", major);
		params.put("interTime", interTime);
		params.put("leaveTime", leaveTime);
		worker.execute(new Runnable() {
			public void run() {
				try {
					Message msg = new Message();
					// On success obj holds the server reply; the failure branch reuses the same
					// code with no obj.
					msg.what = CertifyActivity.UPLOADSUCCESS;
					msg.obj = postForm(actionUrl, params);
					CertifyActivity.mHandler.sendMessage(msg);
				} catch (IOException e) {
					Log.i("Exception", "认证信息上传失败");
					CertifyActivity.mHandler.sendEmptyMessage(CertifyActivity.UPLOADSUCCESS);// 无回复，提示上传失败
				}
			}
		});
	}

	/**
	 * Queued behind any earlier task, so an image queued after upLoadPramCertify goes out only
	 * once that form post has finished; the reply is only logged.
	 */
	public void upLoadImageCertify(final String path, final String actionUrl, String uid) {
		worker.execute(new Runnable() {
			public void run() {
				try {
					Log.i("info", "认证图片：" + postImage(path, actionUrl));
				} catch (IOException e) {
					Log.i("Exception", "认证图片上传失败");
				}
			}
		});
	}
}
