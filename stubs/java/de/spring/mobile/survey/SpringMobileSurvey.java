// Stand-in for spring's in-app survey, which can't be had here: it counts the checks and shows no survey.
package de.spring.mobile.survey;

import android.app.Activity;

public class SpringMobileSurvey {

	private int checks = 0;

	public SpringMobileSurvey(String site, String offer, Activity activity) {
	}

	public void checkSurvey() {
		checks++;
	}

	public int getChecks() {
		return checks;
	}
}
