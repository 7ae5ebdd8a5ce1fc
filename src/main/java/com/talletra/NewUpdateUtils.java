/*
 * Keeps update bookkeeping in one properties file named after the package under the download path,
 * holding a resource version and a last-file time, and reads the installed APK version and a
 * manifest meta-data flag. A static Handler drives a sequential download queue: doNextDownload
 * starts one DownloadFileAsyn, whose onPostExecute posts a single-succeed or single-failed
 * message; the handler drops one URL and calls doNextDownload again until the empty queue posts an
 * all-succeed or all-failed message. getInstance must run first, since it sets the context, file
 * path and task that the other methods read. All state is static and shared by every caller.
 */
package com.talletra;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.login.LoginConnect;
import com.login.Tools;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Properties;

import org.apache.http.HttpEntity;

public class NewUpdateUtils {

	private static NewUpdateUtils updateUtils = null;
	/**
	 * Copied from ChannelUtils.mContext on every getInstance call; when it is null the file path
	 * keeps its previous value.
	 */
	private static Context mContext = null;
	
	/**
	 * allDownloadUrls is the pending queue, head first; leftDownloadUrls collects failed URLs
	 * without duplicates and decides whether a run ends as failed.
	 */
	private static ArrayList<String> allDownloadUrls = new ArrayList<String>();
	private static ArrayList<String> leftDownloadUrls = new ArrayList<String>();
	
	private static String updateFilePath = "";
	private static final String VERSION_RES = "version_res";
	private static final String TIME_LAST_FILE = "time_last_file";

	private static DownloadFileAsyn downloadAsyn = null;
	private static ProgressDialog pd = null;

	private static final  int DOWNLOAD_SINGLE_SUCCEED = 934;
	private static final  int DOWNLOAD_SINGLE_FAILED = 935;
	private static final  int DOWNLOAD_ALL_FAILED = 936;
	private static final  int DOWNLOAD_ALL_SUCCEED = 937;
	
	public static NewUpdateUtils getInstance(){
		if(updateUtils == null){
			updateUtils = new NewUpdateUtils();
		}

		mContext = ChannelUtils.mContext;
		if(mContext!=null){
			// The path is the download directory plus the package name plus ".new.properties"; the
			// version key and the time key both live in this one file.
			updateFilePath = LoginConnect.DOWNLOADPATH+mContext.getPackageName()+".new.properties";
		}
		
		// A fresh task object replaces the static one on every call.
		downloadAsyn = new DownloadFileAsyn(mContext, mHandler);
		
		return updateUtils;
	}
	
	public boolean isUsingNew(){
		boolean isUsing = false;
		
		if(mContext!=null){
			if(mContext.getPackageManager()!=null){
				try {
					ApplicationInfo appInfo = mContext.getPackageManager().getApplicationInfo(mContext.getPackageName(), PackageManager.GET_META_DATA);
					if(appInfo!=null&&appInfo.metaData!=null){
						// Bundle.getBoolean returns false when the "new_update" key is absent.
						isUsing = appInfo.metaData.getBoolean("new_update");
					}
				} catch (PackageManager.NameNotFoundException e) {
					e.printStackTrace();
					isUsing = false;
				}
			}
		}
		
		return isUsing;
	}
	
	/**
	 * Returns -1 when the file or the key is missing or the value does not parse as an int.
	 */
	public int getCurResVersion(){
		int curVersion = -1;

		File file = new File(updateFilePath);
		try {
			if(file.exists()){
				FileInputStream fis = new FileInputStream(file);
				Properties prop = new Properties();
				prop.load(fis);
				if(prop.containsKey(VERSION_RES)){
					curVersion = Integer.valueOf(prop.getProperty(VERSION_RES));
				}
				fis.close();
			}
		} catch (Exception e) {
			e.printStackTrace();
			curVersion = -1;
		}
		
		return curVersion;
	}
	
	public void setCurResVersion(int curVersion){
		try {
			File file = new File(updateFilePath);
			if(!file.exists()){
				File parFile = file.getParentFile();
				if(!parFile.exists()){
					parFile.mkdirs();
				}
				file.createNewFile();
			}
			// Existing keys are loaded before the output stream opens, because opening it
			// truncates the file; storing the loaded set keeps the time key intact.
			FileInputStream fis = new FileInputStream(file);
			Properties prop = new Properties();
			prop.load(fis);
			FileOutputStream fos = new FileOutputStream(file);

			prop.setProperty(VERSION_RES, String.valueOf(curVersion));
		    // The file path is written as the header comment.
		    prop.store(fos, updateFilePath);
		    
		    fis.close();
		    fos.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Returns -1 when the file or the key is missing or the value does not parse as a long.
	 */
	public long getLastFileTime(){
		long curTime = -1;

		File file = new File(updateFilePath);
		try {
			if(file.exists()){
				FileInputStream fis = new FileInputStream(file);
				Properties prop = new Properties();
				prop.load(fis);
				if(prop.containsKey(TIME_LAST_FILE)){
					curTime = Long.valueOf(prop.getProperty(TIME_LAST_FILE));
				}
				fis.close();
			}
		} catch (Exception e) {
			e.printStackTrace();
			curTime = -1;
		}
		
		return curTime;
	}
	
	public void setLastFileTime(long curTime){
		try {
			File file = new File(updateFilePath);
			if(!file.exists()){
				File parFile = file.getParentFile();
				if(!parFile.exists()){
					parFile.mkdirs();
				}
				file.createNewFile();
			}
			// Loaded before the truncating output stream opens, so the version key survives the
			// rewrite.
			FileInputStream fis = new FileInputStream(file);
			Properties prop = new Properties();
			prop.load(fis);
			FileOutputStream fos = new FileOutputStream(file);

			prop.setProperty(TIME_LAST_FILE, String.valueOf(curTime));
		    prop.store(fos, updateFilePath);
		    
		    fis.close();
		    fos.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	public int getCurApkVersion(){
		int curVersion = -1;

		// Returns -1 when there is no context or the package lookup throws.
		if(null!=mContext&&mContext.getPackageManager()!=null){
			try {
				PackageInfo pi = mContext.getPackageManager().getPackageInfo(mContext.getPackageName(), 0);
				if(pi!=null){
					curVersion = pi.versionCode;
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		
		return curVersion;
	}
	
	
	
	

	/**
	 * Drives the download queue. Each single-file result removes its URL, or the head when the URL
	 * is not queued, and starts the next download. The list is only changed here, on the handler's thread.
	 */
	static Handler mHandler = new Handler() {

		public void handleMessage(Message msg) {

			switch (msg.what) {
			case DOWNLOAD_SINGLE_SUCCEED:
				String curUrl = msg.obj.toString();
				
				// When the URL is not in the queue the head is removed instead, so each result
				// shrinks the queue by exactly one.
				if(allDownloadUrls.contains(curUrl)){
					allDownloadUrls.remove(curUrl);
				}else{
					allDownloadUrls.remove(0);
				}
				// 500 matches the count doTest enqueues, so this logs how many URLs have been
				// handled so far.
				Log.e("555", "count = "+(500-allDownloadUrls.size()));
				Log.e("555", "time"+System.currentTimeMillis());
				
				doNextDownload();
				break;
			case DOWNLOAD_SINGLE_FAILED:
				String failedUrl = msg.obj.toString();
				

				// A URL is recorded once, however many times it fails.
				if(!leftDownloadUrls.contains(failedUrl)){
					leftDownloadUrls.add(failedUrl);
				}
				
				if(allDownloadUrls.contains(failedUrl)){
					allDownloadUrls.remove(failedUrl);
				}else{
					allDownloadUrls.remove(0);
				}
				doNextDownload();
				break;
			case DOWNLOAD_ALL_FAILED:
				// Both lists are emptied so the next run starts from a clean state.
				allDownloadUrls.clear();
				leftDownloadUrls.clear();
				
				Log.e("555", "endTime failed = "+System.currentTimeMillis()/1000);
				// beginTime is set by doTest; integer division by 1000 gives whole seconds.
				Log.e("555", "duration = "+(System.currentTimeMillis()-beginTime)/1000);
	
				break;
			case DOWNLOAD_ALL_SUCCEED:				
				allDownloadUrls.clear();
				leftDownloadUrls.clear();
				
				Log.e("555", "beginTime succeed = "+System.currentTimeMillis()/1000);
				Log.e("555", "duration = "+(System.currentTimeMillis()-beginTime)/1000);
				break;
			}

		}

	};
	

	private static long beginTime = 0;

	/**
	 * Any previous task object is cancelled before the next step. With an empty queue the verdict
	 * rests only on the failure list: e.g. 500 queued with 3 failures ends in DOWNLOAD_ALL_FAILED,
	 * and 0 failures ends in DOWNLOAD_ALL_SUCCEED.
	 */
	private static void doNextDownload(){
		
		if(downloadAsyn!=null){
			downloadAsyn.cancel(true);
		}else{
			downloadAsyn = new DownloadFileAsyn(mContext, mHandler);
		}
		
		if(allDownloadUrls.size()==0){
			if(leftDownloadUrls.size()>0){
				mHandler.sendEmptyMessage(DOWNLOAD_ALL_FAILED);
			}else{
				mHandler.sendEmptyMessage(DOWNLOAD_ALL_SUCCEED);
			}
			
		}else{
			Log.e("555", "--------------------------------");
			
			String url = allDownloadUrls.get(0);
			
			if(url!=null&&url.length()>0){
				Log.e("555", "++++++++++++++++++++++++++++++");
				// A new task object is built each time, since an AsyncTask instance can be
				// executed only once.
				new DownloadFileAsyn(mContext, mHandler).execute();
			}else{
				doNextDownload();
			}
		}
	}
	
	/**
	 * Starts timing, fills the queue with 500 numbered test URLs, clears the failure list and then
	 * starts the first download.
	 */
	public void doTest(){
		beginTime = System.currentTimeMillis();
		Log.e("555", "beginTime = "+System.currentTimeMillis()/1000);
		allDownloadUrls.clear();
		for(int i=0;i<500;i++){
			allDownloadUrls.add("http://www.baidu.com."+i);
		}
		
		leftDownloadUrls.clear();
		doNextDownload();
	}

	
	/**
	 * doInBackground runs off the main thread, and onPostExecute runs on the UI thread, where it
	 * hands the result to the handler.
	 */
	static class DownloadFileAsyn extends AsyncTask<String, Void, String>{
		private Context mContext = null;
		private Handler mHandler = null;   
		private String curUrl = null;

		DownloadFileAsyn(Context context,Handler handler){
			mContext = context;
			mHandler = handler;
		}
		@Override  
		protected void onPreExecute() {  
			super.onPreExecute();  
		}  
	
		@Override    
		protected String doInBackground(String... params) {   
			
				curUrl = "http://files.example/money/task/1.png";
				Log.e("555", "test+"+curUrl);
				
				if(null!=curUrl&& curUrl.length()>0){
					// Success means only that connectToURL returned a non-null entity; the body is
					// not read here.
					HttpEntity he = Tools.connectToURL(mContext,curUrl);
					
				
					if(he!=null){
						// "haha" is the marker onPostExecute checks for success; null means
						// failure.
						return "haha";
					}else{
						return null;
					}
				}else{
					return null;
				}
			
		}  

			@Override  
			protected void onPostExecute(String result) {    
				super.onPostExecute(result);  
				
				Message msg = new Message();

				// curUrl was set in doInBackground, so the handler receives the URL that was
				// actually requested.
				msg.obj = curUrl;
				
				if(result!=null&&result.equals("haha")){
					msg.what = DOWNLOAD_SINGLE_SUCCEED;
				}else{
					msg.what = DOWNLOAD_SINGLE_FAILED;
				}
				
				mHandler.sendMessage(msg);
				
			}  
	}

}
