package com.evernote.hello;

import static org.robolectric.Shadows.shadowOf;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Activity;
import android.app.ActivityThread;
import android.app.AlarmManager;
import android.app.Dialog;
import android.app.Instrumentation;
import android.app.Service;
import android.content.Context;
import android.content.ContentValues;
import android.content.ContextWrapper;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.hardware.Camera;
import android.location.Location;
import android.location.LocationManager;
import android.media.AudioTrack;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.CallLog;
import android.provider.ContactsContract;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.webkit.WebView;
import android.widget.AdapterView;
import android.widget.Checkable;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListPopupWindow;
import android.widget.NumberPicker;
import android.widget.TextView;

import com.evernote.hello.contact2.TestContactsProvider;
import com.evernote.stub.connect.ConnectServer;
import com.evernote.stub.service.NoteService;
import com.evernote.stub.social.SocialStandIn;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.PrintStream;
import java.io.RandomAccessFile;
import java.io.UncheckedIOException;
import java.lang.reflect.Field;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.StandardCopyOption;
import java.time.Duration;
import java.util.ArrayDeque;
import java.util.Collections;
import java.util.Deque;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.locks.LockSupport;
import java.util.function.Predicate;
import java.util.stream.Stream;

import places.PlaceService;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.junit.runner.notification.Failure;
import org.junit.runners.model.InitializationError;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.experimental.LazyApplication;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowAudioRecord;
import org.robolectric.shadows.ShadowAudioTrack;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowListPopupWindow;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWebView;

/**
 * Starts the note service, place, social and connect stand-ins on loopback and the people app under Robolectric, prints the
 * visible screen, then runs each line of the file named by the system property people.input
 * ("click ID", "longclick ID", "type ID TEXT", "back", "wait SECONDS", "pick FILE", "call NUMBER", "text NUMBER", "scroll", "scroll up"; ID is a view id's name, or for a click the
 * view's text; a click on a list row's text taps that row) and prints the screen (or the dialog shown over it) again. Between lines two seconds pass.
 * ID#N is the Nth view with that id, an id may be the platform's, a field is also named by its hint; drop-down rows and toasts print too.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = {PeopleLauncher.Speaker.class, PeopleLauncher.LoadingWebView.class})
@LazyApplication(LazyApplication.LazyLoad.ON)
public class PeopleLauncher {
    private static final Map<String, Service> services = new HashMap<>();
    /** The screens under the shown one, each with the request that opened the one above it. */
    private static final Deque<Activity> openers = new ArrayDeque<>();
    private static final Deque<ShadowActivity.IntentForResult> requests = new ArrayDeque<>();
    /** The last picture that a screen asked the device's gallery for. */
    private static ShadowActivity.IntentForResult asked;
    /** Set once the app ended its process (log out does, to restart). */
    private static boolean ended;
    /** The screen that the phone opens in a new process once the ended one's restart is due. */
    private static String restart;
    /** How many toasts have been printed. */
    private static int toasts;

    public static void main(String[] args) throws InitializationError {
        Result run;
        // Each process of the app runs in a sandbox of its own, so that its classes' state is new; one that the app ended
        // and restarted (people.restart) goes on in the next.
        do {
            run = new JUnitCore().run(new Process());
            for (Failure failure : run.getFailures()) {
                System.err.println(failure.getTrace());
            }
        } while (run.wasSuccessful() && System.getProperty("people.restart") != null);
        ProcessEnd.set(false);
        System.exit(run.wasSuccessful() ? 0 : 1);
    }

    /** A process of the app: a sandbox of its own. */
    public static class Process extends RobolectricTestRunner {
        public Process() throws InitializationError {
            super(PeopleLauncher.class, defaultInjector().build());
        }
    }

    @Test
    public void run() throws Exception {
        ProcessEnd.set(true);
        String restarted = System.getProperty("people.restart");
        if (restarted != null) {
            // A new process of the app on the same phone: the stand-ins still run, and the files of the ended one (the
            // app's data, the phone's storage) are there before the app starts.
            Path before = Paths.get(System.getProperty("people.files"));
            try (Stream<Path> files = Files.walk(before)) {
                for (Path file : (Iterable<Path>) files::iterator) {
                    Path to = RuntimeEnvironment.getTempDirectory().getBasePath().resolve(before.relativize(file).toString());
                    if (Files.isDirectory(file)) {
                        Files.createDirectories(to);
                    } else {
                        Files.copy(file, to, StandardCopyOption.REPLACE_EXISTING);
                    }
                }
            }
        } else {
            start();
        }
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        // The device's location: a GPS fix at hello.location (LAT,LNG), by default near the places of places.txt.
        String[] at = System.getProperty("hello.location", "37.7830,-122.4060").split(",");
        LocationManager locations = (LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE);
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(Double.parseDouble(at[0].trim()));
        fix.setLongitude(Double.parseDouble(at[1].trim()));
        fix.setTime(System.currentTimeMillis());
        shadowOf(locations).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        shadowOf(locations).simulateLocation(fix);
        System.out.println("Location " + fix.getLatitude() + "," + fix.getLongitude());
        // The device's cameras: one at the back, one at the front.
        Camera.CameraInfo front = new Camera.CameraInfo();
        front.facing = Camera.CameraInfo.CAMERA_FACING_FRONT;
        ShadowCamera.addCameraInfo(0, new Camera.CameraInfo());
        ShadowCamera.addCameraInfo(1, front);
        phone();
        sound();
        Activity activity = follow(Robolectric.buildActivity(Class.forName(restarted != null ? restarted : PeopleActivity.class.getName())
                .asSubclass(Activity.class)).setup().get());
        String input = System.getProperty("people.input");
        List<String> lines = input == null ? Collections.<String>emptyList() : Files.readAllLines(Paths.get(input));
        print(activity);
        for (int step = Integer.getInteger("people.step", 0); step < lines.size(); step++) {
            String line = lines.get(step);
            String[] words = line.trim().split(" ", 3);
            if (words[0].equals("back")) {
                // Back closes the dialog shown over the screen first.
                if (screen(activity) == activity.getWindow().getDecorView()) {
                    activity.onBackPressed();
                } else {
                    ShadowDialog.getLatestDialog().onBackPressed();
                }
            } else if (words[0].equals("wait")) {
                pass(1000 * Long.parseLong(words[1]));
            } else if (words[0].equals("call") || words[0].equals("text")) {
                // A call (a text) from the number reaches the phone now: its call log (SMS inbox) holds it. A call's screen
                // comes over the shown one, which pauses, and goes when the call ends, and the screen resumes.
                boolean call = words[0].equals("call");
                Instrumentation device = ActivityThread.currentActivityThread().getInstrumentation();
                if (call) {
                    device.callActivityOnPause(activity);
                }
                ContentValues row = new ContentValues();
                row.put(call ? "number" : "address", words[1]);
                row.put("date", System.currentTimeMillis());
                if (call) {
                    row.put("type", CallLog.Calls.INCOMING_TYPE);
                }
                activity.getContentResolver().insert(call ? CallLog.Calls.CONTENT_URI : Uri.parse("content://sms/inbox"), row);
                if (call) {
                    device.callActivityOnResume(activity);
                }
            } else if (words[0].equals("scroll")) {
                // The user's finger goes down in the middle of the screen and swipes up to its top edge (what is shown there
                // scrolls on), or down to its bottom edge ("scroll up"), and rests before it lifts (no fling).
                View screen = screen(activity);
                int from = screen.getHeight() / 2;
                int to = line.trim().equals("scroll up") ? screen.getHeight() - 1 : 0;
                long down = SystemClock.uptimeMillis();
                int[][] swipe = {{MotionEvent.ACTION_DOWN, from, 0}, {MotionEvent.ACTION_MOVE, (from + to) / 2, 50},
                        {MotionEvent.ACTION_MOVE, to, 100}, {MotionEvent.ACTION_MOVE, to, 1000}, {MotionEvent.ACTION_UP, to, 1000}};
                for (int[] touch : swipe) {
                    MotionEvent event = MotionEvent.obtain(down, down + touch[2], touch[0], screen.getWidth() / 2f, touch[1], 0);
                    screen.dispatchTouchEvent(event);
                    event.recycle();
                }
            } else if (words[0].equals("pick") && asked != null) {
                // The device's gallery hands the picture in the given file to the screen that asked for one,
                // cut to the size asked for where the picture itself is to come back.
                String file = line.trim().substring(5);
                Intent picked = new Intent().setData(Uri.fromFile(new File(file)));
                if (asked.intent.getBooleanExtra("return-data", false)) {
                    picked.putExtra("data", Bitmap.createScaledBitmap(BitmapFactory.decodeFile(file),
                            asked.intent.getIntExtra("outputX", 300), asked.intent.getIntExtra("outputY", 300), true));
                }
                shadowOf(activity).receiveResult(asked.intent, Activity.RESULT_OK, picked);
                asked = null;
            } else {
                View screen = screen(activity);
                // ID#N names the Nth shown view with that id.
                String name = words[1].replaceFirst("#\\d+$", "");
                int[] nth = {name.equals(words[1]) ? 1 : Integer.parseInt(words[1].substring(name.length() + 1))};
                int id = id(activity, name);
                View view = id == 0 ? null : find(screen, v -> v.getId() == id && --nth[0] == 0);
                String text = line.trim().substring(words[0].length() + 1);
                String typed = words.length > 2 ? words[2] : "";
                if (view == null && words[0].equals("type")) {
                    // A field is also named by its hint, which TEXT follows.
                    view = find(screen, v -> v instanceof TextView && ((TextView) v).getHint() != null
                            && (text + " ").startsWith(((TextView) v).getHint() + " "));
                    typed = view == null ? typed : text.substring(((TextView) view).getHint().length()).trim();
                } else if (view == null) {
                    // The words of a row in the drop-down shown over the screen, else on the screen.
                    View rows = dropDown(screen);
                    view = rows == null ? null : find(rows, v -> text.equals(label(v)));
                    view = view != null ? view : find(screen, v -> text.equals(label(v)));
                }
                // A tap on a label lands on the row or button that holds it.
                while (view != null && words[0].endsWith("click") && !view.isClickable() && view.getParent() instanceof View
                        && !(view.getParent() instanceof AdapterView) && !(view instanceof WebView)) {
                    view = (View) view.getParent();
                }
                if (view == null) {
                    System.out.println("no visible view " + words[1]);
                } else if (words[0].equals("click") && view instanceof WebView) {
                    // A tap on a web page (a sign-in page) goes on as its form does: the page's answer reaches the
                    // screen's web client.
                    HttpURLConnection page = (HttpURLConnection) new URL(shadowOf((WebView) view).getLastLoadedUrl()).openConnection();
                    page.setInstanceFollowRedirects(false);
                    shadowOf((WebView) view).getWebViewClient().shouldOverrideUrlLoading((WebView) view, page.getHeaderField("Location"));
                } else if (words[0].equals("click") && !view.isClickable() && view.getParent() instanceof AdapterView) {
                    AdapterView<?> list = (AdapterView<?>) view.getParent();
                    int row = list.getPositionForView(view);
                    // As on the phone, a tap on a row that can't be selected (a list's header) does nothing.
                    if (!(list.getAdapter() instanceof ListAdapter) || ((ListAdapter) list.getAdapter()).isEnabled(row)) {
                        list.performItemClick(view, row, list.getItemIdAtPosition(row));
                    }
                } else if (words[0].equals("click")) {
                    view.performClick();
                } else if (words[0].equals("longclick")) {
                    view.performLongClick();
                } else if (words[0].equals("type")) {
                    // As on the phone, the field is tapped first: it takes the focus (the one that loses it keeps what was
                    // typed), or, where it can't, the tap clicks it (which may let it), and it takes the focus then.
                    if (!view.requestFocus()) {
                        view.performClick();
                        view.requestFocus();
                    }
                    ((TextView) view).setText(typed);
                    // A number typed in a picker is taken as the keyboard's Done takes it.
                    if (view.getParent() instanceof NumberPicker) {
                        ((TextView) view).onEditorAction(EditorInfo.IME_ACTION_DONE);
                    }
                }
            }
            System.out.println("> " + line);
            activity = follow(activity);
            if (restart != null) {
                System.setProperty("people.restart", restart);
                System.setProperty("people.step", String.valueOf(step + 1));
                System.setProperty("people.files", RuntimeEnvironment.getTempDirectory().getBasePath().toString());
                return;
            } else if (!ended) {
                print(activity);
            }
        }
        System.clearProperty("people.restart");
    }

    /** Starts the note service, place, social and connect stand-ins on loopback. */
    private static void start() throws Exception {
        int port = NoteService.start(Integer.getInteger("people.port", 0));
        System.out.println("Note service on localhost port " + port);
        System.setProperty("com.evernote.service.host", "127.0.0.1:" + port);
        new PlaceService("stubs/places/places.txt");
        String social = SocialStandIn.start(0);
        for (String setting : new String[] {"linkedin.api.url", "twitter.api.url", "facebook.api.url", "facebook.graph.url", "facebook.www.url"}) {
            System.setProperty(setting, social);
        }
        // A second start can join the first one's connect server by naming it.
        if (System.getProperty("hello.connect.url") == null) {
            System.setProperty("hello.connect.url", ConnectServer.start(0));
        }
        System.out.println("Connect server at " + System.getProperty("hello.connect.url"));
    }

    /** The phone's contacts, call log and texts (the tests' provider), and its Google account named by people.account. */
    private static void phone() {
        Robolectric.setupContentProvider(TestContactsProvider.class, ContactsContract.AUTHORITY + ";" + CallLog.AUTHORITY + ";sms");
        if (System.getProperty("people.account") != null) {
            AccountManager accounts = AccountManager.get(RuntimeEnvironment.getApplication());
            shadowOf(accounts).addAccount(new Account(System.getProperty("people.account"), "com.google"));
        }
    }

    /**
     * The device's speaker and microphone: the files named by hello.speaker and hello.microphone (16-bit mono samples at
     * 44100 Hz). What is played is added to the speaker's file as it plays; the microphone hears what is added to its file
     * from the time it listens, at the pace of real time, and silence when nothing is added.
     */
    private static void sound() throws IOException {
        if (System.getProperty("hello.speaker") != null) {
            PrintStream speaker = new PrintStream(new FileOutputStream(System.getProperty("hello.speaker"), true), true);
            long[] played = {0};
            // A write waits, as on the device, until what was written before it has played.
            ShadowAudioTrack.addAudioDataListener((track, data, format) -> {
                speaker.write(data, 0, data.length);
                long start = Math.max(System.nanoTime(), played[0]);
                played[0] = start + data.length / format.getFrameSizeInBytes() * 1_000_000_000L / format.getSampleRate();
                LockSupport.parkNanos(start - System.nanoTime());
            });
        }
        if (System.getProperty("hello.microphone") != null) {
            File heard = new File(System.getProperty("hello.microphone"));
            RandomAccessFile microphone = new RandomAccessFile(heard, "rw");
            // Each listening thread hears all that is added from when it starts: when its next read is due, and where it is.
            ThreadLocal<long[]> ears = ThreadLocal.withInitial(() -> new long[] {System.nanoTime(), heard.length()});
            ShadowAudioRecord.setSource(new ShadowAudioRecord.AudioRecordSource() {
                @Override
                public int readInShortArray(short[] out, int offset, int size, boolean blocking) {
                    long[] ear = ears.get();
                    ear[0] += size * 1_000_000_000L / 44100;
                    LockSupport.parkNanos(ear[0] - System.nanoTime());
                    byte[] samples = new byte[2 * size];
                    synchronized (microphone) {
                        try {
                            microphone.seek(ear[1]);
                            ear[1] += microphone.read(samples, 0, (int) Math.min(samples.length, microphone.length() - ear[1]) & ~1);
                        } catch (IOException e) {
                            throw new UncheckedIOException(e);
                        }
                    }
                    ByteBuffer.wrap(samples).order(ByteOrder.LITTLE_ENDIAN).asShortBuffer().get(out, offset, size);
                    return size;
                }
            });
        }
    }

    /** The device's track plays 16-bit samples as it plays bytes, which Robolectric's hands to its audio-data listeners. */
    @Implements(AudioTrack.class)
    public static class Speaker extends ShadowAudioTrack {
        @Implementation
        protected int native_write_short(short[] data, int offset, int size, int format, boolean blocking) {
            ByteBuffer bytes = ByteBuffer.allocate(2 * size).order(ByteOrder.LITTLE_ENDIAN);
            bytes.asShortBuffer().put(data, offset, size);
            return native_write_byte(bytes.array(), 0, 2 * size, format, blocking) / 2;
        }
    }

    /**
     * The screen shown next, as the device would show it: one that the given screen opened, or, once a screen
     * finished, the one that opened it, which gets its result.
     */
    private static Activity follow(Activity activity) throws Exception {
        // A camera that the screen holds focuses when asked to.
        for (Field field : activity.getClass().getDeclaredFields()) {
            field.setAccessible(true);
            Object camera = field.getType() == Camera.class ? field.get(activity) : null;
            if (camera != null && shadowOf((Camera) camera).hasRequestedAutoFocus()) {
                shadowOf((Camera) camera).invokeAutoFocusCallback(true, (Camera) camera);
            }
        }
        // Requests run on worker threads: give them two seconds to answer.
        pass(2000);
        if (ended) {
            drop(activity);
        }
        while (true) {
            if (activity.isFinishing() && !openers.isEmpty()) {
                ShadowActivity.IntentForResult request = requests.pop();
                Activity opener = openers.pop();
                if (request.requestCode >= 0) {
                    shadowOf(opener).receiveResult(request.intent, shadowOf(activity).getResultCode(),
                            shadowOf(activity).getResultIntent());
                }
                activity = opener;
            } else {
                ShadowActivity.IntentForResult next = shadowOf(activity).getNextStartedActivityForResult();
                if (next == null) {
                    break;
                } else if (next.intent.getComponent() == null) {
                    // The device's gallery answers a 'pick FILE' step; nothing here answers other requests.
                    asked = Intent.ACTION_PICK.equals(next.intent.getAction()) ? next : asked;
                    System.out.println("(asked the device: " + next.intent + ")");
                    continue;
                }
                // A screen that finished as it opened the next one gives way to it.
                if (!activity.isFinishing()) {
                    openers.push(activity);
                    requests.push(next);
                }
                activity = Robolectric.buildActivity(Class.forName(next.intent.getComponent().getClassName())
                        .asSubclass(Activity.class), next.intent).setup().get();
            }
            shadowOf(Looper.getMainLooper()).idle();
        }
        // Services it started (sync ...) run as the device would run them: one instance each, which takes every start.
        for (Intent intent; (intent = shadowOf(activity.getApplication()).getNextStartedService()) != null; ) {
            String name = intent.getComponent().getClassName();
            if (!services.containsKey(name)) {
                services.put(name, Robolectric.buildService(Class.forName(name).asSubclass(Service.class), intent).create().get());
            }
            services.get(name).onStartCommand(intent, 0, services.size());
        }
        return activity;
    }

    /** Lets the given time pass, on the device's clock as on the wall's, running what the app set for it. */
    private static void pass(long millis) throws InterruptedException {
        for (long passed = 0; passed < millis; passed += 100) {
            Thread.sleep(100);
            tick();
        }
    }

    /**
     * Runs the app for 100 ms as the phone does: where the app ends its process, the start goes on without its screens and
     * services, and an alarm goes off once its time has passed (log out's restart opens PeopleActivity again, in a new process).
     */
    private static void tick() {
        try {
            if (!ended) {
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            }
        } catch (ProcessEnd end) {
            System.out.println("(the app ended its process)");
            ended = true;
        }
        ShadowAlarmManager alarms = shadowOf((AlarmManager) RuntimeEnvironment.getApplication().getSystemService(Context.ALARM_SERVICE));
        ShadowAlarmManager.ScheduledAlarm alarm = alarms.peekNextScheduledAlarm();
        // The app sets its alarms on the wall's clock (RTC).
        if (alarm != null && alarm.getTriggerAtMs() <= System.currentTimeMillis()) {
            if (ended) {
                // The restart of an ended app starts a new process.
                restart = shadowOf(alarm.operation).getSavedIntent().getComponent().getClassName();
            } else {
                alarms.fireAlarm(alarm);
            }
        }
    }

    /** Drops the screens and services of the process that the app ended. */
    private static void drop(Activity activity) {
        activity.finish();
        openers.forEach(Activity::finish);
        openers.clear();
        requests.clear();
        services.clear();
    }

    /** The window of the dialog this activity shows, else the activity's. */
    private static View screen(Activity activity) {
        Dialog dialog = ShadowDialog.getLatestDialog();
        Context owner = dialog == null ? null : dialog.getContext();
        while (owner instanceof ContextWrapper && owner != activity) {
            owner = ((ContextWrapper) owner).getBaseContext();
        }
        return owner == activity && dialog.isShowing() ? dialog.getWindow().getDecorView() : activity.getWindow().getDecorView();
    }

    /** The first shown view under view that is the one sought. */
    private static View find(View view, Predicate<View> sought) {
        if (!view.isShown()) {
            return null;
        }
        if (sought.test(view)) {
            return view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = find(((ViewGroup) view).getChildAt(i), sought);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    private static void print(Activity activity) {
        StringBuilder out = new StringBuilder("[" + activity.getClass().getSimpleName() + "]\n");
        print(screen(activity), out);
        View rows = dropDown(screen(activity));
        if (rows != null) {
            print(rows, out);
        }
        // A toast shown since the last print.
        if (shadowOf(activity.getApplication()).getShownToasts().size() > toasts) {
            toasts = shadowOf(activity.getApplication()).getShownToasts().size();
            out.append("(toast: ").append(ShadowToast.getTextOfLatestToast()).append(")\n");
        }
        System.out.print(out);
    }

    /** A view id's name: the app's, else the platform's (android:id/NAME). */
    private static int id(Activity activity, String name) {
        int id = activity.getResources().getIdentifier(name, "id", activity.getPackageName());
        return id != 0 ? id : activity.getResources().getIdentifier(name, "id", "android");
    }

    /** The rows of the drop-down (an AutoCompleteTextView's suggestions) shown over the screen, else null. */
    private static View dropDown(View screen) {
        ListPopupWindow popup = ShadowListPopupWindow.getLatestListPopupWindow();
        return popup != null && popup.isShowing() && popup.getAnchorView() != null && popup.getAnchorView().getRootView() == screen
                ? popup.getListView() : null;
    }

    private static void print(View view, StringBuilder out) {
        if (!view.isShown()) {
            return;
        }
        String label = label(view);
        if (label != null && label.length() > 0) {
            String id = view.getId() > 0 ? view.getResources().getResourceEntryName(view.getId()) : "";
            String check = view instanceof Checkable ? (((Checkable) view).isChecked() ? "[x] " : "[ ] ") : "";
            out.append(id).append(": ").append(check).append(label).append('\n');
        } else if (view instanceof Checkable && view.getId() > 0) {
            out.append(view.getResources().getResourceEntryName(view.getId()))
                    .append(((Checkable) view).isChecked() ? ": [x]\n" : ": [ ]\n");
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                print(((ViewGroup) view).getChildAt(i), out);
            }
        }
    }

    /** A view's words: a text's text (an empty field's hint, in parentheses, "()" for a field with none), a web page's address, or the name of the picture that an image shows ("(a picture)" for one made in the app, a photo). */
    private static String label(View view) {
        if (view instanceof TextView) {
            CharSequence hint = ((TextView) view).getHint();
            return ((TextView) view).length() == 0 && (hint != null || view instanceof EditText) ? "(" + (hint == null ? "" : hint) + ")"
                    : ((TextView) view).getText().toString();
        } else if (view instanceof WebView) {
            return shadowOf((WebView) view).getLastLoadedUrl();
        }
        Drawable image = view instanceof ImageView ? ((ImageView) view).getDrawable() : null;
        image = image instanceof BitmapDrawable && ((BitmapDrawable) image).getBitmap() == null ? null : image;
        int picture = image != null ? shadowOf(image).getCreatedFromResId() : -1;
        return picture > 0 ? view.getResources().getResourceEntryName(picture) : image != null ? "(a picture)" : null;
    }

    /** The device's web view: a page that it loads finishes loading, and its client hears so; a javascript: call loads no page (no script runs here). */
    @Implements(WebView.class)
    public static class LoadingWebView extends ShadowWebView {
        @Implementation
        @Override
        protected void loadUrl(String url, Map<String, String> headers) {
            if (!url.startsWith("javascript:")) {
                performSuccessfulPageLoadClientCallbacks();
                super.loadUrl(url, headers);
            }
        }
    }
}
