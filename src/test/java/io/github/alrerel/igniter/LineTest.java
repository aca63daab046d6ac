/*
 * Checks the line list screen for members and non-members: the order, labels and availability of
 * the server's lines, and choosing a line and feeding it back to the main screen. It also covers
 * the refusal of premium lines and a load failure when the server is down.
 */
package io.github.alrerel.igniter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.widget.TextView;
import astar.client.app.core.account.data.SessionState;
import astar.lib.app.core.module.line.list.LineItem;
import io.github.alrerel.igniter.astar.line.LineListActivity;
import java.util.ArrayList;
import java.util.List;
import org.junit.Test;
import org.robolectric.Robolectric;

public class LineTest extends AppTestBase {
    /**
     * Each row becomes name|label|available|selected, e.g. "Tokyo||1|0" for an unlabeled,
     * available line that is not selected.
     */
    static List<String> rows(LineListActivity list) {
        List<String> rows = new ArrayList<>();
        for (int i = 0; i < listView(list).getAdapter().getCount(); i++) {
            LineItem item = (LineItem) listView(list).getAdapter().getItem(i);
            rows.add(item.name + "|" + item.label + "|" + item.available + "|" + item.selected);
        }
        return rows;
    }

    @Test
    public void memberChoosesPremiumLine() throws Exception {
        // A far validity date makes the account a member.
        logIn("2099-12-31");
        AstarMainActivity main = startMain();
        LineListActivity list = openList(main);
        TextView title = list.getSupportActionBar().getCustomView().findViewById(R.id.display_title);
        assertEquals(app.getString(R.string.line_list), title.getText().toString());
        await(() -> listView(list).getAdapter() != null);
        // Members see the premium lines first.
        assertEquals(List.of("Singapore VIP|Premium|1|0", "New York VIP|Premium|1|0", "Tokyo||1|0", "Frankfurt||1|0"), rows(list));

        shadowOf(listView(list)).performItemClick(1);
        assertTrue(list.isFinishing());
        // Choosing a row stores that line's JSON and finishes the screen. The result is delivered
        // to the main screen by hand below.
        assertEquals("{\"id\":4,\"name\":\"New York VIP\",\"img\":\"line_us.png\",\"l\":2}", prefs().getString("currentLine", ""));
        assertTrue(SessionState.skipLineCheck);
        shadowOf(main).receiveResult(lineRequest.intent, shadowOf(list).getResultCode(), shadowOf(list).getResultIntent());
        assertEquals(" New York VIP >", main.currentLineView.getText().toString());

        LineListActivity again = openList(main);
        await(() -> listView(again).getAdapter() != null);
        // When the list is reopened, the chosen row is marked selected.
        assertEquals("New York VIP|Premium|1|1", rows(again).get(1));
    }

    @Test
    public void nonMemberSeesPremiumLast_refusedAndFailedLoad() throws Exception {
        logIn("0");
        AstarMainActivity main = startMain();
        LineListActivity list = openList(main);
        await(() -> listView(list).getAdapter() != null);
        // Non-members see the premium lines last and unavailable.
        assertEquals(List.of("Tokyo||1|0", "Frankfurt||1|0", "Singapore VIP|Premium|0|0", "New York VIP|Premium|0|0"), rows(list));
        // Row 2 is the first premium line, so a toast refuses it and the screen stays open.
        shadowOf(listView(list)).performItemClick(2);
        assertEquals(app.getString(R.string.no_member), toast());
        assertFalse(list.isFinishing());
        shadowOf(list).clickMenuItem(android.R.id.home);
        assertTrue(list.isFinishing());

        prefs().edit().remove("userData").commit();
        // Without userData the list is ordered as for a non-member.
        LineListActivity noUser = Robolectric.buildActivity(LineListActivity.class).setup().get();
        await(() -> listView(noUser).getAdapter() != null);
        assertEquals(rows(list), rows(noUser));

        server.stop();
        LineListActivity failed = openList(main);
        // With the server stopped the request fails, its error text is toasted, and the list never
        // gets an adapter.
        await(() -> toast().contains("refused"));
        assertNull(listView(failed).getAdapter());
    }
}
