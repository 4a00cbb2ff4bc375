/*
 * Declares open, read, write and close operations for a text data store, with signatures matching
 * FileDataPersistence.
 */
package com.cyderel.utils.logging;

import java.io.IOException;

public interface IDataPersistance 
{
	public void OpenConnection()  throws Exception;
	public String ReadRawData()  throws IOException;
	public void WriteRawData(String aDataToWrite)  throws IOException;
	public void CloseConnection()  throws IOException;
}
