package app.core;

import model.Station;
import java.util.Date;

/** Global state of the currently parsed request/option. */
public class ServiceState {
	// 구간, 시간 대, 날짜 타입 정렬 방법
	public static boolean reverseSort = false;

	// 사용자가 입력 레코드
	public static String rawInput = null;

	// 검색을 원하는 노선 정보, Route Code
	public static String routeCode = null;

	// 검색을 원하는 날짜 정보, YYYYMMDD
	public static String dateDigits = null;

	// 검색을 원하는 시간 정보, HHMM
	public static String timeDigits = null;

	// 검색을 원하는 날짜 + 시간 정보, YYYYMMDDHHMM
	public static Date serviceDate = null;

	// 검색을 원하는 처음역 번호 정보
	public static int originIndex = -1;

	// 검색을 원하는 마지막역 번호 정보
	public static int destinationIndex = -1;

	// 검색을 원하는 시간 대, 날짜 타입 정보
	public static String tailCode = null;

	// 현재 선택된 처리 모드
	public static int mode = -1;

	/** 시간정보 타입1. */
	public static int periodType = -1;

	// 시간정보 타입2
	public static int dayType = -1;

	// Fixed reference date for the time-of-day offset
	public static Date referenceDate = null;

	// 검색날짜 저장하기
	private static Date savedServiceDate = null;

	// 검색날짜정보 타입
	private static int savedDayType = -1;

	// 검색시 시간대 처리
	private static Date dayStart = null;
	private static Date dayEnd = null;
	private static int beforeIndex = -1;
	private static int middleIndex = -1;
	private static int afterIndex = -1;

	public static void setServiceDate(Date d) {
		serviceDate = d;
	}

	public static void setDayType(int i) {
		dayType = i;
	}

	/** Day index of the band (before, within, after) that the given time falls in. */
	static int classifyTime(Date d) {
		// parseRecord must run first because it sets the band bounds. A time equal to either bound
		// falls in the middle band.
		return d.getTime() > dayEnd.getTime() ? afterIndex : d.getTime() < dayStart.getTime() ? beforeIndex : middleIndex;
	}

	static int dayTypeOf(String date) {
		// The sets are checked in this order, so a date in several sets takes the first match. Any
		// other date gets its weekday index.
		return TransitData.workdays.contains(date) ? 7
				: TransitData.beforeHolidays.contains(date) ? 8
						: TransitData.holidays.contains(date) ? 9 : DateUtils.weekdayIndexOf(date);
	}

	public static int lookupIndex(String tag) {
		// The first station with a matching code wins, and -1 means no match.
		for (Station station : TransitData.stations)
			if (station.name.equals(tag))
				return station.id;
		return -1;
	}

	public static void restoreServiceDate() {
		serviceDate = savedServiceDate;
	}

	public static void restoreDayType() {
		dayType = savedDayType;
	}

	public static void parseRecord(String recordLine) {
		// 사용자가 입력 레코드
		rawInput = recordLine.trim().toUpperCase();

		// 검색을 원하는 노선 정보, Route Code
		String routeCode = rawInput.substring(0, 2);

		// 검색을 원하는 날짜 정보, YYYYMMDD
		String dateDigits = rawInput.substring(2, 10);

		// 검색을 원하는 시간 정보, HHMM
		String timeDigits = rawInput.substring(10, 14);
		String startStation = rawInput.substring(14, 21);
		String endStation = rawInput.substring(21, 28);

		// 검색을 원하는 시간 대, 날짜 타입 정보
		String tail = rawInput.substring(28, 32);

		ServiceState.routeCode = routeCode;
		ServiceState.dateDigits = dateDigits;
		ServiceState.timeDigits = timeDigits;
		ServiceState.serviceDate = DateUtils.parseMinute(dateDigits + timeDigits);

		ServiceState.originIndex = ServiceState.lookupIndex(startStation);
		ServiceState.destinationIndex = ServiceState.lookupIndex(endStation);

		ServiceState.tailCode = tail;

		/* 시간대 */
		ServiceState.mode = 6; // 시간대
		// The third tail character plus one, e.g. '2' gives period type 3.
		ServiceState.periodType = Integer.parseInt(tail.substring(2, 3)) + 1;
		ServiceState.dayType = Integer.parseInt(tail.substring(3, 4));

		if (ServiceState.periodType == 3 || ServiceState.periodType == 4) {
			int firstLastMinutes = (ServiceState.periodType == 3)
					? TransitData.getMinLinkTime(ServiceState.originIndex, ServiceState.dateDigits)
					: TransitData.getMaxLinkTime(ServiceState.destinationIndex, ServiceState.dateDigits);

			int addMinutes = firstLastMinutes;

			// 막차, 첫차 출발시간

			ServiceState.serviceDate = DateUtils
					.parseMinute(ServiceState.dateDigits + "0000");

			// Link-time minutes are added to midnight and can pass 24 hours, so the date and time
			// digits are derived again, e.g. 1500 minutes gives 01:00 on the next day.
			ServiceState.serviceDate = DateUtils.addMinutes(ServiceState.serviceDate, addMinutes);
			String serviceDateStr = DateUtils.formatMinute(ServiceState.serviceDate);
			ServiceState.dateDigits = serviceDateStr.substring(0, 8);
			ServiceState.timeDigits = serviceDateStr.substring(8, 12);
		}

		// Sort direction by period type; other values keep the current direction
		if (ServiceState.periodType == 1 || ServiceState.periodType == 3) {
			ServiceState.reverseSort = true;
		} else if (ServiceState.periodType == 2 || ServiceState.periodType == 4) {
			ServiceState.reverseSort = false;
		}

		// 직전, 직후 시간대 처리를 위한 전날, 당일, 다음날 날짜
		ServiceState.referenceDate = DateUtils.parseMinute("202001010000");

		// These are captured after the adjustment above, so the restore methods return them.
		ServiceState.savedServiceDate = ServiceState.serviceDate;
		ServiceState.savedDayType = ServiceState.dayType;

		// Searches before 02:00 belong to the previous service day: at 01:30 on day D the window
		// runs from D-1 02:00 to D 02:00.
		boolean isEarly = (DateUtils.minutesBetween(ServiceState.savedServiceDate, ServiceState.referenceDate) % 1440) < 2 * 60;
		if (isEarly) {
			String leftDate = DateUtils.formatDay(DateUtils.addMinutes(ServiceState.serviceDate, -2880));
			String insideDate = DateUtils.formatDay(DateUtils.addMinutes(ServiceState.serviceDate, -1440));
			String rightDate = ServiceState.dateDigits;

			ServiceState.dayStart = DateUtils.parseMinute(insideDate + "0200");
			ServiceState.dayEnd = DateUtils.parseMinute(rightDate + "0200");
			ServiceState.beforeIndex = ServiceState.dayTypeOf(leftDate);
			ServiceState.middleIndex = ServiceState.dayTypeOf(insideDate);
			ServiceState.afterIndex = ServiceState.dayTypeOf(rightDate);
		} else {
			// Otherwise the window runs from D 02:00 to D+1 02:00, and the neighbouring days give
			// the before and after bands.
			String leftDate = DateUtils.formatDay(DateUtils.addMinutes(ServiceState.serviceDate, -1440));
			String insideDate = ServiceState.dateDigits;
			String rightDate = DateUtils.formatDay(DateUtils.addMinutes(ServiceState.serviceDate, 1440));

			ServiceState.dayStart = DateUtils.parseMinute(insideDate + "0200");
			ServiceState.dayEnd = DateUtils.parseMinute(rightDate + "0200");
			ServiceState.beforeIndex = ServiceState.dayTypeOf(leftDate);
			ServiceState.middleIndex = ServiceState.dayTypeOf(insideDate);
			ServiceState.afterIndex = ServiceState.dayTypeOf(rightDate);
		}
	}
}
