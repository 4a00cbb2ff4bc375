/*
 * Form field names for POST requests to the service, covering one chunk of a file transfer and a
 * parallel set of request fields.
 */
package com.cyderel.mobile.backup.onlinedrive;

public class OnlineDrivePostVariables
{
	/**
	 * The chunk fields describe one piece of a file by its position, size, content and hash, plus
	 * whether it is the last piece.
	 */
	public final static String CHUNK_HASH		        = "ChunkHash";
	public static final String CHUNK_POSITION	        = "ChunkPosition";
	public static final String CHUNK_SIZE			    = "ChunkSize";
	public static final String CHUNK_CONTENT		    = "ChunkContent";
	public static final String FILE_PATH	            = "FilePath";
	public static final String LAST_CHUNK	            = "LastChunk";
	public static final String MODIFY_TIME	            = "ModifyTime";
	/**
	 * The REQUEST_ fields name a path, a new path for moves, flags, chunk position and size, and a
	 * modify time for a request.
	 */
	public static final String REQUEST_CHUNK_POSITION	= "RequestChunkPosition";
	public static final String REQUEST_CHUNK_SIZE		= "RequestChunkSize";
	public static final String REQUEST_FILE_PATH	 	= "RequestFilePath";
	public static final String REQUEST_FLAGS	        = "RequestFlags";          
	public static final String REQUEST_MODIFY_TIME	    = "RequestModifyTime";
	public static final String REQUEST_NEW_PATH	        = "RequestNewPath";
	public static final String REQUEST_PATH	            = "RequestPath";
	public static final String ZIPPED				    = "Zipped";
}
