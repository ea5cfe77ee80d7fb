/*
 * Shows the watch's Wi-Fi IPv4 address on screen each time the activity resumes, and pops a long
 * toast asking to check Wi-Fi when no address is assigned.
 */
package org.telbenor.wearinstaller;

import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.support.wearable.activity.WearableActivity;
import android.widget.TextView;

import java.io.File;

public class MainActivity extends WearableActivity 
{
	private TextView mTextView;
	File extractedApk;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) 
	{
	    super.onCreate(savedInstanceState);

	    // Enables Always-on
	    setAmbientEnabled();

	    setContentView(R.layout.activity_main);
	}

	void start()
	{
		WifiManager wm = (WifiManager) getSystemService(WIFI_SERVICE);
		int ip = wm.getConnectionInfo().getIpAddress();
		String ip_s = String.format("%d.%d.%d.%d", 
				(ip & 0xff), 
				(ip >> 8 & 0xff), 
				(ip >> 16 & 0xff), 
				(ip >> 24 & 0xff));
    	
		TextView v = findViewById(R.id.text);    	

		v.setText(ip_s);
		if (ip_s.equals("0.0.0.0"))
		{
			Toast.makeText(this,"Check if wifi is connected",Toast.LENGTH_LONG).show();
		}
	}
	
	@Override
	protected void onResume() 
	{
		super.onResume();
		
		// Runs on every resume, so the shown address is refreshed when the user returns.
		start();
	}
}
