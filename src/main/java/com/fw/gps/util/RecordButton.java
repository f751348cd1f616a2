/*
 * Provides a press-and-hold voice recording button. Pressing shows a dialog and starts the
 * recorder and a timer thread. Every 100 ms the thread samples the loudness and posts a level to a
 * UI handler, which swaps the dialog image and counts down from 20 seconds. Sliding the finger
 * vertically marks the take as cancelled. Release or cancel stops the recorder; the file is then
 * either deleted or passed to the listeners. The touch handler, timer thread and handler share
 * recordState, recordedSeconds and isCanceled.
 */
package com.fw.gps.util;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.fw.skdz.R;

public class RecordButton extends Button {
	private Context mContext;
	private AudioRecorder audioRecorder;
	private RecordListener recordListener;
	private RecordFinishListener finishListener;

	private Dialog recordDialog;

	/**
	 * 1 while recording, 0 otherwise; the timer loop runs only while this is 1, and each touch
	 * branch checks it before stopping the recorder.
	 */
	private int recordState = 0;
	private float recordedSeconds = 0.0f;// 记录已录时长
	private final float maxSeconds = 20.0f;// 最大录音时长
	/**
	 * Set to 20 on press and to maxSeconds minus recordedSeconds on each handler tick; the move
	 * branch uses a value at or below zero to detect the time limit.
	 */
	private float remainSeconds;

	private double amplitude = 0.0;
	private float startY;
	private boolean isCanceled = false;
	private ImageView dialogImage;
	private TextView dialogText;
	private Thread recordThread;
	private TextView timeText;
	// 通过AlertDialog来显示超过录音时长的提示信息
	private AlertDialog recordTimeDialog;
	public RecordButton(Context context) {
		super(context);
		init(context);
	}

	public RecordButton(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	public RecordButton(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init(context);
	}

	/**
	 * Builds the time-limit dialog once per button; it is shown by the handler and reused for
	 * every recording.
	 */
	private void init(Context rContext) {
		this.mContext = rContext;
		this.setText(R.string.hold_and_spreak);
		//录音过长时弹出的对话框
		recordTimeDialog = new AlertDialog.Builder(rContext)
		.setMessage(R.string.recording_time)
		.setTitle(R.string.prompt)
		.setPositiveButton(R.string.confirm,
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						if (recordListener != null) {
							Log.e("print", "-ACTION_MOVE--1");
							recordListener.onRecordEnd();
						}
						// Confirming after the time limit passes the file name and the length
						// measured at click time, so setOnFinish must have been called before this
						// button is used.
						finishListener.onRecordFinish(audioRecorder.getVoiceName(),
								recordedSeconds);
						dialog.dismiss();
					}
				})
		.setNegativeButton(R.string.cancel,
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				}).create();
				
	}

	/**
	 * 设置录音对象，录音状态监听，录音完成监听
	 */
	public void setAudioRecorder(AudioRecorder audioRecorder) {
		this.audioRecorder = audioRecorder;
	}

	public void setRecordListener(RecordListener recordListener) {
		this.recordListener = recordListener;
	}
	public AudioRecorder getAudioRecorder(){
		return audioRecorder;
	}

	public void setOnFinish(RecordFinishListener finishListener) {
		this.finishListener = finishListener;
	}

	/**
	 * 显示Dialog
	 */
	private void showDialog(int dstate) {
		// The dialog and its three views are created on first use and then reused, so dialogImage
		// and timeText stay null until showDialog has run; the handler depends on that order.
		if (recordDialog == null) {
			recordDialog = new Dialog(mContext, R.style.Dialogstyle);

			recordDialog.setContentView(R.layout.dialog_record);
			dialogImage = recordDialog
					.findViewById(R.id.record_dialog_img);
			dialogText = recordDialog
					.findViewById(R.id.record_dialog_txt);
			// 倒计时
			timeText = recordDialog.findViewById(R.id.record_time);
		}

		// Argument 1 gives the cancel look; any other value gives the recording look with the
		// slide-to-cancel hint.
		if (dstate != 1) {
			dialogImage.setImageResource(R.drawable.record_animate_01);
			dialogText.setText(R.string.slide_cancel);
			RecordButton.this.setText(R.string.release_comletion);
		} else {
			dialogImage.setImageResource(R.drawable.record_cancel);
			dialogText.setText(R.string.release_canceled);
			RecordButton.this.setText(R.string.release_canceled);
		}
		dialogText.setTextSize(14);
		recordDialog.show();
	}

	// 显示警告信息
	private void showWarning(String msg) {
		// Shows the toast_warn layout centred on screen; the msg argument does not reach the view.
		Toast toastvoice = new Toast(mContext);
		LayoutInflater inflater = LayoutInflater.from(mContext);
		// 自定义的Toast布局
		View toastview = inflater.inflate(R.layout.toast_warn, null);
		toastvoice.setView(toastview);// 设置Toast视图
		toastvoice.setGravity(Gravity.CENTER, 0, 0);// 设置Toast位置
		toastvoice.show();
	}

	private void startRecordThread() {
		recordThread = new Thread(recordRunnable);
		recordThread.start();
	}

	// 录音线程与计时线程
	private Runnable recordRunnable = new Runnable() {
		@Override
		public void run() {
			// Runs off the UI thread; each pass adds 0.1 s, so 20 s takes about 200 passes of 100
			// ms.
			recordedSeconds = 0;
			while (recordState == 1) {
				try {
					Thread.sleep(100);
					recordedSeconds += 0.1;
					// While cancelled, no amplitude is sampled and no message is sent, so the
					// image and countdown freeze and the handler's time-limit check does not run,
					// though recordedSeconds keeps growing.
					if (!isCanceled) {
						amplitude = audioRecorder.getMaxAmplitude();
						// 获得需要显示的音量图片的序号
						if (amplitude < 600) {
							volumeLevel = 0;
						} else if (amplitude >= 600 && amplitude < 1000) {
							volumeLevel = 1;
						} else if (amplitude >= 1000 && amplitude < 1200) {
							volumeLevel = 2;
						} else if (amplitude >= 1200 && amplitude < 1400) {
							volumeLevel = 3;
						} else if (amplitude >= 1400 && amplitude < 1600) {
							volumeLevel = 4;
						} else if (amplitude >= 1600 && amplitude < 1800) {
							volumeLevel = 5;
						} else if (amplitude >= 1800 && amplitude < 2000) {
							volumeLevel = 6;
						} else if (amplitude >= 2000 && amplitude < 3000) {
							volumeLevel = 7;
						} else if (amplitude >= 3000 && amplitude < 4000) {
							volumeLevel = 8;
						} else if (amplitude >= 4000 && amplitude < 6000) {
							volumeLevel = 9;
						} else if (amplitude >= 6000 && amplitude < 8000) {
							volumeLevel = 10;
						} else if (amplitude >= 8000 && amplitude < 10000) {
							volumeLevel = 11;
						} else if (amplitude >= 10000 && amplitude < 12000) {
							volumeLevel = 12;
						} else if (amplitude >= 12000) {
							volumeLevel = 13;
						}
						// The message's what field carries the level, which the handler uses
						// directly as an index into animFrames.
						recordHandler.sendEmptyMessage(volumeLevel);
					}
				} catch (InterruptedException ex) {
					ex.printStackTrace();
				}
			}
		}
	};
	int volumeLevel;
	@SuppressLint("HandlerLeak")
	private Handler recordHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			dialogImage.setImageDrawable(animFrames[msg.what]);
			// 超过了录音时长，结束录音并且弹出警告信息
			remainSeconds = maxSeconds - recordedSeconds;
			Log.e("print", "---recordHandler---"+remainSeconds+"======"+recordedSeconds);
			// Once time runs out, recordState is reset and the recorder stopped here only when
			// recordedSeconds is past maxSeconds. Otherwise the next tick, move or release still
			// sees state 1 and stops the recorder.
			if (remainSeconds <= 0) {
				recordDialog.dismiss();
				// Interrupting wakes the timer thread from sleep; its loop stops only once
				// recordState is 0.
				recordThread.interrupt();
				if (recordedSeconds > maxSeconds) {
					recordState = 0;
					audioRecorder.stop();
					RecordButton.this.setText(R.string.hold_and_spreak);
				}
				if (recordTimeDialog != null) {
					recordTimeDialog.show();
				}
			} else {
				// Truncates to whole seconds; 12.7 s remaining shows as 12.
				timeText.setText(mContext.getResources()
						.getString(R.string.remain)
						+ String.valueOf((int) remainSeconds)
						+ mContext.getResources()
						.getString(R.string.second));
			}
		}
	};

	// 不同的图片对应的不同的音量大小
	private Drawable[] animFrames = {
			getResources().getDrawable(R.drawable.record_animate_01),
			getResources().getDrawable(R.drawable.record_animate_02),
			getResources().getDrawable(R.drawable.record_animate_03),
			getResources().getDrawable(R.drawable.record_animate_04),
			getResources().getDrawable(R.drawable.record_animate_05),
			getResources().getDrawable(R.drawable.record_animate_06),
			getResources().getDrawable(R.drawable.record_animate_07),
			getResources().getDrawable(R.drawable.record_animate_08),
			getResources().getDrawable(R.drawable.record_animate_09),
			getResources().getDrawable(R.drawable.record_animate_10),
			getResources().getDrawable(R.drawable.record_animate_11),
			getResources().getDrawable(R.drawable.record_animate_12),
			getResources().getDrawable(R.drawable.record_animate_13),
			getResources().getDrawable(R.drawable.record_animate_14) };

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		switch (event.getAction()) {
			case MotionEvent.ACTION_DOWN: 
				// A second press while already recording is ignored; recording starts only if
				// setAudioRecorder supplied a recorder, and startY is saved as the origin for
				// slide distance.
				if (recordState != 1) {
					remainSeconds = maxSeconds;
					showDialog(0);
					startY = event.getY();
					if (audioRecorder != null) {
						audioRecorder.initRecorder();
						recordState = 1;
						audioRecorder.start();
						startRecordThread();
					}
				}
				break;
			case MotionEvent.ACTION_MOVE: 
				float moveY = event.getY();
				// A vertical slide of more than 50 px cancels and under 20 px uncancels; between
				// the two the previous choice holds, so moving back to 35 px keeps a cancel.
				if (Math.abs(startY - moveY) > 50 && remainSeconds > 0) {
					isCanceled = true;
					showDialog(1);
				}
				if (Math.abs(startY - moveY) < 20 && remainSeconds > 0) {
					isCanceled = false;
				}

				// When the limit is reached mid-gesture, the recording is stopped here. Only
				// onRecordEnd is called in this branch; handing the file on is left to the
				// time-limit dialog's confirm button.
				if (remainSeconds <= 0 && recordState == 1) {
					recordState = 0;
					if (recordDialog.isShowing()) {
						recordDialog.dismiss();
					}
					audioRecorder.stop();
					recordThread.interrupt();
					amplitude = 0;
					// A cancel always wins; otherwise a take under 1 s, e.g. 0.7 s, is deleted
					// with a warning, and only longer takes are kept.
					if (isCanceled) {
						audioRecorder.deleteOldFile();
					} else if (recordedSeconds < 1.0f) {
						showWarning(Application
								.getContext()
								.getResources()
								.getString(R.string.record_too_short));
						audioRecorder.deleteOldFile();
					} else {
						if (recordListener != null) {
							Log.e("print", "-ACTION_MOVE--1");
							recordListener.onRecordEnd();
						}
					}
					isCanceled = false;
					RecordButton.this.setText(R.string.hold_and_spreak);
				}
				break;
			case MotionEvent.ACTION_UP:

				// On release, a take that is still running is finished; if the time-limit path
				// already set recordState to 0, nothing happens here.
				if (recordState == 1) {
					recordState = 0;
					if (recordDialog.isShowing()) {
						recordDialog.dismiss();
					}
					audioRecorder.stop();
					recordThread.interrupt();
					amplitude = 0;
					if (isCanceled) {
						audioRecorder.deleteOldFile();
					} else if (recordedSeconds < 1.0f) {
						showWarning(Application
								.getContext()
								.getResources()
								.getString(R.string.record_too_short));
						audioRecorder.deleteOldFile();
					} else {
						if (recordListener != null) {
							recordListener.onRecordEnd();
						}
						// finishListener is called without a null check, so setOnFinish is
						// required before any take longer than 1 s ends.
						finishListener.onRecordFinish(audioRecorder
								.getVoiceName(),
								recordedSeconds);
					}
					isCanceled = false;
					RecordButton.this.setText(R.string.hold_and_spreak);
				}
				break;
			case MotionEvent.ACTION_CANCEL:
				System.out.println("ACTION_CANCEL");
				// A gesture the system cancels is treated the same as a release, so a valid take
				// is still delivered.
				if (recordState == 1) {
					recordState = 0;
					if (recordDialog.isShowing()) {
						recordDialog.dismiss();
					}
					audioRecorder.stop();
					recordThread.interrupt();
					amplitude = 0;
					if (isCanceled) {
						audioRecorder.deleteOldFile();
					} else if (recordedSeconds < 1.0f) {
						showWarning(Application
								.getContext()
								.getResources()
								.getString(R.string.record_too_short));
						audioRecorder.deleteOldFile();
					} else {
						if (recordListener != null) {
							recordListener.onRecordEnd();
						}
						finishListener.onRecordFinish(audioRecorder
								.getVoiceName(),
								recordedSeconds);
					}
					isCanceled = false;
					RecordButton.this.setText(R.string.hold_and_spreak);
				}
				break;
			default:
				break;
		}
		// Returning true consumes every event, which is what keeps MOVE and UP arriving after
		// DOWN; Button's own click handling never runs.
		return true;
	}

	/**
	 * Notified when a kept recording stops, before the file is delivered.
	 */
	public interface RecordListener {
		void onRecordEnd();
	}

	/**
	 * Receives the recorder's voice name and the length in seconds as counted by the timer thread.
	 */
	public interface RecordFinishListener {
		void onRecordFinish(String voiceName, float length);
	}

}
