/*
 * Shows the landing page: a swiping intro pager with page dots, a logo layout chosen by locale,
 * and a lower area. Once bootstrap info exists, the lower area holds the register and login
 * buttons; otherwise it shows error text with a retry button. A spinner runs until
 * setBootstrapInfo or showBootstrapError replaces it. fetchRegistrationUrls runs a background
 * request under progress dialog 121, then checks connectivity and the response and either shows
 * error dialog 122 or 123 or navigates to registration. The fields dialogType, dialogTitle and
 * errorMessage describe the dialog on screen: buildDialog reads them, and onSaveInstanceState and
 * onCreateView carry them across recreation.
 */
package com.evernote.ui;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.evernote.client.auth.AuthRequestManager;
import com.evernote.client.auth.BootstrapResult;
import com.evernote.client.auth.VersionResponse;
import com.evernote.client.network.DeviceUtils;
import com.evernote.config.ReleaseProperties;
import com.evernote.hello.R;
import com.evernote.hello.ui.widgets.SmoothSwiper;

import java.util.Locale;

/**
 * This fragment displays the landing page. It also allows to sign up or go to login.
 */
public class LandingPageFragment extends BaseFragment {

    static final logging.core.Logger log = logging.core.LoggerFactory.getLogger(LandingPageFragment.class);
    private Handler handler = new Handler();
    /**
     * True until the lower layout has faded in once. fadeInLowerLayout clears it, so the fade runs
     * at most once per fragment instance even across new views.
     */
    private boolean animationPending = true;
    SmoothSwiper viewSwiper;
    ImageView pageDot0;
    ImageView pageDot1;
    ImageView pageDot2;
    ImageView pageDot3;
    ImageView pageDot4;
    View lowerLayout;
    private Button registerButton;
    private Button loginButton;
    private TextView errorText;
    private Button retryButton;
    private View progressContainer;
    private View progressSpinner;
    private LinearLayout helloLogoLayout;
    private LinearLayout helloLogoLayoutCn;

    private View.OnClickListener clickListener = new LandingPageClickListener(this);
    /**
     * These fields together describe the current dialog. dialogType is the id passed to
     * betterShowDialog, dialogTitle is a string resource id and errorMessage is the body, and null
     * means nothing is recorded.
     */
    private String errorMessage = null;
    private Integer dialogTitle = null;
    private Integer dialogType = null;
    private AsyncTask pendingTask = null;
    /**
     * Kept so a new fetch can cancel the previous one and cancelTasks can stop it when the
     * fragment stops.
     */
    private AsyncTask registrationUrlsTask = null;
    private ViewGroup rootView;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                                            Bundle savedInstanceState) {

        super.onCreateView(inflater, container, savedInstanceState);

        rootView = (ViewGroup) inflater.inflate(R.layout.landing_page_fragment, container, false);

        lowerLayout = rootView.findViewById(R.id.lower_layout);
        registerButton = (Button)rootView.findViewById(R.id.register_button);
        registerButton.setOnClickListener(clickListener);

        loginButton = (Button)rootView.findViewById(R.id.login_button);
        loginButton.setOnClickListener(clickListener);
             
        errorText = (TextView)rootView.findViewById(R.id.error_msg);
        retryButton = (Button)rootView.findViewById(R.id.retry_button);
        retryButton.setOnClickListener(clickListener);

        progressContainer = rootView.findViewById(R.id.progress_container);
        progressSpinner = rootView.findViewById(R.id.progress_spinner);

        helloLogoLayout = (LinearLayout) rootView.findViewById(R.id.hello_logo_layout);
        helloLogoLayoutCn = (LinearLayout) rootView.findViewById(R.id.hello_logo_layout_cn);


        // Dialog state is cleared first so a new view never reuses stale values. It is restored
        // only when the bundle holds a dialog type, which onSaveInstanceState() writes only while that dialog is
        // showing.
        errorMessage = null;
        dialogType = null;
        dialogTitle = null;
        if (savedInstanceState != null && !savedInstanceState.isEmpty()
                                        && savedInstanceState.containsKey("LP_STATE_DIALOG_TYPE")) {
            errorMessage = savedInstanceState.getString("LP_STATE_DIALOG_MSG");
            dialogType = savedInstanceState.getInt("LP_STATE_DIALOG_TYPE");
            dialogTitle = savedInstanceState.containsKey("LP_STATE_DIALOG_TITLE")
                    ? Integer.valueOf(savedInstanceState.getInt("LP_STATE_DIALOG_TITLE")) : null;
            // The restored dialog is requested again at once, and buildDialog builds it from the
            // restored fields.
            loginActivity.betterShowDialog(dialogType);
        }

        // The activity may already hold a successful bootstrap result, in which case the buttons
        // appear immediately instead of waiting for setBootstrapInfo.
        BootstrapResult bootResult = loginActivity.getBootstrapInfo();
        // Without a successful bootstrap result the spinner keeps running until showBootstrapInfo
        // or showBootstrapError hides it.
        if (bootResult == null || !bootResult.status) {
            startSpinner();
        } else {
            showBootstrapInfo(bootResult.bootstrapInfo);
        }


        initSwiper();

        // Only language codes are compared, so a Chinese locale of any region swaps in the Chinese
        // logo layout. Other languages leave both logo layouts as inflated.
        String lang = Locale.getDefault().getLanguage();
        String chineseLang = Locale.CHINESE.getLanguage();
        if (lang.equalsIgnoreCase(chineseLang)) {
           helloLogoLayout.setVisibility(View.INVISIBLE);
           helloLogoLayoutCn.setVisibility(View.VISIBLE);
        }

        // An advancer bound to this fragment is posted to the swiper to run after 3000 ms.
        viewSwiper.postDelayed(new LandingPageAdvancer(this), 3000L);

        return rootView;
    }
    
    private void initSwiper() {
        // Set up viewpager swiper
        viewSwiper = (SmoothSwiper)rootView.findViewById(R.id.view_swiper);
        viewSwiper.setOnScreenSwitchListener(new LandingPageDotsListener(this));
        
        pageDot0 = (ImageView)rootView.findViewById(R.id.page0);
        pageDot1 = (ImageView)rootView.findViewById(R.id.page1);
        pageDot2 = (ImageView)rootView.findViewById(R.id.page2);
        pageDot3 = (ImageView)rootView.findViewById(R.id.page3);
        pageDot4 = (ImageView)rootView.findViewById(R.id.page4);

        initPageAdapter();

    }
    
    private void initPageAdapter() {
        LayoutInflater inflater = loginActivity.getLayoutInflater();
        IntroPagerAdapter adapter = new IntroPagerAdapter(this, inflater);
        viewSwiper.setAdapter(adapter);
        viewSwiper.measure(View.MeasureSpec.AT_MOST, View.MeasureSpec.AT_MOST);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // The dialog is saved only while the recorded dialog is actually showing, so a dismissed
        // dialog is not restored. The title key is optional, and onCreateView reads its absence as
        // a null title.
        if(dialogType != null && loginActivity.isDialogShowing(dialogType)) {
            outState.putString("LP_STATE_DIALOG_MSG", errorMessage);
            outState.putInt("LP_STATE_DIALOG_TYPE", dialogType);
            if(dialogTitle != null) {
                outState.putInt("LP_STATE_DIALOG_TITLE", dialogTitle);
            }
        }
    }

    @Override
    public void onPause() {
        super.onPause();
    }
    
    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public int getLayoutResId() {
        return 6;
    }

    @Override


    protected Dialog buildDialog(int id) {
        Dialog dialog = null;
        LoginActivity activity = loginActivity;
        switch(id) {
            case 121:
                dialog = activity.createProgressDialog(activity.getString(R.string.please_wait));
                break;
                
            case 122:
               
                // A missing message falls back to cant_register plus please_try_again_later, and a
                // missing title falls back to register_error. The defaults are written into the
                // fields, so a later save stores them.
                if (errorMessage == null) {
                    errorMessage = loginActivity.getString(R.string.cant_register)
                      + " " + loginActivity.getString(R.string.please_try_again_later);
                }
                if (dialogTitle == null) {
                    dialogTitle = R.string.register_error;
                }
                
                dialog = activity.createAlertDialog(
                        activity.getString(dialogTitle),
                        errorMessage,
                        activity.getString(R.string.ok));
                break;
            case 123:
                // Dialog 123 uses fixed strings only, which is why checkNetwork sets errorMessage
                // to null when it chooses this dialog.
                dialog = activity.createAlertDialogWithNeutral(
                        activity.getString(R.string.network_issue),
                        activity.getString(R.string.turn_off_airplane_mode),
                        activity.getString(R.string.ok), activity.getString(R.string.airplane_mode_settings),
                        new OpenAirplaneSettingsTask(this));
                break;
        }
        return dialog;
    }
    
    private void showLowerLayout() {
        lowerLayout.setVisibility(View.VISIBLE);
    }
    
    private boolean fadeInLowerLayout() {
        // The fade runs only while still pending and when the layout is not already visible.
        // Otherwise the method returns false and the caller shows the layout without animation.
        if (animationPending && lowerLayout.getVisibility() != View.VISIBLE) {
            animationPending = false;
            final Animation animation = AnimationUtils.loadAnimation(
                    loginActivity, R.anim.fade_in);
            animation.setDuration(1000L);
            lowerLayout.setVisibility(View.VISIBLE);
            lowerLayout.startAnimation(animation);
            return true;
        } else {
            log.trace();
            return false;
        }
    }
    
    /**
     * checks if the device is able to connect to the network or if
     * airplane mode is on. It prompts if the device is offline.
     * @return true if the network is available
     */
    final boolean checkNetwork(){
        boolean connected = true;
        // When offline, the progress dialog is removed first. Airplane mode gets dialog 123 with
        // no message; otherwise dialog 122 shows network-unreachable. dialogType is recorded so
        // onSaveInstanceState() can save it.
        if (DeviceUtils.isOffline(loginActivity)){
            loginActivity.betterRemoveDialog(121);
            dialogTitle = R.string.network_issue;
            boolean airplaneMode = DeviceUtils.isAirplaneModeOn(loginActivity);
            if (airplaneMode){
                dialogType = 123;
                errorMessage = null;
                loginActivity.betterShowDialog(123);
            } else {
                dialogType = 122;
                errorMessage = loginActivity.getString(R.string.network_is_unreachable);
                loginActivity.betterShowDialog(122);
            }
            connected = false;
        }
        return connected;
    }

    @Override
    public void onStop() {
        // Running requests are cancelled whenever the fragment stops.
        cancelTasks();
        super.onStop();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        
        // Tasks are also cancelled here once the activity is finishing, not only in onStop().
        if (loginActivity != null && loginActivity.isFinishing()) {
            cancelTasks();
        }
    }

    private void cancelTasks() {
        // Both tasks are cancelled with interruption. Their handles are kept, and any exception is
        // swallowed so the lifecycle call completes.
        try {
            if (pendingTask != null) {
                pendingTask.cancel(true);
            }
            if (registrationUrlsTask != null) {
                registrationUrlsTask.cancel(true);
            }
        } catch (Exception e) {
            // ignored
        }
    }

    /**
     * displays the properly formatted error dialog after registration fails
     */
    final void showRegistrationError(){
        log.trace();
        // The progress dialog is removed first. When the device is offline, checkNetwork shows its
        // own network dialog instead, so the register error appears only while online.
        if (loginActivity != null) {
            loginActivity.betterRemoveDialog(121);
            if (checkNetwork()){
                dialogTitle = R.string.register_error;
                errorMessage = loginActivity.getString(R.string.cant_register)
                    + " " + loginActivity.getString(R.string.please_try_again_later);
                dialogType = 122;
                loginActivity.betterShowDialog(122);
            }
        }
    }

    /**
     * Navigate to the registration page.
     */
    final void goToLogin() {

        // Goes to the screen registered under registrationTag, the same target onActivityResult
        // uses.
        loginActivity.navigateTo(LoginActivity.registrationTag);
    }
    
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        
        // Only request code 2 with RESULT_OK moves on to the registration screen.
        if (requestCode == 2 &&
                        Activity.RESULT_OK == resultCode && loginActivity != null) {
            loginActivity.navigateTo(LoginActivity.registrationTag);
        }
    }
    
    final void showLoading() {
        // Records 121 as the current dialog and clears message and title. A recreation while
        // loading then saves and shows the progress dialog again.
        dialogType = 121;
        errorMessage = null;
        dialogTitle = null;
        if (loginActivity != null) {
            loginActivity.betterShowDialog(121);
        }
    }
    
    @Override
    public void setBootstrapInfo(com.evernote.api.type.BootstrapInfo bootstrapInfo) {
        log.trace();
        showBootstrapInfo(bootstrapInfo);
    }

    private void showBootstrapInfo(com.evernote.api.type.BootstrapInfo bootstrapInfo) {
        // A null info leaves the spinner and the current layout unchanged.
        if (bootstrapInfo != null) {
            hideSpinner();
            registerButton.setVisibility(View.VISIBLE);
            loginButton.setVisibility(View.VISIBLE);
            errorText.setVisibility(View.GONE);
            retryButton.setVisibility(View.GONE);

            // After the first fade, or if the layout is already visible, fadeInLowerLayout returns
            // false and the layout is simply made visible.
            if (!fadeInLowerLayout()) {
                showLowerLayout();
            }
        }
    }
    
    public void showBootstrapError(String error) {
        String message = "showBootstrapError() error=" + error;
        log.trace();
        hideSpinner();
        // The buttons are hidden and the lower layout is shown without a fade, holding only the
        // error text and the retry button.
        registerButton.setVisibility(View.GONE);
        loginButton.setVisibility(View.GONE);
        lowerLayout.setVisibility(View.VISIBLE);
        errorText.setText(error);
        errorText.setVisibility(View.VISIBLE);
        retryButton.setVisibility(View.VISIBLE);
    }

    final void startSpinner() {
        progressContainer.setVisibility(View.VISIBLE);
        // The spinner turns fully around its own centre every 1000 ms, repeating indefinitely at
        // constant speed until hideSpinner clears the animation.
        final RotateAnimation animation = new RotateAnimation(0, 360,
                RotateAnimation.RELATIVE_TO_SELF, 0.5f,
                RotateAnimation.RELATIVE_TO_SELF, 0.5f);
        animation.setDuration(1000L);
        animation.setRepeatCount(RotateAnimation.INFINITE);
        animation.setInterpolator(new LinearInterpolator());
        progressSpinner.startAnimation(animation);
    }

    private void hideSpinner() {
        progressContainer.setVisibility(View.GONE);
        progressSpinner.setAnimation(null);
    }

    /**
     * Fetches the registration urls and goes to the login page
     * when the response asks for it.
     */
    final void fetchRegistrationUrls(){
        // A fetch already running is cancelled before a new one starts.
        if (registrationUrlsTask != null) {
            registrationUrlsTask.cancel(true);
        }
        
        registrationUrlsTask = new AsyncTask<Void, Void, VersionResponse>() {

            @Override
            protected void onPreExecute() {
                log.debug("getRegistrationUrls() - onPreExecute()");
                // showLoading records dialog 121 and shows it, so the progress dialog survives
                // recreation while the request runs.
                showLoading();
            }
            
            @Override
            protected VersionResponse doInBackground(Void... params) {
                log.debug("getRegistrationUrls() - doInBackground()");
                // Sends the same referral code that the captcha screen uses for its
                // registration-URL request.
                return AuthRequestManager
                    .getInstance(loginActivity).getRegistrationUrls(
                            ReleaseProperties.getInstance().getReferralCode());
            }
            
            @Override
            protected void onPostExecute(VersionResponse response) {
                String message = "getRegistrationUrls() - onPostExecute() response=" + response;
                log.trace();
                // Runs only when the fragment is not stopped and the activity is attached. A
                // result that arrives while stopped is dropped rather than stored.
                if (!stopped && loginActivity != null) {
                    loginActivity.betterRemoveDialog(121);
                    if (!isCancelled()){                      
                        log.trace();
                        // Connectivity is checked before the response. A null or failed response
                        // shows the registration error. Only clientVersion "1" goes on to registration; any
                        // other value leaves the landing page as it is.
                        if (checkNetwork()) {
                            if (response == null || !response.status) {
                                showRegistrationError();
                            } else {
                                // only proceed if we have valid response.
                                if("1".equals(response.clientVersion)) {
                                    goToLogin();
                                }
                            }
                        }
                    }
                }
            }
        };
        registrationUrlsTask.execute(new Void[0]);
    }
}
