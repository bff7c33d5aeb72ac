/*
 * Holds a PopupWindow and an inflated tooltip_layout view for one context, with methods to close
 * it and to check whether it is showing. The handler also closes the popup when it receives a
 * message whose what is 100, so a delayed message can hide the tooltip later.
 */
package app.util;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.PopupWindow;

import production.easy.customer.R;

public class TooltipPopup {

    private View view;
    private PopupWindow popupWindow;
    private Context context;
    private LayoutInflater inflater;

    /**
     * The no-argument Handler constructor binds to the looper of the constructing thread. Message
     * 100 is ignored when the popup is already hidden.
     */
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {

            if (msg.what == 100 && popupWindow != null && popupWindow.isShowing())
                popupWindow.dismiss();
        }
    };

    public TooltipPopup(Context context) {
        this.context = context;
        popupWindow = new PopupWindow(context);
        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        view = inflater.inflate(R.layout.tooltip_layout, null);
    }

    public void dismissTooltip() {
        if (null != popupWindow && popupWindow.isShowing())
            popupWindow.dismiss();
    }

    public boolean isTooltipShowing() {
        return popupWindow != null && popupWindow.isShowing();
    }
}
