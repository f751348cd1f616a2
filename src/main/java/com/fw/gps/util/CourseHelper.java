/*
 * Turns an integer heading in degrees into one of eight 45-degree compass sectors, returning
 * either a text resource or an arrow icon resource. Both methods use the same boundaries. A sector
 * takes the values above its lower edge up to and including its upper edge, and north wraps around
 * from above 337.5 to 22.5. The icon method picks a set of eight icons from the status code first,
 * and then picks the sector within that set.
 */
package com.fw.gps.util;

import com.fw.skdz.R;

public class CourseHelper {
	public static int getCourseTextRes(int course){
		
		// With an int argument the half-degree edges make north 0 to 22 and 338 upward. For
		// example, 100 fails the first three tests and lands in the east branch, which covers 68
		// to 112. A negative course matches no test and falls to the last branch.
		if((course>=0&&course<=22.5)||(course>337.5)){
			return R.string.course_N;
		}else if(course>22.5&&course<=67.5){
			return R.string.course_EN;
		}else if(course>67.5&&course<=112.5){
			return R.string.course_E;
		}else if(course>112.5&&course<=157.5){
			return R.string.course_ES;
		}else if(course>157.5&&course<=202.5){
			return R.string.course_S;
		}else if(course>202.5&&course<=247.5){
			return R.string.course_WS;
		}else if(course>247.5&course<=292.5){
			return R.string.course_W;
		}else{
			return R.string.course_WN;
		}
	}
	/**
	 * Statuses 0, 3 and 4 give the offline set, 1 gives the driving set, and any other value gives
	 * the online set. For example, course 200 with status 1 yields the driving_180 icon.
	 */
	public static int getCourseIconRes(int course,int status){
		if (status == 3 || status == 0 || status == 4) {
            if ((course >= 0 && course <= 22.5) || (course > 337.5)) {
                return R.drawable.offline_0;
            } else if (course > 22.5 && course <= 67.5) {
                return R.drawable.offline_45;
            } else if (course > 67.5 && course <= 112.5) {
                return R.drawable.offline_90;
            } else if (course > 112.5 && course <= 157.5) {
                return R.drawable.offline_135;
            } else if (course > 157.5 && course <= 202.5) {
                return R.drawable.offline_180;
            } else if (course > 202.5 && course <= 247.5) {
                return R.drawable.offline_225;
            } else if (course > 247.5 & course <= 292.5) {
                return R.drawable.offline_270;
            } else {
                return R.drawable.offline_315;
            }
        } else {
			if (status != 1) {
	            if ((course >= 0 && course <= 22.5) || (course > 337.5)) {
	                return R.drawable.online_0;
	            } else if (course > 22.5 && course <= 67.5) {
	                return R.drawable.online_45;
	            } else if (course > 67.5 && course <= 112.5) {
	                return R.drawable.online_90;
	            } else if (course > 112.5 && course <= 157.5) {
	                return R.drawable.online_135;
	            } else if (course > 157.5 && course <= 202.5) {
	                return R.drawable.online_180;
	            } else if (course > 202.5 && course <= 247.5) {
	                return R.drawable.online_225;
	            } else if (course > 247.5 & course <= 292.5) {
	                return R.drawable.online_270;
	            } else {
	                return R.drawable.online_315;
	            }
			}else{
				if ((course >= 0 && course <= 22.5) || (course > 337.5)) {
	                return R.drawable.driving_0;
	            } else if (course > 22.5 && course <= 67.5) {
	                return R.drawable.driving_45;
	            } else if (course > 67.5 && course <= 112.5) {
	                return R.drawable.driving_90;
	            } else if (course > 112.5 && course <= 157.5) {
	                return R.drawable.driving_135;
	            } else if (course > 157.5 && course <= 202.5) {
	                return R.drawable.driving_180;
	            } else if (course > 202.5 && course <= 247.5) {
	                return R.drawable.driving_225;
	            } else if (course > 247.5 & course <= 292.5) {
	                return R.drawable.driving_270;
	            } else {
	                return R.drawable.driving_315;
	            }
			}
        }
	}
}
