/*
 * Shows one device's alarm messages as a paged list fetched from a SOAP web service, and lets the
 * user delete one message or all of them. onCreate wires the views and dialogs, then asks for the
 * first page. Every request reports back to onResult, which uses the request id (0 for a list
 * page, 1 for clear all, 2 for delete one) to decide how to change the shared list and refresh the
 * adapter. The loading flag, pageNo and totalPages together decide when the scroll listener may
 * fetch another page.
 */
package com.fw.skdz.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.fw.gps.model.DeviceConfig;
import com.fw.gps.util.AppConfig;
import com.fw.gps.util.Application;
import com.fw.gps.util.SoapWebService;
import com.fw.skdz.R;

import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DeviceMessage extends Activity implements SoapWebService.ResultListener {
	/**
	 * Set in onCreate from the cached device array when login type is 0, otherwise from AppConfig;
	 * it stays 0 if no cached entry matches.
	 */
	int model;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.devicemessage);

		list = new LinkedList<DeviceConfig>();

		listView = findViewById(R.id.listView);
		policeButton = findViewById(R.id.bt_call_the_police);
		// The stored selected device is the default; a nonzero "deviceId" intent extra overrides
		// it, since 0 is read as "no extra given".
		deviceId = AppConfig.getInstance(DeviceMessage.this).getSelectedDevice();
		if (getIntent().getIntExtra("deviceId", 0) != 0) {
			deviceId = getIntent().getIntExtra("deviceId", 0);
		}
		adapter = new MessageAdapter(this);

		findViewById(R.id.button_back).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});

		policeButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				startActivity(new Intent(DeviceMessage.this, PoliceAct.class));
			}
		});

		// The search compares against the stored selected device, not the deviceId an intent may
		// have supplied. An entry that fails to parse is only logged and the loop moves on; the
		// first matching id ends the search.
		if (AppConfig.getInstance(DeviceMessage.this).getLoginType() == 0) {
			for (int i = 0; i < Application.getCachedArray().length(); i++) {
				JSONObject jsonObject;
				try {
					jsonObject = Application.getCachedArray().getJSONObject(i);
					if (AppConfig.getInstance(DeviceMessage.this).getSelectedDevice() == jsonObject.getInt("id")) {
						model = jsonObject.getInt("model");
						break;
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		} else {
			model = AppConfig.getInstance(DeviceMessage.this).getSelectedDeviceModel();
		}
		listView.setAdapter(adapter);
		listView.setCacheColorHint(Color.TRANSPARENT);
		listView.setTextFilterEnabled(true);

		listView.setOnScrollListener(new AbsListView.OnScrollListener() {

			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				switch (scrollState) {
				case AbsListView.OnScrollListener.SCROLL_STATE_IDLE:
					// Load the next page once the list is scrolled to its end
					if (lastVisibleIndex == adapter.getCount() && pageNo < totalPages && !loading) {
						pageNo++;
						loadWarnList();
					}
					break;
				}
			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
				lastVisibleIndex = firstVisibleItem + visibleItemCount;
			}
		});

		findViewById(R.id.button_delete).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				AlertDialog.Builder builder = new AlertDialog.Builder(DeviceMessage.this);
				builder.setMessage(R.string.sure_delete_all_alarm);
				builder.setTitle(R.string.notice);
				builder.setPositiveButton(R.string.confirm, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// Request id 1 routes the reply to the clear-all branch of onResult.
						SoapWebService softws = new SoapWebService(DeviceMessage.this, 1, true, "ClearAllExceptionMessageByID");

						HashMap<String, Object> map = new HashMap<String, Object>();
						map.put("ID", deviceId);
						map.put("TypeID", 1);
						softws.addListener(DeviceMessage.this);
						softws.requestAsync(map);
					}
				});
				builder.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				});

				builder.create().show();
			}
		});

		listView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
			@Override
			public boolean onItemLongClick(AdapterView<?> parent, View view, final int position, long id) {
				// The row is kept for the confirm handler; the server reply finds its position again,
				// because other rows may have gone by then.
				selectedPosition = position;
				final DeviceConfig item = list.get(position);
				AlertDialog alert = (new AlertDialog.Builder(DeviceMessage.this)).setTitle(R.string.notice).setMessage(R.string.sure_to_delete).setOnCancelListener(new DialogInterface.OnCancelListener() {
					@Override
					public void onCancel(DialogInterface dialog) {
						dialog.dismiss();
					}
				}).create();
				alert.setButton(getResources().getString(R.string.confirm), new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						SoapWebService softws = new SoapWebService(DeviceMessage.this, 2, true, "ClearExceptionMessageByID");
						HashMap<String, Object> map = new HashMap<String, Object>();
						// With login type 0 the user id is sent as ID, otherwise the device id;
						// TypeID carries the login type itself.
						if (AppConfig.getInstance(DeviceMessage.this).getLoginType() == 0) {
							map.put("ID", AppConfig.getInstance(DeviceMessage.this).getUserId());
						} else {
							map.put("ID", deviceId);
						}
						map.put("TypeID", AppConfig.getInstance(DeviceMessage.this).getLoginType());
						map.put("ExceptionID", item.id);
						// This wrapper looks up the row's current index before handing the reply
						// to the shared onResult, so the id-2 branch removes the right row.
						softws.addListener(new SoapWebService.ResultListener() {
							@Override
							public void onResult(String methodName, int id, String result) {
								selectedPosition = list.indexOf(item);
								DeviceMessage.this.onResult(methodName, id, result);
							}
						});
						softws.requestAsync(map);
						dialog.dismiss();
					}
				});
				alert.setButton2(getResources().getString(R.string.cancel), new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				});

				alert.show();
				return false;
			}
		});
		loadWarnList();
	}

	/**
	 * 获取报警信息列表(GetWarnList)
	 */
	private void loadWarnList() {
		// Set before sending so the scroll listener cannot queue a second page request; onResult
		// clears it for every reply, delete replies included.
		loading = true;
		SoapWebService softws = new SoapWebService(DeviceMessage.this, 0, true, "GetWarnList");
		HashMap<String, Object> map = new HashMap<String, Object>();
		map.put("ID", deviceId);
		map.put("PageNo", pageNo);
		// Page size 30 must match the divisor used in onResult to compute totalPages.
		map.put("PageCount", 30);
		map.put("TypeID", 1);
		map.put("TimeZones", AppConfig.getInstance(this).getTimeZone());
		// The device's language code is sent with the request, and the server's warn text is shown
		// as received.
		map.put("Language", getResources().getConfiguration().locale.getLanguage());
		softws.addListener(this);
		softws.requestAsync(map);
	}

	private ListView listView;
	private MessageAdapter adapter;
	private Button policeButton;
	/**
	 * Starts at 1 and is raised only by the scroll listener, just before a new page is requested.
	 */
	private int pageNo = 1;
	private int lastVisibleIndex;
	/**
	 * Stays 0 until the first page arrives, so the scroll check pageNo < totalPages blocks paging
	 * before then.
	 */
	private int totalPages;
	private int deviceId;
	/**
	 * -1 means no delete is pending or the row has already left the list.
	 */
	private int selectedPosition = -1;
	private List<DeviceConfig> list;
	private boolean loading = false;

	private class MessageAdapter extends BaseAdapter {

		private Context mContext;

		public MessageAdapter(Context c) {
			mContext = c;
		}

		@Override
		public int getCount() {
			return list.size();
		}

		@Override
		public Object getItem(int position) {
			// Returns the position, not the DeviceConfig; rows are read from list directly.
			return position;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			RelativeLayout layout;
			// A recycled row view is reused as is; every text and colour below is set again on
			// each call, so nothing is left over from its previous row.
			if (convertView == null) {
				LayoutInflater inflater = LayoutInflater.from(mContext);
				layout = (RelativeLayout) inflater.inflate(R.layout.message_list_item, parent, false);
			} else {
				layout = (RelativeLayout) convertView;
			}
			TextView tvDeviceName = layout.findViewById(R.id.list_item_textView_Name);

			tvDeviceName.setText(list.get(position).deviceName);

			// Enabled messages are drawn grey (96,96,96) and others black; the same rule is
			// applied to all three text fields.
			if (list.get(position).enabled) {
				tvDeviceName.setTextColor(Color.rgb(96, 96, 96));
			} else {
				tvDeviceName.setTextColor(Color.rgb(0, 0, 0));
			}
			TextView tvStatus = layout.findViewById(R.id.list_item_textView_Status);
			tvStatus.setText(list.get(position).warnText);

			if (list.get(position).enabled) {
				tvStatus.setTextColor(Color.rgb(96, 96, 96));
			} else {
				tvStatus.setTextColor(Color.rgb(0, 0, 0));
			}
			TextView tvLastTime = layout.findViewById(R.id.list_item_textView_SendTime);
			tvLastTime.setText(list.get(position).createDate);

			if (list.get(position).enabled) {
				tvLastTime.setTextColor(Color.rgb(96, 96, 96));
			} else {
				tvLastTime.setTextColor(Color.rgb(0, 0, 0));
			}

			return layout;

		}
	}

	@Override
	public void onResult(String methodName, int id, String result) {
		loading = false;
		// Id 0 is a GetWarnList page reply.
		if (id == 0) {
			try {
				JSONObject obj = new JSONObject(result);
				int state = obj.getInt("state");
				if (state == 0) {
					JSONArray arr = obj.getJSONArray("arr");
					int rc = obj.getInt("resSize");
					// Ceiling division: resSize 61 gives (61 + 29) / 30 = 3 pages, resSize 30
					// gives 1, and 0 gives 0.
					this.totalPages = (rc + 30 - 1) / 30;
					int len = arr.length();

					for (int i = 0; i < len; i++) {

						JSONObject object = arr.getJSONObject(i);

						DeviceConfig deviceConfig = new DeviceConfig();
						deviceConfig.id = object.getInt("id");
						deviceConfig.createDate = object.getString("createDate");
						deviceConfig.deviceDate = object.getString("deviceDate");
						deviceConfig.deviceName = object.getString("name");
						deviceConfig.warnText = object.getString("warn");

						// Rows are appended, so pages pile up in the order they arrive.
						list.add(deviceConfig);
					}
					adapter.notifyDataSetChanged();
				} else if (state == 2002) {
					Toast.makeText(this, R.string.no_result, Toast.LENGTH_LONG).show();
				} else {
					Toast.makeText(this, R.string.getdataerror, Toast.LENGTH_LONG).show();
				}
			} catch (JSONException e) {
				// A parse failure is only logged; loading was already cleared above, so the next
				// scroll to the end can retry.
				e.printStackTrace();
			}
		} else if (id == 1) {
			try {
				if (new JSONObject(result).getInt("state") == 0) {
					// Local rows are dropped only after the server reports success for the
					// clear-all request.
					list.clear();
					adapter.notifyDataSetChanged();
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		} else if (id == 2) {
			// The request's listener has set the row's index now, -1 when the row is gone already.
			// The row goes only when the server has deleted it.
			try {
				if (new JSONObject(result).getInt("state") == 0 && selectedPosition >= 0) {
					list.remove(selectedPosition);
					adapter.notifyDataSetChanged();
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
			// Reset whatever the outcome, so a later reply cannot reuse this index.
			selectedPosition = -1;
		}
	}
}
