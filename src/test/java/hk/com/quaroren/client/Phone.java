package hk.com.quaroren.client;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.PopupWindow;
import android.widget.ScrollView;
import android.widget.TextView;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

/**
 * The host's part, as a phone plays it under Robolectric: launches the manifest's launcher, starts the activities the
 * app asks for, finishes, returns results, delivers back and finger actions, and prints the screen. Only what a
 * finger would do.
 */
public class Phone {
    private static final String PACKAGE = "hk.com.quaroren.client";

    private final List<ActivityController<? extends Activity>> stack = new ArrayList<>();
    private final List<Integer> requestCodes = new ArrayList<>();
    /** What the app asked of the system rather than of one of its screens (dialer, installer), in order. */
    private final List<Intent> systemAsks = new ArrayList<>();

    /** Starts the server replacement (its store at the seed), then the launcher activity, and lets it settle. */
    public Phone launch() throws Exception {
        TestServer.fresh();
        com.tencent.imsdk.TIMHub.reset();
        DeviceFiles.put();
        Intent launch = RuntimeEnvironment.getApplication().getPackageManager().getLaunchIntentForPackage(PACKAGE);
        open(launch, -1);
        settle();
        return this;
    }

    /** Launched, past the guide, logged in from the mine tab with that account, as a finger does it. */
    public static Phone loggedIn(String account, String password) throws Exception {
        Phone phone = new Phone().launch();
        phone.back();
        phone.click("layoutTabBtn5");
        phone.click("btnLogin");
        phone.type("etAccountName", account);
        phone.type("etLoginPwd", password);
        phone.click("btnLogin");
        return phone;
    }

    public Activity foreground() {
        return stack.get(stack.size() - 1).get();
    }

    @SuppressWarnings("unchecked")
    private void open(Intent intent, int requestCode) throws Exception {
        Class<? extends Activity> type = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
        if ((intent.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0) {
            for (int i = stack.size() - 1; i >= 0; i--) {
                if (stack.get(i).get().getClass() == type) {
                    while (stack.size() > i + 1) {
                        stack.get(stack.size() - 1).get().finish();
                        reap();
                    }
                    stack.get(i).newIntent(intent);
                    return;
                }
            }
        }
        if (!stack.isEmpty()) {
            stack.get(stack.size() - 1).pause().stop();
        }
        stack.add(Robolectric.buildActivity(type, intent).setup());
        requestCodes.add(requestCode);
    }

    /** Removes finished activities, handing a result to the one below, and resumes the new top. */
    private boolean reap() {
        boolean changed = false;
        for (int i = stack.size() - 1; i >= 0; i--) {
            Activity a = stack.get(i).get();
            if (!a.isFinishing()) {
                continue;
            }
            ActivityController<? extends Activity> c = stack.remove(i);
            int requestCode = requestCodes.remove(i);
            boolean top = i == stack.size();
            if (top) {
                c.pause();
            }
            c.stop().destroy();
            if (requestCode >= 0 && i > 0) {
                ShadowActivity result = shadowOf(a);
                shadowOf(stack.get(i - 1).get()).receiveResult(a.getIntent(), result.getResultCode(), result.getResultIntent());
            }
            if (top && !stack.isEmpty()) {
                stack.get(stack.size() - 1).restart().resume();
            }
            changed = true;
        }
        return changed;
    }

    /** Starts what the app asked for since the last step, in the order it asked. */
    private boolean startRequested() throws Exception {
        if (stack.isEmpty()) {
            return false;
        }
        List<ShadowActivity.IntentForResult> started = new ArrayList<>();
        ShadowActivity.IntentForResult next;
        while ((next = shadowOf(foreground()).getNextStartedActivityForResult()) != null) {
            started.add(0, next);
        }
        while (shadowOf(foreground()).getNextStartedActivity() != null) {
            // the same starts, kept a second time without their request codes
        }
        for (ShadowActivity.IntentForResult s : started) {
            if (s.intent.getComponent() != null) {
                open(s.intent, s.requestCode);
            } else {
                systemAsks.add(s.intent);
            }
        }
        return !started.isEmpty();
    }

    /** Lets the main looper, the app's background work and the server settle (simulated time runs on). */
    public void settle() throws Exception {
        ShadowLooper looper = shadowOf(Looper.getMainLooper());
        long quietSince = System.currentTimeMillis();
        long end = quietSince + 15000;
        while (System.currentTimeMillis() < end) {
            boolean busy = !looper.isIdle() || TestServer.get().busy();
            looper.idleFor(Duration.ofMillis(50));
            busy |= startRequested() | reap();
            Duration next = looper.getNextScheduledTaskTime();
            busy |= next.toMillis() > 0 && next.toMillis() - android.os.SystemClock.uptimeMillis() < 2600;
            long now = System.currentTimeMillis();
            if (busy) {
                quietSince = now;
            } else if (now - quietSince > 400) {
                return;
            }
            Thread.sleep(10);
        }
    }

    /** The open dialog of the foreground activity (one of a finished or covered activity is not seen). */
    private Dialog dialog() {
        Dialog d = ShadowDialog.getLatestDialog();
        return d != null && d.isShowing() && ofForeground(d.getContext()) ? d : null;
    }

    /** Whether a window's context is the foreground activity's (a window of a gone or covered one is not seen). */
    private boolean ofForeground(android.content.Context c) {
        while (!(c instanceof Activity) && c instanceof android.content.ContextWrapper) {
            c = ((android.content.ContextWrapper) c).getBaseContext();
        }
        return !(c instanceof Activity) || c == foreground();
    }

    /** A shown popup window (a bottom menu, say) of the foreground activity, which covers the screen and a dialog under it. */
    private PopupWindow popup() {
        PopupWindow p = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        return p != null && p.isShowing() && ofForeground(p.getContentView().getContext()) ? p : null;
    }

    private View root() {
        if (popup() != null) {
            return popup().getContentView();
        }
        Dialog d = dialog();
        return d != null ? d.getWindow().getDecorView() : foreground().getWindow().getDecorView();
    }

    /** The first shown view with that id name (the app's, else the platform's), in an open dialog or the screen. */
    public View view(String idName) {
        int hash = idName.lastIndexOf('#');
        if (hash > 0) { // "name#n": the n-th (from 1) shown view with that id
            List<View> all = new ArrayList<>();
            findAll(root(), view(idName.substring(0, hash)).getId(), all);
            int n = Integer.parseInt(idName.substring(hash + 1));
            if (n < 1 || n > all.size()) {
                throw new IllegalArgumentException("no shown view " + idName);
            }
            return all.get(n - 1);
        }
        int slash = idName.lastIndexOf('/');
        if (slash > 0) { // "outer/inner": the first shown view inner inside the view outer
            View inside = find(view(idName.substring(0, slash)), RuntimeEnvironment.getApplication().getResources()
                    .getIdentifier(idName.substring(slash + 1), "id", PACKAGE));
            if (inside == null) {
                throw new IllegalArgumentException("no shown view " + idName);
            }
            return inside;
        }
        android.content.res.Resources res = RuntimeEnvironment.getApplication().getResources();
        int id = res.getIdentifier(idName, "id", PACKAGE);
        if (id == 0) {
            id = res.getIdentifier(idName, "id", "android");
        }
        View v = id == 0 ? null : find(root(), id);
        if (v == null) {
            throw new IllegalArgumentException("no shown view " + idName);
        }
        return v;
    }

    private static void findAll(View v, int id, List<View> found) {
        if (!v.isShown()) {
            return;
        }
        if (v.getId() == id) {
            found.add(v);
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                findAll(((ViewGroup) v).getChildAt(i), id, found);
            }
        }
    }

    private static View find(View v, int id) {
        if (!v.isShown()) {
            return null;
        }
        if (v.getId() == id) {
            return v;
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                View found = find(((ViewGroup) v).getChildAt(i), id);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** Whether a view with that id shows. */
    public boolean shows(String id) {
        try {
            view(id);
            return true;
        } catch (IllegalArgumentException e) {
            return false;
        }
    }

    /** The text a shown text view or field holds. */
    public String text(String id) {
        return ((TextView) view(id)).getText().toString();
    }

    public void click(String id) throws Exception {
        if (view(id) instanceof ViewPager) {
            shownPageTarget((ViewPager) view(id)).performClick();
            settle();
            return;
        }
        view(id).performClick();
        settle();
    }

    public void type(String id, String text) throws Exception {
        if (view(id) instanceof android.widget.DatePicker) { // a date picker, set to the day yyyy-MM-dd as a finger turns it
            String[] ymd = text.split("-");
            ((android.widget.DatePicker) view(id)).updateDate(Integer.parseInt(ymd[0]), Integer.parseInt(ymd[1]) - 1, Integer.parseInt(ymd[2]));
            settle();
            return;
        }
        ((TextView) view(id)).setText(text);
        settle();
    }

    /** A tap on a row or cell of an adapter view, a recycler view's item, or a pager's page. */
    public void item(String id, int position) throws Exception {
        View v = view(id);
        if (v instanceof android.widget.Spinner) { // a spinner: its drop-down opened and that choice taken
            ((android.widget.Spinner) v).setSelection(position);
            settle();
            return;
        }
        if (v instanceof AdapterView) {
            AdapterView<?> list = (AdapterView<?>) v;
            View row = list.getChildAt(position - list.getFirstVisiblePosition());
            if (row == null) {
                row = list.getAdapter().getView(position, null, list);
            }
            if (row.hasOnClickListeners()) {
                // a row that takes taps itself gets the finger's tap
                row.performClick();
                settle();
                return;
            }
            list.performItemClick(row, position, list.getItemIdAtPosition(position));
        } else if (v instanceof RecyclerView) {
            RecyclerView rv = (RecyclerView) v;
            rv.scrollToPosition(position);
            rv.measure(0, 0);
            rv.layout(0, 0, rv.getWidth(), rv.getHeight());
            rv.findViewHolderForAdapterPosition(position).itemView.performClick();
        } else if (v instanceof ViewPager) {
            ((ViewPager) v).setCurrentItem(position);
        } else if (v instanceof ViewGroup && position < ((ViewGroup) v).getChildCount()) {
            clickable(((ViewGroup) v).getChildAt(position)).performClick();
        } else {
            throw new IllegalArgumentException(id + " holds no items");
        }
        settle();
    }

    /** A tap on a pager lands on the shown (current) page: its first view that takes taps. */
    private static View shownPageTarget(ViewPager pager) throws Exception {
        java.lang.reflect.Field position = ViewPager.LayoutParams.class.getDeclaredField("position");
        position.setAccessible(true);
        View page = null;
        for (int i = 0; i < pager.getChildCount(); i++) {
            ViewGroup.LayoutParams lp = pager.getChildAt(i).getLayoutParams();
            if (lp instanceof ViewPager.LayoutParams && !((ViewPager.LayoutParams) lp).isDecor
                    && position.getInt(lp) == pager.getCurrentItem()) {
                page = pager.getChildAt(i);
            }
        }
        View target = page == null ? null : firstClickable(page);
        return target == null ? pager : target;
    }

    private static View firstClickable(View v) {
        if (v.isShown() && v.hasOnClickListeners()) {
            return v;
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                View found = firstClickable(((ViewGroup) v).getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** A finger's swipe up to the end of a list or scroll view, lifted there. */
    public void scroll(String id) throws Exception {
        View v = view(id);
        if (v instanceof AbsListView) {
            int footers = v instanceof android.widget.ListView ? ((android.widget.ListView) v).getFooterViewsCount() : 0;
            ((AbsListView) v).setSelection(((AbsListView) v).getCount() - 1 - footers);
        } else if (v instanceof RecyclerView) {
            v.scrollBy(0, v.getHeight());
        } else if (v instanceof ScrollView && ((ScrollView) v).getChildCount() > 0) {
            v.scrollTo(0, ((ScrollView) v).getChildAt(0).getHeight() - v.getHeight());
        }
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        long t = android.os.SystemClock.uptimeMillis();
        float x = v.getWidth() / 2f;
        float y = v.getHeight() / 2f;
        v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        v.dispatchTouchEvent(MotionEvent.obtain(t, t + 1000, MotionEvent.ACTION_MOVE, x, y - 100, 0));
        v.dispatchTouchEvent(MotionEvent.obtain(t, t + 2000, MotionEvent.ACTION_UP, x, y - 100, 0));
        settle();
    }
    /** The view a tap on that row reaches: the row itself, else its first clickable view. */
    private static View clickable(View row) {
        if (row.isClickable() || !(row instanceof ViewGroup)) {
            return row;
        }
        for (int i = 0; i < ((ViewGroup) row).getChildCount(); i++) {
            View c = clickable(((ViewGroup) row).getChildAt(i));
            if (c.isClickable()) {
                return c;
            }
        }
        return row;
    }

    public void back() throws Exception {
        Dialog d = dialog();
        if (popup() != null) {
            popup().dismiss();
        } else if (d != null) {
            d.onBackPressed();
        } else {
            foreground().dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
            if (dialog() == null) { // a dialog the key-down opened has the focus, and the key-up goes to it, as on a phone
                foreground().dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
            }
        }
        settle();
    }

    /** Starts a screen of the manifest by its class name (e.g. SearchActivity), as the system can. */
    public void start(String screen) throws Exception {
        PackageInfo info = RuntimeEnvironment.getApplication().getPackageManager()
                .getPackageInfo(PACKAGE, PackageManager.GET_ACTIVITIES);
        for (ActivityInfo a : info.activities) {
            String simple = a.name.substring(a.name.lastIndexOf('.') + 1);
            if (simple.equals(screen) || simple.equals(screen + "_")) {
                open(new Intent().setClassName(PACKAGE, a.name), -1);
                settle();
                return;
            }
        }
        throw new IllegalArgumentException("no screen " + screen);
    }

    /** The foreground activity, its shown views (id, class, text or [hint]), an open dialog, and the latest toast. */
    public String screen() {
        if (stack.isEmpty()) {
            CharSequence last = ShadowToast.getTextOfLatestToast();
            return "== (the app has closed)\n" + (last == null ? "" : "-- toast: " + last + "\n");
        }
        StringBuilder sb = new StringBuilder("== ").append(foreground().getClass().getSimpleName()).append('\n');
        dump(foreground().getWindow().getDecorView(), sb, 1);
        Dialog d = dialog();
        if (d != null) {
            sb.append("-- dialog");
            if (d instanceof AlertDialog) {
                sb.append(": ").append(shadowOf((AlertDialog) d).getTitle())
                        .append(" / ").append(shadowOf((AlertDialog) d).getMessage());
            }
            sb.append('\n');
            dump(d.getWindow().getDecorView(), sb, 1);
        }
        if (popup() != null) {
            sb.append("-- popup\n");
            dump(popup().getContentView(), sb, 1);
        }
        CharSequence toast = ShadowToast.getTextOfLatestToast();
        if (toast != null) {
            sb.append("-- toast: ").append(toast).append('\n');
        }
        if (!systemAsks.isEmpty()) {
            Intent ask = systemAsks.get(systemAsks.size() - 1);
            if (Intent.ACTION_CHOOSER.equals(ask.getAction())) { // a chooser (to share): what it offers to send, and its file
                Intent sent = ask.getParcelableExtra(Intent.EXTRA_INTENT);
                ask = new Intent(sent.getAction()).setDataAndType((android.net.Uri) sent.getParcelableExtra(Intent.EXTRA_STREAM), sent.getType());
            }
            sb.append("-- asked the system: ").append(ask.getAction()).append(' ').append(ask.getData())
                    .append(ask.getType() == null ? "" : " " + ask.getType()).append('\n');
        }
        return sb.toString();
    }

    private static void dump(View v, StringBuilder sb, int depth) {
        if (!v.isShown()) {
            return;
        }
        String name = null;
        if (v.getId() > 0) {
            try {
                android.content.res.Resources res = v.getResources();
                name = (PACKAGE.equals(res.getResourcePackageName(v.getId())) ? "" : "android:") + res.getResourceEntryName(v.getId());
            } catch (android.content.res.Resources.NotFoundException ignored) {
                name = null;
            }
        }
        CharSequence text = v instanceof TextView ? ((TextView) v).getText() : null;
        if ((text == null || text.length() == 0) && v instanceof TextView && ((TextView) v).getHint() != null) {
            text = "[" + ((TextView) v).getHint() + "]";
        }
        if (name != null && v instanceof android.widget.ImageView && ((android.widget.ImageView) v).getDrawable() != null) {
            // an image's picture, by the name of the drawable it was made from (a switch's on or off, say)
            int art = shadowOf(((android.widget.ImageView) v).getDrawable()).getCreatedFromResId();
            text = art > 0 ? "<" + v.getResources().getResourceEntryName(art) + ">" : null;
        }
        if (name != null && v instanceof android.webkit.WebView && shadowOf((android.webkit.WebView) v).getLastLoadedUrl() != null) {
            text = "<" + shadowOf((android.webkit.WebView) v).getLastLoadedUrl() + ">";  // the page it was given
        }
        boolean hasText = text != null && text.length() > 0;
        if (name != null || hasText) {
            for (int i = 0; i < depth; i++) {
                sb.append("  ");
            }
            sb.append(name == null ? "-" : name).append("  ").append(v.getClass().getSimpleName());
            if (hasText) {
                sb.append("  \"").append(text.toString().replace('\n', ' ')).append('"');
            }
            sb.append('\n');
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                dump(((ViewGroup) v).getChildAt(i), sb, name != null || hasText ? depth + 1 : depth);
            }
        }
    }
}
