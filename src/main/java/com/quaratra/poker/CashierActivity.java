/*
 * Sells chip packages through in-app billing and credits them through the poker server. A grid
 * lists catalog entries from the login response. Tapping one asks the billing service for that
 * product and passes the price as a JSON developer payload. When the billing request is accepted,
 * a blocking progress dialog appears. When the observer later reports the item as purchased, the
 * latest order id is read from the local purchase database and sent with the product and price to
 * the server in a background task. On success, the new chip total is written to the local player
 * and to default shared preferences, then a confirmation screen opens and the cashier closes.
 */
package com.quaratra.poker;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.quaratra.poker.api.PokerLoginResponse.CatalogEntry;
import com.quaratra.poker.api.PokerServerApi;
import com.quaratra.system.ApiException;
import com.quaratra.system.purchases.BillingService;
import com.quaratra.system.purchases.BillingService.RequestPurchase;
import com.quaratra.system.purchases.BillingService.RestoreTransactions;
import com.quaratra.system.purchases.Consts.PurchaseState;
import com.quaratra.system.purchases.Consts.ResponseCode;
import com.quaratra.system.purchases.PurchaseDatabase;
import com.quaratra.system.purchases.PurchaseObserver;
import com.quaratra.system.purchases.ResponseHandler;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class CashierActivity extends Activity {

    /**
     * Carries what the server needs to credit a purchase: product id, billing order id and the
     * price taken from the developer payload.
     */
    public class PurchaseReceipt {
        public Double price;
        public String productId, orderId;

        public PurchaseReceipt(String productId, String orderId, Double price) {
            this.price = price;
            this.productId = productId;
            this.orderId = orderId;
        }
    }

    private Handler cashierHandler;
    private GridView gridview;
    private Context context;
    private static final String LOGTAG = "CashierActivity";
    private BillingService mBillingService;
    private PokerPurchaseObserver purchaseObserver;
    private PokerApplication app;
    private PokerServerApi pokerClient;
    private ProgressDialog progressDialog;


    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.cashier);

        app = PokerApplication.getApplication();
        pokerClient = app.getPokerApi();

        context = this;
        gridview = (GridView) findViewById(R.id.gridview);

        progressDialog = new ProgressDialog(this);

        cashierHandler = new Handler();

        setPurchaseObserver(new PokerPurchaseObserver(this, cashierHandler));

        mBillingService = new BillingService();
        mBillingService.setContext(this);

        progressDialog.setTitle(null);
        progressDialog.setCancelable(false);
        progressDialog.setMessage("Completing Purchase...");
        progressDialog.setIndeterminate(true);

        // The observer must be registered before any billing request so that responses reach this
        // activity. onStart and onStop then keep it registered only while the activity is visible.
        ResponseHandler.register(purchaseObserver);
        // Check if billing is supported.
        if (!mBillingService.checkBillingSupported()) {
            Toast.makeText(context, "Sorry, billing unsupported on this device!", Toast.LENGTH_LONG).show();
            finish();
        } else {
            // The grid is filled only when billing is supported; otherwise the activity closes
            // right after the toast.
            gridview.setAdapter(new ImageAdapter(this, app.loginResponse.itemCatalog));
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        ResponseHandler.register(purchaseObserver);
    }

    @Override
    protected void onStop() {
        super.onStop();
        ResponseHandler.unregister(purchaseObserver);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        mBillingService.unbind();
    }

    public void setPurchaseObserver(PokerPurchaseObserver purchaseObserver) {
        this.purchaseObserver = purchaseObserver;
    }

    public PokerPurchaseObserver getPurchaseObserver() {
        return purchaseObserver;
    }

    /**
     * Looks up a drawable by its resource name at run time. If no drawable has that name, the id
     * is 0 and the decode yields no bitmap.
     */
    public Bitmap getImage(String name) {
        Resources resources = PokerApplication.getApplication().getResources();
        int resid = resources.getIdentifier(name, "drawable", PokerApplication.getApplication().getPackageName());
        Bitmap bm = BitmapFactory.decodeResource(resources, resid);

        return bm;
    }

    public class ImageAdapter extends BaseAdapter {
        private Context mContext;

        private List<CatalogEntry> items;

        private LayoutInflater inflater;

        public ImageAdapter(Context c, List<CatalogEntry> items) {
            mContext = c;
            this.items = items;
            inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        }

        @Override
        public int getCount() {
            return items.size();
        }

        @Override
        public Object getItem(int position) {
            return items.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {

            // A new row is inflated on every call and convertView is not reused, so each row gets
            // its own click listener bound to its position.
            View v = inflater.inflate(R.layout.purchasegriditem, null);

            ImageView iv = (ImageView) v.findViewById(R.id.itemimage);
            iv.setImageBitmap(getImage(items.get(position).image));

            TextView tv = (TextView) v.findViewById(R.id.itemdescription);
            TextView chips = (TextView) v.findViewById(R.id.chipdescription);
            TextView price = (TextView) v.findViewById(R.id.price);

            tv.setText(items.get(position).description);

            // chips
            chips.setText("+" + items.get(position).chips);

            price.setText("$" + items.get(position).price);

            v.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    // metadata
                    JSONObject devpayload = new JSONObject();
                    try {
                        // The price rides along in the payload because the purchase callback gets
                        // back only the item id and this payload. onPurchaseStateChange parses it
                        // back out.
                        devpayload.accumulate("price", items.get(position).price);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    // process purchase
                    mBillingService.requestPurchase(items.get(position).productid, devpayload.toString());
                }
            });
            return v;
        }
    }

    private class InAppPurchaseServerTask extends AsyncTask<PurchaseReceipt, Void, Void> {
        /**
         * Filled on the background thread and read in onPostExecute. If the request throws,
         * success keeps its default of false and the purchase is reported as an error.
         */
        private boolean success, duplicate = false;
        private String message, title;
        private long chips;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected Void doInBackground(PurchaseReceipt... prs) {
            PurchaseReceipt prc = prs[0];
            try {
                JSONObject req = pokerClient.saveInAppPurchaseRequest(prc.productId, prc.price, prc.orderId);
                // Only the first element of the "response" array is read.
                JSONObject resp = pokerClient.sendRequest(req).getJSONArray("response").getJSONObject(0);
                success = resp.optBoolean("success");
                duplicate = resp.optBoolean("duplicate");
                message = resp.optString("message");
                title = resp.optString("title");

                if (success) {
                    JSONObject account = resp.optJSONObject("account");
                    if (account != null) {
                        chips = account.optLong("chips");
                        // The local player is updated here, on the background thread, only when
                        // the server reports success and includes an "account" object.
                        app.localPlayer.setChips(chips);
                        Log.d(LOGTAG, "got: "+chips);
                    }
                }

            } catch (ApiException e) {
                e.printStackTrace();
            } catch (JSONException e) {
                e.printStackTrace();
            }

            return null;
        }

        @Override
        protected void onPostExecute(Void v) {
            super.onPostExecute(v);
            // The dialog shown when the billing request was accepted is hidden here in both
            // outcomes.
            progressDialog.hide();
            if (!success) {
                Toast.makeText(CashierActivity.this, "error in purchase", Toast.LENGTH_LONG).show();
            } else {
                SharedPreferences.Editor e = PreferenceManager.getDefaultSharedPreferences(CashierActivity.this).edit();
                // The chip total is also kept in default shared preferences under "chips".
                e.putLong("chips", chips);

                e.commit();
                
                Intent purchased = new Intent(CashierActivity.this, BonusActivity.class);
                purchased.putExtra("label", "Purchase Complete!");
                purchased.putExtra("amount", "");
                purchased.putExtra("message", "You now have "+MoneyFormatting.abbreviatedNumberString(chips, 4)+" chips!");
                startActivity(purchased);
                // Closing the cashier leaves only the confirmation screen, so dismissing it
                // returns to the screen that opened the cashier.
                finish();
            }
        }

    }

    protected class PokerPurchaseObserver extends PurchaseObserver {

        public PokerPurchaseObserver(Activity activity, Handler handler) {
            super(activity, handler);
        }

        @Override
        public void onBillingSupported(boolean supported) {
            // nothing to do here

        }

        @Override
        public void onPurchaseStateChange(PurchaseState purchaseState, String itemId, int quantity, long purchaseTime,
                String developerPayload) {

            // Only PURCHASED starts the server credit; CANCELED and other states do nothing here.
            if (purchaseState == PurchaseState.PURCHASED) {
                PurchaseDatabase db = new PurchaseDatabase(CashierActivity.this);
                Cursor cursor = db.queryAllHistoryItems();
                cursor.moveToLast();
                // order id column
                final String id = cursor.getString(0);
                cursor.close();
                db.close();
                if (id == null) {
                    Log.e(LOGTAG, "unable to find completed order");
                    return;
                } else {
                    Double price = null;
                    try {
                        JSONObject jdevpayload = new JSONObject(developerPayload);
                        price = jdevpayload.getDouble("price");
                    } catch (JSONException e1) {
                        Log.e(LOGTAG, "unparseable developer payload");
                        // Without a parseable price no receipt is sent, so the progress dialog
                        // shown earlier stays up.
                        return;
                    }

                    PurchaseReceipt receipt = new PurchaseReceipt(itemId, id, price);

                    // success. send object to server for ratification
                    new InAppPurchaseServerTask().execute(receipt);
                }
            } else if (purchaseState == PurchaseState.CANCELED) {
            }
        }

        @Override
        public void onRequestPurchaseResponse(RequestPurchase request, ResponseCode responseCode) {
            if (responseCode == ResponseCode.RESULT_OK) {
                // RESULT_OK means the request was accepted, not that the purchase is complete. The
                // non-cancelable dialog stays up until the server task finishes.
                progressDialog.show();
            } else if (responseCode == ResponseCode.RESULT_USER_CANCELED) {
                // The user canceled the purchase
                Log.i(LOGTAG, "user canceled purchase");
            } else {
                // The purchase failed
                Log.i(LOGTAG, "purchase failed");
            }

        }

        @Override
        public void onRestoreTransactionsResponse(RestoreTransactions request, ResponseCode responseCode) {
        }

    }

}
