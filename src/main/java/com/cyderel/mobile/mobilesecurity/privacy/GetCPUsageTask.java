/*
 * Background thread that picks the app whose CPU samples vary the most, as the likely user of the
 * microphone (mode 0) or the camera (any other mode). run clears the candidate lists' samples,
 * inspects the /proc entry of one running service, and ranks the candidates by the summed absolute
 * deviation of their samples from their mean. The winning package name, or an empty string, is
 * written into resultHandler.appName before that handler is posted through usageSender.
 * getUsageFromInputStream turns lines of process text into samples, at most maxRuns per app.
 */
package com.cyderel.mobile.mobilesecurity.privacy;

import android.app.ActivityManager;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.List;

public class GetCPUsageTask extends Thread {
	
	public int mode = 0; //0 for audio; otherwise camera
	public List<AppInfoUsage> micOnlyApps;
	public List<AppInfoUsage> cameraOnlyApps;
	public List<AppInfoUsage> micAndCameraApps;
	public PrivacyServiceMonitor.BgCPUsageSender usageSender;
	public PrivacyServiceMonitor.BgResultHandler resultHandler;
	public List<ActivityManager.RunningServiceInfo> runningServices;

	
	public GetCPUsageTask(List<AppInfoUsage> micOnlyApps, List<AppInfoUsage> micAndCameraApps, PrivacyServiceMonitor.BgCPUsageSender usageSender, PrivacyServiceMonitor.BgResultHandler resultHandler, int mode, List<ActivityManager.RunningServiceInfo> runningServices){
		this.micOnlyApps = micOnlyApps;
		this.micAndCameraApps = micAndCameraApps;
		this.usageSender = usageSender;
		this.resultHandler = resultHandler;
		this.mode = mode;
		this.runningServices = runningServices;
	}
	
	/**
	 * An app takes a sample from a line whose text contains its package name, so a line matching
	 * several packages adds a sample to each of them.
	 */
	private void getAppUsageFromLine(String line, int maxRuns, List<AppInfoUsage> appList){
		if(appList != null && appList.size() > 0){

			for (AppInfoUsage appUsage : appList) {
				if(line.contains(appUsage.getPackageName())){
					// Once an app holds maxRuns samples, later matching lines are skipped for that
					// app.
					if(appUsage.getCpUsage().size() >= maxRuns){
						continue;
					}
					String data = line;
					int index = data.indexOf("%");
					// Reads the three characters before the first '%' and trims them: " 15%" gives
					// 15 and "100%" gives 100; text that is not a number throws
					// NumberFormatException, which is not caught here.
					String rawUsage = data.substring(index-3, index).trim();
					int usage = Integer.parseInt(rawUsage);
					appUsage.addCpUsage(usage);
				}
			}
		}
	}

	private String getUsageFromInputStream(InputStream inputStream, int maxRuns, List<AppInfoUsage> mics, List<AppInfoUsage> cameraAndMics) {
		StringBuilder output = new StringBuilder();

		String line = "";
		BufferedReader reader = null;
		try {
			reader = new BufferedReader(new InputStreamReader(inputStream));
			// Every line is checked against both lists, so an app that appears in both collects
			// samples twice.
			while ((line = reader.readLine()) != null) {
				getAppUsageFromLine(line, maxRuns, mics);				
				getAppUsageFromLine(line, maxRuns, cameraAndMics);
			}
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			if (reader != null) {
				try {
					reader.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
		return output.toString();
	}

	private String findAudioRecordingApp(){	
		for (AppInfoUsage audioApp : micOnlyApps) {
			audioApp.computeMeanUsage();
		}
		for (AppInfoUsage audioApp : micAndCameraApps) {
			audioApp.computeMeanUsage();
		}
		
		AppInfoUsage appWithBiggestDiff = null;
		float biggestDiff = 0;
		float tempMeanDiff;
		
		for (AppInfoUsage audioApp : micOnlyApps) {
			tempMeanDiff = audioApp.getMeanDiff();
			// The comparison is strict and starts at 0, so an app needs a positive deviation to
			// win, and on a tie the earlier app wins, with mic-only apps checked first.
			if(biggestDiff < tempMeanDiff){
				biggestDiff = tempMeanDiff;
				appWithBiggestDiff = audioApp;
			}
		}
		
		for (AppInfoUsage audioApp : micAndCameraApps) {
			tempMeanDiff = audioApp.getMeanDiff();
			if(biggestDiff < tempMeanDiff){
				biggestDiff = tempMeanDiff;
				appWithBiggestDiff = audioApp;
			}
		}
		
		// Reached when every candidate's deviation is 0 or the lists are empty.
		if(appWithBiggestDiff == null){
			return "";
		}
		
		return appWithBiggestDiff.getPackageName();
	}
	
	/**
	 * Same ranking as the audio search, but over cameraOnlyApps and micAndCameraApps.
	 */
	private String findCameraRecordingApp(){
		for (AppInfoUsage cameraApp : cameraOnlyApps) {
			cameraApp.computeMeanUsage();
		}
		
		for (AppInfoUsage cameraApp : micAndCameraApps) {
			cameraApp.computeMeanUsage();
		}
		
		AppInfoUsage appWithBiggestDiff = null;
		float biggestDiff = 0;
		float tempMeanDiff;
		
		for (AppInfoUsage cameraApp : cameraOnlyApps) {
			tempMeanDiff = cameraApp.getMeanDiff();
			if(biggestDiff < tempMeanDiff){
				biggestDiff = tempMeanDiff;
				appWithBiggestDiff = cameraApp;
			}
		}
		
		for (AppInfoUsage cameraApp : micAndCameraApps) {
			tempMeanDiff = cameraApp.getMeanDiff();
			if(biggestDiff < tempMeanDiff){
				biggestDiff = tempMeanDiff;
				appWithBiggestDiff = cameraApp;
			}
		}
		
		if(appWithBiggestDiff == null){
			return "";
		}
		
		return appWithBiggestDiff.getPackageName();
	}
	
	
	/**
	 * Returns the three raw characters before the first '%' without trimming; with no '%' the call
	 * becomes substring(-4, -1), and a '%' before index 3 also throws
	 * StringIndexOutOfBoundsException.
	 */
	public static String findAppUsage(String sampleLine){

		int index = sampleLine.indexOf("%");
		String rawUsage = sampleLine.substring(index-3, index);

		return rawUsage;
	}
	
	
	private void resetAppList(List<AppInfoUsage> apps){
		for (AppInfoUsage appInfoUsage : apps) {
			appInfoUsage.resetUsage();
		}
	}
	
	@Override
	public void run() {
		
		this.getRunningAppsUsageCP(micOnlyApps, micAndCameraApps);
		
		String appWithBiggestDiff = ""; 		
		if (mode ==  0){
			appWithBiggestDiff = findAudioRecordingApp();
		} else {
			appWithBiggestDiff = findCameraRecordingApp();
		}
		// The name is set before posting so that the handler reads this run's result.
		resultHandler.appName = appWithBiggestDiff;
		usageSender.post(resultHandler);	
		
		
		super.run();
	}
	private void getRunningAppsUsageCP(List<AppInfoUsage> micOnlyApps,	List<AppInfoUsage> micAndCameraApps) {
		
		// Clearing both lists first means the means and deviations come only from this run's
		// samples.
		resetAppList(micOnlyApps);
		resetAppList(micAndCameraApps);
		try {		
			// Uses the third running service; a list with fewer than three entries throws, and the
			// catch below prints the exception.
			int index = 2;
			ActivityManager.RunningServiceInfo service = runningServices.get(index);
			
			String procesPath = "/proc/"+service.pid;
			
			File procFolder = new File(procesPath);
			procFolder.listFiles();

		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
}
