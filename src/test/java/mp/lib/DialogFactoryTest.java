/*
 * Builds each DialogFactory dialog in a Robolectric activity, shows it, and checks its views by
 * numeric id. The shared listener records clicked view ids, so tests can check which view fired.
 * Ids seen here: 8 is the title, 1 the body text, 4, 6 and 5 the buttons in array order, 7 the
 * currency dropdown, 102 the footer, 11 the alt button and 9 the title container. Features set
 * with setFeature change only the dialogs created after the call.
 */
package mp.lib;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.drawable.StateListDrawable;
import android.text.method.LinkMovementMethod;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.RadioButton;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
public class DialogFactoryTest
{
    private Activity activity;
    private DialogFactory factory;
    private final List<Integer> clicks = new ArrayList<Integer>();
    /**
     * Ids are appended in click order, so clicks.get(0) is the first view clicked.
     */
    private final View.OnClickListener listener = view -> clicks.add(view.getId());

    @Before
    public void setUp()
    {
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        factory = new DialogFactory(activity);
    }

    private static String text(Dialog dialog, int id)
    {
        // A view missing from the dialog makes findViewById return null, so this fails with a
        // NullPointerException rather than an assertion.
        return ((TextView) dialog.findViewById(id)).getText().toString();
    }

    private static Dialog shown(Dialog dialog)
    {
        dialog.show();
        return dialog;
    }

    @Test
    public void payDialogShowsItsStringsAndDropdownImages()
    {
        Dialog dialog = shown(factory.createPayDialog("Header", null, listener));
        assertEquals("Pay", text(dialog, 8));
        assertEquals("Charged to your phone bill", text(dialog, 1));
        assertEquals("Accept and buy", text(dialog, 4));
        assertEquals("Info", text(dialog, 6));
        TextView currency = (TextView) dialog.findViewById(7);
        // The currency dropdown has opaque white text and a state-dependent background.
        assertEquals(0xFFFFFFFF, currency.getCurrentTextColor());
        assertTrue(currency.getBackground() instanceof StateListDrawable);
        // Without the features, the footer exists but is GONE and the alt button is not created at
        // all.
        assertEquals(View.GONE, dialog.findViewById(102).getVisibility());
        assertNull(dialog.findViewById(11));
    }

    @Test
    public void payDialogFeaturesAddFooterAndAltButton()
    {
        factory.setFeature("DialogFactory.FEATURE_FOOTER_TEXT", "<b>Fee</b> included");
        factory.setFeature("DialogFactory.FEATURE_ALT_BUTTON_TEXT", "Other");
        Dialog dialog = shown(factory.createPayDialog(null, null, listener));
        assertEquals(View.VISIBLE, dialog.findViewById(102).getVisibility());
        // The footer is given as HTML and rendered without its tags: "<b>Fee</b> included" reads
        // "Fee included".
        assertEquals("Fee included", text(dialog, 102));
        assertEquals("Other", text(dialog, 11));
        dialog.findViewById(11).performClick();
        // A click on the alt button reaches the listener passed to createPayDialog.
        assertEquals(11, (int) clicks.get(0));
    }

    @Test
    public void buttonDialogShowsTitleAndGivenButtons()
    {
        Dialog dialog = shown(factory.createButtonDialog("<b>Title</b>", new String[]{"One", "Two", "Three"}, new TextView(activity)));
        // The title is HTML too, and its text view is the first child of container 9.
        assertEquals("Title", ((TextView) ((ViewGroup) dialog.findViewById(9)).getChildAt(0)).getText().toString());
        assertEquals("One", text(dialog, 4));
        assertEquals("Two", text(dialog, 6));
        assertEquals("Three", text(dialog, 5));
        Dialog partial = shown(factory.createButtonDialog(null, new String[]{"One", null, "Three"}, new TextView(activity)));
        // A null button text leaves no view with that id, while the other buttons are still
        // created.
        assertNull(partial.findViewById(6));
        assertEquals("Three", text(partial, 5));
    }

    @Test
    public void progressDialogShowsItsText()
    {
        assertEquals("Loading", text(shown(factory.createProgressDialog("Loading")), 1));
    }

    @Test
    public void customDialogReportsClicksAndReversesOrder()
    {
        Dialog dialog = shown(factory.createCustomDialog(new String[]{"One", "Two", "Three"}, new TextView(activity), listener));
        dialog.findViewById(5).performClick();
        assertEquals(5, (int) clicks.get(0));

        // Set after the first dialog, so only the second one is reversed.
        factory.setFeature("DialogFactory.FEATURE_REVERSE_BUTTON_ORDER", "true");
        Dialog reversed = shown(factory.createCustomDialog(new String[]{"One", "Two", "Three"}, new TextView(activity), listener));
        ViewGroup row = (ViewGroup) reversed.findViewById(4).getParent();
        // With reversal the row runs 5, 6, 4 from its first child.
        assertEquals(5, row.getChildAt(0).getId());
        assertEquals(6, row.getChildAt(1).getId());
        assertEquals(4, row.getChildAt(2).getId());
    }

    @Test
    public void okDialogShowsOkAndReportsItsClick()
    {
        Dialog dialog = shown(factory.createOkDialog("Done", listener));
        assertEquals("Done", text(dialog, 1));
        // The OK dialog uses body id 1 and a single button with id 6.
        assertEquals("OK", text(dialog, 6));
        dialog.findViewById(6).performClick();
        assertEquals(6, (int) clicks.get(0));
    }

    @Test
    public void webDialogHidesButtonsWithoutText()
    {
        Dialog dialog = shown(factory.createWebDialog("<p>Terms</p>", new String[]{"Accept", null, "Back"}, listener));
        assertEquals(View.VISIBLE, dialog.findViewById(4).getVisibility());
        assertEquals("Accept", text(dialog, 4));
        // Here a null text keeps the button but hides it, unlike createButtonDialog, which omits
        // it.
        assertEquals(View.GONE, dialog.findViewById(6).getVisibility());
        assertEquals(View.VISIBLE, dialog.findViewById(5).getVisibility());
        assertEquals("Back", text(dialog, 5));
    }

    @Test
    public void controlsTakeTheirAssetImages()
    {
        // LinkMovementMethod makes links in the text respond to taps.
        assertTrue(factory.createLinkTextView().getMovementMethod() instanceof LinkMovementMethod);
        StateListDrawable spinner = (StateListDrawable) factory.createSpinner().getBackground();
        for (int i = 0; i < spinner.getStateCount(); i++)
        {
            // Every state of the spinner background uses a 48-pixel-wide image.
            assertEquals(48, spinner.getStateDrawable(i).getIntrinsicWidth());
        }
        assertEquals(0xFFFFFFFF, factory.createEditText().getCurrentTextColor());
        CheckBox box = factory.createCheckBox();
        assertEquals(24 + 4, box.getPaddingLeft());
        RadioButton radio = factory.createRadioButton();
        assertEquals(24 + 4, radio.getPaddingLeft());
    }

    /**
     * The xlarge qualifier simulates an extra-large screen, where the factory's mode check returns
     * true.
     */
    @Test
    @Config(qualifiers = "xlarge")
    public void extraLargeScreenEnlargesText()
    {
        assertTrue(factory.isNookMode());
        TextView body = (TextView) shown(factory.createProgressDialog("Loading")).findViewById(1);
        // The expected size is 16 sp converted with the device's own metrics, so the check holds
        // at any density.
        float expected = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 16, activity.getResources().getDisplayMetrics());
        assertEquals(expected, body.getTextSize(), 0.01f);
    }
}
