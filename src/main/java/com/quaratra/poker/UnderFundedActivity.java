package com.quaratra.poker;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageButton;
import android.widget.TextView;

/**
 * Tells a player who lacks chips for a table how many more they need. The "text" extra is the
 * message; with the "getchips" extra set, a second button leads to the cashier.
 */
public class UnderFundedActivity extends Activity {

    private ImageButton button, more;
    private TextView text;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);

        setContentView(R.layout.underfunded);

        Intent caller = getIntent();

        text = (TextView) findViewById(R.id.text);
        button = (ImageButton) findViewById(R.id.okbutton);
        more = (ImageButton) findViewById(R.id.getmorebutton);

        text.setText(caller.getStringExtra("text"));
        // the button's frame holds its word too, so both go
        if (!caller.getBooleanExtra("getchips", false))
            ((View) more.getParent()).setVisibility(View.GONE);

        button.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                finish();
            }
        });

        more.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                startActivity(new Intent(UnderFundedActivity.this, CashierActivity.class));

                finish();
            }
        });
    }

}
