package app.core;

/** Parses a comma-separated record into named fields. */
public class ParsedRecord {
	public String code, stopName, zoneName, routeName, agency, phone, url;
	public String language, timezone, color, textColor, district, region;
	public String postcode, country, notes, status, created, updated;

	public String owner, tag, category, priority, label;

	// Currency sign shown before fares.
	public String fareUnit;

	public double latitude, longitude;

	public ParsedRecord(String csvLine) {
		// The -1 limit keeps trailing empty fields, so a line must still have at least 27
		// comma-separated fields or indexing throws. Quoted commas are not recognised.
		String[] f = csvLine.split(",", -1);
		code = f[0];
		// Fields 1 and 2 must parse as doubles.
		latitude = Double.parseDouble(f[1]);
		longitude = Double.parseDouble(f[2]);
		stopName = f[3];
		zoneName = f[4];
		routeName = f[5];
		agency = f[6];
		phone = f[7];
		url = f[8];
		language = f[9];
		timezone = f[10];
		color = f[11];
		textColor = f[12];
		district = f[13];
		region = f[14];
		postcode = f[15];
		country = f[16];
		notes = f[17];
		status = f[18];
		created = f[19];
		updated = f[20];
		owner = f[21];
		tag = f[22];
		category = f[23];
		priority = f[24];
		label = f[25];
		fareUnit = f[26];
	}
}
