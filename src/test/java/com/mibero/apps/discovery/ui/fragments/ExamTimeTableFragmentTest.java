/*
 * A Robolectric test opens the exam timetable as a teacher, picks the third exam in the spinner,
 * and checks the table of papers it shows. Rows are read with ResultFragmentTest's row helper,
 * which joins a row's cells with " | ".
 */
package com.mibero.apps.discovery.ui.fragments;

import static com.mibero.apps.discovery.ui.fragments.ResultFragmentTest.row;
import static org.junit.Assert.assertEquals;

import android.view.View;
import android.widget.Spinner;
import android.widget.TableLayout;

import com.mibero.apps.discovery.PortalTest;
import com.mibero.apps.discovery.R;
import com.mibero.apps.discovery.ui.activity.MainActivity;

import org.junit.Test;

public class ExamTimeTableFragmentTest extends PortalTest {

    @Test
    public void pickedExamShowsItsPapersInATable() {
        MainActivity main = openMain("teacher@school.example", "teacher123");
        openTile(main, "Exam Timetable");
        // The exam selector becomes visible only after the exam list has loaded.
        waitFor(() -> main.findViewById(R.id.examSelectorLayout).getVisibility() == View.VISIBLE);

        Spinner exams = main.findViewById(R.id.spinner2);
        // The spinner has three entries, and position 2 is the one whose papers are checked.
        assertEquals(3, exams.getCount());
        exams.setSelection(2);
        main.findViewById(R.id.bGo).performClick();
        TableLayout table = main.findViewById(R.id.t2);
        // Pressing Go loads the papers asynchronously; the table's container ll2 turns visible
        // when they are in.
        waitFor(() -> main.findViewById(R.id.ll2).getVisibility() == View.VISIBLE);

        // The four rows are a header row and then three papers; rows 1 and 3 are the first and
        // last paper.
        assertEquals(4, table.getChildCount());
        assertEquals("Date | Subject | Total marks | Topics", row(table, 0));
        assertEquals("2024-09-23 | Term 1-English | 100 | Units 1-4", row(table, 1));
        assertEquals("2024-09-27 | Term 1-Science | 100 | Units 1-3", row(table, 3));
    }
}
