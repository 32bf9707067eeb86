/*
 * Holds one station's exit and facility texts and links, parsed from a CSV row.
 */
package info;

/**
 * Exit and facility texts of one station, a row of info_cn/tw/en.csv: station code, exit text,
 * exit link, facility text, facility link, floor-plan link.
 */
public class StationDetails {
	public String code, exitText, exitUrl, facilityText, facilityUrl, floorUrl;

	/**
	 * Leaves every field null.
	 */
	public StationDetails() {
	}

	public StationDetails(String csvLine) {
		// Limit -1 keeps empty trailing links, so f[5] exists even when the floor-plan link is
		// blank.
		String[] f = csvLine.split(",", -1);
		code = f[0];
		exitText = f[1];
		exitUrl = f[2];
		facilityText = f[3];
		facilityUrl = f[4];
		floorUrl = f[5];
	}
}
