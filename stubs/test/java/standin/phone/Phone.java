/*
 * Stand-in for the phone (the host that Robolectric cannot be on its own): it keeps the activity
 * stack, starts the activities and services the app asks for, hands back activity results, fires
 * the alarm, and does the user's part (tap, type, pick, back) on the visible screen, which it can
 * print as text or as a PNG. Used by the start program and by the tests.
 */
package standin.phone;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.Application;
import android.app.Dialog;
import android.app.NotificationManager;
import android.app.Service;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.AdapterView;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.NumberPicker;
import android.widget.ProgressBar;
import android.widget.Spinner;
import android.widget.TextView;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowDialog;

import java.io.FileOutputStream;
import java.io.IOException;
import java.time.Duration;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class Phone {

    private static class Entry {
        final ActivityController<? extends Activity> controller;
        final int requestCode;
        boolean resumed = true;

        Entry(ActivityController<? extends Activity> controller, int requestCode) {
            this.controller = controller;
            this.requestCode = requestCode;
        }
    }

    private final Application app = RuntimeEnvironment.getApplication();
    private final List<Entry> stack = new ArrayList<>();
    private final Map<String, Service> services = new HashMap<>();
    private final List<Intent> outside = new ArrayList<>();

    /** Starts the launcher activity as the home screen's icon does, and lets it settle. */
    public Phone launch(Class<? extends Activity> launcher) {
        Intent intent = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setClass(app, launcher).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        push(intent, -1);
        settle();
        return this;
    }

    /** Whether a service of the class has been started and has not ended. */
    public boolean isRunning(Class<? extends Service> cls) {
        return services.containsKey(cls.getName());
    }

    /** The intents the app handed to other apps (a browser link), oldest first. */
    public List<Intent> outsideIntents() {
        return new ArrayList<>(outside);
    }

    public Activity top() {
        return stack.isEmpty() ? null : stack.get(stack.size() - 1).controller.get();
    }

    /**
     * Runs the main looper with the clock following real time (the mower and the cloud answer on
     * their own threads) until the screen has not changed for a while.
     */
    public void settle() {
        String last = null;
        long quietSince = System.currentTimeMillis();
        long end = quietSince + 20000;
        while (System.currentTimeMillis() < end) {
            step(50);
            String now = screen();
            if (!now.equals(last)) {
                last = now;
                quietSince = System.currentTimeMillis();
            } else if (System.currentTimeMillis() - quietSince > 700) {
                return;
            }
        }
    }

    /** Lets the given time pass on the main looper (and in real time, for the stand-ins). */
    public void waitSeconds(double seconds) {
        long steps = Math.max(1, Math.round(seconds * 20));
        for (long i = 0; i < steps; i++) {
            step(50);
        }
        settle();
    }

    private static final long SLICE_MILLIS = 5;

    private void step(long millis) {
        // In slices, so that a reply the mower sends on its own thread is taken up within a few
        // milliseconds (each request to the mower waits for the last reply on the main looper).
        for (long done = 0; done < millis; done += SLICE_MILLIS) {
            try {
                Thread.sleep(SLICE_MILLIS);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(SLICE_MILLIS));
            boolean changed = true;
            while (changed) {
                changed = startServices() | stopServices() | startActivities() | finishActivities();
                shadowOf(Looper.getMainLooper()).idle();
            }
        }
    }

    private boolean startServices() {
        boolean any = false;
        Intent intent;
        while ((intent = shadowOf(app).getNextStartedService()) != null) {
            any = true;
            String name = intent.getComponent().getClassName();
            Service service = services.get(name);
            if (service == null) {
                service = Robolectric.buildService(classOf(name, Service.class), intent).create().get();
                services.put(name, service);
            }
            service.onStartCommand(intent, 0, 1);
        }
        return any;
    }

    /** A service that stopped itself (an IntentService when its work is done) ends. */
    private boolean stopServices() {
        boolean any = false;
        for (Iterator<Service> it = services.values().iterator(); it.hasNext(); ) {
            Service service = it.next();
            if (shadowOf(service).isStoppedBySelf()) {
                any = true;
                it.remove();
                service.onDestroy();
            }
        }
        return any;
    }

    /**
     * Robolectric logs each started activity twice, in the activities' list (with the request
     * code) and in the application's list; both are taken in step so neither keeps stale entries.
     */
    private boolean startActivities() {
        boolean any = false;
        while (true) {
            Activity top = top();
            if (top != null) {
                ShadowActivity.IntentForResult next = shadowOf(top).getNextStartedActivityForResult();
                if (next == null) {
                    return any;
                }
                shadowOf(app).getNextStartedActivity();
                push(next.intent, next.requestCode);
            } else {
                Intent intent = shadowOf(app).getNextStartedActivity();
                if (intent == null) {
                    return any;
                }
                push(intent, -1);
                if (top() != null) {
                    shadowOf(top()).getNextStartedActivityForResult();
                }
            }
            any = true;
        }
    }

    private void push(Intent intent, int requestCode) {
        ComponentName component = intent.getComponent();
        if ("android.content.pm.action.REQUEST_PERMISSIONS".equals(intent.getAction())) {
            // The user allows what the app asks for.
            String[] names = intent.getStringArrayExtra("android.content.pm.extra.REQUEST_PERMISSIONS_NAMES");
            shadowOf(app).grantPermissions(names);
            top().onRequestPermissionsResult(requestCode, names, new int[names.length]);
            return;
        }
        if (component == null) {
            // An implicit intent (a browser link, the camera): no app here takes it.
            System.out.println("(outside the app) "
                    + (intent.getData() == null ? intent : intent.getAction() + " " + intent.getDataString()));
            outside.add(intent);
            return;
        }
        Class<? extends Activity> cls = classOf(component.getClassName(), Activity.class);
        int flags = intent.getFlags();
        if ((flags & Intent.FLAG_ACTIVITY_CLEAR_TASK) != 0) {
            while (!stack.isEmpty()) {
                destroy(stack.remove(stack.size() - 1));
            }
        } else if ((flags & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0 && indexOf(cls) >= 0) {
            int index = indexOf(cls);
            while (stack.size() > index + 1) {
                destroy(stack.remove(stack.size() - 1));
            }
            Entry entry = stack.get(index);
            if ((flags & Intent.FLAG_ACTIVITY_SINGLE_TOP) != 0) {
                if (entry.resumed) {
                    entry.controller.pause().newIntent(intent).resume();
                } else {
                    entry.controller.newIntent(intent).restart().resume();
                    entry.resumed = true;
                }
                return;
            }
            destroy(stack.remove(index));
        } else if (top() != null && top().getClass() == cls && isSingleTop(flags)) {
            stack.get(stack.size() - 1).controller.pause().newIntent(intent).resume();
            return;
        }
        if (top() != null) {
            Entry below = stack.get(stack.size() - 1);
            below.controller.pause().stop();
            below.resumed = false;
        }
        stack.add(new Entry(Robolectric.buildActivity(cls, intent).setup(), requestCode));
    }

    private boolean isSingleTop(int flags) {
        return (flags & Intent.FLAG_ACTIVITY_SINGLE_TOP) != 0
                || top().getClass().getName().endsWith("ActivityManageLogin");
    }

    private int indexOf(Class<?> cls) {
        for (int i = stack.size() - 1; i >= 0; i--) {
            if (stack.get(i).controller.get().getClass() == cls) {
                return i;
            }
        }
        return -1;
    }

    private boolean finishActivities() {
        boolean any = false;
        for (int i = stack.size() - 1; i >= 0; i--) {
            Entry entry = stack.get(i);
            Activity activity = entry.controller.get();
            if (!activity.isFinishing()) {
                continue;
            }
            any = true;
            boolean wasTop = i == stack.size() - 1;
            stack.remove(i);
            destroy(entry);
            if (wasTop && !stack.isEmpty()) {
                Entry below = stack.get(stack.size() - 1);
                if (entry.requestCode >= 0) {
                    shadowOf(below.controller.get()).callOnActivityResult(entry.requestCode,
                            shadowOf(activity).getResultCode(), shadowOf(activity).getResultIntent());
                }
                below.controller.restart().resume();
                below.resumed = true;
            }
        }
        return any;
    }

    private void destroy(Entry entry) {
        if (entry.resumed) {
            entry.controller.pause().stop();
        }
        entry.controller.destroy();
    }

    @SuppressWarnings("unchecked")
    private static <T> Class<? extends T> classOf(String name, Class<T> type) {
        try {
            return (Class<? extends T>) Class.forName(name).asSubclass(type);
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
    }

    /** Switches the phone off: every activity and service of the app ends. */
    public void close() {
        while (!stack.isEmpty()) {
            destroy(stack.remove(stack.size() - 1));
        }
        for (Service service : services.values()) {
            service.onDestroy();
        }
        services.clear();
        shadowOf(Looper.getMainLooper()).idle();
    }

    // ------------------------------------------------------------------ the user's part

    /** The dialogs on screen (newest last) and the activity, as view roots to search. */
    private List<View> roots() {
        List<View> roots = new ArrayList<>();
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            if (dialog.isShowing() && dialog.getWindow() != null) {
                roots.add(0, dialog.getWindow().getDecorView());
            }
        }
        if (shadowOf(app).getLatestPopupWindow() != null && shadowOf(app).getLatestPopupWindow().isShowing()) {
            roots.add(0, shadowOf(app).getLatestPopupWindow().getContentView());
        }
        if (top() != null) {
            roots.add(top().getWindow().getDecorView());
        }
        return roots;
    }

    /** Finds a shown view by its id name or its text, in the topmost dialog first. */
    public View find(String idOrText) {
        View view = findShown(idOrText);
        if (view == null && scrollTo(idOrText)) {
            view = findShown(idOrText);
        }
        if (view == null) {
            throw new IllegalArgumentException("no view on screen: " + idOrText);
        }
        return view;
    }

    private View findShown(String idOrText) {
        for (View root : roots()) {
            View view = find(root, idOrText);
            if (view != null) {
                return view;
            }
        }
        return null;
    }

    /** Scrolls a shown list (not a spinner) to the row holding the id or text, as the user would. */
    private boolean scrollTo(String idOrText) {
        for (View root : roots()) {
            List<AdapterView<?>> lists = new ArrayList<>();
            collectLists(root, lists);
            for (AdapterView<?> list : lists) {
                for (int i = 0; i < list.getCount(); i++) {
                    if (holds(list.getAdapter().getView(i, null, list), idOrText)) {
                        list.setSelection(i);
                        step(50);
                        step(50);
                        return true;
                    }
                }
            }
        }
        return false;
    }

    private static void collectLists(View view, List<AdapterView<?>> lists) {
        if (!view.isShown()) {
            return;
        }
        if (view instanceof AdapterView && !(view instanceof Spinner) && ((AdapterView<?>) view).getAdapter() != null) {
            lists.add((AdapterView<?>) view);
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                collectLists(group.getChildAt(i), lists);
            }
        }
    }

    private static boolean holds(View view, String idOrText) {
        if (view.getVisibility() != View.VISIBLE) {
            return false;
        }
        if (idOrText.equals(idName(view))
                || (view instanceof TextView && idOrText.contentEquals(((TextView) view).getText()))) {
            return true;
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                if (holds(group.getChildAt(i), idOrText)) {
                    return true;
                }
            }
        }
        return false;
    }

    private View find(View view, String idOrText) {
        if (!view.isShown()) {
            return null;
        }
        if (idOrText.equals(idName(view))
                || (view instanceof TextView && idOrText.contentEquals(((TextView) view).getText()))) {
            return view;
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                View found = find(group.getChildAt(i), idOrText);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    public void tap(String idOrText) {
        View view = find(idOrText);
        if (!view.isEnabled()) {
            throw new IllegalStateException(idOrText + " is disabled");
        }
        // A text inside a list row taps the row.
        View row = view;
        while (row.getParent() instanceof View && !(row.getParent() instanceof AdapterView)) {
            row = (View) row.getParent();
        }
        if (!view.isClickable() && row.getParent() instanceof AdapterView && !(row.getParent() instanceof Spinner)) {
            AdapterView<?> list = (AdapterView<?>) row.getParent();
            int position = list.getPositionForView(row);
            list.performItemClick(row, position, list.getItemIdAtPosition(position));
        } else {
            view.performClick();
        }
        settle();
    }

    /**
     * A finger on a view: action "down", "move" or "up" at (fx, fy), fractions of the view's width
     * and height. The touch goes through the activity's window as the screen delivers it.
     */
    public void touch(String id, String action, float fx, float fy) {
        View view = find(id);
        int[] at = new int[2];
        view.getLocationInWindow(at);
        int code = "down".equals(action) ? MotionEvent.ACTION_DOWN
                : "move".equals(action) ? MotionEvent.ACTION_MOVE : MotionEvent.ACTION_UP;
        long now = SystemClock.uptimeMillis();
        MotionEvent event = MotionEvent.obtain(now, now, code,
                at[0] + fx * view.getWidth(), at[1] + fy * view.getHeight(), 0);
        top().dispatchTouchEvent(event);
        event.recycle();
        settle();
    }

    public void type(String id, String text) {
        EditText field = (EditText) find(id);
        if (!field.isEnabled()) {
            throw new IllegalStateException(id + " is disabled");
        }
        field.setText(text);
        settle();
    }

    /**
     * Picks an item of a list, spinner or number wheel by its position (value) or its text; a view
     * holding a spinner (a spin wheel) picks in that spinner.
     */
    public void pick(String id, String item) {
        View view = find(id);
        if (view instanceof NumberPicker) {
            // A wheel (the time dialogs): turned to the item shown, or to the value given. The
            // wheel's shown text goes in through its field, as a user can type it, so that the wheel
            // tells its listener (dialogs with two wheels move the second one's range).
            NumberPicker wheel = (NumberPicker) view;
            String[] shown = wheel.getDisplayedValues();
            int index = shown == null ? -1 : java.util.Arrays.asList(shown).indexOf(item);
            if (shown != null && index < 0) {
                index = Integer.parseInt(item) - wheel.getMinValue();
            }
            EditText field = null;
            for (int i = 0; field == null && i < wheel.getChildCount(); i++) {
                if (wheel.getChildAt(i) instanceof EditText) {
                    field = (EditText) wheel.getChildAt(i);
                }
            }
            field.requestFocus();
            field.setText(shown == null ? item : shown[index]);
            if (shown != null && field.getText().length() == 0) {
                // a wheel whose shown values Robolectric keeps only in its shadow takes the value
                field.setText(String.valueOf(wheel.getMinValue() + index));
            }
            field.clearFocus();
            settle();
            return;
        }
        AdapterView<?> list = adapterViewIn(view);
        int position = -1;
        for (int i = 0; i < list.getCount(); i++) {
            if (item.equals(String.valueOf(list.getItemAtPosition(i)))) {
                position = i;
            }
        }
        if (position < 0) {
            position = Integer.parseInt(item);
        }
        if (list instanceof Spinner) {
            list.setSelection(position);
        } else {
            list.performItemClick(list.getChildAt(position - list.getFirstVisiblePosition()), position,
                    list.getItemIdAtPosition(position));
        }
        settle();
    }

    /** The view itself when it is a list or spinner, else the first one inside it. */
    private static AdapterView<?> adapterViewIn(View view) {
        if (view instanceof AdapterView) {
            return (AdapterView<?>) view;
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                AdapterView<?> found = adapterViewIn(group.getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    public void back() {
        List<Dialog> shown = new ArrayList<>();
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            if (dialog.isShowing()) {
                shown.add(dialog);
            }
        }
        if (!shown.isEmpty()) {
            shown.get(shown.size() - 1).onBackPressed();
        } else {
            // The key goes down and up through the window, as the hardware key does, so an
            // activity that handles the back key itself (onKeyDown) sees it.
            top().dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
            top().dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        }
        settle();
    }

    /** Fires the app's scheduled alarm, as the system does when it is due. */
    public void fireAlarm() {
        ShadowAlarmManager alarms = shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE));
        ShadowAlarmManager.ScheduledAlarm alarm = alarms.peekNextScheduledAlarm();
        if (alarm == null) {
            throw new IllegalStateException("no alarm is set");
        }
        alarms.fireAlarm(alarm);
        settle();
    }

    // ------------------------------------------------------------------ what the screen shows

    public String screen() {
        StringBuilder out = new StringBuilder();
        Activity top = top();
        out.append("== ").append(top == null ? "(no activity)" : top.getClass().getSimpleName()).append('\n');
        List<View> roots = roots();
        for (int i = 0; i < roots.size(); i++) {
            if (top != null && roots.get(i) == top.getWindow().getDecorView()) {
                if (i > 0) {
                    out.append("-- under it:\n");
                }
            } else {
                out.append("-- dialog:\n");
            }
            dump(roots.get(i), out);
        }
        NotificationManager notifications = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        for (android.app.Notification n : shadowOf(notifications).getAllNotifications()) {
            out.append("-- notification: ").append(n.extras.getCharSequence(android.app.Notification.EXTRA_TITLE))
                    .append(" / ").append(n.extras.getCharSequence(android.app.Notification.EXTRA_TEXT)).append('\n');
        }
        return out.toString();
    }

    private void dump(View view, StringBuilder out) {
        if (!view.isShown()) {
            return;
        }
        String id = idName(view);
        boolean isText = view instanceof TextView && ((TextView) view).getText().length() > 0;
        if (id != null || isText || view instanceof ProgressBar) {
            out.append("  ").append(id == null ? "-" : id).append(' ').append(view.getClass().getSimpleName());
            if (isText) {
                out.append(" \"").append(((TextView) view).getText().toString().replace("\n", "\\n")).append('"');
            }
            if (view instanceof Spinner && ((Spinner) view).getSelectedItem() != null) {
                out.append(" [").append(((Spinner) view).getSelectedItem()).append(']');
            }
            if (view instanceof WebView && shadowOf((WebView) view).getLastLoadedUrl() != null) {
                out.append(" <").append(shadowOf((WebView) view).getLastLoadedUrl()).append('>');
            }
            if (view instanceof CompoundButton) {
                out.append(((CompoundButton) view).isChecked() ? " (on)" : " (off)");
            }
            if (view instanceof ProgressBar && !((ProgressBar) view).isIndeterminate()) {
                out.append(" (").append(((ProgressBar) view).getProgress()).append('/').append(((ProgressBar) view).getMax()).append(')');
            }
            if (!view.isEnabled()) {
                out.append(" (disabled)");
            }
            if (view.isSelected()) {
                out.append(" (selected)");
            }
            out.append('\n');
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                dump(group.getChildAt(i), out);
            }
        }
    }

    private static String idName(View view) {
        if (view.getId() == View.NO_ID) {
            return null;
        }
        try {
            // Only the app's own ids: the framework's and the libraries' frames are noise here.
            if (!view.getContext().getPackageName().equals(view.getResources().getResourcePackageName(view.getId()))) {
                return null;
            }
            return view.getResources().getResourceEntryName(view.getId());
        } catch (RuntimeException e) {
            return null;
        }
    }

    /** Writes the topmost window as a PNG. */
    public void png(String file) throws IOException {
        View root = roots().get(0);
        int width = Math.max(1, root.getWidth());
        int height = Math.max(1, root.getHeight());
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }
}
