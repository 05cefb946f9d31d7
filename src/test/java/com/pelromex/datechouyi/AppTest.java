/*
 * Robolectric tests drive MainActivity and HistoryActivity through their views. The helpers set a
 * date on the picker, click buttons by id and read TextView text back. A draw maps a date to one
 * of the 64 entries in the chouyi string array. Saving appends a dated line to history.txt in the
 * app's files directory, and the history screen shows, clears or reports on that file. Tests check
 * outcomes through view text, the latest toast, the file's bytes and the intents an activity
 * starts.
 */
package com.pelromex.datechouyi;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.DatePicker;
import android.widget.TextView;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class AppTest {
  /**
   * The path is built on each call from the application's files directory, so tests can pre-seed,
   * block or inspect the file the activities use.
   */
  private static File history() {
    return new File(RuntimeEnvironment.getApplication().getFilesDir(), "history.txt");
  }

  private static String text(Activity activity, int id) {
    return ((TextView) activity.findViewById(id)).getText().toString();
  }

  private static void click(Activity activity, int id) {
    activity.findViewById(id).performClick();
  }

  /**
   * The month is zero-based, as DatePicker takes it, so (2024, 1, 10) is saved as 2024年2月10日 in
   * history. The method returns the result text shown after the click.
   */
  private static String draw(MainActivity main, int year, int month, int day) {
    ((DatePicker) main.findViewById(R.id.selectDatePicker)).updateDate(year, month, day);
    click(main, R.id.doButton);
    return text(main, R.id.resultTextView);
  }

  @Test
  public void launcherStartsMainActivity() {
    Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
        .getLaunchIntentForPackage("com.pelromex.datechouyi");
    Activity main = Robolectric.buildActivity(MainActivity.class, launch).setup().get();
    assertEquals(MainActivity.class.getName(), launch.getComponent().getClassName());
    assertEquals("", text(main, R.id.resultTextView));
    View result = main.findViewById(R.id.resultTextView);
    // After setup the result view's bottom edge must lie within its parent's height.
    assertTrue(result.getBottom() <= ((View) result.getParent()).getHeight());
  }

  @Test
  public void sameDateDrawsSameEntry() {
    MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
    String[] chouyi = main.getResources().getStringArray(R.array.chouyi);
    assertEquals(64, chouyi.length);
    String first = draw(main, 2024, 1, 10);
    assertTrue(Arrays.asList(chouyi).contains(first));
    // Drawing a different date in between shows that the entry depends on the date and not on the
    // previous draw.
    draw(main, 1999, 11, 31);
    assertEquals(first, draw(main, 2024, 1, 10));
  }

  @Test
  public void saveAppendsOnceAndHistoryShowsIt() throws Exception {
    MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
    String entry = draw(main, 2024, 1, 10);
    click(main, R.id.saveResultButton);
    assertEquals("卦辭已經存入記錄檔", ShadowToast.getTextOfLatestToast());
    String second = draw(main, 2025, 0, 1);
    click(main, R.id.saveResultButton);
    // Each line uses the one-based month and ends in a newline; for example, (2025, 0, 1) becomes
    // 2025年1月1日.
    String lines = "2024年2月10日----" + entry + "\n2025年1月1日----" + second + "\n";
    assertEquals(lines, new String(Files.readAllBytes(history().toPath()), StandardCharsets.UTF_8));

    click(main, R.id.historyButton);
    Intent started = shadowOf(main).getNextStartedActivity();
    assertEquals(HistoryActivity.class.getName(), started.getComponent().getClassName());
    // Robolectric only records the started intent, so it is replayed into a new HistoryActivity to
    // check the displayed text.
    Activity shown = Robolectric.buildActivity(HistoryActivity.class, started).setup().get();
    assertEquals(lines, text(shown, R.id.historyTextView));
  }

  @Test
  public void saveRefusesWithoutNewDraw() {
    MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
    click(main, R.id.saveResultButton);
    assertEquals("這個卦已經存過了！或是您還沒卜卦！", ShadowToast.getTextOfLatestToast());
    assertFalse(history().exists());
    // A directory at the file's path makes the append fail, so the save must not show the success
    // toast.
    assertTrue(history().mkdir());
    draw(main, 2024, 1, 10);
    click(main, R.id.saveResultButton);
    assertNotEquals("卦辭已經存入記錄檔", ShadowToast.getTextOfLatestToast());
    // Once the directory is gone, saving the same draw succeeds, which shows that the failed write
    // did not mark the draw as saved. The next click is refused and leaves the file length
    // unchanged.
    assertTrue(history().delete());
    click(main, R.id.saveResultButton);
    assertEquals("卦辭已經存入記錄檔", ShadowToast.getTextOfLatestToast());
    long saved = history().length();
    click(main, R.id.saveResultButton);
    assertEquals("這個卦已經存過了！或是您還沒卜卦！", ShadowToast.getTextOfLatestToast());
    assertEquals(saved, history().length());
  }

  @Test
  public void clearEmptiesHistoryAndReturnStartsMain() throws Exception {
    // The file is written before the activity is built because the history text is loaded during
    // setup.
    Files.write(history().toPath(), "2024年2月10日----乾\n".getBytes(StandardCharsets.UTF_8));
    HistoryActivity shown = Robolectric.buildActivity(HistoryActivity.class).setup().get();
    assertEquals("2024年2月10日----乾\n", text(shown, R.id.historyTextView));
    click(shown, R.id.clearHistoryButton);
    assertEquals(0, history().length());
    assertEquals("", text(shown, R.id.historyTextView));
    click(shown, R.id.returnButton);
    assertEquals(MainActivity.class.getName(),
        shadowOf(shown).getNextStartedActivity().getComponent().getClassName());
  }

  @Test
  public void historyWithoutFileTellsSo() {
    HistoryActivity shown = Robolectric.buildActivity(HistoryActivity.class).setup().get();
    assertEquals("還沒有儲存卦辭", ShadowToast.getTextOfLatestToast());
    // Clearing when no file exists gives a different toast and must not create the file.
    click(shown, R.id.clearHistoryButton);
    assertEquals("紀錄還沒有建立", ShadowToast.getTextOfLatestToast());
    assertFalse(history().exists());
  }
}
