/*
 * Edits the local player's nickname and avatar. The server's avatar list is narrowed to ids that
 * have an "avatar_<id>_big" drawable. Those are shown in a gallery with the player's current
 * avatar selected. Save disables both buttons and runs a background task that sends the avatar
 * and, when long enough, the nickname. It then calls needUpdatedAccountInfo on the inherited
 * realTime object and closes. The get-more button opens the cashier. Cancel, back and save all
 * finish with RESULT_CANCELED.
 */
package com.quaratra.poker;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemSelectedListener;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.Gallery;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.quaratra.poker.api.PokerServerClient;
import com.quaratra.system.ApiException;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class ChangeAccountActivity extends VIPActivity {

    private LabeledImageButton save, cancel;
    /**
     * These ids back the gallery, so a gallery position indexes straight into this list when
     * saving.
     */
    private List<String> availableAvatars;
    private Gallery avatargallery;
    private EditText nickname;
    private PokerServerClient tapService;
    private TextView chipamount;
    private LinearLayout changebox;
    private Context ctx;
    private ImageButton getmore;
    private Handler changeHandler;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
	super.onCreate(savedInstanceState);

	requestWindowFeature(Window.FEATURE_NO_TITLE);
	getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);

	setContentView(R.layout.changeaccount);

	PokerApplication app = PokerApplication.getApplication();
	tapService = (PokerServerClient) app.getPokerApi();
	ctx = this;

	avatargallery = (Gallery) findViewById(R.id.avatargallery);
	nickname = (EditText) findViewById(R.id.nicknameedit);
	save = (LabeledImageButton) findViewById(R.id.save);
	cancel = (LabeledImageButton) findViewById(R.id.cancel);
	getmore = (ImageButton) findViewById(R.id.getmore);
	chipamount = (TextView) findViewById(R.id.chipamount);
	changebox = (LinearLayout) findViewById(R.id.changebox);
	changeHandler = new Handler();

	save.setEnabled(true);
	cancel.setEnabled(true);

	List<String> allAvatars = app.loginResponse.getAvatars();
	availableAvatars = new ArrayList<String>();

	// check if avatar resource is available in drawables.
	for (String avatar : allAvatars) {
	    String avatarname = "avatar_" + avatar + "_big";
	    int resid = getResources().getIdentifier(avatarname, "drawable", getPackageName());

	    // getIdentifier returns 0 when no drawable has that name, so avatars without art are left
	    // out.
	    if (resid != 0) {
		availableAvatars.add(avatar);
	    }
	}

	avatargallery.setAdapter(new ImageAdapter(this, availableAvatars));
	// Selects the player's current avatar by its index in the filtered list.
	avatargallery.setSelection(availableAvatars.indexOf(app.getLocalPlayer().getAvatarId()));

	changebox.setAnimation(AnimationUtils.loadAnimation(this, android.R.anim.fade_in));
	changebox.getAnimation().setDuration(500);

	cancel.setOnClickListener(new View.OnClickListener() {

	    @Override
	    public void onClick(View arg0) {
		setResult(RESULT_CANCELED);
		finish();
	    }
	});

	save.setOnClickListener(new View.OnClickListener() {

	    @Override
	    public void onClick(View arg0) {
		save.setEnabled(false);
		cancel.setEnabled(false);

		new UpdateNameTask().execute();
	    }
	});

	getmore.setOnClickListener(new View.OnClickListener() {

	    @Override
	    public void onClick(View arg0) {
		getmore.setEnabled(false);
		
		startActivity(new Intent(ctx, CashierActivity.class));
		
		// The button is disabled for 200 ms so a double tap does not start two cashier screens.
		changeHandler.postDelayed(new Runnable() {
		    
		    @Override
		    public void run() {
			getmore.setEnabled(true);
		    }
		}, 200);
	    }
	});

	nickname.setText(app.getLocalPlayer().getNickname());

	chipamount.setText(MoneyFormatting.formatMoney(app.getLocalPlayer().getChips()) + " chips");

	avatargallery.setOnItemSelectedListener(new OnItemSelectedListener() {

	    @Override
	    public void onItemSelected(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
	    }

	    @Override
	    public void onNothingSelected(AdapterView<?> arg0) {
	    }
	});
    }

    @Override
    protected void onPause() {
	super.onPause();
    }

    @Override
    protected void onStart() {
	super.onStart();
    }

    @Override
    public void onBackPressed() {
	super.onBackPressed();
	
	// super.onBackPressed already finishes the activity, so the result set here may arrive after
	// finish has been called.
	setResult(RESULT_CANCELED);
	finish();
    }

    @Override
    protected void onResume() {
	super.onResume();
    }

    public class ImageAdapter extends BaseAdapter {
	private final Context mContext;

	private List<String> avatars;

	public ImageAdapter(Context c, List<String> av) {
	    mContext = c;
	    avatars = av;
	}

	@Override
	public int getCount() {
	    return avatars.size();
	}

	@Override
	public Object getItem(int position) {
	    return avatars.get(position);
	}

	@Override
	public long getItemId(int position) {
	    return position;
	}

	// create a new ImageView for each item referenced by the Adapter
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
	    ImageView imageView;
	    if (convertView == null) {
		// if it's not recycled, initialize some attributes
		imageView = new ImageView(mContext);
		imageView.setScaleType(ImageView.ScaleType.FIT_XY);
		// Gallery cells are a fixed 120 by 120 pixels, and the image is stretched to fit.
		imageView.setLayoutParams(new Gallery.LayoutParams(120, 120));
	    } else {
		imageView = (ImageView) convertView;
	    }

	    // get avatar id string
	    String avatar = "avatar_" + avatars.get(position) + "_big";

	    // get resource id of avatar from drawable folder.
	    int resid = getResources().getIdentifier(avatar, "drawable", getPackageName());

	    if (resid != 0) {
		imageView.setImageResource(resid);
	    }

	    Log.d("ChangeAccountActivity", position + "/" + avatar);

	    return imageView;
	}
    }

    private class UpdateNameTask extends AsyncTask<Void, Void, Void> {

	@Override
	protected Void doInBackground(Void... arg0) {

	    // The avatar is taken from the gallery selection at the moment the task runs. The lookup
	    // goes through availableAvatars, so the selected position has to stay within that list.
	    JSONObject updateavatar = tapService.updateAvatarRequest(availableAvatars.get(avatargallery
		    .getSelectedItemPosition()));

	    JSONObject updatenick = tapService.updateNicknameRequest(nickname.getText().toString());

	    Log.d("ChangeAccountActivity", updateavatar.toString());
	    Log.d("ChangeAccountActivity", updatenick.toString());

	    try {
		// Only names longer than 3 characters are sent. For example, "Bob" (3) is skipped while
		// "Bobby" is sent. The avatar request is sent in every case.
		if(nickname.getText().length()>3)
		    tapService.sendRequest(updatenick);

		// An ApiException from either request is only printed, and onPostExecute still runs and
		// closes the screen.
		tapService.sendRequest(updateavatar);
	    } catch (ApiException e) {
		e.printStackTrace();
	    }

	    return null;
	}

	@Override
	protected void onPostExecute(Void result) {
	    super.onPostExecute(result);

	    realTime.needUpdatedAccountInfo();
	    
	    // The same result code as cancel is returned, so the caller cannot tell a save from a
	    // cancel by the result code.
	    setResult(RESULT_CANCELED);

	    finish();
	}
    }
}
