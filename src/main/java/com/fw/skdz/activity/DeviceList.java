/*
 * Lists the user's devices under three tabs (all, online, offline) and records which one the user
 * picks. The device array lives in the Application cache. filterDevices rebuilds the shared list
 * from that cache, or requests GetDeviceList when the cache is empty. onResult stores the reply in
 * the cache and posts to refreshHandler, which reruns filterDevices for the current tabIndex.
 * DeviceAdapter renders list and highlights the row whose id matches the device selected in
 * AppConfig. Tapping a row saves that device to AppConfig and broadcasts its id.
 */
package com.fw.skdz.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.fw.gps.util.AppConfig;
import com.fw.gps.util.Application;
import com.fw.gps.util.SoapWebService;
import com.fw.skdz.R;

import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class DeviceList extends Activity implements View.OnClickListener,SoapWebService.ResultListener{

	private Button allButton;
	private Button onlineButton;
	private Button offlineButton;
	private Button refreshButton;
	private ListView deviceListView;
	private DeviceAdapter adapter;

	/**
	 * The current tab's slice of the cached array. Each filterDevices call clears and refills it,
	 * and both the adapter and the item-click handler read it by position.
	 */
	private List<JSONObject> list;
    /**
     * 0 means all, 1 online and 2 offline. It is kept so that a refresh reapplies the same tab.
     */
    private int tabIndex = 0;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.devicelist);
		allButton = findViewById(R.id.button_all);
		onlineButton = findViewById(R.id.button_online);
		offlineButton = findViewById(R.id.button_offline);
		refreshButton = findViewById(R.id.button_refresh);

		refreshButton.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				loadDeviceList();
			}});
		
		allButton.setOnClickListener(this);
		onlineButton.setOnClickListener(this);
		offlineButton.setOnClickListener(this);
		
		list = new LinkedList<JSONObject>();
		deviceListView = findViewById(R.id.listView);
		adapter = new DeviceAdapter(this);
		deviceListView.setAdapter(adapter);
		deviceListView.setCacheColorHint(Color.TRANSPARENT); 	 
		deviceListView.setTextFilterEnabled(true);
		deviceListView.setCacheColorHint(Color.TRANSPARENT);
		
		
		deviceListView.setOnItemClickListener(new AdapterView.OnItemClickListener(){
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				try {
					// Position indexes list, which holds only the current tab's devices, so it
					// lines up with the adapter rows. A missing key stops the remaining steps. For
					// example, with no "sendCommand" the id and name are saved but no broadcast is
					// sent.
					AppConfig.getInstance(DeviceList.this).setSelectedDevice(list.get(position).getInt("id"));
					AppConfig.getInstance(DeviceList.this).setSelectedDeviceName(list.get(position).getString("name"));
					AppConfig.getInstance(DeviceList.this).setCommand(list.get(position).getString("sendCommand"));
					Intent intent = new Intent();    
					intent.setAction("com.fw.gps.device");
					intent.putExtra("deviceId", list.get(position).getInt("id"));
					sendBroadcast(intent);
					// Redraws the rows so the orange highlight moves to the newly selected id.
					adapter.notifyDataSetChanged();
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		});
		
		// Opens on the all tab. With an empty cache this call also triggers the first
		// GetDeviceList.
		filterDevices(0);
	}
	
	@Override
	public void onClick(View v) {
		if(v == allButton)
			filterDevices(0);
		if(v == onlineButton)
			filterDevices(1);
		if(v == offlineButton)
			filterDevices(2);
	}
	
	/**
	 * Resets all three tabs to the plain style before highlighting the chosen one, so only one tab
	 * looks selected.
	 */
	private void filterDevices(int tab){
		list.clear();
		this.tabIndex = tab;
		allButton.setBackgroundResource(R.drawable.list_tab);
		onlineButton.setBackgroundResource(R.drawable.list_tab);
		offlineButton.setBackgroundResource(R.drawable.list_tab);
		allButton.setTextColor(Color.rgb(0, 0, 0));
		onlineButton.setTextColor(Color.rgb(0, 0, 0));
		offlineButton.setTextColor(Color.rgb(0, 0, 0));
		
		switch(tabIndex){
		case 0:
			allButton.setBackgroundResource(R.drawable.list_tab2);
			allButton.setTextColor(Color.rgb(255, 255, 255));
			break;
		case 1:
			onlineButton.setBackgroundResource(R.drawable.list_tab2);
			onlineButton.setTextColor(Color.rgb(255, 255, 255));
			break;
		case 2:
			offlineButton.setBackgroundResource(R.drawable.list_tab2);
			offlineButton.setTextColor(Color.rgb(255, 255, 255));
			break;
		}
		
		try {
			Application app = ((Application)getApplication());
			// With no cache, list stays empty here. It is filled later, when onResult posts to
			// refreshHandler and this method runs again.
			if(app.getCachedArray() != null){
				for(int i = 0;i < app.getCachedArray().length();i++){
					JSONObject device = app.getCachedArray().getJSONObject(i);
					
					// status is either a plain code or "code-extra"
					int status;
					// "2-30" gives 2 and "3" gives 3. Tab 1 keeps status 1 or 2, and tab 2 keeps
					// every other value.
					if(device.getString("status").indexOf("-") >= 0){
						status = Integer.parseInt(device.getString("status").split("-")[0]);
					}else{
						status = device.getInt("status");
					}
					
					switch(tab){
						case 0:
							list.add(device);
							break;
						case 1:
							if(status == 1 || status == 2)
								list.add(device);
							break;
						case 2:
							if(status != 1 && status != 2)
								list.add(device);
							break;
					}
				}
			}else{
				// The reply re-enters this method through onResult and refreshHandler.
				loadDeviceList();
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		// Runs even when the list came out empty, so stale rows disappear.
		adapter.notifyDataSetChanged();
	}
	
	private void loadDeviceList(){
		// Asks for page 1 with a page size of 10000, so the list arrives in a single reply. The
		// language code of the device locale is sent as Language.
		SoapWebService web = new SoapWebService(this,1,(String) getResources().getText(R.string.loading),"GetDeviceList");
		HashMap<String, Object> params = new HashMap<String, Object>();
		params.put("ID", AppConfig.getInstance(this).getUserId());
		params.put("PageNo", 1);
		params.put("PageCount", 10000);
		params.put("TypeID", 0);
		params.put("IsAll",true);
		params.put("Language", getResources().getConfiguration().locale.getLanguage());
		
		web.addListener(this);
		web.requestSyncCallback(params);
	}
	
	private class DeviceAdapter extends BaseAdapter{
		
	    private Context mContext;  
		
		public DeviceAdapter(Context context){
			mContext = context;
		}

		@Override
		public int getCount() {
			return list.size();
		}

		@Override
		public Object getItem(int position) {
			return position;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View view, ViewGroup parent) {
			// Reuses a recycled row when one is passed in and inflates a new one only when view is
			// null.
			if(view == null){
				view = LayoutInflater.from(mContext).inflate(
		                R.layout.devicelist_item,parent, false);
			}
			RelativeLayout layout = (RelativeLayout)view;

			try {
				// The selected device's row gets an orange background and every other row white.
				// This is why selection changes and onResume call notifyDataSetChanged.
				if(list.get(position).getInt("id") == AppConfig.getInstance(DeviceList.this).getSelectedDevice())
					layout.setBackgroundColor(Color.rgb(255, 117, 0));
				else
					layout.setBackgroundColor(Color.WHITE);
				
				TextView textView_name = layout.findViewById(R.id.devicelist_item_textView_name);
				textView_name.setText(list.get(position).getString("name"));
				
				int status;
				String expire = "";
				
				TextView textView_status = layout.findViewById(R.id.devicelist_item_textView_status);
				// A status of "3-abc" splits into code 3 and suffix "abc" and is shown as the
				// offline label plus " abc". A status with no dash leaves the suffix empty.
				if(list.get(position).getString("status").indexOf("-") >= 0){
					String[] tempStatus = list.get(position).getString("status").split("-");
					status = Integer.parseInt(tempStatus[0]);
					if(tempStatus.length > 1)
						expire = tempStatus[1];
				}else{
					status = list.get(position).getInt("status");
				}
				
				// Codes outside 0 to 4 match no case, so expire stays as the bare suffix with no
				// label.
				switch(status){
				case 0:
					expire = getResources().getString(R.string.notenabled) + " " +expire;
					break;
				case 1:
					expire = getResources().getString(R.string.online) + " " +expire;
					break;
				case 2:
					expire = getResources().getString(R.string.online) + " " +expire;
					break;
				case 3:
					expire = getResources().getString(R.string.offline) + " " +expire;
					break;
				case 4:
					expire = getResources().getString(R.string.arrears) + " " +expire;
					break;
				}
				
				textView_status.setText(expire);
				
				// 1 and 2 are treated as online here, matching the online tab's filter.
				if(status == 1 || status == 2){
					textView_name.setTextColor(Color.GREEN);
					textView_status.setTextColor(Color.GREEN);
				}else{
					textView_name.setTextColor(Color.GRAY);
					textView_status.setTextColor(Color.GRAY);
				}
				
			} catch (JSONException e) {
				e.printStackTrace();
			}
			
			return layout;
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
			// A first back press sends the user to the home screen instead of finishing this
			// activity. Repeated back events fall through to the return below.
			if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
				goHome();
				return true;
			}
		// Back keys always report handled, so they never reach the default handling; other keys go
		// to super.
		return keyCode == KeyEvent.KEYCODE_BACK || super.onKeyDown(keyCode, event);
	}
	
	protected void goHome() {
		// Launches the home screen while this activity stays in its task.
		Intent intent = new Intent(Intent.ACTION_MAIN);
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		intent.addCategory(Intent.CATEGORY_HOME);
		startActivity(intent);
	}

	@Override
	public void onResult(String action, int id, String result) {
		try {
			JSONObject in = new JSONObject(result);
			// On state 0 the arr array is cached along with the raw reply, and the list is then
			// rebuilt through refreshHandler.
			if(in.getInt("state") == 0){
				((Application)getApplication()).saveArray(in.getJSONArray("arr"), result);
				// Posting to the Handler runs filterDevices on the thread the Handler was created
				// on, which is the thread that built this activity.
				refreshHandler.sendEmptyMessage(0);
			}else{
				Toast.makeText(DeviceList.this, R.string.getdataerror, 3000).show();
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
	
	private Handler refreshHandler = new Handler(){
		@Override 
		public void handleMessage(Message msg) { 
			try{
				super.handleMessage(msg);
				// Reapplies the tab that was active when the request was made, so a refresh does
				// not reset the view to the all tab.
				filterDevices(tabIndex);
			}catch(Exception e){
				e.printStackTrace();
			}
		}
	};

	@Override
	protected void onResume() {
		super.onResume();
		// Redraws the highlight in case the selected device in AppConfig changed while this screen
		// was in the background.
		adapter.notifyDataSetChanged();
	}
}
