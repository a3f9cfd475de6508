/*
 * Builds the lobby's list rows from a list of tables. The constructor sorts the given list in
 * place by Table's natural order and copies into its own list the tables that pass the optional
 * empty and full filters. getView inflates a new row for each position, fills in name, blinds,
 * buy-in range, seats and speed, and opens GameActivity for that table on click.
 */
package com.quaratra.poker;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.quaratra.poker.models.Table;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Row ids are simply positions in the filtered list; the adapter does not track table identity.
 */
public class LobbyListAdapter extends BaseAdapter {
	
	private Context ctx;
	private LayoutInflater inflater;
	private List<Table> tables;

	@Override
	public int getCount() {
		return tables.size();
	}

	@Override
	public Object getItem(int position) {
		return tables.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}
	
	public LobbyListAdapter(Context context, List<Table> lobbytables, boolean filterfull, boolean filterempty)
	{
		super();
		ctx = context;
		inflater = (LayoutInflater) ctx.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		tables = new ArrayList<Table>();
		// The caller's list is reordered in place. In the lobby that list is PokerApplication's
		// shared tables list.
		Collections.sort(lobbytables);
		for (Table table : lobbytables)
		{
			// A table with 0 seated players is skipped when empty tables are filtered. A table
			// with 6 of 6 seats taken is skipped when full tables are filtered. With both filters
			// off, every table is kept.
			if ( filterempty && table.seated_count == 0 )
				continue;
			if ( filterfull && table.seated_count == table.num_seats )
				continue;
			tables.add(table);
		}
					
	}


	@Override
	public View getView(int position, View convertView, ViewGroup parent) 
	{
		// make a view for each row
		View row = inflater.inflate(R.layout.lobbyrow,null);
		final Table table = tables.get(position); 
		TextView room, blind, minmax, players, speed;


		room = (TextView)row.findViewById(R.id.tablerowname);
		blind = (TextView)row.findViewById(R.id.taberowblind);
		minmax = (TextView)row.findViewById(R.id.tablerowminmax);
		players = (TextView)row.findViewById(R.id.tablerowseats);
		speed = (TextView)row.findViewById(R.id.tablerowspeed);
		// Blinds and buy-ins both show as small/big and min/max pairs, each abbreviated with the
		// same MoneyFormatting call.
		String blindtext = MoneyFormatting.abbreviatedNumberString(table.getSmallBlind(), 4) + "/" +
			   			   MoneyFormatting.abbreviatedNumberString(table.getBigBlind(), 4);
		room.setText(table.getName());
		blind.setText(blindtext);
		String buyintext = 	MoneyFormatting.abbreviatedNumberString(table.getMinBuyIn(), 4) + "/" +
	   			   			MoneyFormatting.abbreviatedNumberString(table.getMaxBuyIn(), 4);
		minmax.setText(buyintext);
		players.setText(table.getSeatedCount() + "/" + table.getNumSeats());
		speed.setText(table.getSpeedString());
		
		row.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				// bring up the table 
				Intent go = new Intent(ctx, GameActivity.class);
				// GameActivity receives the table name, seat count and speed string as extras.
				go.putExtra("table", table.getName());
				go.putExtra("num_seats", table.getNumSeats());
				go.putExtra("speed", table.getSpeedString());
				ctx.startActivity(go);	
			}
			
		});
		
		return row;
	}

}
