/*
 * Mutable holder that pairs a backup profile name with its location; the constructor sets both,
 * and the public fields can also be changed directly.
 */
package com.cyderel.mobile.backup;

public class BGMBackupProfile {
	
	public BkLocationType location; 
	public String name;

	public BGMBackupProfile(String name, BkLocationType location) {
		this.name = name;
		this.location = location;
	}

	public BkLocationType getLocation() {
		return location;
	}
	

	public String getName() {
		return name;
	}

	public void setLocation(BkLocationType location) {
		this.location = location;
	}

	public void setName(String name) {
		this.name = name;
	}
	
	

}
