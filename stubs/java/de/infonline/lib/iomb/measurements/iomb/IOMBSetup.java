// Stand-in for INFOnline's IOMB measurement setup, which can't be had here: keeps what it is given.
package de.infonline.lib.iomb.measurements.iomb;

public class IOMBSetup {

	private final String offerIdentifier;
	private final String baseUrl;

	/** The last two (optional) values are not kept. */
	public IOMBSetup(String offerIdentifier, String baseUrl, Object hybridIdentifier, Object customerData) {
		this.offerIdentifier = offerIdentifier;
		this.baseUrl = baseUrl;
	}

	public String getOfferIdentifier() {
		return offerIdentifier;
	}

	public String getBaseUrl() {
		return baseUrl;
	}
}
