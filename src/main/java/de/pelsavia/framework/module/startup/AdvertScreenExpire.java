package de.pelsavia.framework.module.startup;

public class AdvertScreenExpire {

	/**
	 * Ob der Werbescreen anzuzeigen ist: Erst wenn die aktuelle Zeit groeszer ist als onPauseTime+RefreshExpire ist
	 * @param isEnabled ob der Werbescreen ueberhaupt anzuzeigen ist
	 * @param currentTime aktuelle Zeit
	 * @param onPauseTime Zeit des Verlassens der App
	 * @param expire zeit bis die Zeit erneut angezeigt wird, falls die App verlassen wurde
	 * @return boolean true/false (anzeigen/nicht anzeigen)
	 */
	public boolean check(boolean isEnabled, long currentTime, long onPauseTime, long expire) {

		//Initialzustand ist anzeigen
		boolean expired = true;

		if(!isEnabled){
			expired = false;
		}else{

			// App wurde noch nicht verlassen: anzeigen
			if (onPauseTime <= 0) {
				onPauseTime = 0;
				expired = true;

			} else {
				// The comparison is strict and all three times must use the same unit. With
				// onPauseTime 1000 and expire 500, a currentTime of 1500 hides the screen and 1501
				// shows it.
				if (onPauseTime + expire < currentTime) {
					expired = true;
				} else {
					expired = false;
				}
			}
		}

		return expired;
	}

}
