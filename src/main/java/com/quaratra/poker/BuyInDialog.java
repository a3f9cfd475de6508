/*
 * Lets the player pick a table buy-in with a 0–100 seek bar and returns it to the caller as an
 * activity result. The range comes from the "min_buy_in" and "max_buy_in" extras, with the top
 * capped at the player's "player_chips". The seek bar and the buy-in button use the same rule: the
 * fraction of the maximum, raised to at least the minimum and held to at most the maximum. The
 * result echoes back the "tablename" and "seatnum" extras, so the caller can match it to the seat
 * it asked about.
 */
package com.quaratra.poker;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.SeekBar;
import android.widget.SeekBar.OnSeekBarChangeListener;
import android.widget.TextView;

public class BuyInDialog extends Activity implements OnSeekBarChangeListener {

    private Intent caller;
    private TextView minamount, maxamount, amount;
    private SeekBar seekbar;
    private Button plus, minus;
    private long min_buy_in, max_buy_in, playerchips;
    private ImageButton buyin, getchips;
    private int seatnum;
    private String tablename;

    private Handler handler;

    private static final int BUYINREQUEST = 1, BUYINOK = 0;

    private Context ctx;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
	super.onCreate(savedInstanceState);

	requestWindowFeature(Window.FEATURE_NO_TITLE);
	getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);

	setContentView(R.layout.buyindialog);

	ctx = this;

	caller = getIntent();

	tablename = caller.getStringExtra("tablename");
	seatnum = caller.getIntExtra("seatnum", 0);
	playerchips = caller.getLongExtra("player_chips", 0);

	min_buy_in = caller.getLongExtra("min_buy_in", 0);
	//cap for max_buy_in to chips available.  
	max_buy_in = Math.min(caller.getLongExtra("max_buy_in", 0), playerchips);

	minamount = (TextView) findViewById(R.id.minamount);
	buyin = (ImageButton) findViewById(R.id.buyinbutton);
	seekbar = (SeekBar) findViewById(R.id.seekbar);
	maxamount = (TextView) findViewById(R.id.maxamount);
	amount = (TextView) findViewById(R.id.amount);
	amount.setTextColor(Color.YELLOW);

	minamount.setText(MoneyFormatting.formatMoney(min_buy_in));
	maxamount.setText(MoneyFormatting.formatMoney(max_buy_in));
	
	seekbar.setProgress(0);
	// The maximum is 100, so progress reads as a percentage of max_buy_in.
	seekbar.setMax(100);
	seekbar.setSecondaryProgress(0);
	seekbar.setOnSeekBarChangeListener(this);
	// The label starts at the minimum, because progress 0 maps to 0, which is then raised to
	// min_buy_in.
	amount.setText(MoneyFormatting.formatMoney(min_buy_in));

	handler = new Handler();

	buyin.setOnClickListener(new View.OnClickListener() {

	    @Override
	    public void onClick(View arg0) {
		Intent ri = new Intent();

		// Example: progress 50 with a maximum of 1000 gives 500. Progress 10 gives 100, which is
		// raised to a minimum of 200. The minimum is applied first, so if min_buy_in is above
		// max_buy_in the second check brings the value down to the maximum.
		double buy = ((double) seekbar.getProgress() / 100) * (double) max_buy_in;
		if(buy <= min_buy_in)
		    buy = min_buy_in;

		if(buy > max_buy_in)
		    buy = max_buy_in;

		Log.d("BuyInDialog", "ask for "+buy);
		
		ri.putExtra("tablename", tablename);
		ri.putExtra("seatnum", seatnum);
		// The amount goes in as a double extra, so the caller has to read it with getDoubleExtra.
		ri.putExtra("buyin", buy);

		setResult(BUYINOK, ri);

		finish();
	    }
	});
    }

    @Override
    protected void onPause() {
	super.onPause();
    }

    @Override
    protected void onResume() {
	super.onResume();
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
	// Same clamping as the buy-in button, so the label shows the value that will be returned. The
	// amount is cut to a long only for display.
	double amt = ((double)seekbar.getProgress()/100)*(double)max_buy_in;
	if(amt<=min_buy_in)
	    amt = min_buy_in;

	if(amt>max_buy_in)
	    amt = max_buy_in;
	
	Log.d("buyindialog", amt+" "+progress);
	
	amount.setText(MoneyFormatting.formatMoney((long) amt));
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
    }
}
