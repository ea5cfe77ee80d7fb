/*
 * Receives data-layer changes on the "/wearinstaller" path, writes the "data" asset to a local APK
 * file, then answers with an urgent item on "/wearinstaller2" holding a timestamp and whether the
 * device runs API level 30 or later. Each matching event is handled on its own: the output file is
 * opened first, the asset stream is fetched by blocking on the data client, bytes are copied in 8
 * KB chunks, and then the reply is put. An event whose file can't be opened or whose asset yields
 * no stream is logged and skipped, and no reply is sent for it.
 */
package org.telbenor.wearinstaller;

import android.os.Build;
import android.util.Log;

import com.google.android.gms.tasks.Tasks;
import com.google.android.gms.wearable.Asset;
import com.google.android.gms.wearable.DataEvent;
import com.google.android.gms.wearable.DataEventBuffer;
import com.google.android.gms.wearable.DataItem;
import com.google.android.gms.wearable.DataMap;
import com.google.android.gms.wearable.DataMapItem;
import com.google.android.gms.wearable.PutDataMapRequest;
import com.google.android.gms.wearable.PutDataRequest;
import com.google.android.gms.wearable.Wearable;
import com.google.android.gms.wearable.WearableListenerService;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

public class DataLayerListenerService extends WearableListenerService
{
	final String TAG = "wearinstaller.LOG";
	
	@Override
	public void onDataChanged(DataEventBuffer dataEvents) 
	{
        for(DataEvent event :dataEvents) 
        {
        	String path = event.getDataItem().getUri().getPath();
	    	// Events on any other path are ignored.
	    	if( path.equals("/wearinstaller") ) 
	    	{
	    		int type = event.getType();
	    		// Deleted items are skipped; only changed items carry an asset to extract.
	    		if (type==DataEvent.TYPE_CHANGED) 
	    		{
	    			DataItem item = event.getDataItem();
	        		DataMapItem dataMapItem = DataMapItem.fromDataItem(item);
	    			DataMap dataMap = dataMapItem.getDataMap();
	    			
	    			Asset asset = dataMap.getAsset("data");
	
	    			FileOutputStream fileOutputStream = null;
	    			boolean isRunningAndroid11 = false;
	    			try {
	    				// Build.VERSION_CODES.R is Android 11 (API 30); from there on the file
	    				// goes to the shared Download folder, earlier to the app's external files
	    				// dir, and the flag reports which branch ran.
	    				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
	    					isRunningAndroid11 = true;
	    					fileOutputStream = new FileOutputStream(new File("/sdcard/Download/extracted_wear.apk"));
						}else {
	    					fileOutputStream = new FileOutputStream(
	    							new File(getExternalFilesDir(null), "extracted_wear.apk"));
						}
	    			} catch (FileNotFoundException e1) {
	    				Log.w(TAG, "Error: " + e1.toString());
	    				// Skips to the next event without sending a reply.
	    				continue;
	    			}
	
	    			InputStream inputStream = null;
	    			try {
	    				// Tasks.await blocks this thread until the descriptor task finishes; any
	    				// failure is caught and leaves inputStream null.
	    				inputStream = Tasks.await(
	    						Wearable.getDataClient(getApplicationContext()).getFdForAsset(asset) 
	    					).getInputStream();
	    			} catch (Exception e) {
	    				Log.w(TAG, "Error: " + e.toString());
	    			}
	
	    			if (inputStream == null) {
	    				Log.w(TAG, "Requested an unknown Asset.");
	    				// The output was already opened, so it is closed before skipping; close
	    				// errors are ignored.
	    				try { fileOutputStream.close(); } catch (IOException e) { }
	    				continue;
	    			}
	    			
	    			try {
	    				// copy the whole asset, not just what is currently available
	    				byte[] buffer = new byte[8192];
	    				int count;
	    				// read returns -1 at end of stream, and only count bytes are written
	    				// because the last read may fill the buffer partly.
	    				while ((count = inputStream.read(buffer)) != -1) {
	    					fileOutputStream.write(buffer, 0, count);
	    				}
	    				fileOutputStream.close();
	    				inputStream.close();
	    			    							
						long longTime = dataMap.getLong("longTime", 0);

						PutDataMapRequest dataMapRequest = PutDataMapRequest.create("/wearinstaller2");
						// A fresh timestamp makes each reply differ from the previous one, so the
						// data layer reports it as a change even when the flag is the same.
						dataMapRequest.getDataMap().putLong("longTime", System.currentTimeMillis());
						dataMapRequest.getDataMap().putBoolean("isWatchRunningAndroid11", isRunningAndroid11);
						PutDataRequest request = dataMapRequest.asPutDataRequest();
						// Asks the data layer to sync this item right away instead of batching it.
						request.setUrgent();
					    				
						Wearable.getDataClient(getApplicationContext()).putDataItem(request);
	    				
	    			} catch (IOException e) {
	    				Log.i(TAG, "IOError:" + e.toString());
	    			}
	    		}
	    	}
    	}
	}
}
