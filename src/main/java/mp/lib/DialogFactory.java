/*
 * Builds dark-styled Android Dialog objects and matching widgets in code. Each dialog builder
 * starts from createBaseDialog, which gives a window with no title, no dimming and an inset grey
 * background. It then assembles a view tree whose buttons come from the primary, secondary or text
 * button builders and carry fixed ids such as BUTTON_DEFAULT, BUTTON_CUSTOM and BUTTON_CANCEL, so
 * one shared listener can tell them apart. Dialog and widget sizes go through toPixels, and most
 * text sizes go through scaleTextSize, which reads the nookMode flag fixed in the constructor.
 * Values passed to setFeature are stored in fields and read only when a later create call builds a
 * dialog, so they must be set before that call.
 */
package mp.lib;

import android.app.Dialog;
import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.InsetDrawable;
import android.graphics.drawable.StateListDrawable;
import android.os.Build;
import android.text.Html;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;

/**
 * Each instance is bound to one Context and keeps no reference to the dialogs it builds; every
 * create call returns a new Dialog.
 */
public final class DialogFactory
{
    /**
     * Feature names accepted by setFeature, compared ignoring case; any other name is silently
     * ignored.
     */
    private static final String FEATURE_FOOTER_TEXT = "DialogFactory.FEATURE_FOOTER_TEXT";
    private static final String FEATURE_REVERSE_BUTTON_ORDER = "DialogFactory.FEATURE_REVERSE_BUTTON_ORDER";
    private static final String FEATURE_ALT_BUTTON_TEXT = "DialogFactory.FEATURE_ALT_BUTTON_TEXT";
    /**
     * View ids given to the dialog buttons. Click listeners compare view.getId() against these, so
     * changing a value changes what callers see. RelativeLayout rules in createPayDialog and
     * createWebDialog also refer to them, so they must stay distinct from the literal ids 1, 7,
     * 101, 102 and 103 used there.
     */
    private static final int BUTTON_DEFAULT = 4;
    private static final int BUTTON_CANCEL = 5;
    private static final int BUTTON_CUSTOM = 6;
    private static final int PAY_TEXT = 8;
    /**
     * Set on the root layout of the button, custom and web dialogs so callers can look that root
     * up by id.
     */
    private static final int DIALOG_ROOT = 9;
    private static final int PAY_ICON = 10;
    private static final int BUTTON_ALT = 11;

    private Context context;
    /**
     * Fixed once in the constructor; when true, scaleTextSize adds two to text sizes.
     */
    private boolean nookMode;

    /**
     * Set through setFeature; when null or empty, createPayDialog hides the footer text or leaves
     * out the alternative button.
     */
    private String footerText = null;
    private String altButtonText = null;
    /**
     * Read only by createCustomDialog, and so also by createOkDialog; stays false until setFeature
     * sets it.
     */
    private boolean reverseButtonOrder;

    /**
     * <p>Construct a DialogFactory object that returns dark styled Android Dialog
     * objects. Text is shown larger on extra large screens and on Nook devices.</p>
     *
     * @param context - A context for the dialog.
     */
    public DialogFactory(final Context context)
    {
        // Read as a Java system property; null when it is not set, which the null check in the
        // test below allows.
        String nook = System.getProperty("ro.nook.manufacturer");
        String brand = Build.BRAND;

        this.context = context;

        // True when any one of three tests holds. The first is that the screen size bits of
        // screenLayout, isolated with SCREENLAYOUT_SIZE_MASK, equal SCREENLAYOUT_SIZE_XLARGE. The
        // others are that the build brand, or the property read above, equals "nook" ignoring
        // case. A large screen that is not xlarge leaves the first test false.
        this.nookMode =
                (context.getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK)
                        == Configuration.SCREENLAYOUT_SIZE_XLARGE
                        || (brand != null && brand.equalsIgnoreCase("nook"))
                        || (nook != null && nook.equalsIgnoreCase("nook"));
    }
    /**
     * <p>Create a button dialog.</p>
     * <p>The dialog shows an optional html title, the given content view and a
     * bottom row with up to three buttons and a 'powered' image. The buttons
     * have no click listener.</p>
     *
     * @param title - Html title shown at the top of the dialog, or null for none.
     * @param strings - Array of strings with the texts of the three buttons.
     *                  If a string in the array is null, that button is not added.
     * @param content - The main content view shown in the dialog.
     * @return A dialog object that can be shown using the show() and dismiss() methods.
     */
    public final Dialog createButtonDialog(String title,
            String[] strings, View content)
    {
        // Reused for several different layout params below; each view keeps the object that was
        // held at its own setLayoutParams call.
        LinearLayout.LayoutParams rootLayout;

        // createBaseDialog requests FEATURE_NO_TITLE, which Android accepts only before content is
        // set, so it runs before setContentView below.
        Dialog dialog = createBaseDialog();
        LinearLayout root = new LinearLayout(this.context);

        root.setLayoutParams(new LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT));
        root.setOrientation(LinearLayout.VERTICAL);
        if (title != null)
        {
            TextView text = new TextView(this.context);
            LinearLayout.LayoutParams textLayout = new LinearLayout.LayoutParams(
                    LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT);

            // The title is parsed as HTML, so markup such as bold tags is rendered;
            // createPayDialog shows its header as plain text instead.
            text.setText(Html.fromHtml(title));
            text.setTextColor(0xFFFFFFFF);
            text.setTextSize(scaleTextSize(14));
            text.setBackgroundColor(0xFF252525);

            text.setLayoutParams(textLayout);
            text.setPadding(toPixels(12), toPixels(10), toPixels(12), toPixels(8));

            root.addView(text);
        }

        LinearLayout frame = new LinearLayout(this.context);

        frame.setOrientation(LinearLayout.HORIZONTAL);
        // The 93 dp left padding leaves the left part of the button row empty; the powered icon is
        // overlaid there in the FrameLayout built below.
        frame.setPadding(toPixels(93), toPixels(0), toPixels(24), toPixels(9));
        frame.setLayoutParams(new LinearLayout.LayoutParams(
                LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT, 0));
        // With weight sum 1, the button weights (0.25 for the default button, 0.2 for each of the
        // other two) share out the row's spare width; with all three buttons shown, 0.65 of it is
        // handed out.
        frame.setWeightSum(1);
        frame.setGravity(Gravity.CENTER_HORIZONTAL | Gravity.CENTER_VERTICAL);

        ImageView icon = new ImageView(this.context);
        // The icon gets explicit FrameLayout params when it is added to bottomBar below, and those
        // replace these params.
        rootLayout = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, 0.5f);

        Drawable powered = ResourceHelper.getDrawable(this.context, "powered");
        icon.setPadding(toPixels(13), toPixels(9), toPixels(9), toPixels(9));
        icon.setImageDrawable(powered);
        icon.setLayoutParams(rootLayout);

        // One params object shared by the custom and cancel buttons, giving each weight 0.2 and a
        // 9 dp left margin.
        rootLayout = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, 0.2f);
        rootLayout.setMargins(toPixels(9), 0, 0, 0);

        LinearLayout.LayoutParams buttonLayout =
                new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, 0.25f);
        Button defaultButton = createPrimaryButton();
        defaultButton.setLayoutParams(buttonLayout);
        defaultButton.setId(BUTTON_DEFAULT);
        // The buttons are built with no listener; callers can find them through the BUTTON_ ids on
        // the returned dialog and attach their own.
        defaultButton.setOnClickListener(null);
        // strings needs at least three elements. A null entry leaves that button out of the row,
        // and the buttons that remain keep the order default, custom, cancel.
        if (strings[0] != null)
        {
            defaultButton.setText(strings[0]);
            frame.addView(defaultButton);
        }

        Button customButton = createSecondaryButton();
        customButton.setLayoutParams(rootLayout);
        customButton.setId(BUTTON_CUSTOM);
        customButton.setOnClickListener(null);
        if (strings[1] != null)
        {
            customButton.setText(strings[1]);
            frame.addView(customButton);
        }

        Button cancelButton = createSecondaryButton();
        cancelButton.setLayoutParams(rootLayout);
        cancelButton.setId(BUTTON_CANCEL);
        cancelButton.setOnClickListener(null);
        if (strings[2] != null)
        {
            cancelButton.setText(strings[2]);
            frame.addView(cancelButton);
        }

        // Weight 1 in the vertical root gives the content all the height left after the title and
        // the bottom bar.
        rootLayout = new LinearLayout.LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT, 1f);
        rootLayout.setMargins(toPixels(9), toPixels(9), toPixels(9), toPixels(9));
        content.setLayoutParams(rootLayout);

        // The FrameLayout stacks the button row and the icon in the same space, with the icon
        // pinned left and centred vertically.
        FrameLayout bottomBar = new FrameLayout(this.context);
        bottomBar.addView(frame);
        bottomBar.addView(icon, new FrameLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.LEFT | Gravity.CENTER_VERTICAL));

        root.addView(content);
        root.addView(bottomBar);

        root.setId(DIALOG_ROOT);
        root.setPadding(1, 1, 1, 1);

        dialog.setContentView(root);

        return dialog;
    }
    /**
     * <p>Create a dialog with an indeterminate progress indicator.</p>
     *
     * @param progressText - A string to be shown to the right of the progress indicator.
     * @return A dialog object that can be shown using the show() and dismiss() methods.
     */
    public final Dialog createProgressDialog(final String progressText)
    {
        Dialog dialog = createBaseDialog();

        int margin = toPixels(12);

        TextView bodyText = new TextView(this.context);
        // Id 1 lets callers find the message view in the dialog, for example to change the text
        // while it is shown.
        bodyText.setId(1);
        bodyText.setText(progressText);
        bodyText.setTextSize(scaleTextSize(14));
        bodyText.setTextColor(0xFFFFFFFF);
        bodyText.setPadding(margin, 0, 0, 0);

        ProgressBar bar = new ProgressBar(this.context);
        bar.setIndeterminate(true);

        LinearLayout frame = new LinearLayout(this.context);
        frame.setOrientation(LinearLayout.HORIZONTAL);
        // The indicator is fixed at 48 by 48 dp, and the text takes the rest of the row's width.
        frame.addView(bar, toPixels(48), toPixels(48));
        frame.addView(bodyText, LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT);
        frame.setGravity(Gravity.CENTER_VERTICAL);
        frame.setPadding(margin, margin, margin, margin);
        // Keeps the dialog at least 250 dp wide even when the text is short.
        frame.setMinimumWidth(toPixels(250));

        // Unlike the other builders, this one adds its row with addContentView rather than
        // setContentView, and it sets no root id.
        dialog.addContentView(frame, new LayoutParams(
                LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT));

        return dialog;
    }
    /**
     * <p>Create a custom dialog.</p>
     * <p>The dialog shows the given content view above a bottom row with up to
     * three buttons. The button order can be reversed with the
     * "DialogFactory.FEATURE_REVERSE_BUTTON_ORDER" feature.</p>
     *
     * @param strings - Array of strings with the texts of the three buttons.
     *                  If a string in the array is null, that button is not added.
     * @param content - The main content view shown in the dialog.
     * @param listener - A single click listener that receives events when the buttons are clicked.
     *                   The button can be identified by reading view.getId().
     * @return A dialog object that can be shown using the show() and dismiss() methods.
     */
    public final Dialog createCustomDialog(String[] strings, View content, View.OnClickListener listener)
    {
        LinearLayout.LayoutParams rootLayout;

        Dialog dialog = createBaseDialog();

        LinearLayout root = new LinearLayout(this.context);
        root.setLayoutParams(new LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT));
        root.setOrientation(LinearLayout.VERTICAL);

        LinearLayout frame = new LinearLayout(this.context);
        frame.setOrientation(LinearLayout.HORIZONTAL);
        // The same padding, params and gravity are applied again on the reversed path below, so
        // the two copies must be changed together.
        frame.setPadding(toPixels(12), toPixels(9), toPixels(12), toPixels(14));
        frame.setLayoutParams(new LinearLayout.LayoutParams(
                LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT, 0));
        frame.setWeightSum(1);
        frame.setGravity(Gravity.CENTER_HORIZONTAL);

        // The custom and cancel buttons share this one params object, with weight about a third
        // and a 9 dp left margin. The default button gets its own object with the same weight and
        // no margin.
        rootLayout = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, 0.3333f);
        rootLayout.setMargins(toPixels(9), 0, 0, 0);

        LinearLayout.LayoutParams buttonLayout =
                new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, 0.3333f);
        Button defaultButton = createPrimaryButton();
        defaultButton.setLayoutParams(buttonLayout);
        defaultButton.setId(BUTTON_DEFAULT);
        // Each button gets the same listener whether or not it is added; view.getId() gives 4 for
        // default, 6 for custom and 5 for cancel.
        defaultButton.setOnClickListener(listener);
        if (strings[0] != null)
        {
            defaultButton.setText(strings[0]);
            frame.addView(defaultButton);
        }

        Button customButton = createSecondaryButton();
        customButton.setLayoutParams(rootLayout);
        customButton.setId(BUTTON_CUSTOM);
        customButton.setOnClickListener(listener);
        if (strings[1] != null)
        {
            customButton.setText(strings[1]);
            frame.addView(customButton);
        }

        Button cancelButton = createSecondaryButton();
        cancelButton.setLayoutParams(rootLayout);
        cancelButton.setId(BUTTON_CANCEL);
        cancelButton.setOnClickListener(listener);
        if (strings[2] != null)
        {
            cancelButton.setText(strings[2]);
            frame.addView(cancelButton);
        }

        // When reversed, the row is rebuilt in the order cancel, custom, default, and null entries
        // are still skipped. With strings {"Buy", null, "Back"}, for example, the row reads Back,
        // Buy instead of Buy, Back.
        if (reverseButtonOrder)
        {
            // Removes the buttons added in normal order so that none is added twice.
            frame.removeAllViews();

            LinearLayout.LayoutParams frameLayout =
                    new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, 0.3333f);
            // This changes the params object the custom and cancel buttons already hold, so in
            // reversed order they get a 9 dp margin on both sides, not only on the left.
            rootLayout.setMargins(toPixels(9), 0, toPixels(9), 0);

            if (strings[2] != null)
            {
                frame.setLayoutParams(frameLayout);
                frame.addView(cancelButton);
            }

            if (strings[1] != null)
            {
                frame.setLayoutParams(frameLayout);
                frame.addView(customButton);
            }

            if (strings[0] != null)
            {
                frame.setLayoutParams(frameLayout);
                frame.addView(defaultButton);
            }

            // Restores orientation, padding, params, weight sum and gravity on the row to the same
            // values the normal path set.
            frame.setOrientation(LinearLayout.HORIZONTAL);
            frame.setPadding(toPixels(12), toPixels(9), toPixels(12), toPixels(14));
            frame.setLayoutParams(new LinearLayout.LayoutParams(
                    LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT, 0));
            frame.setWeightSum(1);
            frame.setGravity(Gravity.CENTER_HORIZONTAL);
        }

        // A new object, so that the content's 12 dp margins do not change the params the buttons
        // share.
        rootLayout = new LinearLayout.LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT, 1f);
        rootLayout.setMargins(toPixels(12), toPixels(12), toPixels(12), toPixels(12));
        content.setLayoutParams(rootLayout);

        // Content goes first with the button row below it; weight 1 on the content lets it take
        // all spare height.
        root.addView(content);
        root.addView(frame);

        root.setId(DIALOG_ROOT);
        root.setPadding(1, 1, 1, 1);

        dialog.setContentView(root);

        return dialog;
    }
    /**
     * <p>Create a pay confirmation dialog.</p>
     * <p>The dialog has an optional title, an image with the pay and phone bill
     * texts, an accept button, an optional footer text, an info button, an
     * optional alternative button and a 'powered' image.</p>
     *
     * @param headerText - The title text for the dialog, or null for none.
     * @param image - A Drawable image to be seen on the left side of the dialog.
     * @param listener - A click listener for the buttons of the dialog.
     *                   The buttons are differentiated by looking at view.getId().
     * @return A dialog object ready to be show()ed or dismiss()ed.
     */
    public final Dialog createPayDialog(String headerText, Drawable image, View.OnClickListener listener)
    {
        RelativeLayout.LayoutParams rootLayout;

        // Every pay dialog view is placed in this RelativeLayout by rules that point at sibling
        // ids, so each id used in an addRule call must belong to a view added to body.
        RelativeLayout body = new RelativeLayout(this.context);
        LinearLayout.LayoutParams bodyLayout =
                new LinearLayout.LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT, 1);

        bodyLayout.setMargins(toPixels(12), toPixels(12), toPixels(12), toPixels(10));
        body.setLayoutParams(bodyLayout);

        Button currency = new Button(this.context);
        StateListDrawable background = new StateListDrawable();

        // The currency button uses the three custom dropdown images only when every lookup returns
        // non-null; otherwise it falls back to the platform dropdown drawable with black text.
        Drawable chooseFocusDrawable = ResourceHelper.getDrawable(this.context, "dropdown_focused.9");
        Drawable choosePressDrawable = ResourceHelper.getDrawable(this.context, "dropdown_pressed.9");
        Drawable chooseUpDrawable = ResourceHelper.getDrawable(this.context, "dropdown.9");
        if((chooseUpDrawable != null) &&
           (chooseFocusDrawable != null) && (choosePressDrawable != null))
        {
            // StateListDrawable picks the first state that matches, so a focused and pressed view
            // shows the focused image; the empty state array must stay last as the fallback.
            background.addState(new int[]{ android.R.attr.state_focused }, chooseFocusDrawable);
            background.addState(new int[]{ android.R.attr.state_pressed }, choosePressDrawable);
            background.addState(new int[]{}, chooseUpDrawable);

            currency.setBackgroundDrawable(background);
            currency.setTextColor(0xFFFFFFFF);
        }
        else
        {
            // Fall back to a system drawable
            currency.setBackgroundResource(android.R.drawable.btn_dropdown);
            currency.setTextColor(0xFF000000);
        }

        currency.setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);
        currency.setPadding(toPixels(16), toPixels(8), toPixels(24), toPixels(8));

        rootLayout = new RelativeLayout.LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT);
        rootLayout.bottomMargin = toPixels(10);
        rootLayout.addRule(RelativeLayout.ALIGN_PARENT_TOP);
        rootLayout.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
        rootLayout.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);

        currency.setLayoutParams(rootLayout);
        // Id 7 is the anchor for the icon's BELOW rule. The button starts GONE and is wired to the
        // listener, so it appears only if a caller makes it visible.
        currency.setId(7);
        currency.setContentDescription("cd_spinner");
        currency.setVisibility(View.GONE);
        currency.setOnClickListener(listener);

        ImageView icon = new ImageView(this.context);
        rootLayout = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        // The icon goes below the currency button, at the body's left edge.
        rootLayout.addRule(RelativeLayout.BELOW, 7);
        rootLayout.addRule(RelativeLayout.ALIGN_PARENT_LEFT);

        icon.setId(PAY_ICON);
        icon.setContentDescription("cd_icon");
        rootLayout.setMargins(0, toPixels(2), toPixels(12), 0);
        icon.setLayoutParams(rootLayout);
        icon.setImageDrawable(image);

        TextView payText = new TextView(this.context);
        rootLayout = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        // payText sits to the right of the icon with its top aligned to the icon's top; the -4 dp
        // top margin raises it slightly above that line.
        rootLayout.addRule(RelativeLayout.ALIGN_TOP, PAY_ICON);
        rootLayout.addRule(RelativeLayout.RIGHT_OF, PAY_ICON);
        rootLayout.setMargins(0, toPixels(-4), 0, 0);

        payText.setLayoutParams(rootLayout);
        payText.setId(PAY_TEXT);
        payText.setContentDescription("cd_pay_text");
        payText.setTextSize(scaleTextSize(18));
        payText.setTypeface(Typeface.DEFAULT_BOLD);
        payText.setTextColor(0xFFFFFFFF);
        // Texts are looked up by key through ResourceHelper.getString, with an empty array of
        // arguments.
        payText.setText(ResourceHelper.getString(this.context, "pay", new String[0]));

        TextView phoneText = new TextView(this.context);
        rootLayout = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        rootLayout.addRule(RelativeLayout.BELOW, PAY_TEXT);
        rootLayout.addRule(RelativeLayout.ALIGN_LEFT, PAY_TEXT);

        phoneText.setLayoutParams(rootLayout);
        // Id 1 is the anchor that payFrame is placed below and aligned to on both sides, so the
        // accept button frame matches the width of this text.
        phoneText.setId(1);
        phoneText.setContentDescription("cd_phone_bill_text");
        phoneText.setText(ResourceHelper.getString(this.context, "phone_bill", new String[0]));
        phoneText.setTextSize(scaleTextSize(12));
        phoneText.setTextColor(0xFFAAAAAA);

        FrameLayout payFrame = new FrameLayout(this.context);
        rootLayout = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        rootLayout.addRule(RelativeLayout.BELOW, 1);
        rootLayout.addRule(RelativeLayout.ALIGN_LEFT, 1);
        rootLayout.addRule(RelativeLayout.ALIGN_RIGHT, 1);
        rootLayout.setMargins(0, toPixels(12), 0, toPixels(12));

        // Id 103 anchors the divider line placed below it.
        payFrame.setId(103);
        payFrame.setLayoutParams(rootLayout);

        Button payButton = createPrimaryButton();
        int padV = toPixels(10);
        int padH = toPixels(16);
        // This padding replaces the padding createPrimaryButton applied: 10 dp vertical and 16 dp
        // horizontal.
        payButton.setPadding(padH, padV, padH, padV);
        payButton.setId(BUTTON_DEFAULT);
        payButton.setContentDescription("cd_accept_button");
        payButton.setOnClickListener(listener);
        payButton.setText(ResourceHelper.getString(this.context, "accept_and_buy", new String[0]));
        payFrame.addView(payButton, new FrameLayout.LayoutParams(
                LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.LEFT));

        ImageView payFrameLine = new ImageView(this.context);
        // A one-pixel-tall line, stretched across the body by the left and right parent rules.
        rootLayout = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, 1);
        rootLayout.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
        rootLayout.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        rootLayout.addRule(RelativeLayout.BELOW, 103);

        payFrameLine.setId(101);
        payFrameLine.setImageDrawable(new ColorDrawable(0xFF4D4D4D));
        payFrameLine.setLayoutParams(rootLayout);

        TextView feeText = new TextView(this.context);
        rootLayout = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        rootLayout.addRule(RelativeLayout.BELOW, 101);
        rootLayout.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
        rootLayout.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);

        feeText.setId(102);
        feeText.setLayoutParams(rootLayout);
        feeText.setTextSize(scaleTextSize(14));
        feeText.setTextColor(0xFFAAAAAA);
        // LinkMovementMethod lets links in the HTML footer be tapped.
        feeText.setMovementMethod(LinkMovementMethod.getInstance());
        // TextUtils.isEmpty treats null and an empty string alike. The view is added even when
        // hidden, so the rules that refer to id 102 still find it.
        if(TextUtils.isEmpty(footerText))
        {
            feeText.setVisibility(View.GONE);
        }
        else
            feeText.setText(Html.fromHtml(footerText));

        // The info button takes BUTTON_CUSTOM (6), which the alternative button's rules use as
        // their anchor.
        Button showAgreement = createTextButton();
        rootLayout = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        rootLayout.addRule(RelativeLayout.BELOW, 102);
        rootLayout.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
        rootLayout.topMargin = toPixels(10);

        showAgreement.setId(BUTTON_CUSTOM);
        showAgreement.setContentDescription("cd_info_button");
        showAgreement.setText(ResourceHelper.getString(this.context, "info", new String[0]));
        showAgreement.setOnClickListener(listener);
        showAgreement.setLayoutParams(rootLayout);

        Button altButton = createTextButton();
        rootLayout = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        // Lines the alternative button up with the top of the info button, 20 dp to its right.
        rootLayout.addRule(RelativeLayout.ALIGN_TOP, BUTTON_CUSTOM);
        rootLayout.addRule(RelativeLayout.RIGHT_OF, BUTTON_CUSTOM);
        rootLayout.leftMargin =  toPixels(20);

        altButton.setId(BUTTON_ALT);
        altButton.setOnClickListener(listener);
        altButton.setLayoutParams(rootLayout);

        ImageView poweredImage = new ImageView(this.context);
        rootLayout = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        rootLayout.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        // The powered image shares the row below the footer with the info button, pinned right and
        // 12 dp down, against the info button's 10 dp.
        rootLayout.addRule(RelativeLayout.BELOW, 102);
        rootLayout.topMargin = toPixels(12);

        poweredImage.setLayoutParams(rootLayout);
        poweredImage.setImageDrawable(ResourceHelper.getDrawable(this.context, "powered"));

        // Positions come from the rules, not from the add order. altButton is added only when its
        // feature text is non-empty, and no other view's rule refers to its id.
        body.addView(currency);
        body.addView(icon);
        body.addView(payText);
        body.addView(phoneText);
        body.addView(payFrame);
        body.addView(payFrameLine);
        body.addView(feeText);
        body.addView(showAgreement);
        if(!TextUtils.isEmpty(altButtonText))
        {
            altButton.setText(altButtonText);
            body.addView(altButton);
        }
        body.addView(poweredImage);

        // ContentLayout is given a 560 dp maximum through setMaxWidth and stacks the optional
        // title above the body.
        ContentLayout frame = new ContentLayout(this.context);
        frame.setMaxWidth(toPixels(560));
        frame.setLayoutParams(new FrameLayout.LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT));
        frame.setOrientation(LinearLayout.VERTICAL);

        if (headerText != null)
        {
            TextView title = new TextView(this.context);

            // Plain text here, unlike the HTML title in createButtonDialog.
            title.setText(headerText);
            title.setTextColor(0xFFFFFFFF);
            title.setTextSize(scaleTextSize(14));
            title.setBackgroundColor(0xFF252525);

            title.setLayoutParams(new LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT));
            title.setPadding(toPixels(12), toPixels(14), toPixels(12), toPixels(12));

            frame.addView(title);
        }

        frame.addView(body);
        frame.setPadding(1, 1, 1, 1);

        // The base dialog is made last in this builder, but still before setContentView, as
        // requestFeature requires.
        Dialog dialog = createBaseDialog();
        dialog.setContentView(frame);
        return dialog;
    }
    /**
     * <p>Create a simple dialog with an "OK" button.</p>
     *
     * @param text - String to be shown in the center of the dialog.
     * @param listener - A click listener that receives events when the button is clicked.
     * @return A dialog object that can be shown using the show() and dismiss() methods.
     */
    public final Dialog createOkDialog(String text, View.OnClickListener listener)
    {
        TextView body = new TextView(this.context);

        // Id 1 on the message view, as in the progress dialog.
        body.setId(1);
        body.setText(text);
        body.setTextSize(scaleTextSize(14));
        body.setTextColor(0xFFAAAAAA);

        // Only the middle string is set, so the single button shown is a secondary button with id
        // BUTTON_CUSTOM (6), not BUTTON_DEFAULT, and the listener sees 6. Reversing the order
        // changes nothing when only one button is present.
        return createCustomDialog(
                new String[] { null, ResourceHelper.getString(this.context, "ok", new String[0]), null },
                body, listener);
    }
    /**
     * <p>Create a dialog with a WebView showing html text.</p>
     * <p>Below the WebView there is a bar with up to three buttons and a
     * 'powered' image.</p>
     *
     * @param text - HTML text to load into the web view, or null for none.
     * @param strings - Array of strings with the texts of the three buttons.
     *                  If a string in the array is null, that button is hidden.
     * @param listener - A single click listener that receives events when the buttons are clicked.
     *                   The button can be identified by reading view.getId().
     * @return A dialog object which can be shown or dismissed.
     */
    public final Dialog createWebDialog(String text, String[] strings,
            View.OnClickListener listener)
    {
        RelativeLayout.LayoutParams rootLayout;
        LinearLayout parent;
        RelativeLayout frame;
        Button defaultButton;
        ImageView buttonDiv;
        Button customButton;
        Button cancelButton;
        ImageView icon;

        // The WebView sits in a FrameLayout that gets weight 1 below. Its minimum height of 200 is
        // in pixels, since it does not go through toPixels.
        WebView web = new WebView(this.context);
        web.getSettings().setDefaultFontSize(14);
        web.setLayoutParams(new LayoutParams(
                LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
        // A transparent background lets the dialog's grey panel show through the page.
        web.setBackgroundColor(0x00000000);
        web.setMinimumHeight(200);

        if (text != null)
        {
            // Show the #EF4136 colour of the html as #91F44B
            int textLight = 0xFFAAAAAA;
            // replaceAll treats the first argument as a regex, but this pattern has no special
            // characters. The match is case-sensitive, so only this exact spelling is replaced.
            text = text.replaceAll("#EF4136", "#91F44B");

            // The text is wrapped in a div whose colour comes from textLight: 0xAA in each channel
            // gives rgb(170,170,170).
            web.loadDataWithBaseURL(
                    "",
                    "<div style=\"color: rgb(" + Color.red(textLight) + "," + Color.green(textLight) + "," + Color.blue(textLight) + ")\">" + text + "</div>",
                    "text/html", "UTF-8", "");
        }

        FrameLayout layout = new FrameLayout(this.context);
        layout.addView(web);
        Dialog dialog = createBaseDialog();

        parent = new LinearLayout(this.context);
        parent.setLayoutParams(new FrameLayout.LayoutParams(
                LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT));
        parent.setOrientation(LinearLayout.VERTICAL);

        frame = new RelativeLayout(this.context);
        frame.setLayoutParams(new LinearLayout.LayoutParams(
                LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT, 0));
        frame.setPadding(toPixels(12), toPixels(9), toPixels(12), toPixels(14));

        defaultButton = createPrimaryButton();
        rootLayout = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);

        // The default button is centred when it is shown and the third string is null; otherwise
        // it is right aligned. With {"OK", null, null} it is centred, and with {"OK", null,
        // "Cancel"} it sits at the right.
        if (strings[0] != null && strings[2] == null)
        {
            rootLayout.addRule(RelativeLayout.CENTER_IN_PARENT);
        }
        else
        {
            rootLayout.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        }
        rootLayout.addRule(RelativeLayout.ALIGN_PARENT_TOP);

        // Every button is created and added even when hidden, so the rules that refer to
        // BUTTON_DEFAULT and BUTTON_CUSTOM always find their anchors. The "NULL" text stays only
        // on a button whose string is null, and such a button is GONE.
        defaultButton.setText("NULL");
        defaultButton.setId(BUTTON_DEFAULT);
        defaultButton.setOnClickListener(listener);
        defaultButton.setVisibility(View.GONE);
        defaultButton.setLayoutParams(rootLayout);
        defaultButton.setMinimumWidth(toPixels(60));
        if (strings[0] != null)
        {
            // The 12 dp bottom margin is added only when the button is shown, to space it from the
            // divider below.
            rootLayout.setMargins(0, 0, 0, toPixels(12));
            defaultButton.setText(strings[0]);
            defaultButton.setVisibility(View.VISIBLE);
        }

        buttonDiv = new ImageView(this.context);
        rootLayout = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, 1);
        rootLayout.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
        rootLayout.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        // The divider is placed below the default button and spans the bar through the left and
        // right parent rules.
        rootLayout.addRule(RelativeLayout.BELOW, BUTTON_DEFAULT);

        buttonDiv.setId(101);
        buttonDiv.setImageDrawable(new ColorDrawable(0xFF4D4D4D));
        buttonDiv.setLayoutParams(rootLayout);

        customButton = createTextButton();
        rootLayout = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        rootLayout.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
        rootLayout.addRule(RelativeLayout.BELOW, 101);
        rootLayout.topMargin = toPixels(10);

        customButton.setLayoutParams(rootLayout);
        customButton.setText("NULL");
        customButton.setId(BUTTON_CUSTOM);
        customButton.setVisibility(View.GONE);
        customButton.setOnClickListener(listener);
        if(strings[1] != null)
        {
            customButton.setText(strings[1]);
            customButton.setVisibility(View.VISIBLE);
        }

        cancelButton = createTextButton();
        rootLayout = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        // Sits to the right of the custom button, on the same row below the divider.
        rootLayout.addRule(RelativeLayout.RIGHT_OF, BUTTON_CUSTOM);
        rootLayout.addRule(RelativeLayout.BELOW, 101);
        rootLayout.topMargin = toPixels(10);

        cancelButton.setLayoutParams(rootLayout);
        cancelButton.setText("NULL");
        // This button shows strings[2], so it carries BUTTON_CANCEL. That gives listeners the same
        // id for the third string as in the other dialogs.
        cancelButton.setId(BUTTON_CANCEL);
        cancelButton.setVisibility(View.GONE);
        cancelButton.setOnClickListener(listener);
        if (strings[2] != null)
        {
            cancelButton.setText(strings[2]);
            cancelButton.setVisibility(View.VISIBLE);
        }

        icon = new ImageView(this.context);
        rootLayout = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        // The powered image is pinned right on the same row as the text buttons.
        rootLayout.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        rootLayout.addRule(RelativeLayout.BELOW, 101);
        rootLayout.topMargin = toPixels(10);

        icon.setLayoutParams(rootLayout);
        icon.setImageDrawable(ResourceHelper.getDrawable(this.context, "powered"));

        frame.addView(defaultButton);
        frame.addView(buttonDiv);
        frame.addView(customButton);
        frame.addView(cancelButton);
        frame.addView(icon);

        // Weight 1 in the vertical parent gives the web area all spare height, while the button
        // bar has weight 0 and wraps its content.
        LinearLayout.LayoutParams webLayout = new LinearLayout.LayoutParams(
                LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT, 1);
        webLayout.setMargins(toPixels(12), toPixels(12), toPixels(12), 0);
        layout.setLayoutParams(webLayout);

        parent.addView(layout);
        parent.addView(frame);
        parent.setId(DIALOG_ROOT);
        dialog.setContentView(parent);
        return dialog;
    }
    /**
     * <p>Create a TextView with clickable links, styled for the dark dialogs.</p>
     *
     * @return A textView object.
     */
    public final TextView createLinkTextView()
    {
        TextView view = new TextView(this.context);
        view.setTextColor(0xFFAAAAAA);
        view.setTextSize(scaleTextSize(12));
        // Links in the text respond to taps only because a movement method is set; the caller
        // supplies the text.
        view.setMovementMethod(LinkMovementMethod.getInstance());
        return view;
    }
    /**
     * <p>Create a Spinner with the dropdown backgrounds of the dark dialogs.</p>
     *
     * @return A spinner object.
     */
    public final Spinner createSpinner()
    {
    	StateListDrawable background = new StateListDrawable();

    	// The three dropdown images are added directly, with no null checks. The state order works
    	// as in the currency button of createPayDialog, with the empty state last.
    	background.addState(new int[]{ android.R.attr.state_focused }, ResourceHelper.getDrawable(this.context, "dropdown_focused.9"));
    	background.addState(new int[]{ android.R.attr.state_pressed }, ResourceHelper.getDrawable(this.context, "dropdown_pressed.9"));
    	background.addState(new int[]{}, ResourceHelper.getDrawable(this.context, "dropdown.9"));

		Spinner spinner = new Spinner(this.context);
        spinner.setBackgroundDrawable(background);

        spinner.setPadding(toPixels(12), toPixels(8), toPixels(24), toPixels(8));
        return spinner;
    }
    /**
     * <p>Create an EditText formatted for the dark dialogs.</p>
     *
     * @return An EditText object.
     */
    public final EditText createEditText()
    {
        EditText editText = null;

        // Both gradient stops are the same colour, so the fill is a flat 0xFF121212 with a
        // one-pixel 0xFF474747 border.
        GradientDrawable gradient =
                new GradientDrawable(GradientDrawable.Orientation.TOP_BOTTOM, new int[] { 0xFF121212, 0xFF121212 });
        gradient.setGradientType(GradientDrawable.LINEAR_GRADIENT);
        gradient.setStroke(1, 0xFF474747);

        editText = new EditText(this.context);
        editText.setBackgroundDrawable(gradient);
        editText.setTextSize(scaleTextSize(14));
        editText.setTextColor(0xFFFFFFFF);

        return editText;
    }
    /**
     * <p>Create a checkbox formatted for the dark dialogs. Links in its text
     * are clickable.</p>
     *
     * @return A CheckBox object.
     */
    public final CheckBox createCheckBox()
    {
        CheckBox box = null;

        // Text colours are matched top to bottom. Checked gives grey. The second entry turns the
        // text white only when active, pressed and selected all hold at once. Anything else falls
        // through to the last grey.
        int[][] states =
        {
            { android.R.attr.state_checked },
            { android.R.attr.state_active, android.R.attr.state_pressed, android.R.attr.state_selected },
            {}
        };
        int[] colors =
        { 0xFFAAAAAA, 0xFFFFFFFF, 0xFFAAAAAA };

        StateListDrawable d = new StateListDrawable();

        // setState runs before any state is added. The entries added after it follow first-match
        // order, with the empty set last as the fallback.
        d.setState(new int[] { android.R.attr.state_checked });
        d.addState(new int[] { android.R.attr.state_checked }, ResourceHelper.getDrawable(this.context, "checkbox_checked"));
        d.addState(new int[] { android.R.attr.state_pressed, android.R.attr.state_focused, android.R.attr.state_selected }, ResourceHelper.getDrawable(this.context, "checkbox_pressed"));
        d.addState(new int[] {}, ResourceHelper.getDrawable(this.context, "checkbox_unchecked"));

        ColorStateList foreground = new ColorStateList(states, colors);
        box = new CheckBox(this.context);
        box.setButtonDrawable(d);
        box.setTextColor(foreground);
        box.setTextSize(scaleTextSize(14));
        // The left padding becomes the box drawable's intrinsic width plus 4 dp, so the label
        // starts after the box; the other three paddings are kept as they are.
        box.setPadding(d.getIntrinsicWidth() + toPixels(4), box.getPaddingTop(), box.getPaddingRight(), box.getPaddingBottom());
        box.setMovementMethod(LinkMovementMethod.getInstance());

        return box;
    }
    /**
     * <p>Create a radio button formatted for the dark dialogs.</p>
     *
     * @return A RadioButton object.
     */
    public final RadioButton createRadioButton()
    {
        RadioButton button = null;

        int[][] states =
        {
            { android.R.attr.state_checked },
            { android.R.attr.state_active, android.R.attr.state_pressed, android.R.attr.state_selected },
            {}
        };
        int[] colors =
        { 0xFFAAAAAA, 0xFFFFFFFF, 0xFFAAAAAA };

        StateListDrawable d = new StateListDrawable();

        d.setState(new int[] {android.R.attr.state_checked });
        d.addState(new int[] {android.R.attr.state_checked }, ResourceHelper.getDrawable(this.context, "radio_checked"));
        d.addState(new int[] {android.R.attr.state_pressed, android.R.attr.state_focused, android.R.attr.state_selected }, ResourceHelper.getDrawable(this.context, "radio_pressed"));
        d.addState(new int[] {}, ResourceHelper.getDrawable(this.context, "radio_unchecked"));

        ColorStateList foreground = new ColorStateList(states, colors);
        button = new RadioButton(this.context);
        button.setButtonDrawable(d);
        button.setTextColor(foreground);
        button.setTextSize(scaleTextSize(14));
        // The same padding rule as the check box, but no movement method is set, so links in a
        // radio label are not clickable.
        button.setPadding(d.getIntrinsicWidth() + toPixels(4), button.getPaddingTop(), button.getPaddingRight(), button.getPaddingBottom());

        return button;
    }
    public final boolean isNookMode()
    {
    	// Returns the flag fixed in the constructor; nothing in the class changes it afterwards.
    	return this.nookMode;
    }
    public final void setFeature(String name, String value)
    {
    	// This affects only dialogs created after the call. Boolean.parseBoolean gives true only
    	// for "true" in any letter case, so null or any other text turns reversing off. A null
    	// value clears the footer or alternative button text.
    	if (FEATURE_FOOTER_TEXT.equalsIgnoreCase(name))
        {
            this.footerText = value;
        }
        else if (FEATURE_REVERSE_BUTTON_ORDER.equalsIgnoreCase(name))
        {
            this.reverseButtonOrder = Boolean.parseBoolean(value);
        }
        else if(FEATURE_ALT_BUTTON_TEXT.equalsIgnoreCase(name))
        {
        	this.altButtonText = value;
        }
    }

    @SuppressWarnings("deprecation")
	private Dialog createBaseDialog()
    {
        Dialog dialog = new Dialog(this.context);
        GradientDrawable gradient;

        // The 0xEE alpha makes the grey slightly translucent. Both stops are equal, so the fill is
        // flat, with a one-pixel light grey stroke and square corners.
        gradient = new GradientDrawable(GradientDrawable.Orientation.TOP_BOTTOM, new int[] { 0xEE424242, 0xEE424242 });
        gradient.setGradientType(GradientDrawable.LINEAR_GRADIENT);
        gradient.setDither(false);
        gradient.setCornerRadius(0);
        gradient.setStroke(1, 0xFFAAAAAA);

        Window window = dialog.getWindow();
        // InsetDrawable leaves 12 dp of transparent space on each side of the gradient, so the
        // visible panel is smaller than the window.
        window.setBackgroundDrawable(new InsetDrawable(gradient, toPixels(12)));
        // requestFeature must run before setContentView or addContentView, and every caller adds
        // its content only after this method returns.
        window.requestFeature(Window.FEATURE_NO_TITLE);
        // Clearing FLAG_DIM_BEHIND leaves the screen behind the dialog undimmed.
        window.clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);

        return dialog;
    }
    
    private int toPixels(int dimension)
    {
    	// Converts dp values through ResourceHelper.dipToPixels with the factory's context.
    	return ResourceHelper.dipToPixels(this.context, dimension);
    }
    
    private float scaleTextSize(float size)
    {
    	// In nookMode, sizes grow by two, so 14 becomes 16 and 12 becomes 14; otherwise the size
    	// is returned unchanged.
    	return this.nookMode? size + 2: size;
    }

    @SuppressWarnings("deprecation")
	private Button createPrimaryButton()
    {
        // A green gradient button for the main action. Focused uses lighter colours, and pressed
        // flips the normal gradient to run bottom to top; all three states share the same stroke
        // and a 3 dp corner radius.
        Button button = new Button(this.context);
        GradientDrawable up, focus, press;
        StateListDrawable background;
        int normalColors[] = new int[] { 0xFF5DD60F, 0xFF4C9226 };
        int lightColors[] = new int[] { 0xFF7BDE39, 0xFF79B753 };
        int stroke = 1;
        int radius = toPixels(3);

        up = new GradientDrawable(GradientDrawable.Orientation.TOP_BOTTOM, normalColors);
        up.setGradientType(GradientDrawable.LINEAR_GRADIENT);
        up.setDither(true);
        up.setCornerRadius(radius);
        up.setStroke(stroke, 0xFF519725);

        focus = new GradientDrawable(GradientDrawable.Orientation.TOP_BOTTOM, lightColors);
        focus.setGradientType(GradientDrawable.LINEAR_GRADIENT);
        focus.setDither(true);
        focus.setCornerRadius(radius);
        focus.setStroke(stroke, 0xFF519725);

        press = new GradientDrawable(GradientDrawable.Orientation.BOTTOM_TOP, normalColors);
        press.setGradientType(GradientDrawable.LINEAR_GRADIENT);
        press.setDither(true);
        press.setCornerRadius(radius);
        press.setStroke(stroke, 0xFF519725);

        background = new StateListDrawable();
        background.addState(new int[] { android.R.attr.state_focused }, focus);
        background.addState(new int[] { android.R.attr.state_pressed }, press);
        background.addState(new int[]{}, up);

        button.setBackgroundDrawable(background);
        // All three text states are white, so the text colour does not change with state.
        button.setTextColor(
            new ColorStateList(
                new int[][] { new int[] { android.R.attr.state_focused }, new int[] { android.R.attr.state_pressed }, new int[] {} },
                new int[] { 0xFFFFFFFF, 0xFFFFFFFF, 0xFFFFFFFF }));
        button.setTypeface(Typeface.DEFAULT_BOLD);
        button.setTextSize(scaleTextSize(14));
        button.setSingleLine(false);
        button.setShadowLayer(1, 0f, 1, 0xAA000000);
        // The vertical padding is one pixel less than the secondary button's toPixels(11), and the
        // stroke is also one pixel thinner, 1 against 2.
        int verticalPadding = toPixels(11) - 1;
        int horizontalPadding = toPixels(10);
        button.setPadding(horizontalPadding, verticalPadding, horizontalPadding, verticalPadding);

        return button;
    }
    
    private Button createSecondaryButton()
    {
        // The dark grey counterpart of createPrimaryButton, with a 2-pixel stroke and
        // normal-weight text; it has no shadow layer.
        Button button = new Button(this.context);
        GradientDrawable up, focus, press;
        StateListDrawable background;
        int normalColors[] = new int[] { 0xFF373834, 0xFF121212 };
        int lightColors[] = new int[] { 0xFF5F615A, 0xFF343434 };
        int stroke = 2;
        int radius = toPixels(3);

        up = new GradientDrawable(GradientDrawable.Orientation.TOP_BOTTOM, normalColors);
        up.setGradientType(GradientDrawable.LINEAR_GRADIENT);
        up.setDither(true);
        up.setCornerRadius(radius);
        up.setStroke(stroke, 0xFF31322D);

        focus = new GradientDrawable(GradientDrawable.Orientation.TOP_BOTTOM, lightColors);
        focus.setGradientType(GradientDrawable.LINEAR_GRADIENT);
        focus.setDither(true);
        focus.setCornerRadius(radius);
        focus.setStroke(stroke, 0xFF31322D);

        press = new GradientDrawable(GradientDrawable.Orientation.BOTTOM_TOP, normalColors);
        press.setGradientType(GradientDrawable.LINEAR_GRADIENT);
        press.setDither(true);
        press.setCornerRadius(radius);
        press.setStroke(stroke, 0xFF31322D);

        background = new StateListDrawable();
        background.addState(new int[] { android.R.attr.state_focused }, focus);
        background.addState(new int[] { android.R.attr.state_pressed }, press);
        background.addState(new int[]{}, up);

        button.setBackgroundDrawable(background);
        button.setTextColor(
            new ColorStateList(
                new int[][] { new int[] { android.R.attr.state_focused }, new int[] { android.R.attr.state_pressed }, new int[] {} },
                new int[] { 0xFFFFFFFF, 0xFFFFFFFF, 0xFFFFFFFF }));
        button.setTextSize(scaleTextSize(14));
        button.setSingleLine(false);

        int verticalPadding = toPixels(11);
        int horizontalPadding = toPixels(10);
        button.setPadding(horizontalPadding, verticalPadding, horizontalPadding, verticalPadding);

        return button;
    }
    
    @SuppressWarnings("deprecation")
	private Button createTextButton()
    {
        // A flat button: transparent at rest and solid 0xFF424242 when focused or pressed. Pressed
        // text turns 0xFF5DD60F, the top colour of the primary button.
        Button button = new Button(this.context);
        StateListDrawable states;

        states = new StateListDrawable();
        states.addState(new int[] { android.R.attr.state_focused }, new ColorDrawable(0xFF424242));
        states.addState(new int[] { android.R.attr.state_pressed }, new ColorDrawable(0xFF424242));
        states.addState(new int[] { }, new ColorDrawable(0x00000000));

        button.setBackgroundDrawable(states);
        button.setTextColor(
            new ColorStateList(
                new int[][] { new int[] { android.R.attr.state_focused }, new int[] { android.R.attr.state_pressed }, new int[] {} },
                new int[] { 0xFFFFFFFF, 0xFF5DD60F, 0xFFFFFFFF }));

        // Size 15 is set directly rather than through scaleTextSize, so it stays the same in
        // nookMode.
        button.setTextSize(15);
        button.setSingleLine(false);
        int verticalPadding = toPixels(2);
        int horizontalPadding = toPixels(4);
        button.setPadding(horizontalPadding, verticalPadding, horizontalPadding, verticalPadding);

        return button;
    }
}
