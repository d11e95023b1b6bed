/*
 * Drives a quiz screen: loadQuiz fetches a question with the player's correct and wrong counts,
 * submitAnswer posts a chosen option and gets back the verdict plus the next question, and each
 * question is handed to the view as a CategoryItem. startCountdown runs a CountDownTimer whose
 * finish calls showGameOver, which clears quizActive; finishQuiz ends the round early the same
 * way. Two dialogs fetch and list winners and top quizzers. Asset sounds play when the sound
 * preference is on, and wrong answers are counted against a remote-config limit.
 */
package com.selletec.flexicash.ViewModel.mainactivity.quiz;

import android.content.DialogInterface;
import android.content.res.AssetFileDescriptor;
import android.media.MediaPlayer;
import android.os.CountDownTimer;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.AppCompatImageView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.selletec.flexicash.R;
import com.selletec.flexicash.ViewModel.contracts.ResultView;
import com.selletec.flexicash.ViewModel.requests.ArrayRequest;
import com.selletec.flexicash.ViewModel.requests.FormRequest;
import com.selletec.flexicash.ViewModel.requests.ObjectRequest;
import com.selletec.flexicash.ViewModel.mainactivity.category.CategoryItem;
import com.selletec.flexicash.ViewModel.mainactivity.category.LeaderboardEntry;
import com.selletec.flexicash.ViewModel.mainactivity.category.WinnerEntry;
import com.selletec.flexicash.ViewModel.mainactivity.navigation.MainContract;
import com.selletec.flexicash.ViewModel.mainactivity.presenter.MainPresenter;
import com.selletec.flexicash.helper.AppPreferences;

import java.util.ArrayList;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class QuizPresenter {
    private MainContract.MainView view;
    private MainPresenter mainController;
    private AppPreferences helper;
    /**
     * fetchRetries and submitRetries count server-error retries for loading and submitting
     * separately, and each is reset to 0 on that request's success. With maxRetries 2, a request
     * is retried up to three times. secondsLeft holds the whole seconds shown on the latest timer
     * tick.
     */
    private int fetchRetries, submitRetries, maxRetries = 2, secondsLeft;
    private CountDownTimer countDownTimer;
    private MediaPlayer mediaPlayer;
    /**
     * submitParams, selectedAnswer and quizType keep the arguments of the last call so that
     * reloadQuiz and resubmitAnswer can repeat it without the caller passing them again.
     */
    private Map<String, String> submitParams;
    private String selectedAnswer, quizType;

    /**
     * Set true when a question or verdict arrives, and false only in showGameOver. Callers outside
     * the class can read it to tell whether a round is running.
     */
    public boolean quizActive = false;
    /**
     * Raised by one on each answer the server marks wrong, read by isWrongAnswerLimitReached, and
     * set back to 0 only by resetWrongAnswerCount.
     */
    private int wrongAnswerCount = 0;

    public QuizPresenter(MainContract.MainView mainView, AppPreferences helper, MainPresenter mainController) {
        this.view = mainView;
        this.helper = helper;
        this.mainController = mainController;
    }

    /**
     * Builds the custom header shared by the winner and leaderboard dialogs, with the given text
     * and image resource.
     */
    private View createDialogTitle(LayoutInflater inflater, String title, int titleimg) {
        View titleview = inflater.inflate(R.layout.dlgtitle, null);
        ((TextView) titleview.findViewById(R.id.title)).setText(title);
        ((AppCompatImageView) titleview.findViewById(R.id.titleimg)).setImageResource(titleimg);
        return titleview;
    }

    /**
     * Used by the leaderboard's Close button; dismissWinnerDialog does the same for the winner
     * list.
     */
    private static void dismissDialog(DialogInterface di, int i) {
        di.dismiss();
    }

    private static void dismissWinnerDialog(DialogInterface di, int i) {
        di.dismiss();
    }

    /**
     * Repeats loadQuiz with the type from the last loadQuiz or submitAnswer call, so one of those
     * must have run first.
     */
    public void reloadQuiz() {
        loadQuiz(quizType);
    }

    /**
     * Any running timer is cancelled first, so only the newest countdown can reach onFinish and
     * end the game.
     */
    public void startCountdown(int time) {
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
        // The total is time + 1 seconds, ticking once a second. For example, time 30 gives 31000
        // ms, and a tick at 30999 ms left shows 30 after integer division.
        countDownTimer = new CountDownTimer((time + 1) * 1000, 1000) {
            @Override
            public void onTick(long millisUntilFinished) {
                view.showData(millisUntilFinished / 1000);
                secondsLeft = (int) (millisUntilFinished / 1000);
            }

            @Override
            public void onFinish() {
                // On expiry the round ends through the same path finishQuiz uses.
                showGameOver();
            }
        };
        countDownTimer.start();
    }

    /**
     * Shows progress, then requests a question for the given type. Every callback except
     * onNotAcceptable and setLoading hides the progress again.
     */
    public void loadQuiz(String type) {
        quizType = type;
        view.setProgress();
        new ObjectRequest(view.getContext(), new ResultView() {
            @Override
            public void onNoConnection() {
                view.hideProgress();
                view.showDialog("কুইজ লোড", "আপনার ইন্টারনেট কানেকশন চেক করে");
            }

            @Override
            public void onSuccess(Object result) {
                // A success clears the retry count, so a later server error gets the full three
                // retries again.
                fetchRetries = 0;
                view.hideProgress();
                quizActive = true;

                // The cast relies on ObjectRequest delivering a parsed JSONObject. submitAnswer
                // instead receives a String and parses it itself.
                JSONObject obj = (JSONObject) result;
                int score = obj.optInt("quiz_score");
                int negative = obj.optInt("quiz_negative_score");
                view.updateCounts(score, negative);
                JSONObject qobj = obj.optJSONObject("quiz");
                int id = qobj.optInt("id");
                String question = qobj.optString("question");
                JSONArray arr = qobj.optJSONArray("options");
                // The options array is copied in order into the item's list, so the view shows the
                // options in the server's order.
                CategoryItem item = new CategoryItem(id, question, new ArrayList<String>());
                for (int i = 0; i < arr.length(); i++) {
                    String opt = arr.optString(i);
                    item.getItems().add(opt);
                }
                view.openItem(item);
                view.showEmptyState();
            }

            @Override
            public void onNotAcceptable() {
            }

            @Override
            public void setLoading(boolean visibility) {
            }

            @Override
            public void onError(String error) {
                view.hideProgress();
                view.showDialog("কুইজ লোড", "আপনার ইন্টারনেট কানেকশন চেক করে");
            }

            @Override
            public void onAuthFailure() {
                view.hideProgress();
                // An auth failure leaves the quiz state as it was and hands off to the main
                // presenter's logout dialog.
                mainController.showLogoutDialog();
            }

            @Override
            public void onServerError(String error) {
                view.hideProgress();
                // retry a limited number of times before giving up
                if (fetchRetries <= maxRetries) {
                    // Each retry calls loadQuiz again with the same type. Counts 0, 1 and 2 pass
                    // the check, so the fourth server error in a row shows the dialog with an
                    // empty message.
                    fetchRetries++;
                    loadQuiz(type);
                } else {
                    view.showDialog("কুইজ লোড", "");
                }
            }

            @Override
            public void onTimeout() {
                view.hideProgress();
                view.showDialog("কুইজ লোড", "আপনার ইন্টারনেট কানেকশন চেক করে");
            }
        }, type, helper);
    }

    /**
     * Stores the arguments for resubmitAnswer, then posts the answer form. The response carries
     * the verdict, the updated counts and the next question, so no separate loadQuiz is needed
     * between answers.
     */
    public void submitAnswer(String type, Map<String, String> params, String selectedAnswer) {
        this.selectedAnswer = selectedAnswer;
        quizType = type;
        submitParams = params;

        view.setProgress();
        new FormRequest(view.getContext(), new ResultView() {
            @Override
            public void onNoConnection() {
                view.hideProgress();
                view.showAlert("submit", "আপনার ইন্টারনেট কানেকশন চেক করে");
            }

            @Override
            public void onSuccess(Object result) {
                // Unlike loadQuiz, the result here is logged and then parsed from a String. A
                // JSONException is caught below, so a malformed body hides the progress but opens
                // no new question.
                Log.d("quizsubmit", "onRequestComplete: " + result.toString());

                view.hideProgress();

                try {
                    submitRetries = 0;
                    quizActive = true;
                    JSONObject obj = new JSONObject((String) result);
                    boolean answer = obj.optBoolean("answer");
                    int score = obj.optInt("quiz_score");
                    int negative = obj.optInt("quiz_negative_score");
                    // The correct option is read from the response key "corrent". When it is
                    // absent, optString yields an empty string.
                    String correct = obj.optString("corrent");
                    // On a correct answer the counts and the view's data are refreshed. A wrong
                    // answer instead passes the counts to showMessage together with the correct
                    // and chosen options.
                    if (answer) {
                        view.updateCounts(score, negative);
                        view.clearData();
                        mainController.showSuccessNotice("অসাধারন! আপনি সঠিক উত্তর দিয়েছেন");
                    }
                    else {
                        // Only server-judged wrong answers count toward the limit. Errors and
                        // retries leave the counter unchanged.
                        wrongAnswerCount++;
                        view.showMessage(score, negative, correct, selectedAnswer);
                        // Quiz types 1 and 2 choose two notice wordings that quote the chosen
                        // answer next to the correct one. Any other type quotes only the correct
                        // answer.
                        if (helper.getQuizType() == 1)
                            mainController.showInfoNotice("\"" + selectedAnswer + "\" এর বাংলা অর্থ \"" + correct + "\"");
                        else if (helper.getQuizType() == 2)
                            mainController.showInfoNotice("\"" + selectedAnswer + "\" এর ইংরেজী অর্থ \"" + correct + "\"");
                        else
                            mainController.showInfoNotice("উত্তরঃ \"" + correct + "\"");
                    }

                    // The next question is opened whether or not the answer was correct. If the
                    // response has no "quiz" object, qobj is null.
                    JSONObject qobj = obj.optJSONObject("quiz");
                    int id = qobj.optInt("id");
                    String question = qobj.optString("question");
                    JSONArray arr = qobj.optJSONArray("options");
                    CategoryItem item = new CategoryItem(id, question, new ArrayList<String>());
                    for (int i = 0; i < arr.length(); i++) {
                        String opt = arr.optString(i);
                        item.getItems().add(opt);
                    }
                    view.openItem(item);
                } catch (JSONException e) {
                    e.printStackTrace();

                }
            }

            @Override
            public void onNotAcceptable() {
            }

            @Override
            public void setLoading(boolean visibility) {
            }

            @Override
            public void onError(String error) {
                view.hideProgress();
                view.showAlert("submit", "আপনার ইন্টারনেট কানেকশন চেক করে");
            }

            @Override
            public void onAuthFailure() {
                view.hideProgress();
                mainController.showLogoutDialog();
            }

            @Override
            public void onServerError(String error) {
                view.hideProgress();
                // retry a limited number of times before giving up
                if (submitRetries <= maxRetries) {
                    submitRetries++;
                    // The retry reposts the same type, params and answer. Counts 0 to 2 allow
                    // three retries before the alert with an empty message appears.
                    submitAnswer(type, params, selectedAnswer);
                } else {
                    view.showAlert("submit", "");
                }
            }

            @Override
            public void onTimeout() {
                view.hideProgress();
                view.showAlert("submit", "আপনার ইন্টারনেট কানেকশন চেক করে");
            }
        }, type, params, helper);
    }

    /**
     * Repeats the last submitAnswer with its stored arguments. Before any submit, all three are
     * null.
     */
    public void resubmitAnswer() {
        submitAnswer(quizType, submitParams, selectedAnswer);
    }

    /**
     * The dialog is shown at once with its progress bar visible, and the list is filled when the
     * request returns. The winners field is replaced on every call, so the rows never carry
     * entries from an earlier opening.
     */
    public void showWinnerList(String endPoint) {
        winners = new ArrayList<>();
        AlertDialog.Builder builder = new AlertDialog.Builder(view.getActivity());
        LayoutInflater inflater = view.getActivity().getLayoutInflater();
        View convertView = inflater.inflate(R.layout.top_list, null);
        builder.setView(convertView);
        builder.setPositiveButton("Close", (d, i) -> dismissWinnerDialog(d, i));
        View titleview = createDialogTitle(inflater, "Winner List", R.drawable.win_white);
        builder.setCustomTitle(titleview);

        final ProgressBar progress = convertView.findViewById(R.id.progress_view);
        progress.setVisibility(View.VISIBLE);
        ListView toplist = convertView.findViewById(R.id.toplist);

        builder.show();
        new ObjectRequest(view.getContext(), new ResultView() {
            @Override
            public void onNoConnection() {

            }

            @Override
            public void onSuccess(Object result) {
                JSONObject obj = (JSONObject) result;
                String date = obj.optString("date");
                JSONArray arr = obj.optJSONArray("data");
                for (int i = 0; i < arr.length(); i++) {
                    JSONObject jobj = arr.optJSONObject(i);
                    // Every field is read as a string, and reward_type defaults to "Points" when
                    // it is missing.
                    WinnerEntry m = new WinnerEntry(jobj.optString("id"),
                            jobj.optString("user"),
                            jobj.optString("point"),
                            jobj.optString("reward_type", "Points"),
                            jobj.optString("quiz_score"),
                            jobj.optString("quiz_negative_score"),
                            jobj.optString("selected_at"));

                    winners.add(m);
                }

                // The adapter reuses a recycled row when one is given, and inflates winnerlist
                // only when convertView is null.
                ArrayAdapter<WinnerEntry> adapter = new ArrayAdapter<WinnerEntry>(view.getActivity(), R.layout.winnerlist, winners) {

                    private View createItemView(int pos, View view) {
                        if (view == null) {
                            view = inflater.inflate(R.layout.winnerlist, null);
                        }
                        TextView id = (TextView) view.findViewById(R.id.id);
                        TextView datev = (TextView) view.findViewById(R.id.date);
                        TextView user = (TextView) view.findViewById(R.id.user);
                        TextView correct = (TextView) view.findViewById(R.id.correctcount);
                        TextView wrong = (TextView) view.findViewById(R.id.wrongcount);
                        TextView reward = (TextView) view.findViewById(R.id.reward);
                        TextView rewardtype = (TextView) view.findViewById(R.id.rewardtype);

                        // the date is shown only above the first row
                        datev.setVisibility(pos == 0 ? View.VISIBLE : View.GONE);
                        if (pos == 0)
                            datev.setText(date);

                        // The rank shown is the position plus one, so the first entry reads 1. Any
                        // exception while binding leaves the row partly filled and does not reach
                        // the list.
                        try {
                            id.setText((pos + 1) + "");
                            user.setText(getItem(pos).getUser());
                            correct.setText(getItem(pos).getQuizScore());
                            wrong.setText(getItem(pos).getQuizNegativeScore());
                            reward.setText(getItem(pos).getPoint());
                            rewardtype.setText(getItem(pos).getRewardType());

                        } catch (Exception exception) {
                        }
                        return view;
                    }

                    @Override
                    public View getView(int position, View convertView, ViewGroup parent) {
                        return createItemView(position, convertView);
                    }
                };
                toplist.setAdapter(adapter);
            }

            @Override
            public void onNotAcceptable() {
            }

            @Override
            public void setLoading(boolean visibility) {
                // Whatever the flag, the spinner is hidden here. A false flag also shows a notice
                // that the winner list cannot be shown right now.
                progress.setVisibility(View.GONE);
                if (!visibility)
                    mainController.showInfoNotice("এই মুহুর্তে \"winner list\" দেখানো সম্ভব হচ্ছে না");
            }

            @Override
            public void onError(String error) {

            }

            @Override
            public void onAuthFailure() {

            }

            @Override
            public void onServerError(String error) {

            }

            @Override
            public void onTimeout() {

            }
        }, endPoint, helper);
    }

    /**
     * Called by finishQuiz before showGameOver so a pending onFinish cannot end the round a second
     * time.
     */
    public void cancelCountdown() {
        countDownTimer.cancel();
    }
    ArrayList<WinnerEntry> winners;

    /**
     * Mirrors showWinnerList, but uses ArrayRequest, whose result is cast to a top-level JSONArray
     * of players. The rows show rank, name, correct count, wrong count and correct percentage.
     */
    public void showLeaderboard(String endPoint) {
        leaderboard = new ArrayList<>();
        AlertDialog.Builder builder = new AlertDialog.Builder(view.getActivity());
        LayoutInflater inflater = view.getActivity().getLayoutInflater();
        View convertView = inflater.inflate(R.layout.top_list, null);
        builder.setView(convertView);
        builder.setPositiveButton("Close", (d, i) -> dismissDialog(d, i));
        View titleview = createDialogTitle(inflater, "Leaderboard - Top Quizzer", R.drawable.top_members_white);
        builder.setCustomTitle(titleview);

        final ProgressBar progress = convertView.findViewById(R.id.progress_view);
        progress.setVisibility(View.VISIBLE);
        ListView toplist = convertView.findViewById(R.id.toplist);

        builder.show();
        new ArrayRequest(view.getContext(), new ResultView() {
            @Override
            public void onNoConnection() {
            }

            @Override
            public void onSuccess(Object result) {
                JSONArray arr = (JSONArray) result;
                for (int i = 0; i < arr.length(); i++) {
                    JSONObject jobj = arr.optJSONObject(i);
                    LeaderboardEntry m = new LeaderboardEntry(jobj.optString("name"),
                            jobj.optString("quiz_score"),
                            jobj.optString("quiz_negative_score"),
                            jobj.optString("correct_percentage"));
                    leaderboard.add(m);
                }
                ArrayAdapter<LeaderboardEntry> adapter = new ArrayAdapter<LeaderboardEntry>(view.getActivity(), R.layout.leaderboard, leaderboard) {

                    // Tapping a row's percentage image shows a toast with that player's name and
                    // correct percentage.
                    private void showPercentageInfo(int pos, View view) {
                        mainController.showMessageToast(getItem(pos).getName() + " "
                                + getItem(pos).getCorrectPercentage() + " % সঠিক উত্তর দিয়েছেন");
                    }

                    private View createItemView(int pos, View view) {
                        if (view == null) {
                            view = inflater.inflate(R.layout.leaderboard, null);
                        }
                        TextView id = (TextView) view.findViewById(R.id.id);
                        TextView user = (TextView) view.findViewById(R.id.user);
                        TextView correct = (TextView) view.findViewById(R.id.correctcount);
                        TextView wrong = (TextView) view.findViewById(R.id.wrongcount);
                        TextView reward = (TextView) view.findViewById(R.id.reward);

                        AppCompatImageView percentageimg = (AppCompatImageView) view.findViewById(R.id.percentageimg);
                        try {
                            id.setText((pos + 1) + "");
                            user.setText(getItem(pos).getName());
                            correct.setText(getItem(pos).getQuizScore());
                            wrong.setText(getItem(pos).getQuizNegativeScore());
                            reward.setText(getItem(pos).getCorrectPercentage() + "%");
                            // A new listener is set on every bind so that a recycled row reports
                            // the position it now shows. Only a NullPointerException is caught
                            // here, unlike the winner list, which catches any exception.
                            percentageimg.setOnClickListener(v -> showPercentageInfo(pos, v));
                        } catch (NullPointerException exception) {
                        }
                        return view;
                    }

                    @Override
                    public View getView(int position, View convertView, ViewGroup parent) {
                        return createItemView(position, convertView);
                    }
                };
                toplist.setAdapter(adapter);
            }

            @Override
            public void onNotAcceptable() {
            }

            @Override
            public void setLoading(boolean visibility) {
                // Same loading contract as the winner list: the spinner is hidden, and a false
                // flag shows a notice that the top quizzer list cannot be shown.
                progress.setVisibility(View.GONE);
                if (!visibility)
                    mainController.showInfoNotice("এই মুহুর্তে \"Top Quizzer List\" দেখানো সম্ভব হচ্ছে না");
            }

            @Override
            public void onError(String error) {

            }

            @Override
            public void onAuthFailure() {

            }

            @Override
            public void onServerError(String error) {

            }

            @Override
            public void onTimeout() {

            }
        }, endPoint, helper);
    }

    ArrayList<LeaderboardEntry> leaderboard;

    /**
     * Cancelling comes first so the timer's own onFinish does not call showGameOver again after
     * this one.
     */
    public void finishQuiz() {
        cancelCountdown();
        showGameOver();
    }

    /**
     * Nothing happens while the sound preference is off. Otherwise the named asset is played once
     * at full volume.
     */
    public void playSound(String name) {
        if(helper.isQuizSound()) {
            try {
                // The previous player is stopped and released before a new one is created, so
                // sounds never overlap.
                releasePlayer();
                mediaPlayer = new MediaPlayer();
                // The asset is opened as a file descriptor, and the start offset and length pick
                // out just that file's bytes. The descriptor is closed once the data source is
                // set.
                AssetFileDescriptor descriptor = view.getContext().getAssets().openFd(name);
                mediaPlayer.setDataSource(descriptor.getFileDescriptor(), descriptor.getStartOffset(), descriptor.getLength());
                descriptor.close();
                // prepare runs synchronously, so start can follow right away. Any failure in these
                // steps is logged and no sound plays.
                mediaPlayer.prepare();
                mediaPlayer.setVolume(1f, 1f);
                mediaPlayer.setLooping(false);
                mediaPlayer.start();
            } catch (Exception e) {
                Log.e("playsound", "playsound: " + e.getMessage());
                e.printStackTrace();
            }
        }
    }

    /**
     * Besides clearing quizActive, this sends "Game Over" to the view's showData and asks the view
     * to refresh. Both the timer's finish and finishQuiz end the round this way.
     */
    public void showGameOver() {
        quizActive = false;
        view.showData("Game Over");
        view.refresh();
    }

    public void releasePlayer() {
        if (mediaPlayer != null) {
            mediaPlayer.stop();
            mediaPlayer.release();
        }
    }

    /**
     * The limit comes from the remote-config key "quizinvalidadcount" as a string.
     * Integer.parseInt throws NumberFormatException if that string is not a decimal integer. For
     * example, with a limit of 3, the third wrong answer makes this return true.
     */
    public boolean isWrongAnswerLimitReached() {
        return wrongAnswerCount >= Integer.parseInt(mainController.getRemoteConfig().getString("quizinvalidadcount"));
    }

    /**
     * Sets the counter back to 0, so the wrong-answer limit must be reached again from the start.
     */
    public void resetWrongAnswerCount() {
        wrongAnswerCount = 0;
    }
}
