/*
 * Lays out a TableFixHeaders inside a plain Robolectric activity, with the goals funding adapter
 * holding one account, and then gathers the text of every TextView in the view tree. It checks
 * that each column heading from the string-array resource and the account's name were drawn. It
 * also checks that the table holds exactly two children per heading: one for the header row and
 * one for the single account row.
 */
package com.lanvavel.swp.tablefixheaders;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.google.gson.Gson;
import com.lanvavel.swp.d2caccounts.R;
import com.lanvavel.swp.d2caccounts.goals.GoalsFundingAdapter;
import com.lanvavel.swp.d2caccounts.model.GoalFundingModel;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The table draws the header row (row -1) and the left column (column -1) from the app's own adapter. */
@RunWith(RobolectricTestRunner.class)
public class TableFixHeadersTest {

    @Test
    public void drawsTheHeaderRowAndTheLeftColumnFromItsAdapter() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // Gson sets only accountName and valueAllocatedToGoal from this text; every other field of
        // the model is left as Gson leaves it.
        GoalFundingModel account = new Gson().fromJson("{\"accountName\":\"Joint Brokerage\",\"valueAllocatedToGoal\":1500}",
                GoalFundingModel.class);
        // Created in code with no attribute set, then made the activity's whole content.
        TableFixHeaders table = new TableFixHeaders(activity, null);
        activity.setContentView(table);
        table.setAdapter(new GoalsFundingAdapter(activity, new ArrayList<>(Arrays.asList(account))));
        // Measured and laid out by hand at a fixed 2000 by 800 pixel size, so the number of
        // children checked below comes from this known size.
        table.measure(View.MeasureSpec.makeMeasureSpec(2000, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        table.layout(0, 0, 2000, 800);

        List<String> texts = new ArrayList<>();
        collect(table, texts);
        for (String heading : activity.getResources().getStringArray(R.array.goals_table_column_headings)) {
            // The heading itself is the failure message, so a failed run names the missing
            // heading.
            assertTrue(heading, texts.contains(heading));
        }
        assertTrue(texts.contains("Joint Brokerage"));
        // one heading a column and one cell a column for the account's row, the left column included
        assertEquals(2 * activity.getResources().getStringArray(R.array.goals_table_column_headings).length,
                table.getChildCount());
    }

    /**
     * Depth-first walk. A TextView adds its text and is not descended into, a ViewGroup is walked
     * child by child in index order, and any other view adds nothing.
     */
    private static void collect(View view, List<String> texts) {
        if (view instanceof TextView) {
            texts.add(((TextView) view).getText().toString());
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), texts);
            }
        }
    }
}
