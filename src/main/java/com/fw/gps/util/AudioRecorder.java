package com.fw.gps.util;

import android.media.MediaRecorder;

import java.io.File;
import java.io.IOException;

/**
 * Wraps one MediaRecorder that writes AMR-NB audio to a single fixed file in the app's external
 * "Record" directory.
 */
public class AudioRecorder {
	private MediaRecorder recorder;
	private String recordDir=Application.getContext().getExternalFilesDir("files").getPath()+"/Record";
	private String fileName;
	private boolean recording=false;
	

	public void initRecorder() {
		
		File recordDirFile=new File(recordDir);
		if(!recordDirFile.exists()){
			recordDirFile.mkdir();
		}
			
		fileName="SendVoice";
		// Every recording reuses the name "SendVoice.amr", so each init first removes the previous
		// one.
		deleteOldFile();
		recorder=new MediaRecorder();
		recorder.setOutputFile(recordDir+"/"+fileName+".amr");
		// MediaRecorder needs the source set before the output format, and the format before the
		// encoder. Otherwise it throws IllegalStateException.
		recorder.setAudioSource(MediaRecorder.AudioSource.MIC);
		recorder.setOutputFormat(MediaRecorder.OutputFormat.AMR_NB);
		recorder.setAudioEncoder(MediaRecorder.AudioEncoder.AMR_NB);
	}
	public String getVoiceName(){
		return fileName+".amr";
	}
	public void start()  {
		if(!recording){
			try {
				recorder.prepare();
				recorder.start();
				// Only a recorder that really started counts as recording.
				recording=true;
			} catch (IllegalStateException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			}
			// A recorder that failed to start is freed at once; stop has nothing to stop then.
			if(!recording){
				recorder.release();
			}
		}
	}
	
	public void stop() {
		if(recording){
			try{
			recorder.stop();
			}catch(Exception e){
				e.printStackTrace();
			}
			// The recorder is released even when stop failed. A released recorder cannot be reused,
			// so initRecorder must run again before the next start.
			recorder.release();
			recording=false;
		}
	}
	

	public void deleteOldFile() {
		File oldFile=new File(recordDir+"/"+fileName+".amr");
		if(oldFile.exists()){
			oldFile.delete();
		}
	}
	public double getMaxAmplitude(){
		if(!recording){
			return 0;
		}
		int volume = 0;
		try{
		 volume=recorder.getMaxAmplitude();
		}catch(Exception e){
			e.printStackTrace();
			return 0;
		}
		return volume;
		
	}
}
