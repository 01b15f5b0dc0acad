/*
 * Measures how often the GPS provider delivers location fixes and shows that rate on screen.
 * onCreate shows an intro dialog, registers a listener for GPS updates and stamps the start time.
 * Each fix turns the time since the previous one into a rate in hertz, updates the running mean,
 * max and min, and prints them with the coordinates. The listener and the menu share the timing
 * and statistics fields, so Reset from the menu restarts the figures while fixes keep arriving.
 * Updates are removed on pause, registered again on resume, and removed once the count passes one
 * hundred.
 */
package com.pelroro.android.apps.gpsrrm;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.TextView;
import android.widget.Toast;

public class gpsrrm extends Activity   {
	
	public static final int ABOUT_ID = 1;
	public static final int RESET_ID = 2;
	public static final int NOT_SET_ID = 3;
	TextView GPSInputs = null;
		
	private LocationManager lm;
	private LocationListener locationListener;
	/**
	 * Wall-clock time in milliseconds of the previous fix, or of registration before the first
	 * fix; each rate is measured from it.
	 */
	private long mil = 0;
	/**
	 * Holds a running sum of rates, not a mean: it is seeded with 1 and i with 1, so the displayed
	 * mean/i counts that seed as one sample.
	 */
	private float mean=1;
	/**
	 * max starts at 0 and min at 100, so the first rate between 0 and 100 Hz replaces both.
	 */
	private float max=0;
	private float min=100;
	private int i =1;
	
	
	@Override
	public void onCreate(final Bundle icicle) {
		super.onCreate(icicle);
        setContentView(R.layout.main);

		AlertDialog.Builder alert_box = new AlertDialog.Builder(this)
		.setTitle("GPS Refresh Rate Meter")
		.setMessage("It's an application tool that it measure the refresh rate of your internal GPS.")
		.setPositiveButton("OK", new DialogInterface.OnClickListener() {
		
			public void onClick(final DialogInterface dlg, final int sumthin) {			
			}
		});							
		alert_box.show();
		
		GPSInputs = findViewById(R.id.GPSText);        
        lm = (LocationManager) getSystemService(Context.LOCATION_SERVICE);        
        locationListener = new MyLocationListener();
        // Zero minimum time and distance asks for every fix the provider produces, which the rate
        // measurement relies on.
        lm.requestLocationUpdates(LocationManager.GPS_PROVIDER, 0, 0, locationListener);        
        mil = System.currentTimeMillis();             
		}
		
    @Override
    protected void onResume() {
        super.onResume();
        // mil is not updated here, so the first interval after resuming spans the paused time.
        lm.requestLocationUpdates(LocationManager.GPS_PROVIDER, 0, 0, locationListener);
    }
 
    @Override
    protected void onPause() {
        if (lm != null) {
            lm.removeUpdates(locationListener);
        }
        super.onPause();
    }



    @Override
    public boolean onCreateOptionsMenu(final Menu menu) {
            final boolean result = super.onCreateOptionsMenu(menu);
            menu.add(Menu.NONE, ABOUT_ID, Menu.NONE, "About");
            menu.add(Menu.NONE, RESET_ID, Menu.NONE, "Reset");
          
            return result;
    }
    
    @Override
    public boolean onOptionsItemSelected(final MenuItem item) {
    	switch (item.getItemId()) 
           {
           case ABOUT_ID:                                                        	
			AlertDialog.Builder alert_box = new AlertDialog.Builder(gpsrrm.this)
			.setTitle("About")
			.setMessage("GPS Refresh Rate Meter"+"\n"+"it's an application tool that it measure the refresh rate of your internal GPS."+"\n\n"
					+ "Created by Example Developer"+"\n"+ "www.apps.example"+"\n\n"
					+"Select the Market button to find my applications on the Google Market")
			.setPositiveButton("OK", new DialogInterface.OnClickListener() {
				public void onClick(final DialogInterface dlg, final int sumthin) {			
				}
			})
			.setNeutralButton("Market", new DialogInterface.OnClickListener() {
				public void onClick(final DialogInterface dlg, final int sumthin) {                                      
					startActivity(new Intent(Intent.ACTION_VIEW,Uri.parse("http://market.android.com/search?q=pub:ExampleDeveloper")));
				}
			});                				        					
			alert_box.show();
			return true;
	

           case RESET_ID:	        	                        	   
        	   // Same seed values as the field initialisers; mil is left alone, so the next rate
        	   // still counts from the last fix.
        	   mean=1;
        	   i=1;
        	   max=0;
        	   min=100;
        	   return true;   
        	   
           case NOT_SET_ID:	        	                        	   
        	   Toast.makeText(getBaseContext(), "Not Set!", Toast.LENGTH_SHORT).show();
        	   return true;             

           }
           return super.onOptionsItemSelected(item);
    }	


	/**
	 * Receives GPS fixes and keeps the refresh-rate statistics in the outer activity's fields.
	 */
	private class MyLocationListener implements LocationListener{
		 
		public void onLocationChanged(Location loc) {
			
			if (loc != null)
            		{
				// Example: 500 ms since the previous fix gives 1000/500 = 2 Hz; two fixes in the
				// same millisecond divide by zero in float and give Infinity, which exceeds 50 and
				// triggers the reset below.
				float rr = 1000/(float)(System.currentTimeMillis()-mil);
				i++;
				mean=mean+rr;
				if (rr > max) max=rr;
				if (rr< min) min = rr;
				
				GPSInputs.setText(
						"GPS Inputs" + "\n\n" +
						"Latitude: " + loc.getLatitude()+"\n" + 
						"Longitude: "+ loc.getLongitude()+"\n\n\n" +
						"GPS Refresh Rates" + "\n\n" + 
						"Current : " + rr + " Hz" + "\n"+
						"Mean : " + mean/i + " Hz" + "\n"+
	        			"Max : " + max + " Hz" + "\n"+
	        			"Min : " + min + " Hz");
				// Stamped after the display so the next interval starts from this fix.
				mil=System.currentTimeMillis();  
				// i starts at 1 and grows once per fix, so this first holds on the hundredth fix
				// after a reset.
				if (i>100) {
					if (lm != null) lm.removeUpdates(locationListener);
					GPSInputs.setText(
							"GPS Inputs" + "\n\n" +
							"Latitude: " + loc.getLatitude()+"\n" + 
							"Longitude: "+ loc.getLongitude()+"\n\n\n" +
							"GPS Refresh Rates" + "\n\n" + 
							"Current : " + rr + " Hz" + "\n"+
							"Mean : " + mean/i + " Hz" + "\n"+
		        			"Max : " + max + " Hz" + "\n"+
		        			"Min : " + min + " Hz" + "\n\n\n"+
		        			"GPS test complete, the refresh rate of your GPS is :" + mean/i + " Hz");
				}
				// A rate above 50 Hz means fixes under 20 ms apart, and one below 0.4 Hz means
				// over 2500 ms apart; either outlier discards the statistics gathered so far and
				// restarts the count.
				if ((max > 50 )||(min< 0.4f)){
					mean=1;
					i=1;
					max=0;
					min=100;
				}
			} 
	}
	 
		public void onProviderDisabled(String provider){}
 
		public void onProviderEnabled(String provider){}
		 
		public void onStatusChanged(String provider, int status, Bundle extras){}
		 
		}//end inner class
}//end main class
