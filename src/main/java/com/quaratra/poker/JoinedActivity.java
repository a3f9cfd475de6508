/*
 * Shows a full-screen notice after a table has been joined. The launching Intent supplies the
 * buy-in amount (long extra "buyin"), the blinds text and the table name, and these are written
 * into the joined layout's text views. The OK button only closes the screen.
 */
package com.quaratra.poker;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageButton;
import android.widget.TextView;

public class JoinedActivity extends Activity{
	private ImageButton button;
	private TextView blinds, buyin, table;
	@Override
	protected void onCreate(Bundle savedInstanceState) 
	{
        super.onCreate(savedInstanceState);
        // The title feature has to be requested before setContentView below, because window
        // features can no longer be requested once content is set.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, 
		                       WindowManager.LayoutParams.FLAG_FULLSCREEN);
        this.setContentView(R.layout.joined);
        button = (ImageButton) this.findViewById(R.id.okbutton);
        blinds = (TextView) this.findViewById(R.id.blinds);
        buyin = (TextView) this.findViewById(R.id.buyin);
        table = (TextView) this.findViewById(R.id.table);
        // A missing "buyin" extra reads as 0. The amount goes through the same MoneyFormatting
        // call, with 4, that the lobby rows use.
        buyin.setText("You bought in with: " + MoneyFormatting.abbreviatedNumberString(this.getIntent().getLongExtra("buyin", 0), 4));
        blinds.setText("Blinds: " + this.getIntent().getStringExtra("blinds"));
        table.setText(this.getIntent().getStringExtra("tablename"));
        button.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View arg0) {
				// Finishing returns to whatever activity started this one.
				finish();
				
			}
        	
        });
	}
	
	
}
