/*
 * Plain data holder for one browse entry, defaulting to non-directory with children.
 */
package com.cyderel.mobile.backup;

public class FileBrowseItem { 
		
	public String m_sName; 
	public String m_sRealName;
	public boolean m_bIsDIrectory = false;
	public boolean m_bHasChildren = true; 
}
