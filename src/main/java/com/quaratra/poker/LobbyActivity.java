/*
 * Lobby screen that lists poker tables. Once the base activity reports its service bound, a
 * background task asks realTime for fresh table info and shows a loading dialog. When the
 * RTAPI.updatedTableInfo broadcast arrives, the dialog is hidden and the list is rebuilt from
 * PokerApplication's tables with the current hide-full and hide-empty filters. The receiver is
 * only registered between onResume and onPause. The two filter choices are kept in default shared
 * preferences.
 */
package com.quaratra.poker;

import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageButton;
import android.widget.ListView;

import com.quaratra.poker.api.RTAPI;

public class LobbyActivity extends VIPActivity {
	private static final String LOGTAG = "LobbyActivity";
	private ListView tablesListView;
	private BroadcastReceiver receiver;
	private ImageButton backbutton, getmorechips, refresh;
	private CheckBox hideempty, hidefull;
	private SharedPreferences prefs;
	private Context ctx;
	protected boolean hidefullbool;
	protected boolean hideemptybool;
	private ProgressDialog progress;
	public Handler lobbyHandler;

    /**
     * Starts the first fetch as soon as the service is bound. The refresh button checks
     * serviceBound before fetching for the same reason.
     */
    @Override
    public void onServiceBound() {
    	super.onServiceBound();

    	new UpdateTableInfoTask().execute(); 
    }
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
        this.setContentView(R.layout.lobby);
        
        tablesListView = ((ListView) this.findViewById(R.id.tableslist));
        backbutton = (ImageButton) this.findViewById(R.id.backbutton);
        getmorechips = (ImageButton) this.findViewById(R.id.getmorechips);
        hidefull = (CheckBox) this.findViewById(R.id.hidefull);
        hideempty = (CheckBox) this.findViewById(R.id.hideempty);
        refresh = (ImageButton) this.findViewById(R.id.refresh);
        ctx = this;
        prefs = PreferenceManager.getDefaultSharedPreferences(ctx);
        // Saved filters default to hiding empty tables and showing full ones.
        this.hideemptybool = prefs.getBoolean("hideempty", true);
        this.hidefullbool = prefs.getBoolean("hidefull", false);

        progress = new ProgressDialog(this);
        progress.setMessage("loading...");
        progress.setTitle(null);
        // Dismissing the dialog, for example with the back key, leaves the lobby. The receiver and
        // onPause call hide(), which does not dismiss, so those paths keep the activity open.
        progress.setOnDismissListener(new DialogInterface.OnDismissListener() {
			@Override
			public void onDismiss(DialogInterface dialog) {
				// leave the lobby once the loading dialog is dismissed
				LobbyActivity.this.finish(); 
			}
        });
        
        // Created on the main thread, so Runnables posted to it run on the UI thread.
        lobbyHandler = new Handler();
        
        // The saved state is applied before the listeners are attached, so restoring it neither
        // starts a fetch nor rewrites the preference.
        hideempty.setChecked(hideemptybool);
        hidefull.setChecked(hidefullbool);
        refresh.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				if(LobbyActivity.this.serviceBound)
					new UpdateTableInfoTask().execute();
			}
		});
		backbutton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				finish();
			}
			
		});
		
		getmorechips.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				Intent intent = new Intent(ctx, CashierActivity.class );
				startActivity(intent);
			}
			
		});
		
		// Each toggle stores the new flag and starts a fetch. The list then picks up the flag when
		// the resulting broadcast rebuilds the adapter. The commit lets onCreate restore the
		// choice next time.
		hidefull.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(CompoundButton arg0, boolean isChecked) {
				LobbyActivity.this.hidefullbool = isChecked;
				new UpdateTableInfoTask().execute();
				SharedPreferences.Editor e = LobbyActivity.this.prefs.edit();
				e.putBoolean("hidefull", hidefullbool);
				e.commit();
			}
			
		});
		
		hideempty.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(CompoundButton arg0, boolean isChecked) {
				LobbyActivity.this.hideemptybool = isChecked;
				new UpdateTableInfoTask().execute();
				SharedPreferences.Editor e = LobbyActivity.this.prefs.edit();
				e.putBoolean("hideempty", hideemptybool);
				e.commit();
			}
			
		});
        
        receiver = new BroadcastReceiver() {
			
			@Override
			public void onReceive(Context context, Intent intent) {
				progress.hide();
				// Filtering happens inside the adapter's constructor, so a new adapter is built on
				// every broadcast to apply the current checkbox values.
				tablesListView.setAdapter(new LobbyListAdapter(ctx, PokerApplication.getApplication().tables, hidefullbool, hideemptybool));
			}
		};
		
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		IntentFilter filter = new IntentFilter();
		// The action string is RTAPI.updatedTableInfo as text and has to match whatever the sender
		// broadcasts.
		filter.addAction(RTAPI.updatedTableInfo.toString());

		this.registerReceiver(receiver, filter);
		
	}
	@Override
	protected void onPause() {
		super.onPause();
		this.unregisterReceiver(receiver);
		// Uses hide rather than dismiss, so the dismiss listener does not finish the lobby when it
		// is paused.
		this.progress.hide();

	}
	private class UpdateTableInfoTask extends AsyncTask<Void, Void, Void> {

	     // Do the long-running work in here
	     @Override
	     protected Void doInBackground(Void... params) {
	         // Runs off the UI thread. Its result comes back only through the broadcast, not
	         // through onPostExecute.
	         realTime.needUpdatedTableInfo();
	         return null;
	     }
	     

	     @Override
	     protected void onPostExecute(Void result) {
	    	super.onPostExecute(result);
	     }
	     
	     @Override
	     protected void onPreExecute()
	     {
	    	super.onPreExecute();
	    	// The dialog is shown through lobbyHandler, which queues it on the main thread.
	    	lobbyHandler.post(new Runnable() {

				@Override
				public void run() {
					progress.show();
				}
	    		
	    	});
	     }
	 }

}
