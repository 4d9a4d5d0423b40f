/*
 * Holds app entries as plain string records (name, package, icon and description) in two static
 * lists shared across the program, one for front links and one for exit links.
 */
package com.telnono.video.classic.brick;

import java.util.ArrayList;

public class VideoExitItem {

	public static class VideoExitAllData {

		/**
		 * The static setters replace these lists by reference, so the getters return whichever
		 * list was set last.
		 */
		public static ArrayList<VideoExitAllData> front_link_data = new ArrayList<VideoExitAllData>();
		public static ArrayList<VideoExitAllData> Exit_link_data = new ArrayList<VideoExitAllData>();
		/**
		 * These fields start as empty strings rather than null.
		 */
		String AppDescrption = "";
		String AppName = "";
		String PkgName = "";
		String AppIcon = "";

		public static ArrayList<VideoExitAllData> getLinkData() {
			return front_link_data;
		}

		public static ArrayList<VideoExitAllData> getVideoExitAllData() {
			return Exit_link_data;
		}

		public static void setLinkData(
				ArrayList<VideoExitAllData> apps_VideoExitData) {
			front_link_data = apps_VideoExitData;
		}

		public static void setVideoExitAllData(
				ArrayList<VideoExitAllData> apps_VideoExitData) {
			Exit_link_data = apps_VideoExitData;
		}

		public String getAppDescreption() {
			return AppDescrption;
		}

		public String getAppIcon() {
			return AppIcon;
		}

		public String getAppName() {
			return AppName;
		}

		public String getPkgName() {
			return PkgName;
		}

		public void setAppDescreption(String apps_description) {
			AppDescrption = apps_description;
		}

		public void setAppIcon(String appIcon) {
			AppIcon = appIcon;
		}

		public void setAppName(String apps_name) {
			AppName = apps_name;
		}

		public void setPkgName(String arg) {
			PkgName = arg;
		}

	}

}
