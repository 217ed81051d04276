/*
 * Tests of the data sets, in two groups. PagedDataSet's rule for asking for pages is checked on an
 * anonymous subclass that only records page numbers, and the test feeds it pages by hand through
 * dataWasLoaded. The network-backed sets (combined categories and branches, branches with their
 * businesses, categories and catalog) run on AppTest's helpers. These tests also cover what
 * happens when their requests fail. Callers read rows with getData, which may ask for the next
 * page.
 */
package com.miterix.turismo.datasets;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.miterix.turismo.AppTest;
import com.miterix.turismo.models.CategoriesAndBranchesCombined.CategoriesAndBranchesCombinedType;
import com.miterix.turismo.models.Category;

import org.junit.Test;

import java.util.ArrayList;
import java.util.List;

public class DataSetsTest extends AppTest {

    /**
     * Builds a Category with only its id set. AdaptersTest imports it too, which is why it is
     * public and static.
     */
    public static Category category(int id) {
        Category category = new Category();
        category.setId(id);
        return category;
    }

    @Test
    public void pagedDataSetAsksForTheNextPageOnlyNearTheEndAndEndsOnAShortPage() {
        List<Integer> pages = new ArrayList<>();
        // Page size 10. loadData only records each page index it is asked for, so nothing is
        // fetched.
        PagedDataSet<Integer> set = new PagedDataSet<Integer>(10) {
            @Override
            protected void loadData(int pageIndex, int amountPerPage) {
                pages.add(pageIndex);
            }

            @Override
            public String getName() {
                return "numbers";
            }
        };
        set.loadInitialData();
        set.dataWasLoaded(new Integer[]{0, 1, 2, 3, 4, 5, 6, 7, 8, 9});
        // With 10 rows, reading row 8 does not ask for more, and reading row 9 with false does not
        // either. Only a plain read of row 9, the last row, asks for page 1.
        set.getData(8);
        set.getData(9, false);
        assertEquals(List.of(0), pages);
        set.getData(9);
        // A second read of row 9, while page 1 has still not been delivered, asks for nothing
        // more, so pages stays 0, 1.
        set.getData(9);
        assertEquals(List.of(0, 1), pages);

        // A page of 2 rows, shorter than the page size of 10, marks the set ended. Row 11, now the
        // last row, asks for no page 2, and row 12, past the 12 rows, gives null.
        set.dataWasLoaded(new Integer[]{10, 11});
        assertTrue(set.isEnded());
        set.getData(11);
        assertEquals(List.of(0, 1), pages);
        assertNull(set.getData(12));
    }

    @Test
    public void combinedDataSetListsCategoriesFirstThenBranches() throws Exception {
        CategoriesAndBranchesCombinedDataSet<Object> set = new CategoriesAndBranchesCombinedDataSet<>(10, category(3));
        set.loadInitialData();
        // Category 3 gives 5 entries: row 3 is still a category and row 4 is branch 3001. Indexes
        // past either end give null rather than throwing.
        idleUntil(() -> set.getCount() == 5);
        assertEquals(CategoriesAndBranchesCombinedType.CATEGORY, set.getCombinedData(3).getType());
        assertEquals(CategoriesAndBranchesCombinedType.BRANCH, set.getCombinedData(4).getType());
        assertEquals(3001, set.getCombinedData(4).getId());
        assertNull(set.getCombinedData(5));
        assertNull(set.getCombinedData(-1));
    }

    @Test
    public void branchesShareOneBusinessRequestPerBusiness() throws Exception {
        BranchesByCategoryDataSet set = new BranchesByCategoryDataSet(category(11), 10);
        set.loadInitialData();
        // Waits for row 0's business as well as for the 10 rows. A full page of 10 leaves the set
        // open for more pages.
        idleUntil(() -> set.getCount() == 10 && set.getData(0, false).getBusiness() != null);
        assertFalse(set.isEnded());

        // Reading row 9 asks for the second page, which brings 2 more rows. Row 11's business is
        // the same object as row 0's, so branches of one business share a single Business instance
        // even across pages.
        set.getData(9);
        idleUntil(() -> set.getCount() == 12);
        assertEquals("Hotel Conquistador", set.getData(11, false).getBusiness().getName());
        assertSame(set.getData(0, false).getBusiness(), set.getData(11, false).getBusiness());
    }

    @Test
    public void aFailedRequestEndsTheLoadingAndTellsTheObservers() throws Exception {
        dropRequests("/services/");
        // Each of the three kinds of set is run in turn with every /services/ request dropped.
        List<PagedDataSet<?>> sets = List.of(new CategoriesDataSet(10, category(3)),
                new BranchesByCategoryDataSet(category(3), 10), new CatalogDataSet(410, "Festival de Jazz"));
        for (PagedDataSet<?> set : sets) {
            // A one-slot array lets the anonymous observer count, since a captured local must stay
            // effectively final.
            int[] changes = new int[1];
            set.registerDataSetObserver(new DataSet.Observer() {
                @Override
                public void onDataSetChanged() {
                    changes[0]++;
                }

                @Override
                public void onItemChanged(int index) {
                }
            });
            set.loadInitialData();
            // A failed load still gives an onDataSetChanged. After it, the set is no longer
            // loading and holds nothing.
            idleUntil(() -> changes[0] == 1);
            assertFalse(set.isLoading());
            assertTrue(set.isEmpty());
        }
    }

    @Test
    public void aBusinessThatFailedIsAskedForAgainByTheNextPage() throws Exception {
        dropRequests("/Business/");
        BranchesByCategoryDataSet set = new BranchesByCategoryDataSet(category(11), 10);
        set.loadInitialData();
        idleUntil(() -> set.getCount() == 10);
        drainReplies();
        // Row 0 has loaded, but with its business request dropped it has no business.
        assertNull(set.getData(0, false).getBusiness());

        set.getData(9);
        // Loading page 2 also fills in the business of row 0 from page 1. So a business that
        // failed is asked for again with the next page rather than left empty.
        idleUntil(() -> set.getCount() == 12 && set.getData(0, false).getBusiness() != null);
        assertEquals("Hotel Conquistador", set.getData(11, false).getBusiness().getName());
    }
}
