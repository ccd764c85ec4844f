/*
 * Wires a phone number field to an optional country zone picker. The constructor parses the
 * initial number into a zone code and a local part, then asks the subclass for zones. With at
 * least one zone, it shows the zone area and builds a ListPicker whose items replace the zone
 * code; with none, it shows a placeholder instead. The phone field is an InputEditor whose
 * callback passes the full number, zone plus text, to onPhoneChanged. showZoneCode can later swap
 * either layout for a fixed zone label.
 */
package com.netease.mobile.link.widget.editor;

import android.app.Activity;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.core.view.MotionEventCompat;

import com.netease.mobile.link.R;
import com.netease.mobile.link.model.CountryZone;
import com.netease.mobile.link.util.CommonUtils.ClickCallback;
import com.netease.mobile.link.util.PhoneUtils;
import com.netease.mobile.link.widget.CustomClickListener;
import com.netease.mobile.link.widget.picker.ListPicker;

import java.util.ArrayList;

/**
 * Selector for the phone input editor and country zone.
 */
public abstract class PhoneZoneSelector {

	public final InputEditor phoneInput;

	/**
	 * Unformatted zone code, taken from the parsed number and replaced when a different picker
	 * item is chosen.
	 */
	String zoneCode;

	/**
	 * setPickerShown refuses to open the picker while this is false.
	 */
	private boolean zoneEnabled;

	/**
	 * Null when loadZones returned no zones, which makes setPickerShown a no-op.
	 */
	ListPicker<CountryZone> zonePicker;

	private final Activity activity;

	private final TextView areaText;

	private final View zoneArea;

	private final View placeholder;

	/**
	 * Constructor.
	 * @param activity - the host activity.
	 * @param layout - the editor layout.
	 * @param initialPhoneNumber - the phone number parsed into zone code and phone.
	 */
	public PhoneZoneSelector(final Activity activity, final View layout, final String initialPhoneNumber) {
		// init data
		this.activity = activity;
		zonePicker = null;
		// loadZones and getInitialPhone are called from this constructor, before a subclass's own
		// field initializers run, so overrides must not depend on those fields.
		PhoneUtils.ZoneInfo zoneInfo = PhoneUtils.parse(initialPhoneNumber);
		zoneCode = zoneInfo.zoneCode;
		zoneEnabled = true;
		// view
		placeholder = layout.findViewById(R.id.mobile_link__zone_view_placeholder);
		areaText = (TextView) layout.findViewById(R.id.mobile_link__show_area_zone_view);
		// zone code view
		ArrayList<CountryZone> zones = loadZones();
		zoneArea = layout.findViewById(R.id.mobile_link__mobile_international_area_zone);
		if (zones != null && zones.size() > 0) {
			// zone picker mode
			if (TextUtils.isEmpty(zoneCode)) {
				// A null or empty parsed zone becomes "" so formatZone and the picker's
				// comparisons get an empty string rather than null.
				zoneCode = "";
			}
			zoneArea.setVisibility(View.VISIBLE);
			placeholder.setVisibility(View.GONE);
			areaText.setVisibility(View.GONE);
			final TextView zoneCodeText = (TextView) zoneArea.findViewById(R.id.mobile_link__mobile_area_zone);
			zoneCodeText.setText(PhoneUtils.formatZone(zoneCode));
			final View arrow = zoneArea.findViewById(R.id.mobile_link__mobile_area_zone_selector);
			/*
			 * build zone list selector
			 */
			zonePicker = new ListPicker<CountryZone>(zones, R.layout.mobile_link__popup_country_zone_list, R.id.mobile_link__mobile_zone_list, R.layout.mobile_link__popup_country_zone_list_item, R.dimen.mobile_link__popup_country_zone_list_item_height, R.dimen.mobile_link__border_1_5, R.dimen.mobile_link__country_zone_list_item_width, layout, R.dimen.mobile_link__space_0) {

				@Override
				public final void bindItem(View view, final CountryZone zone) {
					if (zone != null) {
						((TextView) view.findViewById(R.id.mobile_link__phone_zone_country)).setText(zone.name);
						((TextView) view.findViewById(R.id.mobile_link__phone_zone_number)).setText(PhoneUtils.formatZone(zone.code));
						view.setOnClickListener(new CustomClickListener() {
							@Override
							public final void onCustomClick(View v) {
								// The picker closes on every pick; the zone and its label change
								// only when a different code is chosen.
								setPickerShown(false);
								// update ui
								if (!TextUtils.equals(zoneCode, zone.code)) {
									// zone code
									zoneCode = zone.code;
									zoneCodeText.setText(PhoneUtils.formatZone(zoneCode));
									// phone number
									phoneInput.setText(phoneInput.getText());
								}
							}
						});
					}
				}

				@Override
				public final void onDismiss() {
					setPickerShown(false);
				}
			};
			// zone code arrow for list
			zoneArea.setOnClickListener(new CustomClickListener() {
				@Override
				public final void onCustomClick(View v) {
					if (zonePicker != null) {
						setPickerShown(true);
					}
				}
			});
			// Mirrors the press state onto the arrow; returning false leaves the click listener
			// free to open the picker.
			zoneArea.setOnTouchListener(new View.OnTouchListener() {
				@Override
				public final boolean onTouch(View view, MotionEvent event) {
					switch (MotionEventCompat.getActionMasked(event)) {
						case MotionEvent.ACTION_DOWN:
							arrow.setPressed(true);
							break;
						case MotionEvent.ACTION_UP:
							arrow.setPressed(false);
							break;
					}
					return false;
				}
			});
		} else {
			// zone code mode, hide zone picker
			zoneArea.setVisibility(View.GONE);
			placeholder.setVisibility(View.VISIBLE);
			areaText.setVisibility(View.GONE);
		}

		EditText editText = (EditText) layout.findViewById(R.id.mobile_link__phone);
		View deleteView = layout.findViewById(R.id.mobile_link__delete);
		/*
		 * build input editor
		 */
		phoneInput = new InputEditor(editText, deleteView, new ClickCallback() {
			@Override
			public final void onClick(View view) {
				onPhoneChanged(getFullPhone());
			}
		}) {

			@Override
			public final String normalize(String text) {
				// Example: " 138 0013 " becomes "1380013": trim drops the ends, then every inner
				// space is removed.
				return text.trim().replace(" ", "");
			}
		};
		// The subclass's initial phone goes in first; a non-empty local part parsed from
		// initialPhoneNumber then overrides the text.
		phoneInput.setPhone(getInitialPhone());
		if (!TextUtils.isEmpty(zoneInfo.phone)) {
			phoneInput.setText(zoneInfo.phone);
		}
	}

	/**
	 * Phone number handed to the phone editor on creation.
	 */
	public abstract String getInitialPhone();

	/**
	 * Called by the phone editor's callback with the current full phone number, zone included.
	 */
	public abstract void onPhoneChanged(String phone);

	/**
	 * @return the country zones offered by the picker; none hides the picker.
	 */
	public abstract ArrayList<CountryZone> loadZones();

	/**
	 * Show or hide zone picker.
	 */
	public final void setPickerShown(boolean shown) {
		ListPicker<CountryZone> picker = zonePicker;
		if (picker == null) {
			return;
		}
		// Opening is skipped while disabled or already showing; closing happens only while
		// showing.
		if (shown) {
			if (!zoneEnabled) {
				return;
			}
			if (!picker.isShowing()) {
				picker.show(activity, new ListPicker.Listener() {});
			}
		} else {
			if (picker.isShowing()) {
				picker.hide();
			}
		}
	}

	/**
	 * Adds a leading plus when missing, so "86" shows as "+86", and hides the picker area and
	 * placeholder in favor of the label. Empty input changes nothing. The parameter shadows the
	 * field, so the zoneCode used by getFullPhone stays as it was.
	 */
	public final void showZoneCode(String zoneCode) {
		if (TextUtils.isEmpty(zoneCode)) {
			return;
		}
		if (!zoneCode.startsWith("+")) {
			zoneCode = "+".concat(zoneCode);
		}
		areaText.setText(zoneCode);
		areaText.setVisibility(View.VISIBLE);
		placeholder.setVisibility(View.GONE);
		zoneArea.setVisibility(View.GONE);
	}

	public final String getFullPhone() {
		return PhoneUtils.fullNumber(zoneCode, phoneInput.getText());
	}
}
