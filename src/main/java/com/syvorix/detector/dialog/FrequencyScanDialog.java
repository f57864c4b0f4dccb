/*
 * Shows a titleless dialog with two text fields for a start and an end frequency, and passes the
 * two integers to a FrequencyScanListener when its button is tapped. If either value fails
 * StringUtil's range check, or start is above end, the fields reset to 474 and 858, a toast
 * appears and the dialog stays open. The back key dismisses the dialog and finishes the activity
 * that owns it.
 */
package com.syvorix.detector.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.syvorix.dectector.R;
import com.syvorix.detector.listener.FrequencyScanListener;
import com.syvorix.detector.util.StringUtil;

public class FrequencyScanDialog extends Dialog implements View.OnClickListener{
    private FrequencyScanListener listener;
    private EditText start;
    private EditText end;
    private TextView button;
    private Activity activity;

    public FrequencyScanDialog(Activity context, FrequencyScanListener listener) {
        super(context);
        this.listener = listener;
        this.activity = context;
        init();
    }

    private void init() {
        // Touching outside does not cancel the dialog, so it closes through a valid submit or the
        // back key.
        setCanceledOnTouchOutside(false);
        // This must run before setContentView, or Android rejects the feature request with an
        // exception.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.frequency_scan_dialog);

        start = (EditText) findViewById(R.id.dialog_start_edit);
        end = (EditText) findViewById(R.id.dialog_end_edit);
        button = (TextView) findViewById(R.id.dialog_button);
        button.setOnClickListener(this);
    }
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        switch (keyCode) {
            case KeyEvent.KEYCODE_BACK: {
                // 判断activity是否为空
                if (activity != null) {
                    dismiss();
                    activity.finish();
                }
                break;
            }
        }
        // Returning true consumes every key event, not just back, so no key reaches the default
        // handling.
        return true;
    }

    @Override
    public void onClick(View v) {
        String startStr = start.getText().toString().trim();
        String endStr = end.getText().toString().trim();

        // Short-circuit order means parseInt runs only after both strings pass
        // isFrequencyInRange; start equal to end is accepted.
        if (!StringUtil.isFrequencyInRange(startStr) || !StringUtil.isFrequencyInRange(endStr) || Integer.parseInt(startStr) > Integer.parseInt(endStr)) {
            // For example, start 600 and end 500 both pass the range check but fail the last test,
            // so they land here.
            start.setText("474");
            end.setText("858");
            Toast.makeText(activity,"输入值有误，请重新输入",Toast.LENGTH_LONG).show();
        } else {
            // The parses in the condition already succeeded to reach this branch, so these cannot
            // throw; the listener runs before dismiss.
            listener.setFrequencyRange(Integer.parseInt(startStr),Integer.parseInt(endStr));
            dismiss();
        }
    }
}
