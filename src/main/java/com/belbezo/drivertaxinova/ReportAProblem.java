/*
 * Sends the text typed into the report field to the web service, paired with the device ID and a
 * fixed action name, and shows a progress dialog while it waits. TryConnection runs a
 * java.util.Timer whose ticks run on the UI thread: each tick sends the report again until
 * received is set or the tick count passes its limit. DoSomething sets received, stops the timer
 * and shows a confirmation whose OK closes the screen. If the limit runs out first, ShowNetError
 * offers Retry, which calls TryConnection again from scratch. The USER preference helpers read and
 * write single string keys.
 */
package com.belbezo.drivertaxinova;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.view.View;
import android.widget.EditText;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class ReportAProblem extends Activity {
    String WEB_SERVICE_URL;
    Timer countdownTimer;
    TimerTask countdownTimerTask;
    ProgressDialog dialogGlobal = null;
    Integer TotalSeconds = 0;
    Boolean received = false;
    private final View.OnClickListener buttonSend = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            TryConnection();
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_report_problem);
        // A tap anywhere on this layout, not a single button, starts a send.
        findViewById(R.id.relativeLayout1).setOnClickListener(this.buttonSend);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The service address comes from a string resource and is read again on every resume.
        WEB_SERVICE_URL = getString(R.string.WEB_URL);
        TelephonyManager tm = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
        tm.getDeviceId();
    }

    private void initializeDialog() {
        this.dialogGlobal = ProgressDialog.show(this, "", getResources().getString(R.string.Loading), true);
        this.dialogGlobal.show();
    }

    public void TryConnection() {
        initializeDialog();
        // Both fields are reset so that a Retry from the error dialog starts a fresh count instead
        // of giving up at once.
        this.TotalSeconds = 0;
        this.received = false;
        // Resends the report every 3 seconds until a reply arrives; gives up after more than 5 attempts.
        this.countdownTimerTask = new TimerTask() {
            @Override
            public void run() {
                // Timer ticks run on the Timer's own background thread. The dialog, the EditText
                // and the shared counters are therefore only touched here on the UI thread.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // This counts ticks, not seconds. With a 3000 ms period, ticks 1 to 5 (at
                        // 0, 3, 6, 9 and 12 s) send the report, and tick 6 at 15 s reaches this
                        // limit.
                        TotalSeconds++;
                        if (TotalSeconds > 5) {
                            // cancel() here is the enclosing TimerTask's, since Runnable has none.
                            // It stops further ticks, and the Timer goes with them.
                            cancel();
                            countdownTimer.cancel();
                            dialogGlobal.dismiss();
                            ShowNetError();
                            return;
                        }
                        if (received) {
                            cancel();
                            dialogGlobal.dismiss();
                        }
                        if (!received) {
                            // The text is read again on each tick, so every resend carries
                            // whatever the field holds at that moment.
                            EditText problema = (EditText) findViewById(R.id.editText1);
                            TelephonyManager tm = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
                            String imei = tm.getDeviceId();
                            WebServiceReport task = new WebServiceReport();
                            List<NameValuePair> pairs = new ArrayList<>(3);
                            pairs.add(new BasicNameValuePair("action", "report_a_problem"));
                            pairs.add(new BasicNameValuePair("imei", imei));
                            pairs.add(new BasicNameValuePair("problema", problema.getText().toString()));
                            // The activity itself goes to the task along with the URL and the
                            // pairs.
                            task.execute(WEB_SERVICE_URL, ReportAProblem.this, pairs);
                        }
                    }
                });
            }
        };
        this.countdownTimer = new Timer();
        // The zero delay makes the first send happen at once, not after the first period.
        this.countdownTimer.schedule(this.countdownTimerTask, 0, 3000);
    }

    public void ShowNetError() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage(getResources().getString(R.string.NoInternetConnection)).setTitle(getResources().getString(R.string.Error)).setPositiveButton(getResources().getString(R.string.Retry), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int id) {
                dialog.cancel();
                // A new Timer is needed because the old one was cancelled, and a cancelled
                // java.util.Timer cannot schedule tasks again.
                TryConnection();
            }
        }).setNegativeButton(getResources().getString(R.string.Close), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int id) {
                // Close only dismisses the dialog and leaves the screen open with the typed text
                // intact.
                dialog.cancel();
            }
        });
        AlertDialog alertDialog = builder.create();
        alertDialog.show();
    }

    /**
     * Handles a reply. Setting received and cancelling the timer ends the resend loop before the
     * confirmation shows; OK closes the activity. The replies to earlier sends of the same report
     * show nothing more.
     */
    public void DoSomething(String Raspuns) {
        Log.d("RaspunsFane", Raspuns);
        if (this.received) return;
        this.received = true;
        this.countdownTimerTask.cancel();
        this.countdownTimer.cancel();
        this.dialogGlobal.dismiss();
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage(getResources().getString(R.string.YourReportHasBeenSent)).setPositiveButton(getResources().getString(R.string.OK), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int id) {
                dialog.cancel();
                finish();
            }
        });
        AlertDialog alertDialog = builder.create();
        alertDialog.show();
    }

    /**
     * MODE_PRIVATE keeps the file to this app, and commit() writes synchronously.
     */
    private void SavePreferences(String key, String value) {
        SharedPreferences sharedPreferences = getSharedPreferences("USER", MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putString(key, value);
        editor.commit();
    }

    private String LoadPreferences(String key) {
        SharedPreferences sharedPreferences = getSharedPreferences("USER", MODE_PRIVATE);
        // Returns null when the key has never been saved.
        String result = sharedPreferences.getString(key, null);
        return result;
    }
}
