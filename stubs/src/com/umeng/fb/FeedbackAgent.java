package com.umeng.fb;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Handler;
import android.os.Looper;
import android.widget.EditText;
import android.widget.Toast;

import com.umeng.Http;

import java.net.URLEncoder;

/** Stand-in for Umeng feedback: a small form whose text is posted to the stand-in server, which keeps it. */
public class FeedbackAgent {
    private final Context context;

    public FeedbackAgent(Context context) {
        this.context = context;
    }

    /**
     * Shows an AlertDialog on the given context instead of starting Umeng's feedback activity, so
     * here the context must be one that can host a dialog.
     */
    public void startFeedbackActivity() {
        final EditText text = new EditText(context);
        final Handler main = new Handler(Looper.getMainLooper());
        new AlertDialog.Builder(context).setTitle("反馈").setView(text)
                .setPositiveButton("发送", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        final String content = text.getText().toString();
                        new Thread() {
                            @Override
                            public void run() {
                                String result;
                                try {
                                    Http.call("feedback", "content=" + URLEncoder.encode(content, "UTF-8"));
                                    result = "反馈已发送";
                                } catch (Exception e) {
                                    result = "反馈发送失败";
                                }
                                final String shown = result;
                                main.post(new Runnable() {
                                    @Override
                                    public void run() {
                                        Toast.makeText(context, shown, Toast.LENGTH_SHORT).show();
                                    }
                                });
                            }
                        }.start();
                    }
                }).setNegativeButton("取消", null).create().show();
    }
}
