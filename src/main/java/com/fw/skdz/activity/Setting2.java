/*
 * Shows a list of commands for the selected device, picks that list by the device's model number,
 * and sends the chosen command through a SOAP web service. onCreate finds the model, fills the
 * list and, for a non-empty list, loads the device's stored settings; onResult keeps those
 * settings in fields that later prefill the dialogs. A row tap opens a dialog in
 * showSettingDialog, and its confirm button calls sendCommand. When the server accepts a command
 * with a new id, onResult starts a 50-second timeout, shows a wait dialog and polls GetResponse
 * through queryHandler until the device answers or the polls run out. The four Handlers and the
 * timer task share progressDialog, timeoutTimer, commandId and queryCount, and a null
 * progressDialog marks that no wait is pending.
 */
package com.fw.skdz.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.InputType;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.fw.gps.util.AppConfig;
import com.fw.gps.util.Application;
import com.fw.gps.util.SoapWebService;
import com.fw.skdz.R;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 设置界面
 */
public class Setting2 extends Activity implements SoapWebService.ResultListener{
	/**
	 * Command labels for the current model, in display order. The adapter, the icon lookup and
	 * showSettingDialog all match on these localized strings, so each label also serves as the key
	 * that selects a command.
	 */
	private List<String> list;
	private ListView listView;
	private SettingAdapter settingAdapter;
	/**
	 * Maps each command label to its row icon. getView unboxes the value it looks up, so every
	 * label placed in list needs an entry here.
	 */
	private Map<String, Integer> iconMap;
	/**
	 * Non-null only while a sent command is waiting for the device's reply. The timeout task and
	 * dismissProgressHandler check it to tell whether that wait is still open.
	 */
	private Dialog progressDialog;
	/**
	 * Id the server gave the last accepted command. It is parsed from the result-type-1 message
	 * and sent with every GetResponse poll.
	 */
	private int commandId;
	/**
	 * Number of GetResponse polls made for the current command. It is reset to 1 on each accepted
	 * send and compared with 3 in the result-type-2 branch.
	 */
	private int	queryCount;
	/**
	 * Type of the most recently sent command, stored by sendCommand.
	 */
	private String command;
	/**
	 * Device model number. Only 90 and 23 produce a command list; with any other value, list stays
	 * empty and no settings are requested.
	 */
	private int model = 0;
	/**
	 * Timer for the wait on a command reply. It is replaced on each accepted send and cancelled
	 * when a reply, an error state or the final poll arrives.
	 */
	Timer		timeoutTimer;
	
	/**
	 * Prefill values taken from the GetDeviceSetInfo reply by onResult. They stay null until that
	 * reply has been handled.
	 */
	private String centerNumber;	//报警号码
	private String fenceSetting;	//围栏设置
	private String speedSetting;
	/**
	 * Ten spinner labels, the level string with 1 to 10 appended. Index i pairs with the i-th
	 * fence value in both fence dialogs.
	 */
	private String[] levelNames;
	
	private Calendar calendar = Calendar.getInstance();		//获取日历实例
	SimpleDateFormat timeFormat = new SimpleDateFormat("HH:mm");
	/**
	 * Raw strings from the model-23 settings reply. They prefill the interval field and preselect
	 * the power-saving spinner.
	 */
	private String timerSetting;
	private String sleepSetting;
	/**
	 * Starts as an empty string, so the model-23 fence dialog can call contains on it before any
	 * settings reply arrives.
	 */
	private String fenceSettingBsj = "";
	/**
	 * workModel preselects the work-mode spinner and stays 0 until a reply carries a value.
	 * ywSleep is parsed from the same reply.
	 */
	private int workModel,ywSleep;
	
	
	//创建进度对话框
	public static Dialog createProgressDialog(Context context,String title){  
        // Inflates the progress layout, starts the loading animation on its image and sets the tip
        // text. It then wraps the dialog_view layout in a styled Dialog and returns it unshown, so
        // the caller must call show.
        LayoutInflater inflater = LayoutInflater.from(context);  
        View v = inflater.inflate(R.layout.progressdialog, null);// 得到加载view  
        LinearLayout layout = v.findViewById(R.id.dialog_view);// 加载布局   
        ImageView loadingImage = v.findViewById(R.id.img);  
        TextView tipTextView = v.findViewById(R.id.tipTextView);// 提示文字  
        // 加载动画    
        Animation loadingAnimation = AnimationUtils.loadAnimation(context, R.anim.progressdialog);     
        // 使用ImageView显示动画    
        loadingImage.startAnimation(loadingAnimation);    
        tipTextView.setText(title);// 设置加载信息   
        Dialog loadingDialog = new Dialog(context, R.style.loading_dialog);
        // Not cancelable, so the back key cannot close it. In this class only
        // dismissProgressHandler removes it.
        loadingDialog.setCancelable(false);
        // Only the inner dialog_view layout becomes the content, sized to fill the dialog window.
        loadingDialog.setContentView(layout, new LinearLayout.LayoutParams(  
                LinearLayout.LayoutParams.MATCH_PARENT,  
                LinearLayout.LayoutParams.MATCH_PARENT));  
        return loadingDialog;  
  
    }  
	
	/**
	 * The model must be known before the list is filled, because the list contents branch on it.
	 * The settings request comes last, because it depends on the list size.
	 */
	@Override
	protected void onCreate( Bundle savedInstanceState )
	{
		super.onCreate( savedInstanceState );
		// Must come before setContentView, since window features cannot be requested once content
		// is set.
		this.requestWindowFeature( Window.FEATURE_NO_TITLE );
		setContentView( R.layout.setting2 );
		
		// With login type 0, the selected device id is looked up in the cached device array and
		// that entry's model is used. Other login types read the model stored in AppConfig. If no
		// cached entry matches, model stays 0 and the list stays empty.
		if (AppConfig.getInstance( Setting2.this ).getLoginType() == 0 ) {
			for (int i = 0; i < Application.getCachedArray().length(); i++) {
				// A malformed entry is logged and skipped, so the search goes on with the next
				// one.
				try {
					JSONObject jsonObject = Application.getCachedArray()
							.getJSONObject(i);
					if (AppConfig.getInstance(Setting2.this)
							.getSelectedDevice() == jsonObject.getInt("id")) {
						model = jsonObject.getInt("model");
						break;
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		} else {
			model = AppConfig.getInstance(Setting2.this).getSelectedDeviceModel();
		}
		
		levelNames = new String[] {
				getResources().getString(R.string.level) + "1",
				getResources().getString(R.string.level) + "2",
				getResources().getString(R.string.level) + "3",
				getResources().getString(R.string.level) + "4",
				getResources().getString(R.string.level) + "5",
				getResources().getString(R.string.level) + "6",
				getResources().getString(R.string.level) + "7",
				getResources().getString(R.string.level) + "8",
				getResources().getString(R.string.level) + "9",
				getResources().getString(R.string.level) + "10",};
		
		findViewById( R.id.button_back ).setOnClickListener( new OnClickListener() {
				@Override
				public void onClick( View v )
				{
					Setting2.this.finish();
				}
			});
		
		// Opens SettingRecord, the same class that sendCommand and onResult pass each command and
		// its answer to.
		findViewById(R.id.button_list).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
						//跳转到指令记录界面
						Intent intent = new Intent();
						intent.setClass(Setting2.this, SettingRecord.class);
						Setting2.this.startActivity(intent);
			}
		});
		
		// A LinkedList keeps insertion order, which is the row order and so the positions that
		// onItemClick passes on.
		list = new LinkedList<String>();
		// Model 90 gets six commands: fence set and remove, the two oil commands, the SMS number
		// and the speed alarm.
		if(model == 90)
		{
			list.add(getResources().getString(R.string.setfence));
			list.add(getResources().getString(R.string.removefence));
			list.add(getResources().getString(R.string.Oil_on));
			list.add(getResources().getString(R.string.Oil_off));
			list.add(getResources().getString(R.string.SMS_alter_number));
			list.add(getResources().getString(R.string.set_speed_alarm));	
		}
		else if(model == 23)
		{
			list.add(getResources().getString(R.string.work_model));
			list.add(getResources().getString(R.string.SMS_alter_number));
			list.add(getResources().getString(R.string.monitor));
			list.add(getResources().getString(R.string.super_power_saving_mode));
			list.add(getResources().getString(R.string.close_super_power_saving_mode));
			list.add(getResources().getString(R.string.back_interval));
			list.add(getResources().getString(R.string.Set_OverSpeed_alarm));
			list.add(getResources().getString(R.string.Disable_OverSpeed_alarm));
			list.add(getResources().getString(R.string.setfence));
			list.add(getResources().getString(R.string.removefence));
		}
		// Built after the list. The map holds labels for both models whichever list was chosen, so
		// either list finds its icons.
		initIconMap();
		
		listView = this.findViewById( R.id.listView );
		settingAdapter = new SettingAdapter( this );
		listView.setAdapter( settingAdapter);
		listView.setCacheColorHint(Color.TRANSPARENT);
		listView.setTextFilterEnabled(true);
		// Passes the tapped row's position, which showSettingDialog turns back into a label
		// through list.
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				showSettingDialog(position);
			}
		});
		
		// Both model lists have more than two entries, so settings are fetched for models 90 and
		// 23 and skipped when the list is empty.
		if(list.size()>2){
			requestDeviceSetInfo();
		}
	}
	
	/**初始化图标Map*/
	private void initIconMap()
	{
		// Keys are localized strings, so lookups match only because list is filled from the same
		// string resources.
		iconMap = new HashMap<String, Integer>();
		iconMap.put(getResources().getString(R.string.Oil_off), R.drawable.oiloff_icon );
		iconMap.put(getResources().getString(R.string.Oil_on), R.drawable.oilon_icon );
		iconMap.put(getResources().getString(R.string.setfence), R.drawable.setfence_icon );
		iconMap.put(getResources().getString(R.string.removefence), R.drawable.removefence_icon );
		iconMap.put(getResources().getString(R.string.SMS_alter_number), R.drawable.center_number_icon );
		iconMap.put(getResources().getString(R.string.set_speed_alarm), R.drawable.setting_theftmode );
		iconMap.put(getResources().getString(R.string.work_model), R.drawable.work_pattern_icon);// 工作模式
        iconMap.put(getResources().getString(R.string.monitor), R.drawable.monitor_number_icon); //现场监听 
        //超级省点模式               
        iconMap.put(getResources().getString(R.string.super_power_saving_mode), R.drawable.oilon_icon);  
        //关闭省电模式               
        iconMap.put(getResources().getString(R.string.close_super_power_saving_mode), R.drawable.oiloff_icon);
        //回传时间间隔          
        iconMap.put(getResources().getString(R.string.back_interval), R.drawable.boot_time_icon); 
        //设置超速报警          
        iconMap.put(getResources().getString(R.string.Set_OverSpeed_alarm), R.drawable.setting_alarm_sound);
        //取消超速报警          
        iconMap.put(getResources().getString(R.string.Disable_OverSpeed_alarm), R.drawable.setting_alarm_vibration);

	}
	
	/**
	 * Asks the server for the selected device's stored settings, using result type 0 and a loading
	 * message. The reply reaches onResult, which fills the prefill fields. The request runs again
	 * after a command succeeds, so the dialogs show the new values.
	 */
	private void requestDeviceSetInfo(){
		SoapWebService ws = new SoapWebService( this , 0 ,
				( String ) getResources().getText( R.string.loading ) ,
				"GetDeviceSetInfo" );
		HashMap< String , Object > params = new HashMap< String , Object >();
		params.put( "DeviceID" , AppConfig.getInstance( this ).getSelectedDevice() );
		ws.addListener( this );
		ws.requestAsync( params );
	}
	
	/**
	 * Picks the dialog by comparing the tapped label with each command label in turn. Every path
	 * that sends calls sendCommand with flag 1, so the server's reply is handled as result type 1.
	 * The speed and interval dialogs call this method again when their field is empty.
	 */
	private void showSettingDialog(final int position){
			
			if( list.get( position ).equals( getResources().getString(
					R.string.Oil_off ) ) )
			{
				AlertDialog.Builder dialog = new AlertDialog.Builder( Setting2.this );
				dialog.setTitle(list.get(position)).setMessage(R.string.sure_send_command)
				.setNegativeButton( getString( R.string.cancel ), new DialogInterface.OnClickListener()
				{	// 取消
					@Override
					public void onClick( DialogInterface dialog , int which )
					{
						dialog.dismiss();
					}
				} ).setPositiveButton( getString( R.string.confirm ),
						new DialogInterface.OnClickListener()
						{// 确认
							@Override
							public void onClick( DialogInterface dialog , int which )
							{
								// Sent with an empty parameter; only the command type is needed.
								sendCommand("808DYD","",
										1 );
							}
						} );
				dialog.create();
				dialog.show();
			}
			else if( list.get( position ).equals( getResources().getString(
					R.string.Oil_on ) ) )
			{
				AlertDialog.Builder dialog = new AlertDialog.Builder( Setting2.this );
				dialog.setTitle(list.get(position)).setMessage(R.string.sure_send_command)
				.setNegativeButton( getString( R.string.cancel ), new DialogInterface.OnClickListener()
				{// 取消
					@Override
					public void onClick( DialogInterface dialog , int which )
					{
						dialog.dismiss();
					}
					} ).setPositiveButton( getString( R.string.confirm ),
							new DialogInterface.OnClickListener()
							{	// 确定
								@Override
								public void onClick( DialogInterface dialog , int which )
								{
									sendCommand("808HFYD","",
											1 );
								}
							} );
				dialog.create();
				dialog.show();
			}
			else if( list.get( position ).equals( getResources().getString(
					R.string.setfence ) ) )
			{
				// The fence command and its value format differ by model. For any other model this
				// branch shows nothing.
				if( model == 90 )
				{
					LinearLayout ll = new LinearLayout( Setting2.this );
					ll.setOrientation( LinearLayout.VERTICAL );
					
					// Defaults used when no fence setting is stored: fence value 80, which selects
					// the first level, and the first alert option.
					int type = 80;		//设置围栏类型
					int bandType = 0;	//触发联动类型
					// The stored setting has the form value-dash-option. For example, 300-02 gives
					// type 300 and bandType 2, because Integer.valueOf drops the leading zero.
					// That selects the third level and the third alert option.
					if( fenceSetting != null && fenceSetting.contains("-") )
					{
						type = Integer.valueOf(fenceSetting.split( "-" )[0]);
						bandType = Integer.valueOf(fenceSetting.split( "-" )[1]);
					}
					
					ArrayAdapter<String> levelAdapter = new ArrayAdapter<String>(Setting2.this, android.R.layout.simple_spinner_item, levelNames);
					final Spinner levelSpinner = new Spinner(Setting2.this);
					levelSpinner.setAdapter(levelAdapter);
					
					// Maps the stored fence value back to its spinner index. An unlisted value
					// leaves the spinner on its first item.
					switch (type) {
					case 80://--围栏1
						levelSpinner.setSelection(0);
						break;
					case 200:
						levelSpinner.setSelection(1);
						break;
					case 300:
						levelSpinner.setSelection(2);
						break;
					case 400:
						levelSpinner.setSelection(3);
						break;
					case 500:
						levelSpinner.setSelection(4);
						break;
					case 600:
						levelSpinner.setSelection(5);
						break;
					case 700:
						levelSpinner.setSelection(6);
						break;
					case 900:
						levelSpinner.setSelection(7);
						break;
					case 1000:
						levelSpinner.setSelection(8);
						break;
					case 1300://--围栏10
						levelSpinner.setSelection(9);
						break;
					default:
						break;
					}
					ll.addView( levelSpinner );
					
					// Four alert options for model 90. bandType from the stored setting selects
					// among them by index.
					String[] bandLevelNames = new String[] {
							getResources().getString(R.string.platform_alter),
							getResources().getString(R.string.platform_sms_alter),
							getResources().getString(R.string.platform_tel_sms_alter),
							getResources().getString(R.string.platform_tel_alter),};
					ArrayAdapter<String> bandLevelAdapter = new ArrayAdapter<String>(Setting2.this, android.R.layout.simple_spinner_item, bandLevelNames);
					final Spinner bandLevelSpinner = new Spinner(Setting2.this);
					bandLevelSpinner.setAdapter(bandLevelAdapter);
					bandLevelSpinner.setSelection(bandType);
					
					ll.addView( bandLevelSpinner );
					
					AlertDialog.Builder builder = new AlertDialog.Builder( Setting2.this );
					
					builder.setTitle(list.get(position)).setView( ll )
							.setNegativeButton( getString( R.string.cancel ),
									new DialogInterface.OnClickListener()
									{
										@Override
										public void onClick( DialogInterface dialog , int which )
										{
											dialog.dismiss();
										}
									} )
							.setPositiveButton( getString( R.string.confirm ),
									new DialogInterface.OnClickListener()
									{
										@Override
										public void onClick( DialogInterface dialog , int which )
										{
											// Builds the parameter as value-dash-option. For
											// example, the third level and the second option give
											// 300-01.
											String command = null;
											
											// The spinner holds exactly ten items, and each of
											// them has a case that sets the fence value.
											switch (levelSpinner.getSelectedItemPosition()) {
											case 0:
												command = "80";
												break;
											case 1:
												command = "200";
												break;
											case 2:
												command = "300";
												break;
											case 3:
												command = "400";
												break;
											case 4:
												command = "500";
												break;
											case 5:
												command = "600";
												break;
											case 6:
												command = "700";
												break;
											case 7:
												command = "900";
												break;
											case 8:
												command = "1000";
												break;
											case 9:
												command = "1300";
												break;
											default:
												break;
											}
											
											// The option is appended as a two-digit code, 00 to
											// 03, matching the format the settings reply is parsed
											// from.
											switch (bandLevelSpinner.getSelectedItemPosition()) {
											case 0:
												command += "-00";
												break;
											case 1:
												command += "-01";
												break;
											case 2:
												command += "-02";
												break;
											case 3:
												command += "-03";
												break;
											default:
												break;
											}
											
											
											sendCommand("808SF",command,
													1 );
										}
									} );
					builder.create();
					builder.show();
				}
				else if( model == 23 )
				{
					LinearLayout ll = new LinearLayout( Setting2.this );
					ll.setOrientation( LinearLayout.VERTICAL );
					
					// Stays 0 when no model-23 fence setting is stored. 0 matches no case below,
					// so the first level remains selected.
					final int type;		//设置围栏类型
					int bandType = 0;	//触发联动类型
					// Uses the same value-dash-option format as model 90. For example, 0500-2
					// gives type 500 and bandType 2.
					if( fenceSettingBsj.contains("-") )
					{
						type = Integer.valueOf(fenceSettingBsj.split( "-" )[0]);
						bandType = Integer.valueOf(fenceSettingBsj.split( "-" )[1]);
					}
					else
						type = 0;
					
					ArrayAdapter<String> levelAdapter = new ArrayAdapter<String>(Setting2.this, android.R.layout.simple_spinner_item, levelNames);
					final Spinner levelSpinner = new Spinner(Setting2.this);
					levelSpinner.setAdapter(levelAdapter);
					
					switch (type) {
					case 80://--围栏1
						levelSpinner.setSelection(0);
						break;
					case 200:
						levelSpinner.setSelection(1);
						break;
					case 300:
						levelSpinner.setSelection(2);
						break;
					case 400:
						levelSpinner.setSelection(3);
						break;
					case 500:
						levelSpinner.setSelection(4);
						break;
					case 600:
						levelSpinner.setSelection(5);
						break;
					case 700:
						levelSpinner.setSelection(6);
						break;
					case 900:
						levelSpinner.setSelection(7);
						break;
					case 1000:
						levelSpinner.setSelection(8);
						break;
					case 1300://--围栏10
						levelSpinner.setSelection(9);
						break;
					default:
						break;
					}
					ll.addView( levelSpinner );
					
					// Three alert options for this model; bandType selects among them by index.
					String[] bandLevelNames = new String[] {
							getResources().getString(R.string.platform_alter),
							getResources().getString(R.string.platform_sms_alter),
							getResources().getString(R.string.platform_tel_sms_alter),};
					ArrayAdapter<String> bandLevelAdapter = new ArrayAdapter<String>(Setting2.this, android.R.layout.simple_spinner_item, bandLevelNames);
					final Spinner bandLevelSpinner = new Spinner(Setting2.this);
					bandLevelSpinner.setAdapter(bandLevelAdapter);
					bandLevelSpinner.setSelection(bandType);
					
					ll.addView( bandLevelSpinner );
					
					AlertDialog.Builder builder = new AlertDialog.Builder( Setting2.this );
					
					builder.setTitle(list.get(position)).setView( ll )
					.setNegativeButton( getString( R.string.cancel ),
							new DialogInterface.OnClickListener()
							{
								@Override
								public void onClick( DialogInterface dialog , int which )
								{
									dialog.dismiss();
								}
							} )
					.setPositiveButton( getString( R.string.confirm ),
							new DialogInterface.OnClickListener()
							{
								@Override
								public void onClick( DialogInterface dialog , int which )
								{
									// Model-23 values are zero-padded to four digits and the
									// option is one digit. For example, the first level with the
									// third option gives 0080-2.
									String command = null;
									
									switch (levelSpinner.getSelectedItemPosition()) {
									case 0:
										command = "0080";
										break;
									case 1:
										command = "0200";
										break;
									case 2:
										command = "0300";
										break;
									case 3:
										command = "0400";
										break;
									case 4:
										command = "0500";
										break;
									case 5:
										command = "0600";
										break;
									case 6:
										command = "0700";
										break;
									case 7:
										command = "0900";
										break;
									case 8:
										command = "1000";
										break;
									case 9:
										command = "1300";
										break;
									default:
										break;
									}
									
									switch (bandLevelSpinner.getSelectedItemPosition()) {
									case 0:
										command += "-0";
										break;
									case 1:
										command += "-1";
										break;
									case 2:
										command += "-2";
										break;
									case 3:
										command += "-3";
										break;
									default:
										break;
									}
									
									
									sendCommand("BSJSF",command,
											1 );
								}
							} );
					builder.create();
					builder.show();
				}
			}
			else if( list.get( position ).equals( getResources().getString(
					R.string.removefence ) ) )
			{
				// One confirm dialog serves both models; the model picks the command type only
				// when the user confirms.
				AlertDialog.Builder dialog = new AlertDialog.Builder( Setting2.this );
				dialog.setTitle(list.get(position)).setMessage(R.string.sure_send_command)
				.setNegativeButton( getString( R.string.cancel ), new DialogInterface.OnClickListener()
				{
					@Override
					public void onClick( DialogInterface dialog , int which )
					{
						dialog.dismiss();
					}
				} ).setPositiveButton( getString( R.string.confirm ),
						new DialogInterface.OnClickListener()
						{
							@Override
							public void onClick( DialogInterface dialog , int which )
							{
								if (model == 90) {
									sendCommand("808CF","",
											1);
								} else if (model == 23) {
									sendCommand("BSJCF","",
											1 );
								}
							}
						} );
				dialog.create();
				dialog.show();
			}
			else if( list.get( position ).equals( getResources().getString(
					R.string.SMS_alter_number ) ) )
			{
				// A single phone-number field prefilled with centerNumber as last read from the
				// settings reply.
				LinearLayout ll = new LinearLayout( Setting2.this );
				ll.setOrientation( LinearLayout.VERTICAL );
				final EditText numberEdit = new EditText( Setting2.this );
				numberEdit.setHint( getResources().getString(
						R.string.phoneNumber ) );
				numberEdit.setFocusable( true );
				numberEdit.setInputType( InputType.TYPE_CLASS_PHONE );
				numberEdit.setText(centerNumber);
				ll.addView( numberEdit );
				
				AlertDialog.Builder builder = new AlertDialog.Builder( Setting2.this );
				builder.setTitle(list.get(position))
						.setView( ll )
						.setNegativeButton( getString( R.string.cancel ),
								new DialogInterface.OnClickListener()
								{
									@Override
									public void onClick( DialogInterface dialog , int which )
									{
										dialog.dismiss();
									}
								} )
						.setPositiveButton( getString( R.string.confirm ),
								new DialogInterface.OnClickListener()
								{
									@Override
									public void onClick( DialogInterface dialog , int which )
									{
										// The number is sent exactly as typed. The command type
										// depends on the model, and other models send nothing.
										if (model == 90) {
											sendCommand("808DXH",numberEdit.getText()
													.toString(),
													1 );
										} else if (model == 23) {
											sendCommand("BSJDXH",numberEdit.getText()
													.toString(),
													1 );
										}
									}
								} );
				builder.create();
				builder.show();
			}
			else if( list.get( position ).equals( getResources().getString(
					R.string.set_speed_alarm ) )
					||	list.get( position ).equals( getResources().getString(
							R.string.Set_OverSpeed_alarm ) ))
			{
				LinearLayout ll = new LinearLayout( Setting2.this );
				ll.setOrientation( LinearLayout.VERTICAL );
				final EditText speedEdit = new EditText( Setting2.this );
				speedEdit.setHint( getResources().getString( R.string.speed_PS ) );
				speedEdit.setFocusable( true );
				speedEdit.setInputType( InputType.TYPE_CLASS_NUMBER );
				speedEdit.setText(speedSetting);
				ll.addView( speedEdit );
				
				AlertDialog.Builder builder = new AlertDialog.Builder( Setting2.this );
				builder.setTitle(list.get(position))
						.setView( ll )
						.setNegativeButton( getString( R.string.cancel ),
								new DialogInterface.OnClickListener()
								{
									@Override
									public void onClick( DialogInterface dialog , int which )
									{
										dialog.dismiss();
									}
								} )
						.setPositiveButton( getString( R.string.confirm ),
								new DialogInterface.OnClickListener()
								{
									@Override
									public void onClick( DialogInterface dialog , int which )
									{
										// An empty field reopens the same dialog instead of
										// sending, so the user can try again. Non-empty text is
										// trimmed before it is sent.
										if( speedEdit.getText().toString().length() > 0 )
										{
											if (model == 90) {
												sendCommand("808SPEED",speedEdit.getText()
														.toString().trim(),
														1 );
											} else if (model == 23) {
												sendCommand("BSJSPEED",speedEdit.getText()
														.toString().trim(),
														1 );
											}
										}
										else
										{
											showSettingDialog( position );
										}
									}
								} );
				builder.create();
				builder.show();
			}else if (list.get( position ).equals( getResources().getString(
					R.string.work_model ) ) )// 工作模式          
	        {
	            // Three work modes. The spinner position itself is sent as the parameter, so
	            // positions 0, 1 and 2 send "0", "1" and "2".
	            LinearLayout layout =  new LinearLayout(Setting2.this);
	            layout.setOrientation(LinearLayout.VERTICAL);
	            final Spinner spinnerModel = new Spinner(Setting2.this);
	            String []models = new String[]{getResources().getString(R.string.work_model_0)
	            		,getResources().getString(R.string.work_model_1),
	            		getResources().getString(R.string.work_model_2) };
	            ArrayAdapter<String> modelAdapter = new ArrayAdapter<String>
	            (Setting2.this, android.R.layout.simple_spinner_item, models );                     
	            spinnerModel.setAdapter(modelAdapter);
	            // Preselects the mode from the last settings reply, or the first mode before any
	            // reply.
	            spinnerModel.setSelection(workModel);
	            layout.addView(spinnerModel);                                
	    
	            AlertDialog.Builder builder = new AlertDialog.Builder(Setting2.this);
	            builder.setTitle(list.get(position)).setView( layout )
	            .setNegativeButton( getString( R.string.cancel ),
	                            new DialogInterface.OnClickListener() {
	                                    @Override
	                                    public void onClick( DialogInterface dialog , int which ){
	                                            dialog.dismiss();
	                                    }
	                            } )
	            .setPositiveButton( getString( R.string.confirm ),
	                            new DialogInterface.OnClickListener() {
	                                    @Override
	                                    public void onClick( DialogInterface dialog , int which ){
	                                    	// A second dialog shows the warning text for the
	                                    	// chosen mode and sends only when that dialog is
	                                    	// confirmed. The command reads the spinner when it is
	                                    	// built, so it carries the choice made in the first
	                                    	// dialog.
	                                    	AlertDialog.Builder builder = new AlertDialog.Builder( Setting2.this );
	                                		String msg = "";
	                                		switch (spinnerModel.getSelectedItemPosition()) {
	                                		case 0:
												msg = getResources().getString(R.string.work_model_alert_0);
												break;
											case 1:
												msg = getResources().getString(R.string.work_model_alert_1);
												break;
											case 2:
												msg = getResources().getString(R.string.work_model_alert_2);
												break;
											default:
												break;
											}
	                                		builder.setTitle(list.get(position)).setMessage(msg)
	                                				.setNegativeButton( getString( R.string.cancel ), new DialogInterface.OnClickListener()
	                                						{	// 取消
	                                							@Override
	                                							public void onClick( DialogInterface dialog , int which )
	                                							{
	                                								dialog.dismiss();
	                                							}
	                                						} ).setPositiveButton( getString( R.string.confirm ),
	                                								new DialogInterface.OnClickListener()
	                                								{// 确认
	                                									@Override
	                                									public void onClick( DialogInterface dialog , int which )
	                                									{
	                                										sendCommand("BSJWORKMODEL",String.valueOf(spinnerModel.getSelectedItemPosition()),
	                                												1 );
	                                									}
	                                					} );
	                                		builder.create();
	                                		builder.show();
	                                    }
	                            } );
	            builder.create();
	            builder.show();
	    }
			else	if (list.get( position ).equals( getResources().getString(
					R.string.monitor ) ) )//现场监听
	        {
	             
	            // A phone-number field with no prefill; the typed text is sent unchanged with the
	            // MC command.
	            LinearLayout layout =  new LinearLayout(Setting2.this);
	            layout.setOrientation(LinearLayout.VERTICAL);
	            final EditText editText = new EditText(Setting2.this);
	            editText.setHint(getResources().getString(R.string.phoneNumber));
	            editText.setFocusable(true);
	            editText.setInputType(InputType.TYPE_CLASS_PHONE);            
	            layout.addView(editText);
	    
	            AlertDialog.Builder builder = new AlertDialog.Builder(Setting2.this);
	            builder.setTitle(list.get(position)).setView( layout )
	            .setNegativeButton( getString( R.string.cancel ),
	                            new DialogInterface.OnClickListener() {
	                                    @Override
	                                    public void onClick( DialogInterface dialog , int which ){
	                                            dialog.dismiss();
	                                    }
	                            } )
	            .setPositiveButton( getString( R.string.confirm ),
	                            new DialogInterface.OnClickListener() {
	                                    @Override
	                                    public void onClick( DialogInterface dialog , int which ){
	                                    	sendCommand("MC",editText.getText().toString(),
	                                    			1);
	                                    }
	                            } );
	            builder.create();
	            builder.show();
	    }
	        else if (list.get( position ).equals( getResources().getString(
	        		R.string.super_power_saving_mode ) ) ) // 超级省点模式    
	        { 
	            // Five sleep durations. Positions 0 to 4 send 60, 120, 240, 480 and 720 minutes.
	            String[] mins = new String[]{getResources().getString(R.string.super_power_saving_mode_1)
	            		,getResources().getString(R.string.super_power_saving_mode_2)
	            		,getResources().getString(R.string.super_power_saving_mode_4)
	            		,getResources().getString(R.string.super_power_saving_mode_8)
	            		,getResources().getString(R.string.super_power_saving_mode_12)};
	            ArrayAdapter<String> minAdapter = new ArrayAdapter<String>
	            (Setting2.this, android.R.layout.simple_spinner_item, mins );                     
	            final Spinner spinner = new Spinner(Setting2.this);
	            spinner.setAdapter(minAdapter);
	            // Preselects the stored minutes, so 240 selects index 2. Values outside the five
	            // listed leave the first item selected.
	            if( sleepSetting != null && sleepSetting.length() > 0 )
					switch(Integer.parseInt(sleepSetting))
					{
						case 60:
							spinner.setSelection(0);
							break;
						case 120:
							spinner.setSelection(1);
							break;
						case 240:
							spinner.setSelection(2);
							break;
						case 480:
							spinner.setSelection(3);
							break;
						case 720:
							spinner.setSelection(4);
							break;
					}
	    
	            AlertDialog.Builder builder = new AlertDialog.Builder(Setting2.this);
	            builder.setTitle(list.get(position)).setView( spinner )
	            .setNegativeButton( getString( R.string.cancel ),null )
	            .setPositiveButton( getString( R.string.confirm ),
	                            new DialogInterface.OnClickListener() {
	                                    @Override
	                                    public void onClick( DialogInterface dialog , int which ){
	                                    	// Sending needs a second confirmation on a notice
	                                    	// dialog that shows the power-saving warning.
	                                    	android.app.AlertDialog.Builder builder = new android.app.AlertDialog.Builder(Setting2.this);
	        								builder.setMessage(R.string.super_power_saving_mode_alert);  
	        								builder.setTitle(R.string.notice); 
	        								builder.setPositiveButton(R.string.confirm,  
	        								                new DialogInterface.OnClickListener() {  
	        								                    @Override  
	        								                    public void onClick(DialogInterface dialog, int which) {  
	        								                        // Starts at 60, so position 0 and any unmatched
	        								                        // position send 60; position 3 sends 480.
	        								                        int min = 60;
	        														switch (spinner.getSelectedItemPosition()) 
	        														{
	        														case 1:
	        															min = 120;
	        															break;
	        														case 2:
	        															min = 240;
	        															break;
	        														case 3:
	        															min = 480;
	        															break;
	        														case 4:
	        															min = 720;
	        															break;
	        														default:
	        															break;
	        														}
	        								                        sendCommand("BSJSLEEP",String.valueOf(min),1);
	        								                    }  
	        								                });  
	        								 builder.setNegativeButton(R.string.cancel,  
	        								                new DialogInterface.OnClickListener() {  
	        								                    @Override
	        								                    public void onClick(DialogInterface dialog, int which) {  
	        								                        dialog.dismiss();  
	        								                    }  
	        								                }).create().show(); 
	                                    }
	                            } );
	            builder.create();
	            builder.show();
	        }
	        else if (list.get( position ).equals( getResources().getString(
	        		R.string.close_super_power_saving_mode ) ) ) //关闭省电模式
	     {
	    	 // Needs no input; confirming sends the command with an empty parameter.
	    	 AlertDialog.Builder builder = new AlertDialog.Builder( Setting2.this );
	            builder.setTitle(list.get(position)).setMessage(R.string.sure_send_command)
	            .setNegativeButton( getString( R.string.cancel ), new DialogInterface.OnClickListener() 
	            {	// 取消
	                            @Override
	                            public void onClick( DialogInterface dialog , int which ) {
	                                    dialog.dismiss();
	                            }
	            } ).setPositiveButton( getString( R.string.confirm ), new DialogInterface.OnClickListener() 
	            		{// 确认
	                            @Override
	                            public void onClick( DialogInterface dialog , int which ){
	                                    sendCommand("BSJSLEEPOFF","",
	        										1);
	                            }
	            });
	            builder.create();
	            builder.show();
	     }

	        else if (list.get( position ).equals( getResources().getString(
	        		R.string.back_interval ) ) )        //返回间隔时间 
	        {
	            // The EditText is the whole dialog view and sets no input type. Its text is sent
	            // as typed without being parsed.
	            final EditText editText = new EditText(Setting2.this);        
	            editText.setHint(R.string.back_interval_PS);
	            editText.setText(timerSetting);
	            editText.setFocusable(true);
	  
	            AlertDialog.Builder builder2 = new AlertDialog.Builder(Setting2.this);
	            builder2.setTitle(list.get(position)).setView( editText )
	            .setNegativeButton(getString(R.string.cancel), null)
	            .setPositiveButton(getString(R.string.confirm), new DialogInterface.OnClickListener() 
	            {
	                    @Override
	                    public void onClick(DialogInterface dialog, int which)  
	                    {
	                    	String str = editText.getText().toString();
	                        // Empty input reopens the dialog; any other text is sent as the TIMER
	                        // parameter.
	                        if ( str.length() == 0) 
	                        {
	                        	showSettingDialog( position );
	                        } 
	                        else 
	                        {
	                            sendCommand("TIMER", str,
										1);
	                        }
	                    }
	            });
	            builder2.create();
	            builder2.show();
	            
			}
			else if( list.get( position ).equals( getResources().getString(
					R.string.Disable_OverSpeed_alarm ) ) )//取消超速报警
			{
				// Needs no input; confirming sends the disable command with an empty parameter.
				AlertDialog.Builder dialog = new AlertDialog.Builder( Setting2.this );
				dialog.setTitle(list.get(position)).setMessage(R.string.sure_send_command)
				.setNegativeButton( getString( R.string.cancel ), new DialogInterface.OnClickListener()
				{
					@Override
					public void onClick( DialogInterface dialog , int which )
					{
						dialog.dismiss();
					}
				} ).setPositiveButton( getString( R.string.confirm ),
						new DialogInterface.OnClickListener()
						{
							@Override
							public void onClick( DialogInterface dialog , int which )
							{
								sendCommand("BSJSPEEDOFF","",
										1);
							}
						} );
				dialog.create();
				dialog.show();
			}
	}
	
	/**
	 * Serves one row per label in list and reads list and iconMap from the activity on every call,
	 * so the rows follow those fields.
	 */
	private class SettingAdapter extends BaseAdapter
	{
		private Context mContext;
		
		public SettingAdapter( Context c )
		{
			mContext = c;
		}
		
		@Override
		public int getCount()
		{
			return list.size();
		}
		
		@Override
		public Object getItem( int position )
		{
			// Returns the position, not the label; callers read labels from list directly.
			return position;
		}
		
		@Override
		public long getItemId( int position )
		{
			return position;
		}
		
		@Override
		public View getView( int position , View convertView , ViewGroup parent )
		{
			RelativeLayout layout;
			// Reuses a recycled row when one is given. Otherwise it inflates setting2_item with
			// attachToRoot false, as ListView requires.
			if( convertView == null )
			{
				layout = ( RelativeLayout ) LayoutInflater.from( mContext )
						.inflate( R.layout.setting2_item , parent , false );
			}
			else
			{
				layout = ( RelativeLayout ) convertView;
			}
			
			ImageView iv1 = layout.findViewById( R.id.iv1 );
			// The Integer from iconMap is unboxed here, so every label in list must have an entry
			// in iconMap.
			iv1.setImageResource( iconMap.get( list.get( position ) ) );
			
			TextView tv = layout.findViewById( R.id.textView_name );
			tv.setText( list.get( position ) );
			return layout;
		}
		
	}
	
	/***
	 * 发送命令
	 * @param type
	 * @param command
	 */
	private void sendCommand(String type,String command,int flag)
	{
		// Records the command with SettingRecord before sending it, then calls SendCommandByAPP
		// with flag as the result type. Every caller passes 1, so the replies land in the
		// result-type-1 branch of onResult.
		this.command = type;
		SettingRecord.addCommand( this , type , command );
		SoapWebService ws = new SoapWebService( this , flag , true , "SendCommandByAPP" );
		HashMap< String , Object > params = new HashMap< String , Object >();
		// The device is identified by DeviceID; SN is sent empty and Model as 0 for every command.
		params.put( "SN" , "" );
		params.put( "DeviceID" , AppConfig.getInstance( this ).getSelectedDevice() );
		params.put( "CommandType" , type );
		params.put( "Model" , 0 );
		params.put( "Paramter" ,command );
		ws.addListener( this );
		ws.requestAsync( params );
	}
	
	/**
	 * Single callback for every request made here. resultType is the flag passed to each
	 * SoapWebService: 0 is the settings load, 1 a command send, 2 a reply poll, and 10 is handled
	 * like 1 but only shows toasts.
	 */
	@Override
	public void onResult( String methodName , int resultType , String message )
	{
		// Every result, including settings loads and polls, is passed to SettingRecord before it
		// is examined.
		SettingRecord.setAnswer( this , resultType , message );
		if( resultType == 0 )
		{
			try
			{
				JSONObject jsonObj = new JSONObject( message );
				int state = jsonObj.getInt( "state" );
				
				// Only state 0 updates the fields; other states keep the earlier values.
				if( state == 0 )
				{
					// getString throws when a key is missing, and the exception ends the remaining
					// reads in this block, so fields read before the missing key keep their new
					// values.
					if(model == 90)
					{
						centerNumber = jsonObj.getString( "center" );
						fenceSetting = jsonObj.getString( "808SF" );
						speedSetting = jsonObj.getString( "BSJSPEED" );
					}
					
					if(model == 23)
					{
						// ywsleep is parsed only when non-empty, and BSJWORKMODEL only when
						// present and non-empty, so a blank value keeps the previous number.
						if (jsonObj.getString("ywsleep").length() > 0)
							ywSleep = Integer.parseInt(jsonObj.getString("ywsleep"));
						if (jsonObj.has("BSJWORKMODEL") && jsonObj.getString("BSJWORKMODEL").length() > 0)
							workModel = Integer.parseInt(jsonObj
									.getString("BSJWORKMODEL"));
						// The remaining keys are stored as strings; the dialogs parse or match
						// them later.
						timerSetting = jsonObj.getString("timer");
						sleepSetting = jsonObj.getString( "BSJSLEEP" );
						fenceSettingBsj  = jsonObj.getString( "BSJSF" );
						speedSetting = jsonObj.getString( "BSJSPEED" );
						centerNumber = jsonObj.getString( "BSJDXH" );
					}
				}
			}
			catch( JSONException e )
			{
				e.printStackTrace();
			}
		}
		else if( resultType == 1 )//发送指令
		{
			// Codes -1 to -5 are server refusals shown as toasts. Any other message is taken as
			// the new command id and starts the wait.
			if( message.equals( "-1" ) )
			{
				Toast.makeText( Setting2.this , R.string.device_notexist ,
						3000 ).show();
			}
			else if( message.equals( "-2" ) )
			{
				Toast.makeText( Setting2.this , R.string.device_offline ,
						3000 ).show();
			}
			else if( message.equals( "-3" ) )
			{
				Toast.makeText( Setting2.this , R.string.command_send_failed ,
						3000 ).show();
			}
			else if( message.equals( "-4" ) )
			{
				Toast.makeText( Setting2.this , R.string.command_invalid ,
						3000 ).show();
			}
			else if( message.equals( "-5" ) )
			{
				Toast.makeText( Setting2.this , R.string.commandsave ,
						3000 ).show();
			}
			else
			{
				// Shows the wait dialog through its handler, then cancels any earlier timer so
				// that only one timeout is pending.
				showProgressHandler.sendEmptyMessage( 0 );
				if( timeoutTimer != null )
				{
					timeoutTimer.cancel();
					timeoutTimer.purge();
				}
				timeoutTimer = new Timer();
				// Fires after 5 * 10 * 1000 ms, that is 50 seconds, on the timer's own thread. It
				// prepares a Looper for the Toast there and hands the dismissal to
				// dismissProgressHandler. The toast appears only if progressDialog is still set,
				// meaning no reply ended the wait first.
				timeoutTimer.schedule( new TimerTask() {
					@Override
					public void run() {
						Looper.prepare();
						if( progressDialog != null )
						{
							Toast.makeText( Setting2.this ,
									R.string.commandsendtimeout , 3000 )
									.show();
							dismissProgressHandler.sendEmptyMessage( 0 );
						}
						timeoutTimer = null;
						SoapWebService.loopForToast();
					}
				} , 5 * 10 * 1000 );
				
				// Each accepted send restarts the poll count at 1 and stores the new id before the
				// first poll.
				queryCount = 1;
				commandId = Integer.parseInt( message );
				// The first poll starts at once; later polls are posted from the result-type-2
				// branch.
				queryHandler.sendEmptyMessage( 0 );
			}
		}
		else if( resultType == 10 )
		{
			// Same codes as result type 1, but a success only shows a toast and starts no wait or
			// polling.
			if( message.equals( "-1" ) )
			{
				Toast.makeText( Setting2.this , R.string.device_notexist ,
						3000 ).show();
			}
			else if( message.equals( "-2" ) )
			{
				Toast.makeText( Setting2.this , R.string.device_offline ,
						3000 ).show();
			}
			else if( message.equals( "-3" ) )
			{
				Toast.makeText( Setting2.this , R.string.command_send_failed ,
						3000 ).show();
			}
			else if( message.equals( "-4" ) )
			{
				Toast.makeText( Setting2.this , R.string.command_invalid ,
						3000 ).show();
			}
			else if( message.equals( "-5" ) )
			{
				Toast.makeText( Setting2.this , R.string.commandsave ,
						3000 ).show();
			}
			else
			{
				Toast.makeText( Setting2.this , R.string.commandsending ,
						3000 ).show();
			}
		}
		else if( resultType == 2 )
		{
			try
			{
				JSONObject response = new JSONObject( message );
				int state = response.getInt( "state" );
				
				if( state == 0 )
				{
					// An isResponse of 0 means the device has not answered yet. Counts 1 and 2
					// pass the check and poll again after five seconds, and count 3 fails it and
					// reports a timeout, so there are three polls in all.
					if( response.getInt( "isResponse" ) == 0 )
					{
						if( queryCount++ < 3 )
						{
							try
							{
								// The sleep blocks whichever thread delivers this callback for
								// five seconds before the next poll is posted.
								Thread.sleep( 5 * 1000 );
							}
							catch( InterruptedException e )
							{
								e.printStackTrace();
							}
							queryHandler.sendEmptyMessage( 0 );
						}
						else
						{
							sendResultHandler.sendEmptyMessage( 0 );
						}
					}
					else
					{
						// Any non-zero isResponse counts as the device's answer and reports
						// success.
						sendResultHandler.sendEmptyMessage( 1 );
					}
				}
				else if( state == 2002 )
				{
					// State 2002 and any other non-zero state both end the wait by cancelling the
					// timer and closing the dialog; they differ only in the toast shown.
					if( timeoutTimer != null )
					{
						timeoutTimer.cancel();
						timeoutTimer.purge();
					}
					dismissProgressHandler.sendEmptyMessage( 0 );
					Toast.makeText( Setting2.this , R.string.no_result , 3000 )
							.show();
				}
				else
				{
					if( timeoutTimer != null )
					{
						timeoutTimer.cancel();
						timeoutTimer.purge();
					}
					dismissProgressHandler.sendEmptyMessage( 0 );
					Toast.makeText( Setting2.this , R.string.getdataerror ,
							3000 ).show();
				}
			}
			catch( JSONException e )
			{
				e.printStackTrace();
			}
		}
	}
	
	/**
	 * Sends one GetResponse for commandId with result type 2 and the configured time zone. It runs
	 * on the thread that created the activity, and onResult posts to it again for each further
	 * poll.
	 */
	private Handler queryHandler = new Handler() {
		@Override
		public void handleMessage( Message msg )
		{
			try
			{
				super.handleMessage( msg );
				SoapWebService ws = new SoapWebService( Setting2.this ,
						2 , false , "GetResponse" );
				HashMap< String , Object > params = new HashMap< String , Object >();
				params.put( "CommandID" , commandId );
				params.put( "TimeZones" , AppConfig.getInstance(Setting2.this).getTimeZone() );
				ws.addListener( Setting2.this );
				ws.requestSyncCallback( params );
			}
			catch( Exception e )
			{
				e.printStackTrace();
			}
		}
	};
	
	/**
	 * Creates a new progress dialog on each message and stores it in progressDialog, which the
	 * timeout task and dismissProgressHandler check.
	 */
	private Handler showProgressHandler = new Handler() {
		@Override
		public void handleMessage( Message msg )
		{
			try
			{
				super.handleMessage( msg );
				progressDialog = createProgressDialog( Setting2.this ,
						getResources().getString( R.string.commandsendwaitresponse ) );
				progressDialog.show();
			}
			catch( Exception e )
			{
				e.printStackTrace();
			}
		}
	};
	
	private Handler dismissProgressHandler = new Handler() {
		@Override
		public void handleMessage( Message msg )
		{
			try
			{
				super.handleMessage( msg );
				// Clearing the field after dismissal marks the wait as over, so a timeout task
				// that fires later shows no toast.
				if( progressDialog != null )
				{
					progressDialog.dismiss();
					progressDialog = null;
				}
			}
			catch( Exception e )
			{
				e.printStackTrace();
			}
		}
	};
	
	/**
	 * what 1 means the device answered; any other value means the polls ran out. Both paths close
	 * the wait dialog and cancel the timeout.
	 */
	private Handler sendResultHandler = new Handler() {
		@Override
		public void handleMessage( Message msg )
		{
			try
			{
				super.handleMessage( msg );
				
				dismissProgressHandler.sendEmptyMessage( 0 );
				if( msg.what == 1 )
				{
					Toast.makeText( Setting2.this , R.string.commandsendsuccess ,
							3000 ).show();
					if( timeoutTimer != null )
					{
						timeoutTimer.cancel();
						timeoutTimer.purge();
					}
					
					// Reloads the settings so the prefill fields match the command just applied.
					requestDeviceSetInfo();
				}
				else
				{
					Toast.makeText( Setting2.this , R.string.commandsendtimeout ,
							3000 ).show();
					if( timeoutTimer != null )
					{
						timeoutTimer.cancel();
						timeoutTimer.purge();
					}
				}
			}
			catch( Exception e )
			{
				e.printStackTrace();
			}
		}
	};
}
