/*
 * Robolectric tests, run through AppTest's helpers, that put CategoriesAdapter and BranchesAdapter
 * behind the ListView of a CategoriesAndBranchesListActivity and check the rows they build, the
 * letter index and what a row click does. Each test opens the list with openList, starts the data
 * set with loadInitialData and then polls with idleUntil, because the rows appear only after the
 * requests are answered. Only after that does it read rows through name.
 */
package com.miterix.turismo.adapters;

import static org.junit.Assert.assertArrayEquals;
import static com.miterix.turismo.datasets.DataSetsTest.category;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.widget.ListView;
import android.widget.TextView;

import com.miterix.turismo.AppTest;
import com.miterix.turismo.R;
import com.miterix.turismo.activities.CategoriesAndBranchesListActivity;
import com.miterix.turismo.activities.EventActivity;
import com.miterix.turismo.datasets.BranchesByCategoryDataSet;
import com.miterix.turismo.datasets.CategoriesDataSet;

import org.junit.Test;

public class AdaptersTest extends AppTest {

    /**
     * Builds row i afresh, with null as the view to reuse, and reads the text of its R.id.name
     * view, so a row can be read whether or not it is on screen.
     */
    static String name(ListView rows, int i) {
        return ((TextView) rows.getAdapter().getView(i, null, rows).findViewById(R.id.name)).getText().toString();
    }

    @Test
    public void categoriesAdapterIndexesByFirstLetterAndDrillsDown() throws Exception {
        CategoriesAndBranchesListActivity list = openList(41, "Destacados", 0);
        ListView rows = list.findViewById(R.id.scrollview_container);
        CategoriesDataSet root = new CategoriesDataSet(10, null);
        CategoriesAdapter adapter = new CategoriesAdapter(root, list);
        rows.setAdapter(adapter);
        root.loadInitialData();
        // The count check comes first so that name is never asked for row -1 while the list is
        // empty. Waiting for 13 rows and for the last row's name means the assertions below see
        // filled rows.
        idleUntil(() -> adapter.getCount() > 0 && !name(rows, adapter.getCount() - 1).isEmpty() && adapter.getCount() == 13);
        assertEquals("Qué hacer", name(rows, 0));
        // Sections are the letters in alphabetical order, while rows keep the data set's order:
        // section 0, B, starts at row 10 and section 2, D, starts at row 1.
        assertArrayEquals(new String[]{"B", "C", "D", "F", "H", "M", "P", "Q", "R", "T"}, adapter.getSections());
        assertEquals(10, adapter.getPositionForSection(0));
        assertEquals(1, adapter.getPositionForSection(2));

        // Clicking row 1 opens that category in place. The same adapter drops to 5 rows, the title
        // becomes Dónde and the index is rebuilt from the new rows.
        rows.getAdapter().getView(1, null, rows).performClick();
        idleUntil(() -> adapter.getCount() == 5);
        assertEquals("Dónde", ((TextView) list.findViewById(R.id.category_title)).getText().toString());
        assertEquals("Campings", name(rows, 4));
        assertArrayEquals(new String[]{"B", "C", "H", "R"}, adapter.getSections());

        // A click on the first of the new rows leaves the title unchanged.
        rows.getAdapter().getView(0, null, rows).performClick();
        assertEquals("Dónde", ((TextView) list.findViewById(R.id.category_title)).getText().toString());
    }

    @Test
    public void branchesAdapterShowsBusinessesAndOpensTheEventScreen() throws Exception {
        CategoriesAndBranchesListActivity list = openList(3, "Qué hacer", 4);
        ListView rows = list.findViewById(R.id.scrollview_container);
        BranchesByCategoryDataSet branches = new BranchesByCategoryDataSet(category(41), 10);
        BranchesAdapter adapter = new BranchesAdapter(branches, list);
        rows.setAdapter(adapter);
        branches.loadInitialData();
        // Waits for row 1's name as well as for the 2 rows, so the click below hits a filled row.
        idleUntil(() -> adapter.getCount() == 2 && "Museo Rosa Galisteo".equals(name(rows, 1)));

        rows.getAdapter().getView(1, null, rows).performClick();
        // next gives the activity that the click started. Its description_03 starts with a line
        // break, followed by the web line and the address line.
        EventActivity event = (EventActivity) next(list);
        assertEquals("Museo Rosa Galisteo", ((TextView) event.findViewById(R.id.name)).getText().toString());
        assertEquals("\nWeb: www.museorosagalisteo.example\nDirección: 4 de Enero 1510",
                ((TextView) event.findViewById(R.id.description_03)).getText().toString());
    }

    @Test
    public void aBranchWhoseBusinessHasNotComeOpensNothing() throws Exception {
        // Requests whose path holds /Business/ are dropped, so the branches arrive but their
        // businesses do not.
        dropRequests("/Business/");
        CategoriesAndBranchesListActivity list = openList(41, "Destacados", 0);
        ListView rows = list.findViewById(R.id.scrollview_container);
        BranchesByCategoryDataSet branches = new BranchesByCategoryDataSet(category(41), 10);
        BranchesAdapter adapter = new BranchesAdapter(branches, list);
        branches.loadInitialData();
        // This adapter is never set on rows, so the second check reads the adapter that the
        // activity itself gave the ListView. Both adapters must reach 2 rows.
        idleUntil(() -> adapter.getCount() == 2 && rows.getAdapter().getCount() == 2);

        // Row 0 is clicked through both adapters, and neither click may start an activity.
        rows.getAdapter().getView(0, null, rows).performClick();
        adapter.getView(0, null, rows).performClick();
        assertNull(shadowOf(list).getNextStartedActivity());
    }
}
