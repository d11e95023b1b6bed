/*
 * Plays the Home tab's quiz in MainActivity: a type button is chosen, the animation view starts a
 * round, and answers are given by matching option text. The checks cover counters, toasts, sounds,
 * the countdown, the leaderboard and winner dialogs, and the error panel with its retry.
 * quietClock() runs before each test and sets up MediaPlayer shadows so that played() can check
 * the newest player against an asset. Time moves only through seconds(). serverBack() restarts the
 * server on the same port with a filtered question file.
 */
package com.selletec.flexicash;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.animation.ValueAnimator;
import android.app.Dialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.res.AssetFileDescriptor;
import android.view.View;
import android.widget.TextView;

import backend.BackendServer;

import com.selletec.flexicash.activity.MainActivity;

import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;
import java.util.stream.Collectors;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

/** The quiz on the Home tab, against the backend stand-in's question file. */
public class QuizTest extends AppTestBase {
    private static final String EMAIL = "quiz@example.com";
    /**
     * The four option views answer() scans.
     */
    private static final int[] OPTIONS = {R.id.option1, R.id.option2, R.id.option3, R.id.option4};
    /**
     * Filled in creation order by the create listener, so the newest player is last.
     */
    private final List<ShadowMediaPlayer> players = new ArrayList<>();

    /** Sounds play from asset offsets; animations end at once (as with animations off on a test phone). */
    @Before
    public void quietClock() {
        // Each file descriptor becomes "asset@" plus its offset, so played() can rebuild the same
        // data source from an asset's start offset.
        DataSource.setFileDescriptorTransform((fd, offset) -> "asset@" + offset);
        // Every source gets a 500 ms duration and no preparation delay.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(500, 0));
        // Records each MediaPlayer shadow as it is created.
        ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(shadow));
    }

    private MainActivity home() {
        signedIn(EMAIL);
        MainActivity main = startMain();
        // Set after startMain(); it makes later animations end at once.
        ValueAnimator.setDurationScale(0f);
        return main;
    }

    private static String text(MainActivity main, int id) {
        return ((TextView) main.findViewById(id)).getText().toString();
    }

    private void tap(MainActivity main, int id) {
        main.findViewById(id).performClick();
        settle();
    }

    private void answer(MainActivity main, String option) {
        // Taps every option whose text matches; when none matches, nothing is tapped and no error
        // is raised.
        for (int id : OPTIONS) if (text(main, id).equals(option)) tap(main, id);
    }

    private static String toast() {
        // Reads the text of the latest toast's custom view.
        return ((TextView) ShadowToast.getLatestToast().getView().findViewById(R.id.text)).getText().toString();
    }

    private void seconds(int s) {
        ShadowLooper.idleMainLooper(s, TimeUnit.SECONDS);
    }

    private static int left(MainActivity main) {
        // Throws NumberFormatException once the countdown shows "Game Over".
        return Integer.parseInt(text(main, R.id.countdown));
    }

    /** Whether the latest sound played is the given asset. */
    private boolean played(String asset) throws Exception {
        // Fails with IndexOutOfBoundsException if no player has been created.
        ShadowMediaPlayer last = players.get(players.size() - 1);
        try (AssetFileDescriptor fd = app.getAssets().openFd(asset)) {
            // Requires both a started player and a data source rebuilt from the asset's offset.
            return last.getState() == ShadowMediaPlayer.State.STARTED
                    && last.getDataSource().equals(DataSource.toDataSource("asset@" + fd.getStartOffset()));
        }
    }

    /** The dialog's texts after a layout pass (its list rows exist only then). */
    private boolean dialogShows(String part) {
        Dialog dialog = latestDialog();
        View root = dialog.getWindow().getDecorView();
        // Measures at exactly 1080 wide and up to 1920 tall, then lays out, so that the list
        // adapter creates its row views; this is repeated on every call.
        root.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.AT_MOST));
        root.layout(0, 0, 1080, root.getMeasuredHeight());
        return showsText(dialog, part);
    }

    @Test
    public void quizRoundLoadsAnswersAndEndsInGameOver() throws Exception {
        MainActivity main = home();
        tap(main, R.id.entobn);
        tap(main, R.id.quizanimation);
        assertEquals("\"Apple\" এর বাংলা অর্থ কি?", text(main, R.id.question));
        assertEquals("আপেল", text(main, R.id.option2));
        assertTrue(main.findViewById(R.id.option1).isEnabled());
        seconds(8);
        assertTrue(left(main) >= 1 && left(main) <= 3);

        // A correct answer raises the count, shows a toast, plays correct.mp3 and moves on to the
        // next question.
        answer(main, "আপেল");
        assertEquals("Correct: 1", text(main, R.id.correctcount));
        assertEquals("অসাধারন! আপনি সঠিক উত্তর দিয়েছেন", toast());
        assertTrue(played("correct.mp3"));
        assertEquals("\"Water\" এর বাংলা অর্থ কি?", text(main, R.id.question));
        seconds(8);
        assertTrue(left(main) >= 2);

        // A wrong answer shows the correct answer in its own layout and plays wrong.m4a.
        answer(main, "আগুন");
        assertTrue(main.findViewById(R.id.wronganslayout).isShown());
        assertEquals("পানি", text(main, R.id.correctanstext));
        assertEquals("Correct: 1", text(main, R.id.correctcount));
        assertEquals("Wrong: 1", text(main, R.id.wrongcount));
        assertEquals("\"Water\" এর বাংলা অর্থ \"পানি\"", toast());
        assertTrue(played("wrong.m4a"));
        assertEquals("\"Book\" এর বাংলা অর্থ কি?", text(main, R.id.question));
        // With no answer for 12 seconds the round ends: options are disabled and the animation
        // view can start a new round.
        seconds(12);
        assertEquals("Game Over", text(main, R.id.countdown));
        assertFalse(main.findViewById(R.id.option1).isEnabled());
        assertTrue(main.findViewById(R.id.quizanimation).isClickable());
    }

    @Test
    public void leaderboardAndWinnersShowTheServersLists() {
        MainActivity main = home();
        tap(main, R.id.mcq);
        tap(main, R.id.quizanimation);
        // Three answers in the mcq round give the server results to rank.
        answer(main, "Dhaka");
        answer(main, "7");
        answer(main, "Venus");

        tap(main, R.id.topquizzer);
        assertTrue(dialogShows("Leaderboard - Top Quizzer"));
        assertTrue(dialogShows("Test User") && dialogShows("67%"));
        // Tapping the percentage image repeats the figure as a toast.
        latestDialog().findViewById(R.id.percentageimg).performClick();
        assertEquals("Test User 67 % সঠিক উত্তর দিয়েছেন", toast());
        latestDialog().dismiss();

        tap(main, R.id.winner);
        assertTrue(dialogShows("Winner List"));
        // The winner list shows date, name and 500.
        assertTrue(dialogShows(LocalDate.now().toString()) && dialogShows("Test User") && dialogShows("500"));
        assertTrue(dialogShows("Points"));
    }

    @Test
    public void soundToggleIsRememberedAndCopyAndTypeSwitchWork() {
        MainActivity main = home();
        assertTrue(main.findViewById(R.id.soundon).isShown());
        tap(main, R.id.soundon);
        assertTrue(main.findViewById(R.id.soundoff).isShown());
        assertFalse(main.findViewById(R.id.soundon).isShown());

        ClipboardManager clipboard = (ClipboardManager) app.getSystemService(Context.CLIPBOARD_SERVICE);
        tap(main, R.id.copyuniquekey);
        // The copied unique key is the server's stored hash.
        assertEquals(server.user(EMAIL).get("hash"), clipboard.getPrimaryClip().getItemAt(0).getText().toString());
        assertEquals("Unique key copied", toast());
        tap(main, R.id.copyversion);
        assertEquals("1.0", clipboard.getPrimaryClip().getItemAt(0).getText().toString());
        assertEquals("Version copied", toast());

        // A new MainActivity still shows sound off, so the setting outlives the activity.
        main = startMain();
        assertTrue(main.findViewById(R.id.soundoff).isShown());
        tap(main, R.id.bntoen);
        tap(main, R.id.quizanimation);
        assertEquals("\"পাখি\" এর ইংরেজী অর্থ কি?", text(main, R.id.question));
        answer(main, "Bird");
        assertEquals("Correct: 1", text(main, R.id.correctcount));
        // No MediaPlayer was created in this test, because sound was turned off.
        assertTrue(players.isEmpty());
        // Switching type during a round ends it.
        tap(main, R.id.mcq);
        assertEquals("Game Over", text(main, R.id.countdown));
        assertFalse(main.findViewById(R.id.option1).isEnabled());
    }

    /** The backend comes back on the same port, with no Bengali-to-English questions in its file. */
    private void serverBack(int port) throws Exception {
        Path file = Files.createTempFile("quiz", ".tsv");
        file.toFile().deleteOnExit();
        // Keeps every line of the stock question file except those starting with "bn-en".
        Files.write(file, Files.readAllLines(Paths.get("stubs/server/backend/quiz.tsv")).stream()
                .filter(line -> !line.startsWith("bn-en")).collect(Collectors.toList()));
        // The property is set only around start(), so later servers read the default file.
        System.setProperty("flexicash.quiz", file.toString());
        server = BackendServer.start(port);
        System.clearProperty("flexicash.quiz");
        // Signs in again with the new server instance.
        signedIn(EMAIL);
    }

    private boolean errorPanelShows(MainActivity main, String details, String button) {
        return main.findViewById(R.id.errorload).isShown() && text(main, R.id.errordetails).equals(details)
                && text(main, R.id.quizretry).equals(button);
    }

    @Test
    public void failuresShowTheErrorPanelWhoseButtonRetriesAndA401LogsOut() throws Exception {
        MainActivity main = home();
        int port = server.port();
        server.stop();
        tap(main, R.id.entobn);
        tap(main, R.id.quizanimation);
        // With the server stopped, starting a round shows the load error with a "Load again"
        // button.
        assertTrue(errorPanelShows(main, "কুইজ লোড\nআপনার ইন্টারনেট কানেকশন চেক করে", "Load again"));
        serverBack(port);
        // The retry button reloads and the first question appears.
        tap(main, R.id.quizretry);
        assertFalse(main.findViewById(R.id.errorload).isShown());
        assertEquals("\"Apple\" এর বাংলা অর্থ কি?", text(main, R.id.question));

        server.stop();
        answer(main, "আপেল");
        // A failed answer shows the submit error, whose button resends the answer.
        assertTrue(errorPanelShows(main, "submit\nআপনার ইন্টারনেট কানেকশন চেক করে", "Submit again"));
        serverBack(port);
        tap(main, R.id.quizretry);
        assertEquals("Correct: 1", text(main, R.id.correctcount));
        assertEquals("\"Water\" এর বাংলা অর্থ কি?", text(main, R.id.question));

        tap(main, R.id.bntoen);
        tap(main, R.id.quizanimation);
        // The restarted server has no Bengali-to-English questions, so this round fails with a
        // different message from the connection error.
        assertTrue(errorPanelShows(main, "কুইজ লোড\n", "Load again"));

        server.setStatus(EMAIL, "joined");
        // With the session refused, the retry leads to the session-ended dialog.
        tap(main, R.id.quizretry);
        assertTrue(showsText(latestDialog(), "Your session has ended. Please log in again."));
    }
}
