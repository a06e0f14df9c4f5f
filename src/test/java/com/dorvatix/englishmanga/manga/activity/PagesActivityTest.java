/*
 * Tests the online reader PagesActivity and holds helpers that OfflineTest also uses. mode writes
 * the reading mode into "userData" before a reader is built. drag fakes a swipe, currentPage finds
 * the pager's shown view, and assertOpens and assertNextOpens press an end-of-chapter dialog
 * button and check the reader that starts. read waits until the chapter details and three page
 * URLs have loaded. Bookmarks and read chapters are checked through MangaProvider. The tests cover
 * the three modes, premium routing, failed requests and resuming at a bookmarked page.
 */
package com.dorvatix.englishmanga.manga.activity;

import static com.dorvatix.englishmanga.manga.Catalogue.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;

import com.dorvatix.englishmanga.manga.Catalogue;
import com.dorvatix.englishmanga.manga.R;
import com.dorvatix.englishmanga.manga.custom.CustomViewPagerEndSwipe;
import com.dorvatix.englishmanga.manga.data.MangaProvider;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class PagesActivityTest {

    /**
     * Values are resource strings written with commit, so a reader built right after reads the new
     * mode.
     */
    static void mode(int typeScroll, int direction) {
        android.content.Context app = RuntimeEnvironment.getApplication();
        app.getSharedPreferences("userData", 0).edit().putString("type_scroll", app.getString(typeScroll))
                .putString("direction", app.getString(direction)).commit();
    }

    /** Drags the pager from one x to another, as a finger does. */
    static void drag(CustomViewPagerEndSwipe pager, float fromX, float toX) {
        // Both events share one down time and so form one gesture, with the move 10 ms later. Only
        // onInterceptTouchEvent receives them.
        long now = SystemClock.uptimeMillis();
        pager.onInterceptTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, fromX, 100, 0));
        pager.onInterceptTouchEvent(MotionEvent.obtain(now, now + 10, MotionEvent.ACTION_MOVE, toX, 100, 0));
    }

    /** The page image that the swipe pager shows, once it is loaded; pages are 40 + n wide. */
    static void assertShowsPage(final View page, final int number) throws Exception {
        final ImageView image = page.findViewById(R.id.pages_image);
        waitFor(() -> image.getDrawable() != null && image.getDrawable().getIntrinsicWidth() == 40 + number);
    }

    static View currentPage(CustomViewPagerEndSwipe pager) {
        for (int i = 0; i < pager.getChildCount(); i++) {
            View page = pager.getChildAt(i);
            // Pages must carry their adapter position as a tag under R.id.viewpager. An untagged
            // child would fail on the unboxing cast.
            if ((int) page.getTag(R.id.viewpager) == pager.getCurrentItem()) {
                return page;
            }
        }
        // Reached when no child is tagged with the current item, for instance before layout.
        throw new AssertionError("no current page");
    }

    private static PagesActivity read(String chapter) throws Exception {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), PagesActivity.class)
                .putExtra("ParcelChapter", chapter).putExtra("ParcelBook", "r1");
        final PagesActivity activity = Robolectric.buildActivity(PagesActivity.class, intent).setup().get();
        // The 3 matches the page count the tests give r1c2 with Catalogue.chapter.
        waitFor(() -> activity.detail != null && activity.pageUrls.size() == 3);
        return activity;
    }

    private static void assertBookmark(PagesActivity activity, String page) throws Exception {
        // Looks up the stored bookmark of book r1 for language "en".
        JSONObject bookmark = new MangaProvider().getbookmarkbybook(activity, "en", "r1");
        assertEquals("r1c2", bookmark.getString("chapterid"));
        assertEquals(page, bookmark.getString("pageid"));
    }

    /** At the chapter's end the dialog's Next shows the interstitial, then opens the next chapter. */
    static void assertNextOpens(Activity activity, String chapter) {
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
        // Besides Next, the dialog's NEGATIVE button must be visible.
        assertEquals(View.VISIBLE, dialog.getButton(AlertDialog.BUTTON_NEGATIVE).getVisibility());
        assertOpens(activity, AlertDialog.BUTTON_POSITIVE, chapter);
    }

    /** The end-of-chapter dialog's button opens the chapter in a new reader. */
    static void assertOpens(Activity activity, int button, String chapter) {
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(dialog.isShowing());
        dialog.getButton(button).performClick();
        // Idling runs the work posted by the click before the started intent is read.
        shadowOf(Looper.getMainLooper()).idle();
        Intent next = shadowOf(activity).getNextStartedActivity();
        // The next reader must be the same class as the current one, so the check serves both the
        // online and offline readers.
        assertEquals(activity.getClass().getName(), next.getComponent().getClassName());
        assertEquals(chapter, next.getStringExtra("ParcelChapter"));
        assertTrue(activity.isFinishing());
    }

    @Test
    public void readingOnlineInEachMode() throws Exception {
        // The API lists the newest chapter first, so r1c2's neighbours are r1c1 and r1c3.
        Catalogue.manga("r1", "Reading Manga", "r1c3", "r1c2", "r1c1");
        Catalogue.chapter("r1c2", 3);

        mode(R.string.swipe, R.string.right_to_left);
        PagesActivity activity = read("r1c2");
        // Opening r1c2 records it among the read chapters of r1.
        assertTrue(new MangaProvider().getreadchid(activity, "r1", "en").contains("r1c2"));
        CustomViewPagerEndSwipe pager = activity.findViewById(R.id.viewpager);
        assertEquals(View.VISIBLE, pager.getVisibility());
        assertEquals(3, pager.getAdapter().getCount());
        assertShowsPage(currentPage(pager), 0);
        pager.setCurrentItem(2, false);
        // Right to left, moving to item 2 stores pageid "2".
        assertBookmark(activity, "2");
        assertShowsPage(currentPage(pager), 2);
        drag(pager, 200, 100);
        assertNextOpens(activity, "r1c3");

        mode(R.string.swipe, R.string.left_to_right);
        activity = read("r1c2");
        pager = activity.findViewById(R.id.viewpager);
        assertEquals(2, pager.getCurrentItem());
        assertShowsPage(currentPage(pager), 0);
        pager.setCurrentItem(0, false);
        // Left to right, item 0 shows page 2, yet the bookmark stores "0", the pager position.
        assertBookmark(activity, "0");
        assertShowsPage(currentPage(pager), 2);
        drag(pager, 100, 200);
        assertNextOpens(activity, "r1c3");

        mode(R.string.scroll, R.string.right_to_left);
        activity = read("r1c2");
        final RecyclerView list = activity.findViewById(R.id.recycler_view);
        assertEquals(View.VISIBLE, list.getVisibility());
        assertEquals(3, list.getAdapter().getItemCount());
        list.smoothScrollToPosition(2);
        // Waits until scrolling has stopped and the list cannot scroll further down.
        waitFor(() -> list.getScrollState() == RecyclerView.SCROLL_STATE_IDLE && !list.canScrollVertically(1));
        // In scroll mode the bookmark must equal the first visible position.
        assertBookmark(activity, "" + ((LinearLayoutManager) list.getLayoutManager()).findFirstVisibleItemPosition());
        assertNextOpens(activity, "r1c3");
    }

    /** Opens r1c2 in the mode and goes past its last page. */
    private static PagesActivity readToTheEnd(int typeScroll, int direction) throws Exception {
        mode(typeScroll, direction);
        PagesActivity activity = read("r1c2");
        if (typeScroll == R.string.scroll) {
            final RecyclerView list = activity.findViewById(R.id.recycler_view);
            list.smoothScrollToPosition(2);
            waitFor(() -> list.getScrollState() == RecyclerView.SCROLL_STATE_IDLE && !list.canScrollVertically(1));
        } else {
            CustomViewPagerEndSwipe pager = activity.findViewById(R.id.viewpager);
            boolean rightToLeft = direction == R.string.right_to_left;
            pager.setCurrentItem(rightToLeft ? 2 : 0, false);
            drag(pager, rightToLeft ? 200 : 100, rightToLeft ? 100 : 200);
        }
        return activity;
    }

    @Test
    public void premiumReadersChangeChapterWithoutAnAd() throws Exception {
        Catalogue.manga("r1", "Reading Manga", "r1c3", "r1c2", "r1c1");
        Catalogue.chapter("r1c2", 3);
        android.content.SharedPreferences prefs = RuntimeEnvironment.getApplication().getSharedPreferences("userData", 0);
        prefs.edit().putInt("is_premium", 1).commit();
        // With only is_premium set, NEGATIVE opens r1c1 in both swipe directions, while in scroll
        // mode POSITIVE opens r1c3.
        assertOpens(readToTheEnd(R.string.swipe, R.string.right_to_left), AlertDialog.BUTTON_NEGATIVE, "r1c1");
        assertOpens(readToTheEnd(R.string.swipe, R.string.left_to_right), AlertDialog.BUTTON_NEGATIVE, "r1c1");
        assertOpens(readToTheEnd(R.string.scroll, R.string.right_to_left), AlertDialog.BUTTON_POSITIVE, "r1c3");

        // With package_id also set, the buttons swap: POSITIVE opens r1c3 in swipe mode and
        // NEGATIVE opens r1c1 in scroll mode.
        prefs.edit().putInt("package_id", 1).commit();
        assertOpens(readToTheEnd(R.string.swipe, R.string.right_to_left), AlertDialog.BUTTON_POSITIVE, "r1c3");
        assertOpens(readToTheEnd(R.string.scroll, R.string.right_to_left), AlertDialog.BUTTON_NEGATIVE, "r1c1");
    }

    @Test
    public void failedRequestsAreReported() throws Exception {
        mode(R.string.swipe, R.string.right_to_left);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), PagesActivity.class)
                .putExtra("ParcelChapter", "no-such-chapter").putExtra("ParcelBook", "no-such-manga");
        Robolectric.buildActivity(PagesActivity.class, intent).setup();
        // showedToast matches any toast shown, so both messages are found whatever their order.
        waitFor(() -> ShadowToast.showedToast("Can not bookmark") && ShadowToast.showedToast("Something's Wrong :("));
    }

    @Test
    public void bookmarkResumesAtItsPage() throws Exception {
        Catalogue.manga("r1", "Reading Manga", "r1c3", "r1c2", "r1c1");
        Catalogue.chapter("r1c2", 3);
        mode(R.string.swipe, R.string.right_to_left);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), PagesActivity.class)
                .putExtra("ParcelChapter", "r1c2").putExtra("ParcelBook", "r1").putExtra("fromother", "true")
                .putExtra("pageid", "1");
        final PagesActivity activity = Robolectric.buildActivity(PagesActivity.class, intent).setup().get();
        final CustomViewPagerEndSwipe pager = activity.findViewById(R.id.viewpager);
        // The adapter is only set once the chapter has loaded, so the test waits for it.
        waitFor(() -> pager.getAdapter() != null);
        assertEquals(1, pager.getCurrentItem());
        assertShowsPage(currentPage(pager), 1);
    }
}
