/*
 * Checks that the news, message, FAQ and emergency lists load from the test server, show their
 * rows and react to taps. Each test starts signed in on the main screen. loaded opens a page while
 * holding the server's lock, registers an observer on the list's adapter, and then checks that
 * rows appear only after the adapter has announced a change. The FAQ and emergency pages are
 * reached through rows of the More page, using openFromMore.
 */
package com.fentetec.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.database.DataSetObserver;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.fentetec.android.model.News;
import com.fentetec.android.view.activity.main.MainActivity;
import com.fentetec.android.view.activity.news.NewsDetailActivity;
import com.fentetec.android.view.fragment.MessageFragment;
import com.fentetec.android.view.fragment.MoreFragment;
import com.fentetec.android.view.fragment.NewsFragment;

import java.util.function.Supplier;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;

public class ListsTest extends AppTestBase {
    /**
     * Set in signInAndStart before each test.
     */
    private MainActivity activity;

    @Before
    public void signInAndStart() throws Exception {
        signIn(0);
        activity = startMain();
    }

    /**
     * open returns the shown page, list is its ListView id, path is the request the page must
     * send, and count is the number of rows expected both in the adapter and among the laid-out
     * children.
     */
    private ListView loaded(Supplier<Fragment> open, int list, String path, int count) throws InterruptedException {
        // The server holds its answers from before the page opens until the list is watched (the
        // looper's clock may pass the page's load delay while it opens); once answered, the list
        // may hold items only when its adapter has been told.
        boolean[] told = {false};
        ListView view;
        synchronized (server) {
            view = open.get().getView().findViewById(list);
            view.getAdapter().registerDataSetObserver(new DataSetObserver() {
                @Override
                public void onChanged() {
                    told[0] = true;
                }
            });
            // This wait runs inside the lock, so the request is known to have arrived before the
            // lock is released and the held answer can be sent.
            waitFor(() -> server.received().contains(path));
        }
        // 300 ms of real time gives the released answer time to reach the list before the check
        // below.
        Thread.sleep(300);
        // Either nothing has loaded yet or the adapter was notified; items present without any
        // notice would mean the data changed behind the ListView.
        assertTrue(view.getAdapter().getCount() == 0 || told[0]);
        // Counting laid-out children as well as adapter items makes sure the rows exist, because
        // callers read them through getChildAt.
        waitFor(() -> view.getAdapter().getCount() == count && view.getChildCount() == count);
        return view;
    }

    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    /**
     * row is the index in the More list; these tests use 1 for FAQ and 2 for emergency.
     */
    private ListView openFromMore(int row, int list, String path, int count) throws InterruptedException {
        MoreFragment more = open(activity, R.id.action_more, MoreFragment.class);
        return loaded(() -> {
            ((ListView) more.getView().findViewById(R.id.lst_more)).performItemClick(null, row, row);
            // Waits until More has been replaced and the new page has a view, because loaded reads
            // that view at once.
            waitFor(() -> !(shown(activity) instanceof MoreFragment) && shown(activity).getView() != null);
            return shown(activity);
        }, list, path, count);
    }

    @Test
    public void newsLoadsAndAnItemOpensItsDetail() throws Exception {
        ListView list = loaded(() -> open(activity, R.id.action_news, NewsFragment.class), R.id.lst_news, "/api/v1/base/news/user", 2);
        assertEquals("New shops on the card", text(list.getChildAt(0), R.id.txt_title));
        assertEquals("01/12/2026", text(list.getChildAt(0), R.id.txt_date));

        // Position 1 is the second news item. The started intent must carry that item as the
        // serializable extra "news".
        list.performItemClick(list.getChildAt(1), 1, 1);
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(NewsDetailActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("Holiday hours", ((News) next.getSerializableExtra("news")).title);
        // The detail screen is built from the fired intent, so it shows exactly what the list
        // passed on.
        Activity detail = Robolectric.buildActivity(NewsDetailActivity.class, next).setup().get();
        assertEquals("Holiday hours", text(detail.getWindow().getDecorView(), R.id.txt_title));
        assertEquals("10/12/2026", text(detail.getWindow().getDecorView(), R.id.txt_date));
        assertEquals("Some shops close early on 24 and 31 December.", text(detail.getWindow().getDecorView(), R.id.txt_body));
    }

    @Test
    public void messagesLoadAndShow() throws Exception {
        ListView list = loaded(() -> open(activity, R.id.action_message, MessageFragment.class), R.id.lst_message, "/api/v1/base/message/user", 2);
        View row = list.getChildAt(1);
        assertEquals("Weekend deal", text(row, R.id.txt_title));
        assertEquals("12/12/2026", text(row, R.id.txt_date));
        assertEquals("Blue Bay Tours has a new deal.", text(row, R.id.txt_content));
    }

    @Test
    public void faqAnswersShowAndHideOnTap() throws Exception {
        ListView list = openFromMore(1, R.id.lst_faq, "/api/v1/base/faq/list", 2);
        assertEquals("How often can I use a deal?", text(list.getChildAt(0), R.id.txt_question));
        // Answers start collapsed.
        assertEquals(View.GONE, list.getChildAt(0).findViewById(R.id.txt_answer).getVisibility());
        list.performItemClick(list.getChildAt(0), 0, 0);
        waitFor(() -> list.getChildAt(0).findViewById(R.id.txt_answer).getVisibility() == View.VISIBLE);
        assertEquals("Each deal once a day.", text(list.getChildAt(0), R.id.txt_answer));
        // A second tap on the same row collapses the answer again, so each tap toggles it.
        list.performItemClick(list.getChildAt(0), 0, 0);
        waitFor(() -> list.getChildAt(0).findViewById(R.id.txt_answer).getVisibility() == View.GONE);
    }

    @Test
    public void emergencyNumbersShowAndOpenTheDialer() throws Exception {
        ListView list = openFromMore(2, R.id.lst_emergency, "/api/v1/base/emergency/list", 2);
        assertEquals("911", text(list.getChildAt(0), R.id.txt_phone));
        // Clicking the row view itself, not performItemClick, is what starts the dial intent;
        // ACTION_DIAL opens the dialer without placing a call.
        list.getChildAt(0).performClick();
        Intent dial = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        assertEquals("tel:911", dial.getDataString());
    }
}
