/*
 * Shows stored event log entries for the event type picked in a spinner. onCreate builds the
 * action bar and popup menu, wires the list and spinner, then loads antivirus entries; each
 * spinner selection starts another load and sends an analytics event. A load runs THDataLoader on
 * a new Thread, which fetches entries from EventsLoggingManager and posts them to the UI thread,
 * where they replace logEntries and the adapter is refreshed. loadGeneration numbers the loaders
 * so that only the result of the most recently created one is applied.
 */
package com.cyderel.mobile.mobilesecurity.logs;

import android.content.Context;
import android.content.pm.ActivityInfo;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.AppCompatSpinner;

import com.cyderel.mobile.mobilesecurity.CydeRelApp;
import com.cyderel.mobile.mobilesecurity.R;
import com.cyderel.mobile.mobilesecurity.core.CreatePopupWindowMenu;
import com.cyderel.mobile.mobilesecurity.core.CreateUpActionBar;
import com.cyderel.utils.filesystem.EventsLogEntry;
import com.cyderel.utils.logging.EventTypes;
import com.cyderel.utils.logging.EventsLoggingManager;
import com.google.android.gms.analytics.Tracker;

import java.text.DateFormat;
import java.util.ArrayList;
import java.util.Date;

public class CyderelLogsActivity extends AppCompatActivity {

	public CreatePopupWindowMenu popupMenu = null;
	
	public LogsListAdapter logsAdapter = null;
	public ListView logsList = null;
	public ArrayList<EventsLogEntry> logEntries = new ArrayList<EventsLogEntry>();
	/**
	 * Incremented on the UI thread each time a THDataLoader is built and compared on the UI thread
	 * when a result arrives, so no other thread touches it.
	 */
	private int loadGeneration = 0;
	
	private void ActivateTopWindowBar( )
	{
		CreateUpActionBar caBar = CreateUpActionBar.getInstance();
		popupMenu = new CreatePopupWindowMenu( this, getApplicationContext() );
		popupMenu.createPopupWindowMenu();
		popupMenu.attachListenerToSettingsButton();
		// configure top menu bar
		caBar.setupActionBar(this, getResources().getString(R.string.menu_logs), false);
	}
	
	public void goBack( View v )
	{
		popupMenu.goBack( v );
	}

	/**
	 * Labels follow the order of EVENT_TYPE.values(), so spinner position i shows the i-th enum
	 * constant.
	 */
	private String[] GetSpinnerTextOptions( )
	{
		EventTypes.EVENT_TYPE[] eventTypes = EventTypes.EVENT_TYPE.values();
		
		String []result = new String[ eventTypes.length ];	
		int i = 0;
		
		for( EventTypes.EVENT_TYPE evt : eventTypes )
		{
			String message = "GetSpinnerTextOptions: " + evt;
			result[i] = evt.getLocalizedName( CyderelLogsActivity.this );
			i++; 
		}
		
		return result;
	}
	
	private void SetupInterface( )
	{
		// Set list adapter
		logsAdapter = new LogsListAdapter();
		logsList = (ListView)findViewById(R.id.listViewLogs);
		logsList.setAdapter(logsAdapter);
		logsList.setHeaderDividersEnabled(true);

		// Setup our spinner
		SpinItemSelectedListener spinnerItemListener = new SpinItemSelectedListener();
		AppCompatSpinner logsSpinner = (AppCompatSpinner)findViewById(R.id.spinnerEventTypes);
		// Set text options
		String []options = GetSpinnerTextOptions( );
		
		// The adapter keeps the options array itself, and getCustomView reads labels from it by
		// position.
		SpinnerListAdapter adapter = new SpinnerListAdapter(this.getApplicationContext(), R.layout.custom_events_spinner, options );
		
		//set the ArrayAdapter to the spinner
		logsSpinner.setAdapter(adapter);
		//attach the listener to the spinner
		logsSpinner.setOnItemSelectedListener( spinnerItemListener );
		
		
	}

	private class SpinnerListAdapter extends ArrayAdapter<String>
	{
		public String[] items = null;
		public int layoutId;

		public SpinnerListAdapter(Context context, int textViewResourceId, String[] objects ) 
		{ 
	    	super(context, textViewResourceId, objects);
			//save the string items
			this.items = objects;
			this.layoutId = textViewResourceId;
	    }
	    
	    @Override
	     public View getDropDownView(int position, View cnvtView, ViewGroup prnt) 
	    {
	         return getCustomView(position, cnvtView, prnt);
	    }
	    
	    @Override
	     public View getView(int pos, View cnvtView, ViewGroup prnt)
	    {
	         return getCustomView(pos, cnvtView, prnt);
	    }
	    

	    private View getCustomView(int position, View convertView, ViewGroup parent)
	    {
	    	// Inflates a fresh view on every call and ignores convertView, so both the closed
	    	// spinner and each drop-down row are built new with 20sp text.
	    	View spinView = getLayoutInflater().inflate(layoutId, parent, false);
	    	TextView tvSpinnerItem = (TextView)spinView.findViewById(R.id.textViewEventTypeItem);
	    	tvSpinnerItem.setTextSize(TypedValue.COMPLEX_UNIT_SP, 20.0f);
	    	tvSpinnerItem.setTextColor( getResources().getColor(R.color.logs_spinner_text_color ));
	    	tvSpinnerItem.setText(this.items[position]);
	    	
	    	return spinView;
	    }
	}
	
	private class SpinItemSelectedListener implements AdapterView.OnItemSelectedListener
	{
		@Override
		public void onItemSelected(AdapterView<?> arg0, View view, int position,
				long arg3) 
		{
			// Load the log content from the file
			EventTypes.EVENT_TYPE eventType = EventTypes.GetEventTypeFromIndex(position);
			// Reloads before the null check, so a selection reported without a view still changes
			// the list.
			loadLogContent( eventType );

			// With no view there is no text to enlarge, so tracking and the resize are skipped
			// together.
			if( view == null )
				return;
			
			Tracker tracker = ((CydeRelApp)getApplication()).getTracker(CydeRelApp.TrackerName.APP_TRACKER);
			
			// Positions 0 to 3 map to analytics labels; any other position sends no event.
			switch( position )
			{
				case 1:
				{
					CydeRelApp.trackEvent(tracker, "Main", "Logs", "Logs.ATT");
				} break;
				
				case 2:
				{
					CydeRelApp.trackEvent(tracker, "Main", "Logs", "Logs.Backup");
				} break;
				
				case 3:
				{
					CydeRelApp.trackEvent(tracker, "Main", "Logs", "Logs.Application");
				}
				break;
				
				case 0 :
				{
					CydeRelApp.trackEvent(tracker, "Main", "Logs", "Logs.Antivirus");
				} break;
			}
			TextView tvLogName = (TextView)view.findViewById(R.id.textViewEventTypeItem);
	    	// The selected label is drawn at 22sp against the 20sp used by getCustomView.
	    	tvLogName.setTextSize(TypedValue.COMPLEX_UNIT_SP, 22.0f);
		}

		@Override
		public void onNothingSelected(AdapterView<?> arg0) 
		{
			
		}
	}

	private class LogsListAdapter extends BaseAdapter
	{
		/**
		 * Reads the activity's logEntries field on each call, so replacing that field and calling
		 * notifyDataSetChanged is enough to show new data.
		 */
		public int getCount() 
		{
			return logEntries.size();
		}

		public Object getItem(int position) 
		{
			return logEntries.get(position);
		}

		public long getItemId(int position) 
		{
			return 0;
		}

		public View getView(int position, View convertView, ViewGroup parent) 
		{
			View itemView = convertView;
			if(convertView==null)
			{
				LayoutInflater inflater = (LayoutInflater)getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				itemView = inflater.inflate(R.layout.event_log_item, parent, false);
			}

			// Obtain the object and fill the views
			EventsLogEntry logEntry = logEntries.get(position);

			// View event text
			TextView eventText = (TextView)itemView.findViewById(R.id.textViewEventText);
			eventText.setText(logEntry.eventText);
			// View date
			TextView eventDate = (TextView)itemView.findViewById(R.id.textViewEventDate);
			// The entry's date is taken as milliseconds since the epoch and shown in the device's
			// default date-time format.
			Date dt = new Date( logEntry.date );
			eventDate.setText(DateFormat.getDateTimeInstance().format(dt));
			
			if (position == 0)
				itemView.findViewById(R.id.logs_top_divider).setVisibility(View.VISIBLE);
			
			return itemView;
		}
	}

	private void loadLogContent( EventTypes.EVENT_TYPE type )
	{
		THDataLoader loader = new THDataLoader( type );
		// Each call starts a new thread with no cancellation; outdated results are dropped by the
		// generation check instead.
		new Thread(loader).start();
	}
	
	private class DataLoader extends AsyncTask<EventTypes.EVENT_TYPE, Void, ArrayList<EventsLogEntry> >
	{
		public ArrayList<EventsLogEntry> doInBackground(EventTypes.EVENT_TYPE... params) 
		{
			ArrayList<EventsLogEntry> logEntries = null;

			try
			{
				// Returns null when the fetch throws, after printing the stack trace.
				logEntries = EventsLoggingManager.getInstance( CyderelLogsActivity.this ).GetLogsByType( params[ 0 ] );
			}catch(Exception ex )
			{
				ex.printStackTrace();
				logEntries = null;
				
				return logEntries; 
			}       

			return logEntries;
		}
		
		public void onPostExecute(ArrayList<EventsLogEntry> result) 
		{
			logEntries = result;
			logsAdapter.notifyDataSetChanged();
		}
	}
	
	@Override
	  public void onBackPressed() 
	  {    	    
		// Reached both from the hardware back key and from the action bar home item.
		Tracker tracker = ((CydeRelApp)getApplication()).getTracker(CydeRelApp.TrackerName.APP_TRACKER);
	    CydeRelApp.trackEvent(tracker, "Main", "Logs", "Logs.Back");
	    
	    super.onBackPressed();
	  }
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
	    int id = item.getItemId();

	    if (id == android.R.id.home) {
	      onBackPressed();
	    }

	    return super.onOptionsItemSelected(item);
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
		// Phones are locked to portrait; tablets keep free rotation.
		if (!CydeRelApp.isTablet(CyderelLogsActivity.this)) {
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		}
		setContentView(R.layout.activity_cyderel_logs);
		
		getSupportActionBar().setDisplayShowHomeEnabled(true);
	    getSupportActionBar().setElevation(22.0f);
		
	    // Setup other UI elements
		ActivateTopWindowBar();
		SetupInterface();
		// Load content
		loadLogContent( EventTypes.EVENT_TYPE.ANTIVIRUS );
	}
	
	class THDataLoader implements Runnable
	{
		public EventTypes.EVENT_TYPE EventType;
		/**
		 * Set when the loader is constructed on the UI thread. Example: two quick selections
		 * create loaders 1 and 2; if loader 1 finishes last it sees loadGeneration 2 and discards
		 * its result.
		 */
		private final int generation = ++loadGeneration;
		
		public THDataLoader( EventTypes.EVENT_TYPE eventType )
		{
			this.EventType = eventType;
		}
			
		public void run()
		{
			ArrayList<EventsLogEntry> list = null;
			
			try
			{
				// Runs on the worker thread; only the posted Runnable touches views and
				// logEntries.
				list = EventsLoggingManager.getInstance( CyderelLogsActivity.this ).GetLogsByType(this.EventType);
				final ArrayList<EventsLogEntry> loaded = list;

				// Launch the method on the UI thread
				CyderelLogsActivity.this.runOnUiThread(new Runnable()
				{
					public void run()
					{ 
						if( generation != loadGeneration )
							return;
						logEntries = loaded;
						logsAdapter.notifyDataSetChanged();
						// Reattaches the same adapter after the notify, which rebuilds the visible
						// rows from the new list.
						logsList.setAdapter(logsAdapter);
					}
				});
			}catch(Exception ex )
			{
				// On failure nothing is posted, so the list keeps showing its previous entries.
				ex.printStackTrace();
			}    
		}	
	}

	/**
	 * Only reattaches the settings button listener.
	 */
	public void sendMessage(View view) {
		this.popupMenu.attachListenerToSettingsButton();
	}
}
