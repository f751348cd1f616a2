package com.fw.gps.util;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class FileStorage {
	/**
	 * Names are concatenated with no separator, so directory names need a trailing slash, e.g.
	 * "Record/" + "a.amr".
	 */
	private String baseDir=Application.getContext().getExternalFilesDir("files").getPath()+"/";
	public FileStorage(){
		
	}
	//创建文件，并返回File
	public File createFile(String fileName) throws IOException {
		File file=new File(baseDir+fileName);
		file.createNewFile();
		return file;
	}
	//目录创建方法
	public File createDir(String dirName) {
		File file=new File(baseDir+dirName);
		// mkdir creates only the last level. An existing directory is left as is.
		file.mkdir();
		return file;
		
	}
	public boolean fileExists(String fileName){
		File file=new File(baseDir+fileName);
		return file.exists();
	}
	//利用InputStream创建以fileName为名称的文件。
	public File saveStream(String dirName,String fileName,InputStream inputStream) {
		OutputStream os=null;
		File file=null;
		try {
			createDir(dirName);
			 file = createFile(dirName+fileName);
			// If the file already exists, createNewFile leaves it alone and this stream truncates
			// it.
			os = new FileOutputStream(file);
			int bytesRead=0;
			byte[] buffer = new byte[4096];
			while((bytesRead=inputStream.read(buffer))!=-1){
				os.write(buffer, 0, bytesRead);
			}
			os.flush();
		} catch (IOException e) {
			e.printStackTrace();
			// A copy that failed part way leaves no file behind, so it is not taken as saved.
			if (file != null) {
				file.delete();
				file = null;
			}
		}finally{
			try {
				os.close();
			} catch (IOException e) {
				e.printStackTrace();
			} catch (NullPointerException e){
				e.printStackTrace();
			}
		}
		// Null when the file could not be created or the copy failed.
		return file;
	}

}
