/*
 * Thin wrappers around MyTracker that send named analytics events. They translate numeric codes
 * for auth type, status filter and period type into strings and attach padgroup ids as string
 * parameters. Each call builds its own parameter map. initTracker creates and initializes the
 * tracker with the Application.
 */
package com.my.target.publisher.util;

import android.app.Application;
import android.text.TextUtils;
import android.util.ArrayMap;

import com.my.tracker.MyTracker;

public final class TrackerEvents {

	public static void trackUpdateRequested() {
		MyTracker.trackEvent("request_update");
	}

	/**
	 * Sends the same event name as trackUpdateRequested; only the padgroup_id parameter tells the
	 * per-group request apart.
	 */
	public static void trackPadgroupUpdateRequested(final long id) {
		final ArrayMap<String, String> params = new ArrayMap<>();
		params.put("padgroup_id", String.valueOf(id));
		MyTracker.trackEvent("request_update", params);
	}

	public static void trackAuthorizationAttempt(final int authType) {
		String type = null;
		// Unknown codes send no event at all; for example, 4097 is sent as "tw", while 5 is
		// dropped.
		switch(authType) {
			case  0: /* NATIVE_AUTH_TYPE */        type = "native"; break;
			case  1: /* MAILRU_AUTH_TYPE */        type = "mail"; break;
			case 16: /* FACEBOOK_AUTH_TYPE */      type = "fb"; break;
			case 256: /* ODNOKLASSNIKI_AUTH_TYPE */ type = "ok"; break;
			case 4096: /* GOOGLE_AUTH_TYPE */       type = "google"; break;
			case 4097: /* TWITTER_AUTH_TYPE */      type = "tw"; break;
			case 4112: /* VKONTAKTE_AUTH_TYPE */    type = "vk"; break;
			default: return;
		}
		final ArrayMap<String, String> data = new ArrayMap<>();
		data.put("auth_type", type);
		MyTracker.trackEvent("authorization_attempt", data);
	}

	public static void trackAuthorizationSuccess() {
		MyTracker.trackEvent("authorization_success");
	}

	public static void trackAuthorizationCancel() {
		MyTracker.trackEvent("authorization_cancel");
	}

	public static void trackOpenSettingRequested() {
		MyTracker.trackEvent("request_open_setting");
	}

	/**
	 * Shares the request_open_setting event name with trackOpenSettingRequested and differs only
	 * by padgroup_id.
	 */
	public static void trackPadgroupSettingRequested(final long id) {
		final ArrayMap<String, String> params = new ArrayMap<>();
		params.put("padgroup_id", String.valueOf(id));
		MyTracker.trackEvent("request_open_setting", params);
	}

	public static void trackPadgroupOpened(final long id) {
		final ArrayMap<String, String> params = new ArrayMap<>();
		params.put("padgroup_id", String.valueOf(id));
		MyTracker.trackEvent("padgroup_opened", params);
	}

	/**
	 * Unknown filter codes are dropped without an event.
	 */
	public static void trackStatusFilter(final int filter) {
		String filterName = null;
		switch(filter) {
			case 0: /* DELETED_STATUS_TYPE */ filterName = "deleted"; break;
			case 1: /* ACTIVE_STATUS_TYPE */ filterName = "active";   break;
			case 2: /* ALL_STATUS_TYPE */ filterName = "all";         break;
			default: return;
		}
		final ArrayMap<String, String> data = new ArrayMap<>();
		data.put("status_type", filterName);
		MyTracker.trackEvent("status_filter_changed", data);
	}

	/**
	 * Sends the same status_filter_changed event as trackStatusFilter, with a padgroup_id added.
	 */
	public static void trackStatusFilterChanged(final int filter, final long padgroup) {
		String filterName = null;
		switch(filter) {
			case 0: /* DELETED_STATUS_TYPE */ filterName = "deleted"; break;
			case 1: /* ACTIVE_STATUS_TYPE */ filterName = "active";   break;
			case 2: /* ALL_STATUS_TYPE */ filterName = "all";         break;
			default: return;
		}
		final ArrayMap<String, String> data = new ArrayMap<>();
		data.put("status_type", filterName);
		data.put("padgroup_id", String.valueOf(padgroup));
		MyTracker.trackEvent("status_filter_changed", data);
	}

	public static void trackPadgroupClosed(final long id) {
		final ArrayMap<String, String> params = new ArrayMap<>();
		params.put("padgroup_id", String.valueOf(id));
		MyTracker.trackEvent("padgroup_closed", params);
	}

	public static void trackPeriodChanged(final int type) {
		String periodType = null;
		// Unlike the other code mappings, unknown values are reported as "custom" rather than
		// dropped; this matches the default of 2 in PeriodPresenter.
		switch(type) {
			case 0: /* WEEK_PERIOD_TYPE */ periodType = "week";   break;
			case 1: /* MONTH_PERIOD_TYPE */ periodType = "month";  break;
			default: /* CUSTOM_PERIOD_TYPE */ periodType = "custom";break;
		}
		final ArrayMap<String, String> data = new ArrayMap<>();
		data.put("period_type", periodType);
		MyTracker.trackEvent("period_changed", data);
	}

	public static void initTracker(final Application application) {
		MyTracker.createTracker("YOUR_MYTRACKER_SDK_KEY", application);
		MyTracker.initTracker();
	}

	public static void trackLogin(final String login){
		final ArrayMap<String, String> data = new ArrayMap<>();
		// An empty or null login just leaves out username, and the login event is still sent.
		if(!TextUtils.isEmpty(login)) {
			data.put("username", login);
		}
		MyTracker.trackLoginEvent(data);
	}

	public static void trackLogout(){
		MyTracker.trackEvent("logout");
	}
	public static void trackUncaughtException(final Thread thread, final Throwable e) {
		final ArrayMap<String, String> params = new ArrayMap<>();
		// A null thread or throwable only omits that parameter. The exception is recorded by
		// toString, which gives its class and message but not the stack trace.
		if(thread != null) {
			params.put("thread_name", thread.getName());
		}
		if(e != null) {
			params.put("exception", e.toString());
		}
		MyTracker.trackEvent("uncaught_exception", params);

	}
}
