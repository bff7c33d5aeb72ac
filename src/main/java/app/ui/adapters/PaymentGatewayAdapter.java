/*
 * Supplies payment gateway names to a classic AdapterView. Each row is inflated once and then
 * reused through a holder stored in the view's tag. getItem returns the gateway's name rather than
 * the gateway object, and every row reports an item ID of 0.
 */
package app.ui.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.easy.customer.components.MyAppTitleFontTextView;
import com.easy.customer.models.datamodels.PaymentGateway;

import java.util.ArrayList;

import production.easy.customer.R;

/**
 * Adapter for displaying available payment gateways.
 */
public class PaymentGatewayAdapter extends BaseAdapter {

    private final ArrayList<PaymentGateway> gateways;
    private final LayoutInflater inflater;

    public PaymentGatewayAdapter(Context context, ArrayList<PaymentGateway> gateways) {
        this.gateways = gateways;
        // The inflater comes from the context's system service and is kept for every later getView
        // call.
        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public String getItem(int position) {
        // Callers get a String name here, not the PaymentGateway object.
        return gateways.get(position).getName();
    }

    @Override
    public int getCount() {
        return gateways.size();
    }

    @Override
    public long getItemId(int i) {
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup viewGroup) {
        PaymentGatewayViewHolder viewHolder;

        // A null convertView means the list has no recycled row to offer, so a new row is inflated
        // and its holder is stored as the view's tag. A recycled row gets its holder back from
        // that tag, which avoids repeating findViewById.
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.item_trip_payment_list, viewGroup, false);
            viewHolder = new PaymentGatewayViewHolder();
            viewHolder.nameText = convertView.findViewById(R.id.tvPaymentName);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (PaymentGatewayViewHolder) convertView.getTag();
        }

        viewHolder.nameText.setText(gateways.get(position).getName());
        return convertView;
    }

    /**
     * ViewHolder for payment gateway items.
     */
    private static class PaymentGatewayViewHolder {
        MyAppTitleFontTextView nameText;
    }
}
