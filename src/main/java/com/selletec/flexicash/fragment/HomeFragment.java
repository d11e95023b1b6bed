/*
 * Runs the quiz panel on the home screen. It binds the layout, hands quiz loading and answer
 * submission to a QuizPresenter built with this fragment as its view, and reacts to the
 * presenter's callbacks with Lottie animations, counters and error panels. The quiz type is kept
 * in AppPreferences: 1 is English to Bengali, 2 is Bengali to English, and any other value is MCQ.
 * That one value decides the question label, the request URL and the answer parameters.
 * Remote-config booleans choose between AdMob and Facebook banners and interstitials, and three
 * shared flags track whether an interstitial is loading, showing or holding the quiz paused.
 * onAttach must run before onCreateView, because view setup reads everything through the attached
 * host.
 */
package com.selletec.flexicash.fragment;

import android.animation.ValueAnimator;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.Resources;
import android.os.Bundle;
import android.support.constraint.ConstraintLayout;
import android.support.v4.app.Fragment;
import android.support.v7.widget.AppCompatImageView;
import android.support.v7.widget.AppCompatRadioButton;
import android.support.v7.widget.CardView;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.airbnb.lottie.LottieAnimationView;
import com.facebook.ads.Ad;
import com.facebook.ads.InterstitialAd;
import com.facebook.ads.InterstitialAdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.selletec.flexicash.R;
import com.selletec.flexicash.ViewModel.contracts.ActivityView;
import com.selletec.flexicash.ViewModel.contracts.ViewContracts;
import com.selletec.flexicash.ViewModel.mainactivity.category.CategoryItem;
import com.selletec.flexicash.ViewModel.mainactivity.navigation.MainContract;
import com.selletec.flexicash.ViewModel.mainactivity.presenter.MainPresenter;
import com.selletec.flexicash.ViewModel.mainactivity.quiz.QuizPresenter;
import com.selletec.flexicash.activity.MainActivity;
import com.selletec.flexicash.helper.AppConstants;
import com.selletec.flexicash.helper.AppPreferences;
import com.selletec.flexicash.helper.Keys;

import java.util.HashMap;
import java.util.Map;

/**
 * The fragment is its own click and checked-change listener, so a single onClick switch dispatches
 * every button by view id. It also implements the view and error contracts that QuizPresenter
 * receives in its constructor.
 */
public class HomeFragment extends Fragment implements View.OnClickListener, CompoundButton.OnCheckedChangeListener, ViewContracts.ErrorCallbacks, MainContract.MainView {

    CardView quizTypeCard;

    RadioGroup quizTypeGroup;

    RadioButton bnToEnButton;

    RadioButton enToBnButton;

    RadioButton mcqButton;

    AppCompatImageView topQuizzerButton;

    AppCompatImageView winnerButton;

    AppCompatImageView quizInfoButton;

    TextView countdownText;

    LottieAnimationView clockAnimation;

    private LottieAnimationView quizAnimation;

    AppCompatImageView soundOnButton;

    AppCompatImageView soundOffButton;

    ConstraintLayout errorLayout;

    TextView errorDetailsText;

    Button retryButton;

    private View rootView;

    TextView questionText;

    RadioGroup quizGroup;

    AppCompatRadioButton option1Button;

    AppCompatRadioButton option2Button;

    AppCompatRadioButton option3Button;

    AppCompatRadioButton option4Button;

    LinearLayout wrongAnswerLayout;

    TextView correctAnswerText;

    TextView correctCountText;

    TextView wrongCountText;

    TextView wrongAnswerText;

    TextView uniqueKeyText;

    ImageView copyKeyButton;

    WebView noticeWebView;

    ImageView copyVersionButton;

    TextView versionText;

    ScrollView homeScroll;

    /**
     * Built in createAdMobInterstitial and re-requested after every close, so the next one can be
     * loaded before it is needed.
     */
    com.google.android.gms.ads.InterstitialAd adMobInterstitial;
    /**
     * Created without loading; every load request goes through showFacebookInterstitial, which
     * guards against duplicate requests.
     */
    private InterstitialAd facebookInterstitial;
    com.facebook.ads.AdView facebookBannerView;
    /**
     * Set by openItem and read by submitAnswer, so a question must have been opened before an
     * answer can be sent.
     */
    CategoryItem currentQuiz;
    /**
     * Kept in a field so hideProgress can cancel the endlessly repeating loading sweep.
     */
    private ValueAnimator progressAnim;
    /**
     * adShowing is true from display to dismissal of the Facebook interstitial. adReady is false
     * while a Facebook load is pending. waitingForAd is true while an interstitial shown at the
     * wrong-answer limit is open, so its close callback knows to resume the quiz.
     */
    private boolean adShowing = false, adReady = true, waitingForAd = false;
    /**
     * Host activity cast in onAttach and cleared in onDetach. The config store, the preferences
     * and getActivity all come through it.
     */
    ActivityView tipsListener;
    MainPresenter configStore;
    AppPreferences prefs;
    QuizPresenter quizPresenter;
    Resources resources;

    /**
     * Reloads the notice. A non-empty pending tip wins over the remote "mainnotice" HTML, and the
     * style prefix caps image width at 75% and iframe width at 100%.
     */
    @Override
    public void onErrorShown() {
        if(MainActivity.pendingTip != null && !MainActivity.pendingTip.isEmpty()) {
            noticeWebView.loadDataWithBaseURL(null, "<style>img{display: inline;height: auto;max-width: 75%;}iframe{display: inline;height: auto;max-width: 100%;}</style>" + MainActivity.pendingTip, "text/html; charset=utf-8", "UTF-8", null);
        }else{
            noticeWebView.loadDataWithBaseURL(null, "<style>img{display: inline;height: auto;max-width: 75%;}iframe{display: inline;height: auto;max-width: 100%;}</style>" + configStore.getRemoteConfig().getString("mainnotice"), "text/html; charset=utf-8", "UTF-8", null);
        }
        // Text is drawn at 90% of normal size.
        noticeWebView.getSettings().setTextZoom(90);
    }

    /**
     * Loading state: the dots animation at 100 dp, driven by a 1.5 s animator, with the answer
     * options locked so nothing can be submitted while a question loads.
     */
    @Override
    public void setProgress() {
        quizAnimation.setAnimation("dots.json");
        wrongAnswerLayout.setVisibility(View.GONE);
        ViewGroup.LayoutParams lp = quizAnimation.getLayoutParams();
        lp.height = dpToPx(100);
        lp.width = dpToPx(100);
        quizAnimation.setLayoutParams(lp);
        quizAnimation.setVisibility(View.VISIBLE);
        // The ValueAnimator sets the Lottie frame by hand, from progress 0 to 1, instead of
        // letting the view play itself.
        progressAnim = ValueAnimator.ofFloat(0f, 1f).setDuration(1500);
        progressAnim.addUpdateListener(animation -> onQuizLoopUpdate(animation));
        progressAnim.start();
        disableOptions();
        wrongAnswerLayout.setVisibility(View.GONE);
    }

    @Override
    public void hideProgress() {
        quizAnimation.setVisibility(View.GONE);
        // The loading sweep repeats forever, so it ends with the view it drives.
        if (progressAnim != null) {
            progressAnim.cancel();
        }
    }

    /**
     * Resumes answering by starting the timer and unlocking the options. It runs after the success
     * and wrong-answer animations finish and after an interstitial at the wrong-answer limit
     * closes.
     */
    @Override
    public void showEmptyState() {
        startCountdown();
        enableOptions();
    }

    /**
     * Setup order matters: resources must be set before bindViews, since bindViews reads a string
     * resource. The host listener from onAttach must exist before the config store, preferences
     * and presenter are fetched.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.home, container, false);
        resources = getResources();

        bindViews(rootView);

        uniqueKeyText = (TextView) rootView.findViewById(R.id.uniquekey);
        wrongAnswerText = (TextView) rootView.findViewById(R.id.wrongansq);
        // onErrorDismissed writes into uniqueKeyText, which is bound just above, so this call
        // cannot move any earlier.
        onErrorDismissed();
        noticeWebView = (WebView) rootView.findViewById(R.id.noticeregistered);
        copyKeyButton = (ImageView) rootView.findViewById(R.id.copyuniquekey);
        copyVersionButton = (ImageView) rootView.findViewById(R.id.copyversion);
        versionText = (TextView) rootView.findViewById(R.id.version);
        errorLayout = (ConstraintLayout) rootView.findViewById(R.id.errorload);
        retryButton = (Button) rootView.findViewById(R.id.quizretry);

        quizAnimation = (LottieAnimationView) rootView.findViewById(R.id.quizanimation);
        clockAnimation = (LottieAnimationView) rootView.findViewById(R.id.clock);
        countdownText = (TextView) rootView.findViewById(R.id.countdown);
        soundOnButton = (AppCompatImageView) rootView.findViewById(R.id.soundon);
        soundOffButton = (AppCompatImageView) rootView.findViewById(R.id.soundoff);
        errorDetailsText = (TextView) rootView.findViewById(R.id.errordetails);

        // The presenter gets this fragment as its view plus the same preferences and config store
        // that the fragment itself uses.
        configStore = tipsListener.getMainListener();
        prefs = tipsListener.getUserSession();
        quizPresenter = new QuizPresenter(this, prefs, configStore);

        copyKeyButton.setOnClickListener(this);
        copyVersionButton.setOnClickListener(this);
        // The version name is shown in bold after a "V - " prefix.
        versionText.setText(Html.fromHtml("V - <b>" + prefs.getVersionName() + "</b>"));
        topQuizzerButton = (AppCompatImageView) rootView.findViewById(R.id.topquizzer);
        winnerButton = (AppCompatImageView) rootView.findViewById(R.id.winner);
        quizInfoButton = (AppCompatImageView) rootView.findViewById(R.id.quizinfo);

        // Each type button writes its quiz type to preferences through onCheckedChanged when it
        // becomes checked.
        bnToEnButton.setOnCheckedChangeListener(this);
        enToBnButton.setOnCheckedChangeListener(this);
        mcqButton.setOnCheckedChangeListener(this);

        quizInfoButton.setOnClickListener(this);
        topQuizzerButton.setOnClickListener(this);
        winnerButton.setOnClickListener(this);

        // Options stay locked until a question has loaded and the countdown starts.
        disableOptions();
        // Same notice selection as onErrorShown: the pending tip first, otherwise the remote
        // notice.
        if(MainActivity.pendingTip != null && !MainActivity.pendingTip.isEmpty()) {
            noticeWebView.loadDataWithBaseURL(null, "<style>img{display: inline;height: auto;max-width: 75%;}iframe{display: inline;height: auto;max-width: 100%;}</style>" + MainActivity.pendingTip, "text/html; charset=utf-8", "UTF-8", null);
        }else{
            noticeWebView.loadDataWithBaseURL(null, "<style>img{display: inline;height: auto;max-width: 75%;}iframe{display: inline;height: auto;max-width: 100%;}</style>" + configStore.getRemoteConfig().getString("mainnotice"), "text/html; charset=utf-8", "UTF-8", null);
        }
        showHomeBanner();
        startIntroAnimation();
        // Both interstitial objects are created before any branch below can load or show them.
        createAdMobInterstitial();
        loadFacebookInterstitial();
        // When "quizad" is on, "quizgad" picks the network that is preloaded for the interstitial
        // shown from refresh: true means AdMob, false means Facebook.
        if(configStore.getRemoteConfig().getBoolean("quizad")){
            if(configStore.getRemoteConfig().getBoolean("quizgad")){
                loadAdMobInterstitial();
            }else{
                showFacebookInterstitial();
            }
        }

        // This block makes sure the network named by "quizgadinvalid" (true for AdMob, false for
        // Facebook) has a request for the wrong-answer interstitial. Requests the block above
        // already made are skipped. For example, with quizad=true, quizgad=true and
        // quizgadinvalid=false, AdMob was loaded above, so only Facebook is requested here. With
        // quizad=true, quizgad=false and quizgadinvalid=false, nothing more is requested.
        if(configStore.getRemoteConfig().getBoolean("quizinvalidad")){
            if(!configStore.getRemoteConfig().getBoolean("quizad")){
                if(!configStore.getRemoteConfig().getBoolean("quizgadinvalid")){
                    showFacebookInterstitial();
                }else{
                    loadAdMobInterstitial();
                }
            }else if(configStore.getRemoteConfig().getBoolean("quizgad") || !configStore.getRemoteConfig().getBoolean("quizgadinvalid")){
                if(configStore.getRemoteConfig().getBoolean("quizgad") && !configStore.getRemoteConfig().getBoolean("quizgadinvalid")){
                    showFacebookInterstitial();
                }
            }else{
                loadAdMobInterstitial();
            }
        }
        // Sound toggle is wired last. It only needs prefs and the two icons.
        setupSoundToggle();

        return rootView;
    }

    /**
     * Applies one color to the question text and to the button tint of all four options. Both the
     * checked and unchecked states get the same color, so selection does not change the tint.
     */
    @SuppressLint("RestrictedApi")
    @Override
    public void showErrorCode(int color) {
        ColorStateList colorStateList = new ColorStateList(
                new int[][]{
                        new int[]{-android.R.attr.state_checked}, // Unchecked
                        new int[]{android.R.attr.state_checked}   // Checked
                },
                new int[]{
                        color,
                        color
                }
        );
        questionText.setTextColor(color);
        option1Button.setSupportButtonTintList(colorStateList);
        option2Button.setSupportButtonTintList(colorStateList);
        option3Button.setSupportButtonTintList(colorStateList);
        option4Button.setSupportButtonTintList(colorStateList);
    }

    /**
     * Wrong-answer feedback: it plays a sound and shows the 45 dp wrong animation for 1 s, then
     * onWrongAnimationUpdate decides whether an interstitial interrupts the quiz. It also fills
     * the panel with the correct answer and both counters.
     */
    @Override
    public void showMessage(int correctCount, int wrongCount, String correctAnswerText, String question) {
        quizPresenter.playSound("wrong.m4a");
        quizAnimation.setAnimation("wrong.json");
        wrongAnswerLayout.setVisibility(View.GONE);
        ViewGroup.LayoutParams lp = quizAnimation.getLayoutParams();
        lp.height = dpToPx(45);
        lp.width = dpToPx(45);
        quizAnimation.setLayoutParams(lp);
        // A repeat count of 0 makes the Lottie play once.
        quizAnimation.setRepeatCount(0);
        quizAnimation.setVisibility(View.VISIBLE);
        ValueAnimator errorAnim = ValueAnimator.ofFloat(0f, 1f).setDuration(1000);
        errorAnim.addUpdateListener(animation -> onWrongAnimationUpdate(animation));
        errorAnim.start();
        wrongAnswerLayout.setVisibility(View.VISIBLE);


        // A null question leaves the previous label. Type 1 and type 2 quote the question word in
        // their labels, and any other type (MCQ) gets a plain answer label.
        if (question != null) {
            if (prefs.getQuizType() == 1) {
                wrongAnswerText.setText(Html.fromHtml("<b><i>\"" + question + "\"</i></b> এর বাংলা অর্থ: "));
            } else if (prefs.getQuizType() != 2) {
                wrongAnswerText.setText(Html.fromHtml(" উত্তর: "));
            } else {
                wrongAnswerText.setText(Html.fromHtml("<b><i>\"" + question + "\"</i></b> এর ইংরেজী অর্থ: "));
            }
        }
        this.correctAnswerText.setText(correctAnswerText);
        // The counters are format string resources that take the integer counts.
        correctCountText.setText(resources.getString(R.string.correct, correctCount));
        wrongCountText.setText(resources.getString(R.string.wrong, wrongCount));
    }

    /**
     * The host must implement ActivityView. Any other host fails here with ClassCastException,
     * before onCreateView can use tipsListener.
     */
    @Override
    public void onAttach(Context context) {
        super.onAttach(context);

        if(!(context instanceof ActivityView)) {
            throw new ClassCastException(context.toString() + " must implemenet pccmain.tips listener");
        }
        else {
            tipsListener = (ActivityView) context;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    /**
     * Shows a question. It clears the previous selection, remembers the item for submitAnswer and
     * labels the question by quiz type.
     */
    @Override
    public void openItem(CategoryItem categoryItem) {
        quizGroup.clearCheck();
        currentQuiz = categoryItem;
        if(prefs.getQuizType() == 1) {
            questionText.setText(Html.fromHtml("<b><i>\"" + categoryItem.getName() + "\"</i></b> এর বাংলা অর্থ কি?"));
        }
        else if(prefs.getQuizType() == 2){
            questionText.setText(Html.fromHtml("<b><i>\"" + categoryItem.getName() + "\"</i></b> এর ইংরেজী অর্থ কি?"));
        }else{
            questionText.setText(Html.fromHtml("<b><i>\"" + categoryItem.getName() + "\"</i></b>"));
        }

        // Items fill option buttons in order. Only the first four are used, and with fewer items
        // the remaining buttons keep their old text. For example, three items leave option4
        // showing the previous question's fourth answer.
        for(int i = 0; i < categoryItem.getItems().size(); i++){
            AppCompatRadioButton currentRadioButton;
            switch(i) {
                case 0:
                    currentRadioButton = option1Button;
                    break;
                case 1:
                    currentRadioButton = option2Button;
                    break;
                case 2:
                    currentRadioButton = option3Button;
                    break;
                case 3:
                    currentRadioButton = option4Button;
                    break;
                default:
                    continue;
            }
            currentRadioButton.setText(categoryItem.getItems().get(i));
        }
    }

    /**
     * The presenter's countdown value is shown as text through String.valueOf, so a null value
     * would appear as "null".
     */
    @Override
    public void showData(Object data) {
        countdownText.setText(String.valueOf(data));
    }
    /**
     * Load failure: shows the error panel with title and description, and points the shared retry
     * button at reloading the quiz. setOnClickListener replaces any listener left by showAlert.
     */
    @Override
    public void showDialog(String title, String description) {
        errorLayout.setVisibility(View.VISIBLE);
        errorDetailsText.setText(String.format(resources.getString(R.string.errorload), title, description));
        retryButton.setText(resources.getString(R.string.loadagain));
        retryButton.setOnClickListener(view -> onLoadRetry(view));
    }

    @Override
    public void updateCounts(int correctCount, int wrongCount) {
        correctCountText.setText(resources.getString(R.string.correct, correctCount));
        wrongCountText.setText(resources.getString(R.string.wrong, wrongCount));
    }

    /**
     * Builds the quiz request path from the stored type. For example, type 1 gives appName +
     * "/quiz?type=en-bn&system=dictionary", and type 0 gives appName + "/quiz?system=mcq".
     */
    public void openQuizPage() {
        String quizType;
        if(prefs.getQuizType() == 1) {
            quizType = "en-bn";
        }
        else if(prefs.getQuizType() == 2){
            quizType = "bn-en";
        }else{
            quizType = "mcq";
            quizPresenter.loadQuiz(AppConstants.appName + "/quiz?system=" + quizType);
            return;
        }
        quizPresenter.loadQuiz(AppConstants.appName + "/quiz?type=" + quizType + "&system=dictionary");
    }

    /**
     * Checks the radio button that matches the stored type before loading. If that button was not
     * checked yet, its listener fires and writes the same type back.
     */
    public void startSelectedQuiz(){
        if(prefs.getQuizType() == 1) {
            quizTypeGroup.check(R.id.entobn);
        }
        else if(prefs.getQuizType() == 2) {
            quizTypeGroup.check(R.id.bntoen);
        }else{
            quizTypeGroup.check(R.id.mcq);
        }
        openQuizPage();
    }

    /**
     * The Facebook placement id is the remote "fbbanner" value, prefixed with
     * AppConstants.imagePlacement and "#" when adsEnabled is true. The container is shown when the
     * ad loads and hidden on error. Any exception during setup is caught here, so view creation
     * continues without a banner.
     */
    public void loadFacebookBanner() {
        try {
            Context context = getContext();
            if (context != null) {
                facebookBannerView = new com.facebook.ads.AdView(context, !AppConstants.adsEnabled ? configStore.getRemoteConfig().getString("fbbanner") : AppConstants.imagePlacement + "#" + configStore.getRemoteConfig().getString("fbbanner"), com.facebook.ads.AdSize.BANNER_HEIGHT_50);
                // This is the same container the AdMob banner uses. showHomeBanner fills it with
                // at most one of the two.
                RelativeLayout facebookContainer = (RelativeLayout) rootView.findViewById(R.id.adMobView);
                facebookContainer.addView(facebookBannerView);
                facebookBannerView.setAdListener(new com.facebook.ads.AdListener() {
                    @Override
                    public void onAdLoaded(Ad ad) {
                        facebookContainer.setVisibility(View.VISIBLE);
                    }

                    @Override
                    public void onError(Ad ad, com.facebook.ads.AdError adError) {
                        facebookContainer.setVisibility(View.GONE);
                    }

                    @Override
                    public void onAdClicked(Ad ad) {

                    }

                    @Override
                    public void onLoggingImpression(Ad ad) {
                    }
                });
                facebookBannerView.loadAd();
            }

        } catch (Exception e) {
        }
    }

    /**
     * Idle state: options locked and the 140 dp play animation driven by a 2 s animator. Tapping
     * the animation then starts the selected quiz through onClick.
     */
    void startIntroAnimation(){
        disableOptions();
        // Stops any Lottie playback left from an earlier state before the asset is switched.
        quizAnimation.cancelAnimation();
        quizAnimation.setAnimation("play.json");
        ViewGroup.LayoutParams lp = quizAnimation.getLayoutParams();
        lp.height = dpToPx(140);
        lp.width = dpToPx(140);
        quizAnimation.setLayoutParams(lp);
        quizAnimation.setVisibility(View.VISIBLE);
        quizAnimation.setRepeatCount(2);
        ValueAnimator introAnim = ValueAnimator.ofFloat(0f, 1f).setDuration(2000);
        introAnim.addUpdateListener(animation -> onPlayAnimationUpdate(animation));
        introAnim.start();
        enableQuizClick();
    }

    void enableQuizClick(){
        quizAnimation.setOnClickListener(this);
    }

    /**
     * Shows the referral key from MainActivity in the unique-key label. Both onCreateView and the
     * error-dismiss callback use it.
     */
    @Override
    public void onErrorDismissed() {
        uniqueKeyText.setText(resources.getString(R.string.unique_key, MainActivity.referralKey));
    }

    /**
     * The ad unit is AppConstants.interstitialAdUnit when adsEnabled is true, otherwise the remote
     * "interstitialquiz" value.
     */
    private void createAdMobInterstitial() {
        adMobInterstitial = new com.google.android.gms.ads.InterstitialAd(tipsListener.getActivity());
        adMobInterstitial.setAdUnitId(!AppConstants.adsEnabled ? configStore.getRemoteConfig().getString("interstitialquiz") : AppConstants.interstitialAdUnit);
        adMobInterstitial.setAdListener(new com.google.android.gms.ads.AdListener() {
            @Override
            public void onAdClosed() {
                // A fresh request follows every close, so the next show has an ad ready.
                loadAdMobInterstitial();
                if(waitingForAd){
                    // "quizgadinvalid" true is the branch in onWrongAnimationUpdate that showed
                    // AdMob. Only then does this close reset the wrong-answer count and resume the
                    // quiz.
                    if(configStore.getRemoteConfig().getBoolean("quizgadinvalid")) {
                        waitingForAd = false;
                        quizPresenter.resetWrongAnswerCount();
                        showEmptyState();
                    }
                }
            }

            @Override
            public void onAdLeftApplication() {
            }

            @Override
            public void onAdOpened() {
            }

            @Override
            public void onAdFailedToLoad(int code) {
            }

            @Override
            public void onAdLoaded() {
            }
        });
    }

    private void loadAdMobInterstitial() {
        AdRequest adRequest = new AdRequest.Builder().build();
        adMobInterstitial.loadAd(adRequest);
    }

    /**
     * The placement id is AppConstants.videoPlacement plus "#" plus Keys.getFbAd() when adsEnabled
     * is true, otherwise the remote "interstitialquizfb" value.
     */
    private void loadFacebookInterstitial() {
        facebookInterstitial = new com.facebook.ads.InterstitialAd(super.getActivity(), !AppConstants.adsEnabled ? configStore.getRemoteConfig().getString("interstitialquizfb") : AppConstants.videoPlacement + "#" + Keys.getFbAd());
        facebookInterstitial.setAdListener(new InterstitialAdListener() {
            @Override
            public void onInterstitialDismissed(Ad ad) {
                // Clearing both flags before showFacebookInterstitial lets it request the next ad
                // straight away.
                adShowing = false;
                adReady = true;
                showFacebookInterstitial();
                if(waitingForAd){
                    // The mirror of the AdMob close: resume only when Facebook was the wrong-limit
                    // network, which is when "quizgadinvalid" is false.
                    if(!configStore.getRemoteConfig().getBoolean("quizgadinvalid")) {
                        waitingForAd = false;
                        quizPresenter.resetWrongAnswerCount();
                        showEmptyState();
                    }
                }
            }

            @Override
            public void onAdLoaded(Ad ad) {

            }

            @Override
            public void onError(Ad ad, com.facebook.ads.AdError adError) {
                // Clearing adReady on error allows a later request. One specific error code
                // triggers an immediate reload.
                adReady = true;
                if (adError.getErrorCode() == 6004) {
                    facebookInterstitial.loadAd();
                } else if (adError.getErrorCode() == 1002) {
                }
            }

            @Override
            public void onAdClicked(Ad ad) {
            }

            @Override
            public void onLoggingImpression(Ad ad) {
            }

            @Override
            public void onInterstitialDisplayed(Ad ad) {
                // While it is shown, showFacebookInterstitial will not start a new request.
                adShowing = true;
            }
        });
    }

    // Requests a new Facebook interstitial unless one is loaded, showing or already requested
    private void showFacebookInterstitial() {
        // For example, after one request adReady is false, so another call does nothing until
        // onError or a dismissal sets it true again.
        if (!facebookInterstitial.isAdLoaded() && !adShowing && adReady) {
            adReady = false;
            facebookInterstitial.loadAd();
        }
    }

    /**
     * The AdMob banner takes precedence. The Facebook banner loads only when "show_home_banner" is
     * false and "showfbbanner" is true, and with both false no banner is added.
     */
    private void showHomeBanner(){
        if(configStore.getRemoteConfig().getBoolean("show_home_banner")) {
            loadAdMobBanner();
        }else if(configStore.getRemoteConfig().getBoolean("showfbbanner")) {
            loadFacebookBanner();
        }
    }

    /**
     * The unit is AppConstants.bannerAdUnit when adsEnabled is true, otherwise the remote
     * "home_banner" value. The container is hidden on load failure and shown on success.
     */
    private void loadAdMobBanner() {
        View adContainer = rootView.findViewById(R.id.adMobView);
        Context ctx = getContext();

        if (ctx != null) {
            com.google.android.gms.ads.AdView adView = new com.google.android.gms.ads.AdView(ctx);
            adView.setAdSize(AdSize.BANNER);
            adView.setAdUnitId(!AppConstants.adsEnabled ? configStore.getRemoteConfig().getString("home_banner") : AppConstants.bannerAdUnit);
            ((RelativeLayout) adContainer).addView(adView);
            AdRequest adRequest = new AdRequest.Builder().build();
            adView.loadAd(adRequest);

            adView.setAdListener(new com.google.android.gms.ads.AdListener() {
                @Override
                public void onAdFailedToLoad(int error) {
                    adContainer.setVisibility(View.GONE);
                }

                @Override
                public void onAdLoaded() {
                    adContainer.setVisibility(View.VISIBLE);
                }

                @Override
                public void onAdOpened() {

                }

                @Override
                public void onAdLeftApplication() {
                }

                @Override
                public void onAdClicked() {

                }

                @Override
                public void onAdImpression() {
                }
            });
        }
    }

    /**
     * Only the icon that matches the stored sound setting is made visible here. onClick then swaps
     * the two icons and flips the setting.
     */
    private void setupSoundToggle(){
        soundOnButton.setOnClickListener(this);
        soundOffButton.setOnClickListener(this);
        (prefs.isQuizSound() ? soundOnButton : soundOffButton).setVisibility(View.VISIBLE);
    }

    /**
     * The group and each button are disabled separately, because disabling a RadioGroup does not
     * disable its children.
     */
    private void disableOptions(){
        quizGroup.setEnabled(false);
        option1Button.setEnabled(false);
        option2Button.setEnabled(false);
        option3Button.setEnabled(false);
        option4Button.setEnabled(false);
    }

    private void enableOptions(){
        quizGroup.setEnabled(true);
        option1Button.setEnabled(true);
        option2Button.setEnabled(true);
        option3Button.setEnabled(true);
        option4Button.setEnabled(true);
    }

    private void onQuizLoopUpdate(ValueAnimator valueAnimator) {
        quizAnimation.setProgress((float) valueAnimator.getAnimatedValue());
        // The repeat count is set from inside the first update, and from then on the 1500 ms sweep
        // loops until hideProgress hides the view and cancels the animator.
        valueAnimator.setRepeatCount(ValueAnimator.INFINITE);
    }

    /**
     * Copies the animator fraction into the Lottie frame. The repeat count set during the first
     * update makes the 2 s sweep play once and then repeat twice.
     */
    private void onPlayAnimationUpdate(ValueAnimator valueAnimator) {
        quizAnimation.setProgress((float) valueAnimator.getAnimatedValue());
        valueAnimator.getAnimatedValue();
        valueAnimator.setRepeatCount(2);
    }

    /**
     * On the update that reports exactly 1f, the end of the 2 s sweep, the quiz resumes and the
     * success animation is hidden.
     */
    private void onSuccessAnimationUpdate(ValueAnimator valueAnimator) {
        quizAnimation.setProgress((float) valueAnimator.getAnimatedValue());
        if ((float) valueAnimator.getAnimatedValue() == 1f) {
            showEmptyState();
            quizAnimation.setVisibility(View.GONE);
        }
    }

    /**
     * The presenter counts down from the remote "quizcountdown" value, with 5 more for MCQ (type
     * 0). For example, "20" gives 25 for MCQ and 20 for the other types. That value must parse as
     * an integer, or Integer.parseInt throws.
     */
    private void startCountdown() {
        clockAnimation.setAnimation("clock.json");
        ValueAnimator countdownAnim = ValueAnimator.ofFloat(0f, 1f).setDuration(1000);
        countdownAnim.addUpdateListener(animation -> onCountdownUpdate(animation));
        if(prefs.getQuizType() == 0){
            quizPresenter.startCountdown(Integer.parseInt(configStore.getRemoteConfig().getString("quizcountdown")) + 5);
        }else {
            quizPresenter.startCountdown(Integer.parseInt(configStore.getRemoteConfig().getString("quizcountdown")));
        }
        countdownAnim.start();
    }

    /**
     * Repeats the 1 s clock sweep "quizcountdown" times after the first pass. For example, "20"
     * gives 21 one-second sweeps in total.
     */
    private void onCountdownUpdate(ValueAnimator valueAnimator) {
        clockAnimation.setProgress((float) valueAnimator.getAnimatedValue());
        valueAnimator.setRepeatCount(Integer.parseInt(configStore.getRemoteConfig().getString("quizcountdown")));
    }

    // When the wrong-answer animation ends, show an interstitial if the wrong-answer limit is reached, otherwise continue the quiz
    private void onWrongAnimationUpdate(ValueAnimator valueAnimator) {
        quizAnimation.setProgress((float) valueAnimator.getAnimatedValue());
        if ((float) valueAnimator.getAnimatedValue() == 1f) {
            // An interstitial interrupts only when the presenter reports the limit and
            // "quizinvalidad" is on. If the chosen network has nothing loaded, the quiz resumes at
            // once, and the wrong-answer count is reset only on the path that closes a shown ad.
            if(quizPresenter.isWrongAnswerLimitReached() && configStore.getRemoteConfig().getBoolean("quizinvalidad")){
                if(configStore.getRemoteConfig().getBoolean("quizgadinvalid")){
                    if(adMobInterstitial.isLoaded()){
                        waitingForAd = true;
                        adMobInterstitial.show();
                    }else{
                        showEmptyState();
                    }
                }else {
                    if (facebookInterstitial.isAdLoaded()) {
                        waitingForAd = true;
                        facebookInterstitial.show();
                    }else{
                        showEmptyState();
                    }
                }
            }else{
                showEmptyState();
            }
            // Every branch hides the wrong animation once it has reached its end.
            quizAnimation.setVisibility(View.GONE);
        }
    }

    /**
     * Sends the answer with the current question's id. For example, type 2 sends id, answer,
     * type=bn-en and system=dictionary, while MCQ sends only id, answer and system=mcq. The
     * question name goes to the presenter as a third argument.
     */
    public void submitAnswer(String answer){
        Map<String, String> params = new HashMap<>();
        params.put("id", "" + currentQuiz.getId());
        params.put("answer", answer);
        String quizType;
        if (prefs.getQuizType() == 1) {
            quizType = "en-bn";
        } else {
            if (prefs.getQuizType() == 2) {
                quizType = "bn-en";
            } else {
                quizType = "mcq";
                params.put("system", quizType);
                quizPresenter.submitAnswer(AppConstants.appName + "/quiz", params, currentQuiz.getName());
                return;
            }
        }
        params.put("type", quizType);
        params.put("system", "dictionary");
        quizPresenter.submitAnswer(AppConstants.appName + "/quiz", params, currentQuiz.getName());
    }

    /**
     * Binds the question, options, answer panel and type selector. The options use click listeners
     * rather than group change events, so every tap submits.
     */
    private void bindViews(View view){

        questionText = (TextView) view.findViewById(R.id.question);
        questionText.setText(Html.fromHtml(resources.getString(R.string.questiondemo)));
        quizGroup = (RadioGroup) view.findViewById(R.id.quizgroup);
        option1Button = (AppCompatRadioButton) view.findViewById(R.id.option1);
        option2Button = (AppCompatRadioButton) view.findViewById(R.id.option2);
        option3Button = (AppCompatRadioButton) view.findViewById(R.id.option3);
        option4Button = (AppCompatRadioButton) view.findViewById(R.id.option4);
        option1Button.setOnClickListener(this);
        option2Button.setOnClickListener(this);
        option3Button.setOnClickListener(this);
        option4Button.setOnClickListener(this);

        wrongAnswerLayout = (LinearLayout) view.findViewById(R.id.wronganslayout);
        correctAnswerText = (TextView) view.findViewById(R.id.correctanstext);
        correctCountText = (TextView) view.findViewById(R.id.correctcount);
        wrongCountText = (TextView) view.findViewById(R.id.wrongcount);
        homeScroll = (ScrollView) view.findViewById(R.id.homescroll);
        quizTypeCard = (CardView) view.findViewById(R.id.quiztypecard);
        quizTypeGroup = (RadioGroup) view.findViewById(R.id.quiztype);
        bnToEnButton = (RadioButton) view.findViewById(R.id.bntoen);
        enToBnButton = (RadioButton) view.findViewById(R.id.entobn);
        mcqButton = (RadioButton) view.findViewById(R.id.mcq);
    }

    /**
     * Rounds dp times screen density. For example, 45 dp at density 2.625 is 118.125, which rounds
     * to 118 px, and 100 dp at density 2.0 is 200 px.
     */
    public int dpToPx(int dp) {
        float density = resources.getDisplayMetrics().density;
        return Math.round((float) dp * density);
    }

    /**
     * Correct-answer feedback: it plays a sound and shows the 140 dp success animation for 2 s,
     * then onSuccessAnimationUpdate resumes the quiz.
     */
    @Override
    public void clearData(){

        quizPresenter.playSound("correct.mp3");
        quizAnimation.setAnimation("success.json");
        wrongAnswerLayout.setVisibility(View.GONE);
        ViewGroup.LayoutParams lp = quizAnimation.getLayoutParams();
        lp.height = dpToPx(140);
        lp.width = dpToPx(140);
        quizAnimation.setLayoutParams(lp);
        quizAnimation.setRepeatCount(0);
        quizAnimation.setVisibility(View.VISIBLE);
        ValueAnimator successAnim = ValueAnimator.ofFloat(0f, 1f).setDuration(2000);
        successAnim.addUpdateListener(animation -> onSuccessAnimationUpdate(animation));
        successAnim.start();
    }

    /**
     * Submit failure: shows the same error panel as showDialog, but the retry button resends the
     * last answer instead of reloading.
     */
    @Override
    public void showAlert(String title, String description) {
        errorLayout.setVisibility(View.VISIBLE);
        errorDetailsText.setText(String.format(resources.getString(R.string.errorload), title, description));
        retryButton.setText(resources.getString(R.string.submitagain));
        retryButton.setOnClickListener(view -> onSubmitRetry(view));
    }

    /**
     * After this, getActivity and any path that reads tipsListener would throw
     * NullPointerException, so no callback may run past detach.
     */
    @Override
    public void onDetach() {
        super.onDetach();
        tipsListener = null;
    }

    @Override
    public Context getContext() {
        return super.getContext();
    }

    /**
     * Returns the host's activity through the listener rather than the fragment's own lookup, so
     * it is only valid between onAttach and onDetach.
     */
    @Override
    public Activity getActivity() {
        return tipsListener.getActivity();
    }

    /**
     * Shows an already loaded interstitial on the network chosen by "quizgad" when "quizad" is on,
     * without waiting if none is loaded. It then returns to the idle play animation and makes it
     * clickable again, since onClick turned that off.
     */
    @Override
    public void refresh() {
        if(configStore.getRemoteConfig().getBoolean("quizad")){
            if(configStore.getRemoteConfig().getBoolean("quizgad")){
                if(adMobInterstitial.isLoaded()){
                    adMobInterstitial.show();
                }
            }else {
                if (facebookInterstitial.isAdLoaded()) {
                    facebookInterstitial.show();
                }
            }
        }
        startIntroAnimation();
        quizAnimation.setClickable(true);
    }

    /**
     * Maps the type buttons to stored types (bntoen to 2, entobn to 1, mcq to 0). Only the event
     * for the newly checked button acts. Any active quiz is finished so it does not keep running
     * under the old type.
     */
    @Override
    public void onCheckedChanged(CompoundButton compoundButton, boolean checked) {
        switch(compoundButton.getId()) {
            case R.id.bntoen:
                if(checked) {
                    prefs.setQuizType(2);
                    if (quizPresenter.quizActive) {
                        quizPresenter.finishQuiz();
                    }
                }
                break;
            case R.id.entobn:
                if(checked) {
                    prefs.setQuizType(1);
                    if (quizPresenter.quizActive) {
                        quizPresenter.finishQuiz();
                    }
                }
                break;
            case R.id.mcq:
                if(checked) {
                    prefs.setQuizType(0);
                    if (quizPresenter.quizActive) {
                        quizPresenter.finishQuiz();
                    }
                }
                break;
            default:
            }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.quizanimation:
                // Turns off clicks on the animation so repeated taps cannot start the quiz twice.
                // refresh turns them back on.
                quizAnimation.setClickable(false);
                startSelectedQuiz();
                break;
            case R.id.quizinfo:
                tipsListener.showPanelTip("quiz");
                break;
            case R.id.topquizzer:
                quizPresenter.showLeaderboard(AppConstants.appName + "/quiz/leaderboard?");
                break;
            // The icon tapped is the current state, so tapping the "off" icon turns sound on and
            // shows the "on" icon.
            case R.id.soundoff:
                soundOnButton.setVisibility(View.VISIBLE);
                soundOffButton.setVisibility(View.GONE);
                prefs.setQuizSound(true);
                break;
            case R.id.soundon:
                soundOnButton.setVisibility(View.GONE);
                soundOffButton.setVisibility(View.VISIBLE);
                prefs.setQuizSound(false);
                break;
            case R.id.winner:
                quizPresenter.showWinnerList(AppConstants.appName + "/quiz/winners?");
                break;
            case R.id.copyuniquekey:
                configStore.copyToClipboard(MainActivity.referralKey, resources.getString(R.string.keycopied));
                break;
            case R.id.copyversion:
                configStore.copyToClipboard(prefs.getVersionName(), resources.getString(R.string.versioncopied));
                break;
            // The submitted answer is the button's current label text, set by openItem.
            case R.id.option1:
                submitAnswer(option1Button.getText().toString());
                break;
            case R.id.option2:
                submitAnswer(option2Button.getText().toString());
                break;
            case R.id.option3:
                submitAnswer(option3Button.getText().toString());
                break;
            case R.id.option4:
                submitAnswer(option4Button.getText().toString());
                break;
            default:;
        }
    }

    /**
     * Hides the error panel and asks the presenter to repeat the last quiz load.
     */
    private void onLoadRetry(View view) {
        errorLayout.setVisibility(View.GONE);
        quizPresenter.reloadQuiz();
    }

    /**
     * Hides the error panel and asks the presenter to resend the last answer.
     */
    private void onSubmitRetry(View view) {
        errorLayout.setVisibility(View.GONE);
        quizPresenter.resubmitAnswer();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }
}
