/*
 * Keeps two values in private preferences, a launch count and a stop flag, and shares them between
 * app_launched and the dialog buttons. app_launched must run once per launch for the count to mean
 * launches. Once the flag is set, counting and prompting stop for good.
 */
package com.quaratra.poker;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;

/**
 * Counts the launches of the main menu and, from the LAUNCHES_UNTIL_PROMPT-th on, asks the user to
 * rate the app: now (opens the store page), later (asks again at the next launch) or never.
 */
public class AppRater {
    /**
     * Both keys live in this file, so renaming it restarts the count and forgets an earlier
     * answer.
     */
    private static final String PREFS = "apprater";
    private static final int LAUNCHES_UNTIL_PROMPT = 5;

    /**
     * Returns before counting once the flag is set, so the count freezes there. Otherwise it adds
     * one and stores the count before comparing: the first launch stores 1, the fifth stores 5 and
     * prompts, and the sixth stores 6 and prompts again.
     */
    public static void app_launched(Context ctx) {
        final SharedPreferences prefs = ctx.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
        if (prefs.getBoolean("dontshowagain", false)) {
            return;
        }
        long launches = prefs.getLong("launch_count", 0) + 1;
        prefs.edit().putLong("launch_count", launches).commit();
        if (launches >= LAUNCHES_UNTIL_PROMPT) {
            showRateDialog(ctx, prefs);
        }
    }

    private static void showRateDialog(final Context ctx, final SharedPreferences prefs) {
        new AlertDialog.Builder(ctx)
                .setTitle("Rate VIP Poker")
                .setMessage("If you enjoy VIP Poker, please take a moment to rate it. Thanks for your support!")
                .setPositiveButton("Rate now", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        // The flag is written before the store page opens, so the prompt stops
                        // whatever the user does there.
                        prefs.edit().putBoolean("dontshowagain", true).commit();
                        ctx.startActivity(new Intent(Intent.ACTION_VIEW,
                                Uri.parse("market://details?id=" + ctx.getPackageName())));
                    }
                })
                .setNeutralButton("Remind me later", null)
                .setNegativeButton("No, thanks", new DialogInterface.OnClickListener() {
                    // This button writes the same flag as "Rate now". "Remind me later" has no
                    // listener and writes nothing. Because the count is already at least five, the
                    // next launch prompts again.
                    public void onClick(DialogInterface dialog, int which) {
                        prefs.edit().putBoolean("dontshowagain", true).commit();
                    }
                })
                .show();
    }
}
