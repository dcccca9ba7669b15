/*
 * Keeps the usual LinearLayout measuring, but first shrinks the width it is offered to
 * setMaxWidth's value whenever that value is positive and smaller.
 */
package mp.lib;

import android.content.Context;
import android.view.View.MeasureSpec;
import android.widget.LinearLayout;

/**
 * A LinearLayout whose measured width is capped at setMaxWidth's pixels.
 */
public final class ContentLayout extends LinearLayout
{
    private int maxWidth;

    public ContentLayout(Context context)
    {
        super(context);
    }

    public final void setMaxWidth(int maxWidth)
    {
        this.maxWidth = maxWidth;
    }

    @Override
    protected final void onMeasure(int widthMeasureSpec, int heightMeasureSpec)
    {
        // A maxWidth of 0, the field's default, means no cap. With maxWidth 400 and a spec of
        // AT_MOST 600, the layout measures with AT_MOST 400. The spec's mode is kept.
        if (this.maxWidth > 0 && MeasureSpec.getSize(widthMeasureSpec) > this.maxWidth)
        {
            widthMeasureSpec = MeasureSpec.makeMeasureSpec(this.maxWidth, MeasureSpec.getMode(widthMeasureSpec));
        }
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }
}
