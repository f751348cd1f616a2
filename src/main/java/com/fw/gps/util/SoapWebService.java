/*
 * Runs one ksoap2 SOAP call on its own worker thread and passes the string result to registered
 * listeners. A caller constructs an instance, adds listeners, then calls requestAsync or
 * requestSyncCallback with the parameters. The worker builds and sends the envelope in
 * invokeService and shows or hides a loading dialog through handlers. It then delivers the result
 * either through resultHandler or directly on the worker thread. The request object, result and
 * dialog are instance fields shared between the worker and these handlers.
 */
package com.fw.gps.util;

import android.app.Dialog;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.fw.skdz.R;

import java.util.Enumeration;
import java.util.EventListener;
import java.util.HashMap;
import java.util.Map;
import java.util.Vector;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

import org.ksoap2.SoapEnvelope;
import org.ksoap2.serialization.MarshalBase64;
import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapSerializationEnvelope;
import org.ksoap2.transport.HttpTransportSE;

public class SoapWebService {

	private static String NAMESPACE = "http://tempuri.org/";

	private String apiKey = "YOUR_API_KEY";
	private SoapSerializationEnvelope envelope;
	private SoapObject soapRequest;
	private String result = null;

	private Thread workerThread = null;

	private String methodName;

	// 为 null 时不显示加载对话框
	private String loadingMessage;
	private Dialog progressDialog;
	private Context context;

	private int id; // 该请求的标识
	/**
	 * True means listeners run on the worker thread; false means resultHandler delivers the result
	 * on the thread that created this object.
	 */
	private boolean callbackInThread;

	/**
	 * The endpoint is read from the soap.url system property and falls back to the built-in
	 * address when that property is unset.
	 */
	private String url = System.getProperty("soap.url", "http://service.example:8082/openapiv3.asmx");

	// 回调接口
	public static interface ResultListener extends EventListener {
		void onResult(String methodName, int id, String result);
	}

	private Vector<ResultListener> listeners = new Vector<ResultListener>();
	private Lock listenersLock = new ReentrantLock();

	// 工作线程
	private Runnable workerTask = new Runnable() {

		public void run() {
			// The worker needs its own Looper because loopForToast creates a Handler on this
			// thread and runs its loop.
			Looper.prepare();

			if (loadingMessage != null) {
				showDialogHandler.sendEmptyMessage(0);
			}

			// Kept in a field so resultHandler can read it later on the other thread; it is null
			// when the call failed.
			result = invokeService();
			if (!callbackInThread)
				resultHandler.sendEmptyMessage(0);
			else
				notifyListeners(methodName, id, result);

			if (loadingMessage != null) {
				hideDialogHandler.sendEmptyMessage(0);
			}
			loopForToast();
		}
	};

	/**
	 * Runs the calling worker thread's message loop, which a toast shown from that thread needs,
	 * and ends it once such a toast has had its time, so that the thread finishes.
	 */
	public static void loopForToast() {
		// After the 10000 ms delay, quitSafely lets messages that are already due finish before
		// the loop stops.
		new Handler().postDelayed(new Runnable() {
			public void run() {
				Looper.myLooper().quitSafely();
			}
		}, 10000);
		Looper.loop();
	}

	// 回调器
	private Handler resultHandler = new Handler() {
		// Created during field initialization, so this handler runs on the Looper of the thread
		// that constructed the object, not on the worker; it reads the result the worker stored
		// first.
		public void handleMessage(android.os.Message msg) {
			try {
				super.handleMessage(msg);
				notifyListeners(methodName, id, result);
			} catch (Exception e) {
				e.printStackTrace();
			}
		};

	};

	private Handler showDialogHandler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			try {
				super.handleMessage(msg);
				// The dialog is kept in progressDialog so that hideDialogHandler can dismiss it
				// later.
				progressDialog = createLoadingDialog(context, loadingMessage);
				progressDialog.show();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	};

	private Handler hideDialogHandler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			try {
				super.handleMessage(msg);
				if (progressDialog != null)
					progressDialog.dismiss();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	};

	private Handler errorHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			try {
				super.handleMessage(msg);
				// The network error toast appears only for requests that have a loading message;
				// other failures show nothing and just yield a null result.
				if (loadingMessage != null)
					Toast.makeText(context, R.string.waring_internet_error, Toast.LENGTH_LONG).show();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	};

	public SoapWebService(Context context, int id, boolean loading,
			String methodName) {
		super();
		this.methodName = methodName;
		this.soapRequest = new SoapObject(NAMESPACE, this.methodName);
		this.context = context;
		this.id = id;
		// When loading is false, loadingMessage stays null, so neither the dialog nor the error
		// toast is shown.
		if (loading)
			this.loadingMessage = (String) context.getResources().getText(R.string.loading);
	}

	public SoapWebService(Context context, int id, String loadingMessage,
			String methodName) {
		super();
		this.methodName = methodName;
		this.soapRequest = new SoapObject(NAMESPACE, this.methodName);
		this.context = context;
		this.id = id;
		this.loadingMessage = loadingMessage;
	}

	public void requestAsync(HashMap<String, Object> properties) {
		callbackInThread = false;
		// Changes the caller's map by adding the Key entry, then copies every entry into
		// soapRequest.
		properties.put("Key", apiKey);
		for (Map.Entry<String, Object> entry : properties.entrySet()) {
			soapRequest.addProperty(entry.getKey(), entry.getValue());
		}
		workerThread = new Thread(workerTask);
		workerThread.start();

	}

	public void requestSyncCallback(HashMap<String, Object> properties) {
		callbackInThread = true;
		properties.put("Key", apiKey);
		for (Map.Entry<String, Object> entry : properties.entrySet()) {
			soapRequest.addProperty(entry.getKey(), entry.getValue());
		}
		workerThread = new Thread(workerTask);
		workerThread.start();

	}

	// 在工作线程同步调用
	private String invokeService() {
		// Builds a .NET-style SOAP 1.1 envelope with Base64 marshalling and posts it with
		// SOAPAction NAMESPACE plus methodName. The answer is read from the property named
		// methodName plus "Result", so a method M is answered in MResult.
		envelope = new SoapSerializationEnvelope(
				SoapEnvelope.VER11);
		envelope.bodyOut = soapRequest;
		envelope.dotNet = true;
		envelope.setOutputSoapObject(soapRequest);
		new MarshalBase64().register(envelope);
		HttpTransportSE httpTranSE = new HttpTransportSE(url);
		httpTranSE.debug = true;
		try {
			if (Application.debuggable) {
				Log.i("WebService.Get", envelope.bodyOut.toString());
			}
			httpTranSE.call(NAMESPACE + methodName, envelope);
			SoapObject body = (SoapObject) envelope.bodyIn;
			if (Application.debuggable) {
				Log.i("WebService.Get", body.toString());
			}
			return body.getProperty(methodName + "Result").toString();
		} catch (Exception ex) {
			// Any failure, including a missing Result property or a reply body that isn't a
			// SoapObject, posts the error message and ends in null.
			errorHandler.sendEmptyMessage(0);
			ex.printStackTrace();
		}
		return null;
	}

	public void addListener(ResultListener listener) {
		listenersLock.lock();
		try {
			listeners.addElement(listener);
		} finally {
			listenersLock.unlock();
		}

	}

	public void notifyListeners(String methodName, int id, String result) {
		try {
			for (Enumeration<ResultListener> e = listeners.elements(); e
					.hasMoreElements();) {
				// An exception from one listener is caught outside the loop, so the listeners
				// after it don't receive this result.
				e.nextElement().onResult(methodName, id, result);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public static Dialog createLoadingDialog(Context context, String msg) {

		LayoutInflater inflater = LayoutInflater.from(context);
		View v = inflater.inflate(R.layout.progressdialog, null);// 得到加载view
		LinearLayout layout = v.findViewById(R.id.dialog_view);
		ImageView loadingImage = v.findViewById(R.id.img);
		TextView tipTextView = v.findViewById(R.id.tipTextView);

		Animation loadingAnimation = AnimationUtils.loadAnimation(context, R.anim.progressdialog);
		loadingImage.startAnimation(loadingAnimation);
		tipTextView.setText(msg);
		Dialog loadingDialog = new Dialog(context, R.style.loading_dialog);
		// Because it can't be cancelled, the back key won't close the dialog; it stays until
		// dismissed in code.
		loadingDialog.setCancelable(false);
		loadingDialog.setContentView(layout, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.FILL_PARENT));
		return loadingDialog;

	}
}
