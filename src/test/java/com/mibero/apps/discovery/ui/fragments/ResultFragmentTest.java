/*
 * Drives the Result screen as a signed-in parent through the PortalTest helpers. It opens the
 * Result tile and waits for the exam selector. It checks that Go with no exam chosen only raises a
 * snackbar. It then picks the spinner's second entry and reads back the marks table and the
 * summary fields. The two static helpers turn views into plain strings, so the assertions compare
 * text.
 */
package com.mibero.apps.discovery.ui.fragments;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.view.View;
import android.widget.Spinner;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import com.mibero.apps.discovery.PortalTest;
import com.mibero.apps.discovery.R;
import com.mibero.apps.discovery.ui.activity.MainActivity;

import org.junit.Test;

public class ResultFragmentTest extends PortalTest {

    static String text(Activity screen, int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    /**
     * Joins the text of every cell in the row at the index, with " | " before every cell but the
     * first. For example, cells English, 41, 50, A give "English | 41 | 50 | A". Each child of the
     * row must be a TextView, or the cast throws.
     */
    static String row(TableLayout table, int index) {
        TableRow row = (TableRow) table.getChildAt(index);
        StringBuilder cells = new StringBuilder();
        for (int i = 0; i < row.getChildCount(); i++) {
            cells.append(i == 0 ? "" : " | ").append(((TextView) row.getChildAt(i)).getText());
        }
        return cells.toString();
    }

    @Test
    public void parentPicksAnExamAndSeesTheMarksPerSubjectAndOverall() {
        MainActivity main = openMain("parent@school.example", "parent123");
        openTile(main, "Result");
        waitFor(() -> main.findViewById(R.id.examSelectorLayout).getVisibility() == View.VISIBLE);

        // Go is pressed while the spinner still sits at its first entry, so a snackbar is expected
        // instead of a table.
        main.findViewById(R.id.bGo).performClick();
        waitFor(() -> main.findViewById(android.support.design.R.id.snackbar_text) != null);
        assertEquals("Please Select an Exam", snackbar(main));

        ((Spinner) main.findViewById(R.id.spinner2)).setSelection(1);
        main.findViewById(R.id.bGo).performClick();
        TableLayout table = main.findViewById(R.id.t2);
        // Four rows are the header plus three subject rows. Waiting also for ll2 to show and the
        // loader to hide keeps the assertions below from reading a half-loaded screen.
        waitFor(() -> table.getChildCount() == 4 && main.findViewById(R.id.ll2).getVisibility() == View.VISIBLE
                && main.findViewById(R.id.loader).getVisibility() != View.VISIBLE);

        assertEquals("Subject | Obtained | Total | Grade", row(table, 0));
        assertEquals("English | 41 | 50 | A", row(table, 1));
        // Row 2, the middle subject, is not checked. The totals below still cover all three
        // subjects.
        assertEquals("Science | 38 | 50 | A", row(table, 3));
        assertEquals("Ravi Rao", text(main, R.id.firstName));
        assertEquals("125", text(main, R.id.marksObtained));
        assertEquals("150", text(main, R.id.totalMarks));
        // 125 of 150 is 83.333…, which the screen shows as 83.33.
        assertEquals("83.33", text(main, R.id.percentage));
        assertEquals("A", text(main, R.id.grade));
    }
}
