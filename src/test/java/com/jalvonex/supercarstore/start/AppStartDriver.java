package com.jalvonex.supercarstore.start;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsSpinner;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.TextView;

import com.jalvonex.supercarstore.R;
import com.jalvonex.supercarstore.activity.GuidePageAct;
import com.jalvonex.supercarstore.activity.IndexAct;
import com.jalvonex.supercarstore.activity.InitAct;
import com.jalvonex.supercarstore.activity.LoginAct;
import com.jalvonex.supercarstore.activity.TrialInfoAct;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowAdapterView;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.Scanner;
import java.util.function.BooleanSupplier;

import permission.LocalStore;

/**
 * Runs the app from its launcher under Robolectric, as Android would: the Application, then
 * InitAct and the app's own routing, then the trial log-in to the home screen. Each screen
 * reached is saved as a PNG under target/screens/ and its texts are printed. Started by
 * {@link AppStart}; not a test.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(shadows = AppStartDriver.AndroidSpinnerSelection.class)
public class AppStartDriver {

    /**
     * Lets AbsSpinner's own setSelection run, as on a device: the selection listener is told on
     * the next layout, not inside setSelection as Robolectric's default shadow does (the guide
     * page adds its dots after setSelection).
     */
    @Implements(AbsSpinner.class)
    public static class AndroidSpinnerSelection extends ShadowAdapterView {
    }

    static final String BACKEND_PROPERTY = "scs.backend.url";
    private static final String TRIAL_PHONE = "13800138000";
    private int screen;

    @Test
    public void start() throws Exception {
        String url = System.getProperty(BACKEND_PROPERTY);
        if (url != null) {
            // The app's own setting: the request and trial URL files of LocalStore.
            LocalStore.setRequestUrl(url);
            LocalStore.setTrialUrl(url);
        }
        Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
        Activity activity = Robolectric.buildActivity(InitAct.class, launcher).setup().get();
        show(activity);
        Dialog privacy = ShadowDialog.getLatestDialog();
        if (privacy != null && privacy.isShowing()) {
            show("privacy dialog", privacy.getWindow().getDecorView());
            System.out.println("> tap 同意");
            privacy.findViewById(R.id.confirmButton).performClick();
            shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(3)); // the splash goes on three seconds later
        }
        activity = next(activity);
        if (activity instanceof GuidePageAct) {
            System.out.println("> tap the guide's start button");
            activity.findViewById(R.id.start).performClick();
            idle();
            activity = next(activity);
        }
        if (activity instanceof LoginAct && url != null) {
            activity = trialLogIn((LoginAct) activity, url);
        }
        if (activity instanceof IndexAct) {
            GridView workbench = activity.findViewById(R.id.gridView);
            if (workbench.getAdapter() == null || workbench.getAdapter().getCount() == 0) {
                waitFor(() -> workbench.getAdapter() != null && workbench.getAdapter().getCount() > 0);
                show("IndexAct workbench", activity.getWindow().getDecorView());
            }
        }
    }

    /**
     * The trial log-in as a user does it: 体验, the phone verified with the code that the backend
     * stand-in's SMS gateway keeps (its inbox at /sms-inbox), the trial form on a first trial,
     * then the home screen that LoginAct opens.
     */
    private Activity trialLogIn(LoginAct login, String url) throws Exception {
        System.out.println("> tap 体验");
        login.findViewById(R.id.trial_button).performClick();
        idle();
        View popup = shadowOf(login.getApplication()).getLatestPopupWindow().getContentView();
        System.out.println("> type " + TRIAL_PHONE + ", tap 获取验证码");
        ((EditText) popup.findViewById(R.id.inputPhoneNumberEdit)).setText(TRIAL_PHONE);
        popup.findViewById(R.id.getVerifyCodeTextView).performClick();
        String[] code = new String[1];
        waitFor(() -> (code[0] = smsInbox(url)) != null);
        System.out.println("> type the SMS code " + code[0] + ", tick the agreement, tap 下一步");
        ((EditText) popup.findViewById(R.id.inputVerifyCodeEdit)).setText(code[0]);
        ((CheckBox) popup.findViewById(R.id.agreeProtocolCheckBox)).setChecked(true);
        show("phone verify popup", popup);
        popup.findViewById(R.id.nextButton).performClick();
        waitFor(() -> shadowOf(login).peekNextStartedActivity() != null);
        Activity activity = next(login);
        if (activity instanceof TrialInfoAct) {
            System.out.println("> type the store name and my name, tap submit");
            ((EditText) activity.findViewById(R.id.et_company_name)).setText("体验车店");
            ((EditText) activity.findViewById(R.id.et_real_name)).setText("张三");
            activity.findViewById(R.id.btn_submit).performClick();
            waitFor(() -> shadowOf(login).peekNextStartedActivity() != null);
            activity = next(login);
        }
        return activity;
    }

    /** The last code that the backend stand-in's SMS gateway sent to the trial phone, or null. */
    private static String smsInbox(String url) {
        try {
            HttpURLConnection inbox = (HttpURLConnection) new URL(url + "/sms-inbox?phone=" + TRIAL_PHONE).openConnection();
            if (inbox.getResponseCode() != 200) {
                return null;
            }
            try (Scanner in = new Scanner(inbox.getInputStream(), "UTF-8")) {
                return in.next();
            }
        } catch (IOException e) {
            return null;
        }
    }

    /** Runs the main looper until the condition holds: the app's tasks answer from a worker thread. */
    private static void waitFor(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 400 && !condition.getAsBoolean(); i++) {
            idle();
            Thread.sleep(25);
        }
        idle();
    }

    /** Starts the activity that the given one started last, as Android would, and shows it. */
    private Activity next(Activity from) throws Exception {
        Intent intent = shadowOf(from).getNextStartedActivity();
        if (intent == null || intent.getComponent() == null) {
            return from;
        }
        Class<? extends Activity> type =
                Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
        Activity activity = Robolectric.buildActivity(type, intent).setup().get();
        idle();
        show(activity);
        return activity;
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    private void show(Activity activity) throws Exception {
        show(activity.getClass().getSimpleName(), activity.getWindow().getDecorView());
    }

    private void show(String name, View root) throws Exception {
        screen++;
        int width = root.getWidth() > 0 ? root.getWidth() : 480;
        int height = root.getHeight() > 0 ? root.getHeight() : 800;
        // lays the screen out as its next frame would, so what came with the last answers shows
        root.measure(View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(height, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, width, height);
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        canvas.drawColor(Color.WHITE);
        root.draw(canvas);
        File dir = new File("target/screens");
        dir.mkdirs();
        File file = new File(dir, String.format("%02d-%s.png", screen, name.replace(' ', '-')));
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        List<String> texts = new ArrayList<>();
        collectTexts(root, texts);
        System.out.println("== screen " + screen + ": " + name + " (" + file.getPath() + ")");
        for (String text : texts) {
            System.out.println("   " + text);
        }
    }

    private static void collectTexts(View view, List<String> texts) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView) {
            CharSequence text = ((TextView) view).getText();
            CharSequence hint = ((TextView) view).getHint();
            if (text != null && text.length() > 0) {
                texts.add(text.toString());
            } else if (hint != null && hint.length() > 0) {
                texts.add("[" + hint + "]");
            }
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                collectTexts(group.getChildAt(i), texts);
            }
        }
    }
}
