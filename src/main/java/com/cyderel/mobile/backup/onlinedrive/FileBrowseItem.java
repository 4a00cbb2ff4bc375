/*
 * Plain holder for one browsed entry: name, real name and flags.
 */
package com.cyderel.mobile.backup.onlinedrive;

public class FileBrowseItem 
{	
	public String m_sName;
	
	public boolean m_bIsDIrectory;
	public String m_sRealName;
	
	public boolean m_bHasChildren = true;

	public FileBrowseItem()
	{
		
	}
	
}
