/*
 * Holds one time slot: start and end as "HH:mm" strings and as hour/minute ints, seven day flags,
 * an on flag, a number and a type. The int-based constructor and setters format the strings with
 * %02d, and the string-based ones parse the ints around the colon, keeping both forms in step.
 * compareToOther checks two slots for equality field by field, getModeTime returns a copy, and
 * SetModeTime copies another slot into this one.
 */
package com.obnenia.app.UI;

import java.io.Serializable;

public class CModeTime implements Serializable {
	private static final long serialVersionUID = 1L;
	public String mStr_Start_Time;
	public String mStr_End_Time;
	public int mInt_Start_Hour;
	public int mInt_Start_Min;
	public int mInt_End_Hour;
	public int mInt_End_Min;
	/**
	 * Defaults to true. It is kept apart from the int mIntOpen that the string constructor sets;
	 * getModeTime copies both, but SetModeTime copies only mIntOpen.
	 */
	public boolean mIsOpen = true;
	public boolean mIsUpdate = false;
	public boolean mIs1;
	public boolean mIs2;
	public boolean mIs3;
	public boolean mIs4;
	public boolean mIs5;
	public boolean mIs6;
	public boolean mIs7;
	/**
	 * Toggled by the list checkbox; it takes no part in comparison or copying.
	 */
	public boolean mIsSelect = false;
	public int mNo;
	public int mType = 1;
	public int mIntOpen;
	public int mSpeed;

	public CModeTime() {

	}

	public CModeTime(int start_hour, int start_min, int end_hour, int end_min,
			boolean is1, boolean is2, boolean is3, boolean is4, boolean is5,
			boolean is6, boolean is7) {
		mInt_Start_Hour = start_hour;
		mInt_Start_Min = start_min;
		mInt_End_Hour = end_hour;
		mInt_End_Min = end_min;
		mIs1 = is1;
		mIs2 = is2;
		mIs3 = is3;
		mIs4 = is4;
		mIs5 = is5;
		mIs6 = is6;
		mIs7 = is7;
		// For example, (7, 5) becomes "07:05".
		mStr_Start_Time = String.format("%02d:%02d", mInt_Start_Hour,
				mInt_Start_Min);
		mStr_End_Time = String.format("%02d:%02d", mInt_End_Hour, mInt_End_Min);
	}

	public CModeTime(String startTime, String endTime, boolean is1,
			boolean is2, boolean is3, boolean is4, boolean is5, boolean is6,
			boolean is7, int Open) {
		mStr_Start_Time = startTime;
		mStr_End_Time = endTime;
		mIs1 = is1;
		mIs2 = is2;
		mIs3 = is3;
		mIs4 = is4;
		mIs5 = is5;
		mIs6 = is6;
		mIs7 = is7;
		mIntOpen = Open;
		// For example, "7:30" gives hour 7 and minute 30. A string with no colon gives index -1,
		// and substring then throws.
		int index = startTime.indexOf(":");
		mInt_Start_Hour = Integer.parseInt(startTime.substring(0, index));
		mInt_Start_Min = Integer.parseInt(startTime.substring(index + 1));

		index = endTime.indexOf(":");
		mInt_End_Hour = Integer.parseInt(endTime.substring(0, index));
		mInt_End_Min = Integer.parseInt(endTime.substring(index + 1));
	}

	/**
	 * Compares times, day flags, mNo and mIsOpen only; the strings, mIntOpen, mType, mSpeed,
	 * mIsSelect and mIsUpdate are ignored.
	 */
	public boolean compareToOther(CModeTime other) {

		if (mInt_Start_Hour == other.mInt_Start_Hour
				&& mInt_Start_Min == other.mInt_Start_Min
				&& mInt_End_Hour == other.mInt_End_Hour
				&& mInt_End_Min == other.mInt_End_Min && mIs1 == other.mIs1
				&& mIs2 == other.mIs2 && mIs3 == other.mIs3
				&& mIs4 == other.mIs4 && mIs5 == other.mIs5
				&& mIs6 == other.mIs6 && mIs7 == other.mIs7
				&& mNo == other.mNo && mIsOpen == other.mIsOpen) {
			return true;
		} else {
			return false;
		}
	}

	public void SetStartTime(int startHour, int startMin) {
		mInt_Start_Hour = startHour;
		mInt_Start_Min = startMin;
		mStr_Start_Time = String.format("%02d:%02d", mInt_Start_Hour,
				mInt_Start_Min);
	}

	public void SetStartTime(String startTime) {
		mStr_Start_Time = startTime;
		int index = startTime.indexOf(":");
		mInt_Start_Hour = Integer.parseInt(startTime.substring(0, index));
		// Takes exactly two characters after the colon, so "08:30:00" gives minute 30, while "8:5"
		// throws for being too short.
		mInt_Start_Min = Integer.parseInt(startTime.substring(index + 1,
				index + 1 + 2));
	}

	public void SetEndTime(String endTime) {
		mStr_End_Time = endTime;
		int index = endTime.indexOf(":");
		mInt_End_Hour = Integer.parseInt(endTime.substring(0, index));
		mInt_End_Min = Integer.parseInt(endTime.substring(index + 1, index + 1
				+ 2));
	}

	public void SetEndTime(int endHour, int endMin) {
		mInt_End_Hour = endHour;
		mInt_End_Min = endMin;
		mStr_End_Time = String.format("%02d:%02d", mInt_End_Hour, mInt_End_Min);
	}

	public CModeTime getModeTime() {
		// The copy is built from the strings, so its ints are reparsed. mType, mSpeed, mIsSelect
		// and mIsUpdate keep their defaults.
		CModeTime item = new CModeTime(mStr_Start_Time, mStr_End_Time, mIs1,
				mIs2, mIs3, mIs4, mIs5, mIs6, mIs7, mIntOpen);
		item.mNo = mNo;
		item.mIsOpen = mIsOpen;
		return item;
	}

	public void SetModeTime(CModeTime item) {
		mInt_Start_Hour = item.mInt_Start_Hour;
		mInt_Start_Min = item.mInt_Start_Min;
		mInt_End_Hour = item.mInt_End_Hour;
		mInt_End_Min = item.mInt_End_Min;
		mIs1 = item.mIs1;
		mIs2 = item.mIs2;
		mIs3 = item.mIs3;
		mIs4 = item.mIs4;
		mIs5 = item.mIs5;
		mIs6 = item.mIs6;
		mIs7 = item.mIs7;
		mNo = item.mNo;
		mIntOpen = item.mIntOpen;
		// The strings are rebuilt from the copied ints; mIsOpen, mType and mSpeed are not copied.
		mStr_Start_Time = String.format("%02d:%02d", mInt_Start_Hour,
				mInt_Start_Min);
		mStr_End_Time = String.format("%02d:%02d", mInt_End_Hour, mInt_End_Min);
	}
}
