package com.cyderel.mobile.mobilesecurity.privacy;

import java.util.ArrayList;
import java.util.List;

/**
 * Holds the CPU usage samples for one app, identified by package name, along with a running sum, a
 * mean and a total absolute deviation that GetCPUsageTask uses to rank apps.
 */
public class AppInfoUsage {
	public String appName;
	public String packageName;
	public List<Integer> cpUsage;
	public int cpSum;
	public float meanUsage;
	public float meanDiff;
	
	public AppInfoUsage(String appName, String packageName) {
		super();
		this.cpUsage = new ArrayList<Integer>(8);
		this.appName = appName;
		this.packageName = packageName;
		this.cpSum = 0;
		this.meanUsage = 0;
		this.meanDiff = 0;
	}
	
	public void addCpUsage(int cpUsage){
		this.cpUsage.add(cpUsage);
		// The sum is kept in step with the list here; setCpUsage and setCpSum replace each one on
		// its own.
		this.cpSum += cpUsage;
	}
	
	public void computeMeanUsage(){
		if(cpUsage.size() == 0){
			return;
		}
		// Integer division runs before the float assignment, so samples 3 and 4 give 7/2 = 3, not
		// 3.5; an empty list leaves the previous mean unchanged.
		meanUsage = (cpSum / cpUsage.size());
	}
	
	public String getAppName() {
		return appName;
	}
	public int getCpSum() {
		return cpSum;
	}
	public List<Integer> getCpUsage() {
		return cpUsage;
	}
	
	// Accumulates each sample's absolute deviation from the mean usage.
	public float getMeanDiff(){		
		// Recomputed from zero on every call against the current meanUsage, so computeMeanUsage
		// must run first; the result is not divided by the count, so samples 2 and 6 with mean 4
		// give 4.
		this.meanDiff = 0;
		for (Integer cpUsedInSample : cpUsage) {
			this.meanDiff += Math.abs(cpUsedInSample - meanUsage);
		}
		return meanDiff;
	}
	
	public float getMeanUsage() {
		return meanUsage;
	}
	public String getPackageName() {
		return packageName;
	}
	public void resetUsage(){
		meanUsage = 0;
		meanDiff = 0;
		cpSum = 0;
		cpUsage.clear();
	}
	public void setAppName(String appName) {
		this.appName = appName;
	}
	public void setCpSum(int cpSum) {
		this.cpSum = cpSum;
	}
	public void setCpUsage(List<Integer> cpUsage) {
		this.cpUsage = cpUsage;
	}
	public void setPackageName(String packageName) {
		this.packageName = packageName;
	}

	
}
