package com.zxing.activity;

import android.app.Activity;
import android.os.Bundle;

/**
 * Stand-in for the ZXing camera scanner, which can't be had here. There is no camera, so it
 * scans nothing and returns RESULT_CANCELED at once; a real scanner returns the text as the
 * "result" extra with RESULT_OK.
 */
public class CaptureActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setResult(RESULT_CANCELED);
		finish();
	}
}
