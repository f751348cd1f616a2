/*
 * Binds voice messages to chat rows, putting source 1 or 3 on the left and every other source on
 * the right. A tap starts a half-second animation timer and a background download of the clip into
 * the Record folder. The download result goes to a handler created with the adapter, which either
 * stops the timer or plays the file through one shared MediaPlayer. The timer task watches that
 * player to step the bubble frames. A long press confirms, deletes the message on the server, then
 * drops it from the list.
 */
package com.fw.gps.util;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.fw.gps.model.MediaItem;
import com.fw.skdz.R;

import java.util.HashMap;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONException;
import org.json.JSONObject;

public class VoiceChatAdapter extends BaseAdapter{
	
	//私有属性。上下文对象和填充器对象
	private Context context;
	private LayoutInflater mInflater;
	private List<MediaItem> records;
	/**
	 * One player serves every row, so starting a clip cuts off whichever clip was playing, and the
	 * timer task reads its playing state.
	 */
	private MediaPlayer player=new MediaPlayer();
	Timer mTimer=null;
	TimerTask timerTask=null;
	int index=1;
	/**
	 * Handler for the bubble being animated now. It is replaced on each tap, after the old one is
	 * told to reset its image.
	 */
	ImageAnimHandler animHandler=null;

	//构造函数
	public VoiceChatAdapter(Context context, List<MediaItem> records){
		this.context = context;
		this.records = records;
		mInflater = LayoutInflater.from(context);

	}

	@Override
	public int getCount() {
		return records.size();
	}

	@Override
	public Object getItem(int item) {
		
		return records.get(item);
	}

	@Override
	public long getItemId(int id) {
		
		return id;
	}
	@Override
	public int getViewTypeCount() {
		
		return 2;
	}

	//获取当前应该是哪个布局
	@Override
	public int getItemViewType(int position){
		//根据当前位置获取信息對象
		MediaItem entity = records.get(position);
		
		//根据探测对象所包含的布局类型，来决定应该填充哪一个界面显示
		if (entity.getSource() == 1|| entity.getSource() == 3) {
			return 0;//显示左边的text
		}else {
			//这种是右边text类型
			return 1;
		}
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		//根据当前下标获取对象
		
		final MediaItem entity = records.get(position);

		//对Holder进行初始化
		
		final ViewHolder holder;
		// A fresh row is inflated on every call, even when a recycled view is passed in, so each
		// row gets its own holder and listeners bound to this position.
		if (entity.getSource() == 1|| entity.getSource() == 3) {
			//这里设置左边内容的text布局为当前试图
			convertView = mInflater.inflate(R.layout.chatting_item_msg_text_left,null);
			holder = new ViewHolder();

		}else{
			//这里设置右边边内容的text布局为当前试图
			convertView = mInflater.inflate(R.layout.chatting_item_msg_text_right,null);
			holder = new ViewHolder();
			
		}
	    //初始化发送日期
		holder.sendTimeView = convertView.findViewById(R.id.tv_sendtime);
		holder.contentView=convertView.findViewById(R.id.iv_chatcontent);
		holder.timeView=convertView.findViewById(R.id.tv_time);
		holder.type=entity.getSource();
		convertView.setTag(holder);
		
		//设置发送时间内容为每一个数据的sendTime
		holder.sendTimeView.setText(entity.getDate());
		//读取语音左右边不同布局信息
		if (entity.getSource() == 1|| entity.getSource() == 3) {
			
			// Resting image for a left bubble. It is the same frame the animation handler shows
			// for message 3, so the bubble returns to it when playback ends.
			holder.contentView.setImageResource(R.drawable.chatto_voice_playing_f33);//设置为左边
	
		}else{
			holder.contentView.setImageResource(R.drawable.chatto_voice_playing_f3);
		}

		holder.timeView.setText(entity.getTime());
		
		holder.contentView.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				
				// Rows not from source 1 or 3 count as outgoing, which selects the unflipped frame
				// set in the animation handler.
				startAnimation((ImageView)v,entity.getSource()!=1&&entity.getSource()!=3);
				new Thread(new Runnable() {

					@Override
					public void run() {
						Message msg=new Message();
						// The last path segment becomes the local file name, so a URL ending in
						// voice1.amr is stored as Record/voice1.amr. Two clips whose URLs end in
						// the same name share one file.
						String[] items=records.get(position).getPath().split("/");
						String name=items[items.length-1];
						int result=VoiceDownloader.downloadVoice(records.get(position).getPath(),"Record/",name);
						// Only -1 means failure. A result of -2, returned when the file is already
						// stored, still leads to playback of the existing copy.
						if(result==-1){
							msg.what=result;//下载失败
						}else{
							//传id和name，播放
							msg.what=Integer.valueOf(records.get(position).getId());
							Bundle data=new Bundle();
							data.putString("name",name );
							msg.setData(data);
						}
						// The download runs off the UI thread, and sending through the handler
						// brings playback back to the thread that created the handler.
						handler.sendMessage(msg);
						
					}
				}).start();
				
				
			}
		});
		holder.contentView.setOnLongClickListener(new View.OnLongClickListener() {
			
			@Override
			public boolean onLongClick(View v) {
				showDeleteDialog(position);
				// Consumed, so releasing the finger delivers no click and starts no playback.
				return true;
			}
		});
		
		return convertView;
	}
    //处理defaultMessageDialog的点击事件
    private void showDeleteDialog(final int position) {
		AlertDialog.Builder builder = new AlertDialog.Builder(context);    		    		
		builder.setTitle(R.string.notice)
		.setMessage(context.getString(R.string.sure_to_delete))
		.setNegativeButton(context.getString(R.string.cancel), new DialogInterface.OnClickListener() {
								
							public void onClick(DialogInterface dialog, int which) {			
									dialog.dismiss();											
							}
		}).setPositiveButton(context.getString(R.string.confirm), new DialogInterface.OnClickListener() {
									
					public void onClick(DialogInterface dialog, int which) {
						
						//通知后台删除该语音
						SoapWebService ws = new SoapWebService(context,1,true, "DeletedVoiceByVoiceID");
						HashMap<String, Object> data = new HashMap<String, Object>();
						// The position was fixed when the row was bound. A successful removal
						// shifts later items, and the refresh rebinds their rows with new
						// positions.
						data.put("VoiceID", records.get(position).getId());
						ws.addListener(new SoapWebService.ResultListener() {
							
							@Override
							public void onResult(String methodName, int id, String result) {
								try {
									JSONObject json=new JSONObject(result);
									int deleteResult=json.getInt("state");
									if(deleteResult==0){
										records.remove(position);
										notifyDataSetChanged();
										Toast.makeText(context, R.string.deleteSuccess,  3000).show();
									}else{
										Toast.makeText(context, R.string.deleteFailed, 3000).show();	
									}
									
									} catch (JSONException e) {
										e.printStackTrace();
									}
							}
						});
						ws.requestAsync(data);
						
						}


					
				});
		builder.create();
		builder.show();
		
	}

	static class ViewHolder{
		public TextView sendTimeView;
		public ImageView contentView;
		public int type=0;
		public TextView timeView;
		
	}
	
	//开启声音动画
		private synchronized void startAnimation(ImageView iv, boolean isTo) {
			//中止动画
			stopTimer();
			mTimer=new Timer();
			// The previous bubble gets message 3, so it goes back to its resting image before the
			// new one starts animating.
			if(animHandler!=null){
				Message msgClose=new Message();
				msgClose.what=3;
				animHandler.sendMessage(msgClose);
			}
			animHandler=new ImageAnimHandler(iv,isTo);
			timerTask=new TimerTask(){
				// Set once playback is seen. Until then the task keeps polling while the download
				// runs, and it stops after playback has started and then ended, or when the
				// download or the playback fails.
				public boolean finished=false;
				@Override
				public void run() {
					if(player.isPlaying()){
						finished=true;
						// The index steps through frames 0, 1 and 2 every half second while
						// playing, continuing from wherever the last playback left it. Starting
						// from 1, the frames shown are 2, 0, 1, 2 and so on.
						index=(index+1)%3;
						Message msg=new Message();
						msg.what=index;
						animHandler.sendMessage(msg);
					}else{
						Message msg=new Message();
						msg.what=3;
						animHandler.sendMessage(msg);
						// Only this task's own timer is stopped: a tap on another row may have started a
						// new one already.
						if(finished){
							synchronized(VoiceChatAdapter.this){
								if(timerTask==this){
									stopTimer();
								}
							}
						}
					}
					
				}
			};
			mTimer.schedule(timerTask, 0, 500);
		}

		/**
		 * This shares one lock with startAnimation and with the task's own check, so a finishing
		 * task cannot cancel a timer that startAnimation is installing.
		 */
		private synchronized void stopTimer() {
			if(mTimer!=null){
				mTimer.cancel();
				mTimer=null;
			}
			if(timerTask!=null){
				timerTask.cancel();
				timerTask=null;
			}
			
		}
		//播放录音，参数为录音所在路径
		private void playVoice(String path) {
			try {
				if(player.isPlaying()){
					player.stop();
				}
				player.reset();
				player.setDataSource(path);
				player.prepare();
				player.start();
				player.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
					
					@Override
					public void onCompletion(MediaPlayer mp) {
						
					}
				});
			} catch (Exception e) {
				e.printStackTrace();
				// Nothing plays, so the animation timer would wait for playback forever.
				stopTimer();
			}
			
		}
		//左右边语音播放动画的Handler
		class ImageAnimHandler extends Handler{
			ImageView imageView;
			boolean flipped;
			public ImageAnimHandler(ImageView iv, boolean isTo) {
				imageView=iv;
				// Left rows arrive with isTo false and get the doubled-letter frame set, which
				// matches the resting image getView gives them.
				flipped=!isTo;
			}
			@Override
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				switch(msg.what){
				// Codes 0 to 2 are animation frames sent by the timer. Any other code, sent as 3,
				// restores the resting image.
				case 0:
					imageView.setImageResource(flipped?R.drawable.chatto_voice_playingg:R.drawable.chatto_voice_playing);
					break;
				case 1:
					imageView.setImageResource(flipped?R.drawable.chatto_voice_playing_f11:R.drawable.chatto_voice_playing_f1);
					break;
				case 2:
					imageView.setImageResource(flipped?R.drawable.chatto_voice_playing_f22:R.drawable.chatto_voice_playing_f2);
					break;
				default:
					imageView.setImageResource(flipped?R.drawable.chatto_voice_playing_f33:R.drawable.chatto_voice_playing_f3);
			
				}
			}
			
		}

		private Handler handler =new Handler(){
			@Override
			public void handleMessage(Message msg) {
				if(msg.what==-1){
					// The download failed, so nothing will play: the animation timer stops.
					stopTimer();
				}else{
					// The download wrote under Record/ in the external files directory, which is
					// where FileStorage roots its paths.
					String file=Application.getContext().getExternalFilesDir("files").getPath()+"/Record/"+msg.getData().getString("name");
					playVoice(file);
				}
				
			}
		};
}
