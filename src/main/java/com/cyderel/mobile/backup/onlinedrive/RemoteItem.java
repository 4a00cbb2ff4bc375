/*
 * Represents one remote file or directory entry built from strings sent by the server. Each setter
 * takes a raw text value, ignores null and converts it into the matching FileBrowseItem field, and
 * toString renders the entry for display. Paths are split and joined with the shared static
 * pathSeparator.
 */
package com.cyderel.mobile.backup.onlinedrive;

import com.cyderel.utils.logging.ExceptionManager;

import java.util.StringTokenizer;

public class RemoteItem extends FileBrowseItem {

	public void setHasChildrenFromString(String hasChildren)
	{
		if (hasChildren == null)
		{
			return;
		}
		if (hasChildren.equals("1"))
		{
			m_bHasChildren = false;
		}
		else
		{
			m_bHasChildren = true;
			if (hasChildren.equals("0"))
			{
				
			}
		}
		
		
	}
	public void setIsDIrectoryFromString(String isDIrectory)
	{
		if (isDIrectory == null)
		{
			return;
		}
		if (isDIrectory.equals("1"))
		{
			m_bIsDIrectory = true;
		}
		else
		{
			m_bHasChildren = false;
			if (isDIrectory.equals("2"))
			{
				
			}
		}
		
		
	}
	
	/**
	 * Keeps the last non-empty segment of path, because StringTokenizer skips empty tokens:
	 * "/a/b/" yields b, and a path made only of separators yields null.
	 */
	public void setNameFromPath(String path)
	{
		if (path == null)
		{
			return;
		}
		
		StringTokenizer st = new StringTokenizer(path, pathSeparator);
		String remoteRealPathToken = null;
		        while (st.hasMoreTokens())
		        {
		        	remoteRealPathToken = st.nextToken();
		        }
		       m_sName = remoteRealPathToken;
	}
	
	/**
	 * Joins realPath and name with exactly one separator between them: "/a/" with "x" and "/a"
	 * with "x" both give "/a/x".
	 */
	public void setRealName(String name,String realPath)
	{
		if (name == null || realPath == null)
		{
			return;
		}
		if (realPath.endsWith(pathSeparator))
		{
			m_sRealName = realPath.concat(name);
		}
		else 
		{
			m_sRealName = realPath.concat(pathSeparator).concat(name);
		}
	}
	
	/**
	 * An unparsable size is printed and ignored, leaving m_dFileSize unchanged; setTimeFromString
	 * does the same through ExceptionManager.
	 */
	public void setSizeFromString(String size)
	{
		if (size == null)
		{
			return;
		}
		try
		{
			m_dFileSize = Long.parseLong(size);
		}
		catch(NumberFormatException e)
		{
			e.printStackTrace();
		}
	}
	
	public void setTimeFromString(String time)
	{
		if (time == null)
		{
			return;
		}
		try
		{
			m_lModifyTime = Long.parseLong(time);
		}
		catch(NumberFormatException e)
		{
			ExceptionManager.LogErrorH(e);
		}
	}
	
	/**
	 * Needs m_sName and m_sRealName to be set, because concat on a null name or a null path
	 * argument throws NullPointerException.
	 */
	@Override
	public String toString() {
		
		String showOnScreen = "";
		
		if(m_bIsDIrectory)
		{
			showOnScreen = showOnScreen.concat("Dir: ");
		}
		else
		{
			showOnScreen = showOnScreen.concat("File: ");
		}
		showOnScreen = showOnScreen.concat(m_sName.concat(" Path: ").concat(m_sRealName));
		
		if(m_bIsDIrectory)
		{
			showOnScreen = showOnScreen.concat(" HasChildren: ".concat(Boolean.toString(m_bHasChildren)));
		}
		else
		{
			showOnScreen = showOnScreen.concat(" Size: ".concat(Long.toString(m_dFileSize)).concat(" Time: ").concat(Long.toString(m_lModifyTime)));
			if(m_sHash != null)
				showOnScreen = showOnScreen.concat(" Hash: ".concat(m_sHash));
		}
		
		showOnScreen = showOnScreen.concat("\n");
		return showOnScreen;
	}
	
	

	
	/**
	 * Static and mutable, so changing it affects path splitting and joining for every item.
	 */
	public static String pathSeparator = "/";	
	public String m_sHash;
	public long m_lModifyTime;
	public long m_dFileSize;
}
