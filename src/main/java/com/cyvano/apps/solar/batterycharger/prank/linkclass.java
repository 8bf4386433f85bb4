/*
 * Holds the records of the exit screen's app list. AdData is a plain bean whose name, description,
 * package and icon address are filled through its setters and read through its getters. The static
 * arrAdDataExit holds one list shared by every AdData, and setArrAdDataExit replaces it whole.
 */
package com.cyvano.apps.solar.batterycharger.prank;

import java.util.ArrayList;

public class linkclass {

	public static class AdData {
		// The exit screen's filtered list, kept for the rest of the app.
		static ArrayList<AdData> arrAdDataExit;
		String app_name, app_desc, package_name, app_icon;

		public static void setArrAdDataExit(ArrayList<AdData> arrAdDataExit) {
			AdData.arrAdDataExit = arrAdDataExit;
		}

		public String getApp_name() {
			return app_name;
		}

		public void setApp_name(String app_name) {
			this.app_name = app_name;
		}

		public String getApp_desc() {
			return app_desc;
		}

		public void setApp_desc(String app_desc) {
			this.app_desc = app_desc;
		}

		public String getPackage_name() {
			return package_name;
		}

		public void setPackage_name(String package_name) {
			this.package_name = package_name;
		}

		public String getApp_icon() {
			return app_icon;
		}

		public void setApp_icon(String app_icon) {
			this.app_icon = app_icon;
		}
	}
}
