/*
 * Counts app openings in the shared preferences as a decimal string under REMINDER_OPENINGS and
 * reports whether the count has reached the "reminder.minimumOpenings" property.
 */
package de.pelsavia.framework.module.reminder;

import android.content.Context;

import de.pelsavia.framework.core.config.FcmsProperties;
import de.pelsavia.framework.utility.SharedPrefsController;

public class OnResumeCounter {

	/**
	 * Reads the stored count through get() and writes back one more, so a missing value becomes 1.
	 */
	protected static void increase(){
		long counter = get() + 1;
		SharedPrefsController.getInstance().writeValue(SharedPrefsController.GlobalePrefs.REMINDER_OPENINGS, String.valueOf(counter));
	}
	
	protected static long get(){
		String counts = SharedPrefsController.getInstance().readValue(SharedPrefsController.GlobalePrefs.REMINDER_OPENINGS);
		
		// No stored value counts as zero; stored text that is not a number makes parseLong throw
		// NumberFormatException.
		if(counts == null){
			return 0;
		}else{
			return Long.parseLong(counts);
		}
	}
	
	protected static void reset(){
		SharedPrefsController.getInstance().writeValue(SharedPrefsController.GlobalePrefs.REMINDER_OPENINGS, String.valueOf(0));
	}
	
	protected static boolean hasCounterReached(Context context){
		
		// Counts the current opening before comparing, so with a minimum of 3 the third call
		// returns true, as does every later call until reset().
		increase();
		int minimumOpenings = FcmsProperties.getInstance().getInt("reminder.minimumOpenings");
		long counts = get();
		
		if(counts>=minimumOpenings){
			return true;
		}else{
			return false;
		}
	}
	
}
