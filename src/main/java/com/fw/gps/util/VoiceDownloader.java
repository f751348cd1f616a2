/*
 * Fetches a clip over HTTP into local storage unless a file of that name is already there. It
 * returns 0 after a fresh download, -2 when the file already exists and nothing is fetched, and -1
 * when the connection or the copy fails.
 */
package com.fw.gps.util;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;

public class VoiceDownloader {
	public static int downloadVoice(String path,String dirName,String fileName) {
		int result=-1;
		try {
		
			FileStorage storage=new FileStorage();
			//看文件是否存在 
			if(storage.fileExists(dirName+fileName)){
				return -2;
			}
			InputStream inputStream=openStream(path);
			File file=storage.saveStream(dirName, fileName, inputStream);
			inputStream.close();
			if(file==null){
				return -1;
			}
			result=0;
			
			
		}catch (IOException e) {
			e.printStackTrace();
			
			return -1;
		} 
		return result;
	}
	
	public static InputStream openStream(String path) throws MalformedURLException, IOException {
		URL url=new URL(path);
		HttpURLConnection conn=(HttpURLConnection)url.openConnection();
		return conn.getInputStream();
	}
}
