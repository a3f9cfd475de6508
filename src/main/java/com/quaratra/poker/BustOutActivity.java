/*
 * Shows a full-screen notice built from the "label", "amount" and "message" extras, like the bonus
 * screen, and adds a second button. The OK button only closes the screen. The get-more button
 * opens CashierActivity and then closes this screen, so going back from the cashier does not
 * return here.
 */
package com.quaratra.poker;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageButton;
import android.widget.TextView;

public class BustOutActivity extends Activity {

    private ImageButton button, more;
    private TextView text, amount, message;
    /**
     * Holds the activity itself so the anonymous click listener can build an Intent without
     * qualifying the outer class.
     */
    private Context ctx;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);

        setContentView(R.layout.bustout);

        ctx = this;

        Intent caller = getIntent();

        text = (TextView) findViewById(R.id.label);
        amount = (TextView) findViewById(R.id.amount);
        button = (ImageButton) findViewById(R.id.okbutton);
        message = (TextView) findViewById(R.id.message);
        more = (ImageButton) findViewById(R.id.getmorebutton);

        String label = caller.getStringExtra("label");
        String amnt = caller.getStringExtra("amount");
        String mess = caller.getStringExtra("message");

        text.setText(label);
        amount.setText(amnt);
        message.setText(mess);
        // The check reads the text the TextView now holds, so an absent extra, which sets null
        // text, also hides the message row.
        if(message==null || message.length()==0)
            message.setVisibility(View.GONE);

        button.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                finish();
            }
        });

        more.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                // The cashier is started before finish(), so it opens on top and this notice is
                // dropped from the back stack.
                startActivity(new Intent(ctx,CashierActivity.class));

                finish();
            }
        });
    }

}
