/*
 * Applies a language to a context's resources and returns the context wrapped. When no code is
 * given, setLocale uses the device language if R.array.language_code lists it, and "en" otherwise.
 * It then sets that locale as the JVM default and on the resource configuration, including layout
 * direction.
 */
package app.util;

import android.content.Context;
import android.content.ContextWrapper;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.text.TextUtils;

import java.util.Locale;

import production.easy.customer.R;

public class LocaleContextWrapper extends ContextWrapper
{
    public LocaleContextWrapper(Context base)
    {
        super(base);
    }

    public static ContextWrapper setLocale(Context context, String languageCode)
    {
        Resources resources = context.getResources();
        Configuration configuration = resources.getConfiguration();
        Locale locale = configuration.locale;
        // The fallback runs only when languageCode is null or empty. A matching device language is
        // also saved to the session.
        if(!(locale.getLanguage().equals(languageCode)) && TextUtils.isEmpty(languageCode))
        {
            String language = "en";
            TypedArray ta = context.getResources()
                    .obtainTypedArray(R.array.language_code);
            for (int index = 0; index < ta.length(); index++)
            {
                if (TextUtils.equals(ta.getString(index),
                        locale.getLanguage()))
                {
                    language = locale.getLanguage();
                    SessionManager.getInstance(context)
                            .setLanguage(language);
                }
            }
            ta.recycle();
            languageCode = language;
        }
        locale = new Locale(languageCode);
        Locale.setDefault(locale);
        configuration.locale = locale;
        configuration.setLayoutDirection(locale);
        // updateConfiguration changes the given context's Resources in place, so the returned
        // wrapper only passes that same context through.
        resources.updateConfiguration(configuration, resources.getDisplayMetrics());

        return new LocaleContextWrapper(context);
    }

}
