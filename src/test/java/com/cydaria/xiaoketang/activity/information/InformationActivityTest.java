/*
 * Tests the two-step questionnaire before login. Without an informationStep extra the name is
 * asked, and step 1 asks the age. Each answer is stored as a preference, and after the last step
 * LoginActivity starts with the productId carried from the first intent. Skip moves on without
 * storing anything, and a step past the last one starts login and finishes itself. With both
 * answers stored, the first step goes straight to login, and the close broadcast finishes every
 * open step.
 */
package com.cydaria.xiaoketang.activity.information;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.cydaria.xiaoketang.AppTestCase;
import com.cydaria.xiaoketang.R;
import com.cydaria.xiaoketang.activity.user.LoginActivity;
import com.cydaria.xiaoketang.core.context.AppContext;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.*;

public class InformationActivityTest extends AppTestCase {

    /**
     * Action of the broadcast that every open questionnaire step listens for to close itself.
     */
    private static final String CLOSE = "com.cydaria.loan.intent.action.close_information_popup";

    private static Activity start(Intent intent) {
        return Robolectric.buildActivity(InformationActivity.class, intent).setup().get();
    }

    private static Intent step(Integer step, Long productId) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), InformationActivity.class);
        // Null arguments add no extra, so the activity uses its defaults.
        if (step != null) intent.putExtra("informationStep", step);
        if (productId != null) intent.putExtra("productId", productId);
        return intent;
    }

    private static void submit(Activity a, int edit, String text) {
        ((TextView) a.findViewById(edit)).setText(text);
        View button = a.findViewById(R.id.submit_button);
        // The button must be enabled once there is text; with an empty field it starts disabled.
        assertTrue(button.isEnabled());
        button.performClick();
    }

    private static boolean shows(Activity a, int area) {
        return a.findViewById(area).getVisibility() == View.VISIBLE;
    }

    private static String pref(String key) {
        return AppContext.getInstance().getPreference(key);
    }

    @Test
    public void nameThenAgeAreStoredAndTheProductIsCarriedToLogin() {
        Activity name = start(step(null, 7L));
        assertTrue(shows(name, R.id.information_name_area));
        assertFalse(shows(name, R.id.information_age_area));
        assertFalse(name.findViewById(R.id.submit_button).isEnabled());
        // Whitespace enables the button but is refused with a toast and starts nothing.
        submit(name, R.id.information_name_edit, "  ");
        assertEquals("请输入你的姓名", ShadowToast.getTextOfLatestToast());
        assertNull(nextStarted());
        // A real name is stored under informationName and starts the next step.
        submit(name, R.id.information_name_edit, "小明");
        assertEquals("小明", pref("informationName"));
        Intent next = nextStarted();
        assertEquals(InformationActivity.class.getName(), next.getComponent().getClassName());

        Activity age = start(next);
        assertTrue(shows(age, R.id.information_age_area));
        assertFalse(shows(age, R.id.information_name_area));
        // An age that is not digits is refused and nothing is stored.
        submit(age, R.id.information_age_edit, "五岁");
        assertEquals("请输入正确的年龄", ShadowToast.getTextOfLatestToast());
        assertNull(pref("informationAge"));
        assertNull(nextStarted());
        submit(age, R.id.information_age_edit, "5");
        assertEquals("5", pref("informationAge"));
        Intent login = nextStarted();
        assertEquals(LoginActivity.class.getName(), login.getComponent().getClassName());
        // productId 7 is carried through both steps to login.
        assertEquals(7L, login.getLongExtra("productId", -1));
    }

    @Test
    public void skipMovesOneStepOnThenToLoginAndTheCloseBroadcastFinishesEveryStep() {
        Activity name = start(step(null, 4L));
        name.findViewById(R.id.information_skip).performClick();
        Intent next = nextStarted();
        // Skip on the name step starts step 1 without storing a name.
        assertEquals(1, next.getIntExtra("informationStep", -1));
        assertNull(pref("informationName"));
        Activity age = start(next);
        assertTrue(shows(age, R.id.information_age_area));
        age.findViewById(R.id.information_skip).performClick();
        // Skip on the age step starts a step past the last, which starts login and finishes during
        // setup.
        Activity toLogin = start(nextStarted());
        assertTrue(toLogin.isFinishing());
        Intent login = nextStarted();
        assertEquals(LoginActivity.class.getName(), login.getComponent().getClassName());
        assertEquals(4L, login.getLongExtra("productId", -1));

        // The earlier steps stay open until the close broadcast arrives.
        assertFalse(name.isFinishing() || age.isFinishing());
        RuntimeEnvironment.getApplication().sendBroadcast(new Intent(CLOSE));
        // The broadcast is delivered through the main looper, hence the wait.
        waitUntil(() -> name.isFinishing() && age.isFinishing());
    }

    @Test
    public void bothAnswersStoredGoesStraightToLogin() {
        // With both answers already stored, the activity asks nothing: it starts login and
        // finishes during setup.
        AppContext.getInstance().setPreference("informationName", "小明");
        AppContext.getInstance().setPreference("informationAge", "6");
        Activity a = start(step(null, 3L));
        assertTrue(a.isFinishing());
        Intent login = nextStarted();
        assertEquals(LoginActivity.class.getName(), login.getComponent().getClassName());
        assertEquals(3L, login.getLongExtra("productId", -1));
    }
}
