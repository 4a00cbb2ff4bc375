package com.cyderel.mobile.mobilesecurity.gcm;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.AsyncTask;

import com.cyderel.mobile.mobilesecurity.R;
import com.cyderel.mobile.mobilesecurity.gcm.manager.GCMRegistrar;
import com.cyderel.utils.logging.ExceptionManager;

/**
 * Class responsible to initialize the GCM service
 *
 */
@SuppressWarnings("ALL")
public class GCMInit
{
	public Context mContext;

    /**
     * AsyncTask to register device in GCM server.
     */
    public AsyncTask<Void, Void, Void> mRegisterTask;

    /**
     * Method to handle received GCM messages.
     */
    public final BroadcastReceiver messageReceiver = new BroadcastReceiver()
    {
        @Override
        public void onReceive(Context context, Intent intent)
        {
            intent.getExtras().getString(CommonUtilities.EXTRA_MESSAGE);
        }
    };

	/**
	 * Public constructor
	 * @param context
	 *            - Context of whatever class is calling the GCM
	 */
	public GCMInit(Context context)
	{
		this.mContext = context;
	}

	/**
	 * Default constructor
	 */
	public GCMInit()
	{
	}

	/**
	 * Method used to check if all GCM required config data is present
	 *
	 * @param value
	 *            - value to be checked
	 * @param name
	 *            - name of the checked value
	 */
	private void checkNotNull(@SuppressWarnings("SameParameterValue") Object value, @SuppressWarnings("SameParameterValue") String name)
	{
		if (value == null)
		{
			throw new NullPointerException(mContext.getString(R.string.error_config, name));
		}
	}

    /**
     * Initialize GCM service
     */
	@SuppressLint("StaticFieldLeak")
	public void init()
	{
		checkNotNull(CommonUtilities.SERVER_URL, "SERVER_URL");
		checkNotNull(CommonUtilities.SENDER_ID, "SENDER_ID");
		// Make sure the device has the proper dependencies.
		GCMRegistrar.checkDevice(mContext);

		mContext.registerReceiver(messageReceiver, new IntentFilter(CommonUtilities.DISPLAY_MESSAGE_ACTION));
		final String regId = GCMRegistrar.getRegistrationId(mContext);
		if (regId.equals(""))
		{
			// Resets the registration backoff.
			GCMRegistrar.resetBackoff(mContext);
		}
		else if (GCMRegistrar.isRegisteredOnServer(mContext))
		{
			// Skips registration.
			mContext.getString(R.string.already_registered);
		}
		else
		{
			// Try to register again, but not on the UI thread; destroy() cancels the task.
			final Context context = mContext;
			mRegisterTask = new AsyncTask<Void, Void, Void>()
			{

				@Override
				public Void doInBackground(Void... params)
				{
					ServerUtilities.register(context, regId);
					return null;
				}

				@Override
				public void onPostExecute(Void result)
				{
					mRegisterTask = null;
				}

			};
			mRegisterTask.execute(null, null, null);
		}
	}

    /**
     * Destroys the GCM service
     */
	public void destroy()
	{
    	if (mRegisterTask != null)
		{
        	mRegisterTask.cancel(true);
        }
        try
        {
            mContext.unregisterReceiver(messageReceiver);
        }
        catch (IllegalArgumentException e)
        {
			ExceptionManager.LogErrorH(e);
			e.toString();
        }
        GCMRegistrar.onDestroy(mContext);
    }
}
