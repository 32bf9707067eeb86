/*
 * Holds one schedule row, keeping the ten day-type flags as strings.
 */
package timetable;

/**
 * One row of schedule.csv: schedule id, then one flag per day type 0-9 ("1" = the schedule runs
 * that day).
 */
public class Schedule {
	public String id, day0, day1, day2, day3, day4, day5, day6, day7, day8, day9;

	public Schedule(String csvLine) {
		// Eleven columns are needed; limit -1 keeps an empty last flag, so f[10] exists.
		String[] f = csvLine.split(",", -1);
		id = f[0];
		day0 = f[1];
		day1 = f[2];
		day2 = f[3];
		day3 = f[4];
		day4 = f[5];
		day5 = f[6];
		day6 = f[7];
		day7 = f[8];
		day8 = f[9];
		day9 = f[10];
	}
}
