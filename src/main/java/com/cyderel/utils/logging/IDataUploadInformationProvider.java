package com.cyderel.utils.logging;

/**
 * This interface is implemented by any information provider that will upload data to our servers.
 *
 */
public interface IDataUploadInformationProvider 
{
	/**
	 * Returns true if and only the upload of information is enabled for this specific feature
	 */
	public boolean IsProviderFeatureEnabled();
	
	/**
	 * Checks if the provider is running or not 
	 * @return true if and only if the provider is enabled and running
	 */
	public boolean IsProviderRunning();
	
	/**
	 * Returns the next data object that should be uploaded. If no data available null will be returned
	 */
	public Object GetNextDataToUpload();
	
	/**
	 * This returns a path in order to make the correct upload composition of the file
	 * @return the upload path
	 */
	public String GetUploadPath();
	
	/**
	 * This method gets called to reset a provider into a state when there is no data to upload
	 */
	public void ResetProvider();
	
	/**
	 * This is called in order to check if more data is available for upload or not
	 */
	public boolean IsMoreDataAvailable();
	
	/**
	 * This method implements behavior based on the response code and response message from a request aimed to upload a file through this provider
	 */
	public void ActOnResponse(int HTTPResponseCode, String responseMessage);

}
