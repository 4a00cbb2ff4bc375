/*
 * Wraps the backup service's HTTP API. Each public operation builds an HTTPS URL on the host named
 * by serverIdentifier and sends a POST through the shared BGHTTPClient, carrying the user name and
 * session hash as headers. It reports success as a boolean and leaves a numeric code in lastError.
 * Session state (server identifier, session hash, its start time, account name and password hash)
 * is static, so every instance shares it. ConfigureAuth must run first; EstablishSession then
 * calls DetermineServer to fill serverIdentifier before asking for a session hash, and most
 * operations go through VerifySession, which reuses a young session or re-authenticates. Other
 * results stay in instance fields: listings in remoteItems, a downloaded chunk in downloadedChunk,
 * quota figures in quotaSize and usageSize.
 */
package com.cyderel.mobile.backup.onlinedrive;

import android.content.Context;
import android.os.Build;

import com.cyderel.mobile.backup.httpservice.BGHTTPClient;
import com.cyderel.utils.BKLog;
import com.cyderel.utils.GlobalDefines;
import com.cyderel.utils.LogData;
import com.cyderel.utils.WebServicesUtils;
import com.cyderel.utils.logging.ExceptionManager;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.zip.GZIPInputStream;

import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.InputSource;
import org.xml.sax.XMLReader;

public class OnlineDriveWebServices {
	
	/**
	 * Compared against the milliseconds elapsed since sessionStartTime in VerifySession; a session
	 * whose age reaches this value is replaced by a new one.
	 */
	public static final int SESSION_MAX_TIME = 840000;//14min in millis 	
	/**
	 * Value sent for the flag-style post variables LastChunk and Zipped in UploadFileChunk.
	 */
	public static final String HEADER_TRUE = "1";
	
	/**
	 * Host label returned by DetermineServer and used as the first part of the host in every
	 * request except DetermineServer's own, which uses a fixed label, so it must be set before any
	 * session call.
	 */
	public static String serverIdentifier; 

	/**
	 * Static, so a session opened by one instance is reused by all of them; when ConfigureAuth
	 * sets it to null, the next VerifySession has to re-authenticate.
	 */
	public static String sessionHash;
	/**
	 * Wall-clock milliseconds when the current session hash was obtained; zero means no session
	 * has been opened yet, which VerifySession treats as expired.
	 */
	public static long sessionStartTime;
	public static String accountName;
	/**
	 * Holds either the value passed to ConfigureAuth or its SHA1 digest, depending on the account
	 * name; only DetermineServer and EstablishSession send it.
	 */
	public static String passwordHash;  
	/**
	 * 1 means success. The methods use -10 for transport failures, non-200 statuses and unreadable
	 * result headers, -11 for body decode or XML failures and -4 for HTTP 404, and otherwise copy
	 * the server's result header. Each operation resets it to 1 first, so it describes only the
	 * latest call.
	 */
	public int lastError;
	/**
	 * Byte count of downloadedChunk after the last successful DownloadFileChunk; a failed download
	 * leaves the previous value in place.
	 */
	public int downChunkSize;
	public byte[] downloadedChunk;
	public long quotaSize;
	public long usageSize;
	/**
	 * GetPathInfo replaces it with a one-element list and ListDirectory with the parser's list;
	 * both getters return this same list object.
	 */
	public ArrayList<RemoteItem> remoteItems;
	public Context context;
	

	
	
	/**
	 * Reads the whole gzip stream into memory and returns it as a byte array stream for the XML
	 * parser. It only proceeds when available() on the gzip stream reports 1. Otherwise, or on an
	 * IOException, it logs and returns null, which ListDirectory turns into code -11.
	 */
	private ByteArrayInputStream DecompressGZip(InputStream in){
		
		GZIPInputStream gzip_in=null;			
		ByteArrayOutputStream out = null;
		byte bt;
		
		
		try{
				gzip_in = new GZIPInputStream(in);
			
				if(gzip_in.available()==1){
					out = new ByteArrayOutputStream();
					while((bt=(byte)gzip_in.read())!=-1)
					{
						out.write(bt);
					}
														
					return new ByteArrayInputStream(out.toByteArray());
					
				} else{
					BKLog.e(this.getClass().toString(),"the gzip is not available");
				}		
			
			
		}catch(IOException e){
			if (GlobalDefines.SAVE_LOGS){
                e.printStackTrace(LogData.printStream);
                LogData.setError();
            }	
			BKLog.e(OnlineDriveWebServices.class.toString(),("error reading from gzip"+e.toString()));
		} 
		return null;
	}
	
	private boolean isOperationAllowed() {
		return true;
	}

	/**
	 * Returns the same list as getRemoteItemsList, typed as its FileBrowseItem supertype for
	 * callers that only browse entries.
	 */
	public ArrayList <? extends FileBrowseItem> getFileBrowseItemsList ()
	{
		return remoteItems;
	}
	
    public int getLastError() {
        return lastError;
    }
    
    public long getQuotaSize ()
    {
    	return quotaSize;
    }
    
  //the first param is quotasize and the second is usagesize in double fromat
    public double[] getQuotaSizes(){    
    	// Widening a long to double is exact up to 2^53, so byte counts below that convert without
    	// loss.
    	return new double[]{(double)quotaSize,(double)usageSize};
    }
    
    public ArrayList<RemoteItem> getRemoteItemsList() {
		return remoteItems;
	}
    
    public long getUsageSize ()
    {
    	return usageSize;
    }
    
    /**
     * Returns true with no network traffic when a session hash exists and is younger than
     * SESSION_MAX_TIME; otherwise it opens a new session through EstablishSession, which also
     * re-resolves the server. Example: a session started at 1,000,000 ms and checked at 1,600,000
     * ms is 600,000 ms old, which is under the limit, so the hash is reused and 10 minutes is
     * logged.
     */
    private boolean VerifySession () throws IOException
    {
        if ((sessionStartTime > 0)&&(sessionHash != null))
        {
        	long currTime = Calendar.getInstance().getTime().getTime(); 
        	long timeToExpire = currTime - sessionStartTime;
        	if(timeToExpire<SESSION_MAX_TIME){
        		// Logs the age in whole minutes; integer division truncates, so 599,999 ms logs 9.
        		ExceptionManager.LogMessageL("Session Time:",String.valueOf(timeToExpire/(60*1000)));
        		return true;
        	}
        	
        }
    	return EstablishSession();
    }

	/**
	 * Sets the static credentials that DetermineServer and EstablishSession send. The session hash
	 * is cleared unless the very same String object is passed as the stored account name. One
	 * specific account name keeps the given value unchanged as the password hash; every other
	 * name, including null, stores the SHA1 digest instead.
	 */
	public void ConfigureAuth(String user_name, String hashed_password) {
		if(OnlineDriveWebServices.accountName != user_name)
			sessionHash = null;
		OnlineDriveWebServices.accountName = user_name;
		if(accountName!= null && accountName.equals("tdc"))
			OnlineDriveWebServices.passwordHash = hashed_password;
		else 
			OnlineDriveWebServices.passwordHash = WebServicesUtils.SHA1(hashed_password);
		
	}

	/**
	 * Asks the server to create directoryPath once a valid session exists. The result header
	 * becomes lastError directly, so true means the server returned 1. A non-200 status or any
	 * exception, including a missing or non-numeric result header, gives -10.
	 */
	public boolean CreateDirectory (String directoryPath) throws IOException
    {
        lastError = 1;
        if (!VerifySession())
        {
            return false;
        }
        lastError = 1;
        
        // Every method releases this client with httpRequestDone in a finally block, so the
        // release happens on success, failure and exception alike.
        BGHTTPClient httpClient = BGHTTPClient.getBGHTTPClientInstance(context);		

        // The URL is the scheme, serverIdentifier, the service domain, a path segment and the
        // script name; StringBuffer appends a null serverIdentifier as the text null.
        StringBuffer url = new StringBuffer("https");
        url.append("://");
        url.append(serverIdentifier);
        url.append(".");
        url.append("cloudstorage.example");
        url.append("/");
        url.append("70b");
        url.append("/");
        url.append("folderCreate.php");
        httpClient.SetHeader("CydeRel-UserName", accountName);
        httpClient.SetHeader("CydeRel-SessionHash", sessionHash);
        httpClient.SetPostVariable("RequestPath", directoryPath);
        try
        {
            // Only status 200 is examined further; the server's own verdict sits in the result
            // header, separate from the HTTP status.
            if ( httpClient.MakePostRequest(url.toString()) == 200 )
            {
                lastError = Integer.parseInt(httpClient.getResponseHeaderValue("CydeRel-Result"));
            }
            else
                lastError = -10;
            return lastError == 1;
        } 
        catch (Exception e)
        {
        	lastError = -10;
            return false;
        } 
        finally
        {        	        	
        	httpClient.httpRequestDone();            
        }                
    }
	
	
	/**
	 * First step of authentication: sends the account name and password hash to a fixed host and,
	 * when the result header is 1, stores the returned host label in serverIdentifier for all
	 * later requests. A result of -5 is kept in lastError. Any other non-1 result returns false
	 * with lastError still at 1. A non-200 status or an exception gives -10.
	 */
	public boolean DetermineServer () throws IOException
    {
		BGHTTPClient httpClient = BGHTTPClient.getBGHTTPClientInstance(context);

        lastError = 1;
        StringBuffer url = new StringBuffer("https");
        url.append("://");
        url.append("backup1");
        url.append(".");
        url.append("cloudstorage.example");
        url.append("/");
        url.append("70b");
        url.append("/");
        url.append("getServer.php");
        httpClient.SetHeader("CydeRel-UserName", accountName);
        httpClient.SetHeader("CydeRel-PasswordHash", passwordHash);
        httpClient.SetHeader("CydeRel-Affiliate", GlobalDefines.AFFILIATE_VAL);
        // Client description built from fixed values plus the device SDK string; for example, SDK
        // 19 gives Android/1(13,0.1,19).
        httpClient.SetHeader("CydeRel-Client", "Android/1(13,0.1,".concat(Build.VERSION.SDK).concat(")"));
        try
        {
            if ( httpClient.MakePostRequest(url.toString()) == 200 )
            {
                int result = Integer.parseInt(httpClient.getResponseHeaderValue("CydeRel-Result"));
                if (result != 1)
                {
                    if (result == -5)
                    {
                        lastError = -5;
                    }
                    return false;
                }
                else
                {
                    serverIdentifier = httpClient.getResponseHeaderValue("CydeRel-ServerIdentifier");
                }
            }
            else
            {
                lastError = -10;
                return false;
            }
            return true;
        } 
        catch (Exception e)
        {
        	ExceptionManager.LogErrorH(e);
        	lastError = -10;
            return false;
        } 
        finally
        {
        	httpClient.httpRequestDone();            
        }
    }
	
	/**
	 * Fetches up to 65536 bytes of remoteFile starting at chunkPosition. The server reports the
	 * real size and a checksum in headers, and the body is read into a buffer of exactly that
	 * size. The chunk is accepted only when WebServicesUtils.BufferCheckSum of the bytes equals
	 * the header hash. On success the bytes and size go to downloadedChunk and downChunkSize;
	 * otherwise those fields are unchanged and lastError holds the server result or -10.
	 */
	public boolean DownloadFileChunk (String remoteFile, long chunkPosition) throws IOException
    {
        lastError = 1;
        if (!VerifySession())
        {
            return false;
        }
        
        ExceptionManager.LogMessageL("VerifySession", "Passed");
        BGHTTPClient httpClient = BGHTTPClient.getBGHTTPClientInstance(context);
        StringBuffer url = new StringBuffer("https");
        url.append("://");
        url.append(serverIdentifier);
        url.append(".");
        url.append("cloudstorage.example");
        url.append("/");
        url.append("80a");
        url.append("/");
        url.append("fileGetChunk.php");
        httpClient.SetHeader("CydeRel-UserName", accountName);
        httpClient.SetHeader("CydeRel-SessionHash", sessionHash);

        httpClient.SetPostVariable("RequestFilePath", remoteFile);
        httpClient.SetPostVariable("RequestChunkPosition", String.valueOf(chunkPosition));
        // The requested size is fixed at 64 KiB; the size check and the read buffer below use the
        // same constant, so all three must change together.
        httpClient.SetPostVariable("RequestChunkSize", String.valueOf(65536));
        try
        {
            if ( httpClient.MakePostRequest(url.toString()) == 200 )
            {
                // trim removes surrounding whitespace that parseInt would reject; a missing or
                // non-numeric header throws, and the catch turns that into -10.
                lastError = Integer.parseInt(httpClient.getResponseHeaderValue("CydeRel-Result").trim());
                if (lastError != 1)
                {
                    return false;
                }
                
                int sChunkSize = Integer.parseInt(httpClient.getResponseHeaderValue("CydeRel-ChunkSize").trim());
                String chunkHash = httpClient.getResponseHeaderValue("CydeRel-ChunkHash");
                
                // Rejects a negative size or one larger than the request before it is used to size
                // the buffer.
                if (sChunkSize < 0 || sChunkSize > 65536)
                {
                    lastError = -10;
                    return false;
                }
                
                // tBytes is scratch space for each read, while chunkTotalBytes collects the body
                // at offset totalRead.
                byte[] tBytes = new byte[65536];
                byte[] chunkTotalBytes = new byte[sChunkSize];
                int totalRead = 0;
                int cTS=0;
                do
                {
                    cTS = httpClient.getResponseBody().read(tBytes);
                    if (cTS != -1)
                    {
                        // Guards the arraycopy, so a body longer than the announced size fails
                        // with -10 instead of overrunning chunkTotalBytes. Example: with size 1000
                        // and 900 bytes already read, a read of 200 exceeds the remaining 100.
                        if (cTS > sChunkSize - totalRead)
                        {
                            lastError = -10;
                            return false;
                        }
                        System.arraycopy(tBytes, 0, chunkTotalBytes, totalRead, cTS);
                        totalRead += cTS;
                    }
                } while (cTS != -1);
                
                // The checksum covers all sChunkSize bytes, including any left at zero because the
                // body ended before the announced size.
                String hashValue = WebServicesUtils.BufferCheckSum(chunkTotalBytes);
                if (hashValue.equals(chunkHash))
                {
                	downChunkSize = sChunkSize;
                	downloadedChunk = chunkTotalBytes;                	
                    return true;
                }
                lastError = -10;
            }
            else
                lastError = -10;
            return false;
        } 
        catch (Exception e)
        {
            lastError = -10;
            return false;
        } 
        finally
        {        	        	
        	httpClient.httpRequestDone();            
        }        
    }
    
    /**
     * Always re-resolves the server through DetermineServer, then posts the credentials to the
     * auth script on that server. A result of 1 stores the new session hash and resets
     * sessionStartTime to now, restarting the SESSION_MAX_TIME window. Other results are left in
     * lastError, and a non-200 status or an exception gives -10. Each call costs two requests.
     */
    public boolean EstablishSession () throws IOException
    {
        if (!DetermineServer())
        {
            return false;
        }
        lastError = 1;
        
        BGHTTPClient httpClient = BGHTTPClient.getBGHTTPClientInstance(context);
        StringBuffer url = new StringBuffer("https");
        url.append("://");
        url.append(serverIdentifier);
        url.append(".");
        url.append("cloudstorage.example");
        url.append("/");
        url.append("70b");
        url.append("/");
        url.append("auth.php");
        httpClient.SetHeader("CydeRel-UserName", accountName);
        httpClient.SetHeader("CydeRel-PasswordHash", passwordHash);
        httpClient.SetHeader("CydeRel-Affiliate", GlobalDefines.AFFILIATE_VAL);
        try
        {
            if ( httpClient.MakePostRequest(url.toString()) == 200 )
            {
                lastError = Integer.parseInt(httpClient.getResponseHeaderValue("CydeRel-Result"));
                if (lastError != 1)
                {
                    return false;
                }
                else
                {
                    sessionHash = httpClient.getResponseHeaderValue("CydeRel-SessionHash");
                    // Milliseconds since the epoch, the same clock VerifySession subtracts from.
                    sessionStartTime =Calendar.getInstance().getTime().getTime();
                    ExceptionManager.LogMessageL("Establish Session", "session established");
                }
            }
            else
            {
                lastError = -10;
                return false;
            }
            return true;
        } catch (Exception e)
        {
                e.printStackTrace();
            lastError = -10;
            return false;
        } finally
        {
        	    	
        	httpClient.httpRequestDone();
            
        }
    }
    
    /**
     * Requests information about one path with requestFlags and parses the XML body with
     * ODPathInfoXMLParserHandler; on success remoteItems becomes a new list holding that single
     * item. Parse failures give -11, HTTP 404 gives -4, and other statuses and exceptions give
     * -10, while a non-1 result header is kept in lastError. Unlike ListDirectory, the body is
     * parsed as it arrives, with no gzip decoding.
     */
    public boolean GetPathInfo (String filePath, int requestFlags) throws IOException
    {
    	int statusReq=-1;
        lastError = 1;
        if (!VerifySession())
        {
            return false;
        }
        BGHTTPClient httpClient = BGHTTPClient.getBGHTTPClientInstance(context);
        StringBuffer url = new StringBuffer("https");
        url.append("://");
        url.append(serverIdentifier);
        url.append(".");
        url.append("cloudstorage.example");
        url.append("/");
        url.append("80a");
        url.append("/");
        url.append("pathGetInfo.php");
        httpClient.SetHeader("CydeRel-UserName", accountName);
        httpClient.SetHeader("CydeRel-SessionHash", sessionHash);
        httpClient.SetPostVariable("RequestPath", filePath);
        httpClient.SetPostVariable("RequestFlags", Integer.toString(requestFlags));
        try
        {
            statusReq = httpClient.MakePostRequest(url.toString());
            
            if ( statusReq == 200 )
            {
                lastError = Integer.parseInt(httpClient.getResponseHeaderValue("CydeRel-Result"));
                if (lastError != 1)
                {
                    return false;
                }
                InputStream isResponse = httpClient.getResponseBody();

                try {
                	
                    SAXParserFactory spf = SAXParserFactory.newInstance();
                	
                    spf.setNamespaceAware(true);
                    SAXParser sp = spf.newSAXParser();
                    XMLReader xr = sp.getXMLReader();
                    // Turns off external general and parameter entities, so the parser does not
                    // fetch or include resources named in the response.
                    xr.setFeature("http://xml.org/sax/features/external-general-entities", false);
                    xr.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
                    ODPathInfoXMLParserHandler parser = new ODPathInfoXMLParserHandler();
					
					xr.setContentHandler(parser);
					xr.parse(new InputSource(isResponse));
					// The list is replaced only after a successful parse, so a failure leaves the
					// previous remoteItems in place.
					remoteItems = new ArrayList<RemoteItem>();                    
                    remoteItems.add(parser.getPathInfo());
                    
                } catch (Exception e) {
                	
                	if (GlobalDefines.SAVE_LOGS){
                        e.printStackTrace(LogData.printStream);
                        LogData.setError();
                    }	
                	BKLog.e(this.getClass().toString(),
                			("exception at parse"
                    		+ e.toString()
                    		+ " ; xml body parse for GetPathInfo :").concat(filePath));  
                	
                    lastError = -11;
                    return false;
                }
            }
            else {
            	
                // 404 is reported separately as -4, so callers can tell a missing path from other
                // errors.
                if(statusReq == 404){
                	lastError = -4;
                }
                else
                	lastError = -10;
                return false;
                
            }   
            return true;
        } 
        catch (Exception e)
        {
        	lastError = -10;
            return false;
        } 
        finally
        {        	        	
        	httpClient.httpRequestDone();            
        }
     
    }
    
    /**
     * Opens a new session every time instead of using VerifySession, then reads the quota and
     * usage headers into quotaSize and usageSize. Both are parsed before the result is checked, so
     * on a non-1 result they already hold this response's values and lastError holds the result. A
     * non-200 status or an exception returns false with lastError still at 1, and a parse
     * exception leaves the fields as far as assignment got.
     */
    public boolean GetQuota () throws IOException
    {
    	
        lastError = 1;
        if (!EstablishSession())
        {
            return false;
        }
        lastError = 1;
        
        BGHTTPClient httpClient = BGHTTPClient.getBGHTTPClientInstance(context);
                    
        StringBuffer url = new StringBuffer("https");
        url.append("://");
        url.append(serverIdentifier);
        url.append(".");
        url.append("cloudstorage.example");
        url.append("/");
        url.append("70b");
        url.append("/");
        url.append("getQuota.php");
        httpClient.SetHeader("CydeRel-UserName", accountName);
        httpClient.SetHeader("CydeRel-SessionHash", sessionHash);
        try
        {
            if ((httpClient.MakePostRequest(url.toString()) == 200 ))
            {
            	String status = httpClient.getResponseHeaderValue("CydeRel-Result"); 
                int result = Integer.parseInt(status);
                quotaSize = Long.parseLong(httpClient.getResponseHeaderValue("CydeRel-Quota"));                
                usageSize = Long.parseLong(httpClient.getResponseHeaderValue("CydeRel-Usage"));
                
                if (result != 1)
                {
                	lastError = result;
                    return false;
                }                
                
            }
            else
                return false;
            return true;
        } catch (Exception e)
        {       
        	String message = "bad error: " + e.getMessage();
            return false;
        } finally
        {
        	httpClient.httpRequestDone();            
        }
    }
    
    /**
     * Lists folderPath with requestFlags, opening a new session on every call. The body is
     * gzip-compressed XML: DecompressGZip decompresses all of it in memory, and
     * ODListDirectoryXMLParserHandler's result replaces remoteItems. Codes match GetPathInfo: -11
     * for decode or parse failure, -4 for 404, and -10 otherwise.
     */
    public boolean ListDirectory (String folderPath, int requestFlags) throws IOException
    {
    	int statusReq = -1;
        lastError = 1;
        if (!EstablishSession())
        {
            return false;
        }
        lastError = 1;
        BGHTTPClient httpClient = BGHTTPClient.getBGHTTPClientInstance(context);
        StringBuffer url = new StringBuffer("https");
        url.append("://");
        url.append(serverIdentifier);
        url.append(".");
        url.append("cloudstorage.example");
        url.append("/");
        url.append("80a");
        url.append("/");
        url.append("folderList.php");
        httpClient.SetHeader("CydeRel-UserName", accountName);
        httpClient.SetHeader("CydeRel-SessionHash", sessionHash);
        httpClient.SetPostVariable("RequestPath", folderPath);
        httpClient.SetPostVariable("RequestFlags", Integer.toString(requestFlags));            
        try
        {
            statusReq = httpClient.MakePostRequest(url.toString());
            if ( statusReq == 200 )
            {
                lastError = Integer.parseInt(httpClient.getResponseHeaderValue("CydeRel-Result"));
                if (lastError != 1)
                {
                    return false;
                }
                InputStream isResponse = httpClient.getResponseBody();
                					
                // A null here covers both an IOException and a failed available() check inside
                // DecompressGZip.
                ByteArrayInputStream bais = DecompressGZip(isResponse);
                if (bais == null)
                {
                    lastError = -11;
                    BKLog.e(this.getClass().toString(), "cannot unzip gzip with ListDirectory :");
                    return false;
                }
                    
                    try{
                    	                    	
						SAXParserFactory spf = SAXParserFactory.newInstance();
                    	                    	
						spf.setNamespaceAware(true);
	                    SAXParser sp = spf.newSAXParser();
	                    XMLReader xr = sp.getXMLReader();
	                    xr.setFeature("http://xml.org/sax/features/external-general-entities", false);
	                    xr.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
						ODListDirectoryXMLParserHandler parser = new ODListDirectoryXMLParserHandler();
						xr.setContentHandler(parser);
						xr.parse(new InputSource(bais));							
	                    // Stores the parser's own list object as remoteItems.
	                    remoteItems = parser.getDirStruct();                    
					
                    }
                    catch(Exception e){    
                    	
                    	if (GlobalDefines.SAVE_LOGS){
                            e.printStackTrace(LogData.printStream);
                            LogData.setError();
                        }	
                    	BKLog.e(this.getClass().toString(),				
                        		("exception at parse "
                        		+ e.toString()
                        		+ " ; xml body parse for ListDirectory :").concat(folderPath));  
                        lastError = -11;
                        return false;
                    	
                    }                                
            }
            else{ 
            	if(statusReq == 404){
                	lastError = -4;
                }
            	else
                	lastError = -10;
                return false;
            }                    
            
            return true;
        } 
        catch (Exception e)
        {
            lastError = -10;
            return false;
        } 
        finally
        {        	
        	httpClient.httpRequestDone();
        }
    }
    
    /**
     * Follows CreateDirectory's pattern against the folder removal script: true only when the
     * result header is 1, and -10 for a non-200 status or an exception.
     */
    public boolean RemoveDirectory (String directoryPath) throws IOException
    {
        lastError = 1;
        if (!VerifySession())
        {
            return false;
        }
        BGHTTPClient httpClient = BGHTTPClient.getBGHTTPClientInstance(context);
        StringBuffer url = new StringBuffer("https");
        url.append("://");
        url.append(serverIdentifier);
        url.append(".");
        url.append("cloudstorage.example");
        url.append("/");
        url.append("70b");
        url.append("/");
        url.append("folderRemove.php");
        httpClient.SetHeader("CydeRel-UserName", accountName);
        httpClient.SetHeader("CydeRel-SessionHash", sessionHash);
        httpClient.SetPostVariable("RequestPath", directoryPath);
        try
        {
            if ( httpClient.MakePostRequest(url.toString()) == 200 )
            {
                lastError = Integer.parseInt(httpClient.getResponseHeaderValue("CydeRel-Result"));
            }
            else
                lastError = -10;
            return lastError == 1;
        } 
        catch (Exception e)
        {
            lastError = -10;
            return false;
        } 
        finally
        {        	        	
        	httpClient.httpRequestDone();            
        }                
    }
    
    /**
     * Deletes one file path; the result header decides success exactly as in RemoveDirectory.
     */
    public boolean RemoveFile (String filePath) throws IOException
    {
        lastError = 1;
        if (!VerifySession())
        {
            return false;
        }
        lastError = 1;
        BGHTTPClient httpClient = BGHTTPClient.getBGHTTPClientInstance(context);
        StringBuffer url = new StringBuffer("https");
        url.append("://");
        url.append(serverIdentifier);
        url.append(".");
        url.append("cloudstorage.example");
        url.append("/");
        url.append("70b");
        url.append("/");
        url.append("fileRemove.php");
        httpClient.SetHeader("CydeRel-UserName", accountName);
        httpClient.SetHeader("CydeRel-SessionHash", sessionHash);

        httpClient.SetPostVariable("RequestPath", filePath);
        try
        {
            if ( httpClient.MakePostRequest(url.toString()) == 200 )
            {
                lastError = Integer.parseInt(httpClient.getResponseHeaderValue("CydeRel-Result"));
            }
            else
                lastError = -10;
            return lastError == 1;
        } 
        catch (Exception e)
        {
            lastError = -10;
            return false;
        } 
        finally
        {        	        	
        	httpClient.httpRequestDone();            
        }
        
    }
    
    /**
     * Every request method passes this context to BGHTTPClient.getBGHTTPClientInstance, so it
     * should be set before the first call.
     */
    public void setContext(Context context)
    {
    	this.context = context;
    }
    
    public int getdownChunkSize(){
    	
    	return downChunkSize;
    }
    
    /**
     * Returns the stored array itself, so a caller that changes it also changes what later calls
     * return.
     */
    public byte[] getdownloadedChunk(){
    	
    	return downloadedChunk;
    }
    
    /**
     * Sends chunkSize bytes of chunkContent to be written at chunkPosition of remoteFile, with a
     * BufferCheckSum of the whole chunkContent array for the server to check. Optional variables
     * are added only when needed: ModifyTime when fileModifyTime is positive, and LastChunk and
     * Zipped as 1 when their flags are set. A server result of 1 returns true. Results -5 and -4
     * become -15 and -16, distinct from the -4 used elsewhere for HTTP 404, and other results pass
     * through. A non-200 status or an exception gives -10.
     */
    public boolean UploadFileChunk (String remoteFile, long chunkPosition, byte[] chunkContent, int chunkSize, boolean chunkIsLast, long fileModifyTime, boolean isCompressed) throws IOException
    {
    	ExceptionManager.LogMessageL("online errors logging", "OnlineDriveWebServices.UploadFileChunk() Upload file remotePath = ".concat(remoteFile));
    	lastError = 1;
        if (!VerifySession())
        {
            return false;
        }        
        ExceptionManager.LogMessageL("VerifySession", "Passed");
        BGHTTPClient httpClient = BGHTTPClient.getBGHTTPClientInstance(context);
        StringBuffer url = new StringBuffer("https");
        url.append("://");
        url.append(serverIdentifier);
        url.append(".");
        url.append("cloudstorage.example");
        url.append("/");
        url.append("80a");
        url.append("/");
        url.append("filePutChunk.php");
        httpClient.SetHeader("CydeRel-UserName", accountName);
        httpClient.SetHeader("CydeRel-SessionHash", sessionHash);

        ExceptionManager.LogMessageL("Remote file Pos:", String.valueOf(chunkPosition));
        ExceptionManager.LogMessageL("RemoteFileSize:", String.valueOf(chunkSize));
        
        ExceptionManager.LogMessageL("isLastFlag:", String.valueOf(chunkIsLast));
        
        
        
        httpClient.SetPostVariable("FilePath", remoteFile);
        httpClient.SetPostVariable("ChunkPosition", String.valueOf(chunkPosition));
        httpClient.SetPostVariable("ChunkSize", String.valueOf(chunkSize));
        httpClient.SetPostVariable("ChunkHash", WebServicesUtils.BufferCheckSum(chunkContent));
        
        if(fileModifyTime > 0)
        	httpClient.SetPostVariable("ModifyTime", String.valueOf(fileModifyTime));
        
        if(chunkIsLast) {
        	httpClient.SetPostVariable("LastChunk", HEADER_TRUE);
        }
        
        if(isCompressed) {
         httpClient.SetPostVariable("Zipped", HEADER_TRUE);
        }
        
        // The raw bytes go as a separate buffer part named ChunkContent, next to the string
        // variables set above.
        httpClient.SetPostBuffer("ChunkContent", chunkContent);
        try
        {
            int httpClientStatus = httpClient.MakePostRequest(url.toString());
            ExceptionManager.LogMessageL("online errors logging", "OnlineDriveWebServices.UploadFileChunk() Upload file httpClientStatus = " + httpClientStatus);
            if (httpClientStatus == 200)
            {
                int hResultVal = Integer.parseInt(httpClient.getResponseHeaderValue("CydeRel-Result").trim());
                ExceptionManager.LogMessageL("online errors logging", "OnlineDriveWebServices.UploadFileChunk() Upload file hResultVal = " + hResultVal);
                if ( hResultVal == 1 )
                {
                	lastError = 1;
                    return true;
                }

                if (hResultVal == -5)
                {
                    lastError = -15;
                    return false;
                }

                if (hResultVal == -4)
                {
                    lastError = -16;
                    return false;
                }
                lastError = hResultVal;
                return false;
            }
            else
                lastError = -10;
            return false;
        } 
        catch (Exception e)
        {
        	ExceptionManager.LogMessageL("online errors logging", e.getMessage() );
        	lastError = -10;
            return false;
        } 
        finally
        {
        	httpClient.httpRequestDone();
           
        }
        
    }
	
	
}
