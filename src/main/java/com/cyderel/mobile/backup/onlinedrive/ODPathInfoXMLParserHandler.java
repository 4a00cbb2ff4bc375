/*
 * SAX handler that fills one RemoteItem from a path-info XML reply. A "reply" element creates the
 * item, and each child element (path, type, isempty, size, hash, time) sets parseState. endElement
 * then stores the text collected since that child started into the matching field. Read the result
 * with getPathInfo after parsing.
 */
package com.cyderel.mobile.backup.onlinedrive;

import com.cyderel.utils.logging.ExceptionManager;

import org.xml.sax.Attributes;
import org.xml.sax.helpers.DefaultHandler;

public class ODPathInfoXMLParserHandler extends DefaultHandler 
{
	public RemoteItem pathInfo;	
	
	public int parseState = 0;
    
    //	1 - after reply
	//	2 - after path
	//	3 - after type
	//	4 - after isEmpty
	//	5 - after size
	//	6 - after hash
	//	7 - after time
	
	
    public StringBuffer textBuffer;
    
    public RemoteItem getPathInfo()
    {
    	return this.pathInfo;
    }
	
	//----------------------------------------
	// XML Handler
	//----------------------------------------
	
    public static final String logTag = ODPathInfoXMLParserHandler.class.getName();
    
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
		// Cleared at each start tag so the buffer holds only the latest element's text, which
		// characters may deliver in several pieces.
		textBuffer.delete(0, textBuffer.length());
		
		if (qName.equals("reply"))
		{
			// Child elements must appear inside reply, because pathInfo stays null until this
			// runs; a second reply element replaces the item.
			this.pathInfo = new RemoteItem();
			this.parseState = 1;
		}		
		if (qName.equals("path"))
		{			
			this.parseState = 2;
		}		
		if (qName.equals("type"))
		{			
			this.parseState = 3;
		}
		if (qName.equals("isempty"))
		{			
			this.parseState = 4;
		}
		if (qName.equals("size"))
		{
			this.parseState = 5;
		}
		if (qName.equals("hash"))
		{
			this.parseState = 6;
		}
		if (qName.equals("time"))
		{
			this.parseState = 7;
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
				// The full text is kept as the real name, and setNameFromPath derives the short
				// name from it.
				this.pathInfo.m_sRealName = textBuffer.toString();
				this.pathInfo.setNameFromPath(pathInfo.m_sRealName);
				this.parseState = 1;
				break;
			}
			case 3:
			{
				this.pathInfo.setIsDIrectoryFromString(textBuffer.toString());
				this.parseState = 1;
				break;
			}
			case 4:
			{
				this.pathInfo.setHasChildrenFromString(textBuffer.toString());
				this.parseState = 1;
				break;
			}	
			case 5:
			{
				// Relies on the type parsed earlier, so type must come before size, hash and time.
				// For a directory the value is skipped and parseState stays at 5, so the next
				// closing tag is handled by this case again.
				if(!pathInfo.m_bIsDIrectory)
				{
					this.pathInfo.setSizeFromString(textBuffer.toString());
					this.parseState = 1;
				}
				break;
			}	
			case 6:
			{
				if(!pathInfo.m_bIsDIrectory)
				{
					this.pathInfo.m_sHash = textBuffer.toString();
					this.parseState = 1;
				}
				break;
			}	
			case 7:
			{
				if(!pathInfo.m_bIsDIrectory)
				{
					this.pathInfo.setTimeFromString(textBuffer.toString());
					this.parseState = 1;
				}
				break;
			}		
			default: break;				
		}
		
		ExceptionManager.LogMessageL(logTag, "End"+qName );
	}
		
	@Override
	public void characters (char[] ch, int start, int length)
	{
		textBuffer.append(ch, start, length);		
		
	}

}
