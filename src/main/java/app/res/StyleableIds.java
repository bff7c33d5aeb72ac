package app.res;

import production.easy.customer.R;

/**
 * The attribute sets the app's views read, declared in res/values/attrs.xml; the views read them
 * by index, in the order declared there.
 */
public final class StyleableIds {

    public static final int[] fontAttributes = R.styleable.fontAttributes;

    public static final int[] drawableAttributes = R.styleable.drawableAttributes;

    public static final int[] CircularProgressView = R.styleable.CircularProgressView;
}
