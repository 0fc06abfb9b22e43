/*
 * Robolectric tests that drive the list, edit and search screens through menu items, row buttons,
 * list taps and alert dialogs. Memos are files in the app's files directory, named by their title
 * and stamped with a chosen modification time. Each test writes its files before starting the
 * screen it checks. The helpers click views by their position under a parent, read or answer the
 * latest alert, and follow a tapped row by starting the intent it issued and reading the editor's
 * title and body fields.
 */
package com.android.memocyo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class MemocyoTest {

    /**
     * Fixed base time in milliseconds, so ordering and the shown date are deterministic; T + 60000
     * makes one memo one minute newer.
     */
    private static final long T = 1700000000000L;

    private File file(String title) {
        return new File(RuntimeEnvironment.getApplication().getFilesDir(), title);
    }

    private File memo(String title, String body, long time) throws Exception {
        File f = file(title);
        Files.write(f.toPath(), body.getBytes(StandardCharsets.UTF_8));
        // The modification time is what the list is expected to order by and show as its date.
        f.setLastModified(time);
        return f;
    }

    private String body(String title) throws Exception {
        return new String(Files.readAllBytes(file(title).toPath()), StandardCharsets.UTF_8);
    }

    private <A extends Activity> A start(Class<A> type, Intent intent) {
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    /**
     * Starts the editor without an intent, then fills in the title and body as a user would before
     * choosing a menu item.
     */
    private MemocyoEdit edit(String title, String text) {
        MemocyoEdit edit = start(MemocyoEdit.class, null);
        ((EditText) edit.findViewById(R.id.myFileName)).setText(title);
        ((EditText) edit.findViewById(R.id.myEditText)).setText(text);
        return edit;
    }

    private void menu(Activity activity, int id) {
        // Invokes the activity's menu handling for the item with this id; the tests use 0, 1 and 2
        // on the editor as read, save and delete, and 0 and 1 on search as title and body search.
        shadowOf(activity).clickMenuItem(id);
    }

    private String alert() {
        return shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString();
    }

    private void answer(int which) {
        ShadowAlertDialog.getLatestAlertDialog().getButton(which).performClick();
        // Runs the work the button click posted to the main looper, so the dialog's outcome is
        // visible to the next assertion.
        ShadowLooper.idleMainLooper();
    }

    /** Clicks the index-th button of the row that stands at position row of the screen's root. */
    private void button(View inRoot, int row, int index) {
        // The given view's parent is taken as the screen's root; for example, row 0 of the list's
        // root holds the sort buttons, and row 2 of the body field's root holds the caret buttons.
        ViewGroup root = (ViewGroup) inRoot.getParent();
        ((ViewGroup) root.getChildAt(row)).getChildAt(index).performClick();
    }

    private List<String> titles(ListView list) {
        List<String> titles = new ArrayList<String>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            Object row = list.getAdapter().getItem(i);
            // Rows backed by maps carry the title under "filename"; any other row is shown by its
            // toString.
            titles.add(row instanceof Map ? (String) ((Map<?, ?>) row).get("filename") : row.toString());
        }
        return titles;
    }

    /** Narrows the rows as typing into the focused list does, and waits for the filter. */
    private void filter(ListView list, String text) throws Exception {
        int before = list.getCount();
        list.setFilterText(text);
        // Filtering completes asynchronously, so this polls up to 100 times at 10 ms intervals
        // until the row count changes; if the count never changes, it returns after about a
        // second.
        for (int i = 0; i < 100 && list.getCount() == before; i++) {
            Thread.sleep(10);
            ShadowLooper.idleMainLooper();
        }
    }

    /** Starts the screen that the row's tap asks for and returns its title and body. */
    private String tapped(Activity from, ListView list, int position) {
        // Settles any pending layout or filter results before the click, so the position refers to
        // the rows shown now.
        ShadowLooper.idleMainLooper();
        shadowOf(list).performItemClick(position);
        // Takes the intent the tap issued; it must target the editor, which is then started with
        // it to see what it loads.
        Intent next = shadowOf(from).getNextStartedActivity();
        assertEquals(MemocyoEdit.class.getName(), next.getComponent().getClassName());
        MemocyoEdit edit = start(MemocyoEdit.class, next);
        return ((EditText) edit.findViewById(R.id.myFileName)).getText() + ":"
                + ((EditText) edit.findViewById(R.id.myEditText)).getText();
    }

    @Test
    public void listShowsNewestFirstEqualTimesByTitleAndSortsByTitle() throws Exception {
        // Both a and b share time T while c is one minute newer, so newest-first order with ties
        // broken by title gives c, a, b.
        memo("b", "B", T);
        memo("a", "A", T);
        memo("c", "C", T + 60000);
        MemocyoList activity = start(MemocyoList.class, null);
        ListView list = activity.findViewById(R.id.ListView02);
        assertEquals(List.of("c", "a", "b"), titles(list));
        assertEquals(new SimpleDateFormat("yyyy/MM/dd HH:mm:ss").format(new Date(T + 60000)),
                ((Map<?, ?>) list.getAdapter().getItem(0)).get("createdate"));

        // The second button of the top row sorts by title (a, b, c), and the first button restores
        // time order; each order is then checked by tapping row 0.
        button(list, 0, 1);
        assertEquals(List.of("a", "b", "c"), titles(list));
        assertEquals("a:A", tapped(activity, list, 0));
        button(list, 0, 0);
        assertEquals(List.of("c", "a", "b"), titles(list));
        assertEquals("c:C", tapped(activity, list, 0));

        // Typing "b" into the list narrows it to one row, and tapping that row still opens the
        // matching memo.
        filter(list, "b");
        assertEquals(List.of("b"), titles(list));
        assertEquals("b:B", tapped(activity, list, 0));
    }

    @Test
    public void listWithoutMemosIsEmpty() {
        ListView list = start(MemocyoList.class, null).findViewById(R.id.ListView02);
        assertEquals(0, list.getCount());
    }

    @Test
    public void saveWritesANewTitleAtOnceAndAnEmptyTitleAlerts() throws Exception {
        menu(edit("新規", "本文です"), 1);
        assertEquals("本文です", body("新規"));

        // An empty title alerts instead of writing a file.
        menu(edit("", "本文"), 1);
        assertEquals("タイトルを入力してください。", alert());

        // A title containing '/' names a path under subdirectories that do not exist, so the write
        // fails and an alert appears.
        menu(edit("2026/12/16", "本文"), 1);
        assertEquals("保存に失敗しました。", alert());
        answer(DialogInterface.BUTTON_POSITIVE);
    }

    @Test
    public void readLoadsTheBodyAndAnUnknownTitleAlerts() throws Exception {
        memo("既存", "中身", T);
        MemocyoEdit edit = edit("既存", "");
        menu(edit, 0);
        assertEquals("中身", ((EditText) edit.findViewById(R.id.myEditText)).getText().toString());

        menu(edit("不明", ""), 0);
        assertEquals("指定されたタイトルは存在しません。", alert());
    }

    @Test
    public void overwriteAsksAndDropsTrailingFullWidthSpacesOnlyAfterYes() throws Exception {
        memo("既存", "old", T);
        menu(edit("既存", "new"), 1);
        assertTrue(alert().endsWith("上書きしますか？"));
        // Answering no to the overwrite question leaves the old body untouched.
        answer(DialogInterface.BUTTON_NEGATIVE);
        assertEquals("old", body("既存"));

        // The body ends in two full-width spaces; they are removed only when the overwrite is
        // confirmed.
        menu(edit("既存", "a　　"), 1);
        answer(DialogInterface.BUTTON_POSITIVE);
        assertEquals("a", body("既存"));
    }

    @Test
    public void deleteAsksThenDeletesAndOpensTheList() throws Exception {
        File f = memo("消す", "x", T);
        MemocyoEdit edit = edit("消す", "");
        menu(edit, 2);
        // Declining the delete question keeps the file.
        answer(DialogInterface.BUTTON_NEGATIVE);
        assertTrue(f.exists());

        menu(edit, 2);
        answer(DialogInterface.BUTTON_POSITIVE);
        assertFalse(f.exists());
        assertEquals("削除しました。", ShadowToast.getTextOfLatestToast());
        assertEquals(MemocyoList.class.getName(),
                shadowOf(edit).getNextStartedActivity().getComponent().getClassName());

        // Once the file is gone, a further delete reports the title as unknown.
        menu(edit, 2);
        assertEquals("指定されたタイトルは存在しません。", alert());
    }

    @Test
    public void buttonsMoveTheCaretWithinTheText() {
        MemocyoEdit edit = edit("t", "x".repeat(450));
        EditText text = edit.findViewById(R.id.myEditText);
        // Pairs of a button index and the expected caret position, starting with the caret at 0 in
        // 450 characters. Button 3 moves forward 200 (200, 400) and stops at 450. Button 2 moves
        // back 200 (250, 50) and stops at 0. Button 1 jumps to the end, and button 0 jumps to the
        // start.
        int[] steps = {3, 200, 3, 400, 3, 450, 2, 250, 2, 50, 2, 0, 1, 450, 0, 0};
        for (int i = 0; i < steps.length; i += 2) {
            button(text, 2, steps[i]);
            assertEquals(steps[i + 1], text.getSelectionStart());
        }
    }

    @Test
    public void searchFindsTitlesOrBodiesAndOpensTheMatch() throws Exception {
        memo("買物メモ", "牛乳", T);
        memo("旅行", "切符と牛乳", T);
        memo("日記", "晴れ", T);
        // A directory among the memos; the last search expects only the three files.
        file("フォルダ").mkdir();
        MemocyoSearch search = start(MemocyoSearch.class, null);
        EditText query = search.findViewById(R.id.myFileName);
        ListView list = search.findViewById(R.id.ListView03);

        query.setText("メモ");
        // Item 0 matches titles, so "メモ" finds only 買物メモ even though 牛乳 appears in other bodies.
        menu(search, 0);
        assertEquals(List.of("買物メモ"), titles(list));
        assertEquals("買物メモ:牛乳", tapped(search, list, 0));

        query.setText("切符");
        menu(search, 1);
        assertEquals(List.of("旅行"), titles(list));
        assertEquals("旅行:切符と牛乳", tapped(search, list, 0));

        query.setText("牛乳");
        // Two bodies contain 牛乳 in an order the test does not fix, so the second title is taken
        // from the list, filtered to, and checked to open as row 0.
        menu(search, 1);
        assertEquals(2, list.getCount());
        String other = titles(list).get(1);
        filter(list, other);
        assertEquals(other, tapped(search, list, 0).split(":")[0]);

        // An empty query in a body search returns every memo file; the results are sorted because
        // the list order is not asserted.
        query.setText("");
        menu(search, 1);
        assertEquals(List.of("旅行", "日記", "買物メモ"), titles(list).stream().sorted().toList());
    }
}
