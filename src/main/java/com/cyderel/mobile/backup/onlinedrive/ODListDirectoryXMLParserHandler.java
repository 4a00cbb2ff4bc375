/*
 * SAX handler that turns a directory-listing XML reply into a list of RemoteItem entries. A
 * "directory" element starts a fresh list, and each "dir" or "file" element adds one item built
 * from its attributes. The text of a "path" element becomes the base for the real names of the
 * items that follow it. parseState records which element is open so endElement knows when to store
 * the path text; read the result with getDirStruct after parsing.
 */
package com.cyderel.mobile.backup.onlinedrive;

import com.cyderel.utils.logging.ExceptionManager;

import java.util.ArrayList;

import org.xml.sax.Attributes;
import org.xml.sax.helpers.DefaultHandler;

public class ODListDirectoryXMLParserHandler extends DefaultHandler 
{
	public ArrayList<RemoteItem> dirStruct;
	/**
	 * startDocument does not reset this, so it carries over between parses; items that come before
	 * any path element use the previous value, which is null at first.
	 */
	public String currentPath;
	
	public int parseState = 0;
	
	//	1 - after directory
	//	2 - after dir
	//	3 - after file
	//	4 - after path
	
	
    public StringBuffer textBuffer;
    
    public ArrayList<RemoteItem> getDirStruct()
    {
    	return this.dirStruct;
    }
	
	//----------------------------------------
	// XML Handler
	//----------------------------------------
	
    public static final String logTag = ODListDirectoryXMLParserHandler.class.getName();
    
    @Override
	public void startDocument() {
		
		this.parseState = 0;
		textBuffer = new StringBuffer();
		
		ExceptionManager.LogMessageL(logTag, "Start Doc" );
	}

	@Override
	public void endDocument() {
		ExceptionManager.LogMessageL(logTag, "EndDoc" );
		
	}
	
	@Override
	public void startElement(String namespaceURI, String qName, String localeName, Attributes atts)
	{
		// Cleared at each start tag so the buffer holds only text since the latest one. For
		// <path>/a/b</path> it holds "/a/b" when the path closes.
		textBuffer.delete(0, textBuffer.length());
		
		if (qName.equals("directory"))
		{
			// Replaces any earlier list; dir and file elements must come inside a directory
			// element, because the list is created only here.
			dirStruct = new ArrayList<RemoteItem>();
			this.parseState = 1;
		}
		if (qName.equals("dir"))
		{
			RemoteItem item = new RemoteItem();
			item.m_bIsDIrectory = true;
			item.m_sName = atts.getValue("name");
			item.setRealName(item.m_sName, this.currentPath);
			item.setHasChildrenFromString(atts.getValue("isempty"));
			dirStruct.add(item);
			
			this.parseState = 2;
		}
		if (qName.equals("file"))
		{
			RemoteItem item = new RemoteItem();
			item.m_bIsDIrectory = false;
			item.m_sName = atts.getValue("name");
			item.setRealName(item.m_sName, this.currentPath);	
			item.setSizeFromString(atts.getValue("size"));
			item.setTimeFromString(atts.getValue("time"));
			
			dirStruct.add(item);
			
			this.parseState = 3;
		}		
		if (qName.equals("path"))
		{
			this.parseState = 4;
		}
		
		ExceptionManager.LogMessageL(logTag, "Start"+qName );
		
	}
	
	@Override
	public void endElement(String namespaceURI, String qName, String localeName) 
	{
		switch (this.parseState)
		{
			case 1:
			{
				this.parseState = 0;
				break;
			}			
			case 2:
			{
				this.parseState = 1;
				break;
			}
			case 3:
			{
				this.parseState = 1;
				break;
			}
			case 4:
			{
				this.currentPath = textBuffer.toString();
				this.parseState = 1;
				break;
			}			
		}
		
		ExceptionManager.LogMessageL(logTag, "End"+qName );
	}
		
	@Override
	public void characters (char[] ch, int start, int length)
	{
		textBuffer.append(ch, start, length);		
		
	}

}
