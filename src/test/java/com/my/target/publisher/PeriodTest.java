/*
 * Changes the reporting period through the settings sheet, first on the list and then on a group's
 * screen. After each change it compares the first row's figures or the group totals with sums over
 * the matching days. openSheet waits for a new dialog and returns it. pick opens the date picker
 * for a field and confirms a date. tap clicks a preset by its label. The list's period carries
 * over to the group screen, and the tracked period types record every change.
 */
package com.my.target.publisher;

import static com.my.target.publisher.MainScreenTest.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.view.View;

import com.my.target.publisher.activities.MainActivity;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Arrays;

/** The period sheet's pickers and presets change the figures on both screens. */
@RunWith(RobolectricTestRunner.class)
public final class PeriodTest {

    /**
     * The format the sheet's from and to fields display.
     */
    private static final DateTimeFormatter DAY = DateTimeFormatter.ofPattern("dd.MM.yyyy");

    @Test
    public void pickersAndPresetsChangeThePeriodAndTheFigures() throws Exception {
        JSONObject data = data();
        // Every expected range is relative to the day the test runs.
        LocalDate today = LocalDate.now();
        // The number of days of this month before today; for example, on the 10th it is 9.
        int monthDays = today.getDayOfMonth() - 1;
        MainActivity main = Host.signIn();
        View list = main.findViewById(R.id.fragment_container);
        Host.waitFor("rows", () -> rows(list).getChildCount() == 3);
        // A fresh session shows the current week.
        awaitFigures("week", () -> figures(rows(list).getChildAt(0)), sum(data, 501, weekDays(), 0));

        Dialog sheet = openSheet(list);
        View shown = sheet.getWindow().getDecorView();
        // The sheet's from date starts weekDays() days before today.
        assertEquals(today.minusDays(weekDays()).format(DAY), text(shown, R.id.textView_periodFrom));
        // Over a week back, and not from the 1st, so the range matches no preset.
        int back = today.minusDays(9).getDayOfMonth() == 1 ? 8 : 9;
        // Moving only the start changes the figures at once, without closing the sheet.
        pick(sheet, R.id.textView_periodFrom, today.minusDays(back));
        awaitFigures("from " + back + " days ago", () -> figures(rows(list).getChildAt(0)), sum(data, 501, back, 0));
        pick(sheet, R.id.textView_periodTo, today.minusDays(1));
        // A last argument of 1 goes with the range that ends yesterday, so one day is dropped from
        // the recent end.
        awaitFigures("to yesterday", () -> figures(rows(list).getChildAt(0)), sum(data, 501, back, 1));
        assertEquals(today.minusDays(1).format(DAY), text(shown, R.id.textView_periodTo));
        // The preset resets both ends, so from becomes the 1st of the month.
        tap(sheet, "Current month");
        awaitFigures("month", () -> figures(rows(list).getChildAt(0)), sum(data, 501, monthDays, 0));
        assertEquals(today.withDayOfMonth(1).format(DAY), text(shown, R.id.textView_periodFrom));
        // Collapsing closes the sheet; the check waits briefly for its dismissal.
        sheet.findViewById(R.id.imageButton_collapse).performClick();
        Host.settle(200);
        assertFalse("sheet closed", sheet.isShowing());

        // The group screen opens with the month range picked on the list.
        rows(list).getChildAt(0).performClick();
        Host.waitFor("the group's screen", () -> RefreshTest.group(main).getView() != null);
        View group = RefreshTest.group(main).getView();
        // The totals follow the month range without any choice made on this screen.
        awaitFigures("group, month", () -> RefreshTest.totals(group), sum(data, 501, monthDays, 0));
        tap(openSheet(group), "Current week");
        // The tracked types read custom and custom for the two picks, then month, then week. When
        // the month and the week start on the same day, the month tap is recorded as week, and the
        // later week tap picks the same range and logs nothing more.
        awaitFigures("group, week", () -> RefreshTest.totals(group), sum(data, 501, weekDays(), 0));
        // The month preset counts as the week when both start on the same Monday.
        assertEquals(monthDays == weekDays() ? Arrays.asList("custom", "custom", "week")
                : Arrays.asList("custom", "custom", "month", "week"), tracked("period_changed", "period_type"));
    }

    /**
     * Opens the screen's period sheet and returns its dialog.
     */
    private static Dialog openSheet(View screen) throws Exception {
        // The dialog shown before the tap is kept so that the wait accepts only a newly shown
        // sheet.
        Dialog before = ShadowDialog.getLatestDialog();
        screen.findViewById(R.id.imageButton_settings).performClick();
        Host.waitFor("the period sheet", () -> ShadowDialog.getLatestDialog() != before
                && ShadowDialog.getLatestDialog().isShowing());
        return ShadowDialog.getLatestDialog();
    }

    /**
     * Clicks the one view in the sheet whose text matches the preset label.
     */
    private static void tap(Dialog sheet, String preset) {
        ArrayList<View> found = new ArrayList<>();
        // Matching is by contained text, ignoring case, so a second label containing the same
        // words would fail the count check.
        sheet.getWindow().getDecorView().findViewsWithText(found, preset, View.FIND_VIEWS_WITH_TEXT);
        // Exactly one match is required; the preset name serves as the failure message.
        assertEquals(preset, 1, found.size());
        found.get(0).performClick();
    }

    /** Opens the date picker of the field, sets the day and presses OK. */
    private static void pick(Dialog sheet, int field, LocalDate day) throws Exception {
        // The field's click shows a date picker dialog, which becomes the latest dialog.
        sheet.findViewById(field).performClick();
        Host.waitFor("a date picker", () -> ShadowDialog.getLatestDialog() instanceof DatePickerDialog);
        DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
        // The platform picker counts months from 0, so the month value is lowered by 1.
        picker.updateDate(day.getYear(), day.getMonthValue() - 1, day.getDayOfMonth());
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // A short settle lets the sheet take the new date before the caller checks figures.
        Host.settle(100);
    }
}
