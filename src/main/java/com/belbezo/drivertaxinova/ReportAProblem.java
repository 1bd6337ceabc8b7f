package com.belbezo.drivertaxinova;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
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
            ReportAProblem.this.TryConnection();
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_report_problem);
        findViewById(R.id.relativeLayout1).setOnClickListener(this.buttonSend);
    }

    @Override
    protected void onResume() {
        super.onResume();
        WEB_SERVICE_URL = getString(R.string.WEB_URL);
        TelephonyManager tm = (TelephonyManager) getSystemService("phone");
        tm.getDeviceId();
    }

    private void initializeDialog() {
        this.dialogGlobal = ProgressDialog.show(this, "", getResources().getString(R.string.Loading), true);
        this.dialogGlobal.show();
    }

    /**
     * Starts a fresh send cycle. The counter and flag are reset so that a retry from the error
     * dialog gets the full number of attempts again.
     */
    public void TryConnection() {
        initializeDialog();
        this.TotalSeconds = 0;
        this.received = false;
        // Resends the report every 3 seconds until a reply arrives; gives up after more than 5 attempts.
        this.countdownTimerTask = new TimerTask() {
            @Override
            public void run() {
                // The timer runs on a background thread, so the view lookup, dialogs and request
                // start are moved onto the UI thread.
                ReportAProblem.this.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        ReportAProblem reportAProblem = ReportAProblem.this;
                        // TotalSeconds counts ticks, not seconds. Ticks fall at 0, 3, 6, 9, 12 and
                        // 15 s, and the sixth one (15 s) is the first where it exceeds 5.
                        reportAProblem.TotalSeconds = Integer.valueOf(reportAProblem.TotalSeconds.intValue() + 1);
                        if (ReportAProblem.this.TotalSeconds.intValue() > 5) {
                            // cancel() here is the enclosing TimerTask's, since Runnable has none.
                            // It stops further ticks, and the Timer goes with them.
                            cancel();
                            ReportAProblem.this.countdownTimer.cancel();
                            ReportAProblem.this.dialogGlobal.dismiss();
                            ReportAProblem.this.ShowNetError();
                            return;
                        }
                        if (ReportAProblem.this.received.booleanValue()) {
                            cancel();
                            ReportAProblem.this.dialogGlobal.dismiss();
                        }
                        if (!ReportAProblem.this.received.booleanValue()) {
                            // The report text is read again on each tick, so edits made between
                            // attempts go into the next request.
                            EditText echipa = (EditText) ReportAProblem.this.findViewById(R.id.editText1);
                            TelephonyManager tm = (TelephonyManager) ReportAProblem.this.getSystemService("phone");
                            String imei = tm.getDeviceId();
                            WebServiceReport task = new WebServiceReport();
                            List<NameValuePair> pairs = new ArrayList<>(3);
                            pairs.add(new BasicNameValuePair("action", "report_a_problem"));
                            pairs.add(new BasicNameValuePair("imei", imei));
                            pairs.add(new BasicNameValuePair("problema", echipa.getText().toString()));
                            task.execute(ReportAProblem.this.WEB_SERVICE_URL, ReportAProblem.this, pairs);
                        }
                    }
                });
            }
        };
        this.countdownTimer = new Timer();
        // The first attempt runs at once, then one every 3000 ms.
        this.countdownTimer.schedule(this.countdownTimerTask, 0L, 3000L);
    }

    public void ShowNetError() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        // Retry starts a whole new cycle, while Close only dismisses and leaves this screen open.
        builder.setMessage(getResources().getString(R.string.NoInternetConnection)).setTitle(getResources().getString(R.string.Error)).setPositiveButton(getResources().getString(R.string.Retry), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int id) {
                dialog.cancel();
                ReportAProblem.this.TryConnection();
            }
        }).setNegativeButton(getResources().getString(R.string.Close), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int id) {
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
                ReportAProblem.this.finish();
            }
        });
        AlertDialog alertDialog = builder.create();
        alertDialog.show();
    }

    /**
     * Mode 0 is private to the app, and commit() writes synchronously.
     */
    private void SavePreferences(String key, String value) {
        SharedPreferences sharedPreferences = getSharedPreferences("USER", 0);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putString(key, value);
        editor.commit();
    }

    /**
     * Returns null when the key was never saved.
     */
    private String LoadPreferences(String key) {
        SharedPreferences sharedPreferences = getSharedPreferences("USER", 0);
        String result = sharedPreferences.getString(key, null);
        return result;
    }
}
