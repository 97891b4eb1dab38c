// Stand-in for the voice-talk screen (a vehicle terminal's intercom, a device that can't be had here):
// it shows the vehicle it would call and talks to nothing.
package com.cymeto.jrtp;

import android.app.Activity;
import android.os.Bundle;
import android.widget.TextView;

public class JrtpActivity extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle bundle = getIntent().getBundleExtra("bundle");
        TextView text = new TextView(this);
        text.setText("语音对讲: " + bundle.getString("vehicle_code") + " (" + bundle.getString("vehicle_id") + ")");
        setContentView(text);
    }
}
