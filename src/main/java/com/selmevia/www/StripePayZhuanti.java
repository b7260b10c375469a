/*
 * Finishes immediately on first creation; when restored from saved state it is left running.
 */
package com.selmevia.www;

import android.os.Bundle;

public class StripePayZhuanti extends BaseFragment{
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		if(savedInstanceState != null){
    		return;
    	}
    	
    	finish();
	}
}
